/*
 * Single shared value for a reply that succeeded with nothing to carry.
 */
package outcomes;

public enum EmptyReply {
    INSTANCE
}
