/*
 * Matches a search key against mixed Chinese and Latin text, and can also return the piece of text
 * the key matched. The key may be Chinese characters, full toneless pinyin, pinyin initials, or a
 * mix such as "sanf". getStringList cuts the text into tokens and fills a parallel list of
 * lowercase pinyin: each CJK character is its own token, each run of letters or digits is one
 * token, and every other character is its own token. isCurrentItemMatchSearch walks those tokens
 * to answer yes or no, and getChineseString walks them in a similar way to build the matched
 * substring. Pinyin comes from pinyin4j in lowercase without tones, taking the first reading of a
 * character that has several.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Has no fields; each call builds its own output format and buffers, so no state carries over
 * between calls.
 */
public class PinyinSearchUtils {

    /**
     * Compares only the first character. Null or empty strings give false instead of throwing,
     * which lets the span test probe entries that may be empty, such as the "" that getStringList
     * stores for punctuation.
     */
    private static boolean startsWithChar(String str, char c) {
        if (str == null || str.length() == 0) {
            return false;
        }
        return str.charAt(0) == c;
    }

    /**
     * Appends the syllables from index from up to, but not including, index to, one at a time. It
     * succeeds as soon as the running text starts with searchKey, so the key may stop partway
     * through the last syllable. For ["san","feng"] and "sanf", "san" fails and "sanfeng"
     * succeeds. The caller must keep to within the array; from >= to gives false.
     */
    private static boolean matchConcatPrefix(String[] pinyinList, String searchKey, int from, int to) {
        if (pinyinList == null || pinyinList.length == 0 || TextUtils.isEmpty(searchKey)) {
            return false;
        }

        StringBuilder ret = new StringBuilder();
        for (int i = from; i < to; ++i) {
            ret.append(pinyinList[i]);
            // Checked after every append, not only at the end, so a shorter run that already
            // covers the key is enough.
            if (ret.toString().startsWith(searchKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether searchKey, written as a mix of full syllables and initials, begins at syllable
     * begin. The first key character must equal the first letter of that syllable. Each later key
     * character that equals the first letter of the next unused syllable extends the span by one;
     * any other character is taken as a letter inside the current syllable. The guessed span is
     * then confirmed with matchConcatPrefix. On success the half-open range [begin, end) goes into
     * span[0] and span[1], so span needs two slots; on failure span is left as it was.
     */
    private static boolean matchPinyinSpan(String[] pinyinList, String searchKey, int begin, int[] span) {
        if (pinyinList == null || pinyinList.length == 0 || begin >= pinyinList.length || TextUtils.isEmpty(searchKey)) {
            return false;
        }

        if (pinyinList[begin].length() == 0) {
            return false;
        }

        if (pinyinList[begin].charAt(0) != searchKey.charAt(0)) {
            return false;
        }

        // With pinyin ["zhang","san","feng"], begin 1 and key "sanf": 's' opens "san", 'a' and 'n'
        // match no next syllable, and 'f' opens "feng". That gives end 3, and "sanfeng" starts
        // with "sanf".
        int end = begin + 1;
        for (int i = 1; i < searchKey.length(); ++i) {
            if (end < pinyinList.length && startsWithChar(pinyinList[end], searchKey.charAt(i))) {
                end = end + 1;
            }
        }

        boolean result = matchConcatPrefix(pinyinList, searchKey, begin, end);
        if (result) {
            span[0] = begin;
            span[1] = end;
            return true;
        }

        return false;
    }

    /**
     * Runs the same span test as matchPinyinSpan but only reports whether it passed, without
     * giving back the range.
     */
    private static boolean matchPinyinAt(String[] pinyinList, int begin, String searchKey) {
        if (pinyinList == null || pinyinList.length == 0 || begin >= pinyinList.length || TextUtils.isEmpty(searchKey)) {
            return false;
        }

        if (pinyinList[begin].length() == 0) {
            return false;
        }

        if (pinyinList[begin].charAt(0) != searchKey.charAt(0)) {
            return false;
        }

        int end = begin + 1;
        for (int i = 1; i < searchKey.length(); ++i) {
            if (end < pinyinList.length && startsWithChar(pinyinList[end], searchKey.charAt(i))) {
                end = end + 1;
            }
        }

        boolean result = matchConcatPrefix(pinyinList, searchKey, begin, end);
        if (result) {
            return true;
        }

        return false;
    }

    /*
     * 判断汉语字符串是否包含指定的汉语字符串,若包含则返回在整个字符串中的汉语字符
     */
    public static String getChineseString(String chineseA, String chineseB){
        // Calls the three-argument form with an empty split. The first argument is the key and the
        // second the text searched; the result is the matched part of the text, or "" when nothing
        // matches.
        return getChineseString(chineseA,"",chineseB);
    }

    /**
     * 取字符串第一个字符（汉字取拼音首字母）的大写形式
     *
     * @param chinese 汉字
     * @return 首字母
     */
    public static String getFirstSpell(String chinese) {
        // Null or empty input gives null, while input with no usable character gives a single
        // space, so callers see two different empty results.
        if (TextUtils.isEmpty(chinese)) return null;
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char curchar : arr) {
            // Characters above 128 are looked up in the pinyin table and contribute the first
            // letter of their first reading; when the lookup returns null nothing is added.
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // \W without Unicode flags strips everything except ASCII letters, digits and underscore.
        // So "张三!" becomes "zs" and returns "Z", while "#1" returns "1".
        String finalStr = pybf.toString().replaceAll("\\W", "");
        if (TextUtils.isEmpty(finalStr)) return " ";
        // Keeps only the first remaining character, upper-cased.
        return finalStr.substring(0, 1).toUpperCase().trim();
    }

    /**
     * Converts each character in U+4E00 to U+9FA5 to lowercase toneless pinyin and copies every
     * other character unchanged, keeping the case of Latin letters. For example, "李a" gives "lia".
     * The input is trimmed first; null or empty input gives null.
     */
    public static String getPingYin(String inputString) {

        if (TextUtils.isEmpty(inputString)) return null;

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); //输出小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 输出不带声调
        // Writes ü as v, so syllables stay plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char[] input = inputString.trim().toCharArray();
        StringBuilder mStringBuilder = new StringBuilder();
        // The try wraps the whole loop, so if a lookup throws, the text converted up to that point
        // is returned.
        try {

            for (char curchar : input) {
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    if (temp != null && temp.length != 0) {
                        // Both branches append temp[0]; the length test only separates
                        // single-reading characters from polyphonic ones.
                        if (temp.length == 1) {
                            // 不是多音字
                            mStringBuilder.append(temp[0]);
                        } else {
                            // 是多音字
                            mStringBuilder.append(temp[0]);
                        }
                    }
                } else {
                    mStringBuilder.append(curchar);
                }

            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return mStringBuilder.toString();
    }

    /**
     * matches() must cover the whole string, so only a string of exactly one character in U+4E00
     * to U+9FA5 returns true; "张三" and "张a" both return false. Callers therefore pass single
     * tokens or a key's first character.
     */
    public static boolean isStringChinese(String str) {
        if (TextUtils.isEmpty(str)){
            return false;
        }
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher  = pattern.matcher(str);
        if(matcher .matches()) {
            return true;
        }
        return false;
    }

    /**
     * Only ASCII letters count; accented or full-width letters fall into the other-character case.
     */
    private static boolean startsWithLetter(String str){
        if (TextUtils.isEmpty(str)){
            return false;
        }
        char c = str.charAt(0);
        return (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z');
    }

    private static boolean startsWithDigit(String str){
        if (TextUtils.isEmpty(str)){
            return false;
        }
        char c = str.charAt(0);
        // Character.isDigit also accepts non-ASCII decimal digits such as full-width ones, so
        // those join letter runs too.
        return Character.isDigit(c);
    }

    /**
     * Returns the token list and appends one pinyin entry per token to pinyinStrings. The two
     * lists line up by index only if pinyinStrings starts empty. Letter and digit tokens go in
     * lowercase, CJK tokens as their pinyin, and every other character as "". For "Tom张三!" the
     * tokens are ["Tom","张","三","!"] and the pinyin is ["tom","zhang","san",""]. A null list or
     * empty source gives null.
     */
    public static List<String> getStringList(String source, List<String> pinyinStrings){
        if (TextUtils.isEmpty(source)||pinyinStrings==null) {
            return null;
        }
        List<String> stringList = new ArrayList<>();
        StringBuilder tempLetterStr = new StringBuilder();
        int length = source.length();
        int i = 0;
        while (i < length){
            String str = source.substring(i,i+1);
            if (isStringChinese(str)){
                // Flushes a pending letter run before the CJK token so tokens keep the order of
                // the text.
                if (tempLetterStr.length()>0){
                    stringList.add(tempLetterStr.toString());
                    pinyinStrings.add(tempLetterStr.toString().toLowerCase());
                    tempLetterStr.delete(0, tempLetterStr.length());
                }
                stringList.add(str);
                pinyinStrings.add(getPingYin(str).toLowerCase());
            } else if (startsWithLetter(str)||startsWithDigit(str)) {
                tempLetterStr.append(str);
            }else {
                if (tempLetterStr.length()>0){
                    stringList.add(tempLetterStr.toString());
                    pinyinStrings.add(tempLetterStr.toString().toLowerCase());
                    tempLetterStr.delete(0, tempLetterStr.length());
                }
                stringList.add(str);
                // tempLetterStr was just emptied, so this adds "" for the non-letter character.
                pinyinStrings.add(tempLetterStr.toString().toLowerCase());
            }
            i++;
        }
        // Flushes a letter run that reaches the end of the text.
        if (tempLetterStr.length()>0){
            stringList.add(tempLetterStr.toString());
            pinyinStrings.add(tempLetterStr.toString().toLowerCase());
            tempLetterStr.delete(0, tempLetterStr.length());
        }
        return stringList;
    }

    /**
     * Returns true at the first token where any test passes. Non-CJK tokens are matched as
     * case-insensitive prefixes. At a CJK token, a key starting with a CJK character is matched as
     * a substring anywhere in itemString, and any other key is matched as pinyin. An empty item or
     * key gives false.
     */
    public static boolean isCurrentItemMatchSearch(String itemString, String searchKey){
        if (TextUtils.isEmpty(itemString)||TextUtils.isEmpty(searchKey)){
            return false;
        }
        boolean result = false;
        List<String> pinyinStrings = new ArrayList<>();
        List<String> stringList = getStringList(itemString,pinyinStrings);
        if (stringList == null){
            return result;
        }
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder firstSpellStringBuilder = new StringBuilder();
        StringBuilder tempLetterStr = new StringBuilder();

        int length = stringList.size();
        int i = 0;
        while (i < length){
            String str = stringList.get(i);
            stringBuilder.append(str);
            // Appends after the entries from getStringList, so indices below stringList.size()
            // still line up with stringList for matchPinyinAt.
            pinyinStrings.add(getPingYin(str));
            if (!isStringChinese(str)){
                tempLetterStr.append(str);
                // Runs three prefix tests: the token alone, all non-CJK tokens so far joined and
                // trimmed, and all text so far including CJK tokens.
                if (str.toLowerCase().startsWith(searchKey.toLowerCase())) {
                    result = true;
                    break;
                }else if (tempLetterStr.toString().toLowerCase().trim().startsWith(searchKey.toLowerCase())){
                    result = true;
                    break;
                }else if (stringBuilder.toString().toLowerCase().startsWith(searchKey.toLowerCase())){
                    result = true;
                    break;
                }
            }else {
            // searchKey is known to be non-empty here, so its first character exists.
            if (isStringChinese(searchKey.substring(0,1))){
                if (itemString.contains(searchKey)) {
                    result = true;
                    break;
                }
            } else {
                // Initials are gathered only from CJK tokens, while allPinYin covers all text so
                // far. For "张三丰" and key "sf", the initials reach "zsf" at the third token and
                // contain "sf".
                String searchKeyPingYin = searchKey.toLowerCase();
                String pingYin = getPingYin(str);
                String firstSpell = getFirstSpell(str).toLowerCase();
                firstSpellStringBuilder.append(firstSpell);
                String allPinYin = getPingYin(stringBuilder.toString()); // 全拼拼音
                String allFirstSpell = firstSpellStringBuilder.toString();
                if (allPinYin.startsWith(searchKeyPingYin)) {
                    result = true;
                    break;
                }else if (allFirstSpell.contains(searchKeyPingYin)) {
                    result = true;
                    break;
                }else if (pingYin.startsWith(searchKeyPingYin)) {
                    result = true;
                    break;
                }else if (firstSpell.startsWith(searchKeyPingYin)) {
                    result = true;
                    break;
                }else if (searchKeyPingYin.contains(firstSpell)&&allPinYin.contains(searchKeyPingYin)&&!TextUtils.isEmpty(searchKeyPingYin.substring(0,1))&&allFirstSpell.contains(searchKeyPingYin.substring(0,1))) {
                    result = true;
                    break;
                }else if (matchPinyinAt(pinyinStrings.toArray(new String[pinyinStrings.size()]),i, searchKeyPingYin)) {
                    result = true;
                    break;
                }
            }
        }
        // Runs after both branches; it sits outside the if/else despite its indentation.
        i++;
        }
        return result;
    }

    /**
     * Matches against the user's name. A null user or empty key gives false, and a null or empty
     * name also gives false through the string overload.
     */
    public static boolean isCurrentItemMatchSearch(UserInfo userInfo, String searchKey){
        if(userInfo != null && !TextUtils.isEmpty(searchKey)) {
            return isCurrentItemMatchSearch(userInfo.getName(), searchKey);
        }
        return false;
    }


    /**
     * Walks the tokens of chineseB like isCurrentItemMatchSearch but returns the matched text, or
     * "" when nothing matches. Non-CJK tokens reach the prefix tests unless the token just before
     * them went through the Chinese/pinyin tests. CJK tokens, and a non-CJK token right after one
     * that went through those tests, take the Chinese or pinyin path instead.
     */
    public static String getChineseString(String chineseA, String split, String chineseB) {
        String returnStr = "";
        if (TextUtils.isEmpty(chineseA)||TextUtils.isEmpty(chineseB)) {
            return returnStr;
        }
        List<String> pinyinStrings = new ArrayList<>();
        List<String> stringList = getStringList(chineseB,pinyinStrings);
        if (stringList == null||stringList.size()==0){
            return returnStr;
        }
        String tempMatchStr;
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder firstSpellStringBuilder = new StringBuilder();
        StringBuilder tempLetterStr = new StringBuilder();
        StringBuilder tempLetterStrAll = new StringBuilder();
        String lastPinyinToken = null;
        int length = stringList.size();
        for (int i = 0; i < length; i++){
            tempMatchStr = stringList.get(i);
            // lastPinyinToken is only set in the pinyin branch, so once a Chinese token is seen,
            // every later token, letters included, is handled there.
            if (!isStringChinese(tempMatchStr) && (TextUtils.isEmpty(lastPinyinToken) || !isStringChinese(lastPinyinToken))) {
                // 非汉字片段按前缀匹配
                tempLetterStrAll.append(tempMatchStr.toLowerCase());
                stringBuilder.append(tempMatchStr);
                // Returns the first chineseA.length() characters of the token, keeping the token's
                // own case.
                if (tempMatchStr.toLowerCase().startsWith(chineseA.toLowerCase())) {
                    return tempMatchStr.substring(0, chineseA.length());
                }
                // stringBuilder keeps the original case and is compared with the lowercased key,
                // so this passes only when that text is already lowercase.
                if (stringBuilder.toString().startsWith(chineseA.toLowerCase())) {
                    return stringBuilder.toString().trim();
                }
                // Tests the whole of chineseB, not the token. For "ab cd" and key "ab c", the
                // token "ab" fails the two tests above, but this returns "ab c".
                if (chineseB.toLowerCase().startsWith(chineseA.toLowerCase())) {
                    return chineseB.substring(0, chineseA.length());
                }
            }else {
                // A key starting with a CJK character is matched as a substring anywhere in
                // chineseB, and the key itself is returned.
                if (isStringChinese(chineseA.substring(0,1))){
                    if (chineseB.contains(chineseA)) {
                        returnStr = chineseA;
                        break;
                    }
                }else {
                    int[] pinyinSpan = new int[2];
                    pinyinSpan[0] = 0;
                    pinyinSpan[1] = 0;
                    // tempLetterStr and the initials collect only tokens handled in this branch,
                    // so letter tokens seen earlier in the prefix tests take no part in pinyin
                    // matching.
                    String searchKeyPingYin = chineseA.toLowerCase();
                    String pingYin = getPingYin(tempMatchStr);
                    String firstSpell = getFirstSpell(tempMatchStr).toLowerCase();
                    firstSpellStringBuilder.append(firstSpell);
                    tempLetterStr.append(tempMatchStr);

                    String allPinYin = getPingYin(tempLetterStr.toString()); // 全拼拼音
                    // getFirstSpell gives " " for tokens with no letter; those spaces are removed
                    // so a key of initials can run across punctuation.
                    String allFirstSpell = firstSpellStringBuilder.toString().replace(" ","");

                    if (allPinYin.startsWith(searchKeyPingYin)) {
                        returnStr = tempLetterStr.toString();
                        break;
                    } else if (pingYin.startsWith(searchKeyPingYin)) {
                        returnStr =  tempMatchStr;
                        break;
                    } else if (firstSpell.startsWith(searchKeyPingYin)) {
                        returnStr =  tempMatchStr;
                        break;
                    } else if (allFirstSpell.contains(searchKeyPingYin)) {
                        // Maps the key's position in the initials onto tempLetterStr, which lines
                        // up when each token is one character. For "张三丰" and "sf", start is 1 and
                        // end, the last index of "f", is 2, so the result is "三丰".
                        int start = allFirstSpell.indexOf(searchKeyPingYin);
                        int end = firstSpellStringBuilder.lastIndexOf(firstSpell);
                        if (start >= 0 && start < tempLetterStr.toString().length() && end < tempLetterStr.toString().length()){
                            returnStr =  tempLetterStr.substring(start,end+1);
                        }
                        // Stops the search on this hit even when the bounds check fails, in which
                        // case the result stays "".
                        break;
                    } else {
                        // pinyinStrings holds only the entries from getStringList here, so index i
                        // addresses the current token.
                        if (matchPinyinSpan(pinyinStrings.toArray(new String[pinyinStrings.size()]), searchKeyPingYin, i, pinyinSpan)) {
                            // Joins the original tokens in the half-open span, so "张三丰" with key
                            // "sanf" returns "三丰" at the second token.
                            if (pinyinSpan[0] != pinyinSpan[1] && pinyinSpan[0]<chineseB.length() && (pinyinSpan[1]-1)<=chineseB.length()){
                                for (int m = pinyinSpan[0]; m < pinyinSpan[1]; m++){
                                    returnStr = returnStr + stringList.get(m);
                                }
                            }
                            break;
                        }
                    }
                }
                // Only the token right after this one is forced into this branch when it is not
                // CJK. In "张a!", "a" comes here because "张" did, but "!" follows the non-CJK "a"
                // and goes back to the prefix tests.
                lastPinyinToken = tempMatchStr;
            }

        }

        return returnStr;
    }
}
