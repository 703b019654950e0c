/*
 * Five named int values held in mutable public static fields, with no logic of their own.
 */
package app.res;

public abstract class ColorIds {
    public static int blanco   = 2131099681;
    public static int gray     = 2131099709;
    public static int lomo     = 2131099713;
    public static int negro    = 2131099726;
    public static int papel    = 2131099729;
}
