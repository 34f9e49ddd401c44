/*
 * Keeps all its state in static fields, shared by every caller until destroyCopyrightedMusicJni,
 * which clears the initialized flag, resources, cache and players but leaves the sequence counter
 * running. Calls work in a fixed order. initCopyrightedMusic with a non-null config sets the flag,
 * and requestSong or requestAccompaniment then registers a resource ID such as song:demo-001 for a
 * catalogue song. load puts a registered ID into the cache, and only a cached ID can be played or
 * gives a nonzero duration. getCacheSize sums duration times 16 bytes per millisecond, so caching
 * only demo-003 gives 95000 × 16 = 1,520,000.
 */
package im.zego.zegoexpress.internal;

import im.zego.zegoexpress.constants.ZegoCopyrightedMusicPlaybackState;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicConfig;
import im.zego.zegoexpress.entity.ZegoCopyrightedMusicRequestConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native engine's copyrighted music module, which can't be had here: a
 * Robolectric shadow that answers the natives of ZegoCopyrightedMusicJniAPI from a small
 * catalogue and its own state. Each asynchronous call returns a new sequence number at once; its
 * result, and every playback event, is posted to the main looper and delivered later through
 * ZegoCopyrightedMusicJniCallback.
 */
@Implements(ZegoCopyrightedMusicJniAPI.class)
public class ShadowZegoCopyrightedMusicJniAPI {
    static final int ERROR_NOT_INITIALIZED = 1017001;
    static final int ERROR_INVALID_PARAMETER = 1017002;
    static final int ERROR_NOT_FOUND = 1017003;
    static final int ERROR_NOT_LOADED = 1017004;
    static final int ERROR_WRONG_STATE = 1017005;
    /**
     * What one millisecond of a cached resource takes, in bytes.
     */
    static final long CACHE_BYTES_PER_MS = 16;

    static final class Song {
        final long duration;
        final String lrc;
        final String krc;

        Song(long duration, String lrc, String krc) {
            this.duration = duration;
            this.lrc = lrc;
            this.krc = krc;
        }
    }

    static final Map<String, Song> CATALOGUE = Map.of(
            "demo-001", new Song(180000, "[00:00.00]Morning light\n[00:04.50]Over the hill",
                    "[0,4500]<0,2000,0>Morning <2000,2500,0>light\n[4500,3000]<0,1500,0>Over <1500,1500,0>the hill"),
            "demo-002", new Song(240000, "[00:00.00]Rain on the roof\n[00:06.00]All night long",
                    "[0,6000]<0,3000,0>Rain <3000,3000,0>on the roof\n[6000,4000]<0,4000,0>All night long"),
            "demo-003", new Song(95000, "[00:00.00]Short and sweet",
                    "[0,5000]<0,2500,0>Short <2500,2500,0>and sweet"));

    static final class Player {
        String resourceID;
        ZegoCopyrightedMusicPlaybackState state = ZegoCopyrightedMusicPlaybackState.NO_PLAY;
        long position;
        int playbackVolume = 100;
        int publishVolume = 100;
    }

    private static int lastSeq = 0;
    private static boolean initialized;
    private static final Set<String> resources = new HashSet<>();
    private static final Set<String> cache = new HashSet<>();
    private static final Map<Integer, Player> players = new HashMap<>();

    /**
     * The song that a resource ID handed out by requestSong or requestAccompaniment names.
     */
    private static Song songOf(String resourceID) {
        return resources.contains(resourceID) ? CATALOGUE.get(resourceID.substring(resourceID.indexOf(':') + 1)) : null;
    }

    private static Player player(int mediaPlayerIndex) {
        return players.computeIfAbsent(mediaPlayerIndex, index -> new Player());
    }

