/*
 * Runs one catalogue-song session in which each step starts inside the previous step's callback:
 * init, then requestSong, then load, then play and seekTo on the same player. Error codes are
 * printed but never checked, so a failed step still passes its result on to the next. The media
 * player is created through createMediaPlayer so that playback calls can name it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zegoexpress.ZegoCopyrightedMusic;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicEventHandler;
import im.zego.zegoexpress.constants.ZegoCopyrightedMusicPlaybackState;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicConfig;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicRequestConfig;
import im.zego.zegoexpress.internal.ZegoCopyrightedMusicInternalImpl;
import im.zego.zegoexpress.internal.ZegoMediaPlayerInternalImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: plays a catalogue song on a media player and prints each result and
 * event as it comes back. Run it with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void playACatalogueSong() {
        // Created through the registering factory, so the player is known by the time play and
        // seekTo receive it.
        ZegoMediaPlayer player = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        ZegoCopyrightedMusic music = ZegoCopyrightedMusicInternalImpl.createCopyrightedMusic();
        // Set before init, so the load-progress event, which comes before the load result, is not
        // missed.
        music.setEventHandler(new IZegoCopyrightedMusicEventHandler() {
            @Override
            public void onLoadProgressUpdate(ZegoCopyrightedMusic copyrightedMusic, String resourceID, float progressRate) {
                System.out.println("load progress: " + resourceID + " " + progressRate);
            }

            @Override
            public void onPlaybackStateUpdate(ZegoCopyrightedMusic copyrightedMusic, ZegoMediaPlayer mediaPlayer, ZegoCopyrightedMusicPlaybackState state, int errorCode) {
                System.out.println("playback state: " + state + ", errorCode " + errorCode);
            }

            @Override
            public void onPlaybackProgressUpdate(ZegoCopyrightedMusic copyrightedMusic, ZegoMediaPlayer mediaPlayer, long progress) {
                System.out.println("playback progress: " + progress + " ms");
            }
        });
        // The tests show that a null config makes init fail, so an empty config object is passed.
        music.initCopyrightedMusic(new ZegoCopyrightedMusicConfig(), initError -> {
            System.out.println("init: errorCode " + initError);
            ZegoCopyrightedMusicRequestConfig request = new ZegoCopyrightedMusicRequestConfig();
            request.songID = "demo-001";
            // requestSong waits for the init callback, because the tests show that a request sent
            // before init fails.
            music.requestSong(request, (requestError, resourceID) -> {
                System.out.println("requestSong: errorCode " + requestError + ", resourceID " + resourceID);
                // The resource ID from requestSong is what load, getDuration and play all take.
                music.load(resourceID, loadError -> {
                    System.out.println("load: errorCode " + loadError + ", duration " + music.getDuration(resourceID) + " ms");
                    // Starts at 0 ms; the tests show play reports PLAYING and then a progress
                    // event at the start position.
                    music.play(resourceID, 0, player);
                    // 30000 ms falls inside demo-001, which the cache test counts as 180000 ms
                    // long; a seek past the end would report an error.
                    music.seekTo(player, 30000, seekError ->
                            System.out.println("seekTo: errorCode " + seekError + ", position " + music.getCurrentProgress(player) + " ms"));
                });
            });
        });
        // An app's main looper runs the callbacks by itself; here the example runs it until all
        // of them have come back.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroyed after the looper has drained, so every printed result has already arrived.
        ZegoCopyrightedMusicInternalImpl.destroyCopyrightedMusic(music);
    }
}
