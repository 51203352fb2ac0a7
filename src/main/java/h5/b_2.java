/*
 * Immutable pair of two objects; i5.o_2 turns arrays of these into ordered maps.
 */
package h5;

/**
 * A pair, under its compiled name.
 */
public final class b_2 {
    public final Object first;
    public final Object second;

    public b_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
