/*
 * Mutable holder with public fields and no logic, so whoever holds an instance shares and changes
 * the same state; the two HTML strings sit behind accessors that store and return them unchanged.
 */
package app.model;

/**
 * One dictionary word as it moves through the app: a search result, a history entry, a favourite
 * or a favourites folder (see {@link EntryType}).
 */
public class WordEntry {
    public String word;
    /** The text that was looked up for this word. */
    public String query;
    /** The text to look up when the entry is opened again, when it differs from word. */
    public String lookupText;
    /** Search, save or creation time in milliseconds. */
    public long timestamp;
    /** An {@link EntryType} name. */
    public String type;
    /** The favourites folder path, segments ended by a backslash. */
    public String folder;
    public String note;
    /** A drawable name. */
    public String icon;
    /** A colour string for Color.parseColor. */
    public String color;
    /** Position and size of the definition in the uncompressed dictionary data. */
    public long offset;
    /**
     * Byte count of the definition, counted from offset.
     */
    public long length;

    private String html;
    private String shareHtml;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getShareHtml() {
        return shareHtml;
    }

    public void setShareHtml(String shareHtml) {
        this.shareHtml = shareHtml;
    }
}
