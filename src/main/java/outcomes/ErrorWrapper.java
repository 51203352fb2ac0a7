/*
 * Holds the throwable of a failed reply so that it can travel as a reply value.
 */
package outcomes;

public final class ErrorWrapper {
    public final Throwable error;

    public ErrorWrapper(Throwable error) {
        this.error = error;
    }
}
