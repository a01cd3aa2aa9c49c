package com.alibaba.wukong.im;

/**
 * Encodes non-negative longs with the alphabet 0-9, a-z, A-Z, where position in DIGITS gives the
 * digit value.
 */
public class Base62 {

    private static final int BASE = 62;

    // 10 digits + 26 lower case + 26 upper case
    private static final char[] DIGITS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Indexed by character code. The size 123 covers codes up to 'z' (122), the highest code in
     * DIGITS.
     */
    private static final int[] DECODE_TABLE = new int[123];

    static {
        // assume them are negative
        for (int i = 0; i < DECODE_TABLE.length - 1; i++) {
            DECODE_TABLE[i] = -1;
        }
        // fill them back
        for (int i = 0; i < BASE; i++) {
            DECODE_TABLE[DIGITS[i]] = i;
        }
    }

    /**
     * Encode a non-negative number value to Base62 format.
     *
     * @param number to encode. must not be negative.
     *
     * @return encoded string. never null.
     *
     * @throws IllegalArgumentException when number is negative.
     */
    public static String encode(long number) {
        if (number < 0) {
            throw new IllegalArgumentException("Number(Base62) must be positive: " + number);
        }
        // The loop below would produce an empty string for zero.
        if (number == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        while (number != 0) {
            sb.append(DIGITS[(int) (number % BASE)]);
            number /= BASE;
        }
        // Digits are produced least significant first. For 62 the loop gives "01", and reversing
        // it gives "10".
        return sb.reverse().toString();
    }

}
