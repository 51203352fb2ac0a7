/*
 * Callback that bounds a position; TaskDispatcherTest shows it turning microseconds into a sample
 * index.
 */
package extraction;

public interface ChannelResultHandler {
    long clampPosition(long position);
}
