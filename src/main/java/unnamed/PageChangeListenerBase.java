package unnamed;

import android.support.v4.view.ViewPager;

// Page change listener that only needs onPageSelected.
public abstract class PageChangeListenerBase extends ViewPager.SimpleOnPageChangeListener {
}
