/*
 * Empty marker type held by RenderHost and passed to onValueChanged.
 */
package common;

public class ValueHolder {
}
