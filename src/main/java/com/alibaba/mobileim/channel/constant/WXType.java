package com.alibaba.mobileim.channel.constant;

/**
 * The IM channel's enumerations.
 */
public class WXType {

    /** The server environment. */
    public enum WXEnvType {
        online, daily, test;

        public int getValue() {
            return ordinal();
        }
    }

    /** The account's presence. */
    public enum WXOnlineState {
        online, offline;

        public byte getValue() {
            return (byte) ordinal();
        }
    }

    /** The state of the login. */
    public enum WXLoginState {
        idle, logining, success;

        public int getValue() {
            return ordinal();
        }
    }

    /** The state of the channel's set-up. */
    public enum WXInitState {
        idle, success
    }

    /** The kind of credential a login uses. */
    public enum WXPwdType {
        token, ssoToken, auth, openimToken, QianNiuBToken;

        public int getValue() {
            return ordinal();
        }
    }

    /** The data network of the channel. */
    public enum WXCommuType {
        commu_null, commu_net, commu_wap
    }

    /** What the peer is typing. */
    public enum WXInpuState {
        inputStop, inputText, inputAudio
    }

    /** The kinds of tribe system message. */
    public enum WXTribeMsgType {
        // The sub type of a member nick update is not known here: -1 matches no message.
        updateMemberNick(-1), Oxd7(0xd7);

        private final int value;

        WXTribeMsgType(int value) {
            this.value = value;
        }

        /**
         * The message sub type. Oxd7 is the wrapped tribe message (0xd7); the in-process server
         * sends no member-nick notices, so updateMemberNick's value matches no message.
         */
        public int getValue() {
            return value;
        }
    }

    /** The kind of device. */
    public enum WXDevType {
        androidphone;

        public int getValue() {
            return ordinal();
        }
    }

    /** The kind of app token. */
    public enum WXAppTokenType {
        signToken
    }
}
