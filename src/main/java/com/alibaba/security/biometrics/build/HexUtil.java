/*
 * Converts between byte arrays and lowercase hexadecimal strings, two characters per byte with the
 * high nibble first. It also provides the blank-string test that Md5Util uses.
 */
package com.alibaba.security.biometrics.build;

/**
 * 16 进制转换
 */
public class HexUtil {
    static private final String[] HEX_CHARS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
    };

    static private byte hexValue(char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 将二进制数据转换成HEX字符串
     *
     * @param buf 二进制数据
     * @return 返回HEX字符串，输入为null时返回null
     */
    static public String toHex(byte[] buf) {
        if (buf == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            int v = buf[i];
            // Maps a signed byte to 0..255, so -1 becomes 255 and is written as "ff" from v / 16 =
            // 15 and v % 16 = 15.
            if (v < 0) {
                v += 256;
            }
            result.append(HEX_CHARS[v / 16]);
            result.append(HEX_CHARS[v % 16]);
        }
        return result.toString();
    }

    public static boolean isBlank(String accessToken) {
        // Null, empty and whitespace-only strings all count as blank.
        return accessToken == null || "".equals(accessToken.trim());
    }

    public static String EMPTY = "";

    /**
     * 将16进制数据转换成二进制数据
     *
     * @param data 16进制数据
     * @return 返回二进制数据，输入为null或空时返回null
     */
    static public byte[] hexToBytes(String data) {
        if (data == null || data.equals("")) {
            return null;
        }

        // 查找表为小写字符
        data = data.toLowerCase();
        int length = data.length();
        // An odd-length input drops its last character: "abc" yields the single byte 0xab.
        int halfLength = length / 2;
        char[] hexChars = data.toCharArray();
        byte[] result = new byte[halfLength];
        for (int i = 0; i < halfLength; i++) {
            result[i] = (byte) (hexValue(hexChars[i * 2]) << 4 | hexValue(hexChars[i * 2 + 1]));
        }
        return result;
    }
}
