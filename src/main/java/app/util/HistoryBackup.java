/*
 * Persists a word history list and a favorites list as one gzip-compressed JSON object, with one
 * key per list, stored in a single file in the app's data directory. It can also copy that file to
 * and from the external files directory. Saving converts entries to JSON, merges them into the
 * previously stored object and rewrites the file. Loading reads the file, selects one array by
 * key, parses the entries and fills in a default type, timestamp and folder. Depending on the
 * method, failures are either printed and turned into null or false results, or rethrown unchecked
 * through sneakyThrow.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.EntryType;
import app.model.WordEntry;

public class HistoryBackup {

    private static final String BACKUP_FILENAME = "backupDic.bak";
    private static final String HISTORY_KEY = "hist";
    private static final String FAVORITES_KEY = "fav";

    // ── JSON helpers ────────────────────────────────────────────

    public static WordEntry entryFromJson(JSONObject j) {
        WordEntry e = new WordEntry();
        try {
            e.word = j.getString("word");
            e.setHtml(j.optString("html", ""));
            // With a null fallback, lookupText stays null when the key is absent.
            e.lookupText = j.optString("nombreIngresado", null);
            e.timestamp = j.optLong("horabusqueda", 0);
            e.note = j.optString("nota", "");
            e.folder = j.optString("carpeta", "");
            e.type = j.optString("tipo", "");
            e.icon = j.optString("icono", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return e;
    }


    /**
     * Uses the same keys that entryFromJson reads, so an entry survives a round trip. org.json's
     * put with a null value removes the key, so a null lookupText is simply left out.
     */
    public static JSONObject entryToJson(WordEntry item) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("word", item.word);
            jo.put("html", item.getHtml());
            jo.put("nombreIngresado", item.lookupText);
            jo.put("horabusqueda", item.timestamp);
            jo.put("nota", item.note);
            jo.put("carpeta", item.folder);
            jo.put("tipo", item.type);
            jo.put("icono", item.icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    // ── Public API ──────────────────────────────────────────────

    /** Build JSON payload from history + favorites lists. */
    public JSONObject buildBackupJson(List history, List favorites) {
        try {
            HistoryBackup hb = new HistoryBackup();
            JSONObject joa = new JSONObject();
            // toJsonArray returns null for a null list, and putting null drops the key, so the
            // payload then has no entry for that list.
            JSONArray jha = HistoryBackup.toJsonArray(history);
            JSONArray jfa = HistoryBackup.toJsonArray(favorites);

            joa.put(HISTORY_KEY, jha);
            joa.put(FAVORITES_KEY, jfa);

            return joa;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the object throws JSONException.
        return null;
    }

    /** Guarda history + favorites en el backup compartido (ambos en un solo JSON). */
    public void saveBackup(Context context, List history, List favorites) {
        try {
            HistoryBackup hb = new HistoryBackup();
            JSONObject joa = null;

            // Reading the old state first keeps any other keys already in the file; only the two
            // list keys are replaced.
            String lastState = readCompressed(context, false);
            if (lastState != null) {
                // A corrupt stored string makes this constructor throw JSONException, which the
                // catch below prints, so the whole save is skipped and the old file stays.
                joa = new JSONObject(lastState);
            }
            if (joa == null) {
                joa = new JSONObject();
            }
            JSONArray jha = toJsonArray(history);
            JSONArray jfa = toJsonArray(favorites);

            joa.put(HISTORY_KEY, jha);
            joa.put(FAVORITES_KEY, jfa);

            String jo = joa.toString();
            // Always writes to the internal data directory, replacing the previous file.
            hb.writeCompressed(context, jo, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void restoreBackup(Context pContext) {
        String selectedOutputPath = pContext.getExternalFilesDir(null).getAbsolutePath();
        String internal = pContext.getApplicationInfo().dataDir;

        File fileInternal = new File(internal, BACKUP_FILENAME);
        File fileExternal = new File(selectedOutputPath, BACKUP_FILENAME);
        try {
            // A missing external copy is reported by throwing, whereas exportBackup reports
            // failure with a false return.
            if (!fileExternal.exists()) throw new Exception("No existe");
            FileInputStream fileIn = new FileInputStream(fileExternal);
            FileOutputStream fileOut = new FileOutputStream(fileInternal);
            AppUtils.copyStream(fileIn, fileOut);
        } catch (Throwable t) {
            // Checked exceptions from the streams leave this method unchecked through sneakyThrow.
            throw sneakyThrow(t);
        }
    }
    /**
     * Copies the internal backup file into the external files directory. It prints the trace and
     * returns false when any exception is thrown while opening the streams or copying.
     */
    public static boolean exportBackup(Context pContext) {
        String selectedOutputPath = pContext.getExternalFilesDir(null).getAbsolutePath();
        String internal = pContext.getApplicationInfo().dataDir;

        File fileInternal = new File(internal, BACKUP_FILENAME);
        File fileExternal = new File(selectedOutputPath, BACKUP_FILENAME);
        try {
            FileInputStream fileIn = new FileInputStream(fileInternal);
            FileOutputStream fileOut = new FileOutputStream(fileExternal);
            AppUtils.copyStream(fileIn, fileOut);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Carga historial desde el JSON compartido. */
    public List<WordEntry> loadHistory(Context context) {
        try {
            String lastState = readCompressed(context, false);
            // Null means a missing file, a file under 50 bytes, or a failed read. A file without
            // the history key also gives null rather than an empty list.
            if (lastState == null) return null;
            JSONArray ja = getJsonArray(lastState, HISTORY_KEY);
            if (ja == null) return null;

            ArrayList items = parseEntries(ja);

            for (WordEntry item : (ArrayList<WordEntry>) items) {
                if (!StringUtils.isNotEmpty(item.type)) {
                    item.type = EntryType.HISTORIAL.toString();
                }
                if (item.timestamp == 0) {
                    // Entries without a timestamp get the current time. The 1 ms sleep spaces out
                    // consecutive filled-in values, so three such entries get roughly t, t+1 and
                    // t+2.
                    item.timestamp = System.currentTimeMillis();
                    Thread.sleep(1);
                }
                if (!StringUtils.isNotEmpty(item.folder)) {
                    // An empty or missing folder becomes a string holding a single backslash.
                    item.folder = "\\";
                }
            }

            return (List<WordEntry>) items;
        } catch (Throwable t) {
            // An InterruptedException from the sleep or a JSONException from parsing is rethrown
            // unchecked.
            throw sneakyThrow(t);
        }
    }

    /** Carga favoritos desde el JSON compartido. */
    public List<WordEntry> loadFavorites(Context context) throws JSONException {
        try {
            String lastState = readCompressed(context, false);
            if (lastState == null) return null;
            JSONArray ja = getJsonArray(lastState, FAVORITES_KEY);
            if (ja == null) return null;

            ArrayList items = parseEntries(ja);

            for (WordEntry item : (ArrayList<WordEntry>) items) {
                if (!StringUtils.isNotEmpty(item.type)) {
                    item.type = EntryType.FAVORITO.toString();
                }
                if (item.timestamp == 0) {
                    item.timestamp = System.currentTimeMillis();
                    Thread.sleep(1);
                }
                if (!StringUtils.isNotEmpty(item.folder)) {
                    item.folder = "\\";
                }
            }

            return (List<WordEntry>) items;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static JSONArray toJsonArray(List entries) {
        // Every element is cast to WordEntry, and entries whose word is empty are left out of the
        // array. A null word throws NullPointerException from length().
        if (entries == null) return null;
        JSONArray jarray = new JSONArray();
        for(int i =0; i<entries.size();i++)	{
            if(((WordEntry)entries.get(i)).word.length()>0) {
                jarray.put(HistoryBackup.entryToJson((WordEntry) entries.get(i)));
            }
            Log.e("CCC", "AGREGANDO:" + entries.get(i));
        }
        return jarray;
    }

    /**
     * Writes the JSON as gzip-compressed UTF-8 to the internal data directory, or to the external
     * files directory when pUseExternal is true. A write failure is rethrown unchecked.
     */
    public void writeCompressed(Context pContext, String pJsonString, boolean pUseExternal) {
        BufferedWriter bw = null;
        String selectedOutputPath = pContext.getExternalFilesDir(null).getAbsolutePath();
        String internal = pContext.getApplicationInfo().dataDir;
        if (pUseExternal) {
            internal = selectedOutputPath;
        }

        try {
            File file = new File(internal, BACKUP_FILENAME);
            // Both branches leave an empty file at the path before the output stream opens.
            if(!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            Writer writer = new OutputStreamWriter(gzos, "UTF-8");
            bw = new BufferedWriter(writer);

            // Writes the whole JSON as one line. readCompressed reads back only the first line,
            // which works because JSONObject.toString emits no raw line breaks and escapes
            // newlines inside strings.
            bw.append(pJsonString);

        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        }catch (IOException e1) {
            throw sneakyThrow(e1);
        }
        finally{
            try{
                // Closing the buffered writer flushes and closes the chain down to the gzip
                // stream, which writes the gzip trailer. Without this close the file would be
                // incomplete.
                if(bw != null){ bw.close(); }
            }catch(IOException e){
                throw sneakyThrow(e);
            }
        }
    }

    public String readCompressed(Context context, boolean pUseExternal) {
        BufferedReader br = null;
        GZIPInputStream gzis = null;
        FileInputStream fis = null;
        String selectedOutputPath = context.getExternalFilesDir(null).getAbsolutePath();
        String internal = context.getApplicationInfo().dataDir;
        if (pUseExternal) {
            internal = selectedOutputPath;
        }
        String lastState = null;

        try {
            File file = new File(internal, BACKUP_FILENAME);
            // Files shorter than 50 bytes are treated as absent and give null.
            if((file.exists()) && (file.length()>=50)) {
                fis = new FileInputStream(file);
                gzis = new GZIPInputStream(fis);
                Reader reader = new InputStreamReader(gzis, "UTF-8");
                br = new BufferedReader(reader);

                lastState = br.readLine();
                // Closing the gzip stream also closes the file stream beneath it; the finally
                // block then closes the reader again.
                gzis.close();
            }else{
                return null;
            }
        } catch (FileNotFoundException e) {
            // Open and read failures are only printed. lastState is still null at that point, so
            // the caller receives null.
            e.printStackTrace();
        }catch (IOException e1) {
            e1.printStackTrace();
        }
        finally{
            try{
                // Without the reader, as when the file is no gzip, the file stream is closed alone.
                if(br != null){	br.close(); } else if(fis != null){ fis.close(); }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return lastState;
    }

    /**
     * Removes only the internal copy; the external copy written by exportBackup stays.
     */
    public void deleteBackup(Context context) {
        String internal = context.getApplicationInfo().dataDir;
        File file = new File(internal, BACKUP_FILENAME);
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * A null, empty or unparsable string leaves an empty object, so the result is null instead of
     * an exception. A key whose value is not an array also gives null.
     */
    public JSONArray getJsonArray(String jsonString, String pKey) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray;
        try {
            if (jsonString != null && jsonString.length() > 0) {
                jsonObject = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray = jsonObject.optJSONArray(pKey);
        return jsonArray;
    }

    /**
     * getJSONObject throws JSONException when an element is not an object, which aborts the whole
     * parse. An empty array gives an empty list.
     */
    public ArrayList parseEntries(JSONArray pJsa) throws JSONException {
        ArrayList list = new ArrayList();
        if (pJsa.length() > 0) {
            for (int i = 0; i < pJsa.length(); i++) {
                WordEntry item = entryFromJson(pJsa.getJSONObject(i));
                list.add(item);
            }
        }
        return list;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased, so the throwable passes through unchanged. The declared
        // RuntimeException return value is never produced; it lets callers write throw
        // sneakyThrow(t) so the compiler sees that path end.
        throw (T) t;
    }
}
