/*
 * Named player option with an integer category whose value is either an int or a String; valueType
 * records which of the two fields is meaningful, and the constructors and value setters keep that
 * tag in step with the last value written.
 */
package com.alibaba.android.rainbow_infrastructure.model;

public class PlayerOption {
    public static final int TYPE_INT = 0;
    public static final int TYPE_STRING = 1;
    int category;
    String name;
    /**
     * Holds TYPE_INT or TYPE_STRING; the unused value field keeps its default, 0 or null.
     */
    int valueType = TYPE_INT;
    int valueInt;
    String valueString;

    public PlayerOption(int category, String name, int value) {
        this.category = category;
        this.name = name;
        valueInt = value;
        valueType = TYPE_INT;
    }

    public PlayerOption(int category, String name, String value) {
        this.category = category;
        this.name = name;
        valueString = value;
        valueType = TYPE_STRING;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getValueInt() {
        return valueInt;
    }

    public String getValueString() {
        return valueString;
    }

    public int getValueType() {
        return valueType;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
        this.valueType = TYPE_INT;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
        this.valueType = TYPE_STRING;
    }

    /**
     * Changes the tag alone and leaves both value fields untouched.
     */
    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
