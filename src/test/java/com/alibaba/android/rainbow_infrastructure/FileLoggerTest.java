/*
 * Starts the app with a stored login and writes one info line through LogUtils. It then
 * long-presses the version on the About screen and waits for a zip to land in the folder named by
 * the upload.folder property. It checks that the line reached the normal log of user 1001, and
 * that the single uploaded zip is encrypted and holds exactly the log files the logger lists.
 */
package com.alibaba.android.rainbow_infrastructure;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The app's log goes to a file per day; a long press on About's version zips the logs and uploads the zip. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theDaysLogIsWrittenAndUploadedAsAnEncryptedZip() throws Exception {
        File uploads = tmp.newFolder("uploads");
        // Set before the app starts, so the upload goes to this test's folder.
        System.setProperty("upload.folder", uploads.getPath());
        startApp(tmp);
        storeLogin();
        // The stored login is read: the log files are named for the user.
        UserManager.getInstance();
        // Written as INFO : tag : message, which is the form the assertion below matches.
        LogUtils.i("FileLoggerTest", "a line worth keeping");
        Activity about = open(ARouter.getInstance().build("/rainbow/setting/about"));

        about.findViewById(R.id.aa_version).performLongClick();
        // The zip and upload are not done when the long click returns, so the test waits for the
        // folder to fill.
        waitFor(() -> uploads.list().length > 0);
        // One file a day for each user and kind of log (normal, IM, mtop).
        List<String> logs = new ArrayList<>();
        File normal = null;
        for (File log : FileLogger.getInstance().getAllLogFiles()) {
            logs.add(log.getName());
            // Keeps the file whose name starts with 1001_normal_; if no file matches, normal stays
            // null and reading it fails.
            normal = log.getName().startsWith("1001_normal_") ? log : normal;
        }
        assertTrue(new String(Files.readAllBytes(normal.toPath()), StandardCharsets.UTF_8)
                .contains("INFO : FileLoggerTest : a line worth keeping"));

        File[] zips = uploads.listFiles();
        assertEquals(1, zips.length);
        ZipFile zip = new ZipFile(zips[0]);
        assertTrue(zip.isEncrypted());
        List<String> entries = new ArrayList<>();
        for (Object header : zip.getFileHeaders()) {
            entries.add(((FileHeader) header).getFileName());
        }
        // Compared as sets, so the order of entries and listed files does not matter, but a
        // missing or extra file does.
        assertEquals(new TreeSet<>(logs), new TreeSet<>(entries));
    }
}
