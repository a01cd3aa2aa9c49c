/*
 * Loads a native library by copying lib<name>.so out of the app's class-loader resources into a
 * folder under the files directory, then calling System.load on the copy. loadSo drives the chain:
 * copySoToDataLib picks the resource path and clears earlier copies, copySoFromApk opens the
 * resource, and copyStream writes it out. A single instance is kept, and the Context from the
 * first getInstance call is stored statically for every later load. isX86Device and hasNeonSupport
 * are independent static probes of the CPU.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class SoLoader {
    private final String ABI_X86 = "x86";
    private final String ABI_ARM64 = "arm64";
    private final String SO_PATH_ARMEABI = "lib/armeabi/";
    private final String ABI_ARMEABI = "armeabi";
    /**
     * The fallback path equals the armeabi path.
     */
    private final String SO_PATH_FALLBACK = SO_PATH_ARMEABI;

    private static SoLoader instance;
    /**
     * Static and set only by the constructor, so it holds the Context passed when getInstance
     * first created the instance; contexts passed later are ignored.
     */
    private static Context appContext;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static SoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SoLoader(context);
        }

        return instance;
    }

    private SoLoader(Context context) {
        appContext = context;
    }

    /**
     * Accepts files whose name begins with the prefix; deleteOldCopies uses it to find earlier
     * copies of a library.
     */
    class NamePrefixFilter implements FileFilter {
        String prefix = "";

        public NamePrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File f) {
            return f.getName().startsWith(prefix);
        }
    }

    /**
     * Returns true if either ABI string equals x86 ignoring case or, once lower-cased, contains
     * it, so x86_64 also counts.
     */
    public static boolean isX86Device() {
        if ("x86".equalsIgnoreCase(Build.CPU_ABI)
                || "x86".equalsIgnoreCase(Build.CPU_ABI2)) {
            return true;
        }

        if (Build.CPU_ABI != null
                && Build.CPU_ABI.toLowerCase().contains("x86")) {
            return true;
        }

        if (Build.CPU_ABI2 != null
                && Build.CPU_ABI2.toLowerCase().contains("x86")) {
            return true;
        }

        return false;
    }

    /**
     * Deletes children before the directory itself, since File.delete cannot remove a non-empty
     * directory; a path that is neither a file nor a directory is left alone.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            Log.d("SoLoader", "File to be delete is not found");

            return;
        }
        if (!fileOrDirectory.isFile()) {
            if (!fileOrDirectory.isDirectory()) {
                return;
            }
            File[] list = fileOrDirectory.listFiles();
            for (int i = 0; i < list.length; i++) {
                deleteRecursive(list[i]);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Scans /proc/cpuinfo for the first line that starts with features and reports whether any
     * space-separated token contains neon or equals asimd. Later features lines are never
     * examined, and any read error yields false.
     */
    public static boolean hasNeonSupport() {
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim().toLowerCase();
                    if (!line.startsWith("features")) {
                        continue;
                    }

                    for (String flag : line.split(" ")) {
                        if (flag.contains("neon") || "asimd".equals(flag)) {
                            return true;
                        }
                    }

                    return false;
                }

                return false;
            } finally {
                bufferedReader.close();
                inputStreamReader.close();
                fileInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every entry in the folder whose name starts with the prefix; failures are only
     * logged.
     */
    private void deleteOldCopies(File soInstallPath, String soName) {
        try {
            File[] files = soInstallPath.listFiles(new NamePrefixFilter(soName));
            for (File file : files) {
                deleteRecursive(file);
            }
        } catch (Exception e) {
            Log.e("SoLoader", e.toString());
        }
    }

    /**
     * Replaces out with the full contents of in, copied in 1024-byte chunks. Returns true only if
     * the copy finished and all streams closed without error, so a failure while closing turns an
     * earlier success into false. The caller still closes in.
     */
    private boolean copyStream(InputStream in, File out) {
        boolean copied = false;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            if (out.exists()) {
                out.delete();
            }

            out.createNewFile();

            bis = new BufferedInputStream(in);
            fos = new FileOutputStream(out);
            bos = new BufferedOutputStream(fos);

            byte[] b = new byte[1024];
            int i = 0;
            while ((i = bis.read(b)) != -1) {
                bos.write(b, 0, i);
            }

            bos.flush();
            fos.flush();
            copied = true;
        } catch (FileNotFoundException e) {
            Log.e("SoLoader", e.toString());
        } catch (IOException e) {
            Log.e("SoLoader", e.toString());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

                if (bis != null) {
                    bis.close();
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                Log.e("SoLoader", e.toString());
                copied = false;
            }
        }

        return copied;
    }

    /**
     * Chooses the resource path from Build.CPU_ABI: an exact x86, or any ABI starting with armeabi
     * or arm64, maps to lib/armeabi/lib<name>.so, and any other ABI returns false. It then deletes
     * old copies, makes sure the folder exists and copies the resource into it. For example,
     * soName foo copies lib/armeabi/libfoo.so to <root>/<tmpPath>/libfoo.so.
     */
    private boolean copySoToDataLib(String nativeLibRootPath, String tmpPath, String soName) {
        String abi = Build.CPU_ABI;
        String fileName = "lib" + soName + ".so";
        Log.d("SoLoader", "copySo2DataLib, dataDirectory="
                + nativeLibRootPath + ", soFolder=" + tmpPath
                + ", soName=" + soName + ", Build.CPU_ABI=" + abi
                + ",soLibName=" + fileName);
        String assets;
        if (ABI_X86.equals(abi)) {
            assets = SO_PATH_ARMEABI + fileName;
        } else if (abi.startsWith(ABI_ARMEABI)) {
            assets = SO_PATH_ARMEABI + fileName;
        } else if (abi.startsWith(ABI_ARM64)) {
            assets = SO_PATH_ARMEABI + fileName;
        } else {
            Log.e("SoLoader", "model is not support for the so:" + soName);
            return false;
        }

        try {
            File tmpPathFile = new File(nativeLibRootPath + File.separator + tmpPath);
            File fileDstPath = new File(tmpPathFile.toString() + File.separator + fileName);
            deleteOldCopies(tmpPathFile, "lib" + soName);
            tmpPathFile.mkdirs();
            return copySoFromApk(nativeLibRootPath, assets, fileName, fileDstPath);
        } catch (Exception e) {
            Log.e("SoLoader", e.toString());
        }
        return false;
    }

    /**
     * Reads the library through the class loader of SoLoader, so the path is looked up among the
     * app's packaged resources; a missing resource returns false. A null root path is only logged,
     * and the copy still goes ahead.
     */
    private boolean copySoFromApk(String nativeLibRootPath, String assets, String soLibName, File fileDstPath) {
        boolean copied = false;
        ClassLoader classLoader = SoLoader.class.getClassLoader();
        InputStream input = classLoader.getResourceAsStream(assets);

        if (input != null) {
            if (nativeLibRootPath == null) {
                Log.e("SoLoader", "directory is null");
            }

            copied = copyStream(input, fileDstPath);
            try {
                input.close();
            } catch (IOException e) {
                Log.e("SoLoader", e.toString());
            }
        } else {
            Log.d("SoLoader", "error: can't find " + soLibName + " in apk");
        }

        return copied;
    }

    /**
     * Copies the library to filesDir/<name>_bak/lib<name>.so and loads it from there; for soName
     * foo that is filesDir/foo_bak/libfoo.so. Returns true only if System.load succeeds, so a
     * failed copy, a missing file or an UnsatisfiedLinkError all give false. Each call copies the
     * file again, because earlier copies are deleted first.
     */
    public boolean loadSo(String soName) {
        boolean loaded = false;
        String resDirName = soName + "_bak";
        File resDir = appContext.getFilesDir();
        Log.d("SoLoader", "loadSO" + soName);
        boolean okToLoad = copySoToDataLib(resDir.toString(), resDirName, soName);
        if (okToLoad) {
            String fileName = "lib" + soName + ".so";
            String resPath = resDirName + File.separator + fileName;
            File soFile = new File(resDir.toString() + File.separator + resPath);
            if (soFile.exists()) {
                try {
                    Log.d("SoLoader", "System.load:" + soFile.toString());
                    System.load(soFile.toString());
                    loaded = true;
                } catch (UnsatisfiedLinkError unse) {
                    Log.e("SoLoader", unse.toString());
                }
            } else {
                Log.d("SoLoader", String.format(Locale.ENGLISH, "error can't find %1$s lib in plugins_lib", soName));
            }

        } else {
            Log.e("SoLoader", String.format(Locale.ENGLISH, "error copy %1$s lib fail", soName));
        }

        return loaded;
    }
}
