package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoCopyrightedMusicEventHandler;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicGetKrcLyricByTokenCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicGetLrcLyricCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicGetMusicByTokenCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicInitCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicLoadCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicRequestAccompanimentCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicRequestSongCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicSeekToCallback;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicSendExtendedRequestCallback;
import im.zego.zegoexpress.constants.ZegoCopyrightedMusicAudioTrackIndex;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicConfig;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicRequestConfig;

public abstract class ZegoCopyrightedMusic {
    public abstract void setEventHandler(IZegoCopyrightedMusicEventHandler eventHandler);

    public abstract void initCopyrightedMusic(ZegoCopyrightedMusicConfig config, IZegoCopyrightedMusicInitCallback callback);

    public abstract void sendExtendedRequest(String command, String params, IZegoCopyrightedMusicSendExtendedRequestCallback callback);

    public abstract long getCacheSize();

    public abstract void clearCache();

    public abstract void requestSong(ZegoCopyrightedMusicRequestConfig config, IZegoCopyrightedMusicRequestSongCallback callback);

    /**
     * Lyrics are fetched either by song ID here or by token below, so callers need to know which
     * identifier each method expects.
     */
    public abstract void getLrcLyric(String songID, IZegoCopyrightedMusicGetLrcLyricCallback callback);

    public abstract void requestAccompaniment(ZegoCopyrightedMusicRequestConfig config, IZegoCopyrightedMusicRequestAccompanimentCallback callback);

    /**
     * The token-based methods take a token where the other methods take a song ID, so the two
     * identifiers are not interchangeable in these signatures.
     */
    public abstract void getMusicByToken(String token, IZegoCopyrightedMusicGetMusicByTokenCallback callback);

    public abstract void getKrcLyricByToken(String token, IZegoCopyrightedMusicGetKrcLyricByTokenCallback callback);

    public abstract void load(String token, IZegoCopyrightedMusicLoadCallback callback);

    public abstract long getDuration(String songID);

    /**
     * The media player passed here is the same handle that pause, resume, stop, progress, seek and
     * the volume methods take.
     */
    public abstract void play(String songID, long triggerTime, ZegoMediaPlayer mediaPlayer);

    public abstract void pause(ZegoMediaPlayer mediaPlayer);

    public abstract void resume(ZegoMediaPlayer mediaPlayer);

    public abstract void stop(ZegoMediaPlayer mediaPlayer);

    public abstract long getCurrentProgress(ZegoMediaPlayer mediaPlayer);

    public abstract void seekTo(ZegoMediaPlayer mediaPlayer, long millisecond, IZegoCopyrightedMusicSeekToCallback callback);

    public abstract int getPlaybackVolume(ZegoMediaPlayer mediaPlayer);

    public abstract void setPlaybackVolume(ZegoMediaPlayer mediaPlayer, int volume);

    /**
     * Unlike the volume setters, this method returns an int, so callers get a value back from the
     * track change.
     */
    public abstract int setAudioTrackIndex(ZegoMediaPlayer mediaPlayer, ZegoCopyrightedMusicAudioTrackIndex index);

    public abstract void enableAux(ZegoMediaPlayer mediaPlayer, boolean enable);

    /**
     * Publish volume is read and set separately from the playback volume above.
     */
    public abstract int getPublishVolume(ZegoMediaPlayer mediaPlayer);

    public abstract void setPublishVolume(ZegoMediaPlayer mediaPlayer, int volume);



}
