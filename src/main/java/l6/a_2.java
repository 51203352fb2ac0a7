/*
 * The list is immutable and holds exactly one element, which may be null.
 */
package l6;

import java.util.List;

import lists.ResultFactory;

/**
 * List helper under its compiled name; the same as ResultFactory.singleton.
 */
public final class a_2 {
    public static List<Object> C(Object value) {
        return ResultFactory.singleton(value);
    }
}
