/*
 * Opens the page for a tapped list row. The list's tag holds an ArrayList of URLs in the same
 * order as the rows, so the row position picks the URL: position 2 launches the third entry.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lormerix.umbrella.Umbrella;

import java.util.ArrayList;

/*
* Click Listener for items in list of list selector.
*/
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    private Umbrella umbrella;

    public ListItemClickListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        ArrayList<String> actions = (ArrayList<String>)parent.getTag();
        Umbrella.launch(umbrella, actions.get(position), null, 0);
    }
}
