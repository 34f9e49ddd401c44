package im.zego.zegoexpress.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import im.zego.zegoexpress.ZegoCopyrightedMusic;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoCopyrightedMusicEventHandler;
import im.zego.zegoexpress.constants.ZegoCopyrightedMusicAudioTrackIndex;
import im.zego.zegoexpress.constants.ZegoCopyrightedMusicPlaybackState;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicConfig;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicRequestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CopyrightedMusicTest {
    /**
     * Read from the catalogue, so the expected lyrics follow the fixture rather than a copied
     * string.
     */
    private static final String LRC = ShadowZegoCopyrightedMusicJniAPI.CATALOGUE.get("demo-001").lrc;
    private final List<String> log = new ArrayList<>();
    /**
     * Reassigned by the first test, so tearDown destroys whichever instance is live at the end.
     */
    private ZegoCopyrightedMusic music;

    @Before
    public void setUp() {
        music = ZegoCopyrightedMusicInternalImpl.createCopyrightedMusic();
    }

    @After
    public void tearDown() {
        ZegoCopyrightedMusicInternalImpl.destroyCopyrightedMusic(music);
        // The map is static and keyed by object identity, so without this each test's players
        // would stay registered for the next test.
        ZegoMediaPlayerInternalImpl.mediaplayerToIdxAndEventhandler.clear();
    }

    /**
     * Runs the tasks queued on the main looper, which is where results are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collapses every nonzero code to "error", so tests pin success or failure rather than a
     * particular code.
     */
    private static String outcome(int errorCode) {
        return errorCode == 0 ? "0" : "error";
    }

    private static ZegoCopyrightedMusicRequestConfig request(String songID) {
        ZegoCopyrightedMusicRequestConfig config = new ZegoCopyrightedMusicRequestConfig();
        config.songID = songID;
        return config;
    }

    /**
     * Logs "init 0" on success, which is why most expected lists start with it.
     */
    private void init() {
        music.initCopyrightedMusic(new ZegoCopyrightedMusicConfig(), errorCode -> log.add("init " + outcome(errorCode)));
        idle();
    }

    /**
     * Inits the module, requests the song and loads it; returns its resource ID.
     */
    private String loadSong(String songID) {
        init();
        // A one-element array, because the lambda cannot assign to a local; it ends up holding
        // whatever the callback passes, which is empty for an unknown song.
        String[] resource = new String[1];
        music.requestSong(request(songID), (errorCode, resourceID) -> resource[0] = resourceID);
        // This idle has to come before load, or resource[0] would still be unset when load reads
        // it.
        idle();
        music.load(resource[0], errorCode -> log.add("load " + outcome(errorCode)));
        idle();
        return resource[0];
    }

    @Test
    public void oneLiveInstanceAndAStaleDestroyIsIgnored() {
        // While one instance is live, create hands back that same object.
        assertSame(music, ZegoCopyrightedMusicInternalImpl.createCopyrightedMusic());
        ZegoCopyrightedMusicInternalImpl.destroyCopyrightedMusic(music);
        ZegoCopyrightedMusic stale = music;
        music = ZegoCopyrightedMusicInternalImpl.createCopyrightedMusic();
        assertNotSame(stale, music);
        // Destroying a stale object must not unregister the live one that replaced it.
        ZegoCopyrightedMusicInternalImpl.destroyCopyrightedMusic(stale);
        assertTrue(ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.containsKey(music));

        ZegoMediaPlayer player = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        // Calls on the stale object: its init callback never runs, which the final log confirms,
        // getCacheSize gives 0, and setAudioTrackIndex returns a nonzero code.
        stale.initCopyrightedMusic(new ZegoCopyrightedMusicConfig(), errorCode -> log.add("stale init"));
        assertEquals(0, stale.getCacheSize());
        assertEquals(1017099, stale.setAudioTrackIndex(player, ZegoCopyrightedMusicAudioTrackIndex.ORIGINAL));
        // The stale init reached no engine, so the live instance is still not initialised.
        music.requestSong(request("demo-001"), (errorCode, resourceID) -> log.add("song " + outcome(errorCode)));
        idle();
        // Only the live request's failure is logged; nothing from the stale init arrives, even
        // after idle.
        assertEquals(List.of("song error"), log);
    }

    @Test
    public void initSucceedsWithAConfigAndRequestsWaitForIt() {
        // A null config fails init, and a request sent before any successful init fails as well;
        // both failures arrive in call order, ahead of the real init.
        music.initCopyrightedMusic(null, errorCode -> log.add("null config " + outcome(errorCode)));
        music.sendExtendedRequest("list", "{}", (errorCode, command, result) -> log.add("early " + outcome(errorCode)));
        init();
        assertEquals(List.of("null config error", "early error", "init 0"), log);
    }

    @Test
    public void extendedRequestCarriesCommandAndParamsBack() {
        init();
        // A successful extended request echoes the command and returns the params text as its
        // result.
        music.sendExtendedRequest("list", "{\"page\":1}", (errorCode, command, result) -> log.add(outcome(errorCode) + " " + command + " " + result));
        // An empty command fails.
        music.sendExtendedRequest("", "{}", (errorCode, command, result) -> log.add("empty " + outcome(errorCode)));
        idle();
        assertEquals(List.of("init 0", "0 list {\"page\":1}", "empty error"), log);
    }

    @Test
    public void songAndAccompanimentResourcesServeAsTokens() {
        init();
        List<String> resources = new ArrayList<>();
        // A song and its accompaniment come back as two different resource IDs, and the
        // accompaniment's ID contains the song ID.
        music.requestSong(request("demo-001"), (errorCode, resourceID) -> resources.add(resourceID));
        music.requestAccompaniment(request("demo-001"), (errorCode, resourceID) -> resources.add(resourceID));
        // An unknown song fails with an empty resource ID; a null would have printed [null], not
        // [].
        music.requestSong(request("no-such-song"), (errorCode, resourceID) -> log.add("unknown " + outcome(errorCode) + " [" + resourceID + "]"));
        idle();
        assertEquals(2, resources.size());
        assertNotEquals(resources.get(0), resources.get(1));
        assertTrue(resources.get(1).contains("demo-001"));
        // An accompaniment resource works as a token and maps back to itself, while an invented
        // token fails.
        music.getMusicByToken(resources.get(1), (errorCode, resourceID) -> log.add("token " + outcome(errorCode) + " " + resourceID));
        music.getMusicByToken("forged", (errorCode, resourceID) -> log.add("forged " + outcome(errorCode)));
        idle();
        assertEquals(List.of("init 0", "unknown error []", "token 0 " + resources.get(1), "forged error"), log);
    }

    @Test
    public void lrcLyricBySongAndKrcLyricByToken() {
        // Loads demo-003 but asks for demo-001's LRC lyrics, so LRC lyrics do not need the song
        // loaded, while KRC lyrics take the loaded resource as their token.
        String resource = loadSong("demo-003");
        music.getLrcLyric("demo-001", (errorCode, lyrics) -> log.add(outcome(errorCode) + " " + lyrics));
        music.getKrcLyricByToken(resource, (errorCode, lyrics) -> log.add(outcome(errorCode) + " " + lyrics));
        // An unknown song and an invented token both fail, and all four results arrive in call
        // order.
        music.getLrcLyric("no-such-song", (errorCode, lyrics) -> log.add("lrc " + outcome(errorCode)));
        music.getKrcLyricByToken("forged", (errorCode, lyrics) -> log.add("krc " + outcome(errorCode)));
        idle();
        assertEquals(List.of("init 0", "load 0", "0 " + LRC, "0 " + ShadowZegoCopyrightedMusicJniAPI.CATALOGUE.get("demo-003").krc,
                "lrc error", "krc error"), log);
    }

    @Test
    public void loadReportsProgressThenResultAndGivesTheDuration() {
        // Set before loading so the progress event is caught; the log shows it at 1.0, just before
        // the load result.
        music.setEventHandler(new IZegoCopyrightedMusicEventHandler() {
            @Override
            public void onLoadProgressUpdate(ZegoCopyrightedMusic copyrightedMusic, String resourceID, float progressRate) {
                log.add("progress " + resourceID + " " + progressRate);
            }
        });
        String resource = loadSong("demo-002");
        // An invented resource fails to load and produces no progress event.
        music.load("forged", errorCode -> log.add("forged " + outcome(errorCode)));
        idle();
        assertEquals(List.of("init 0", "progress " + resource + " 1.0", "load 0", "forged error"), log);
        // demo-002 lasts 240000 ms once loaded, while an unknown resource reads 0.
        assertEquals(240000, music.getDuration(resource));
        assertEquals(0, music.getDuration("forged"));
    }

    @Test
    public void cacheSizeCountsLoadedResourcesUntilCleared() {
        String resource = loadSong("demo-001");
        loadSong("demo-003");
        // One term per loaded song, (180000 + 95000) ms, multiplied by the fixture's
        // bytes-per-millisecond rate.
        assertEquals((180000 + 95000) * ShadowZegoCopyrightedMusicJniAPI.CACHE_BYTES_PER_MS, music.getCacheSize());
        // Clearing empties the cache and also forgets what was loaded, so the earlier resource's
        // duration falls back to 0.
        music.clearCache();
        assertEquals(0, music.getCacheSize());
        assertEquals(0, music.getDuration(resource));
    }

    @Test
    public void playbackEventsProgressAndSeekNameTheirOwnPlayer() {
        ZegoMediaPlayer first = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        ZegoMediaPlayer second = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        // Each event names the player it is about, and the handler tells the two players apart by
        // identity.
        music.setEventHandler(new IZegoCopyrightedMusicEventHandler() {
            @Override
            public void onPlaybackStateUpdate(ZegoCopyrightedMusic copyrightedMusic, ZegoMediaPlayer mediaPlayer, ZegoCopyrightedMusicPlaybackState state, int errorCode) {
                log.add((mediaPlayer == first ? "first " : "second ") + state + " " + outcome(errorCode));
            }

            @Override
            public void onPlaybackProgressUpdate(ZegoCopyrightedMusic copyrightedMusic, ZegoMediaPlayer mediaPlayer, long progress) {
                log.add((mediaPlayer == first ? "first at " : "second at ") + progress);
            }
        });
        String song = loadSong("demo-001");
        String other = loadSong("demo-003");
        // Drops the init and load lines from both loadSong calls, so only playback entries are
        // compared.
        log.clear();
        // play reports PLAYING and then a progress event at the start position: 1000 for first and
        // 2000 for second.
        music.play(song, 1000, first);
        music.play(other, 2000, second);
        music.seekTo(first, 5000, errorCode -> log.add("first seek " + outcome(errorCode)));
        // 95001 ms is one past the 95000 that demo-003 adds to the cache total, so this seek fails
        // while first's seek to 5000 succeeds.
        music.seekTo(second, 95001, errorCode -> log.add("second seek " + outcome(errorCode)));
        music.pause(first);
        music.stop(second);
        // Resuming after a stop produces no event; the failure shows only as an ERROR log line,
        // which is checked below.
        music.resume(second);
        // Playing an invented resource reports NO_PLAY with an error.
        music.play("forged", 0, second);
        idle();
        assertEquals(List.of("first PLAYING 0", "first at 1000", "second PLAYING 0", "second at 2000",
                "first seek 0", "second seek error", "first PAUSING 0", "second NO_PLAY 0", "second NO_PLAY error"), log);
        // Pausing keeps first at its 5000 ms seek position, while stopping resets second to 0.
        assertEquals(5000, music.getCurrentProgress(first));
        assertEquals(0, music.getCurrentProgress(second));
        // Takes the first log line that mentions resume and expects the ERROR level the module
        // chose for the failed resume.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag(ZegoExpressEngineInternalImpl.TAG).stream()
                .filter(item -> item.msg.contains("copyrighted music resume")).findFirst().get().type);
    }

    @Test
    public void volumesAreKeptPerPlayerWithinRangeAndTrackAndAuxAnswer() {
        ZegoMediaPlayer first = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        ZegoMediaPlayer second = ZegoMediaPlayerInternalImpl.createMediaPlayer();
        // 150 is accepted and 201 ignored, leaving 150; later 0 is accepted and -1 ignored,
        // leaving 0.
        music.setPlaybackVolume(first, 150);
        music.setPlaybackVolume(first, 201);
        music.setPublishVolume(second, 0);
        music.setPublishVolume(second, -1);
        assertEquals(150, music.getPlaybackVolume(first));
        // A volume never set reads the default of 100, and each value is kept per player and per
        // kind of volume.
        assertEquals(100, music.getPlaybackVolume(second));
        assertEquals(100, music.getPublishVolume(first));
        assertEquals(0, music.getPublishVolume(second));
        // A registered player on the live instance gets 0, unlike the stale instance's code in the
        // first test.
        assertEquals(0, music.setAudioTrackIndex(first, ZegoCopyrightedMusicAudioTrackIndex.ACCOMPANIMENT));
        music.enableAux(first, true);
        // enableAux returns nothing, so its outcome is read from the newest log line, which it has
        // to be the last call to write.
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag(ZegoExpressEngineInternalImpl.TAG);
        assertTrue(lines.get(lines.size() - 1).msg.contains("enableAux, errorCode: 0"));
    }

    @Test
    public void eachSequenceNumberDeliversItsOwnResultOnce() {
        init();
        music.getLrcLyric("demo-001", (errorCode, lyrics) -> log.add(lyrics));
        music.getLrcLyric("no-such-song", (errorCode, lyrics) -> log.add("second " + outcome(errorCode)));
        // The pending callbacks, keyed by sequence number, read through package access.
        Map<Integer, ?> pending = ZegoCopyrightedMusicInternalImpl.copyrightedMusicToIdxAndEventhandler.get(music).getLrcLyricCallbackHashMap;
        // Taken before idle, because delivery removes entries; the test counts on the smallest key
        // belonging to the first request.
        int first = Collections.min(pending.keySet());
        idle();
        // Every delivered callback has been removed.
        assertTrue(pending.isEmpty());
        // A repeated report for a delivered number and a report for a number never issued are both
        // dropped, and the log gains nothing.
        ZegoCopyrightedMusicJniCallback.onGetLrcLyricCallback(first, 0, "delivered again");
        ZegoCopyrightedMusicJniCallback.onGetLrcLyricCallback(-1, 0, "unknown");
        idle();
        assertEquals(List.of("init 0", LRC, "second error"), log);
    }

    @Test
    public void aResultReportedBeforeDestroyIsStillDelivered() {
        music.initCopyrightedMusic(new ZegoCopyrightedMusicConfig(), errorCode -> log.add("init " + outcome(errorCode)));
        // Runs just the first queued task and then destroys the module; the log has to end up
        // holding the init result exactly once.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ZegoCopyrightedMusicInternalImpl.destroyCopyrightedMusic(music);
        idle();
        assertEquals(List.of("init 0"), log);
    }

    @Test
    public void aPlaybackStateOutsideTheEnumThrows() {
        // A raw state equal to the number of states, 4, one past PLAY_ENDED's ordinal 3, throws,
        // which shows the raw value is used as an index into the enum's values.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> ZegoCopyrightedMusicJniCallback.onPlaybackStateUpdate(0, ZegoCopyrightedMusicPlaybackState.values().length, 0));
    }
}
