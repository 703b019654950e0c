/*
 * Holds two kinds of settings: static ones shared by the whole app, and per-instance colours
 * chosen by the constructor. The static feature flags, star icons, highlight colours and dialog
 * theme are set from outside the class; the constructor never changes them, so
 * MainActivity.loadTheme sets dialogTheme on its own. Each instance fills its five colour fields
 * from the theme value. All colours are "#rrggbb" strings or ThemeColors constants, which callers
 * pass to Color.parseColor.
 */
package app.dictionary.ui;

import app.res.DrawableIds;
import app.util.ThemeColors;

/**
 * Colours of the main screen for the theme preference "TEMA": "0" light, "1" dark, "2" night.
 * The static flags are the dictionary's features, set by BLogicaBuscar from its native config.
 */
public class Theme {
    /** The word list fills the search page, rather than dropping down from the search field. */
    public static boolean fullScreenList;
    /** The definitions are stored shifted and are shifted back after reading. */
    public static boolean hasCipher;
    /** Suggestions and random words come from the lemma list file. */
    public static boolean hasLemmaList;
    /** Words missing here are asked of the dictionary server and reported to it. */
    public static boolean reportMissingWords;
    public static boolean hasSynonyms;
    /** The saved first-letter index (fidx.idx) is loaded. */
    public static boolean hasFastIndex;
    /**
     * Starts as true, unlike the other feature flags, which start as false.
     */
    public static boolean showSuggestions = true;
    /** The favourites' context menu offers moving an entry to another folder. */
    public static boolean allowMove = true;

    /**
     * Star drawables for a word that is a favourite (on) and one that is not (off).
     */
    public static int starOnIcon = DrawableIds.btn_star_big_on;
    public static int starOffIcon = DrawableIds.btn_star_big_off;

    /** Highlight colours: the popup's colour buttons, favourites (green) and history (yellow). */
    public static String colorGreen = "#8bc34a";
    public static String colorOrange = "#ffb74d";
    public static String colorHighlight = "#fff176";
    public static String colorMintGreen = "#80cbc4";
    public static String colorSkyBlue = "#81d4fa";
    public static String colorPink = "#f48fb1";
    public static String colorYellow = "#ffe082";

    /** Dialog theme of the current theme. */
    public static int dialogTheme = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

    /** Text of the definition, the lists and the search field. */
    public String contentTextColor;
    /** Background of the definition page. */
    public String pageBackgroundColor;
    /**
     * The constructor never sets it, so every theme has the same hint colour.
     */
    public String hintColor = ThemeColors.hintColor;
    /** Tab bars, the open tab and the word popup. */
    public String barColor;
    /**
     * The colour of the tab labels, the header and the empty-list texts, as paintScreen uses it.
     */
    public String textColor;
    /**
     * The background behind the pages and of every tab except the open one.
     */
    public String backgroundColor;

    /**
     * Any value other than "1" or "2", including "0", null or an unknown string, gives the light
     * colours. Theme("2") uses "#d7c9a0" for both the content text and the screen text.
     */
    public Theme(String tema) {
        if ("1".equals(tema)) {
            contentTextColor = "#e0e0e0";
            pageBackgroundColor = "#303030";
            barColor = "#424242";
            textColor = ThemeColors.lightTextColor;
            backgroundColor = "#303030";
        } else if ("2".equals(tema)) {
            contentTextColor = "#d7c9a0";
            pageBackgroundColor = ThemeColors.blackColor;
            barColor = ThemeColors.darkGrayColor;
            textColor = "#d7c9a0";
            backgroundColor = ThemeColors.blackColor;
        } else {
            contentTextColor = "#424242";
            pageBackgroundColor = ThemeColors.whiteColor;
            barColor = "#eeeeee";
            textColor = ThemeColors.darkTextColor;
            backgroundColor = ThemeColors.whiteColor;
        }
    }
}
