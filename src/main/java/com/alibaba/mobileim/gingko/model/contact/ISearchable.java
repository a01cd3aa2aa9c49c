package com.alibaba.mobileim.gingko.model.contact;

/**
 * Something found by searching its spelled names (full pinyin and initials) and grouped by the
 * first char of its name.
 */
public interface ISearchable<T> {

    T getId();

    String[] getShortPinyins();

    String[] getPinyins();

    String getFirstChar();

    boolean isFirstCharEnglish();

    boolean isFirstCharChinese();
}
