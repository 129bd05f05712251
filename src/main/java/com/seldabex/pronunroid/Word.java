package com.seldabex.pronunroid;

/**
 * A word and its pronunciations as Wordnik gives them. allPronunciations keeps them all in one
 * String, one a line, so that it fits in a Bundle.
 */
public class Word {
    /**
     * A pronunciation must not contain a line break, or the split would cut it in two.
     */
    static final String PRONUNCIATIONS_SEPARATOR = "\n";
    public String word;
    public String pronunciation;
    public String allPronunciations;
    public String source;

    /**
     * "[not found]" gives a one-element array. Trailing empty lines are dropped by split.
     */
    public String[] getAllPronunciationsAsArray() {
        return allPronunciations.split(PRONUNCIATIONS_SEPARATOR);
    }

    /**
     * Reduces the pronunciation to the symbols of the game's keyboard: stress and length marks,
     * slashes, dots and spaces go, and the variants the keyboard lacks become its own symbols.
     */
    public String getCleanPronunciation() {
        // Marks are removed first, then the symbol swaps run. ɝ becomes two symbols, so "ɝ" yields
        // "ɜr".
        return pronunciation.replaceAll("[ˈˌː/. ]", "")
                .replace("ɛ", "e")
                .replace("ɹ", "r")
                .replace("ɡ", "g")
                .replace("ɝ", "ɜr")
                .replace("ɚ", "ər");
    }
}
