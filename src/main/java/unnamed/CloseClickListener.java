/*
 * Finishes the given Umbrella activity when the attached view is clicked, which closes the current
 * screen.
 */
package unnamed;

import android.view.View;

import com.lormerix.umbrella.Umbrella;

/*
* Click Listener for Close Button.
*/
public final class CloseClickListener implements View.OnClickListener {
    private Umbrella umbrella;

    public CloseClickListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onClick(final View view) {
        umbrella.finish();
    }
}
