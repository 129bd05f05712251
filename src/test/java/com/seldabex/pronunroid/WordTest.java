/*
 * Checks that Word strips stress marks, syllable dots, slashes, spaces and length marks from a
 * stored pronunciation.
 */
package com.seldabex.pronunroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordTest {

    @Test
    public void cleanPronunciationKeepsOnlyWhatTheKeyboardTypes() {
        Word word = new Word();
        word.pronunciation = "/ˈɡɛt.ɚ ˌbɝːɹ/";
        // Expected value shows the r-colored vowels spelled out with a plain r.
        assertEquals("getərbɜrr", word.getCleanPronunciation());
    }
}
