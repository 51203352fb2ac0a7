/*
 * Concatenates four values into one string in the order given, with b in its string form and null
 * parts written as "null".
 */
package androidx.datastore.preferences.protobuf;

/**
 * String joining under its compiled name.
 */
public final class c_2 {
    public static String l(String a, Object b, String c, String d) {
        return a + b + c + d;
    }
}
