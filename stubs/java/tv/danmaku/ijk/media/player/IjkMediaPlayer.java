// Stand-in for ijkplayer's IjkMediaPlayer: hands every call on to Android's MediaPlayer and its
// callbacks back to the code's listeners. ijkplayer's options are kept but have no effect. As
// ijkplayer does once the stream is open, it reports the video's size and rotation
// (MEDIA_INFO_VIDEO_ROTATION_CHANGED), read from the stream's metadata, before prepared.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Every call goes straight to one MediaPlayer, so MediaPlayer's state rules and exceptions apply
 * rather than ijkplayer's. The listener wrappers pass this object to the code's listeners, not the
 * MediaPlayer.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Long> options = new HashMap<>();
    private String source;
    private OnVideoSizeChangedListener sizeListener;
    private OnInfoListener infoListener;
    private int streamWidth;
    private int streamHeight;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    /**
     * The string form drops its value entirely, unlike ijkplayer, where string options configure
     * the player.
     */
    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        source = path;
        player.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void release() {
        player.release();
    }

    public void reset() {
        player.reset();
    }

    @Override
    public void seekTo(long msec) {
        // MediaPlayer.seekTo takes an int, so positions above Integer.MAX_VALUE milliseconds wrap
        // when cast.
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth() > 0 ? player.getVideoWidth() : streamWidth;
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight() > 0 ? player.getVideoHeight() : streamHeight;
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * PlaybackParams needs API 23. On MediaPlayer, setting a non-zero speed also starts playback,
     * which ijkplayer's setSpeed does not do.
     */
    public void setSpeed(float speed) {
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        player.setPlaybackParams(params);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> {
            reportVideoStream();
            listener.onPrepared(this);
        });
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
        // The sample aspect ratio is always reported as 1:1, where ijkplayer passes the stream's
        // own values.
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    private void reportVideoStream() {
        int rotation = 0;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(source, new HashMap<>());
            streamWidth = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            streamHeight = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (IOException | RuntimeException e) {
            // No readable metadata: MediaPlayer's own size callback stands.
        }
        if (sizeListener != null && streamWidth > 0 && streamHeight > 0) {
            sizeListener.onVideoSizeChanged(this, streamWidth, streamHeight, 1, 1);
        }
        if (infoListener != null) {
            // This event fires even when the metadata could not be read, and then it carries
            // rotation 0.
            infoListener.onInfo(this, MEDIA_INFO_VIDEO_ROTATION_CHANGED, rotation);
        }
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
