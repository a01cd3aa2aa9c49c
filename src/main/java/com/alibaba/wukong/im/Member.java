package com.alibaba.wukong.im;

/**
 * A member of a conversation: the user and the role held there.
 */
public interface Member {

    enum RoleType {
        UNKNOWN(0),
        MASTER(1),
        ADMIN(2),
        ORDINARY(3);

        public final int value;

        RoleType(int value) {
            this.value = value;
        }

        /**
         * UNKNOWN for a value no role has.
         */
        public static RoleType fromValue(int value) {
            for (RoleType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public int typeValue() {
            return value;
        }
    }

    User user();

    RoleType roleType();
}
