/*
 * Declares the media player operations an app calls: setters for event, video and audio handlers,
 * plus a resource load, a seek and a snapshot. Each of the last three reports its result through
 * the callback it is given. getIndex ties the object to the native instance whose events are
 * routed back to it.
 */
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoMediaPlayerAudioHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerTakeSnapshotCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerVideoHandler;

public abstract class ZegoMediaPlayer {
    public abstract void setEventHandler(IZegoMediaPlayerEventHandler handler);

    public abstract void setVideoHandler(IZegoMediaPlayerVideoHandler handler);

    public abstract void setAudioHandler(IZegoMediaPlayerAudioHandler handler);

    public abstract void loadResource(String path, IZegoMediaPlayerLoadResourceCallback callback);

    public abstract void seekTo(long millisecond, IZegoMediaPlayerSeekToCallback callback);

    public abstract void takeSnapshot(IZegoMediaPlayerTakeSnapshotCallback callback);

    /**
     * The native index that the engine reports this player's events under.
     */
    public abstract int getIndex();
}
