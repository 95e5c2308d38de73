/*
 * Declares callbacks on an untyped target object: creating it from a Context, resizing, releasing,
 * drawing it onto a Canvas, scaling it and querying it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

interface ViewAdapterCallback
{
    Object createTarget(Context context);
    void resize(Object target, int width, int height);
    void release(Object target);
    boolean drawTo(Object target, Canvas canvas);
    boolean isEnabled(Object target);
    boolean applyScale(Object target, float scale);
    boolean isActive(Object target);
}
