/*
 * Opens a page when the user changes a spinner's choice. It ignores the selection that a spinner
 * reports on its own after setup.
 */
package unnamed;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.lormerix.umbrella.R;
import com.lormerix.umbrella.Umbrella;

/*
 * Callback function for Spinners (DropDown).
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private Umbrella umbrella;

    public SpinnerSelectionListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {
        // The spinner's id doubles as a marker. NO_ID means this is the initial call, and setting
        // R.id.fake makes every later call navigate.
        if (parent.getId() == View.NO_ID) {
            // First selection after setup, only mark the spinner.
            parent.setId(R.id.fake);
        } else {
            // Get stored data.
            SparseArray<String> actions = (SparseArray<String>)parent.getTag();
            // Tag key 1 holds a URL suffix: position 2 with suffix "s" launches "2s".
            Umbrella.launch(umbrella, position + actions.get(1), null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
        //no need to do anything
    }
}
