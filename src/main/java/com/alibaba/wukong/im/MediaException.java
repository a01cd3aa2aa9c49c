/*
 * Checked exception that the media ID and URL helpers throw, wrapping either a cause or a message.
 */
package com.alibaba.wukong.im;

public class MediaException extends Exception {
  public MediaException(Throwable e) {
    super(e);
  }
  
  public MediaException(String e) {
    super(e);
  }
}
