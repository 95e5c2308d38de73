/*
 * A ViewPager that installs the compat accessibility bridge and relays each page selection to the
 * pageListener field, which callers can replace.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

// Swipeable pager of a paged screen; pageListener hears each page that it settles on.
public final class NavLayout extends ViewPager {
    public PageChangeListenerBase pageListener;

    public NavLayout(final Context context) {
        super(context);
        // The platform calls the compat object's bridge, so the bridge is what gets installed,
        // cast to the platform delegate type.
        setAccessibilityDelegate((View.AccessibilityDelegate)new AccessibilityDelegateCompat().bridge);
        setOnPageChangeListener(new PageChangeListenerBase() {
            @Override
            public void onPageSelected(final int position) {
                // The field is read on every selection, so a listener set later takes effect at
                // once. A null listener is skipped.
                if (pageListener != null)
                    pageListener.onPageSelected(position);
            }
        });
    }

    public final void setPagerAdapter(final PagerAdapterBase adapter) {
        setAdapter(adapter);
    }

    public final void selectPage(final int page) {
        setCurrentItem(page);
    }
}
