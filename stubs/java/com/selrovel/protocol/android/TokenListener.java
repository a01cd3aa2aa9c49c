// Stand-in for the LWP Android library's token-auth listener.
package com.selrovel.protocol.android;

public interface TokenListener {
    enum AuthResult { SUCCESS, FAILED }

    void tokenAuthResult(AuthResult result);
}
