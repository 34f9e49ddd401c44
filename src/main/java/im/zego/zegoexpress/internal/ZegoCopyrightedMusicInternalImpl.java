package im.zego.zegoexpress.internal;

import android.os.Handler;
import android.os.Looper;

import im.zego.zegoexpress.ZegoCopyrightedMusic;
import im.zego.zegoexpress.ZegoMediaPlayer;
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
import im.zego.zegoexpress.utils.ZegoDebugLevel;

import java.util.concurrent.ConcurrentHashMap;

public class ZegoCopyrightedMusicInternalImpl extends ZegoCopyrightedMusic {
    /**
     * Bound to the main thread's Looper, so any Runnable posted to it runs on the UI thread
     * whichever thread loads this class.
     */
    public static Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * The single live instance, or null before creation and after destruction. It is only written
     * inside the class lock, and volatile makes each write visible to threads that read it without
     * that lock.
     */
    private static volatile ZegoCopyrightedMusic mCopyrightedMusic = null;
    /**
     * Per-instance state: the index passed to the native destroy call, the event handler, and one
     * map per asynchronous operation from request sequence number to the caller's callback. The
     * maps start null and are filled in by createCopyrightedMusic, so any record built elsewhere
     * needs them too before a method or destroyCopyrightedMusic touches them.
     */
    static class IdxAndHandler {
        int kCopyrightedMusicIdx;
        IZegoCopyrightedMusicEventHandler eventHandler;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicInitCallback> initCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicSendExtendedRequestCallback> sendExtendedRequestCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetLrcLyricCallback> getLrcLyricCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetKrcLyricByTokenCallback> getKrcLyricByTokenCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicRequestSongCallback> requestSongCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicRequestAccompanimentCallback> requestAccompanimentCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetMusicByTokenCallback> getMusicByTokenCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicLoadCallback> loadCallbackHashMap;
        ConcurrentHashMap<Integer, IZegoCopyrightedMusicSeekToCallback> seekToCallbackHashMap;

        IdxAndHandler(int kCopyrightedMusicIdx){
            this.kCopyrightedMusicIdx = kCopyrightedMusicIdx;
        }
    }
    /**
     * Maps each live instance to its record, and an instance missing from it is treated as
     * destroyed. createCopyrightedMusic adds the entry and destroyCopyrightedMusic removes it,
     * while the instance methods read it without a lock, which ConcurrentHashMap allows alongside
     * those changes.
     */
    public static ConcurrentHashMap<ZegoCopyrightedMusic, IdxAndHandler> copyrightedMusicToIdxAndEventhandler = new ConcurrentHashMap<>();

