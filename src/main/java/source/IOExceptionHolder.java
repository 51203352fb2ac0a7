/*
 * Empty marker type with no fields or behaviour.
 */
package source;

public class IOExceptionHolder {
}
