/*
 * Loads one language file of key and text pairs into a static map, then serves formatted strings
 * and score-based tips from it. It also gathers code points above 256 found in supported language
 * names and in the loaded strings. loadLangFiles must run first. Before that, getStringFor returns
 * DOESNT_EXIST for every key, and getTipFor would pass an empty list's size to nextInt, which
 * throws. File reading goes through SExpDecoder, whose lists each give a key and then its text.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import main.Configuration;

/**
 * Assume user's default locale if it is available. Otherwise English.
 */
public final class LocalisedText {

    /**
     * Locales whose language file exists. Several locales of one language map to the same file, so
     * one language can appear more than once.
     */
    private static final List<Locale> SUPPORTED_LOCALES = new ArrayList<>();

    private static final String DOESNT_EXIST = "DOESNT_EXIST";
    private static final String FORMAT_ERROR = "FORMAT_ERROR";

    /**
     * Code points above 256 found in supported locale names and in loaded strings.
     */
    public static final Set<Integer> NON_LATINS_CHAR = new HashSet<>();

    public static final String DEFAULT = "english.lang";

    private static final Map<String, String> MAP = new HashMap<>();
    /**
     * Tips by score tier, filled from keys prefixed tip1_ to tip4_. After loadLangFiles, each list
     * holds at least one entry.
     */
    private static final List<String> TIPS_1 = new ArrayList<>();
    private static final List<String> TIPS_2 = new ArrayList<>();
    private static final List<String> TIPS_3 = new ArrayList<>();
    private static final List<String> TIPS_4 = new ArrayList<>();

    private static final Random RANDOM = new Random();

    public static void loadLangFiles() {

        checkSupportedLocales();
        for (Locale locale : SUPPORTED_LOCALES) {
            // Each supported language's name as written in that language, e.g. a French locale
            // gives its name in French.
            String display = locale.getDisplayName(locale);
            for (int i = 0; i < display.length(); i++) {
                int codePoint = display.codePointAt(i);
                if (codePoint < 0 || codePoint > 256) {
                    NON_LATINS_CHAR.add(codePoint);
                }
            }
        }

        // If the file for Configuration.locale is missing, the English file is the only fallback.
        String path = getPathFromLocale(Configuration.locale);

        //If user's locale language is not supported
        if (!new File(path).exists()) {
            System.err.println(path + " couldn't be found, using " + DEFAULT + " instead.");
            path = Configuration.gamePathLanguages + DEFAULT;
        }

        try {
            fillMap(path);
            // Strips the directory prefix for the log, e.g. the default path gives english.lang.
            String name = path.substring(Configuration.gamePathLanguages.length(), path.length());
            System.out.println("Loaded " + name + ", found " + NON_LATINS_CHAR.size() + " non-latin chars.");
        } catch (IOException e) {
            // The exception comes from reading the file, before any entry is put, so the map stays
            // empty and only the placeholder tips below are added.
            System.err.println("Error while loading " + path + ". " + e.getMessage());
        }

        // HashMap iteration order, not the file order, decides each tip's position in its list.
        for (String key : MAP.keySet()) {
            if (key.startsWith("tip1_")) {
                TIPS_1.add(MAP.get(key));

            } else if (key.startsWith("tip2_")) {
                TIPS_2.add(MAP.get(key));

            } else if (key.startsWith("tip3_")) {
                TIPS_3.add(MAP.get(key));

            } else if (key.startsWith("tip4_")) {
                TIPS_4.add(MAP.get(key));
            }
        }
        // A blank placeholder keeps getTipFor from calling nextInt(0), which would throw.
        if (TIPS_1.isEmpty()) TIPS_1.add("");
        if (TIPS_2.isEmpty()) TIPS_2.add("");
        if (TIPS_3.isEmpty()) TIPS_3.add("");
        if (TIPS_4.isEmpty()) TIPS_4.add("");
    }


    public static String getStringFor(String index, Object... parameters) {
        if (MAP.containsKey(index)) {
            try {
                // Example: text "Score: %d" with 12 gives "Score: 12". A missing or mismatched
                // argument raises an IllegalFormatException and yields FORMAT_ERROR.
                return String.format(Configuration.locale, MAP.get(index), parameters);
            } catch (IllegalFormatException e) {
                return FORMAT_ERROR;
            }
        } else {
            return DOESNT_EXIST;
        }
    }

    public static String getTipFor(int score, int seed) {
        // Reseeding makes the pick depend only on score + seed, so equal inputs give the same tip.
        // Tiers are below 1000, below 5000, below 15000 and the rest. For example, score 3000 with
        // seed 7 seeds with 3007 and picks from TIPS_2.
        RANDOM.setSeed(score + seed);
        RANDOM.nextInt(); //Advance once after reseeding
        String str;
        if (score < 1000) {
            str = TIPS_1.get(RANDOM.nextInt(TIPS_1.size()));
        } else if (score < 5000) {
            str = TIPS_2.get(RANDOM.nextInt(TIPS_2.size()));
        } else if (score < 15000) {
            str = TIPS_3.get(RANDOM.nextInt(TIPS_3.size()));
        } else {
            str = TIPS_4.get(RANDOM.nextInt(TIPS_4.size()));
        }
        return str;
    }

    private static String getPathFromLocale(Locale locale) {
        // Uses the language's English name in lower case, e.g. a French locale gives french.lang
        // under Configuration.gamePathLanguages.
        final String fileName = locale.getDisplayLanguage(Locale.US).toLowerCase(Locale.US);
        String path = Configuration.gamePathLanguages + fileName + ".lang";
        return path;
    }

    private static void checkSupportedLocales() {
        for (Locale locale : Locale.getAvailableLocales()) {
            String path = getPathFromLocale(locale);
            if (new File(path).exists()) {
                SUPPORTED_LOCALES.add(locale);
            }
        }
    }

    private static void fillMap(String path) throws IOException {
        SExpDecoder decoder = new SExpDecoder(path);
        // Item 0 is the key and item 1 the text. Further items are ignored, and a later duplicate
        // key replaces the earlier one.
        for (List<String> entry : decoder.parse()) {
            try {
                String key = entry.get(0);
                String display = entry.get(1);
                MAP.put(key, display);

                for (int i = 0; i < display.length(); i++) {
                    int codePoint = display.codePointAt(i);
                    if (codePoint < 0 || codePoint > 256) {
                        NON_LATINS_CHAR.add(codePoint);
                    }
                }

            } catch (Exception e) {
                // A list with fewer than two items throws from SExpDecoder's list get, so that
                // entry is skipped and the rest still load.
                System.err.println("Error while reading " + path + ": " + e.getMessage());
            }
        }
    }

    private LocalisedText() {
    }

}
