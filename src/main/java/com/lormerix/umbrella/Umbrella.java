/*
 * Renders a server-described page from a JSON string, either as a list of navigation rows or as a
 * vertical form of captioned controls inside a scroll view. The static settings (server URL,
 * credentials, theme, cache directory) are shared by every instance in the process: onCreate loads
 * them once, then either builds a settings form through the same JSON renderer or starts a
 * PageDownloadTask for the requested URI. The static helpers showLayout, dismissProgress and
 * launch take the activity as a parameter, so the listener and task classes can render results,
 * close the dialog and open further pages. buildLayout reads per-user fields through the small
 * helpers backed by userData, and relayoutRows arranges form rows after every build and on
 * configuration changes. Options menu item 0 reopens the settings form and item 1 clears the
 * cache.
 */
package com.lormerix.umbrella;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CloseClickListener;
import unnamed.DateButtonClickListener;
import unnamed.ListItemClickListener;
import unnamed.NavLayout;
import unnamed.NavLayoutParams;
import unnamed.PageDownloadTask;
import unnamed.PagerSelectionListener;
import unnamed.SaveSettingsClickListener;
import unnamed.SearchClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.SimpleListAdapter;
import unnamed.SpinnerSelectionListener;
import unnamed.TagClickListener;
import unnamed.TintedSpinnerAdapter;
import unnamed.ViewPagerAdapter;
import unnamed.HeaderView;

public class Umbrella extends Activity {

    /**
     * Shared by all instances; onCreate reads them from preferences only while serverUrl is still
     * null, and an empty serverUrl makes onCreate show the settings form instead of loading a
     * page.
     */
    public static String serverUrl;
    public static String username;
    public static String password;
    /**
     * Preference value where 0 selects the dark platform theme and any other value selects the
     * light one, at whichever API level applies.
     */
    private static int theme;
    /**
     * Set on first start; onCreate prunes files in it older than a week and menu item 1 empties
     * it.
     */
    public static File cacheDir;
    /**
     * Maps user ids to JSON object text with firstname, prefix, lastname, gender and date; this
     * class only reads it. A missing id yields "", which does not parse, so every helper returns
     * its empty default.
     */
    public SparseArray<String> userData = new SparseArray<String>();
    /**
     * Vertical column inside scrollView; in form mode each control adds one row here, and
     * relayoutRows rearranges rows that hold a caption plus a field.
     */
    public LinearLayout container;
    private ScrollView scrollView;
    /**
     * Set to true in onCreate right after the page download is started.
     */
    public boolean loading;
    public View currentView;
    public ProgressDialog progressDialog;
    /**
     * Page requested from the server; defaults to index.json when the intent carries no URI extra.
     */
    public String uri;
    /**
     * Taken from the page's gonext and golast keys; when both are empty, buildLayout adds no
     * pager.
     */
    public String nextUrl;
    public String previousUrl;

    /**
     * Joins firstname, optional prefix and lastname with single spaces, e.g. X, van, Y gives "X
     * van Y" and X, no prefix, Y gives "X Y"; unparsable data gives "".
     */
    private String getFullName(final int user) {
        String name = "";
        try {
            final JSONObject object = new JSONObject(userData.get(user, ""));
            String prefix = object.optString("prefix");
            if (!prefix.equals(""))
                prefix = " " + prefix;
            name = object.optString("firstname") + prefix +
                    " " + object.optString("lastname");
        } catch (final JSONException ignored) {}
        return name;
    }

    /**
     * Lowercase hex MD5 of the string's default-charset bytes, or "" when the platform lacks MD5.
     */
    public static String md5(final String string) {
        return computeMd5Hex(string);
    }

    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public static void dismissProgress(final Umbrella context) {
        context.dismissProgress();
    }

    public static void showLayout(final Umbrella umbrella,
            final String result) {
        umbrella.buildLayout(result);
    }

