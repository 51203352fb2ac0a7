/*
 * Supplier-style callback that returns one object when asked.
 */
package messaging;

public interface StreamHandler {
    Object get();
}
