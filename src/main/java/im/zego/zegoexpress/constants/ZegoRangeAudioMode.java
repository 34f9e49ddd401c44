/*
 * Range audio mode; value() gives its fixed number, 0 for WORLD and 1 for TEAM.
 */
package im.zego.zegoexpress.constants;

public enum ZegoRangeAudioMode {
    WORLD(0), TEAM(1);

    private final int value;

    ZegoRangeAudioMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
