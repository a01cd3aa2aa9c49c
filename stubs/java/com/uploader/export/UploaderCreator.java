// Stand-in for the ARUP uploader SDK's UploaderCreator: hands out the uploader (see LocalUploader).
package com.uploader.export;

import com.uploader.implement.LocalUploader;

public class UploaderCreator {
    private static final IUploaderManager UPLOADER = new LocalUploader("upload.folder");

    public static IUploaderManager get() {
        return UPLOADER;
    }
}
