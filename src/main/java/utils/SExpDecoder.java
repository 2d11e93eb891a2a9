/*
 * Turns SExpParser's tokens into a list of flat lists, one per parenthesised group, with quoted
 * strings already unwrapped. parse restarts the tokenizer, so repeated calls read the whole file
 * again.
 */
package utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SExpDecoder {

    private final SExpParser PARSER;

    private final String PATH;

    public SExpDecoder(String path) throws IOException {
        PARSER = new SExpParser(path);
        PATH = path;
    }

    public List<List<String>> parse() {
        PARSER.resetToken();
        List<List<String>> result = new ArrayList<>();
        do {
            List<String> current = getNextList();
            if (current == null) {
                break;
            } else {
                result.add(current);
            }
        } while (true);
        return Collections.unmodifiableList(result);
    }

    private List<String> getNextList() {
        String token = null;
        // Reading a missing index throws IllegalArgumentException naming the list's contents. The
        // unmodifiable wrapper still delegates to this get.
        List<String> result = new ArrayList<String>() {
            @Override
            public String get(int index) {
                try {
                    return super.get(index);
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalArgumentException("Not enough data on " + this);
                }
            }
        };
        // Tokens before an opening parenthesis are skipped, and a nested ( is stored as a plain
        // item. Null means end of input or an unclosed group.
        while (PARSER.hasNextToken()) {
            token = PARSER.nextToken();
            if (token.equals("(")) {
                while (PARSER.hasNextToken()) {
                    token = PARSER.nextToken();
                    if (token.equals(")")) {
                        return Collections.unmodifiableList(result);
                    } else {
                        result.add(token);
                    }
                }
                System.err.println("Found an unclosed ( at end of file in " + PATH);
                return null;
            }
        }
        return null;
    }

}
