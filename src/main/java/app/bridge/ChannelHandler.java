/*
 * Callback that receives the single wrapped reply of a channel call.
 */
package app.bridge;

import outcomes.ReplyWrapper;

public interface ChannelHandler {
    void onResult(ReplyWrapper reply);
}
