// Stand-in for the Aliyun short-video SDK's AliyunDisplayMode.
package com.aliyun.svideo.sdk.external.struct.common;

public enum AliyunDisplayMode { DEFAULT, FILL }
