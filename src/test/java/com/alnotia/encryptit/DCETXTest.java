/*
 * Checks that DCETX round-trips text, that its output uses only symbols from the set, that a
 * changed key or offset breaks reading, that rejected settings keep the old ones, and that
 * malformed codes decrypt to an empty string.
 */
package com.alnotia.encryptit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DCETXTest {

    /**
     * Mixes Latin, Cyrillic, a newline and a surrogate pair, so each UTF-16 char, including both
     * surrogate halves, must survive its own group.
     */
    private static final String TEXT = "Hello, Привет 2024!\nnew line \uD83D\uDE00";

    @Test
    public void roundTripsWithTheDefaultAndARandomLikeSet() {
        DCETX core = new DCETX();
        assertTrue(core.setOffset(700));
        String code = core.generate(TEXT, "key");
        assertTrue(code.matches("[1234567890/]+"));
        assertEquals(code, core.generate(TEXT, "key"));
        assertEquals(TEXT, core.decrypt(code, "key"));
        // Only the third key char differs, yet the result must already differ.
        assertNotEquals(TEXT, core.decrypt(code, "kez"));

        StringBuilder set = new StringBuilder();
        for (char c = '\uFFC0'; c <= '\uFFFE'; c++) {
            set.append(c);
        }
        assertTrue(core.setCodes(set.toString().toCharArray()));
        code = core.generate(TEXT, "ключ");
        for (char c : code.toCharArray()) {
            assertTrue(set.indexOf(String.valueOf(c)) >= 0);
        }
        assertEquals(TEXT, core.decrypt(code, "ключ"));
        assertTrue(core.setOffset(0));
        // Changing only the offset after encoding is enough to spoil the reading.
        assertNotEquals(TEXT, core.decrypt(code, "ключ"));
    }

    @Test
    public void refusesARepeatedSymbolAndABadOffsetKeepingTheOldOnes() {
        DCETX core = new DCETX();
        assertEquals(0, core.getOffset());
        String code = core.generate("abc", "k");
        assertFalse(core.setCodes("abca".toCharArray()));
        // The refused "abca" left the default set in place, so the code is unchanged.
        assertEquals(code, core.generate("abc", "k"));
        assertTrue(core.setOffset(65535));
        assertFalse(core.setOffset(-1));
        assertFalse(core.setOffset(65536));
        assertEquals(65535, core.getOffset());
    }

    @Test
    public void unreadableCodeGivesEmpty() {
        DCETX core = new DCETX();
        assertEquals("", core.decrypt("12a/", "k"));
        // The second '/' ends a group that has no digits.
        assertEquals("", core.decrypt("12//", "k"));
        // "34" is never ended by '/'.
        assertEquals("", core.decrypt("12/34", "k"));
        // '9' is digit 8 in the default set, so after five symbols the value is 88888, which is
        // above 65535, and decoding stops there.
        assertEquals("", core.decrypt("9999999/", "k"));
    }
}
