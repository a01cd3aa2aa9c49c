/*
 * Holds one string constant that gives the key name for the access token.
 */
package com.alibaba.android.rainbow_data_remote.tools;

public class ApiConstant {
    public static final String ACCESS_TOKEN_KEY = "accessToken";

}
