// Stand-in for the SecurityGuard SDK's static data encryption component.
package com.taobao.wireless.security.sdk.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int algorithm, String key, String data);

    String staticSafeDecrypt(int algorithm, String key, String data);
}
