/*
 * Reads a UTF-8 file into one string and hands out tokens: parentheses, bare words and quoted
 * strings, with whitespace skipped. A StringTokenizer that returns its delimiters as tokens does
 * the splitting. nextToken then rebuilds quoted text from the pieces. resetToken starts again from
 * the beginning of the stored text.
 */
package utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class SExpParser {

    private static final String BAD_DELIMITERS = " \t\n\f\r";
    private static final String STRING_DELIMITERS = "\"";
    private static final String STRING_ESCAPE_DELIMITERS = "\\";
    /**
     * Each delimiter comes back as its own one-character token, which lets nextToken see quotes,
     * backslashes and spaces inside strings.
     */
    private static final String DELIMITERS = "() \t\n\f\r" + STRING_DELIMITERS + STRING_ESCAPE_DELIMITERS;

    private static boolean isBadDelimiter(String token) {
        if (BAD_DELIMITERS.indexOf(token) != -1) {
            return true;
        }
        return false;
    }
    private static boolean isStringDelimiter(String token) {
        if (STRING_DELIMITERS.indexOf(token) != -1) {
            return true;
        }
        return false;
    }
    private static boolean isEscapeDelimiter(String token) {
        if (STRING_ESCAPE_DELIMITERS.indexOf(token) != -1) {
            return true;
        }
        return false;
    }

    private final String STRING;

    private StringTokenizer tokenizer;

    protected SExpParser(String path) throws IOException {
        InputStream byteStream = null;
        BufferedReader bufferedCharStream = null;
        try {
            byteStream = new FileInputStream(path);
            bufferedCharStream = new BufferedReader(new InputStreamReader(byteStream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line terminators, so the text of one line runs straight into the next
            // with no separator.
            String line = bufferedCharStream.readLine();
            while (line != null) {
                stringBuilder.append(line);
                line = bufferedCharStream.readLine();
            }
            STRING = stringBuilder.toString();
        } finally {
            if (bufferedCharStream != null) {
                bufferedCharStream.close();
            }
            if (byteStream != null) {
                byteStream.close();
            }
        }
        resetToken();
    }

    protected void resetToken() {
        tokenizer = new StringTokenizer(STRING, DELIMITERS, true);
    }

    protected boolean hasNextToken() {
        return tokenizer.hasMoreTokens();
    }

    /**
     * Parentheses and bare words come back unchanged, e.g. (key "Two words") gives (, key, Two
     * words and ).
     */
    protected String nextToken() {
        String token = tokenizer.nextToken();
        // Inside quotes every piece, spaces included, is appended until the closing quote or the
        // end of input. A backslash appends the following token as it is, e.g. "a\"b" yields a"b.
        if (isStringDelimiter(token)) {
            StringBuilder buffer = new StringBuilder();
            while (tokenizer.hasMoreTokens()) {
                String currentToken = tokenizer.nextToken();

                if (isEscapeDelimiter(currentToken)) {
                    if (tokenizer.hasMoreTokens()) {
                        buffer.append(tokenizer.nextToken());
                    }
                    continue;
                } else if (isStringDelimiter(currentToken)) {
                    break;
                }

                buffer.append(currentToken);

            }
            return buffer.toString();
        } else if (isBadDelimiter(token)) {
            // Whitespace at the very end leaves an empty token, which is neither list nor item.
            return tokenizer.hasMoreTokens() ? nextToken() : "";
        } else {
            return token;
        }
    }
}