    /**
     * Returns the shared instance and creates it on first use. The class lock means concurrent
     * first calls produce one instance and one native create call. If the native create returns a
     * nonzero code, this returns null, stores nothing, and the next call tries again.
     */
    public static ZegoCopyrightedMusic createCopyrightedMusic() {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            // Repeat calls hand back the same object and log a code of 0 without calling native
            // code.
            if (mCopyrightedMusic != null) {
                ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 17, "createCopyrightedMusic", 0);
                return mCopyrightedMusic;
            }
            int errorCode = ZegoCopyrightedMusicJniAPI.createCopyrightedMusicJni();
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "createCopyrightedMusic", errorCode);
            if(errorCode != 0) {
                return null;
            }

            // The native index is fixed at 1, and every callback map is created before the entry
            // is published, so a lookup of this entry finds all maps ready.
            mCopyrightedMusic = new ZegoCopyrightedMusicInternalImpl();
            IdxAndHandler idxAndHandler = new IdxAndHandler(1);
            idxAndHandler.initCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.sendExtendedRequestCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.getLrcLyricCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.getKrcLyricByTokenCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.requestSongCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.requestAccompanimentCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.getMusicByTokenCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.loadCallbackHashMap = new ConcurrentHashMap<>();
            idxAndHandler.seekToCallbackHashMap = new ConcurrentHashMap<>();
            copyrightedMusicToIdxAndEventhandler.put(mCopyrightedMusic, idxAndHandler);
            return mCopyrightedMusic;
        }
    }

    /**
     * Destroys the instance only if the argument is the one currently held. Null, an already
     * destroyed instance or any other object is ignored. This runs under the same class lock as
     * creation, so create and destroy cannot interleave.
     */
    public static void destroyCopyrightedMusic(ZegoCopyrightedMusic copyrightedMusic) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            if (copyrightedMusic == null || copyrightedMusic != mCopyrightedMusic) {
                return;
            }

            for (ConcurrentHashMap.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : copyrightedMusicToIdxAndEventhandler.entrySet()) {
                // Entries are matched by identity rather than equals, and the loop stops at the
                // first match.
                if (item.getKey() == copyrightedMusic) {
                    // Drops the references to the event handler and to every pending callback
                    // before the native module is destroyed. The maps are emptied, not set to null,
                    // since a call or a posted result that already holds this entry still uses them.
                    item.getValue().eventHandler = null;

                    item.getValue().initCallbackHashMap.clear();
                    item.getValue().sendExtendedRequestCallbackHashMap.clear();
                    item.getValue().getLrcLyricCallbackHashMap.clear();
                    item.getValue().getKrcLyricByTokenCallbackHashMap.clear();
                    item.getValue().requestSongCallbackHashMap.clear();
                    item.getValue().requestAccompanimentCallbackHashMap.clear();
                    item.getValue().getMusicByTokenCallbackHashMap.clear();
                    item.getValue().loadCallbackHashMap.clear();
                    item.getValue().seekToCallbackHashMap.clear();

                    int idx = item.getValue().kCopyrightedMusicIdx;
                    // Native destruction uses the index stored at creation, which is 1 for the
                    // instance built above. The error code is only logged, and the entry is
                    // removed and the instance reference dropped even when the code is nonzero.
                    int errorCode = ZegoCopyrightedMusicJniAPI.destroyCopyrightedMusicJni(idx);
                    copyrightedMusicToIdxAndEventhandler.entrySet().remove(item);
                    ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music destroyCopyrightedMusic", errorCode);
                    break;
                }
            }

            // Cleared last, so the next createCopyrightedMusic builds a new instance and calls the
            // native create again.
            mCopyrightedMusic = null;
        }
    }

    /**
     * Replaces the handler stored in this instance's record, and passing null drops the current
     * one. The call is ignored once the instance has been destroyed.
     */
    @Override
    public void setEventHandler(IZegoCopyrightedMusicEventHandler eventHandler) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        idxAndHandler.eventHandler = eventHandler;
    }

    /**
     * The native call sends the request and returns a sequence number, and only afterwards is the
     * callback stored under that number so it can later be found by it. A repeated sequence number
     * replaces the earlier callback. A null callback makes ConcurrentHashMap.put throw
     * NullPointerException after the request has already been sent. The asynchronous methods below
     * follow the same pattern, each with its own map.
     */
    @Override
    public void initCopyrightedMusic(ZegoCopyrightedMusicConfig config, IZegoCopyrightedMusicInitCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.initCopyrightedMusic(config);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.initCallbackHashMap.put(seq, callback);
        }
    }

    /**
     * Returns 0 without calling native code when the instance has been destroyed, which a caller
     * cannot tell apart from an empty cache.
     */
    @Override
    public long getCacheSize() {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return 0;
        }
        return ZegoCopyrightedMusicJniAPI.getCacheSize();
    }

    /**
     * The native error code is logged at INFO when it is 0 and at ERROR otherwise. The caller gets
     * no result.
     */
    @Override
    public void clearCache() {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.clearCache();
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music clearCache", errorCode);
    }

    /**
     * Forwards command and params unchanged and keeps the callback in the extended-request map
     * under the returned sequence number.
     */
    @Override
    public void sendExtendedRequest(String command, String params, IZegoCopyrightedMusicSendExtendedRequestCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.sendExtendedRequest(command, params);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.sendExtendedRequestCallbackHashMap.put(seq, callback);
        }
    }

    /**
     * Uses its own lyric map, so an LRC request and a KRC request with equal sequence numbers do
     * not overwrite each other's callbacks.
     */
    @Override
    public void getLrcLyric(String songID, IZegoCopyrightedMusicGetLrcLyricCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.getLrcLyric(songID);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.getLrcLyricCallbackHashMap.put(seq, callback);
        }
    }

    @Override
    public void getKrcLyricByToken(String krcToken, IZegoCopyrightedMusicGetKrcLyricByTokenCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.getKrcLyricByToken(krcToken);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.getKrcLyricByTokenCallbackHashMap.put(seq, callback);
        }
    }

    /**
     * requestSong and requestAccompaniment take the same request config type but keep their
     * callbacks in separate maps, so equal sequence numbers from the two calls do not collide.
     */
    @Override
    public void requestSong(ZegoCopyrightedMusicRequestConfig config, IZegoCopyrightedMusicRequestSongCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.requestSong(config);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.requestSongCallbackHashMap.put(seq, callback);
        }
    }

    @Override
    public void requestAccompaniment(ZegoCopyrightedMusicRequestConfig request, IZegoCopyrightedMusicRequestAccompanimentCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.requestAccompaniment(request);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.requestAccompanimentCallbackHashMap.put(seq, callback);
        }
    }

    @Override
    public void getMusicByToken(String musicToken, IZegoCopyrightedMusicGetMusicByTokenCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.getMusicByToken(musicToken);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.getMusicByTokenCallbackHashMap.put(seq, callback);
        }
    }

    /**
     * The resourceID given here is the same key that getDuration and play take. The load callback
     * is stored under the returned sequence number.
     */
    @Override
    public void load(String resourceID, IZegoCopyrightedMusicLoadCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.load(resourceID);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.loadCallbackHashMap.put(seq, callback);
        }
    }

    /**
     * Returns 0 after destruction without calling native code, otherwise the native value
     * unchanged.
     */
    @Override
    public long getDuration(String resourceID) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return 0;
        }
        return ZegoCopyrightedMusicJniAPI.getDuration(resourceID);
    }

    /**
     * Identifies the player to native code by mediaPlayer.getIndex(), as do all the player methods
     * below, so a null player throws NullPointerException there. startPosition is passed through
     * unchanged and the result is only logged.
     */
    @Override
    public void play(String resourceID, long startPosition, ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.play(resourceID, startPosition, mediaPlayer.getIndex());
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music play", errorCode);
    }

    @Override
    public void pause(ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.pause(mediaPlayer.getIndex());
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music pause", errorCode);
    }

    @Override
    public void resume(ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.resume(mediaPlayer.getIndex());
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music resume", errorCode);
    }

    @Override
    public void stop(ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.stop(mediaPlayer.getIndex());
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music stop", errorCode);
    }

    /**
     * Returns 0 both for a destroyed instance and for a native progress of 0.
     */
    @Override
    public long getCurrentProgress(ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return 0;
        }
        return ZegoCopyrightedMusicJniAPI.getCurrentProgress(mediaPlayer.getIndex());
    }

    /**
     * Unlike play, pause, resume and stop, seeking is asynchronous: the native call returns a
     * sequence number, and the callback is kept in the seek map under that number.
     */
    @Override
    public void seekTo(ZegoMediaPlayer mediaPlayer, long millisecond, IZegoCopyrightedMusicSeekToCallback callback) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int seq = ZegoCopyrightedMusicJniAPI.seekTo(mediaPlayer.getIndex(), millisecond);
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            idxAndHandler.seekToCallbackHashMap.put(seq, callback);
        }
    }

    /**
     * Returns 0 after destruction without calling native code.
     */
    @Override
    public int getPlaybackVolume(ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return 0;
        }
        return ZegoCopyrightedMusicJniAPI.getPlaybackVolume(mediaPlayer.getIndex());
    }

    /**
     * The volume reaches native code with no range check here, and the error code is only logged.
     */
    @Override
    public void setPlaybackVolume(ZegoMediaPlayer mediaPlayer, int volume) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.setPlaybackVolume(mediaPlayer.getIndex(), volume);
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music setPlaybackVolume", errorCode);
    }

    /**
     * The only setter that returns its error code. It returns either the native result for the
     * enum's value() or the fixed code 1017099 when the instance has been destroyed.
     */
    @Override
    public int setAudioTrackIndex(ZegoMediaPlayer mediaPlayer, ZegoCopyrightedMusicAudioTrackIndex trackIndex) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return 1017099;
        }
        int errorCode =  ZegoCopyrightedMusicJniAPI.setAudioTrackIndex(mediaPlayer.getIndex(), trackIndex.value());
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music setAudioTrackIndex", errorCode);
        return errorCode;
    }

    /**
     * Passes isEnable unchanged for the given player index and only logs the result.
     */
    @Override
    public void enableAux(ZegoMediaPlayer mediaPlayer, boolean isEnable) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.enableAux(mediaPlayer.getIndex(), isEnable);
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music enableAux", errorCode);
    }

    /**
     * Returns 0 after destruction, otherwise the native value for this player index.
     */
    @Override
    public int getPublishVolume(ZegoMediaPlayer mediaPlayer) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return 0;
        }
        return ZegoCopyrightedMusicJniAPI.getPublishVolume(mediaPlayer.getIndex());
    }

    /**
     * Like setPlaybackVolume, this passes the volume through unchecked and only logs the error
     * code.
     */
    @Override
    public void setPublishVolume(ZegoMediaPlayer mediaPlayer, int volume) {
        IdxAndHandler idxAndHandler = copyrightedMusicToIdxAndEventhandler.get(this);
        if (idxAndHandler == null) {
            return;
        }
        int errorCode = ZegoCopyrightedMusicJniAPI.setPublishVolume(mediaPlayer.getIndex(), volume);
        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music setPublishVolume", errorCode);
    }
}
