/*
 * Enums mapping upload authorization policies and media-id versions to the integer codes that
 * UploaderExtra stores.
 */
package com.selrovel.protocol.upload;

public class Constants {

    /**
     * 上行权限清单
     */
    public enum UpAuthType {
        NO_AUTH(0), //无鉴权策略
        STRICT_AUTH(1),//严格鉴权
        ONLY_LOGIN_AUTH(2),//只需要登录态
        ONLY_INTERNAL_AUTH(3),//只需要内部服务鉴权
        TEMP_AUTH(4),//临时鉴权
        ONLY_SERVICE_AUTH(5),//只需要服务鉴权
        CDN_ONLY(6)//仅CDN
        ;
        public int value;

        UpAuthType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MediaIdVersion {
        V1(0),
        CSPACE(1),
        V2(2);

        public int value;

        MediaIdVersion(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the three versions; an unknown code such as 7 returns null, which
         * UploaderExtra.setMediaIdVer treats as a rejected value.
         */
        public static MediaIdVersion fromValue(int val) {
            for (MediaIdVersion i : MediaIdVersion.values()) {
                if (i.getValue() == val) {
                    return i;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
