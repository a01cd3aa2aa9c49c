/*
 * Returns the library's fixed version string.
 */
package com.alibaba.wukong.auth;

public class VersionInfo {
  public static String getVersion() {
    return "3.0.2.20";
  }
}
