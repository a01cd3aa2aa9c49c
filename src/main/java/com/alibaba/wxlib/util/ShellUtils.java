package com.alibaba.wxlib.util;

import java.io.DataOutputStream;

/**
 * Runs a shell command.
 */
public class ShellUtils {

    /** Runs {@code command} in sh (su when {@code isRoot}); answers the exit code, -1 on failure. */
    public static int execCommand(String command, boolean isRoot) {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
