/*
 * Empty marker type; TaskDispatcherTest expects get to return it for kind 9.
 */
package playback;

public class Target {
}
