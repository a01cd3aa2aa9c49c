package com.alibaba.android.rainbow_infrastructure.tools;

/**
 * ffmpeg argument arrays for the video edits of the camera (the same form as
 * MediaEditUtils.buildFfmpegCommand: "ffmpeg", options, output path).
 */
public class FFmpegCommands {

    /**
     * Scales the video to outputWidth x outputHeight and lays the watermark, scaled to markWidth x
     * markHeight, over its bottom right corner.
     */
    public static String[] addWaterMark(String videoPath, String watermarkPath, String outputPath,
                                        int markWidth, int markHeight, int outputWidth, int outputHeight) {
        String filter = "[0:v]scale=" + outputWidth + ":" + outputHeight + "[bg];"
                + "[1:v]scale=" + markWidth + ":" + markHeight + "[mark];"
                + "[bg][mark]overlay=main_w-overlay_w:main_h-overlay_h";
        return new String[]{"ffmpeg", "-y", "-i", videoPath, "-i", watermarkPath,
                "-filter_complex", filter, "-c:a", "copy", outputPath};
    }

    /**
     * Copies the streams unchanged and sets the creation time (e.g. "2018-05-01T12:30:00").
     */
    public static String[] resetVideoCreateTime(String sourcePath, String outputPath, String creationTime) {
        return new String[]{"ffmpeg", "-y", "-i", sourcePath, "-c", "copy",
                "-metadata", "creation_time=" + creationTime, outputPath};
    }

    /**
     * Copies the streams unchanged and sets the rotation the players apply (degrees).
     */
    public static String[] resetRotationToVideo(String sourcePath, String outputPath, int rotation) {
        return new String[]{"ffmpeg", "-y", "-i", sourcePath, "-c", "copy",
                "-metadata:s:v:0", "rotate=" + rotation, outputPath};
    }
}
