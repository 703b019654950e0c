/*
 * Keeps history, favourites and the last random words in SQLite. The history and favourites tables
 * have the same columns, and the random table adds a key and the saved definition. Writes go to
 * the database first and then to the in-memory lists, and the sorting methods reorder those lists
 * in place. Favourites rows are either words or folders. Words are found by their word; folders
 * are found by their timestamp, which is also part of the path that their contents store in
 * carpeta. Moving or deleting a folder therefore rewrites or removes every row whose path starts
 * with that folder's path.
 */
package app.dictionary.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.model.EntryType;
import app.model.WordEntry;
import app.res.StringIds;
import app.util.StringUtils;

/**
 * The app's database (palabrasBBDD): history, favourites with their folders, and the last random
 * word shown per widget key. historyEntries and favoriteEntries are the lists the screens show;
 * every change is written to the database and to those lists.
 * Folder paths end with a backslash; the root is a single backslash, and a folder's own path is
 * its folder plus its timestamp plus a backslash.
 */
public class WordHistory extends SQLiteOpenHelper {

    static final String DB_NAME = "palabrasBBDD";
    /**
     * One backslash character, since "\\" in Java is a single backslash.
     */
    static final String ROOT = "\\";
    static final String HISTORY = "historial", FAVORITES = "favoritos", RANDOM = "aleatorio";
    /**
     * One column list for all three tables, so values and read can work with any of them.
     */
    static final String COLUMNS = "palabra TEXT, texto TEXT, fecha INTEGER, tipo TEXT, carpeta TEXT, "
            + "nota TEXT, icono TEXT, color TEXT";

    /**
     * Filled by addToHistory and emptied by clearHistory. getHistoryEntries reads the table itself
     * and never touches this list.
     */
    public List<WordEntry> historyEntries = new ArrayList<WordEntry>();
    public List<WordEntry> favoriteEntries = new ArrayList<WordEntry>();
    /** "fecha" (date) or "nombre" (name). */
    public String historySortKey = "fecha", favoritesSortKey = "fecha";
    /**
     * Both start as false, so sorting is descending until they are set.
     */
    public boolean historySortAscending, favoritesSortAscending;

    public WordHistory(Context context) {
        // Database version 1.
        super(context, DB_NAME, null, 1);
    }

    /** The pages open the store from their own threads, so a second creation finds the tables there. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FAVORITES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        // clave is the primary key, so saveLastRandom's replace keeps only one row per key.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RANDOM + " (clave TEXT PRIMARY KEY, " + COLUMNS + ", consulta TEXT, html TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ── History ──────────────────────────────────────────────

    public List<WordEntry> getHistoryEntries(Context ctx, boolean ascending, String key) {
        // A new list read from the table in insertion order (by _id), then sorted.
        return sortEntries(query(HISTORY, null, null), ascending, key);
    }

    /** With ignoreCase, "Casa" and "casa" count as the same word. */
    public boolean existsInHistory(Context ctx, String word, boolean ignoreCase) {
        // SQLite's NOCASE folds only ASCII letters, so "Casa" matches "casa" but "Ñ" does not
        // match "ñ".
        return exists(HISTORY, "palabra = ?" + (ignoreCase ? " COLLATE NOCASE" : ""), word);
    }

    public boolean isInHistory(Context ctx, String word) {
        return existsInHistory(ctx, word, false);
    }

    public void addToHistory(WordEntry entry) {
        // A timestamp of 0 means none was set. The entry object itself is changed, so the caller
        // sees the new time.
        if (entry.timestamp == 0) entry.timestamp = System.currentTimeMillis();
        // The row's tipo is always the history type, whatever entry.type holds.
        getWritableDatabase().insert(HISTORY, null, values(entry, EntryType.HISTORIAL.toString()));
        historyEntries.add(entry);
    }

    public void removeFromHistory(WordEntry entry) {
        // Deletes every history row with this word, not only the one for this entry.
        getWritableDatabase().delete(HISTORY, "palabra = ?", new String[]{entry.word});
        historyEntries.remove(entry);
    }

    public void clearHistory() {
        getWritableDatabase().delete(HISTORY, null, null);
        historyEntries.clear();
    }

