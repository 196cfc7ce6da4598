/*
 * Turns text into a string of symbols and back using two pieces of state: the symbol set from
 * setCodes and the offset from setOffset. Both generate and decrypt read that state, so a code
 * reads back only when both calls see the same set, offset and key. generate writes one ended
 * group per char, and decrypt reads those groups in the same order.
 */
package com.alnotia.encryptit;

/**
 * The app's cipher. Each text character is shifted by the key's character at the same place (the
 * key repeats) and by the offset, then written in the base of every symbol of the set but the
 * last; the last symbol ends each group.
 */
public class DCETX {

    /**
     * Characters are 16-bit, so every shift is taken modulo this.
     */
    private static final int CHARS = 65536;
    /**
     * Default set: ten digit symbols then '/', which gives base 10, with '1' standing for digit 0
     * and '0' for digit 9.
     */
    private char[] codes = "1234567890/".toCharArray();
    private int offset = 0;

    public DCETX() {
    }

    /**
     * Takes the set when it has at least two digits and an end symbol, none twice; otherwise the
     * old set stays and false is returned.
     */
    public boolean setCodes(char[] codes) {
        if (codes.length < 3) {
            return false;
        }
        for (int i = 1; i < codes.length; i++) {
            // Each symbol is searched for in the prefix before it, so any repeat is refused; with
            // a repeat, decrypt's indexOf would always read the first copy.
            if (new String(codes, 0, i).indexOf(codes[i]) >= 0) {
                return false;
            }
        }
        // The copy keeps later changes to the caller's array out of the set.
        this.codes = codes.clone();
        return true;
    }

    /**
     * Takes offsets from 0 to 65535; otherwise the old offset stays and false is returned.
     */
    public boolean setOffset(int offset) {
        if (offset < 0 || offset >= CHARS) {
            return false;
        }
        this.offset = offset;
        return true;
    }

    public int getOffset() {
        return offset;
    }

    public String generate(String text, String key) {
        int base = codes.length - 1;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Example with the default set and offset 0: 'A' (65) plus key 'k' (107) gives 172,
            // written as "283" and ended by '/'. An empty key throws ArithmeticException from i %
            // 0 once the text is non-empty.
            int value = (text.charAt(i) + key.charAt(i % key.length()) + offset) % CHARS;
            StringBuilder group = new StringBuilder();
            do {
                // The do-while writes at least one symbol, so a value of 0 still gives a non-empty
                // group.
                group.insert(0, codes[value % base]);
                value /= base;
            } while (value > 0);
            code.append(group).append(codes[base]);
        }
        return code.toString();
    }

    /**
     * Returns "" for a code it cannot read: a symbol outside the set, an empty or unended group,
     * or a group beyond a character.
     */
    public String decrypt(String code, String key) {
        int base = codes.length - 1;
        String symbols = new String(codes);
        StringBuilder text = new StringBuilder();
        int value = 0;
        boolean inGroup = false;
        for (int i = 0; i < code.length(); i++) {
            int digit = symbols.indexOf(code.charAt(i));
            if (digit < 0) {
                return "";
            }
            if (digit < base) {
                value = value * base + digit;
                // generate never writes a group above 65535, so a larger value is unreadable;
                // checking after each digit also keeps a long group from overflowing int.
                if (value >= CHARS) {
                    return "";
                }
                inGroup = true;
            } else {
                if (!inGroup) {
                    return "";
                }
                // text.length() is the index of the char being rebuilt, matching generate's i, so
                // the same key char is used.
                int shift = key.charAt(text.length() % key.length()) + offset;
                // Java's % keeps the sign, so adding CHARS lifts a negative result: a value of 5
                // with a shift of 107 gives -102, then 65434.
                text.append((char) (((value - shift) % CHARS + CHARS) % CHARS));
                value = 0;
                inGroup = false;
            }
        }
        return inGroup ? "" : text.toString();
    }
}
