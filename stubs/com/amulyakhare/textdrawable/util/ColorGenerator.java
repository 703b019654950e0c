/*
 * Stand-in for the TextDrawable library's colour generator, which picks a palette colour for a
 * key (the library is not served by the registries). Own code with only the members the app calls.
 */
package com.amulyakhare.textdrawable.util;

import java.util.ArrayList;
import java.util.List;

public class ColorGenerator {
    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public static ColorGenerator create(List<Integer> colors) {
        return new ColorGenerator(new ArrayList<>(colors));
    }

    /** The same key always gets the same colour. */
    public int getColor(String key) {
        // Negative hashes wrap unlike the library's Math.abs indexing, so colours can differ.
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }
}
