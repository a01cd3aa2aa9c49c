// Stand-in for the Aliyun video SDKs' reporter business types.
package com.alivc.conan;

public enum AlivcConanBusinessType { AlivcConanBusinessSvideo }
