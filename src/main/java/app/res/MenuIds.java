/*
 * Four named int values in mutable static fields, consecutive from 2131558400 to 2131558403.
 */
package app.res;

public abstract class MenuIds {
    public static int menuseleccion = 2131558400;
    public static int mnfavoritos   = 2131558401;
    public static int mnhistorial   = 2131558402;
    public static int principal     = 2131558403;
}
