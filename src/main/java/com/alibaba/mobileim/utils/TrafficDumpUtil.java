/*
 * Keeps a rolling log of this app's network byte counts at each IM login event and prints it when
 * the dump center asks. Each login callback turns into a short label passed to note, which stamps
 * it with the current time and the uid's received and sent byte totals. The list is shared by the
 * callbacks and dump, so both lock on the instance.
 */
package com.alibaba.mobileim.utils;

import android.net.TrafficStats;
import android.os.Process;

import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.wxlib.log.DumpCenter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's network traffic across the IM logins: at each login event it notes the bytes that
 * this app's uid has received and sent (Android's TrafficStats), and a dump lists the notes.
 */
public class TrafficDumpUtil implements ILoginCallback, DumpCenter.IDumpListener {

    /**
     * Adding a 51st note drops the oldest, so the list holds at most 50.
     */
    private static final int MAX_NOTES = 50;
    private static volatile TrafficDumpUtil sInstance;

    private final List<String> mNotes = new ArrayList<String>();

    /**
     * Double-checked locking on the volatile field creates one instance and registers it with the
     * dump center just once.
     */
    public static TrafficDumpUtil getInstance() {
        if (sInstance == null) {
            synchronized (TrafficDumpUtil.class) {
                if (sInstance == null) {
                    sInstance = new TrafficDumpUtil();
                    DumpCenter.addListener(sInstance);
                }
            }
        }
        return sInstance;
    }

    private synchronized void note(String event) {
        int uid = Process.myUid();
        // The TrafficStats counts are running totals for the uid, not per event, so traffic
        // between two events is their difference: rx=1000 at logining and rx=5000 at login means
        // 4000 bytes were received during the login.
        mNotes.add(System.currentTimeMillis() + " " + event + " rx=" + TrafficStats.getUidRxBytes(uid) + " tx="
                + TrafficStats.getUidTxBytes(uid));
        if (mNotes.size() > MAX_NOTES) {
            mNotes.remove(0);
        }
    }

    @Override
    public synchronized void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("TrafficDumpUtil:");
        for (String note : mNotes) {
            writer.println(note);
        }
    }

    @Override
    public void onLogining() {
        note("logining");
    }

    @Override
    public void onLoginSuccess(String userId, String nickName) {
        note("login " + userId);
    }

    @Override
    public void onFail(int code) {
        note("fail " + code);
    }

    @Override
    public void onReLoginSuccess() {
        note("relogin");
    }

    @Override
    public void onLogout() {
        note("logout");
    }

    @Override
    public void onServerAddressNotify(String serverAddress) {
    }

    @Override
    public void onVersionNotify(String version, String url) {
    }

    @Override
    public void onForceDisconnect(byte code, String title, String message) {
        note("kicked " + code);
    }

    @Override
    public void onOtherPlatformLoginStateChange(int activeFlag, int activePlatform, int activeState) {
    }

    @Override
    public void onEServiceStatusUpdate(byte status) {
    }
}
