/*
 * Handles the buttons on a form page according to the clicked view's string tag. "cancel" closes
 * the screen, and "save" sends the form as JSON to the current page URL. "setting" stores the
 * connection settings locally and restarts the app, and any other tag is opened as a URL. Form
 * values are collected from umbrella.container, keyed by each row's view id as a string.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lormerix.umbrella.R;
import com.lormerix.umbrella.Umbrella;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Click Listener for Save/Cancel Buttons.
*/
public final class SaveSettingsClickListener implements View.OnClickListener {
    private Umbrella umbrella;

    public SaveSettingsClickListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onClick(final View view) {
        String tag = (String)view.getTag();
        if (tag.equals("cancel")) {
            // Close without save
            umbrella.finish();
        } else if (tag.equals("save") || tag.equals("setting")) {
            try {
                // Save changes
                JSONObject data = new JSONObject();
                View child, value;
                for (int i = 0; i < umbrella.container.getChildCount(); i++) {
                    child = umbrella.container.getChildAt(i);
                    if (child instanceof LinearLayout) {
                        // A row's value is its second child, or its first child when there is only
                        // one. An EditText gives its text, a Spinner gives its selected index, and
                        // a Button gives its label.
                        value = ((LinearLayout)child).getChildAt(1);
                        if (value == null)
                            value = ((LinearLayout)child).getChildAt(0);
                        if (value instanceof EditText)
                            data.put(Integer.toString(child.getId()), ((EditText)value).getText().toString());
                        if (value instanceof Spinner)
                            data.put(Integer.toString(child.getId()), ((Spinner)value).getSelectedItemPosition());
                        if (value instanceof Button)
                            data.put(Integer.toString(child.getId()), ((Button)value).getText().toString());
                    }
                }
                if (tag.equals("save"))
                    Umbrella.launch(umbrella, umbrella.uri, data.toString(), 0);
                else {
                    // The settings form needs rows with ids 1 to 4, holding URL, username,
                    // password and theme. If any is missing, a JSONException is thrown and the
                    // save error is shown.
                    SharedPreferences.Editor settings = umbrella.getPreferences(Activity.MODE_PRIVATE).edit();
                    //noinspection SpellCheckingInspection
                    String url = data.getString("1"), pass = data.getString("3");
                    Umbrella.username = data.getString("2");
                    // The stored URL always ends with a slash, so "abc" is saved as "abc/".
                    settings.putString("URL", url.endsWith("/") ? url : url + "/");
                    settings.putString("Username", Umbrella.username);
                    // An empty password keeps the previously stored value. Otherwise only the md5
                    // of the username just entered, the realm and the password is stored.
                    if (!pass.equals(""))
                        settings.putString("Password", Umbrella.md5(Umbrella.username + ":Umbrella:" + pass));
                    //noinspection SpellCheckingInspection
                    settings.putInt("Theme", data.getInt("4"));
                    settings.commit();
                    Toast.makeText(view.getContext(), R.string.settingssaved, Toast.LENGTH_LONG).show();
                    // serverUrl is cleared and the cache files are deleted, so no page cached
                    // under the old settings is reused after the restart.
                    Umbrella.serverUrl = null;
                    for (File file : Umbrella.cacheDir.listFiles())
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    umbrella.startActivity(new Intent(umbrella, Umbrella.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            } catch (JSONException e) {
                Toast.makeText(view.getContext(), R.string.saveerror, Toast.LENGTH_LONG).show();
            }
        } else
            Umbrella.launch(umbrella, tag, null, 0);
    }
}
