package com.alibaba.android.luffy.tools;

/**
 * Playback helper of the publish screen; it is only named as the type of a field that nothing
 * sets or reads, so it has no members.
 */
public class PlaybackHelper {
}
