/*
 * Opens the page whose URL is the clicked view's tag, with no POST data and no extra intent flags.
 */
package unnamed;

import android.view.View;

import com.lormerix.umbrella.Umbrella;

public final class TagClickListener implements View.OnClickListener {
    private Umbrella umbrella;

    public TagClickListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onClick(final View view) {
        Umbrella.launch(umbrella, (String)view.getTag(), null, 0);
    }
}
