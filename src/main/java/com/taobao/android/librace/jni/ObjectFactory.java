/*
 * Loads three native libraries once, when the class is first touched, and then hands one
 * ObjectFactory instance to native code, which can act as a Handler callback. A message carrying a
 * tag and an array of Float values becomes a FloatDataBuffer, which goes to the callback read from
 * Algorithm.pendingCallback. initialize() only reports whether loading succeeded.
 */
package com.taobao.android.librace.jni;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.android.librace.Algorithm;
import com.taobao.android.librace.geometry.FloatDataBuffer;

public class ObjectFactory implements Handler.Callback {
    public static final String TAG = "ObjectFactory";
    private static boolean loaded;
    public static Throwable loadError;

    static {
        // The libraries load in this order; a failure in any of them skips the rest, leaves loaded
        // false and keeps the Throwable in loadError.
        try {
            System.loadLibrary("AliCVKit");
            System.loadLibrary("Face3D");
            System.loadLibrary("race");
            loaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "Load Race library error ", e);
            loadError = e;
            loaded = false;
        }
        // The native method is called only after every load succeeded, since calling it without
        // the libraries would throw UnsatisfiedLinkError.
        if (loaded) {
            nClassInitialize(new ObjectFactory());
        }
    }

    public static boolean initialize() {
        return loaded;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj must be an Object[] whose first entry is a String tag and, for the handled tag,
        // whose second entry is an Object[] of Float; other shapes throw ClassCastException.
        Object[] objArray = (Object[])msg.obj;
        int size = objArray.length;
        if (size <= 0) {
            return false;
        }

        if (TextUtils.equals((String)objArray[0], "ImageRecognitionAlgCallBackFunc")) {
            Object[] objDatas = (Object[])objArray[1];
            int dataSize = objDatas.length;
            if (dataSize <= 0) {
                return false;
            }

            // The buffer is sized to the incoming array, so every index from 0 to dataSize - 1 is
            // stored.
            FloatDataBuffer floatDataBuffer = new FloatDataBuffer(dataSize);
            for (int i = 0; i < dataSize; i++) {
                floatDataBuffer.setData(i, (Float)objDatas[i]);
            }

            // The callback is copied into a local once, so the null check and the call see the
            // same object; the code 8 is passed unchanged.
            Algorithm.AlgCallback algCallback = Algorithm.pendingCallback;
            if (algCallback != null) {
                algCallback.onAlgDetectFinish(8, floatDataBuffer);
            }
            return true;
        }
        return false;
    }

    private static native void nClassInitialize(ObjectFactory objectFactory);
}
