// Stand-in for the ARUP uploader SDK's IUploaderTask: the file to upload and its kind.
package com.uploader.export;

import java.util.Map;

public interface IUploaderTask {
    String getBizType();

    String getFilePath();

    String getFileType();

    Map<String, String> getMetaInfo();
}
