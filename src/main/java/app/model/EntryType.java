/*
 * Constants only, with no fields or behaviour; their name() strings are the values WordEntry.type
 * carries.
 */
package app.model;

/** Kind of a stored entry; WordEntry.type holds its name. */
public enum EntryType {
    HISTORIAL, FAVORITO, CARPETA, CARPETA_VOLVER
}
