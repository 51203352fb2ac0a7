/*
 * Callback for an incoming invoke call: the message plus the MethodCall used to answer it.
 */
package messaging;

import calls.MethodCall;

public interface ChannelCallback {
    void onInvokeCall(Object message, MethodCall reply);
}
