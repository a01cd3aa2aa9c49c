/*
 * Converts Chinese text to pinyin with pinyin4j. One method returns the full toneless lowercase
 * spelling and keeps other characters as they are. The other returns only the upper-cased first
 * word character of the text's initials.
 */
package com.alibaba.android.luffy.biz.friends.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * 汉字转换成拼音
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        //输出拼音全部小写
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // Tones are dropped and ü is written as v.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Leading and trailing whitespace is removed before conversion.
        inputString = inputString.trim();
        char[] input = inputString.toCharArray();
        String output = "";

        try {
            for (char curchar : input) {
                // Only characters in the range U+4E00–U+9FA5 are converted. Each one takes its
                // first listed reading, and every other character is copied unchanged.
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output += temp[0];
                } else
                    output += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * 获取第一个字母
     */
    public static String getFirstSpell(String str) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char cc : arr) {
            // Every character above 128 goes to pinyin4j. When it has no pinyin reading, the array
            // is null and the character is dropped.
            if (cc > 128) {//如果字符是中文,则将中文转为汉语拼音,并取第一个字母
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(cc, defaultFormat);
                    if (temp != null) {
                        //取拼音首字母
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {//如果字符不是中文,则取改字符
                pybf.append(cc);
            }
        }
        // Characters outside [a-zA-Z0-9_] are stripped before the first one is taken, so "@李"
        // becomes "@l", then "l", then "L". If nothing remains, substring throws
        // StringIndexOutOfBoundsException.
        return pybf.toString().replaceAll("\\W", "").substring(0, 1).toUpperCase().trim();
    }
}
