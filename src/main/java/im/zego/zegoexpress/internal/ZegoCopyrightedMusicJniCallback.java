package im.zego.zegoexpress.internal;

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
import im.zego.zegoexpress.constants.ZegoCopyrightedMusicPlaybackState;
import im.zego.zegoexpress.utils.ZegoDebugLevel;

import java.util.Map;

/**
 * All methods are static and the class keeps no state of its own. The maps, the handler and the
 * lock they use all belong to ZegoCopyrightedMusicInternalImpl.
 */
public class ZegoCopyrightedMusicJniCallback {

    /**
     * Reports a playback state change for the player at index. A zero errorCode logs at INFO and
     * any other value logs at ERROR. The code then reaches the listener unchanged.
     */
    public static void onPlaybackStateUpdate(final int index, final int state, final int errorCode) {

        ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onPlayStateUpdate", errorCode);
        // The player is looked up once before the loop, so every posted Runnable delivers the same
        // player object.
        final ZegoMediaPlayer mediaPlayer = ZegoMediaPlayerJniCallback.getMediaPlayerWithInstanceIndex(index);
        // state is used as an ordinal into the enum's declaration order, so it must lie between 0
        // and values().length - 1. For example, state 1 yields the second declared constant. A
        // value outside that range throws ArrayIndexOutOfBoundsException before any listener is
        // reached.
        final ZegoCopyrightedMusicPlaybackState playState = ZegoCopyrightedMusicPlaybackState.values()[state];
        // Only entries whose kCopyrightedMusicIdx equals 1 are served, and other entries are
        // skipped silently. Unlike the seq-based methods below, this scan runs without holding the
        // ZegoCopyrightedMusicInternalImpl.class lock.
        for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) { if(item.getValue().kCopyrightedMusicIdx == 1){
            final IZegoCopyrightedMusicEventHandler iZegoCopyrightedMusicEventHandler = item.getValue().eventHandler;
        // A null handler returns from the whole method instead of skipping one entry. Matching
        // entries later in the map's iteration order then receive no event either.
        if (iZegoCopyrightedMusicEventHandler == null) {
            return;
        }

        // Posting defers the listener call. The captured locals are final so the anonymous
        // Runnable may read them. item.getKey() supplies the ZegoCopyrightedMusic instance that
        // the listener receives.
        ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                iZegoCopyrightedMusicEventHandler.onPlaybackStateUpdate(item.getKey(), mediaPlayer, playState, errorCode);
            }
        });
    }}
    }

    /**
     * Follows the same lookup-and-post path as onPlaybackStateUpdate but writes no debug log.
     * progress is forwarded exactly as given, with no range check or unit conversion.
     */
    public static void onPlaybackProgressUpdate(final int index, final long progress) {
        final ZegoMediaPlayer mediaPlayer = ZegoMediaPlayerJniCallback.getMediaPlayerWithInstanceIndex(index);
        for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) { if(item.getValue().kCopyrightedMusicIdx == 1){
            final IZegoCopyrightedMusicEventHandler iZegoCopyrightedMusicEventHandler = item.getValue().eventHandler;
        // As in onPlaybackStateUpdate, a missing handler ends the method for all remaining entries
        // and not just this one.
        if (iZegoCopyrightedMusicEventHandler == null) {
            return;
        }

        ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                iZegoCopyrightedMusicEventHandler.onPlaybackProgressUpdate(item.getKey(), mediaPlayer, progress);
            }
        });
    }}
    }

    /**
     * This event is keyed by resourceID rather than by a player index, so no media player lookup
     * happens. progressRate is passed on unclamped, and nothing is logged.
     */
    public static void onLoadProgressUpdate(final String resourceID, final float progressRate) {
        for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) { if(item.getValue().kCopyrightedMusicIdx == 1){
            final IZegoCopyrightedMusicEventHandler iZegoCopyrightedMusicEventHandler = item.getValue().eventHandler;
        // A null handler here also stops delivery to every later matching entry.
        if (iZegoCopyrightedMusicEventHandler == null) {
            return;
        }

        ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                iZegoCopyrightedMusicEventHandler.onLoadProgressUpdate(item.getKey(), resourceID, progressRate);
            }
        });
    }}
    }

    /**
     * Delivers the result of a single init request, identified by seq. seq selects the listener
     * that was stored in the entry's initCallbackHashMap when the request was made.
     */
    public static void onInitCallback(final int seq, final int errorCode) {
        // The class-level lock is held while the map is scanned and the listener is looked up. It
        // is not held later, when the posted Runnable calls the listener and removes it.
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onInitCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    // A seq with no stored listener yields null here. That covers a seq never
                    // registered and one already removed by an earlier delivery.
                    final IZegoCopyrightedMusicInitCallback initCallback = item.getValue().initCallbackHashMap.get(seq);
                    // Returning ends the search across all entries. Only matching entries before
                    // the first miss in iteration order can be served.
                    if (initCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener gets only errorCode. seq is used for lookup and removal
                            // and is never passed on.
                            initCallback.onInitCallback(errorCode);
                            // Removal runs only after the listener returns, so the entry stays
                            // until delivery. A repeated seq that arrives before this runnable
                            // runs finds it again and posts a second call. If the listener throws,
                            // the removal is skipped.
                            item.getValue().initCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same lookup, post and remove-after-call sequence as onInitCallback, applied to
     * sendExtendedRequestCallbackHashMap. command and result are forwarded as received, with no
     * checks.
     */
    public static void onSendExtendedRequestCallback(final int seq, final int errorCode, final String command, final String result) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onSendExtendedRequestCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicSendExtendedRequestCallback sendExtendedRequestCallback = item.getValue().sendExtendedRequestCallbackHashMap.get(seq);
                    // An unknown seq returns at once, so the extended request result is dropped
                    // with nothing posted.
                    if (sendExtendedRequestCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendExtendedRequestCallback.onSendExtendedRequestCallback(errorCode, command, result);
                            // As in onInitCallback, removal follows the call. A listener that
                            // throws therefore stays in the map.
                            item.getValue().sendExtendedRequestCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers LRC lyrics for request seq through getLrcLyricCallbackHashMap, using the steps
     * described for onInitCallback. The lyrics string is passed through without parsing.
     */
    public static void onGetLrcLyricCallback(final int seq, final int errorCode, final String lyrics) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onGetLrcLyricCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicGetLrcLyricCallback getLrcLyricCallback = item.getValue().getLrcLyricCallbackHashMap.get(seq);
                    if (getLrcLyricCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getLrcLyricCallback.onGetLrcLyricCallback(errorCode, lyrics);
                            // The entry is cleared only after the listener returns. A second
                            // result carrying the same seq that arrives before this point is
                            // delivered again.
                            item.getValue().getLrcLyricCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers KRC lyrics for request seq through getKrcLyricByTokenCallbackHashMap, using the
     * same lookup, post and remove steps. lyrics is forwarded untouched.
     */
    public static void onGetKrcLyricByTokenCallback(final int seq, final int errorCode, final String lyrics) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onGetKrcLyricByTokenCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicGetKrcLyricByTokenCallback getKrcLyricByTokenCallback = item.getValue().getKrcLyricByTokenCallbackHashMap.get(seq);
                    if (getKrcLyricByTokenCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getKrcLyricByTokenCallback.onGetKrcLyricByTokenCallback(errorCode, lyrics);
                            // Removal happens after delivery, outside the class lock taken when
                            // the callback was found.
                            item.getValue().getKrcLyricByTokenCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers the resourceID produced by a song request, using requestSongCallbackHashMap. The
     * debug output for it carries the text onOrderSongCallback, so search logs for that string.
     */
    public static void onRequestSongCallback(final int seq, final int errorCode, final String resourceID) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onOrderSongCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicRequestSongCallback requestSongCallback = item.getValue().requestSongCallbackHashMap.get(seq);
                    if (requestSongCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestSongCallback.onRequestSongCallback(errorCode, resourceID);
                            // The removal relies on item being captured from the loop. It clears
                            // the map of the same entry the listener was found in.
                            item.getValue().requestSongCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers the accompaniment request result from requestAccompanimentCallbackHashMap. Its log
     * text reads onOrderAccompanimentCallback, and the listener is reached through
     * onRequestAccompanimentCallback.
     */
    public static void onRequestccompanimentCallback(final int seq, final int errorCode, final String resourceID) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onOrderAccompanimentCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicRequestAccompanimentCallback requestAccompanimentCallback = item.getValue().requestAccompanimentCallbackHashMap.get(seq);
                    if (requestAccompanimentCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestAccompanimentCallback.onRequestAccompanimentCallback(errorCode, resourceID);
                            // The removal here, as in the other one-shot methods, runs only after
                            // the listener call completes.
                            item.getValue().requestAccompanimentCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers the resourceID obtained for a token request through getMusicByTokenCallbackHashMap,
     * using the same lookup, post and remove-after-call steps.
     */
    public static void onGetMusicByTokenCallback(final int seq, final int errorCode, final String resourceID) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onGetMusicByTokenCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicGetMusicByTokenCallback getMusicByTokenCallback = item.getValue().getMusicByTokenCallbackHashMap.get(seq);
                    if (getMusicByTokenCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getMusicByTokenCallback.onGetMusicByTokenCallback(errorCode, resourceID);
                            // Clearing by seq after delivery lets each token request's listener
                            // fire once in the normal case.
                            item.getValue().getMusicByTokenCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * Reports the outcome of a load request, with only errorCode reaching the listener found in
     * loadCallbackHashMap.
     */
    public static void onLoadCallback(final int seq, final int errorCode) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            ZegoExpressEngineInternalImpl.printDebugInfo(errorCode==0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 17, "copyrighted music onLoadCallback", errorCode);
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicLoadCallback loadCallback = item.getValue().loadCallbackHashMap.get(seq);
                    if (loadCallback == null) {
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCallback.onLoadCallback(errorCode);
                            // The remove-after-call order matches the other one-shot methods, so a
                            // throwing listener is left registered.
                            item.getValue().loadCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }

    /**
     * This is the only seq-based method here that logs nothing, so a seek result leaves no debug
     * trace even when errorCode is nonzero.
     */
    public static void onSeekToCallback(final int seq, final int errorCode) {
        synchronized (ZegoCopyrightedMusicInternalImpl.class) {
            for (final Map.Entry<ZegoCopyrightedMusic, ZegoCopyrightedMusicInternalImpl.IdxAndHandler> item : ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.entrySet()) {
                if (item.getValue().kCopyrightedMusicIdx == 1) {
                    final IZegoCopyrightedMusicSeekToCallback seekToCallback = item.getValue().seekToCallbackHashMap.get(seq);
                    if (seekToCallback == null) {
                        // An unknown seq ends the method, and later matching entries are not
                        // checked.
                        return;
                    }

                    ZegoCopyrightedMusicInternalImpl.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            seekToCallback.onSeekToCallback(errorCode);
                            // The seek listener is dropped from seekToCallbackHashMap after it
                            // runs. A later result with the same seq then finds nothing.
                            item.getValue().seekToCallbackHashMap.remove(seq);
                        }
                    });
                }
            }
        }
    }
}
