/*
 * Empty marker type passed to ResultListener.onClipChanged.
 */
package text;

public class ClipHolder {
}
