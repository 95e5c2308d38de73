/*
 * Pager adapter over two or three fixed views with titles. The same View objects are added to and
 * removed from the container each time, rather than being recreated.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class ViewPagerAdapter extends PagerAdapterBase {
    private View[] views = new View[3];
    private String[] titles;

    public ViewPagerAdapter(final View view1, final String title1, final View view2, final String title2, final View view3, final String title3) {
        views[0] = view1;
        views[1] = view2;
        views[2] = view3;
        titles = new String[3];
        titles[0] = title1;
        titles[1] = title2;
        titles[2] = title3;
    }

    @Override
    public final int getCount() {
        // A null third view means two pages, so views[2] and titles[2] are never reached in that
        // case.
        return (views[2] != null) ? 3 : 2;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return titles[position];
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        View view = views[position];
        // The view must have been removed by destroyItem first, because ViewGroup.addView throws
        // IllegalStateException for a view that already has a parent.
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position) {
        container.removeView(views[position]);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }
}
