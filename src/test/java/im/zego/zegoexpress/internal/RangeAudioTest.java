/*
 * Checks the range audio wrapper under Robolectric with its native API shadowed, mostly through
 * what it logs. Each native call's result is written under the engine's log tag, and results()
 * reads those lines back so a test can compare the exact order of calls and their error codes.
 * Microphone state events instead reach each instance's handler through the main looper. Both
 * instances are created fresh for each test and destroyed after it.
 */
package im.zego.zegoexpress.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import im.zego.zegoexpress.ZegoRangeAudio;
import im.zego.zegoexpress.constants.ZegoRangeAudioMicrophoneState;
import im.zego.zegoexpress.constants.ZegoRangeAudioMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RangeAudioTest {
    /**
     * Two instances, so that a test can show that their indexes and events stay apart.
     */
    private final ZegoRangeAudioInternalImpl first = (ZegoRangeAudioInternalImpl) ZegoRangeAudioInternalImpl.createRangeAudio();
    private final ZegoRangeAudioInternalImpl second = (ZegoRangeAudioInternalImpl) ZegoRangeAudioInternalImpl.createRangeAudio();

    @After
    public void tearDown() {
        ZegoRangeAudioInternalImpl.destroyRangeAudio(first);
        ZegoRangeAudioInternalImpl.destroyRangeAudio(second);
    }

    /**
     * The log lines of the native calls' results, as "level message".
     */
    private static List<String> results() {
        // Drops the create and index lines, which every test produces, and strips the common
        // module prefix; any level other than ERROR reads as INFO. For example, an error entry
        // "module: 16, range audio set receive range, errorCode: N" becomes "ERROR set receive
        // range, errorCode: N".
        return ShadowLog.getLogsForTag(ZegoExpressEngineInternalImpl.TAG).stream()
                .filter(item -> !item.msg.contains("getIndex") && !item.msg.contains("createRangeAudio"))
                .map(item -> (item.type == Log.ERROR ? "ERROR " : "INFO ") + item.msg.replace("module: 16, range audio ", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void instancesHaveTheirOwnIndexesAndADestroyedOneCallsNothing() {
        assertNotEquals(first.getIndex(), second.getIndex());
        ZegoRangeAudioInternalImpl.destroyRangeAudio(first);
        // A destroyed instance has index -1, and later calls on it log nothing after the destroy
        // line.
        assertEquals(-1, first.getIndex());
        first.setTeamID("red");
        first.enableMicrophone(true);
        assertEquals(List.of("INFO destroyRangeAudio, errorCode: 0"), results());
    }

    @Test
    public void settingsAreAnsweredAndABadInputIsLoggedAsError() {
        float[] origin = {0, 0, 0};
        first.setRangeAudioMode(ZegoRangeAudioMode.TEAM);
        first.setTeamID("red");
        first.setAudioReceiveRange(50);
        first.enableMicrophone(true);
        first.enableSpeaker(true);
        first.enableSpatializer(true);
        first.updateAudioSource("user-1", new float[] {1, 2, 3});
        first.updateSelfPosition(origin, new float[] {1, 0, 0}, new float[] {0, 1, 0}, new float[] {0, 0, 1});
        // A negative range is rejected with ERROR_INVALID_PARAMETER and logged at ERROR level.
        first.setAudioReceiveRange(-1);
        // A position update with a two-element vector is rejected the same way.
        first.updateSelfPosition(origin, origin, origin, new float[] {0, 1});
        // Each accepted call logs one INFO line with errorCode 0, in call order.
        assertEquals(List.of("INFO set mode, errorCode: 0", "INFO set teamID, errorCode: 0", "INFO set receive range, errorCode: 0",
                "INFO enable microphone, errorCode: 0", "INFO enable speaker, errorCode: 0", "INFO enable spatializer, errorCode: 0",
                "INFO update audio source, errorCode: 0", "INFO update self position, errorCode: 0",
                "ERROR set receive range, errorCode: " + ShadowZegoRangeAudioJniAPI.ERROR_INVALID_PARAMETER,
                "ERROR update self position, errorCode: " + ShadowZegoRangeAudioJniAPI.ERROR_INVALID_PARAMETER), results());
    }

    @Test
    public void microphoneStateReachesTheHandlerOfItsInstanceOnTheMainLooper() {
        List<Object> log = new ArrayList<>();
        first.setEventHandler((rangeAudio, state, errorCode) -> log.addAll(List.of("first", rangeAudio, state, errorCode)));
        second.setEventHandler((rangeAudio, state, errorCode) -> log.addAll(List.of("second", rangeAudio, state, errorCode)));
        // Enabling or disabling the microphone posts the resulting state to that instance's
        // handler: true gives ON and false gives OFF.
        first.enableMicrophone(true);
        second.enableMicrophone(false);
        // Nothing arrives until the main looper runs.
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", first, ZegoRangeAudioMicrophoneState.ON, 0, "second", second, ZegoRangeAudioMicrophoneState.OFF, 0), log);
    }
}
