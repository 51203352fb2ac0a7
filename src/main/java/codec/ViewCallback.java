/*
 * Callback asking whether a view matches any class in a set.
 */
package codec;

import android.view.View;

public interface ViewCallback {
    boolean matchesAnyClass(View view);
}
