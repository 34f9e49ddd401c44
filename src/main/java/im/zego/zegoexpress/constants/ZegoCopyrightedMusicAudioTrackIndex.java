/*
 * Audio track choice for setAudioTrackIndex; value() gives its fixed number, 0 or 1, whatever the
 * declaration order.
 */
package im.zego.zegoexpress.constants;

public enum ZegoCopyrightedMusicAudioTrackIndex {
    ORIGINAL(0), ACCOMPANIMENT(1);

    private final int value;

    ZegoCopyrightedMusicAudioTrackIndex(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
