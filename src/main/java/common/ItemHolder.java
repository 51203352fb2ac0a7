/*
 * Empty marker type passed to ResultListener.onItemChanged; it carries no data.
 */
package common;

public class ItemHolder {
}
