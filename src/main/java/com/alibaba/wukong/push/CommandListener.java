package com.alibaba.wukong.push;

/**
 * Receives the pushed commands of one name.
 */
public abstract class CommandListener {
    private final String name;

    public CommandListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void onReceived(Command command);
}
