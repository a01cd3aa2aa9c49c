package com.alibaba.mobileim.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * Spellings that names are searched by: a search string holds several names split by "\r", and
 * each name is spelled in full pinyin (lower case) and in its initials. Letters and digits stay as
 * they are.
 */
public class YWSearchUtil {

    private static final String SEARCH_SPLIT = "\r";

    /** What the spelling of a search string gives. */
    public static class YWSearchMaterial {
        /** Full spelling and initials of each name. */
        public String[] nameSpells;
        public String[] shortNames;
        /** The same, the names joined by the split string. */
        public String nameSpell;
        public String shortname;
        /** The first char of the first name (upper case letter, or "#" for none). */
        public String firstChar;
        public boolean isFirstCharEnglish;
        public boolean isFirstCharChinese;
    }

    /** The non-empty names joined by "\r". */
    public static String generateSearchString(String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                if (sb.length() > 0) {
                    sb.append(SEARCH_SPLIT);
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /** Full spellings and initials of the names of {@code search}; {@code withFirstChar} is not used. */
    public static YWSearchMaterial generatePureSpell(String search, String split, boolean withFirstChar) {
        YWSearchMaterial material = new YWSearchMaterial();
        String[] names = TextUtils.isEmpty(search) ? new String[0] : search.split(split);
        material.nameSpells = new String[names.length];
        material.shortNames = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            StringBuilder full = new StringBuilder();
            StringBuilder initials = new StringBuilder();
            for (String syllable : spell(names[i])) {
                full.append(syllable);
                initials.append(syllable.charAt(0));
            }
            material.nameSpells[i] = full.toString();
            material.shortNames[i] = initials.toString();
        }
        material.nameSpell = TextUtils.join(split, material.nameSpells);
        material.shortname = TextUtils.join(split, material.shortNames);
        return material;
    }

    public static YWSearchMaterial generateOnlyNameSpell(String search, String split) {
        return generatePureSpell(search, split, false);
    }

    public static YWSearchMaterial generateSpellAndFirstChar(String search, String split) {
        return generateSpellAndFirstChar(search, split, false);
    }

    public static YWSearchMaterial generateSpellAndFirstChar(String search, String split, boolean withFirstChar) {
        YWSearchMaterial material = generatePureSpell(search, split, withFirstChar);
        fillFirstChar(material, search);
        return material;
    }

    public static YWSearchMaterial generateFirstChar(String search) {
        YWSearchMaterial material = new YWSearchMaterial();
        fillFirstChar(material, search);
        return material;
    }

    private static void fillFirstChar(YWSearchMaterial material, String search) {
        material.firstChar = "#";
        if (TextUtils.isEmpty(search)) {
            return;
        }
        char c = search.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            material.isFirstCharEnglish = true;
            material.firstChar = String.valueOf(Character.toUpperCase(c));
        } else {
            List<String> syllables = spell(String.valueOf(c));
            if (!syllables.isEmpty() && !syllables.get(0).equals(String.valueOf(c))) {
                material.isFirstCharChinese = true;
                material.firstChar = String.valueOf(Character.toUpperCase(syllables.get(0).charAt(0)));
            }
        }
    }

    /** One entry per char: the pinyin of a Chinese char, else the char itself (lower case). */
    private static List<String> spell(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        List<String> syllables = new ArrayList<String>();
        for (char c : name.toCharArray()) {
            if (Character.isWhitespace(c)) {
                continue;
            }
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyins = null;
            }
            if (pinyins != null && pinyins.length > 0) {
                syllables.add(pinyins[0]);
            } else {
                syllables.add(String.valueOf(Character.toLowerCase(c)));
            }
        }
        return syllables;
    }
}
