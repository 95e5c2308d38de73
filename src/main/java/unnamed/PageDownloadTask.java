/*
 * Loads a page off the UI thread. loadPage fetches the page JSON through fetchContent, then
 * fetches every user file that the page's entries refer to into umbrella.userData. onPostExecute
 * then hands the page JSON to Umbrella.showLayout. fetchContent chooses between a cache file under
 * Umbrella.cacheDir and an HTTP request to Umbrella.serverUrl. It calls publishProgress just
 * before contacting the server, so the progress dialog appears only when a download actually
 * happens.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.lormerix.umbrella.R;
import com.lormerix.umbrella.Umbrella;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* It handles server queries in background and updates the UI after download completes.
*/
/** @noinspection deprecation*/
public final class PageDownloadTask extends AsyncTask<String, Void, String> {
    /**
     * The activity this task reports into; DownloadCancelListener also reads it to finish that
     * activity.
     */
    final Umbrella umbrella;

    public PageDownloadTask(Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    // This function returns the JSON data of a page, from the cache or from the server.
    private String fetchContent(String url, final String parameters, final boolean preferCache, boolean allowRetry) {
        // Each pass tries the cache and then the server. When the first server attempt fails with
        // allowRetry true, the loop runs exactly once more; a second failure returns a stub page
        // with an error title and an empty controls array, so callers always get parseable JSON.
        for(;;) {
            int read;
            String content;
            // url serves both as a path under the cache directory and as a suffix of serverUrl.
            // For a missing file lastModified is 0, so the age comes out huge and the file never
            // counts as fresh.
            File file = new File(Umbrella.cacheDir, url);
            if (parameters == null) {
                long time = System.currentTimeMillis() - file.lastModified();
                NetworkInfo activeNetwork = ((ConnectivityManager)umbrella.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // The cache is used when preferCache is set, when the file is fresh, or when no
                // connected network exists. For example, a file written 5 minutes ago gives 300000
                // ms, which is below 1200000, so it is read from disk. POST requests (non-null
                // parameters) skip this block entirely.
                if (preferCache || time < 20 * DateUtils.MINUTE_IN_MILLIS || activeNetwork == null || !activeNetwork.isConnected()) // use cached data
                    try {
                        StringBuilder result = new StringBuilder();
                        final InputStream input = new FileInputStream(file);
                        // Each byte becomes one char from 0 to 255. This matches the ISO-8859-1
                        // encoding used when the cache is written, so the cached text reads back
                        // exactly as it was downloaded.
                        while ((read = input.read()) != -1)
                            result.append((char)read);
                        input.close();
                        return result.toString();
                    } catch (Exception e) {
                        // File can't be accessed for some reason, get data from server.
                    }
            }
            // Runs before every network attempt, including the retry.
            publishProgress(); // Report to UI Thread
            try {
                final HttpURLConnection connection = (HttpURLConnection)new URL(Umbrella.serverUrl + url).openConnection();

                // The Authorization header is sent only when a username is set. The first hash
                // covers the method and path, and the second combines it with Umbrella.password
                // under the fixed realm "Umbrella".
                if (!Umbrella.username.equals("")) {
                    content = (parameters == null) ? "GET:/" + url : "POST:/" + url;
                    content = Umbrella.md5(content);
                    content = Umbrella.md5(Umbrella.password + ":Umbrella:" + content);
                    // Backslashes are escaped before quotes, so the backslashes added for quotes
                    // are not doubled: a"b becomes a\"b.
                    content = "Digest username=\"" + Umbrella.username.replace("\\", "\\\\").replace("\"", "\\\"") + "\",realm=\"Umbrella\",nonce=\"Umbrella\",uri=\"/" + url + "\",response=\"" + content + "\"";
                    connection.setRequestProperty("Authorization", content);
                }
                // setDoOutput must be called before getOutputStream. The body is written as
                // ISO-8859-1 bytes.
                if (parameters != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    final OutputStream output = connection.getOutputStream();
                    output.write(parameters.getBytes("ISO-8859-1"));
                    output.close();
                }
                String contentType = connection.getContentType();
                // Only the exact value "application/json" is accepted. A null type, or any other
                // string including one with parameters appended, is treated as a failure and leads
                // to disconnect and retry.
                if (contentType != null && contentType.equals("application/json")) {
                    StringBuilder result = new StringBuilder();
                    final InputStream input = connection.getInputStream();
                    while ((read = input.read()) != -1)
                        result.append((char)read);
                    input.close();
                    content = result.toString();
                    // Only GET responses are cached. Rewriting the file also updates its
                    // modification time, which restarts the 20-minute freshness window.
                    if (parameters == null) {
                        FileOutputStream output = new FileOutputStream(file);
                        output.write(content.getBytes("ISO-8859-1"));
                        output.close();
                    }
                    return content;
                }
                connection.disconnect();
            } catch (Exception e) {
            }
            if (!allowRetry)
                return "{\"title\":\"" + umbrella.getResources().getString(R.string.error) + " HTTP\",\"controls\":[]}";
            allowRetry = false;
        }
    }

    // Download the page and the user data it refers to.
    private String loadPage(final String... params) {
        // params[0] is the page URL and params[1] is the POST body or null, so execute needs both
        // arguments.
        String result = fetchContent(params[0], params[1], false, true);
        try {
            // Parse JSON and load additional data if needed.
            final JSONObject data = new JSONObject(result);
            // Entries are taken from "listview" when present, otherwise from "controls". If both
            // are missing, the exception is caught below and the page is returned unchanged.
            JSONArray array = data.optJSONArray("listview");
            if (array == null)
                array = data.getJSONArray("controls");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject jsonObject = array.getJSONObject(i);
                // optInt gives 0 when "user" is absent, so only positive ids are fetched. These
                // fetches prefer the cache, so a user file is downloaded only when no cached copy
                // can be read.
                final int user = jsonObject.optInt("user");
                if (user > 0)
                    umbrella.userData.put(user, fetchContent(user + ".json", null, true, true));
                try {
                    // An entry without a "users" array throws here; the exception is caught for
                    // that entry alone, and the loop continues with the next one.
                    final JSONArray users = jsonObject.getJSONArray("users");
                    for (int j = 0; j < users.length(); j++) {
                        final int user_i = users.getInt(j);
                        umbrella.userData.put(user_i, fetchContent(user_i + ".json", null, true, true));
                    }
                } catch (JSONException e) {

                }
            }
        } catch (JSONException e) {

        }
        // The page JSON is returned whether or not parsing succeeded; user data reaches the UI
        // only through umbrella.userData.
        return result;
    }

    // Download data in background, don't block the UI
    @Override
    protected final String doInBackground(final String... url) {
        return loadPage(url);
    }

    // Update the UI after data is collected from server.
    @Override
    protected final void onPostExecute(final String result) {
        // The layout is built before the dialog is dismissed.
        Umbrella.showLayout(umbrella, result);
        Umbrella.dismissProgress(umbrella);
    }

    // Show a cancelable progress dialog while loading data from server
    @Override
    protected final void onProgressUpdate(final Void... progress) {
        // The dialog is set up only while loading is true and a dialog exists. Clearing loading
        // stops later publishProgress calls, such as user file downloads or retries, from showing
        // it again.
        if (umbrella.loading)
            if (umbrella.progressDialog != null) {
                umbrella.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
                umbrella.progressDialog.setCancelable(true);
                umbrella.progressDialog.setMessage(umbrella.getResources().getString(R.string.downloading));
                umbrella.progressDialog.show();
                umbrella.loading = false;
            }
    }
}
