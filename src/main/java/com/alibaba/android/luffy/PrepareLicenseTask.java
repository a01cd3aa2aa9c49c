/*
 * Prepares the face SDK license off the main thread. doInBackground copies the license file and
 * hands its path to StFaceLicense.initPublicLicense, turning failures into a localized message. A
 * null message means success. onPostExecute runs on the main thread and reports either outcome to
 * the listener, if one was given.
 */
package com.alibaba.android.luffy;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.android.luffy.tools.LicenseFileManager;
import com.sensetime.faceapi.StFaceLicense;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PrepareLicenseTask extends AsyncTask<Void, Void, String> {

  private LicenseResultListener mListener = null;
  private Context mContext = null;

  public PrepareLicenseTask(Context context, LicenseResultListener listener) {
    mContext = context;
    mListener = listener;
  }

  public interface LicenseResultListener {
    void onLicenseInitFailed(String errorHint);

    void onLicenseInitSuccess();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Void... params) {
    return prepareLicense();
  }

  @Override
  protected void onPostExecute(String errorHint) {
    super.onPostExecute(errorHint);
    if (mListener != null) {
      if (errorHint != null) {
        mListener.onLicenseInitFailed(errorHint);
      } else {
        mListener.onLicenseInitSuccess();
      }
    }
  }

  private String prepareLicense() {
    String errorMessage = null;
    String licensePath = null;
    try {
      licensePath = LicenseFileManager.copyLicenseFile(mContext);
      int ret = StFaceLicense.initPublicLicense(licensePath, LicenseFileManager.getLicenseFilePath());
      if (ret != 0) {
        // For return code -15 the stored license file is also deleted before the error text is
        // built.
        if (ret == -15) {
          LicenseFileManager.deleteLicenseFile();
        }
        // The text is the generic license hint followed by the formatted code, so ret = -7
        // produces the hint plus "-7" inserted by error_code_hint.
        errorMessage = mContext.getString(R.string.license_error_hint) + String.format(mContext.getString(R.string.error_code_hint), ret);
      }
    } catch (FileNotFoundException e) {
      // A missing file maps to the no-license hint only when the copy step itself failed, leaving
      // licensePath null.
      if (licensePath == null) {
        errorMessage = mContext.getString(R.string.no_licensefile_hint);
      }
    } catch (IOException e) {
      e.printStackTrace();
      errorMessage = mContext.getString(R.string.file_error_hint);
    }

    return errorMessage;
  }
}
