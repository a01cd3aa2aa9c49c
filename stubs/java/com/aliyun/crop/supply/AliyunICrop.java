// Stand-in for the Aliyun crop SDK's crop interface.
package com.aliyun.crop.supply;

import com.aliyun.crop.struct.CropParam;

public interface AliyunICrop {
    void setCropParam(CropParam param);

    void setCropCallback(CropCallback callback);

    int startCrop();

    void dispose();
}
