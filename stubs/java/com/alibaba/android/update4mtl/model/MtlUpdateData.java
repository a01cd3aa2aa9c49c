// Stand-in for the update SDK's MtlUpdateData: the "data" part of an update server answer.
package com.alibaba.android.update4mtl.model;

public class MtlUpdateData {
    public String version;
    public String downloadUrl;
    public String updateInfoJson;
}
