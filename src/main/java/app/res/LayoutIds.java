/*
 * Holds 21 named int values in mutable public static fields, rising strictly from 2131492892 to
 * 2131492924, so each name has its own number; there is no logic.
 */
package app.res;

public abstract class LayoutIds {
    public static int activity_about          = 2131492892;
    public static int activity_definicion     = 2131492893;
    public static int activity_file_picker    = 2131492894;
    public static int activity_principal      = 2131492895;
    public static int activity_settings       = 2131492896;
    public static int adapter_def             = 2131492897;
    /**
     * The value skips 2131492898 before contenedor and 2131492900 after it, so contenedor sits
     * alone between two unused numbers.
     */
    public static int contenedor              = 2131492899;
    public static int custom_hitorial         = 2131492901;
    public static int custom_item_fav         = 2131492902;
    public static int custom_tab              = 2131492903;
    public static int favoritos               = 2131492904;
    public static int historial               = 2131492905;
    public static int list_row                = 2131492906;
    public static int main                    = 2131492907;
    public static int navigation              = 2131492908;
    /**
     * popupseleccion follows a gap of six numbers, 2131492909 to 2131492914, and
     * single_widget_demo follows a further gap of three.
     */
    public static int popupseleccion          = 2131492915;
    public static int single_widget_demo      = 2131492919;
    public static int tag_layout              = 2131492921;
    public static int ventanacompartirv2      = 2131492922;
    public static int widget_demo             = 2131492923;
    public static int widget_lista            = 2131492924;
}
