/*
 * Declares the native calls behind ZegoRangeAudioInternalImpl. Every call except create takes the
 * instance index as its last argument and returns an int code that the caller logs, treating 0 as
 * success.
 */
package im.zego.zegoexpress.internal;

public class ZegoRangeAudioJniAPI {

    /**
     * Returns the new instance's index. createRangeAudio treats a negative value as failure.
     */
    public static native int createRangeAudioJni();

    public static native int destroyRangeAudioJni(int rangeAudioIndex);

    public static native int setRangeAudioModeJni(int mode, int rangeAudioIndex);

    public static native int setTeamIDJni(String teamID, int rangeAudioIndex);

    public static native int setAudioReceiveRangeJni(float range, int rangeAudioIndex);

    public static native int enableMicrophoneJni(boolean enable, int rangeAudioIndex);

    public static native int enableSpeakerJni(boolean enable, int rangeAudioIndex);

    public static native int enableSpatializerJni(boolean enable, int rangeAudioIndex);

    public static native int updateAudioSourceJni(String userID, float[] position, int rangeAudioIndex);

    public static native int updateSelfPositionJni(float[] position, float[] axisForward, float[] axisRight, float[] axisUp, int rangeAudioIndex);
}
