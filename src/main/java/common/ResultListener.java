/*
 * Listener with one callback per payload type; the raw List parameter accepts any list, so element
 * types are not checked.
 */
package common;

import java.util.List;

import text.ClipHolder;

public interface ResultListener {
    void onValueChanged(ValueHolder value);

    void onFieldChanged(FieldHolder field);

    void onClipChanged(ClipHolder clip);

    void onItemChanged(ItemHolder item);

    void onListChanged(List list);
}