    /** Stores the entry's note. */
    public void updateHistoryEntry(WordEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put("nota", entry.note);
        // Writes the note to every history row with this word.
        getWritableDatabase().update(HISTORY, cv, "palabra = ?", new String[]{entry.word});
    }

    public List<WordEntry> getSortedHistory() {
        // Sorts historyEntries in place and returns the same list.
        return sortEntries(historyEntries, historySortAscending, historySortKey);
    }

    // ── Favourites and folders ───────────────────────────────

    public boolean isFavorite(Context ctx, String word) {
        return exists(FAVORITES, "tipo = ? AND palabra = ?", EntryType.FAVORITO.toString(), word);
    }

    /** The stored favourite with its colour, or null. */
    public WordEntry getFavorite(Context ctx, String word) {
        List<WordEntry> found = query(FAVORITES, "tipo = ? AND palabra = ?",
                new String[]{EntryType.FAVORITO.toString(), word});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Saves a word as favourite once; with atRoot, or when it has no folder, in the root. */
    public void addFavorite(WordEntry entry, boolean atRoot) {
        // A word that is already a favourite is not added again, and its folder stays as it was.
        if (isFavorite(null, entry.word)) return;
        if (atRoot || !StringUtils.isNotEmpty(entry.folder)) entry.folder = ROOT;
        if (entry.timestamp == 0) entry.timestamp = System.currentTimeMillis();
        // Only the database gets the new row; favoriteEntries is not changed here.
        getWritableDatabase().insert(FAVORITES, null, values(entry, EntryType.FAVORITO.toString()));
    }

    public void addFolder(WordEntry folder) {
        // There is no duplicate check, so each call inserts a new folder row.
        if (!StringUtils.isNotEmpty(folder.folder)) folder.folder = ROOT;
        getWritableDatabase().insert(FAVORITES, null, values(folder, EntryType.CARPETA.toString()));
        favoriteEntries.add(folder);
        // favoriteEntries is sorted in place straight after the add, so it keeps the current
        // favourites order.
        sortEntries(favoriteEntries, favoritesSortAscending, favoritesSortKey);
    }

    /**
     * The folders and words in path, after a back entry pointing at the parent folder when path
     * is below the root. "%" gives every favourite.
     */
    public List<WordEntry> getEntriesInFolder(Context ctx, String path) {
        // With LIKE, "%" matches every path, while a plain path such as "\\123\\" matches just
        // that folder. Rows come in insertion order.
        List<WordEntry> entries = query(FAVORITES, "carpeta LIKE ?", new String[]{path});
        // "%" does not start with a backslash, so the list of every favourite never gets a back
        // entry.
        if (path.startsWith(ROOT) && !FavoritesFragment.isRoot(path)) {
            WordEntry back = new WordEntry();
            back.word = ctx.getString(StringIds.strCarpetaAnterior);
            back.lookupText = "";
            back.type = EntryType.CARPETA_VOLVER.toString();
            back.folder = FavoritesFragment.buildParentPath(path);
            // The back entry goes first, and sortEntries ranks it first too.
            entries.add(0, back);
        }
        return entries;
    }

    public List<WordEntry> getFolders(Context ctx, String path) {
        // Exact match on carpeta, so only folders directly in path are returned, not deeper ones.
        return query(FAVORITES, "tipo = ? AND carpeta = ?", new String[]{EntryType.CARPETA.toString(), path});
    }

    /** Stores a folder's icon and note. */
    public void updateFolder(WordEntry folder) {
        updateFavorite(folder);
    }

    /** Stores a favourite's note, icon and colour. */
    public void updateFavorite(WordEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put("nota", entry.note);
        cv.put("icono", entry.icon);
        cv.put("color", entry.color);
        // A folder row is matched by its timestamp, a word by its word.
        getWritableDatabase().update(FAVORITES, cv, where(entry), whereArgs(entry));
    }

    /** Moves a word or a folder (with what it holds) into newFolder. */
    public void updateEntryCategory(WordEntry entry, String newFolder) {
        SQLiteDatabase db = getWritableDatabase();
        if (EntryType.CARPETA.toString().equals(entry.type)) {
            // Computed while entry.folder still holds the old parent; entry.folder is only
            // reassigned at the end.
            String oldPath = entry.folder + entry.timestamp + ROOT;
            // SQLite substr counts from 1. With oldPath "\\123\\" (5 characters), a child path
            // "\\123\\456\\" passes the 5-character prefix test, and its rest from position 6 is
            // "456\\". Moving to "\\789\\" then gives "\\789\\123\\456\\". The folder's own row is
            // not changed here, because its carpeta is the parent path.
            db.execSQL("UPDATE " + FAVORITES + " SET carpeta = ? || substr(carpeta, ?) WHERE substr(carpeta, 1, ?) = ?",
                    new Object[]{newFolder + entry.timestamp + ROOT, oldPath.length() + 1, oldPath.length(), oldPath});
        }
        ContentValues cv = new ContentValues();
        cv.put("carpeta", newFolder);
        // Then the entry's own row gets the new parent folder.
        db.update(FAVORITES, cv, where(entry), whereArgs(entry));
        // A move into the folder it is already in keeps the entry in favoriteEntries.
        if (!newFolder.equals(entry.folder)) favoriteEntries.remove(entry);
        entry.folder = newFolder;
    }

    /** Removes the entry; a folder goes with everything it holds. */
    public void deleteFavoriteEntry(WordEntry entry) {
        SQLiteDatabase db = getWritableDatabase();
        if (EntryType.CARPETA.toString().equals(entry.type)) {
            String path = entry.folder + entry.timestamp + ROOT;
            // Removes every row whose path starts with the folder's path, which includes rows in
            // nested subfolders at any depth. The folder's own row is deleted on the next line.
            db.delete(FAVORITES, "substr(carpeta, 1, ?) = ?", new String[]{String.valueOf(path.length()), path});
        }
        db.delete(FAVORITES, where(entry), whereArgs(entry));
        favoriteEntries.remove(entry);
    }

    /** Same as deleteFavoriteEntry; the favourites list calls it for folder rows. */
    public void removeFolder(WordEntry entry) {
        deleteFavoriteEntry(entry);
    }

    public void clearFavorites() {
        getWritableDatabase().delete(FAVORITES, null, null);
        favoriteEntries.clear();
    }

    public List<WordEntry> getSortedFavorites(Context ctx, boolean ascending, String key) {
        return sortEntries(favoriteEntries, ascending, key);
    }

    /** A random favourite word other than previous while there is another, else any, or null. */
    public WordEntry getRandomEntry(Context ctx, WordEntry previous) {
        String word = previous == null || previous.word == null ? "" : previous.word;
        // "palabra = ?" is 0 for other words and 1 for previous, so other words sort first and
        // previous is returned only when it is the sole favourite. When previous is null, the
        // empty string usually matches no row.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + FAVORITES
                + " WHERE tipo = ? ORDER BY palabra = ?, RANDOM() LIMIT 1", new String[]{EntryType.FAVORITO.toString(), word});
        List<WordEntry> found = read(c);
        return found.isEmpty() ? null : found.get(0);
    }

