/*
 * Stateless static helpers for text: escaping accented letters as HTML entities, stripping
 * diacritics, a reversible shift over printable ASCII, date formatting relative to today,
 * deserializing one object, and normalizing search words.
 */
package app.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class StringUtils {

    /**
     * Only the cedilla and the vowels with acute, circumflex or tilde listed here change; letters
     * such as ñ or ü pass through. Order doesn't matter because each entity is plain ASCII. A null
     * text throws NullPointerException.
     */
    public static String escapeHtmlAccents(String text) {
        return text.replace("Ç", "&Ccedil;")
                .replace("ç", "&ccedil;")
                .replace("Á", "&Aacute;")
                .replace("Â", "&Acirc;")
                .replace("Ã", "&Atilde;")
                .replace("É", "&Eacute;")
                .replace("Ê", "&Ecirc;")
                .replace("Í", "&Iacute;")
                .replace("Ô", "&Ocirc;")
                .replace("Õ", "&Otilde;")
                .replace("Ó", "&Oacute;")
                .replace("Ú", "&Uacute;")
                .replace("á", "&aacute;")
                .replace("â", "&acirc;")
                .replace("ã", "&atilde;")
                .replace("é", "&eacute;")
                .replace("ê", "&ecirc;")
                .replace("í", "&iacute;")
                .replace("ô", "&ocirc;")
                .replace("õ", "&otilde;")
                .replace("ó", "&oacute;")
                .replace("ú", "&uacute;");
    }

    public static boolean isNotEmpty(String s) {
        return (s != null && s.length() > 0);
    }

    public static Object readObject(InputStream is) throws IOException {
        Object result = null;
        ObjectInputStream ois = null;

        // Every exception, including ClassNotFoundException and a bad stream header, is printed
        // and yields null; only close can throw. Closing the ObjectInputStream also closes is.
        try {
            ois = new ObjectInputStream(is);
            result = ois.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ois != null) {
                ois.close();
            }
        }

        return result;
    }

    // desplaza cíclicamente los caracteres entre 32 y 127 en key posiciones
    public static String shiftPrintable(String input, int key) {
        int ch;
        int esp = 32;
        int imp = 127;
        char[] bytes = input.toCharArray();

        for (int I = 0; I < input.length(); I++) {
            ch = bytes[I];

            // Only codes 32 through 127 move, a ring of 96 values; e.g. key 3 turns '~' (126) into
            // 94+3=97, 97%96=1, then 33 '!'. Shifting by -key restores the text.
            if ((ch >= esp) && (ch <= imp)) {
                ch -= esp;           // 96 posiciones, de 32 a 127
                ch = (ch + key) % 96;
                // Java's % keeps the dividend's sign, so a negative key can leave ch between -95
                // and -1; e.g. ' ' with key -1 gives -1, corrected to 95, which is code 127.
                if (ch < 0) {
                    ch += 96;
                }
                ch += esp;
                bytes[I] = (char) ch;
            }
        }

        return new String(bytes);
    }

    public static String formatDate(Context context, long milliseconds) {
        SimpleDateFormat formatter;
        Date d = new Date(milliseconds);
        Date h = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        String r = f.format(d);
        String t = f.format(h);

        // Days are compared in the default time zone: a moment from today shows as a time such as
        // "09:05 PM", any other day as yyyy/MM/dd.
        if (r.equals(t)) {
            formatter = new SimpleDateFormat("hh:mm a", Locale.US);
        } else {
            formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        }

        return formatter.format(d);
    }

    public static String stripAccents(String s) {
        // NFD splits á into a plus a combining accent, which the regex deletes, so "canción"
        // becomes "cancion".
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        return s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    // Limpia la query de caracteres no deseados
    public static String cleanQuery(String term) {
        if (term == null) {
            return term;
        }
        if (term.length() == 0) {
            return term;
        }

        // Null and empty input come back as given. One trailing comma is dropped, then each
        // "<span"; decoding turns "+" into a space and %XX into characters, so " Casa%20Grande, "
        // becomes "casa grande".
        String r = term.trim();
        if (r.endsWith(",")) {
            r = r.substring(0, r.length() - 1); //quitando la coma final si existe
        }

        r = r.replace("<span", "").trim();

        try {
            r = URLDecoder.decode(r, "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return r;
    }

    // Limpia el término de caracteres no deseados
    public static String cleanTerm(String term) {
        if (term == null) {
            return term;
        }
        if (term.length() == 0) {
            return term;
        }

        String r = term.trim();
        if (r.endsWith(",")) {
            r = r.substring(0, r.length() - 1); //quitando la coma final si existe
        }

        r = r.replace("<span", "").trim();

        // Punctuation goes before decoding, so an encoded %2C still yields a comma; e.g. "Hola,
        // mundo." becomes "hola mundo".
        r = r.replace(",", "").trim();
        r = r.replace(".", "").trim();
        r = r.replace(":", "").trim();
        r = r.replace(";", "").trim();

        try {
            r = URLDecoder.decode(r, "UTF-8").toLowerCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return r;
    }
}
