// Stand-in for the ARUP uploader SDK's ITaskResult: where an uploaded file can be read.
package com.uploader.export;

public interface ITaskResult {
    String getFileUrl();
}
