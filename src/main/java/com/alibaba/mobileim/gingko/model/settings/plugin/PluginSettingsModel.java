package com.alibaba.mobileim.gingko.model.settings.plugin;

/**
 * The account's settings for one plugin: its items, such as whether its messages are pushed (0:
 * no, do not count them as unread).
 */
public class PluginSettingsModel {

    private final Items items;

    public PluginSettingsModel(Items items) {
        this.items = items;
    }

    public Items getItems() {
        return items;
    }

    public static class Items {

        private final int push;

        public Items(int push) {
            this.push = push;
        }

        public int getPush() {
            return push;
        }
    }
}
