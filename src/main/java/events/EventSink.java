/*
 * Consumer that takes one value of any type.
 */
package events;

public interface EventSink {
    void accept(Object value);
}
