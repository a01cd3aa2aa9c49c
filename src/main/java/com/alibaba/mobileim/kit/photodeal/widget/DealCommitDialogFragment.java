/*
 * Builds a three-button dialog for leaving the editor and reports the choice through one optional
 * listener. Save calls onSave(true) and discard calls onSave(false). Cancel has no handler, so the
 * dialog just closes and nothing is reported.
 */
package com.alibaba.mobileim.kit.photodeal.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alibaba.sdk.android.R;

/**
 * Asks, when the editor is left, whether to save the edited picture: save (true) or discard
 * (false) goes to the listener; cancel stays in the editor.
 */
public class DealCommitDialogFragment extends DialogFragment {

    public interface SaveYesListener {
        void onSave(boolean onSave);
    }

    /**
     * Null until setSaveYesListener is called; both button handlers check it, so with no listener
     * a tap only closes the dialog.
     */
    private SaveYesListener mSaveYesListener;

    public void setSaveYesListener(SaveYesListener saveYesListener) {
        mSaveYesListener = saveYesListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built each time the fragment asks for it, but the listener is read when a
        // button is tapped, so setting it after the build still takes effect.
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.aliyw_common_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSaveYesListener != null) {
                            mSaveYesListener.onSave(true);
                        }
                    }
                })
                .setNeutralButton(R.string.aliyw_common_cancel, null)
                .setNegativeButton(R.string.aliwx_photo_deal_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSaveYesListener != null) {
                            mSaveYesListener.onSave(false);
                        }
                    }
                })
                .create();
    }
}
