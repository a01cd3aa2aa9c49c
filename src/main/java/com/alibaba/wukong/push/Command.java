package com.alibaba.wukong.push;

/**
 * A command pushed by the server: its name and parameters.
 */
public class Command {
    public String name;
    public String params;
}
