package com.alibaba.mobileim.channel.itf.mimsc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file of a file-transfer message, read from the message's file meta (a JSON text with the
 * node id, parent id, name, size, type and md5 of the file in the cloud drive).
 */
public class FileTransferMsg {

    private long mNodeId;
    private long mParentId;
    private String mNodeName;
    private long mNodeSize;
    private String mNodeType;
    private String mMd5;

    /** 0 when the meta was read, else an error code. */
    public int unpackData(String meta) {
        try {
            JSONObject object = new JSONObject(meta);
            mNodeId = object.optLong("id");
            mParentId = object.optLong("parentId");
            mNodeName = object.optString("nodeName", null);
            mNodeSize = object.optLong("nodeSize");
            mNodeType = object.optString("nodeType", null);
            mMd5 = object.optString("md5", null);
            return 0;
        } catch (JSONException e) {
            return 3;
        }
    }

    public long getNodeId() {
        return mNodeId;
    }

    public long getParentId() {
        return mParentId;
    }

    public String getNodeName() {
        return mNodeName;
    }

    public long getNodeSize() {
        return mNodeSize;
    }

    public String getNodeType() {
        return mNodeType;
    }

    public String getMd5() {
        return mMd5;
    }
}
