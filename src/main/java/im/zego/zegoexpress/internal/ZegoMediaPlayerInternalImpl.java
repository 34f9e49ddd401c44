/*
 * Only createMediaPlayer registers a player, so only objects it returns do anything. Every
 * instance method first looks up the caller's entry in the static map and does nothing when none
 * is found. The setters only store a handler in that entry. loadResource and takeSnapshot store
 * their callback, call the native method with the stored index and log the returned code, while
 * seekTo files its callback under the sequence number the native seek returns. Entries are static,
 * so they stay until the map is cleared, as the tests do.
 */
package im.zego.zegoexpress.internal;

import android.os.Handler;
import android.os.Looper;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerAudioHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerTakeSnapshotCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerVideoHandler;
import im.zego.zegoexpress.utils.ZegoDebugLevel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each ZegoMediaPlayer object to the native instance index it got at creation, with its
 * handlers and pending callbacks, which ZegoMediaPlayerJniCallback looks up by that index.
 */
public class ZegoMediaPlayerInternalImpl extends ZegoMediaPlayer {

    /**
     * Bound to the main looper when the class is loaded.
     */
    public static Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Per-player entry with one slot for each handler and each one-shot callback. Seeks are the
     * exception: several can be pending at once, so they are kept in a map.
     */
    static class IdxAndHandler {

        IdxAndHandler(int idx) {
            kMediaPlayerIdx = idx;
        }

        /**
         * Assigned only in the constructor; getIndex and every native call read it.
         */
        int kMediaPlayerIdx;

        IZegoMediaPlayerEventHandler eventHandler;

        IZegoMediaPlayerVideoHandler videoHandler;

        IZegoMediaPlayerAudioHandler audioHandler;

        /**
         * A single slot: a second loadResource replaces the callback of one whose result has not
         * yet come back.
         */
        IZegoMediaPlayerLoadResourceCallback loadResourceCallback;

        /**
         * Keyed by the sequence number returned from the native seek.
         */
        ConcurrentHashMap<Integer, IZegoMediaPlayerSeekToCallback> seekToTimeCallbackHashMap;

        /**
         * A single slot, replaced by each takeSnapshot call.
         */
        IZegoMediaPlayerTakeSnapshotCallback mediaPlayerTakeSnapshotCallback;
    }

    /**
     * Keyed by the player object. Neither player class defines equals or hashCode, so a lookup
     * matches only the exact instance.
     */
    public static ConcurrentHashMap<ZegoMediaPlayer, IdxAndHandler> mediaplayerToIdxAndEventhandler = new ConcurrentHashMap<>();

    public static ZegoMediaPlayer createMediaPlayer() {
        int index = ZegoMediaPlayerJniAPI.createMediaPlayerJni();
        // A negative index from the native side means creation failed. Nothing is registered, and
        // the caller gets null.
        if (index >= 0) {
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 6, "media player createMediaPlayer", 0);
            ZegoMediaPlayer mediaPlayer = new ZegoMediaPlayerInternalImpl();
            IdxAndHandler idxAndHandler = new IdxAndHandler(index);
            // The seek map has to exist before seekTo runs, because seekTo puts into it without a
            // null check.
            idxAndHandler.seekToTimeCallbackHashMap = new ConcurrentHashMap<>();
            mediaplayerToIdxAndEventhandler.put(mediaPlayer, idxAndHandler);
            return mediaPlayer;
        } else {
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.ERROR, 6, "media player createMediaPlayer", 1008001);
            return null;
        }
    }

    @Override
    public void setEventHandler(IZegoMediaPlayerEventHandler handler) {
        // A ZegoMediaPlayerInternalImpl built with new is never registered, so this call and every
        // other one on it is silently ignored.
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            // Replaces any earlier handler; passing null clears it.
            idxAndHandler.eventHandler = handler;
        }
    }

    @Override
    public void setVideoHandler(IZegoMediaPlayerVideoHandler handler) {
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            idxAndHandler.videoHandler = handler;
        }
    }

    @Override
    public void setAudioHandler(IZegoMediaPlayerAudioHandler handler) {
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            idxAndHandler.audioHandler = handler;
        }
    }

    @Override
    public void loadResource(String path, IZegoMediaPlayerLoadResourceCallback callback) {
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            // Stored before the native call, so the callback is already in place whenever the
            // result is reported.
            idxAndHandler.loadResourceCallback = callback;
            int ret = ZegoMediaPlayerJniAPI.loadResourceJni(path, idxAndHandler.kMediaPlayerIdx);
            // Only whether the load started is known here: 0 is logged at INFO and any other code
            // at ERROR, and the code is not returned to the caller.
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    6, "media player load resource", ret);
        }
    }

    @Override
    public void seekTo(long millisecond, IZegoMediaPlayerSeekToCallback callback) {
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            // Several seeks may be pending at once, and each one finds its own callback by this
            // number; no return code is logged.
            int seq = ZegoMediaPlayerJniAPI.seekToJni(millisecond, idxAndHandler.kMediaPlayerIdx);
            // ConcurrentHashMap rejects null values
            if (callback != null) {
                // A null callback still performs the seek; only the filing of the callback is
                // skipped.
                idxAndHandler.seekToTimeCallbackHashMap.put(seq, callback);
            }
        }
    }

    @Override
    public void takeSnapshot(IZegoMediaPlayerTakeSnapshotCallback callback) {
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            // Stored before the native call and replacing any earlier snapshot callback; the
            // native return is then logged the same way as in loadResource.
            idxAndHandler.mediaPlayerTakeSnapshotCallback = callback;
            int ret = ZegoMediaPlayerJniAPI.takeSnapshotJni(idxAndHandler.kMediaPlayerIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    6, "media player take snapshot", ret);
        }
    }

    /**
     * Returns the native index, or -1 if the object was never registered.
     */
    @Override
    public int getIndex() {
        // The index lives in the map entry, not on the player itself, so it is looked up here as
        // in every other method.
        IdxAndHandler idxAndHandler = mediaplayerToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            return idxAndHandler.kMediaPlayerIdx;
        }
        return -1;
    }
}
