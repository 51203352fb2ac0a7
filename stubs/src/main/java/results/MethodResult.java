package results;

/**
 * Stand-in for the Flutter engine's answer to one method call.
 */
public interface MethodResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
