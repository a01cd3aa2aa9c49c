package com.alibaba.tcms.network;

/**
 * The kind of data network the push channel runs on; the type code is what the native client and
 * SysUtil are told.
 */
public enum CommuType {
    COMMU_NULL(-1, "null"),
    COMMU_UNKNOWN(0, "unknown"),
    COMMU_WIFI(1, "wifi"),
    COMMU_NET(2, "net"),
    COMMU_CMWAP(3, "cmwap"),
    COMMU_UNIWAP(4, "uniwap"),
    COMMU_CTWAP(5, "ctwap"),
    COMMU_3GWAP(6, "3gwap"),
    COMMU_3GNET(7, "3gnet"),
    COMMU_CMNET(8, "cmnet"),
    COMMU_UNINET(9, "uninet");

    private final int typeCode;
    private final String type;

    CommuType(int typeCode, String type) {
        this.typeCode = typeCode;
        this.type = type;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getType() {
        return type;
    }

    /** Whether there is a data network at all. */
    public boolean isValidNetworkStatus() {
        return this != COMMU_NULL;
    }
}
