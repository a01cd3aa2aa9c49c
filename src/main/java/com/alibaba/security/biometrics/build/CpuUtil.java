/*
 * Answers two stateless questions about the device CPU. isX86 decides from Build's ABI fields
 * whether the device reports an x86 ABI. supportsNeon decides from the features line of
 * /proc/cpuinfo whether NEON is supported. supportsNeon returns false rather than throwing when
 * the file cannot be read.
 */
package com.alibaba.security.biometrics.build;

import android.os.Build;
import android.util.Log;

import com.alibaba.security.biometrics.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * cpu相关工具类
 */
public class CpuUtil {

    /**
     * 判断CPU是否为x86架构
     */
    public static boolean isX86() {
        // Exact case-insensitive match only, so a value such as "x86_64" in these older fields is
        // not caught here.
        if ("x86".equalsIgnoreCase(Build.CPU_ABI) || "x86".equalsIgnoreCase(Build.CPU_ABI2)) {
            return true;
        }
        Log.d("SystemUtil", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // SUPPORTED_ABIS exists only from API 21; there a substring test also accepts entries such
        // as x86_64.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null == Build.SUPPORTED_ABIS) {
                return false;
            }
            for (String abi : Build.SUPPORTED_ABIS) {
                Log.d("SystemUtil", abi);
                if (null != abi && abi.toLowerCase().contains("x86")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否支持neon指令集
     */
    public static boolean supportsNeon() {
        try {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            String line;
            try {
                // Stops at the first trimmed, lowercased line starting with "features"; if no such
                // line exists the loop ends with line null.
                while (true) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    line = line.trim();
                    line = line.toLowerCase();
                    if (line.startsWith("features")) {
                        break;
                    }
                }
                // 未找到features行时直接返回false
                if (line != null) {
                    // The whole line, label and colon included, is split on single spaces; any
                    // token containing "neon" or exactly equal to "asimd" counts as support.
                    String[] features = line.split(" ");
                    for (String feature : features) {
                        if (feature.contains("neon") || "asimd".equals(feature)) {
                            LogUtil.d("supportNEON() = true");
                            return true;
                        }
                    }
                }
            } finally {
                // Closes the reader layers from outermost to innermost; an exception from reading
                // or closing is caught below and yields false.
                br.close();
                ir.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("supportNEON() = false");
        return false;
    }
}
