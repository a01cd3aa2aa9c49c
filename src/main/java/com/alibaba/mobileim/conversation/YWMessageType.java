package com.alibaba.mobileim.conversation;

/**
 * The states of a message; each value is what the message table stores.
 */
public class YWMessageType {

    /** Whether the message has gone to the server. */
    public enum SendState {
        init(0), sending(1), sended(2), failed(3);

        private final int value;

        SendState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SendState valueOf(int value) {
            for (SendState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return init;
        }
    }

    /** Whether the message was read. */
    public enum ReadState {
        init(0), read(1);

        private final int value;

        ReadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ReadState valueOf(int value) {
            return value == read.value ? read : init;
        }
    }

    /** Whether the message's file was downloaded. */
    public enum DownloadState {
        init(0), success(1), fail(2);

        private final int value;

        DownloadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DownloadState valueOf(int value) {
            for (DownloadState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return init;
        }
    }
}
