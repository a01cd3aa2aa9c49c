/*
 * Declares a serializable class in this package that has no fields or methods.
 */
package com.alibaba.android.luffy.biz.send;

import java.io.Serializable;

public class PublishRequestBackUp implements Serializable {


}
