/*
 * Mutable record of parsed track fields tied to its TrackInfoParser; the strings start empty and
 * entries starts as an empty list, so none of them is null at creation.
 */
package nl.lordenia.gims;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo
{
    final TrackInfoParser owner;
    String title;
    String artist;
    String album;
    String genre;
    List entries;
    
    private TrackInfo(final TrackInfoParser owner) {
        super();
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.entries = new ArrayList();
    }
    
    TrackInfo(final TrackInfoParser owner, final byte marker) {
        this(owner);
    }
}
