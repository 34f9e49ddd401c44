/*
 * Checks each setter against a live instance first and its argument second, so a destroyed or
 * never-created index gives ERROR_NO_INSTANCE even with a bad value. The mode must equal a listed
 * ZegoRangeAudioMode value, the receive range must not be negative, and each position or axis must
 * hold exactly three floats. Only a successful enableMicrophoneJni posts a state, as the ordinal
 * of ON or OFF with error code 0.
 */
package im.zego.zegoexpress.internal;

import im.zego.zegoexpress.constants.ZegoRangeAudioMicrophoneState;
import im.zego.zegoexpress.constants.ZegoRangeAudioMode;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native engine's range audio, which can't be had here: a Robolectric shadow
 * that answers the natives of ZegoRangeAudioJniAPI. It keeps each live instance's settings, and
 * reports the microphone state later on the main looper through ZegoRangeAudioJniCallback.
 */
@Implements(ZegoRangeAudioJniAPI.class)
public class ShadowZegoRangeAudioJniAPI {
    static final int ERROR_NO_INSTANCE = 1016002;
    static final int ERROR_INVALID_PARAMETER = 1016003;

    private static int nextIndex = 0;
    /**
     * The settings of each live instance, by name.
     */
    private static final Map<Integer, Map<String, Object>> settings = new HashMap<>();

    private static int keep(int rangeAudioIndex, String name, Object value, boolean valid) {
        Map<String, Object> kept = settings.get(rangeAudioIndex);
        if (kept == null) {
            return ERROR_NO_INSTANCE;
        }
        if (!valid) {
            return ERROR_INVALID_PARAMETER;
        }
        kept.put(name, value);
        return 0;
    }

    private static boolean isVector(float[] value) {
        return value != null && value.length == 3;
    }

    @Implementation
    protected static int createRangeAudioJni() {
        settings.put(nextIndex, new HashMap<>());
        return nextIndex++;
    }

    @Implementation
    protected static int destroyRangeAudioJni(int rangeAudioIndex) {
        return settings.remove(rangeAudioIndex) != null ? 0 : ERROR_NO_INSTANCE;
    }

    @Implementation
    protected static int setRangeAudioModeJni(int mode, int rangeAudioIndex) {
        boolean known = false;
        for (ZegoRangeAudioMode value : ZegoRangeAudioMode.values()) {
            known |= value.value() == mode;
        }
        return keep(rangeAudioIndex, "mode", mode, known);
    }

    @Implementation
    protected static int setTeamIDJni(String teamID, int rangeAudioIndex) {
        return keep(rangeAudioIndex, "teamID", teamID, true);
    }

    @Implementation
    protected static int setAudioReceiveRangeJni(float range, int rangeAudioIndex) {
        return keep(rangeAudioIndex, "receiveRange", range, range >= 0);
    }

    @Implementation
    protected static int enableMicrophoneJni(boolean enable, int rangeAudioIndex) {
        int errorCode = keep(rangeAudioIndex, "microphone", enable, true);
        if (errorCode == 0) {
            ZegoRangeAudioMicrophoneState state = enable ? ZegoRangeAudioMicrophoneState.ON : ZegoRangeAudioMicrophoneState.OFF;
            ZegoExpressEngineInternalImpl.mUIHandler.post(
                    () -> ZegoRangeAudioJniCallback.onRangeAudioMicrophoneStateUpdate(state.ordinal(), 0, rangeAudioIndex));
        }
        return errorCode;
    }

    @Implementation
    protected static int enableSpeakerJni(boolean enable, int rangeAudioIndex) {
        return keep(rangeAudioIndex, "speaker", enable, true);
    }

    @Implementation
    protected static int enableSpatializerJni(boolean enable, int rangeAudioIndex) {
        return keep(rangeAudioIndex, "spatializer", enable, true);
    }

    @Implementation
    protected static int updateAudioSourceJni(String userID, float[] position, int rangeAudioIndex) {
        return keep(rangeAudioIndex, "source " + userID, position, isVector(position));
    }

    @Implementation
    protected static int updateSelfPositionJni(float[] position, float[] axisForward, float[] axisRight, float[] axisUp, int rangeAudioIndex) {
        return keep(rangeAudioIndex, "self", new float[][] {position, axisForward, axisRight, axisUp},
                isVector(position) && isVector(axisForward) && isVector(axisRight) && isVector(axisUp));
    }
}
