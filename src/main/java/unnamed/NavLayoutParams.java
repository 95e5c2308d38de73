package unnamed;

import android.support.v4.view.ViewPager;

// Layout parameters of a view placed in a NavLayout, such as its HeaderView.
public final class NavLayoutParams extends ViewPager.LayoutParams {
}
