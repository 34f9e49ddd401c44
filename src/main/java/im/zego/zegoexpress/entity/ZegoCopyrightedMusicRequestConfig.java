/*
 * Names the song that requestSong or requestAccompaniment asks for.
 */
package im.zego.zegoexpress.entity;

public class ZegoCopyrightedMusicRequestConfig {
    public String songID;
}
