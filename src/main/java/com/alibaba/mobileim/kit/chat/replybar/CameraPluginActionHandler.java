/*
 * Each execute makes a new target file named from the current time, stores its path in preferences
 * under IMAGE_TEMP_FILE, wraps it in a FileProvider content uri and asks a camera app to write the
 * photo there. The result comes back to the fragment's onActivityResult with CAMERA_ORDER.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.io.File;

/**
 * The camera item of the reply bar: takes a photo into a new file of the kit's file folder. The
 * file's path is kept (IMAGE_TEMP_FILE) for GridViewFragment, which shows the photo for sending
 * when the camera returns (CAMERA_ORDER).
 */
public class CameraPluginActionHandler implements YWReplyBarPluginItemHandler {
    private static final String TAG = "CameraPluginActionHandler";
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;
    private final NormalChattingDetailPresenter presenter;
    /**
     * Replaced by a new file on every execute, so the file given to the constructor is not the one
     * execute uses.
     */
    private File imageTempFile;

    public CameraPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            NormalChattingDetailPresenter presenter, File imageTempFile) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.presenter = presenter;
        this.imageTempFile = imageTempFile;
    }

    @Override
    public void execute() {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // E.g. at millisecond 123 the file is camera_123.jpg, so successive shots do not overwrite
        // each other.
        imageTempFile = new File(StorageConstant.getFilePath(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The path is stored before the camera starts, so it is saved outside this object by the
        // time the result arrives.
        IMPrefsTools.setStringPrefs(fragment.getActivity(), GridViewFragment.IMAGE_TEMP_FILE, imageTempFile.getAbsolutePath());
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared by the app; this call is outside the try, so a mismatch is not caught here.
        Uri uri = FileProvider.getUriForFile(fragment.getActivity(),
                fragment.getActivity().getPackageName() + ".fileprovider", imageTempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to and read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, GridViewFragment.CAMERA_ORDER);
        } catch (Exception e) {
            WxLog.e(TAG, "no camera", e);
        }
    }
}
