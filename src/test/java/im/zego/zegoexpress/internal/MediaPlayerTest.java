/*
 * Exercises the media player's Java layer under Robolectric, with the native API shadowed in place
 * of the engine. Each test drives the player or ZegoMediaPlayerJniCallback directly, records every
 * callback into one shared log, and compares the log with an exact expected sequence. The shadow
 * posts its results to the main looper, so they appear only after idle() runs that looper. A check
 * before idle() therefore shows what was delivered at once, and a check after it shows the posted
 * results in posting order. Players are found by index in a static registry, which tearDown
 * empties after each test.
 */
package im.zego.zegoexpress.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioSampleRate;
import im.zego.zegoexpress.constants.ZegoMediaPlayerNetworkEvent;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoVideoFrameFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    /**
     * Collects callback arguments in arrival order. List.equals compares array elements by
     * identity, so an array logged here only matches that same array object.
     */
    private final List<Object> log = new ArrayList<>();
    /**
     * JUnit builds a new test instance for every test, so each test gets a freshly created player.
     */
    private final ZegoMediaPlayer player = ZegoMediaPlayerInternalImpl.createMediaPlayer();

    @After
    public void tearDown() {
        // The registry is static; without clearing it, players from earlier tests would stay
        // registered and reachable by index.
        ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.clear();
    }

    private static void idle() {
        // Robolectric holds posted tasks until the main looper is idled; this runs the pending
        // ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadResource() throws IOException {
        // Only a readable file is needed: the shadow checks the path and not the contents, so an
        // empty temporary file loads with code 0 and logs "load 0".
        File file = File.createTempFile("media", ".mp4");
        file.deleteOnExit();
        player.loadResource(file.getPath(), errorCode -> log.add("load " + errorCode));
        // The shadow marks the player as loaded only inside the posted task, so a seek or snapshot
        // made before this idle would find no resource.
        idle();
    }

    /**
     * Logs the handler's name first, so the expected list shows which player's handler got each
     * event, followed by the player and the event's arguments.
     */
    private IZegoMediaPlayerEventHandler recorder(String name) {
        return new IZegoMediaPlayerEventHandler() {
            @Override
            public void onMediaPlayerStateUpdate(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerState state, int errorCode) {
                log.addAll(List.of(name, mediaPlayer, state, errorCode));
            }

            @Override
            public void onMediaPlayerNetworkEvent(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerNetworkEvent networkEvent) {
                log.addAll(List.of(name, mediaPlayer, networkEvent));
            }

            @Override
            public void onMediaPlayerPlayingProgress(ZegoMediaPlayer mediaPlayer, long millisecond) {
                log.addAll(List.of(name, mediaPlayer, millisecond));
            }

            @Override
            public void onMediaPlayerRecvSEI(ZegoMediaPlayer mediaPlayer, byte[] data) {
                log.addAll(List.of(name, mediaPlayer, data));
            }
        };
    }

    @Test
    public void eventReportsReachTheHandlerOfThePlayerWithThatIndexOnTheMainLooper() {
        // A second player with its own handler; none of its entries may appear, which shows that
        // reports are routed by index.
        ZegoMediaPlayer other = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        assertSame(player, ZegoMediaPlayerJniCallback.getMediaPlayerWithInstanceIndex(player.getIndex()));
        player.setEventHandler(recorder("player"));
        other.setEventHandler(recorder("other"));
        byte[] sei = {1, 2, 3};
        // Calls the callbacks as native code would, passing enum ordinals and the player's index.
        ZegoMediaPlayerJniCallback.onMediaPlayerStateUpdateCallback(ZegoMediaPlayerState.PLAYING.ordinal(), 0, player.getIndex());
        ZegoMediaPlayerJniCallback.onMediaPlayerNetWorkEventCallback(ZegoMediaPlayerNetworkEvent.BUFFER_ENDED.ordinal(), player.getIndex());
        ZegoMediaPlayerJniCallback.onMediaPlayerPlayingProgressCallback(player.getIndex(), 1500);
        ZegoMediaPlayerJniCallback.onMediaPlayerRecvSEICallback(player.getIndex(), sei);
        // Nothing is delivered yet, because each callback only posts to the main looper.
        assertTrue(log.isEmpty());
        idle();
        // Progress appears as 1500L because the handler takes a long, and an Integer 1500 would
        // not equal it. The SEI entry matches only because it is the same array that was passed
        // in.
        assertEquals(List.of("player", player, ZegoMediaPlayerState.PLAYING, 0, "player", player, ZegoMediaPlayerNetworkEvent.BUFFER_ENDED,
                "player", player, 1500L, "player", player, sei), log);
    }

    @Test
    public void loadResourceNeedsAReadableFile() throws IOException {
        loadResource();
        // Only whether the code is nonzero is logged, so the test does not depend on the exact
        // error value.
        player.loadResource("/no/such/file.mp4", errorCode -> log.add("missing " + (errorCode != 0)));
        idle();
        assertEquals(List.of("load 0", "missing true"), log);
    }

    @Test
    public void seeksInFlightEachGetTheirOwnResultOnce() throws IOException {
        // This player is never loaded, so its seek must fail.
        ZegoMediaPlayer empty = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        loadResource();
        // Both seeks are in flight together. Each gets its own sequence number from the shadow,
        // and so its own callback, held in seekToTimeCallbackHashMap until its result comes.
        player.seekTo(1000, errorCode -> log.add("first " + errorCode));
        player.seekTo(2000, errorCode -> log.add("second " + errorCode));
        empty.seekTo(1000, errorCode -> log.add("empty " + (errorCode != 0)));
        idle();
        assertEquals(List.of("load 0", "first 0", "second 0", "empty true"), log);
        // Each seek callback is removed once it has fired, so the map ends empty.
        assertTrue(ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.get(player).seekToTimeCallbackHashMap.isEmpty());
    }

    @Test
    public void aSnapshotWithoutAResourceReportsItsError() throws IOException {
        // Before any load, the shadow reports ERROR_NO_RESOURCE with a null image, which the
        // concatenation prints as "null".
        player.takeSnapshot((errorCode, image) -> log.add(errorCode + " " + image));
        idle();
        loadResource();
        // After a load, the shadow answers with a 16 by 9 bitmap filled with blue.
        player.takeSnapshot((errorCode, image) -> log.add(errorCode + " " + image.getWidth() + "x" + image.getHeight() + " " + (image.getPixel(0, 0) == Color.BLUE)));
        idle();
        assertEquals(List.of(ShadowZegoMediaPlayerJniAPI.ERROR_NO_RESOURCE + " null", "load 0", "0 16x9 true"), log);
    }

    @Test
    public void framesReachTheirHandlersAtOnceWithTheReportedFormat() {
        // Frame handlers are called at once, not posted, so these checks need no idle.
        player.setVideoHandler((mediaPlayer, data, dataLength, param) -> log.addAll(List.of(mediaPlayer, data, param.width, param.height, param.format, param.strides)));
        player.setAudioHandler((mediaPlayer, data, dataLength, param) -> log.addAll(List.of(dataLength, param.channel, param.sampleRate)));
        ByteBuffer[] planes = {ByteBuffer.allocate(8), ByteBuffer.allocate(2), ByteBuffer.allocate(2)};
        ZegoMediaPlayerJniCallback.onMediaPlayerVideoHandlerCallback(player.getIndex(), planes, new int[] {8, 2, 2}, new int[] {4, 2, 2},
                ZegoVideoFrameFormat.I420.ordinal(), 4, 2);
        ZegoMediaPlayerJniCallback.onMediaPlayerAudioHandlerCallback(player.getIndex(), ByteBuffer.allocate(4), 4, ZegoAudioChannel.STEREO.ordinal(), 48000);
        // 12345 is not a known sample rate, so it maps to UNKNOWN, while 48000 maps to RATE_48K.
        ZegoMediaPlayerJniCallback.onMediaPlayerAudioHandlerCallback(player.getIndex(), ByteBuffer.allocate(2), 2, ZegoAudioChannel.MONO.ordinal(), 12345);
        assertEquals(List.of(player, planes, 4, 2, ZegoVideoFrameFormat.I420), log.subList(0, 5));
        // The three strides come back as four entries with a trailing 0. They are compared by
        // content, because the list would compare the array by identity.
        assertArrayEquals(new int[] {4, 2, 2, 0}, (int[]) log.get(5));
        assertEquals(List.of(4, ZegoAudioChannel.STEREO, ZegoAudioSampleRate.RATE_48K, 2, ZegoAudioChannel.MONO, ZegoAudioSampleRate.UNKNOWN),
                log.subList(6, 12));
    }

    @Test
    public void aReportForAnIndexWithNoPlayerIsDroppedAndAnOrdinalOutsideItsEnumThrows() {
        player.setEventHandler(recorder("player"));
        // An index that no player has, 1000 above this one.
        int none = player.getIndex() + 1000;
        ZegoMediaPlayerJniCallback.onMediaPlayerStateUpdateCallback(ZegoMediaPlayerState.PLAYING.ordinal(), 0, none);
        ZegoMediaPlayerJniCallback.onMediaPlayerPlayingProgressCallback(none, 10);
        idle();
        // Reports for an unknown index are dropped without an error and reach no handler.
        assertTrue(log.isEmpty());
        // Each ordinal is turned into its enum inside the callback itself, so an ordinal past its
        // enum throws at once, without idling.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ZegoMediaPlayerJniCallback.onMediaPlayerStateUpdateCallback(4, 0, player.getIndex()));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ZegoMediaPlayerJniCallback.onMediaPlayerNetWorkEventCallback(2, player.getIndex()));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ZegoMediaPlayerJniCallback.onMediaPlayerAudioHandlerCallback(player.getIndex(), null, 0, 3, 8000));
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> ZegoMediaPlayerJniCallback.onMediaPlayerVideoHandlerCallback(player.getIndex(), null, null, new int[0], 6, 0, 0));
    }
}
