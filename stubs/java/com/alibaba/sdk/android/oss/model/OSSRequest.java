// Stand-in for the OSS SDK's OSSRequest: the base of its requests.
package com.alibaba.sdk.android.oss.model;

public class OSSRequest {
}
