/*
 * Shared colors: hex strings for hint, text and background use, and a ColorGenerator limited to
 * eleven fixed ARGB values.
 */
package app.util;

import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.Arrays;

public abstract class ThemeColors {

    public static String hintColor = "#afafaf";
    public static String blackColor = "#000000";
    public static String whiteColor = "#ffffff";
    public static String darkGrayColor = "#101010";
    public static String lightTextColor = "#ffffff";
    public static String darkTextColor = "#101010";

    /**
     * These fields are public and not final, so any code can reassign them.
     */
    public static ColorGenerator palette = ColorGenerator.create(Arrays.asList(-13350562, -13877680, -6969946, -5194043, -7297874, -8875876, -10453621, -11243910, -12232092, -13154481, -14273992));
}
