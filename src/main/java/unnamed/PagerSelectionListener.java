/*
 * Turns a page swipe into navigation. Selecting position 0 launches umbrella.previousUrl and any
 * other position launches umbrella.nextUrl; both clear the activities above and skip the
 * transition animation.
 */
package unnamed;

import android.content.Intent;

import com.lormerix.umbrella.Umbrella;

/*
* Page change listener that loads the previous or the next page.
*/
public final class PagerSelectionListener extends PageChangeListenerBase {
    private Umbrella umbrella;

    public PagerSelectionListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onPageSelected(final int position) {
        Umbrella.launch(umbrella, (position == 0) ? umbrella.previousUrl : umbrella.nextUrl, null, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }
}
