/*
 * Each method casts the handler it receives as an Object to the matching interface and calls that
 * interface's single method with the given arguments. A handler of the wrong type throws
 * ClassCastException, and a null one throws NullPointerException at the call.
 */
package im.zego.zegoexpress.utils;

import android.graphics.Bitmap;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerTakeSnapshotCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerVideoHandler;
import im.zego.zegoexpress.entity.ZegoVideoFrameParam;

import java.nio.ByteBuffer;

/**
 * Calls a handler that the registry keeps as a plain Object.
 */
public class ZegoCallbackHelpers {
    public static void callMediaVideoFrameMethod(Object handler, ZegoMediaPlayer mediaPlayer, ByteBuffer[] data, int[] dataLength, ZegoVideoFrameParam param) {
        ((IZegoMediaPlayerVideoHandler) handler).onVideoFrame(mediaPlayer, data, dataLength, param);
    }

    public static void callMediaPlayerSnapshotMethod(Object callback, int errorCode, Bitmap image) {
        ((IZegoMediaPlayerTakeSnapshotCallback) callback).onPlayerTakeSnapshotResult(errorCode, image);
    }
}
