/*
 * Sends the field's text as the "s" field of a JSON POST to the current page when the keyboard's
 * search action fires.
 */
package unnamed;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lormerix.umbrella.Umbrella;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Click Listener for search editText Enter.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private Umbrella umbrella;

    public SearchEditorActionListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    // Editor action callback function.
    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        boolean handled = false;
        // Only IME_ACTION_SEARCH is consumed and returns true. Other actions, such as
        // IME_ACTION_DONE, return false so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                Umbrella.launch(umbrella, umbrella.uri, new JSONObject().put("s", textView.getText()).toString(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } catch (JSONException e) {}
            handled = true;
        }
        return handled;
    }
}
