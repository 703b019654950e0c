/*
 * Looks up words in a dictionary app whose data sits in packed asset files, and serves an
 * autocomplete list, full lookups off the UI thread, random words and formatted result HTML. Both
 * constructors read feature flags from native code into Theme, and the first instance also reads
 * the dictionary data size. SearchAdapter's filter calls runQuery, which scans either the lemma
 * asset or the dictionary's word records into MatrixCursors. startLookup runs a LookupTask, which
 * finds a word's offset and length, reads that slice from the chunked definitions asset and may
 * append synonyms. The task then stores the result in currentResult and notifies the listeners.
 * The scans share indexMap, which maps a first byte to a position and can be preloaded by
 * loadFastIndex, and the full list is kept in cachedCursor.
 */
package com.bravero.diccionario;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.util.ByteUtils;
import app.util.ChunkHeader;
import app.util.ChunkedInputStream;

import app.activity.MainActivity;

import app.dictionary.ui.Theme;
import app.dictionary.ui.ThemeListener;

import app.model.ResultCallback;
import app.model.WordEntry;

import app.util.AppUtils;
import app.util.CachingInputStream;
import app.util.StringUtils;

import com.getkeepsafe.relinker.ReLinker;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.res.LayoutIds;
import app.res.ShortcutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class BLogicaBuscar {

	private Context context;

	/**
	 * Set by startLookup to the raw query, before the task lowercases and trims its own copy.
	 */
	public String lastQuery;

	private ResultCallback resultListener;
	
	/**
	 * Replaced on the UI thread after each lookup, with a fresh copy of the found entry or with
	 * null when the lookup failed.
	 */
	public WordEntry currentResult;
		
	/*** Nombre de descodificador y/o modo. */	
	private String dictPrefix;
	/** Tamanio en bytes del nuevo formato de diccionario. */
	private static String dataSize = null;
	
	/**
	 * JSON of feature flags returned by the native library; it is fetched once per process and
	 * parsed into Theme on every construction.
	 */
	public static String configJson = null;
	private boolean cipherEnabled = false;
	/**
	 * True only when the first constructor finds that the saved VERSION preference differs from
	 * the current version code; the second constructor leaves it false.
	 */
	public boolean versionChanged = false;
	public boolean highFavorites = true;
	public boolean highHistory = true;
	public boolean showDate = true;
	private boolean randomLoaded=false;
	
	/*** Cursor para cargar la tipica lista completa del diccionario. */
	private Cursor cachedCursor;
	
	private char primeraletra ='\0';
	/**
	 * CursorAdapter needs a column named _id. col1 holds the word that is shown and returned by
	 * convertToString, and every row built here fills col2 and col3 with 0.
	 */
	private String[] columnNames = new String[] { "_id","col1","col2","col3" };
	
	private ResultCallback errorListener;
	public ThemeListener themeListener;
	
	public SearchAdapter adapter;
	
	/*** Indice por letras de referencias.*/
	private HashMap byteIndex;
	
	// Filled by the suggestion filter and the lookup task, each on its own thread.
	private Map indexMap=null; 
		
	/**
	 * Read length of the lemma asset when no positive length is passed, and the upper end of the
	 * random-word window.
	 */
	private final long lemmaSize = 905997L;
	/**
	 * searchSynonym reads this many bytes of the synonym asset, from the start, on every call.
	 */
	private final long synonymSize = 1640794L;
	public boolean showHeader;
	public static int mode=1;
	/**
	 * Filled once per process from native code, together with dataSize.
	 */
	public static String key = null;
	private static CachingInputStream sharedStream = null;
	
	static {
		// Loading the library when the class loads lets loadFeatureFlags call a native method
		// before the constructor's ReLinker call.
		System.loadLibrary("Diccionario");
		}
	
	
	public class SearchAdapter extends CursorAdapter {
		SearchAdapter(Context context, Cursor c, int fl){
			super(context,c,fl);
		}
	
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Colours come from MainActivity.themeSettings on every bind, so a theme change shows
			// on rows bound afterwards; the colour strings must be parseable by Color.parseColor
			// or the bind throws.
			TextView description = view.findViewById(ViewIds.adpDescrip);
			description.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
			String valor = cursor.getString(1);
			view.setBackgroundColor(Color.parseColor(MainActivity.themeSettings.backgroundColor));
			view.findViewById(ViewIds.lycabgroup).setVisibility(View.GONE);
			description.setText(valor);
		}
	
		@Override
		public CharSequence convertToString(Cursor cursor) {
			return cursor.getString(1);
		}
	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(LayoutIds.adapter_def, null);
		}
	
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// CursorAdapter's filter calls this on a worker thread, which keeps runQuery's asset
			// reads off the UI thread.
			return runQuery(constraint);
		}
	
	}
	public BLogicaBuscar(Context context,boolean cipherInput) {
		this.context=context;
		cipherEnabled=cipherInput;
		//obtener feature flags. 
		loadFeatureFlags();
		// recuperar version anterior.
		String lastVersionCode = AppUtils.getStringPref(this.context,
				"VERSION");
		this.showHeader = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(
				this.context, "showHeader", "false"));
		// If loading the native library or reading the size throws, the exception is printed and
		// everything set after the failing step, adapter included, stays unset.
		try {
			ReLinker.loadLibrary(context,"Diccionario");
			versionChanged = false;
			// buscar si ya no han cambiado la version. 
			if (AppUtils.getVersionCode(this.context)
					.equals(lastVersionCode)) {
			} else {
				versionChanged = true;
			}
			AppUtils.savePref(this.context, "VERSION", AppUtils.getVersionCode(this.context));
			this.dictPrefix="bcoddc";

			// dataSize is static, so only the first instance in the process asks native code for
			// the size and key.
			if (dataSize == null) {
				dataSize = invokeNativeFunction4();
				key = invokeNativeFunction5();
			}
			
			adapter = new SearchAdapter(this.context, null, 0);
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
		}
	/**
	 * Works like the first constructor, but it also reads the display preferences and does not set
	 * versionChanged. It builds the adapter only when isOnScreen is false.
	 */
	public BLogicaBuscar(Context context,boolean cipherInput,boolean isOnScreen) {
		this.context=context;
		cipherEnabled=cipherInput;
		//obtener feature flags. 
		loadFeatureFlags();
		loadPreferences();
		try {
			ReLinker.loadLibrary(context,"Diccionario");
			AppUtils.savePref(this.context, "VERSION", AppUtils.getVersionCode(this.context));
			this.dictPrefix="bcoddc";

			if (dataSize == null) {
				dataSize = invokeNativeFunction4();
				key = invokeNativeFunction5();
			}
			if(!isOnScreen){
				adapter = new SearchAdapter(this.context, null, 0);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
		}
		}
	
	/**
	 * The entry from pickRandomFromData already carries an offset and a length, so LookupTask
	 * reads that definition directly without searching.
	 */
	public void showRandomWord(){
		WordEntry entry=nextRandomEntry();
		if(entry!=null){
			Log.i("","mObtenerPalabraRandom->"+entry.word);
			startLookup(entry.word,entry);
			randomLoaded=true;
		}else{
			Log.i("","mObtenerPalabraRandom->nulo");
		}
	}
	
	/**
	 * Only the word is known here, so the lookup passes a null entry and LookupTask searches for
	 * the word by itself.
	 */
	public void showRandomWordPlain(){
		WordEntry entry=randomLongEntry();
		if(entry!=null){
			Log.i("","mObtenerPalabraRandom->"+entry.word);
			startLookup(entry.word,null);
			randomLoaded=true;
		}else{
			Log.i("","mObtenerPalabraRandom->nulo");
		}
	}

	private Cursor runQuery(CharSequence constraint) {
		// An empty constraint shows the full list. hasLemmaList picks the lemma file over the
		// dictionary records for both the list and the search.
		if(( constraint == null)||(constraint.length() == 0)) {
			if(Theme.hasLemmaList){
				return loadWordsStartingWithA();
			}
			return loadWordListCursor();
		}
		// Queries are lowercased because the scans compare raw bytes. Any exception produces a
		// null cursor instead of an empty one.
		try {
			if(Theme.hasLemmaList){
				return queryCursorIndexed(constraint.toString().toLowerCase());
			}
			return queryCursorByPrefix(constraint.toString().toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setErrorListener(ResultCallback listener) {
		errorListener=listener;
	}

	public void setResultListener(ResultCallback listener) {
		resultListener=listener;
	}

	private native String invokeNativeFunction6();
	
	/**
	 * getBoolean throws on a missing key, so the flags after that key keep their previous Theme
	 * values. configJson is cached statically after the first native call.
	 */
	private void loadFeatureFlags() {
		try {
			if (configJson == null) {
				configJson = invokeNativeFunction6();
			}
			JSONObject jsonObject = new JSONObject(configJson);
			Theme.fullScreenList = jsonObject.getBoolean("listaPantallaCompleta");
			Theme.hasCipher = jsonObject.getBoolean("tieneCifrado");
			Theme.hasLemmaList = jsonObject.getBoolean("tieneLemario");
			Theme.reportMissingWords = jsonObject.getBoolean("subirNoExiste");
			Theme.hasSynonyms = jsonObject.getBoolean("tieneSinonimos");
			Theme.hasFastIndex = jsonObject.getBoolean("tieneFastIndex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private native String invokeNativeFunction4();
	private native String invokeNativeFunction5();
	
	/**
	 * Builds byte keys for a word and for likely forms of it. For example, 'gatas' gives
	 * 'gatas\0', then 'gata\0' with the s removed and 'gato\0' from the a-to-o swap, plus accent
	 * variants of 'gatas' such as 'gátas' and 'gatás', each with and without '\0'.
	 */
	private List buildLookupKeys(String word) throws UnsupportedEncodingException {
		List keys = new ArrayList();
		String stripped = StringUtils.stripAccents(word);
		if (word.equalsIgnoreCase(stripped)) {
			// A key ending in '\0' matches a whole word only. A key without it matches any word it
			// begins, because matchAt compares just the key's own bytes.
			keys.add((stripped + '\0').getBytes("UTF8"));
		}
		// Words of fewer than four characters get at most the exact key, with no endings and no
		// accent variants.
		if (word.length() < 4) {
			return keys;
		}
		String current = word;
		String normalized = normalizeAccents(word);
		if (normalized != null) {
			keys.add(normalized.getBytes("UTF8"));
		}
		if (current.endsWith("s")) {
			current = current.substring(0, current.length() - 1);
			keys.add((current + '\0').getBytes("UTF8"));
		}
		// The a-to-o and o-to-a swaps work on current, which has already lost a final s, so
		// 'gatos' yields 'gato\0' and then 'gata\0'.
		if (current.endsWith("a")) {
			current = current.substring(0, current.length() - 1);
			keys.add((current + "o" + '\0').getBytes("UTF8"));
		}
		if (current.endsWith("o")) {
			current = current.substring(0, current.length() - 1);
			keys.add((current + "a" + '\0').getBytes("UTF8"));
		}
		// current is reset here: to the word without a final 'ar' when it ends that way, otherwise
		// to the whole word, so the 'es' test below sees the original word.
		if (word.endsWith("ar")) {
			current = word.substring(0, word.length() - 2);
			keys.add((current + "o" + '\0').getBytes("UTF8"));
		} else {
			current = word;
		}
		if (current.endsWith("es")) {
			keys.add((current.substring(0, current.length() - 2) + '\0').getBytes("UTF8"));
		}
		// Accent variants are built from the original word, with its own accents kept.
		addAccentVariants(keys, word);
		return keys;
	}
	
	/**
	 * Same idea as buildLookupKeys, but the keys end with a comma and match the start of a synonym
	 * line. There are no a/o swaps, and the accent variants come from the stripped word. For
	 * example, 'casas' gives 'casas,' and 'casa,' plus variants such as 'cásas'.
	 */
	private List buildSynonymKeys(String word) throws UnsupportedEncodingException {
		List keys = new ArrayList();
		String stripped = StringUtils.stripAccents(word);
		if (word.equalsIgnoreCase(stripped)) {
			keys.add((stripped + ",").getBytes("UTF8"));
		}
		if (word.length() < 4) {
			return keys;
		}
		String normalized = normalizeAccents(word);
		if (normalized != null) {
			keys.add(normalized.getBytes("UTF8"));
		}
		String current = word;
		if (current.endsWith("s")) {
			keys.add((current.substring(0, current.length() - 1) + ",").getBytes("UTF8"));
		}
		if (current.endsWith("ar")) {
			current = current.substring(0, current.length() - 2);
			keys.add((current + "o,").getBytes("UTF8"));
		}
		if (current.endsWith("es")) {
			keys.add((current.substring(0, current.length() - 2) + ",").getBytes("UTF8"));
		}
		addAccentVariants(keys, stripped);
		return keys;
	}
	
	/**
	 * Keeps only the first definition for the share text. With more than two '<li>' the text is
	 * cut just before the second one, so 'x<li>1<li>2<li>3' becomes 'x<li>1'; otherwise the text
	 * is cut before a bold '2.' marker if there is one.
	 */
	private String trimDefinition(String def) {
		int count = 0;
		Matcher matcher = Pattern.compile("<li>").matcher(def);
		while (matcher.find()) {
			count++;
		}
		if (count > 2) {
			def = def.substring(0, def.indexOf("<li>", def.indexOf("<li>") + 3));
		} else if (def.contains("<B> 2. </B>")) {
			def = def.substring(0, def.indexOf("<B> 2. </B>"));
		}
		return def;
	}
	
	/**
	 * Maps each vowel and n to its acute or tilde form and back. Any other character comes back
	 * unchanged, which is how addAccentVariants tells which positions can change.
	 */
	private char toggleAccent(char ch) {
		switch (ch) {
			case 'a': return 'á';
			case 'á': return 'a';
			case 'e': return 'é';
			case 'é': return 'e';
			case 'i': return 'í';
			case 'í': return 'i';
			case 'o': return 'ó';
			case 'ó': return 'o';
			case 'u': return 'ú';
			case 'ú': return 'u';
			case 'n': return 'ñ';
			case 'ñ': return 'n';
			default: return ch;
		}
	}
	
	/**
	 * Returns null rather than the word when none of the listed characters occur, so callers add a
	 * key only when something was replaced. The result has no terminator and therefore matches as
	 * a prefix.
	 */
	private String normalizeAccents(String word) {
		if (word.contains("à") || word.contains("û") || word.contains("è")
			|| word.contains("ś") || word.contains("ń") || word.contains("ė")
			|| word.contains("ĺ") || word.contains("ĺ")) {
			return word.replace("à", "á").replace("è", "é").replace("û", "ú")
				.replace("ś", "s").replace("ń", "ñ").replace("ė", "e")
				.replace("ĺ", "l");
		}
		return null;
	}
	
	/**
	 * Puts exactly one space after each comma: 'a,b' becomes 'a, b', and 'a, b' first becomes 'a,
	 * b' and is then reduced back to 'a, b'.
	 */
	private String normalizeCommas(String text) {
		return text.replaceAll(",", ", ").replaceAll(", {2}", ", ");
	}
	
	/**
	 * Toggles one position at a time, never two. For example, 'canon' gives 'cánon', 'cañon',
	 * 'canón' and 'canoñ', each with and without '\0', and each u also gets a 'ü' form.
	 */
	private void addAccentVariants(List keys, String word) throws UnsupportedEncodingException {
		for (int i = 0; i < word.length(); i++) {
			if (word.charAt(i) != toggleAccent(word.charAt(i))) {
				String toggled = replaceCharAt(i, toggleAccent(word.charAt(i)), word);
				keys.add(toggled.getBytes("UTF8"));
				keys.add((toggled + '\0').getBytes("UTF8"));
				if (word.charAt(i) == 'u') {
					String dieresis = replaceCharAt(i, 'ü', word);
					keys.add(dieresis.getBytes("UTF8"));
					keys.add((dieresis + '\0').getBytes("UTF8"));
				}
			}
		}
	}
	
	private String replaceCharAt(int index, char value, String word) {
		char[] chars = word.toCharArray();
		chars[index] = value;
		return new String(chars);
	}	
	
	/**
	 * Treats the two string arrays as parallel. It matches the shortcut with or without a trailing
	 * dot, returns the untrimmed entry with its definition, and returns null when no entry
	 * matches.
	 */
	public String[] getShortcutDefinition(Context context, String shortcut) {
		Resources resources = context.getResources();
		String[] shortcuts = resources.getStringArray(ShortcutIds.shorcutid);
		String[] definitions = resources.getStringArray(ShortcutIds.shorcutdef);
		for (int i = 0; i < shortcuts.length; i++) {
			String entry = shortcuts[i].trim();
			if (entry.equals(shortcut + ".") || entry.equals(shortcut)) {
				return new String[] { shortcuts[i], definitions[i] };
			}
		}
		return null;
	}
	
	private WordEntry pickRandomFromData() {
		WordEntry result = null;
		int size = Integer.parseInt(dataSize);
		try {
			// A random start can land in the middle of a record, so the first two records in the
			// 512-byte block are passed over before any record is taken.
			byte[] data = readDictionaryBytes(new Random().nextInt(size), 512L);
			// descartar las dos primeras entradas del bloque leido
			int i = 0;
			while (i < data.length && data[i] != '\0') {
				i++;
			}
			// Adding 9 steps over the '\0' and the 8 bytes of offset and length that follow every
			// word.
			i += 9;
			while (i < data.length && data[i] != '\0') {
				i++;
			}
			i += 9;
			while (i < data.length) {
				int wordEnd = i;
				while (wordEnd < data.length && data[wordEnd] != '\0') {
					wordEnd++;
				}
				result = new WordEntry();
				result.word = new String(data, i, wordEnd - i, "UTF8");
				result.offset = ByteUtils.readInt(data, wordEnd + 1);
				result.length = ByteUtils.readInt(data, wordEnd + 5);
				i = wordEnd + 9;
				result.timestamp = System.currentTimeMillis();
				result.query = result.word;
				// Records whose definition is longer than 512 bytes are passed over. If no record
				// in the block is short enough, the last one parsed is returned.
				if (result.length <= 512L) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A term that ends in '\0' matches a whole record word, and a term without it matches any word
	 * it begins.
	 */
	private boolean matchAt(byte[] data, int pos, byte[] term) {
		for (int i = 0; i < term.length; i++) {
			if (data[pos + i] != term[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Uses the same comparison as matchAt, except that an empty line never matches.
	 */
	private boolean matchSynonymAt(byte[] data, int pos, int wordLen, byte[] term) {
		if (wordLen <= 0) {
			return false;
		}
		for (int i = 0; i < term.length; i++) {
			if (data[pos + i] != term[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads the whole synonym asset on each call and returns the first '\n'-terminated line whose
	 * start matches any key. That line, newline included, becomes the entry's HTML.
	 */
	private WordEntry searchSynonym(String word) {
		long startMs = System.currentTimeMillis();
		WordEntry result = null;
		if (word == null || word.length() == 0) {
			return null;
		}
		try {
			List keys = buildSynonymKeys(word);
			if (keys.isEmpty()) {
				return null;
			}
			int pos = 0;
			byte[] data = readSynonymBytes(0L, synonymSize);
			while (pos < data.length) {
				int wordEnd = pos;
				while (wordEnd < data.length && data[wordEnd] != '\n') {
					wordEnd++;
				}
				boolean matched = false;
				Iterator it = keys.iterator();
				while (it.hasNext()) {
					byte[] term = (byte[]) it.next();
					if (matchSynonymAt(data, pos, wordEnd - pos, term)) {
						matched = true;
						break;
					}
				}
				if (matched) {
					result = new WordEntry();
					result.timestamp = System.currentTimeMillis();
					result.setHtml(new String(data, pos, wordEnd + 1 - pos, "UTF8"));
					return result;
				}
				pos = wordEnd + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early return after a match.
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("Busqueda Sinonimo Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		}
		return null;
	}
	
	private Cursor queryCursorIndexed(String query) {
		long startMs = System.currentTimeMillis();
		MatrixCursor cursor = new MatrixCursor(columnNames);
		try {
			byte[] term = query.getBytes("UTF8");
			long endOffset = 905998L - term.length;
			boolean reuseIndex;
			int fromIndex;
			// byteIndex maps a first byte to the position of the first lemma seen with that byte.
			// It is filled only during the first call, which scans from the file start. Later
			// calls read only from the query's byte up to the next byte value's entry; for 'ca'
			// that is from byteIndex['c'] to byteIndex['d'] when that key exists.
			if (this.byteIndex != null) {
				Byte firstByte = term[0];
				Integer value = (Integer) this.byteIndex.get(firstByte);
				fromIndex = value != null ? value.intValue() : 0;
				Byte nextByte = Byte.valueOf((byte) (term[0] + 1));
				Integer nextKey = (Integer) this.byteIndex.get(nextByte);
				if (nextKey != null) {
					endOffset = nextKey.intValue();
				}
				if (lemmaSize < endOffset - fromIndex) {
					endOffset = lemmaSize - fromIndex;
				}
				reuseIndex = true;
			} else {
				this.byteIndex = new HashMap();
				fromIndex = 0;
				reuseIndex = false;
			}
			int rowId = 1;
			int pos = 0;
			byte[] data = readLemmaBytes(fromIndex, endOffset - fromIndex);
			while (pos < data.length) {
				if (!reuseIndex) {
					Byte key = Byte.valueOf(data[pos]);
					if (this.byteIndex.get(key) == null) {
						this.byteIndex.put(key, Integer.valueOf(pos));
					}
				}
				int wordEnd = pos;
				while (wordEnd < data.length && data[wordEnd] != '\0') {
					wordEnd++;
				}
				boolean matched = true;
				for (int i = 0; i < term.length; i++) {
					if (data[pos + i] != term[i]) {
						matched = false;
						break;
					}
				}
				if (matched) {
					Object[] row = new Object[4];
					row[0] = Integer.valueOf(rowId);
					row[1] = new String(data, pos, wordEnd - pos, "UTF8");
					row[2] = Integer.valueOf(0);
					row[3] = Integer.valueOf(0);
					cursor.addRow(row);
					rowId++;
					// rowId starts at 1, so the scan stops right after the hundredth matching row.
					if (rowId > 100) {
						break;
					}
				}
				// Lemmas are bare words separated by single '\0' bytes, so the next lemma starts
				// right after the terminator.
				pos = wordEnd + 1;
			}
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("CARGARDIC Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Scans the dictionary's word records from the start and adds every word that begins with the
	 * query, with no row limit. Along the way it records in indexMap the first position seen for
	 * each byte.
	 */
	private Cursor queryCursorByPrefix(String query) {
		long startMs = System.currentTimeMillis();
		int rowId = 1;
		MatrixCursor cursor = new MatrixCursor(columnNames);
		try {
			byte[] term = query.getBytes("UTF8");
			long endOffset = Long.valueOf(dataSize) - term.length + 1L;
			byte[] data = readDictionaryBytes(0L, endOffset);
			if (this.indexMap == null) {
				this.indexMap = new ConcurrentHashMap();
			}
			int pos = 0;
			while (pos < data.length) {
				Byte key = Byte.valueOf(data[pos]);
				if (this.indexMap.get(key) == null) {
					this.indexMap.put(key, Integer.valueOf(pos));
				}
				int wordEnd = pos;
				while (wordEnd < data.length && data[wordEnd] != '\0') {
					wordEnd++;
				}
				boolean matched = true;
				for (int i = 0; i < term.length; i++) {
					if (data[pos + i] != term[i]) {
						matched = false;
						break;
					}
				}
				if (matched) {
					Object[] row = new Object[4];
					row[0] = Integer.valueOf(rowId);
					row[1] = new String(data, pos, wordEnd - pos, "UTF8");
					row[2] = Integer.valueOf(0);
					row[3] = Integer.valueOf(0);
					cursor.addRow(row);
					rowId++;
				}
				// Each record is the word, a '\0', then 4 bytes of offset and 4 bytes of length,
				// which is why the step is 9 bytes past the word's end.
				wordEnd += 9;
				pos = wordEnd;
			}
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("CARGARDIC Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Builds one row per dictionary record over the whole data and keeps the cursor. cachedCursor
	 * is shared with loadWordsStartingWithA, so whichever method fills it first is what both
	 * return from then on.
	 */
	private Cursor loadWordListCursor() {
		if (this.cachedCursor != null) {
			return this.cachedCursor;
		}
		long startMs = System.currentTimeMillis();
		int rowId = 1;
		MatrixCursor cursor = new MatrixCursor(columnNames);
		try {
			long limit = Long.valueOf(dataSize);
			byte[] data = readDictionaryBytes(0L, limit);
			if (indexMap == null) {
				indexMap = new ConcurrentHashMap();
			}
			int pos = 0;
			while (pos < data.length) {
				Byte key = Byte.valueOf(data[pos]);
				if (indexMap.get(key) == null) {
					indexMap.put(key, Integer.valueOf(pos));
				}
				int wordEnd = pos;
				while (wordEnd < data.length && data[wordEnd] != '\0') {
					wordEnd++;
				}
				Object[] row = new Object[4];
				row[0] = Integer.valueOf(rowId);
				row[1] = new String(data, pos, wordEnd - pos, "UTF8");
				row[2] = Integer.valueOf(0);
				row[3] = Integer.valueOf(0);
				pos = wordEnd + 9;
				cursor.addRow(row);
				rowId++;
			}
			// An exception in the loop skips this step, so a partial list is returned but not
			// kept.
			cachedCursor = cursor;
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("CARGARDIC Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	private WordEntry searchDictionary(String query) {
		long startMs = System.currentTimeMillis();
		if (query == null || query.length() == 0) {
				return null;
			}
		try {
			if (dataSize == null) {
				dataSize = invokeNativeFunction4();
			}
			long end = Long.valueOf(dataSize);
			// The trailing '\0' makes this an exact match against a whole record word.
			// result.query keeps the terminator too.
			String termStr = query + '\0';
			byte[] term = termStr.getBytes("UTF8");
			boolean buildIndex = false;
			if (this.indexMap == null) {
				this.indexMap = new ConcurrentHashMap();
				buildIndex = true;
			}
			Integer startKey = null;
			Integer endKey = null;
			int start = 0;
			// With two or more bytes, the range start comes from the key term[0]+term[1], an int
			// sum, and the end from the next byte value. The first-byte lookup below is used only
			// when both of these lookups return nothing.
			if (term.length > 1) {
				// primero se busca por la suma de los dos primeros bytes
				startKey = (Integer) this.indexMap.get(term[0] + term[1]);
				if (startKey != null) {
					start = startKey.intValue();
				}
				Byte nextByte = Byte.valueOf((byte) (term[0] + 1));
				endKey = (Integer) this.indexMap.get(nextByte);
			}
			if (startKey == null && endKey == null) {
				Byte firstByte = term[0];
				startKey = (Integer) this.indexMap.get(firstByte);
				if (startKey != null) {
					start = startKey.intValue();
				}
				Byte nextByte = Byte.valueOf((byte) (term[0] + 1));
				endKey = (Integer) this.indexMap.get(nextByte);
			}
			// The range narrows only when both ends are known and the end lies past the start;
			// otherwise it runs to dataSize. For example, start 4000 and end 9000 read 5000 bytes
			// from offset 4000.
			if (endKey != null && startKey != null && endKey.intValue() > startKey.intValue()) {
				end = endKey.intValue();
			}
			byte[] data = readDictionaryBytes(start, end - start);
			int pos = 0;
			while (pos < data.length) {
				int wordEnd = pos;
				while (wordEnd < data.length && data[wordEnd] != '\0') {
					wordEnd++;
				}
				// When this call created indexMap, every lookup above found nothing and start
				// stayed 0, so the positions recorded here are offsets from the file start.
				if (buildIndex && this.indexMap.get(Byte.valueOf(data[pos])) == null) {
					this.indexMap.put(Byte.valueOf(data[pos]), Integer.valueOf(pos));
				}
				if (matchAt(data, pos, term)) {
					WordEntry result = new WordEntry();
					result.offset = ByteUtils.readInt(data, wordEnd + 1);
					result.length = ByteUtils.readInt(data, wordEnd + 5);
					result.timestamp = System.currentTimeMillis();
					result.query = termStr;
					return result;
				}
				pos = wordEnd + 9;
			}
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("CARGARDIC Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private WordEntry searchWithVariants(String query) {
		if (query == null || query.length() == 0) {
			return null;
		}
		try {
			List keys = buildLookupKeys(query);
			if (keys.isEmpty()) {
				return null;
			}
			if (dataSize == null) {
				dataSize = invokeNativeFunction4();
			}
			long endOffset = Long.valueOf(dataSize);
			boolean buildIndex = false;
			String termStr = query + '\0';
			byte[] term = termStr.getBytes("UTF8");
			if (this.indexMap == null) {
				this.indexMap = new ConcurrentHashMap();
				buildIndex = true;
			}
			// The slice runs from the query's first byte entry to the next byte value's entry, and
			// every key is tested inside that slice.
			Byte firstByte = Byte.valueOf(term[0]);
			Integer value = (Integer) this.indexMap.get(firstByte);
			long fromIndex = value != null ? value.intValue() : 0;
			Byte nextByte = Byte.valueOf((byte) (term[0] + 1));
			Integer nextKey = (Integer) this.indexMap.get(nextByte);
			if (nextKey != null && value != null && nextKey.intValue() > value.intValue()) {
				endOffset = nextKey.intValue();
			}
			byte[] data = readDictionaryBytes(fromIndex, endOffset - fromIndex);
			int pos = 0;
			while (pos < data.length) {
				int wordEnd = pos;
				while (wordEnd < data.length && data[wordEnd] != '\0') {
					wordEnd++;
				}
				if (buildIndex && this.indexMap.get(Byte.valueOf(data[pos])) == null) {
					this.indexMap.put(Byte.valueOf(data[pos]), Integer.valueOf(pos));
				}
				// Records are tried in file order, with every key tested at each record, so the
				// first record that matches any key wins, not the first key.
				Iterator it = keys.iterator();
				while (it.hasNext()) {
					byte[] candidate = (byte[]) it.next();
					if (matchAt(data, pos, candidate)) {
						WordEntry result = new WordEntry();
						result.offset = ByteUtils.readInt(data, wordEnd + 1);
						result.length = ByteUtils.readInt(data, wordEnd + 5);
						result.timestamp = System.currentTimeMillis();
						result.query = termStr;
						return result;
					}
				}
				pos = wordEnd + 9;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Skips skip bytes, then reads exactly length bytes, or dataSize bytes when length is not
	 * positive. It returns null if the asset cannot be opened. If the file ends first, the array
	 * comes back with its unread tail left as zero bytes.
	 */
	private byte[] readDictionaryBytes(long skip, long length) {
		long startMs = System.currentTimeMillis();
		long size = Long.valueOf(dataSize);
		byte[] data = null;
		// The streams are closed also when readFully meets the end of the file first.
		try (InputStream in = AppUtils.openAsset(this.context, "bcodd.otfei");
			 DataInputStream input = new DataInputStream(in)) {
			if (skip > 0L) {
				input.skip(skip);
			}
			if (length > 0L) {
				// The cast to int limits a single read to what fits in one array.
				data = new byte[(int) length];
			} else {
				data = new byte[(int) size];
			}
			input.readFully(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("mCargarDataDicc Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		}
		return data;
	}
	
	/**
	 * Same reader as readDictionaryBytes, for the lemma asset, falling back to lemmaSize bytes
	 * when length is not positive.
	 */
	private byte[] readLemmaBytes(long skip, long length) {
		long startMs = System.currentTimeMillis();
		byte[] data = null;
		try (InputStream inputStream = AppUtils.openAsset(this.context, "lem.notf");
			 DataInputStream input = new DataInputStream(inputStream)) {
			if (skip > 0L) {
				input.skip(skip);
			}
			if (length > 0L) {
				data = new byte[(int) length];
			} else {
				data = new byte[(int) lemmaSize];
			}
			input.readFully(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("mCargarDataDicc Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		}
		return data;
	}
	
	/**
	 * Same reader again, for the synonym asset, falling back to synonymSize bytes.
	 */
	private byte[] readSynonymBytes(long skip, long length) {
		long startMs = System.currentTimeMillis();
		byte[] data = null;
		try (InputStream inputStream = AppUtils.openAsset(this.context, "sn.notf");
			 DataInputStream input = new DataInputStream(inputStream)) {
			if (skip > 0L) {
				input.skip(skip);
			}
			if (length > 0L) {
				data = new byte[(int) length];
			} else {
				data = new byte[(int) synonymSize];
			}
			input.readFully(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("mCargarDataDicc Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		}
		return data;
	}
	
	private Cursor loadWordsStartingWithA() {
		if (this.cachedCursor != null) {
			return this.cachedCursor;
		}
		long startMs = System.currentTimeMillis();
		MatrixCursor cursor = new MatrixCursor(columnNames);
		try {
			long rowId = 0L;
			// Only a fixed leading part of the lemma file is read to build this list.
			byte[] data = readLemmaBytes(0L, 452998L);
			int pos = 0;
			try {
				while (pos < data.length - 1) {
					int wordEnd = pos;
					while (wordEnd < data.length && data[wordEnd] != '\0') {
						wordEnd++;
					}
					// rowId counts every lemma, not only the ones added, so each row's _id is the
					// lemma's ordinal position in the file.
					rowId++;
					if (data[pos] == 'a') {
						Object[] row = new Object[4];
						row[0] = Long.valueOf(rowId);
						row[1] = new String(data, pos, wordEnd - pos, "UTF8");
						row[2] = Integer.valueOf(0);
						row[3] = Integer.valueOf(0);
						cursor.addRow(row);
					}
					pos = wordEnd + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This also runs after an exception in the inner loop, so a partial list is cached.
			this.cachedCursor = cursor;
			long diff = System.currentTimeMillis() - startMs;
			System.out.printf("mCargarDicSimple Ha tardado: " + diff + " milisegundos");
			double secs = diff;
			System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public WordEntry nextRandomEntry() {
		return pickRandomFromData();
	
	}
	public WordEntry randomLongEntry() {
        WordEntry entry=null;
        long startMs = System.currentTimeMillis();
        try {
			Random rnd = new Random();
			// The start is drawn below a fixed bound, and everything from there to lemmaSize is
			// read.
			long start=rnd.nextInt(905987);
            byte[] data = readLemmaBytes(start, lemmaSize - start);
            int pos = 0;
            // saltar la palabra cortada por el desplazamiento aleatorio
            while (pos < data.length && data[pos] != 0) {
                ++pos;
            }
            // The skip above stops on the terminator itself, which yields an empty word that the
            // length test passes over. The first word of four or more characters is returned, or
            // the last word read if none qualifies, and only its word field is set.
            while (pos < data.length) {
                int wordEnd = pos;
                while (wordEnd < data.length && data[wordEnd] != 0) {
                    ++wordEnd;
                }
                entry = new WordEntry();
                entry.word = new String(data, pos, wordEnd - pos, "UTF8");
                pos = wordEnd + 1;
                if (entry.word.length() >= 4) break;
            }
            long diff = System.currentTimeMillis() - startMs;
            System.out.printf("CARGARDIC Ha tardado: " + diff + " milisegundos");
            double secs = diff;
            System.out.printf("Equivale a: %.3f segundos\n", secs / 1000.0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }
	
	/**
	 * Stores the raw query, then starts a LookupTask on the lowercased word; a null or empty query
	 * starts nothing. A non-null entry with a positive length makes the task read that entry's
	 * slice instead of searching.
	 */
	public void startLookup(String query,WordEntry entry) {
		try{
			currentWord = query;		      
		    lastQuery = query;
                if (query != null) {
                    if (query.length() > 0) {
                    	new LookupTask(entry).execute(new String[] { currentWord.toLowerCase() });
                    }
                }			
			 
		 }catch (Exception e) {
			e.printStackTrace();
		}	
	}

		
	/**
	 * Last raw query passed to startLookup.
	 */
	private String currentWord;
	
	
	/**
	 * Each task runs once, on one word, and its result reaches deliverResult on the UI thread
	 * through onPostExecute.
	 */
	private class LookupTask extends AsyncTask<String, Object, WordEntry> {

		WordEntry entry;
		
		/** This task's own word, so a lookup started meanwhile does not change it mid-task. */
		private String currentWord;

		/**
		 * 0 when no offsets were found, 1 when the asset is missing, 2 on other IO errors and 3 on
		 * any other throwable. It is read only when the result is null.
		 */
		private byte resultCode;

		LookupTask(WordEntry storedEntry) {
			entry=storedEntry;
			}
		
		@Override
		protected WordEntry doInBackground(String... params) {
            return lookupWord(params);
		}
		
		protected WordEntry lookupWord(String...params) {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
		AppUtils.logTime("INICIO");
		WordEntry found = null;
		if (params[0].length() > 0) {
                currentWord = params[0].trim();
                CachingInputStream dictStream = null;
                ChunkedInputStream reader = null;
                try {
                    long[] offsets = new long[2];
                    // The search runs only when there is no stored entry: first the exact match,
                    // then the variant keys. offsets becomes null only when both fail.
                    if(entry==null || entry.length==0){
	                    WordEntry result = searchDictionary(currentWord);
					if(result !=null){
						offsets[0]=result.offset;
						offsets[1]=result.length;
					} else {
						result = searchWithVariants(currentWord);
	                    if(result !=null){
							offsets[0]=result.offset;
							offsets[1]=result.length;
						} else {
							offsets = null;
						}
					}}
					if(entry !=null && entry.length>0){
						offsets[0]=entry.offset;
						offsets[1]=entry.length;
					}
					if (offsets == null) {
					    this.resultCode = 0;
					    return null;}
                    dictStream = new CachingInputStream(AppUtils.openAsset(context,dictPrefix+".otfe"));
                    byte[] buffer = new byte[(int) offsets[1]];
                    reader = new ChunkedInputStream(dictStream);

                    ChunkHeader header = reader.readHeader();
                    // bloque comprimido donde empieza la entrada y desplazamiento dentro de el
                    int bloque = (int) offsets[0] / header.chunkLength();
                    int desplazamiento = (int) offsets[0] % header.chunkLength();

                    // For example, offset 70000 with a chunkLength of 32768 gives block 2 and a
                    // position of 4464 inside it. The read starts at block 2, takes length + 4464
                    // bytes, and the copy below drops the first 4464.
                    dictStream.seek(header.chunkOffsets()[bloque]);
                    byte[] blockBuffer = new byte[(int) offsets[1] + desplazamiento];
                    reader.readFully(blockBuffer);

                    System.arraycopy(blockBuffer, desplazamiento, buffer, 0, (int) offsets[1]);

                    WordEntry result = new WordEntry();
                    result.setHtml(new String(buffer, "UTF-8"));
                    if(Theme.hasCipher)
                    	result.setHtml(StringUtils.shiftPrintable(result.getHtml(), -13));
                    result.word = currentWord;
                    result.offset = offsets[0];
                    result.length = offsets[1];
                    result.query = currentWord;
                    result.timestamp = System.currentTimeMillis();
                    // Closed and set to null here so the finally block does not close them a
                    // second time.
                    reader.close();
                    reader = null;
                    dictStream.close();
                    dictStream = null;
                    //Busqueda Sinonimos y antonimos.
                    if(Theme.hasSynonyms){
                    	WordEntry synoResult = searchSynonym(currentWord);
                    	if(synoResult !=null){
                    		synoResult.setHtml(synoResult.getHtml().replaceAll("\\. Ant\\.", ".<b> " +context.getString(StringIds.strAntonimo)+" </b>"));
                    		synoResult.setHtml(synoResult.getHtml().replaceAll("\\. Par\\.", ".<b> " +context.getString(StringIds.strParanonimo)+" </b>"));
                    		result.setHtml(result.getHtml()+"</br><p></p></br></br><b>"+context.getString(StringIds.strSinonimo)+"</b> "+synoResult.getHtml()+" ");
                    	}
                    }
                    found = result;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    this.resultCode = 1;
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.resultCode = 2;
                    return null;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                    this.resultCode = 3;
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (dictStream != null) {
                            dictStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		AppUtils.logTime("FIN");
		return found;
	}

		@Override
		protected void onPostExecute(WordEntry result) {
			deliverResult(result);
		}

		/**
		 * A copy carrying the task's word is stored in currentResult before the listener runs, so
		 * listeners read the result from there. errorListener is optional; if resultListener is
		 * not set, the exception is caught and printed.
		 */
		protected void deliverResult(WordEntry result) {
			try {
				if (result == null) {
					switch (this.resultCode) {
					case 1:
						Log.i("", "1");
						break;
					case 2:
						Log.i("", "2");
						break;
					case 0:
						Log.i("", "0");
						break;
					}

					currentResult = null;
					
					if(errorListener!=null)
						errorListener.onResult(currentWord);
				} else {

					WordEntry newentry = new WordEntry();
					newentry.setHtml(result.getHtml());
					newentry.word = currentWord;
					newentry.offset = result.offset;
					newentry.length = result.length;
					newentry.query = currentWord;
					newentry.timestamp = System.currentTimeMillis();
					currentResult = newentry;
					resultListener.onResult(currentWord);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Turns a definition's HTML into two forms. html gets the body, with an optional heading and
	 * escaped accents; shareHtml gets the first definition with a heading, an image tag and
	 * padding. It returns null for a missing entry or HTML, and the entry untouched when the HTML
	 * contains AppUtils.scheme.
	 */
	public WordEntry formatResult(WordEntry entry){
		if(entry==null||entry.getHtml()==null)
			return null;
		// Commas are normalized and h1 tags are removed before any other step.
		String text = normalizeCommas(entry.getHtml()).replaceAll("<h1>", "").replaceAll("</h1>", "");
		if(text.contains(AppUtils.scheme))
			return entry;
		int titleStart=text.indexOf("<title>")+7;
		int titleEnd=text.indexOf("</title>");
		int titleTagStart=text.indexOf("<title>");
		int titleTagEnd=text.indexOf("</title>")+8;
		String term="";
		// titleStart is 6, not negative, without an opening tag, so that tag is checked itself.
		if(titleTagStart>=0&&titleEnd>=titleStart){
			term=text.substring(titleStart, titleEnd);
			// The whole title element is removed from the text, and its inner text becomes the
			// entry's word only when it holds no tags.
			text=text.replace(text.substring(titleTagStart, titleTagEnd), "");
		}

		// Text with no bullet at all gets one on a new line after each '<li>'. Text whose bullets
		// lack the two-tab form gets a newline and two tabs added before each bullet.
		if(!text.contains("<li>\n•\t\t") && !text.contains("•")){
			text=text.replace("<li>", "<li>\n•\t\t");
		}else {
			if(!text.contains("•\t\t"))
				text=text.replace("•", "\n•\t\t");
		}

		if(titleTagStart>=0&&titleEnd>=titleStart && !term.contains("<") && !term.contains(">")){

			entry.word=StringUtils.cleanQuery(term);
		}
		String contentText=text;
		// showHeader decides whether the stored HTML starts with the word as an h1 heading.
		if(showHeader){
			if(!text.contains("<h1>"))
			contentText = "<h1>" +entry.word +"</h1>"+ text;
		}else{
			if(text.contains("<h1>")){
				String eliminar=text.substring(text.indexOf("<h1>"), text.indexOf("</h1>")+5);
				Log.i("eliminar", eliminar);
				contentText=text.replaceAll(eliminar, "");
			}
		}
		// The share version gets the word as a heading when the text has none.
		String displayText=text;
		if(!text.contains("<h1>"))
			displayText = "<h1>" +entry.word +"</h1>"+ text;
		contentText= StringUtils.escapeHtmlAccents(contentText);
		contentText=contentText.replaceAll("\\n", "\n");
		entry.setHtml(contentText);
		// trimDefinition cuts the share text to the first definition, and texts still under 180
		// characters after the image tag get an extra line break.
		displayText=trimDefinition(displayText);
		displayText= displayText+ "</br>"+"<div><img src=\"diccionariob\" /></div>";
		if(displayText.length()<180)
			displayText=displayText+ "</br>";
		
		entry.setShareHtml(displayText);
	return entry;
	}

	/**
	 * These preferences are stored as strings and parsed with Boolean.parseBoolean, so any value
	 * other than 'true', ignoring case, reads as false.
	 */
	public void loadPreferences() {
		this.showHeader = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(
				this.context, "showHeader", "false"));
		this.highFavorites = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(
				this.context, "highFavs", "true"));
		this.highHistory = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(
				this.context, "highHist", "true"));
		this.showDate = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(
				this.context, "ShowDate", "true"));
		

	}
	
	/**
	 * Loads the saved index only before any scan has built one, and only when hasFastIndex is
	 * set; an index already built is kept.
	 */
	public void loadFastIndex(){
		try {
			if(this.indexMap==null && Theme.hasFastIndex){
				InputStream inputStream = AppUtils.openAsset(this.context, "fidx.idx");
				// The deserialized map is copied into a ConcurrentHashMap because the scans may
				// add to it from the filter thread and the lookup thread.
				this.indexMap = new ConcurrentHashMap((HashMap) StringUtils.readObject(inputStream));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
}