    private static void report(int mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState state, int errorCode) {
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> ZegoCopyrightedMusicJniCallback.onPlaybackStateUpdate(mediaPlayerIndex, state.ordinal(), errorCode));
    }

    /**
     * Moves the player from one of the given states to the next one and reports it.
     */
    private static int change(int mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState next, ZegoCopyrightedMusicPlaybackState... from) {
        Player player = player(mediaPlayerIndex);
        if (!Set.of(from).contains(player.state)) {
            return ERROR_WRONG_STATE;
        }
        player.state = next;
        report(mediaPlayerIndex, next, 0);
        return 0;
    }

    interface Report {
        void send(int seq, int errorCode, String text);
    }

    /**
     * Answers a lookup: the text when it is found, else the error and an empty text.
     */
    private static int answer(String text, Report report) {
        int seq = ++lastSeq;
        int errorCode = !initialized ? ERROR_NOT_INITIALIZED : text == null ? ERROR_NOT_FOUND : 0;
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> report.send(seq, errorCode, errorCode == 0 ? text : ""));
        return seq;
    }

    /**
     * Hands out, and remembers, a resource ID that names the kind and the catalogue song.
     */
    private static int requestResource(ZegoCopyrightedMusicRequestConfig request, String kind, Report report) {
        String songID = request == null ? null : request.songID;
        String resourceID = songID != null && CATALOGUE.containsKey(songID) ? kind + ":" + songID : null;
        if (initialized && resourceID != null) {
            resources.add(resourceID);
        }
        return answer(resourceID, report);
    }

    @Implementation
    protected static int createCopyrightedMusicJni() {
        return 0;
    }

    @Implementation
    protected static int destroyCopyrightedMusicJni(int copyrightedMusicIndex) {
        initialized = false;
        resources.clear();
        cache.clear();
        players.clear();
        return 0;
    }

    @Implementation
    protected static int initCopyrightedMusic(ZegoCopyrightedMusicConfig config) {
        int seq = ++lastSeq;
        initialized |= config != null;
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> ZegoCopyrightedMusicJniCallback.onInitCallback(seq, config != null ? 0 : ERROR_INVALID_PARAMETER));
        return seq;
    }

    @Implementation
    protected static long getCacheSize() {
        long size = 0;
        for (String resourceID : cache) {
            size += songOf(resourceID).duration * CACHE_BYTES_PER_MS;
        }
        return size;
    }

    @Implementation
    protected static int clearCache() {
        cache.clear();
        return 0;
    }

    @Implementation
    protected static int sendExtendedRequest(String command, String params) {
        int seq = ++lastSeq;
        int errorCode = !initialized ? ERROR_NOT_INITIALIZED : command == null || command.isEmpty() ? ERROR_INVALID_PARAMETER : 0;
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> ZegoCopyrightedMusicJniCallback.onSendExtendedRequestCallback(seq, errorCode, command, errorCode == 0 ? params : ""));
        return seq;
    }

    @Implementation
    protected static int getLrcLyric(String songID) {
        Song song = songID == null ? null : CATALOGUE.get(songID);
        return answer(song == null ? null : song.lrc, ZegoCopyrightedMusicJniCallback::onGetLrcLyricCallback);
    }

    @Implementation
    protected static int getKrcLyricByToken(String krcToken) {
        Song song = songOf(krcToken);
        return answer(song == null ? null : song.krc, ZegoCopyrightedMusicJniCallback::onGetKrcLyricByTokenCallback);
    }

    @Implementation
    protected static int requestSong(ZegoCopyrightedMusicRequestConfig request) {
        return requestResource(request, "song", ZegoCopyrightedMusicJniCallback::onRequestSongCallback);
    }

    @Implementation
    protected static int requestAccompaniment(ZegoCopyrightedMusicRequestConfig request) {
        return requestResource(request, "accompaniment", ZegoCopyrightedMusicJniCallback::onRequestccompanimentCallback);
    }

    @Implementation
    protected static int getMusicByToken(String musicToken) {
        return answer(resources.contains(musicToken) ? musicToken : null, ZegoCopyrightedMusicJniCallback::onGetMusicByTokenCallback);
    }

    @Implementation
    protected static int load(String resourceID) {
        int seq = ++lastSeq;
        int errorCode = !initialized ? ERROR_NOT_INITIALIZED : songOf(resourceID) == null ? ERROR_NOT_FOUND : 0;
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> {
            if (errorCode == 0) {
                ZegoCopyrightedMusicJniCallback.onLoadProgressUpdate(resourceID, 1.0f);
                cache.add(resourceID);
            }
            ZegoCopyrightedMusicJniCallback.onLoadCallback(seq, errorCode);
        });
        return seq;
    }

    @Implementation
    protected static long getDuration(String resourceID) {
        return cache.contains(resourceID) ? songOf(resourceID).duration : 0;
    }

    @Implementation
    protected static int play(String resourceID, long startPosition, int mediaPlayerIndex) {
        if (!cache.contains(resourceID)) {
            report(mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState.NO_PLAY, ERROR_NOT_LOADED);
            return ERROR_NOT_LOADED;
        }
        Player player = player(mediaPlayerIndex);
        player.resourceID = resourceID;
        player.position = startPosition;
        player.state = ZegoCopyrightedMusicPlaybackState.PLAYING;
        report(mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState.PLAYING, 0);
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> ZegoCopyrightedMusicJniCallback.onPlaybackProgressUpdate(mediaPlayerIndex, startPosition));
        return 0;
    }

    @Implementation
    protected static int pause(int mediaPlayerIndex) {
        return change(mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState.PAUSING, ZegoCopyrightedMusicPlaybackState.PLAYING);
    }

    @Implementation
    protected static int resume(int mediaPlayerIndex) {
        return change(mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState.PLAYING, ZegoCopyrightedMusicPlaybackState.PAUSING);
    }

    @Implementation
    protected static int stop(int mediaPlayerIndex) {
        int errorCode = change(mediaPlayerIndex, ZegoCopyrightedMusicPlaybackState.NO_PLAY,
                ZegoCopyrightedMusicPlaybackState.PLAYING, ZegoCopyrightedMusicPlaybackState.PAUSING);
        if (errorCode == 0) {
            player(mediaPlayerIndex).resourceID = null;
            player(mediaPlayerIndex).position = 0;
        }
        return errorCode;
    }

    @Implementation
    protected static long getCurrentProgress(int mediaPlayerIndex) {
        return player(mediaPlayerIndex).position;
    }

    @Implementation
    protected static int seekTo(int mediaPlayerIndex, long millisecond) {
        int seq = ++lastSeq;
        Player player = player(mediaPlayerIndex);
        boolean within = player.resourceID != null && millisecond >= 0 && millisecond <= songOf(player.resourceID).duration;
        if (within) {
            player.position = millisecond;
        }
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> ZegoCopyrightedMusicJniCallback.onSeekToCallback(seq, within ? 0 : ERROR_INVALID_PARAMETER));
        return seq;
    }

    @Implementation
    protected static int getPlaybackVolume(int mediaPlayerIndex) {
        return player(mediaPlayerIndex).playbackVolume;
    }

    @Implementation
    protected static int setPlaybackVolume(int mediaPlayerIndex, int volume) {
        if (volume < 0 || volume > 200) {
            return ERROR_INVALID_PARAMETER;
        }
        player(mediaPlayerIndex).playbackVolume = volume;
        return 0;
    }

    @Implementation
    protected static int setAudioTrackIndex(int mediaPlayerIndex, int trackIndex) {
        return 0;
    }

    @Implementation
    protected static int enableAux(int mediaPlayerIndex, boolean isEnable) {
        return 0;
    }

    @Implementation
    protected static int getPublishVolume(int mediaPlayerIndex) {
        return player(mediaPlayerIndex).publishVolume;
    }

    @Implementation
    protected static int setPublishVolume(int mediaPlayerIndex, int volume) {
        if (volume < 0 || volume > 200) {
            return ERROR_INVALID_PARAMETER;
        }
        player(mediaPlayerIndex).publishVolume = volume;
        return 0;
    }
}
