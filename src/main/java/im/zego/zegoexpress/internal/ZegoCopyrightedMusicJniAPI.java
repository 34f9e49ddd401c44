/*
 * Declares the static native entry points that ZegoCopyrightedMusicInternalImpl calls. None of
 * them takes the module object: destroy takes its stored index, and the player methods take a
 * media player's index.
 */
package im.zego.zegoexpress.internal;

import im.zego.zegoexpress.entity.ZegoCopyrightedMusicConfig;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicRequestConfig;

public class ZegoCopyrightedMusicJniAPI {
    public static native int createCopyrightedMusicJni();
    public static native int destroyCopyrightedMusicJni(int copyrightedMusicIndex);
    /**
     * For the asynchronous calls from here on, the returned int is used by the caller as a request
     * sequence number, not as an error code.
     */
    public static native int initCopyrightedMusic(ZegoCopyrightedMusicConfig config);
    public static native long getCacheSize();
    /**
     * Create, destroy, clearCache, play, pause, resume, stop, enableAux and the setters return
     * error codes that callers treat as success only when 0.
     */
    public static native int clearCache();
    public static native int sendExtendedRequest(String command, String params);
    public static native int getLrcLyric(String songID);
    public static native int getKrcLyricByToken(String krcToken);
    public static native int requestSong(ZegoCopyrightedMusicRequestConfig request);
    public static native int requestAccompaniment(ZegoCopyrightedMusicRequestConfig request);
    public static native int getMusicByToken(String musicToken);
    public static native int load(String resourceID);
    public static native long getDuration(String resourceID);
    public static native int play(String resourceID, long startPosition, int mediaPlayerIndex);
    public static native int pause(int mediaPlayerIndex);
    public static native int resume(int mediaPlayerIndex);
    public static native int stop(int mediaPlayerIndex);
    public static native long getCurrentProgress(int mediaPlayerIndex);
    public static native int seekTo(int mediaPlayerIndex, long millisecond);
    public static native int getPlaybackVolume(int mediaPlayerIndex);
    public static native int setPlaybackVolume(int mediaPlayerIndex, int volume);
    public static native int setAudioTrackIndex(int mediaPlayerIndex, int trackIndex);
    public static native int enableAux(int mediaPlayerIndex, boolean isEnable);
    public static native int getPublishVolume(int mediaPlayerIndex);
    public static native int setPublishVolume(int mediaPlayerIndex, int volume);
}
