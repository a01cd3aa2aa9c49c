/*
 * Computes the base-31 polynomial hash of a string's characters with int overflow, the same
 * formula as String.hashCode. Empty input yields 0.
 */
package app.monitor.text;

public class StringHasher {
    public static int hashCode(String text) {
        int length = text.length();
        int index = 0;
        if (length > 0) {
            char[] chars = text.toCharArray();
            int hash = 0;
            for (; index < chars.length; index++) {
                hash = hash * 31 + chars[index];
            }
            index = hash;
        }
        return index;
    }
}
