/*
 * Declares the range audio controls: a mode and team ID, a receive range, microphone, speaker and
 * spatializer switches, and positions for the local user and for sources named by user ID. The
 * position and axis vectors are float arrays, and microphone state changes come back through the
 * event handler.
 */
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoRangeAudioEventHandler;
import im.zego.zegoexpress.constants.ZegoRangeAudioMode;

public abstract class ZegoRangeAudio {
    public abstract void setEventHandler(IZegoRangeAudioEventHandler handler);

    public abstract void setRangeAudioMode(ZegoRangeAudioMode mode);

    public abstract void setTeamID(String teamID);

    public abstract void setAudioReceiveRange(float range);

    public abstract void enableMicrophone(boolean enable);

    public abstract void enableSpeaker(boolean enable);

    public abstract void enableSpatializer(boolean enable);

    public abstract void updateAudioSource(String userID, float[] position);

    public abstract void updateSelfPosition(float[] position, float[] axisForward, float[] axisRight, float[] axisUp);
}
