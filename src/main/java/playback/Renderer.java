package playback;

/**
 * The type of a renderer.
 */
public interface Renderer {
}
