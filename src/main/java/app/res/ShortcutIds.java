/*
 * Two consecutive int values, 2130903040 and 2130903041, lower than any value in the other
 * holders.
 */
package app.res;

public abstract class ShortcutIds {
    public static int shorcutdef   = 2130903040;
    public static int shorcutid    = 2130903041;
}
