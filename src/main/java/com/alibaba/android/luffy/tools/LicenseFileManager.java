/*
 * Copies the first .lic asset into a license folder under the user file directory and manages that
 * folder. getLicenseDir() builds the folder path and creates the folder if it is missing;
 * copyLicenseFile, deleteLicenseFile and getLicenseFilePath all start from that path.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.io.DownloadDirectories;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LicenseFileManager {
    private static final String LICENSE_DIR_NAME = "/license";

    private static String getLicenseDir() {
        // Returns null when there is no base directory; mkdir creates only the last level, so the
        // base directory must already exist.
        File dir = DownloadDirectories.getUserFileDir(RBApplication.getInstance());
        if (null == dir) {
            return null;
        }
        String path = dir.getAbsolutePath() + LICENSE_DIR_NAME;
        File dirs = new File(path);
        if (!dirs.exists()) {
            dirs.mkdir();
        }
        return dirs.getAbsolutePath();
    }


    public static String copyLicenseFile(Context context) throws IOException {
        // Only the assets root is listed, and the first name ending in .lic, in list order, is
        // used.
        String[] fileNames = context.getAssets().list("");
        String licFileName = null;
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i].endsWith(".lic")) {
                licFileName = fileNames[i];
                break;
            }
        }
        if (null == licFileName) {
            throw new FileNotFoundException("No suitable License File ends with .lic in assets dir, please check");
        }

        String licPath = getLicenseDir() + File.separator + licFileName;
        File licFile = new File(licPath);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // An existing copy is returned as is, and the asset is not read again.
            if (licFile.exists()) {
                return licPath;
            }
            licFile.createNewFile();
            inputStream = context.getApplicationContext().getAssets().open(licFileName);
            outputStream = new FileOutputStream(licFile);
            int bytesRead = 0;
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns a count that is not positive.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return licPath;
        } catch (IOException ioE) {
            // remove the partially written file
            licFile.delete();
            // The original error reaches the caller, and the finally block still closes both
            // streams.
            throw ioE;
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
            if (null != outputStream) {
                outputStream.close();
            }
        }
    }

    public static boolean deleteLicenseFile() {
        boolean result = false;
        String filePath = getLicenseDir();
        File f = new File(filePath);
        if (f.exists()) {
            // getLicenseDir creates a directory, so normally the directory branch runs and removes
            // each direct child; result then holds only the last child's outcome, and an empty
            // folder gives false.
            if (f.isFile()) {
                result = f.delete();
            } else if (f.isDirectory()) {
                File[] subFiles = f.listFiles();
                for (File subFile : subFiles) {
                    result = subFile.delete();
                }
            }
        }
        return result;
    }

    public static String getLicenseFilePath() {
        // Returns the folder path, not a file inside it, and creates the folder when it is
        // missing.
        return getLicenseDir();
    }
}
