/*
 * Stand-in for the colour-generator library that picks a palette colour for a key (not served by
 * the registries). Own code with only the members the app calls.
 */
package colors;

import java.util.ArrayList;
import java.util.List;

public class WordIndex {
    private final List<Integer> colors;

    private WordIndex(List<Integer> colors) {
        this.colors = colors;
    }

    public static WordIndex of(List<Integer> colors) {
        return new WordIndex(new ArrayList<>(colors));
    }

    /** The same key always gets the same colour. */
    public int getColor(String key) {
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }
}
