/*
 * Delivers the bytes received on a subscribed stream, together with the manager and the stream ID.
 */
package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.ZegoRealTimeSequentialDataManager;

public interface IZegoRealTimeSequentialDataEventHandler {
    void onReceiveRealTimeSequentialData(ZegoRealTimeSequentialDataManager manager, byte[] data, String streamID);
}
