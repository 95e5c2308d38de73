/*
 * Submits a search. The text of the EditText at index 0 of the button's parent LinearLayout
 * becomes the "s" field of a JSON POST body, which is sent to the current page URL while clearing
 * the activities above it. If building the JSON throws, nothing is launched.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lormerix.umbrella.Umbrella;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Click Listener for filter button.
 */
public final class SearchClickListener implements View.OnClickListener {
    private Umbrella umbrella;

    public SearchClickListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    // Click button callback function.
    @Override
    public final void onClick(final View view) {
        try {
            Umbrella.launch(umbrella, umbrella.uri, new JSONObject().put("s", ((EditText)((LinearLayout)view.getParent()).getChildAt(0)).getText()).toString(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (JSONException e) {}
    }
}
