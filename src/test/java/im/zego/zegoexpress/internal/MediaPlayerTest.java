package im.zego.zegoexpress.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    @After
    public void tearDown() {
        ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.clear();
    }

    @Test
    public void stateReportReachesTheEventHandlerOfThePlayerWithThatIndex() {
        ZegoMediaPlayer player = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        assertSame(player, ZegoMediaPlayerJniCallback.getMediaPlayerWithInstanceIndex(player.getIndex()));
        List<Object> seen = new ArrayList<>();
        player.setEventHandler(new IZegoMediaPlayerEventHandler() {
            @Override
            public void onMediaPlayerStateUpdate(ZegoMediaPlayer mediaPlayer, ZegoMediaPlayerState state, int errorCode) {
                seen.add(mediaPlayer);
                seen.add(state);
            }
        });
        ZegoMediaPlayerJniCallback.onMediaPlayerStateUpdateCallback(ZegoMediaPlayerState.PLAYING.ordinal(), 0, player.getIndex());
        assertEquals(0, seen.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(player, ZegoMediaPlayerState.PLAYING), seen);
    }
}
