/*
 * Reports file-upload outcomes to AppMonitorWrapper under the "FileUpload" module. Each
 * failure-reason method checks its input for a known substring and, on a match, commits one stat.
 * That stat carries six measure values lined up by position with measureName, with a single "1"
 * marking the reason. The other methods commit a call counter, a success alarm, or timing stats.
 * One eagerly created shared instance holds the name arrays, and no method changes state, so calls
 * may come in any order.
 */
package com.alibaba.mobileim.channel.upload;

import android.text.TextUtils;

import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.io.File;

/**
 * 统计uploader 内部失败原因
 */
public class FileUploadPointer {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static FileUploadPointer instance = new FileUploadPointer();

    /**
     * ENOSPC : sdcard 空间不足
     * DNS 域名解析失败
     * token
     * dev/null
     * ENOTDIR
     * ssl handshake : Connection reset by peer
     */

    private String[] dimensionName = {"UploadFail"};
    private String[] dimensionValue = {"UploadFail"};
    /**
     * This order is the contract for every six-element measureValue array below: index 0 ENOSPC, 1
     * DNS, 2 token, 3 devNull, 4 ENOTDIR, 5 handshake. For example, {"0","0","1","0","0","0"}
     * records a token failure. Reordering these names without changing every array would count
     * failures under the wrong reason.
     */
    private String[] measureName = {
            "ENOSPC",
            "DNS",
            "token",
            "devNull",
            "ENOTDIR",
            "handshake"
    };

    private FileUploadPointer(){

    }

    public static FileUploadPointer getInstance(){
        return instance;
    }

    public void pointDevNull(File file){
        // A null file or an empty path commits nothing.
        if(file==null||TextUtils.isEmpty(file.getAbsolutePath()))
            return;
        // The substring carries a trailing separator, so only paths with something under
        // "dev/null/" are counted here.
        if(file.getAbsolutePath().contains("dev/null/")){
            String[] measureValue={"0","0","0","1","0","0"};
            AppMonitorWrapper.statCommit("FileUpload",
                    "uploadFailReason",
                    dimensionName,
                    dimensionValue,
                    measureName,
                    measureValue);

        }
    }

    /**
     * Unconditional form of the devNull report, for callers that have already classified the
     * failure.
     */
    public void pointDevNull(){

        String[] measureValue={"0","0","0","1","0","0"};
        AppMonitorWrapper.statCommit("FileUpload",
                "uploadFailReason",
                dimensionName,
                dimensionValue,
                measureName,
                measureValue);

    }

    public void pointToken(){
        String[] measureValue={"0","0","1","0","0","0"};
        AppMonitorWrapper.statCommit("FileUpload",
                "uploadFailReason",
                dimensionName,
                dimensionValue,
                measureName,
                measureValue);

    }

    public void pointSSL(String message){
        // TextUtils.isEmpty also treats null as empty, so a null message returns here.
        if(TextUtils.isEmpty(message))
            return;

        if(message.contains("Connection reset by peer")){
            String[] measureValue={"0","0","0","0","0","1"};
            AppMonitorWrapper.statCommit("FileUpload",
                    "uploadFailReason",
                    dimensionName,
                    dimensionValue,
                    measureName,
                    measureValue);

        }
    }

    public void pointDNS(String message){

        if(TextUtils.isEmpty(message))
            return;

        // The search text ends with a space, so a message must continue past "hostname" to match.
        if(message.contains("No address associated with hostname ")){
            String[] measureValue={"0","1","0","0","0","0"};
            AppMonitorWrapper.statCommit("FileUpload",
                    "uploadFailReason",
                    dimensionName,
                    dimensionValue,
                    measureName,
                    measureValue);

        }
    }

    public void pointENOSPC(Exception e){

        // A null exception, or one whose message is null or empty, commits nothing.
        if(e==null||TextUtils.isEmpty(e.getMessage()))
            return;

        if(e.getMessage().contains("ENOSPC")){
            String[] measureValue={"1","0","0","0","0","0"};
            AppMonitorWrapper.statCommit("FileUpload",
                    "uploadFailReason",
                    dimensionName,
                    dimensionValue,
                    measureName,
                    measureValue);

        }
    }

    public void pointENOTDIR(){
        String[] measureValue={"0","0","0","0","1","0"};
        AppMonitorWrapper.statCommit("FileUpload",
                "uploadFailReason",
                dimensionName,
                dimensionValue,
                measureName,
                measureValue);

    }

    public void pointUploadCount(){
        // Adds 1.0 to the "uploadTime" counter on each call.
        AppMonitorWrapper.counterCommit("FileUpload","uploadTime",1.0);
    }

    public void pointUploadSuccess(){
        AppMonitorWrapper.alarmCommitSuccess("FileUpload","uploadSuccessRatio");
    }

    public void pointUploadTotaltime(long fileSize,long totalTime){
        // These locals shadow the fields, so this stat uses its own "UploadTotal" dimension and
        // two measures.
        String[] dimensionName = {"UploadTotal"};
        String[] dimensionValue={"UploadTotal"};
        String[] measureName={
                "fileSize",
                "totalTime"
        };
        // String concatenation turns the longs into decimal text, e.g. 2048 becomes "2048".
        String[] measureValue={fileSize+"",totalTime+""};
        AppMonitorWrapper.statCommit("FileUpload",
                "uploadTotalTime",
                dimensionName,
                dimensionValue,measureName,measureValue);
    }


    public void pointUploadSegmentTime(long uploadCostTime, long segmentSize, String isLast,String fileId){

        String[] dimensionName = {"Upload"};
        String[] dimensionValue={"upload"};
        String[] measureName={
                "uploadCostTime",
                "segmentSize",
                "isLast",
                "fileId"
        };
        // isLast and fileId are passed through unchanged, so a null argument becomes a null
        // measure value.
        String[] measureValue={uploadCostTime+"",segmentSize+"",isLast,fileId};
        AppMonitorWrapper.statCommit("FileUpload",
                "uploadCostTime",
                dimensionName,
                dimensionValue,measureName,measureValue);

    }
}
