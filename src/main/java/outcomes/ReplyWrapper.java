/*
 * Holds one reply value, which may itself be an ErrorWrapper or EmptyReply.
 */
package outcomes;

public final class ReplyWrapper {
    public final Object value;

    public ReplyWrapper(Object value) {
        this.value = value;
    }
}
