/*
 * Builds, once at class load, four named entries, each pairing a direction name with an (x, y)
 * pair of fractions; CompassView reads these to place one icon per direction.
 */
package app.dispatch;

import java.util.List;

import app.pairs.ValuePair;
import app.strike.ListBuilder;

public abstract class CompassDirections {
    public static final List<ValuePair> directions;

    static {
        ValuePair[] raw = new ValuePair[4];
        Float zero = Float.valueOf(0.0f);
        Object front = new ValuePair(zero, zero);
        raw[0] = new ValuePair("front", front);
        // Only 0 and 0.5 occur, so each axis has two positions.
        Float hf = 0.5f;
        Object right = new ValuePair(hf, zero);
        raw[1] = new ValuePair("right", right);
        Object behind = new ValuePair(zero, hf);
        raw[2] = new ValuePair("behind", behind);
        Object left = new ValuePair(hf, hf);
        raw[3] = new ValuePair("left", left);
        directions = ListBuilder.build(raw);
    }
}
