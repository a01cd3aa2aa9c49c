// Stand-in for the update SDK's MtlUpdateResponse: an update server answer.
package com.alibaba.android.update4mtl.model;

public class MtlUpdateResponse {
    public boolean success;
    public MtlUpdateData data;
}
