/*
 * Empty marker type passed to ResultListener.onFieldChanged; it carries no data.
 */
package common;

public class FieldHolder {
}
