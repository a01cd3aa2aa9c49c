// Stand-in for the Doraemon framework's DDStringBuilderProxy: gives a string builder.
package com.alibaba.doraemon.performance;

public class DDStringBuilderProxy {

    public static StringBuilder getDDStringBuilder() {
        return new StringBuilder();
    }
}
