/*
 * Routes PagerAdapter's three-argument destroyItem to an abstract two-argument form and discards
 * the page object. Because the routing method is final, subclasses cannot bypass it.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

// Pager adapter whose subclasses remove a page by its position alone.
public abstract class PagerAdapterBase extends PagerAdapter {
    public abstract void destroyItem(final ViewGroup container, final int position);

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        destroyItem(container, position);
    }
}
