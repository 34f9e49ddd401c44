/*
 * Routes media player events, each tagged with an integer index, to the handlers registered for
 * that index in ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler, the shared map from
 * each ZegoMediaPlayer to its index and handlers. Every method scans that map for entries whose
 * kMediaPlayerIdx equals the incoming index. Video and audio frames go to their handlers on the
 * calling thread. Load, seek, state, network, progress, SEI and snapshot results are posted to a
 * UI Handler, so listeners run on that Handler's thread. In each dispatching method, a matching
 * entry whose handler is null returns at once and ends the scan.
 */
package im.zego.zegoexpress.internal;

import android.graphics.Bitmap;
import android.os.Handler;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerAudioHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioSampleRate;
import im.zego.zegoexpress.constants.ZegoMediaPlayerNetworkEvent;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoVideoFrameFormat;
import im.zego.zegoexpress.entity.ZegoAudioFrameParam;
import im.zego.zegoexpress.entity.ZegoVideoFrameParam;
import im.zego.zegoexpress.utils.ZegoCallbackHelpers;

import java.nio.ByteBuffer;
import java.util.Map;

class ZegoMediaPlayerJniCallback {

    /**
     * Builds one ZegoVideoFrameParam from the size, strides and format ordinal before the scan. It
     * then passes that same param object, with the untouched buffer and datalength arrays, to each
     * matching player's video handler. The handler is held as Object and is invoked through
     * ZegoCallbackHelpers.callMediaVideoFrameMethod, not through a typed interface, and the call
     * runs synchronously on the thread that delivered the frame.
     */
    public static void onMediaPlayerVideoHandlerCallback(int idx, ByteBuffer[] buffer, int[] datalength, int[] strides, int format, int width, int height) {
        ZegoVideoFrameParam videoFrameParam = new ZegoVideoFrameParam();
        videoFrameParam.height = height;
        // Copies each stride by position into the param's own strides array. strides must have no
        // more entries than that array holds, or the copy throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i< strides.length; i++) {
            videoFrameParam.strides[i] = strides[i];
        }
        videoFrameParam.width = width;
        // format is an ordinal of ZegoVideoFrameFormat, so 0 picks the first constant. A value
        // outside 0 to values().length - 1 throws before any handler is reached.
        videoFrameParam.format = ZegoVideoFrameFormat.values()[format];
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final Object mediaPlayerVideoHandler = item.getValue().videoHandler;
                // Returning rather than continuing means a later entry with the same index is
                // never visited.
                if (mediaPlayerVideoHandler == null) {
                    return;
                }
                ZegoCallbackHelpers.callMediaVideoFrameMethod(mediaPlayerVideoHandler, item.getKey(), buffer, datalength, videoFrameParam);
            }
        }
    }

    /**
     * channel is read as a ZegoAudioChannel ordinal, and samplesRate goes through
     * ZegoAudioSampleRate.getZegoAudioSampleRate. The audio handler is then called directly on the
     * delivering thread, with buffer and bufferLength passed through unchanged.
     */
    public static void onMediaPlayerAudioHandlerCallback(int idx, final ByteBuffer buffer, final int bufferLength, int channel, int samplesRate) {
        ZegoAudioFrameParam audioFrame = new ZegoAudioFrameParam();
        audioFrame.channel = ZegoAudioChannel.values()[channel];
        audioFrame.sampleRate = ZegoAudioSampleRate.getZegoAudioSampleRate(samplesRate);
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerAudioHandler mediaPlayerAudioHandler = item.getValue().audioHandler;
                if (mediaPlayerAudioHandler == null) {
                    return;
                }
                mediaPlayerAudioHandler.onAudioFrame(item.getKey(), buffer, bufferLength, audioFrame);
            }
        }
    }

    /**
     * Forwards errorcode unchanged to the load callback on the thread of
     * ZegoMediaPlayerInternalImpl.mUIHandler. The callback captured here is the one that runs,
     * even if the entry's loadResourceCallback changes before the posted Runnable executes.
     */
    public static void onLoadResourceCallback(int idx, final int errorcode) {
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerLoadResourceCallback iZegoMediaPlayerLoadResourceCallback = item.getValue().loadResourceCallback;
                if (iZegoMediaPlayerLoadResourceCallback == null) {
                    return;
                }
                ZegoMediaPlayerInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iZegoMediaPlayerLoadResourceCallback != null) {
                            iZegoMediaPlayerLoadResourceCallback.onLoadResourceCallback(errorcode);
                        }
                    }
                });
            }
        }
    }

    /**
     * Seek results are matched by player index and by seq, the key under which the callback sits
     * in seekToTimeCallbackHashMap. The seq entry is removed after the callback runs, so delivered
     * callbacks do not pile up in the map.
     */
    public static void onSeekToTimeCallback(final int seq, int idx, final int errorcode) {
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerSeekToCallback seekToTimeCallback = item.getValue().seekToTimeCallbackHashMap.get(seq);
                // When no callback is stored for this seq, for example because it was already
                // delivered and removed, the scan ends and nothing is posted.
                if (seekToTimeCallback == null) {
                    return;
                }

                ZegoMediaPlayerInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seekToTimeCallback != null) {
                            seekToTimeCallback.onSeekToTimeCallback(errorcode);
                        }
                        // Removal happens on the UI thread after the callback, not before posting,
                        // so the map still holds the entry while the Runnable waits in the queue.
                        if (item != null && item.getValue() != null && item.getValue().seekToTimeCallbackHashMap != null) {
                            item.getValue().seekToTimeCallbackHashMap.remove(seq);
                        }
                    }
                });
            }
        }
    }

    /**
     * state is converted as a ZegoMediaPlayerState ordinal before the scan, so an out-of-range
     * value throws even when no player matches. The listener receives the owning ZegoMediaPlayer,
     * the state and errorcode on the UI thread.
     */
    public static void onMediaPlayerStateUpdateCallback(int state,
                                                 final int errorcode,
                                                 int idx) {

        final ZegoMediaPlayerState zegoMediaPlayerState = ZegoMediaPlayerState.values()[state];

        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerEventHandler iZegoMediaPlayerEventHandler = item.getValue().eventHandler;
                if (iZegoMediaPlayerEventHandler == null) {
                    return;
                }

                ZegoMediaPlayerInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iZegoMediaPlayerEventHandler != null && item != null) {
                            iZegoMediaPlayerEventHandler.onMediaPlayerStateUpdate(item.getKey(), zegoMediaPlayerState,errorcode);
                        }
                    }
                });
            }
        }
    }

    /**
     * event is a ZegoMediaPlayerNetworkEvent ordinal. It is converted before the scan and
     * dispatched on the UI thread in the same way as the state update.
     */
    public static void onMediaPlayerNetWorkEventCallback(int event, int idx) {
        final ZegoMediaPlayerNetworkEvent zegoMediaPlayerNetworkEvent = ZegoMediaPlayerNetworkEvent.values()[event];
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerEventHandler iZegoMediaPlayerEventHandler = item.getValue().eventHandler;
                if (iZegoMediaPlayerEventHandler == null) {
                    return;
                }

                ZegoMediaPlayerInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iZegoMediaPlayerEventHandler != null && item != null) {
                            iZegoMediaPlayerEventHandler.onMediaPlayerNetworkEvent(item.getKey(), zegoMediaPlayerNetworkEvent);
                        }
                    }
                });
            }
        }
    }


    /**
     * millisecond reaches onMediaPlayerPlayingProgress untouched. Each call posts one Runnable, so
     * progress updates run on the UI handler in the order they arrived.
     */
    public static void onMediaPlayerPlayingProgressCallback(int idx, final long millisecond) {
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerEventHandler iZegoMediaPlayerEventHandler = item.getValue().eventHandler;
                if (iZegoMediaPlayerEventHandler == null) {
                    return;
                }

                ZegoMediaPlayerInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iZegoMediaPlayerEventHandler != null && item != null) {
                            iZegoMediaPlayerEventHandler.onMediaPlayerPlayingProgress(item.getKey(), millisecond);
                        }
                    }
                });
            }
        }
    }

    /**
     * data reaches onMediaPlayerRecvSEI as the same array reference, so the listener sees whatever
     * the array holds when the Runnable finally runs.
     */
    public static void onMediaPlayerRecvSEICallback(int idx, final byte[] data){
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                final IZegoMediaPlayerEventHandler iZegoMediaPlayerEventHandler = item.getValue().eventHandler;
                if (iZegoMediaPlayerEventHandler == null) {
                    return;
                }

                ZegoMediaPlayerInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iZegoMediaPlayerEventHandler != null && item != null) {
                            iZegoMediaPlayerEventHandler.onMediaPlayerRecvSEI(item.getKey(), data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the other posted callbacks, snapshot results go through
     * ZegoExpressEngineInternalImpl.mUIHandler. When that handler is null, the result is dropped
     * before any lookup.
     */
    public static void onTakeSnapshotResult(int idx, final int errorCode, final Bitmap image) {
        Handler handler = ZegoExpressEngineInternalImpl.mUIHandler;
        if (handler == null) {
            return;
        }

        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item: ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == idx) {
                // The snapshot callback is stored as Object and is called through
                // ZegoCallbackHelpers.callMediaPlayerSnapshotMethod with errorCode and image.
                final Object takeSnapshotHandler = item.getValue().mediaPlayerTakeSnapshotCallback;
                if (takeSnapshotHandler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed snapshot reaches the callback too, with its errorCode and a
                        // null image.
                        if (takeSnapshotHandler != null) {
                            ZegoCallbackHelpers.callMediaPlayerSnapshotMethod(takeSnapshotHandler, errorCode, image);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reverse lookup from index to player. It returns the key of the first matching entry in the
     * map's iteration order, or null when no registered player has that index.
     */
    public static ZegoMediaPlayer getMediaPlayerWithInstanceIndex(int instanceIndex) {
        for (Map.Entry<ZegoMediaPlayer, ZegoMediaPlayerInternalImpl.IdxAndHandler> item : ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.entrySet()) {
            if (item.getValue().kMediaPlayerIdx == instanceIndex) {
                return item.getKey();
            }
        }
        return null;
    }

}
