/*
 * Handler for secure-storage method calls, answering through the given result.
 */
package platform;

import calls.MethodCall;
import results.MethodResult;

public interface PlatformHandler {
    void onSecureStorageCall(MethodCall call, MethodResult result);
}
