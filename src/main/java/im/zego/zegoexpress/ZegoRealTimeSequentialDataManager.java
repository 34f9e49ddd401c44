/*
 * Declares per-stream sequential data. Broadcasting and subscribing are started and stopped by
 * stream ID, each send reports through its own callback, and received bytes arrive at the event
 * handler with their stream ID.
 */
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoRealTimeSequentialDataEventHandler;
import im.zego.zegoexpress.callback.IZegoRealTimeSequentialDataSentCallback;

public abstract class ZegoRealTimeSequentialDataManager {
    public abstract void setEventHandler(IZegoRealTimeSequentialDataEventHandler eventHandler);

    public abstract void startBroadcasting(String streamID);

    public abstract void stopBroadcasting(String streamID);

    public abstract void sendRealTimeSequentialData(byte[] data, String streamID, IZegoRealTimeSequentialDataSentCallback sentCallback);

    public abstract void startSubscribing(String streamID);

    public abstract void stopSubscribing(String streamID);

    public abstract int getIndex();
}