    /**
     * Starts a new instance of this activity for uri; a null data leaves out the POST extra, so
     * the new instance passes null to its download task, and flags 0 keeps the default launch
     * flags.
     */
    public static void launch(final Umbrella context, final String uri,
                              final String data, final int flags) {
        final Intent intent = new Intent(context, Umbrella.class);
        intent.putExtra("URI", uri);
        if (data != null)
            intent.putExtra("POST", data);
        if (flags != 0)
            intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Any JSONException thrown by a required key (title, go, controls, or a spinner's users) ends
     * the whole build and falls through to the error title at the end.
     */
    private void buildLayout(final String result) {
        LinearLayout.LayoutParams layout;
        Button submitButton;
        EditText inputText;
        Spinner spinner;
        JSONObject object;
        TextView textView;
        LinearLayout linearLayout;
        String label;
        String value;
        String prefix;
        String lastname;
        String gender;
        String date;
        int user;
        int cl_color;
        int cf_color;
        int c_color;
        SparseArray<Object> spinnerTag;
        GradientDrawable gradientDrawable;
        try {
            // The page must provide a title; optJSONArray leaves array null when listview is
            // absent, which selects form mode below.
            object = new JSONObject(result);
            final JSONArray array = object.optJSONArray("listview");
            setTitle(object.getString("title"));
            gradientDrawable = null;
            // cb lists the gradient colours from top to bottom; the loop fills the array from the
            // last index down, and any bad entry leaves gradientDrawable null so no background is
            // set.
            try {
                final JSONArray cb = object.getJSONArray("cb");
                int i = cb.length();
                final int[] colors = new int[i];
                while (--i >= 0)
                    colors[i] = cb.getInt(i) | 0xFF000000;
                gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM, colors);
            } catch (final JSONException ignored) {}
            if (gradientDrawable != null)
                scrollView.setBackgroundDrawable(gradientDrawable);
            // cl colours captions, cf tints field and button backgrounds and c colours their text.
            // Zero means unset, which is unambiguous because a given value, even black 0, becomes
            // 0xFF000000 after the OR.
            cl_color = 0;
            try {
                cl_color = object.getInt("cl") | 0xFF000000;
            } catch (final JSONException ignored) {}
            cf_color = 0;
            try {
                cf_color = object.getInt("cf") | 0xFF000000;
            } catch (final JSONException ignored) {}
            c_color = 0;
            try {
                c_color = object.getInt("c") | 0xFF000000;
            } catch (final JSONException ignored) {}
            if (array != null) {
                final ListView view = new ListView(this);
                // The page's content colour is stored as the list view's id.
                view.setId(c_color);
                final ArrayAdapter<String> adapter = new SimpleListAdapter(
                        this);
                // Holds one go target per clickable list position; a search header adds a null
                // placeholder so that header positions and goList indexes stay aligned.
                final ArrayList<String> goList = new ArrayList<String>();
                if (gradientDrawable != null) {
                    view.setBackgroundDrawable(gradientDrawable);
                    // A transparent cache colour hint keeps the gradient visible behind the list
                    // while it scrolls.
                    view.setCacheColorHint(Color.TRANSPARENT);
                }
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);
                    String text = item.optString("text");
                    final String go = item.getString("go");
                    // A positive user id replaces the row text with that user's full name.
                    user = item.optInt("user");
                    if (user > 0)
                        text = getFullName(user);
                    // A search entry becomes a header row holding a weighted input field and a
                    // search button, both handled by listeners that receive this activity.
                    if (go.equals("search")) {
                        linearLayout = new LinearLayout(this);
                        inputText = new EditText(this);
                        submitButton = new Button(this);
                        if (c_color != 0) {
                            inputText.setTextColor(c_color);
                            inputText.setHintTextColor(c_color);
                            submitButton.setTextColor(c_color);
                        }
                        if (cf_color != 0) {
                            inputText.getBackground().setColorFilter(
                                    cf_color, PorterDuff.Mode.MULTIPLY);
                            submitButton.getBackground().setColorFilter(
                                    cf_color, PorterDuff.Mode.MULTIPLY);
                        }
                        inputText.setSingleLine();
                        inputText.setGravity(Gravity.CENTER);
                        inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                        inputText.setText(text);
                        inputText.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT, 1));
                        inputText.setOnEditorActionListener(new SearchEditorActionListener(this));
                        submitButton.setText(R.string.search);
                        // setAllCaps needs API 14, so older devices keep the platform's default
                        // button text case.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            submitButton.setAllCaps(false);
                        submitButton
                                .setOnClickListener(new SearchClickListener(this));
                        linearLayout.addView(inputText);
                        linearLayout.addView(submitButton);
                        goList.add(null);
                        view.addHeaderView(linearLayout);
                    } else if (go.equals("cancel")) {
                        submitButton = new Button(this);
                        if (c_color != 0)
                            submitButton.setTextColor(c_color);
                        if (cf_color != 0) {
                            submitButton.getBackground().setColorFilter(
                                    cf_color, PorterDuff.Mode.MULTIPLY);
                        }
                        submitButton.setText(text);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            submitButton.setAllCaps(false);
                        submitButton.setOnClickListener(new CloseClickListener(this));
                        view.addFooterView(submitButton);
                    } else {
                        goList.add(go);
                        adapter.add(text);
                    }
                }
                view.setOnItemClickListener(new ListItemClickListener(this));
                // The tag is the only place goList is kept for the item click listener.
                view.setTag(goList);
                view.setAdapter(adapter);
                setContentView(view);
                // List pages ignore controls and the pager keys.
                return;
            }
            // In form mode controls is required; the shared layout parameters make fields and
            // buttons fill the row width.
            final JSONArray controls = object.getJSONArray("controls");
            layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Each control builds one row: an optional caption TextView followed by at most one
            // field, except type 0, whose button goes straight into container.
            for (int i = 0; i < controls.length(); i++) {
                label = "";
                value = "";
                prefix = "";
                lastname = "";
                gender = "";
                date = "";
                // The per-user values are reset here so that a control without a user id does not
                // reuse the previous control's names.
                textView = new TextView(this);
                linearLayout = new LinearLayout(this);
                final JSONObject control = controls.getJSONObject(i);
                String text = control.optString("text");
                final int type_id = control.optInt("type");
                user = control.optInt("user");
                // a control's own colours override the page colours
                int control_cl = cl_color;
                int control_cf = cf_color;
                int control_c = c_color;
                try {
                    control_cl = control.getInt("cl") | 0xFF000000;
                } catch (final JSONException ignored) {}
                try {
                    control_cf = control.getInt("cf") | 0xFF000000;
                } catch (final JSONException ignored) {}
                try {
                    control_c = control.getInt("c") | 0xFF000000;
                } catch (final JSONException ignored) {}
                String age = "";
                // set when the text was replaced by a user field other than the full name
                boolean substituted = false;
                // The keywords user, firstname, prefix, lastname, gender, date and age in text are
                // replaced by that user's value, e.g. text "age" becomes "N years". All values are
                // computed even when unused, because the caption check below needs them.
                if (user > 0) {
                    label = getFullName(user);
                    if (text.equals("user"))
                        text = label;
                    value = getFirstName(user);
                    if (text.equals("firstname")) {
                        text = value;
                        substituted = true;
                    }
                    prefix = getPrefix(user);
                    if (text.equals("prefix")) {
                        text = prefix;
                        substituted = true;
                    }
                    lastname = getLastName(user);
                    if (text.equals("lastname")) {
                        text = lastname;
                        substituted = true;
                    }
                    gender = getGenderLabel(user);
                    if (text.equals("gender")) {
                        text = gender;
                        substituted = true;
                    }
                    date = getFormattedDate(user);
                    if (text.equals("date")) {
                        text = date;
                        substituted = true;
                    }
                    age = getAgeLabel(user);
                    if (text.equals("age")) {
                        text = age;
                        substituted = true;
                    }
                }
                // The row takes the control's id, or 0 when it has none.
                linearLayout.setId(control.optInt("id"));
                // A control without a label gets no caption, so its row has a single child and
                // relayoutRows leaves it alone.
                try {
                    String caption = control.getString("label");
                    // Caption keywords are replaced only when getFullName produced a name for a
                    // user id.
                    if (!label.equals("")) {
                        if (caption.equals("user"))
                            caption = label;
                        if (caption.equals("firstname"))
                            caption = value;
                        if (caption.equals("prefix"))
                            caption = prefix;
                        if (caption.equals("lastname"))
                            caption = lastname;
                        if (caption.equals("gender"))
                            caption = gender;
                        if (caption.equals("date"))
                            caption = date;
                        if (caption.equals("age"))
                            caption = age;
                    }
                    if (control_cl != 0)
                        textView.setTextColor(control_cl);
                    textView.setText(caption);
                    linearLayout.addView(textView);
                } catch (final JSONException ignored) {}
                // A missing type reads as 0, so such controls become submit buttons.
                switch (type_id) {
                    // This button is added to container directly, ahead of its row, and requires a
                    // go tag; without one, getString throws and the rest of the page is dropped.
                    case 0:
                        submitButton = new Button(this);
                        submitButton
                                .setOnClickListener(new SaveSettingsClickListener(this));
                        if (control_c != 0)
                            submitButton.setTextColor(control_c);
                        if (control_cf != 0) {
                            submitButton.getBackground().setColorFilter(
                                    control_cf, PorterDuff.Mode.MULTIPLY);
                        }
                        submitButton.setText(text);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            submitButton.setAllCaps(false);
                        submitButton.setTag(control.getString("go"));
                        container.addView(submitButton);
                        break;
                    // Type 1 shows read-only text, clickable with its go tag when go is set; with
                    // empty, unsubstituted text only the caption remains, centred across the row.
                    case 1:
                        if (!text.equals("") || substituted) {
                            final String go = control.optString("go");
                            textView = new TextView(this);
                            if (control_c != 0)
                                textView.setTextColor(control_c);
                            textView.setText(text);
                            if (!go.equals("")) {
                                textView.setOnClickListener(new TagClickListener(this));
                                textView.setTag(go);
                            }
                            textView.setLayoutParams(layout);
                            linearLayout.addView(textView);
                        } else {
                            textView.setLayoutParams(layout);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                        break;
                    // Type 2 is an input field: multi sets the maximum line count and otherwise it
                    // is single-line, input sets the input type, and readonly above 0 removes the
                    // key listener so typing has no effect.
                    case 2:
                        inputText = new EditText(this);
                        try {
                            inputText.setMaxLines(control.getInt("multi"));
                        } catch (final JSONException ignored) {
                            inputText.setSingleLine();
                        }
                        try {
                            inputText.setInputType(control.getInt("input"));
                        } catch (final JSONException ignored) {}
                        if (control_c != 0) {
                            inputText.setTextColor(control_c);
                            inputText.setHintTextColor(control_c);
                        }
                        if (control_cf != 0) {
                            inputText.getBackground().setColorFilter(
                                    control_cf, PorterDuff.Mode.MULTIPLY);
                        }
                        inputText.setText(text);
                        inputText.setHint(control.optString("hint"));
                        if (control.optInt("readonly") > 0)
                            inputText.setKeyListener(null);
                        inputText.setLayoutParams(layout);
                        linearLayout.addView(inputText);
                        break;
                    // Type 3 is a button handled by DateButtonClickListener, carrying go in its
                    // tag.
                    case 3:
                        submitButton = new Button(this);
                        if (control_c != 0)
                            submitButton.setTextColor(control_c);
                        if (control_cf != 0) {
                            submitButton.getBackground().setColorFilter(
                                    control_cf, PorterDuff.Mode.MULTIPLY);
                        }
                        submitButton.setText(text);
                        submitButton.setTag(control.optString("go"));
                        submitButton.setOnClickListener(new DateButtonClickListener(this));
                        submitButton.setLayoutParams(layout);
                        linearLayout.addView(submitButton);
                        break;
                    // Type 4 is a spinner whose tag is a SparseArray: key 0 holds the content
                    // colour and key 1 the go target, which is added only when a selection
                    // listener is attached. Entries come from items, or from the users id list as
                    // full names when items is absent.
                    case 4:
                        spinner = new Spinner(this);
                        spinnerTag = new SparseArray<>();
                        spinnerTag.append(0, control_c);
                        spinner.setTag(spinnerTag);
                        final ArrayAdapter<String> adapter = new TintedSpinnerAdapter(this);
                        try {
                            final JSONArray items = control.getJSONArray("items");
                            for (int j = 0; j < items.length(); j++)
                                adapter.add(items.getString(j));
                        } catch (final JSONException ignored) {
                            final JSONArray users = control.getJSONArray("users");
                            for (int j = 0; j < users.length(); j++)
                                adapter.add(getFullName(users.getInt(j)));
                        }
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        if (control_cf != 0) {
                            spinner.getBackground().setColorFilter(control_cf,
                                                                   PorterDuff.Mode.MULTIPLY);
                        }
                        // select is the initial position and defaults to 0.
                        spinner.setSelection(control.optInt("select"));
                        final String go = control.optString("go");
                        if (!go.equals("")) {
                            spinnerTag.append(1, go);
                            spinner.setTag(spinnerTag);
                            spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
                        }
                        spinner.setLayoutParams(layout);
                        linearLayout.addView(spinner);
                }
                container.addView(linearLayout);
            }
            // Run after all rows exist, because the common caption width depends on every caption.
            relayoutRows();
            // Without golast or gonext the page stays a plain scroll view.
            previousUrl = object.optString("golast");
            nextUrl = object.optString("gonext");
            if (previousUrl.equals("") && nextUrl.equals(""))
                return;
            // Empty placeholder shown on the neighbour pages while the user swipes toward the
            // previous or next link.
            final LinearLayout extraView = new LinearLayout(this);
            final String lastLabel = object.optString("last");
            int page = 0;
            final ViewPagerAdapter pagerAdapter;
            // The adapter takes up to three view and label pairs in page order. The current page
            // sits after the previous placeholder, so the start page is 1 when golast is set and 0
            // when only gonext is.
            if (!previousUrl.equals("") && nextUrl.equals("")) {
                pagerAdapter = new ViewPagerAdapter(
                        extraView, lastLabel, scrollView,
                        getTitle().toString(), null, null);
                page = 1;
            } else {
                final String nextLabel = object.optString("next");
                if (!nextUrl.equals("") && previousUrl.equals("")) {
                    pagerAdapter = new ViewPagerAdapter(
                        scrollView, getTitle().toString(), extraView,
                        nextLabel, null, null);
                } else {
                    pagerAdapter = new ViewPagerAdapter(
                        extraView, lastLabel, scrollView,
                        getTitle().toString(), extraView, nextLabel);
                    page = 1;
                }
            }
            // The scroll view moves into the pager, so the gradient is set again on the wrapper,
            // and page changes go to a PagerSelectionListener for this activity.
            final NavLayout navLayout = new NavLayout(this);
            if (gradientDrawable != null)
                navLayout.setBackgroundDrawable(gradientDrawable);
            navLayout.setPagerAdapter(pagerAdapter);
            navLayout.selectPage(page);
            navLayout.pageListener = new PagerSelectionListener(this);
            // The header sits at the top of the pager at full width; cl is applied after c, so
            // when both are set cl is applied last.
            final HeaderView headerView = new HeaderView(this);
            final NavLayoutParams labelLayout = new NavLayoutParams();
            labelLayout.height = LayoutParams.WRAP_CONTENT;
            labelLayout.width = LayoutParams.MATCH_PARENT;
            labelLayout.gravity = Gravity.TOP;
            if (c_color != 0)
                headerView.applyColor(c_color);
            if (cl_color != 0)
                headerView.applyColor(cl_color);
            navLayout.addView(headerView, labelLayout);
            setContentView(navLayout);
            return;
        } catch (final JSONException ignored) {}
        // Reached only after a JSONException; the title becomes the localized error string
        // followed by " JSON".
        setTitle(getResources().getString(R.string.error) + " JSON");
    }

    private String getFirstName(final int user) {
        String name = "";
        try {
            name = new JSONObject(userData.get(user, "")).optString(
                    "firstname");
        } catch (final JSONException ignored) {}
        return name;
    }

    /**
     * Masking with 0xFF stops negative bytes from sign-extending, and short values get a leading
     * zero: byte 0x0A gives "0a" and byte -1 gives "ff", for 32 hex characters in all.
     */
    private static String computeMd5Hex(final String string) {
        String result = "";
        try {
            String hash;
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            final StringBuilder md5 = new StringBuilder();
            final byte[] hashbytes = digest.digest();
            for (final byte byte_ : hashbytes) {
                hash = Integer.toHexString(byte_ & 0xFF);
                while (hash.length() < 2) {
                    hash = "0" + hash;
                }
                md5.append(hash);
            }
            result = md5.toString();
        } catch (final NoSuchAlgorithmException ignored) {}
        return result;
    }

    // On wide screens labels are placed beside their fields with a common width,
    // otherwise above them.
    private void relayoutRows() {
        // The current display width in pixels decides the arrangement, so the result can change
        // after rotation.
        final DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        LayoutParams layout;
        int width = 0;
        int orientation;
        int count = container.getChildCount();
        View view;
        if (outMetrics.widthPixels >= 480) {
            // Only rows with exactly two children whose first is a TextView count as
            // caption-plus-field rows.
            for (int i = count; --i >= 0;) {
                view = container.getChildAt(i);
                if (view instanceof LinearLayout) {
                    final LinearLayout child = (LinearLayout) view;
                    if (child.getChildCount() == 2) {
                        view = child.getChildAt(0);
                        if (view instanceof TextView) {
                            // An unspecified measure gives each caption its natural width.
                            view.measure(View.MeasureSpec.UNSPECIFIED,
                                    View.MeasureSpec.UNSPECIFIED);
                            width = Math.max(width, view.getMeasuredWidth());
                        }
                    }
                }
            }
            count = container.getChildCount();
            orientation = LinearLayout.HORIZONTAL;
            // Caption width is the widest caption plus 4 pixels, capped at 192: captions of 100
            // and 150 give 154, a 300 caption gives 192, and no captions give 192.
            layout = new LayoutParams(width == 0 ? 192 : Math.min(
                    width + 4, 192), LayoutParams.WRAP_CONTENT);
        } else {
            orientation = LinearLayout.VERTICAL;
            layout = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // Every caption-plus-field row gets the chosen orientation and caption size; on narrow
        // screens the caption fills the width above its field.
        for (int i = count; --i >= 0;) {
            view = container.getChildAt(i);
            if (view instanceof LinearLayout) {
                final LinearLayout child = (LinearLayout) view;
                if (child.getChildCount() == 2) {
                    view = child.getChildAt(0);
                    if (view instanceof TextView) {
                        child.setOrientation(orientation);
                        view.setLayoutParams(layout);
                    }
                }
            }
        }
    }

    private String getPrefix(final int user) {
        String name = "";
        try {
            name = new JSONObject(userData.get(user, "")).optString(
                    "prefix");
        } catch (final JSONException ignored) {}
        return name;
    }

    private String getLastName(final int user) {
        String name = "";
        try {
            name = new JSONObject(userData.get(user, "")).optString(
                    "lastname");
        } catch (final JSONException ignored) {}
        return name;
    }

    /**
     * Gender 1 gives the male string, any other non-zero value the female string, and 0 or a
     * missing value gives "".
     */
    private String getGenderLabel(final int user) {
        String label = "";
        try {
            final int gender = new JSONObject(userData.get(user, "")).
                    optInt("gender");
            if (gender != 0)
                label = getResources().getString(gender == 1 ? R.string.male :
                        R.string.female);
        } catch (final JSONException ignored) {}
        return label;
    }

    /**
     * Only an 8-character YYYYMMDD value is reformatted, as DD-MM-YYYY; any other length gives "".
     */
    private String getFormattedDate(final int user) {
        String text = "";
        try {
            final String date = new JSONObject(userData.get(user, ""))
                    .optString("date");
            if (date.length() == 8)
                text = date.substring(6, 8) + "-" + date.substring(4, 6) + "-"
                        + date.substring(0, 4);
        } catch (final JSONException ignored) {}
        return text;
    }

    /**
     * Age is the difference in years, minus one when this year's birthday is still ahead. For
     * example, with the birth month after the current month, or the same month and a later day,
     * the count drops by one. An age of exactly 1 uses the singular string.
     */
    private String getAgeLabel(final int user) {
        String text = "";
        try {
            final String date = new JSONObject(userData.get(user, ""))
                    .optString("date");
            if (date.length() == 8) {
                final GregorianCalendar calendar = new GregorianCalendar();
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DATE);
                // the stored month is 1-based, Calendar months are 0-based
                calendar.set(Integer.valueOf(date.substring(0, 4)),
                        Integer.valueOf(date.substring(4, 6)) - 1,
                        Integer.valueOf(date.substring(6, 8)));
                int age = year - calendar.get(Calendar.YEAR);
                if (month < calendar.get(Calendar.MONTH)
                        || month == calendar.get(Calendar.MONTH)
                        && day < calendar.get(Calendar.DATE))
                    age--;
                text = age + " " + getResources().getString(age == 1 ?
                        R.string.year : R.string.years);
            }
        } catch (final JSONException ignored) {}
        return text;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles a configuration change itself, rows are rearranged for the new
        // screen width.
        relayoutRows();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The scroll view and container are created before any branch, because buildLayout and
        // relayoutRows add to container in both modes.
        scrollView = new ScrollView(this);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        // These statics outlive the activity within the process, so preferences are read and the
        // cache is pruned only on the first start. Files older than a week are deleted.
        if (serverUrl == null) // first start in this process
        {
            final long now = System.currentTimeMillis();
            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            serverUrl = settings.getString("URL", "");
            username = settings.getString("Username", "");
            password = settings.getString("Password", "");
            theme = settings.getInt("Theme", 0);
            // A week is compared against each file's last-modified time, so only files untouched
            // for longer than that are deleted.
            cacheDir = getCacheDir();
            for (final File entry : cacheDir.listFiles())
                if (now - entry.lastModified() > DateUtils.WEEK_IN_MILLIS)
                    entry.delete();
        }
        // The theme must be set before super.onCreate and setContentView so the views pick it up:
        // the classic themes apply below API 11, Holo below API 21 and Material otherwise.
        setTheme(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                 theme == 0 ? android.R.style.Theme :
                              android.R.style.Theme_Light :
                 Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                 theme == 0 ? android.R.style.Theme_Holo :
                              android.R.style.Theme_Holo_Light :
                 theme == 0 ? android.R.style.Theme_Material :
                              android.R.style.Theme_Material_Light);
        super.onCreate(savedInstanceState);
        setContentView(scrollView);
        // With no server URL, a settings form is built as JSON for the same renderer: fields with
        // ids 1 to 4, then two untyped controls that become type 0 buttons with go tags setting
        // and cancel. The password field gets no text, so the stored password is never shown.
        if (serverUrl.equals("")) {
            final Resources resources = getResources();
            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // Read again because menu item 0 clears the static value, and the form should still
            // show the stored URL.
            serverUrl = settings.getString("URL", "");
            buildLayout("{\"title\":\"" + resources.getString(R.string.settings) +
                        "\",\"controls\":[{\"id\":1,"
                        + "\"label\":\"URL\",\"type\":2,\"input\":17,\"text\":"
                        + JSONObject.quote(serverUrl)
                        + ",\"hint\":\"http://server/\""
                        + "},{\"id\":2,\"label\":\""
                        + resources.getString(R.string.username)
                        + "\",\"type\":2,\"text\":"
                        + JSONObject.quote(settings.getString("Username", ""))
                        + "},{\"id\":3,\"label\":\""
                        + resources.getString(R.string.password)
                        + "\",\"type\":2,\"input\":129,\"hint\":\"???\""
                        + "},{\"id\":4,\"label\":\""
                        + resources.getString(R.string.theme)
                        + "\",\"type\":4,\"items\":["
                        + resources.getString(R.string.themes)
                        + "],\"select\":"
                        + Integer.toString(settings.getInt("Theme", 0))
                        + "},{\"text\":\""
                        +resources.getString(R.string.save)
                        + "\",\"go\":\"setting\"}"
                        + ",{\"text\":\""
                        + resources.getString(R.string.exit)
                        + "\",\"go\":\"cancel\"}]}");
        } else {
            final Bundle bundle = getIntent().getExtras();
            // A missing bundle or URI extra falls back to index.json, and the POST extra, possibly
            // null, goes to the download task as its second argument.
            uri = bundle == null ? "index.json" : bundle.getString("URI");
            if (uri == null)
                uri = "index.json";
            // Created before the task starts, so the dialog exists for dismissProgress.
            progressDialog = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
            new PageDownloadTask(this).execute(uri, bundle == null ? null :
                                   bundle.getString("POST"));
            loading = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item ids 0 and 1 are the ones onOptionsItemSelected tests.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.settings).
            setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.clearcache).
            setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving its activity's window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Clearing serverUrl makes the started instance show the settings form. The statics stay
        // non-null, so preferences are not reloaded, and CLEAR_TOP removes activities above an
        // existing instance in the task.
        if (item.getItemId() == 0) {
            serverUrl = "";
            startActivity(new Intent(this, Umbrella.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.
                    FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            // Unlike the weekly pruning in onCreate, this deletes every cache file regardless of
            // age.
            for (final File entry : cacheDir.listFiles())
                entry.delete();
            Toast.makeText(this, R.string.clearedcache, Toast.LENGTH_LONG).
                  show();
        }
        return false;
    }
}
