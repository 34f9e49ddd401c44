package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoVideoFrameFormat;

public class ZegoVideoFrameParam {
    public int width;
    public int height;
    public ZegoVideoFrameFormat format;
    /**
     * One stride per plane, four planes at most.
     */
    public int[] strides = new int[4];
}