    // ── Last random word per key ("" random widget, "FAV" favourites widget) ──

    public void saveLastRandom(Context ctx, String key, WordEntry entry) {
        if (entry == null) return;
        // Unlike history and favourites, the row keeps the entry's own type.
        ContentValues cv = values(entry, entry.type);
        cv.put("clave", key);
        cv.put("consulta", entry.query);
        cv.put("html", entry.getHtml());
        // replace overwrites the earlier row with the same key.
        getWritableDatabase().replace(RANDOM, null, cv);
    }

    /** The saved entry with its definition, or null. */
    public WordEntry loadLastRandom(Context ctx, String key) {
        Cursor c = getReadableDatabase().query(RANDOM, null, "clave = ?", new String[]{key}, null, null, null);
        List<WordEntry> found = read(c);
        return found.isEmpty() ? null : found.get(0);
    }

    public void clearLastRandom(Context ctx, String key) {
        getWritableDatabase().delete(RANDOM, "clave = ?", new String[]{key});
    }

    // ── Sorting ──────────────────────────────────────────────

    /**
     * Sorts the list in place and returns it: back entry first, then folders, then words, each
     * by date ("fecha" or null) or by name, ascending or descending.
     */
    public static List<WordEntry> sortEntries(List<WordEntry> list, final boolean ascending, final String key) {
        if (list == null) return null;
        final Collator collator = Collator.getInstance(new Locale("es"));
        // SECONDARY strength makes differences in case count as equal but keeps accents apart, so
        // "Casa" and "casa" tie while "papa" and "papá" do not.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(list, new Comparator<WordEntry>() {
            public int compare(WordEntry a, WordEntry b) {
                int r = rank(a) - rank(b);
                // The rank is compared before the direction is applied, so the back entry, folders
                // and words stay in that order whether the sort is ascending or descending.
                if (r != 0) return r;
                if (key == null || "fecha".equals(key)) {
                    // Explicit comparison, because subtracting two long timestamps to get an int
                    // could overflow.
                    r = a.timestamp < b.timestamp ? -1 : (a.timestamp == b.timestamp ? 0 : 1);
                } else {
                    // A null word sorts as the empty string, that is before any other word.
                    r = collator.compare(a.word == null ? "" : a.word, b.word == null ? "" : b.word);
                }
                return ascending ? r : -r;
            }
        });
        return list;
    }

    static int rank(WordEntry e) {
        if (EntryType.CARPETA_VOLVER.toString().equals(e.type)) return 0;
        return EntryType.CARPETA.toString().equals(e.type) ? 1 : 2;
    }

    // ── Rows ─────────────────────────────────────────────────

    /** Folders are told apart by their timestamp, words by the word. */
    static String where(WordEntry e) {
        // Any type other than the folder type is matched as a favourite word.
        return EntryType.CARPETA.toString().equals(e.type) ? "tipo = ? AND fecha = ?" : "tipo = ? AND palabra = ?";
    }

    static String[] whereArgs(WordEntry e) {
        boolean folder = EntryType.CARPETA.toString().equals(e.type);
        // For a folder, e.type is the folder type string, since it passed the check above.
        return new String[]{folder ? e.type : EntryType.FAVORITO.toString(),
                folder ? String.valueOf(e.timestamp) : e.word};
    }

    static ContentValues values(WordEntry e, String type) {
        ContentValues cv = new ContentValues();
        cv.put("palabra", e.word);
        cv.put("texto", e.lookupText);
        // The timestamp doubles as a folder's identity, which where and folder paths depend on.
        cv.put("fecha", e.timestamp);
        cv.put("tipo", type);
        cv.put("carpeta", e.folder);
        cv.put("nota", e.note);
        cv.put("icono", e.icon);
        cv.put("color", e.color);
        return cv;
    }

    boolean exists(String table, String where, String... args) {
        // Reads at most one row and only one column, just to learn whether any row exists; the
        // cursor is closed even if moveToFirst throws.
        Cursor c = getReadableDatabase().query(table, new String[]{"palabra"}, where, args, null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    List<WordEntry> query(String table, String where, String[] args) {
        // Ordered by _id, so rows come back in the order they were inserted.
        return read(getReadableDatabase().query(table, null, where, args, null, null, "_id"));
    }

    /**
     * Closes the cursor after reading, including when reading throws.
     */
    static List<WordEntry> read(Cursor c) {
        List<WordEntry> list = new ArrayList<WordEntry>();
        try {
            while (c.moveToNext()) {
                WordEntry e = new WordEntry();
                // getColumnIndexOrThrow throws if the column is missing; every table has these
                // eight columns.
                e.word = c.getString(c.getColumnIndexOrThrow("palabra"));
                e.lookupText = c.getString(c.getColumnIndexOrThrow("texto"));
                e.timestamp = c.getLong(c.getColumnIndexOrThrow("fecha"));
                e.type = c.getString(c.getColumnIndexOrThrow("tipo"));
                e.folder = c.getString(c.getColumnIndexOrThrow("carpeta"));
                e.note = c.getString(c.getColumnIndexOrThrow("nota"));
                e.icon = c.getString(c.getColumnIndexOrThrow("icono"));
                e.color = c.getString(c.getColumnIndexOrThrow("color"));
                // Only the random table has an html column, so history and favourites rows leave
                // the html and the query unset.
                int html = c.getColumnIndex("html");
                if (html >= 0) {
                    e.setHtml(c.getString(html));
                    e.query = c.getString(c.getColumnIndexOrThrow("consulta"));
                }
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
