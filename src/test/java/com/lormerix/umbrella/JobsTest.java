/*
 * Robolectric tests that drive Umbrella screens from start to finish against the local HTTP server
 * that Screens runs. Each test writes JSON pages, opens a screen, lets its downloads finish, and
 * then checks the visible texts, colours, started intents and stored preferences. setUp creates a
 * new Screens for every test, which sends AsyncTask work to a paused executor, and then logs in
 * with theme 0. As a result, no page download runs until the test allows it. Started activities
 * are only recorded, so a test opens the following screen itself through Screens.open or
 * Screens.next.
 */
package com.lormerix.umbrella;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.HeaderView;
import unnamed.NavLayout;

/** One test for each thing that a user does, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * A new instance for every test, because its constructor reroutes AsyncTask execution to this
     * test's own executor.
     */
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        screens = new Screens();
        // Stores working credentials and the dark theme before each test. The first call in the
        // JVM also starts the server.
        Screens.login("secret", 0);
    }

    /**
     * A page is addressed by the URI extra of the intent that opens Umbrella. Submitted form data
     * travels separately, in the POST extra.
     */
    private static String uri(final Intent intent) {
        return intent.getStringExtra("URI");
    }

    /**
     * Removes and returns the next intent the screen started, or null when none is left, so each
     * call consumes one intent.
     */
    private static Intent started(final Umbrella screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The first start of a new user: nothing saved yet. */
    private Umbrella firstStart() {
        // Both the static serverUrl and the stored preferences are reset, so the launcher screen
        // finds none of the settings that login wrote.
        Umbrella.serverUrl = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("Umbrella", 0).edit().clear().commit();
        return screens.open(Screens.launcher());
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as dialog callbacks and posted download
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFormOnFirstStart() {
        final Umbrella settings = firstStart();
        assertEquals("Settings", settings.getTitle().toString());
        // The empty strings are the blank EditTexts, because texts reads getText and not the
        // hints. The hints are checked separately below.
        assertEquals(Arrays.asList("URL", "", "Username", "", "Password", "", "Theme", "Dark", "Save", "Exit"),
                Screens.texts(settings));
        final List<EditText> fields = Screens.views(settings.container, EditText.class);
        assertEquals("http://server/", fields.get(0).getHint().toString());
        // Index 2 is the password field. Index 1 is the username field, whose hint is not checked.
        assertEquals("???", fields.get(2).getHint().toString());
        // Spinner position 1 is Light, which Save stores as theme number 1.
        assertEquals("Light", Screens.views(settings.container, Spinner.class).get(0).getItemAtPosition(1));
    }

    @Test
    public void saveSettingsStoresThemAndLoadsIndex() throws Exception {
        // The index page is written first, so it exists when Save loads it.
        Screens.write("index.json", "{\"title\":\"Home\",\"listview\":[{\"text\":\"One\",\"go\":\"1.json\"}]}");
        final Umbrella settings = firstStart();
        // A file placed in the cache so the test can check that Save empties the cache.
        final File cached = new File(Umbrella.cacheDir, "old.json");
        assertTrue(cached.createNewFile());
        final List<EditText> fields = Screens.views(settings.container, EditText.class);
        // The URL is typed without its trailing slash, but the stored value checked below has one,
        // so Save must add the slash back.
        fields.get(0).setText(Screens.url.substring(0, Screens.url.length() - 1));
        fields.get(1).setText("anna");
        fields.get(2).setText("secret");
        Screens.views(settings.container, Spinner.class).get(0).setSelection(1);
        Screens.find(settings, Button.class, "Save").performClick();

        final SharedPreferences saved = settings.getPreferences(0);
        assertEquals(Screens.url, saved.getString("URL", ""));
        assertEquals("anna", saved.getString("Username", ""));
        // The typed password is not stored as typed. The expected value is the md5 of the
        // username, the word Umbrella and the password, joined by colons.
        assertEquals(Umbrella.md5("anna:Umbrella:secret"), saved.getString("Password", ""));
        assertEquals(1, saved.getInt("Theme", 0));
        assertFalse(cached.exists());
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // Save starts the index page. next opens that started intent and lets its download finish.
        final Umbrella home = screens.next(settings);
        assertEquals("Home", home.getTitle().toString());
        assertEquals(Arrays.asList("One"), Screens.texts(home));
    }

    @Test
    public void exitClosesTheSettingsForm() {
        final Umbrella settings = firstStart();
        Screens.find(settings, Button.class, "Exit").performClick();
        // Exit finishes the activity instead of starting another one.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void downloadShowsProgressAndCancellingCloses() throws Exception {
        Screens.write("slow.json", "{\"title\":\"Slow\",\"controls\":[]}");
        // Built directly instead of through open, so the download is not finished and the progress
        // dialog can be seen while the load is still pending.
        final Umbrella screen = Robolectric.buildActivity(Umbrella.class,
                new Intent().putExtra("URI", "slow.json")).setup().get();
        // Runs only the background fetch. Its result stays queued on the main looper.
        screens.runDownloads();
        // Runs a single main-looper task, which is enough for the progress dialog to be showing
        // while the rest stays queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        final ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloading…", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog must close the whole screen. This is checked once the looper has
        // run the cancel callbacks.
        dialog.cancel();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formPageShowsControlsColoursAndUserData() throws Exception {
        Screens.write("7.json", "{\"firstname\":\"Anna\",\"prefix\":\"van\",\"lastname\":\"Dijk\",\"gender\":2,\"date\":\"19840315\"}");
        Screens.write("8.json", "{\"firstname\":\"Bob\",\"lastname\":\"Bos\",\"gender\":1,\"date\":\"19900101\"}");
        // cb is a two-colour background gradient, cl is the label colour and c is the field text
        // colour, each a 24-bit RGB integer. For example, cl 65280 is 0x00FF00 and reads back as
        // 0xFF00FF00 once full alpha is added.
        Screens.write("form.json", "{\"title\":\"Form\",\"cb\":[16711680,255],\"cl\":65280,\"c\":255,\"controls\":["
                + "{\"id\":1,\"type\":1,\"label\":\"gender\",\"text\":\"user\",\"user\":7},"
                + "{\"id\":2,\"type\":2,\"label\":\"Note\",\"text\":\"date\",\"user\":8,\"multi\":3,\"readonly\":1},"
                + "{\"id\":3,\"type\":4,\"label\":\"Who\",\"cl\":16776960,\"users\":[7,8],\"select\":1},"
                + "{\"text\":\"OK\",\"go\":\"next.json\"}]}");
        final Umbrella form = screens.page("form.json");
        assertEquals("Form", form.getTitle().toString());
        // A label keyword and a text keyword both resolve against the control's user page. A date
        // turns from yyyymmdd into dd-mm-yyyy. A type 4 control with users lists full names, and
        // select 1 picks the second name.
        assertEquals(Arrays.asList("Female", "Anna van Dijk", "Note", "01-01-1990", "Who", "Bob Bos", "OK"),
                Screens.texts(form));
        final TextView label = Screens.find(form, TextView.class, "Note");
        assertEquals(0xFF00FF00, label.getCurrentTextColor());
        // A control's own cl overrides the page-level label colour.
        assertEquals(0xFFFFFF00, Screens.find(form, TextView.class, "Who").getCurrentTextColor());
        final EditText note = Screens.views(form.container, EditText.class).get(0);
        assertEquals(0xFF0000FF, note.getCurrentTextColor());
        // readonly removes the key listener, so the multi-line field cannot be typed into.
        assertEquals(null, note.getKeyListener());
        // The gradient sits on the container's parent and carries cb's two colours in order, at
        // full alpha.
        assertArrayEquals(new int[] {0xFFFF0000, 0xFF0000FF},
                ((GradientDrawable)((View)form.container.getParent()).getBackground()).getColors());
        Screens.write("bad.json", "{\"title\":\"Bad\",");
        // Truncated JSON gives a screen titled Error JSON instead of a crash.
        assertEquals("Error JSON", screens.page("bad.json").getTitle().toString());
    }

    @Test
    public void buttonsSaveCloseAndOpen() throws Exception {
        // The three buttons cover the three kinds of go: save posts the form, cancel finishes the
        // screen, and any other value opens that page.
        Screens.write("edit.json", "{\"title\":\"Edit\",\"controls\":[{\"id\":5,\"type\":2,\"label\":\"Name\"},"
                + "{\"id\":6,\"type\":4,\"items\":[\"a\",\"b\"]},{\"text\":\"Save\",\"go\":\"save\"},"
                + "{\"text\":\"Back\",\"go\":\"cancel\"},{\"text\":\"More\",\"go\":\"more.json\"}]}");
        final Umbrella edit = screens.page("edit.json");
        Screens.views(edit.container, EditText.class).get(0).setText("Kim");
        Screens.views(edit.container, Spinner.class).get(0).setSelection(1);
        Screens.find(edit, Button.class, "Save").performClick();
        final Intent post = started(edit);
        assertEquals("edit.json", uri(post));
        // The POST body maps each control id to its value: the text for an EditText and the
        // selected index for a spinner, here 1 for b.
        assertEquals("{\"5\":\"Kim\",\"6\":1}", post.getStringExtra("POST"));
        // The answer shows the entered text and the chosen item again.
        final Umbrella answer = screens.open(post);
        assertEquals(Arrays.asList("Name", "Kim", "b", "Save", "Back", "More"), Screens.texts(answer));
        Screens.find(answer, Button.class, "More").performClick();
        assertEquals("more.json", uri(started(answer)));
        Screens.find(answer, Button.class, "Back").performClick();
        // Back, whose go is cancel, finishes the screen.
        assertTrue(answer.isFinishing());
    }

    @Test
    public void linkTextOpensItsPage() throws Exception {
        // A type 1 text control with a go acts as a link.
        Screens.write("link.json", "{\"title\":\"Link\",\"controls\":[{\"type\":1,\"text\":\"Go on\",\"go\":\"on.json\"}]}");
        final Umbrella link = screens.page("link.json");
        Screens.find(link, TextView.class, "Go on").performClick();
        assertEquals("on.json", uri(started(link)));
    }

    @Test
    public void dateButtonPicksADateOrOpensItsPage() throws Exception {
        Screens.write("dates.json", "{\"title\":\"Dates\",\"controls\":[{\"id\":1,\"type\":3,\"text\":\"05-06-2026\"},"
                + "{\"id\":2,\"type\":3,\"text\":\"Pick\",\"go\":\"day.json\"}]}");
        final Umbrella dates = screens.page("dates.json");
        Screens.find(dates, Button.class, "05-06-2026").performClick();
        DatePickerDialog picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the sixth month in the button text shows as 5.
        assertEquals(Arrays.asList(2026, 5, 5), Arrays.asList(picker.getDatePicker().getYear(),
                picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth()));
        // Month 11 is the twelfth month, so the button's text shows 12 once OK is pressed.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(Screens.find(dates, Button.class, "24-12-2026"));

        // A button whose text is not a date opens the picker on today's date.
        Screens.find(dates, Button.class, "Pick").performClick();
        picker = (DatePickerDialog)ShadowDialog.getLatestDialog();
        final Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DATE), picker.getDatePicker().getDayOfMonth());
        assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
        picker.updateDate(2025, 8, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With a go, the picked date in dd-mm-yyyy form is put in front of the page name, so month
        // 8 appears as 09. The button keeps its own text.
        assertEquals("09-09-2025day.json", uri(started(dates)));
        assertNotNull(Screens.find(dates, Button.class, "Pick"));
    }

    @Test
    public void spinnerWithGoOpensTheSelection() throws Exception {
        Screens.write("pick.json", "{\"title\":\"Pick\",\"controls\":[{\"id\":1,\"type\":4,\"items\":[\"a\",\"b\",\"c\"],\"go\":\"p.json\"}]}");
        final Umbrella pick = screens.page("pick.json");
        // Building the spinner starts no intent. Only a later selection does.
        assertEquals(null, started(pick));
        Screens.views(pick.container, Spinner.class).get(0).setSelection(2);
        idle();
        // The selected index goes in front of the go value, so position 2 opens 2p.json.
        assertEquals("2p.json", uri(started(pick)));
    }

    @Test
    public void listPageOpensItemsSearchesAndCloses() throws Exception {
        Screens.write("9.json", "{\"firstname\":\"Ina\",\"lastname\":\"Ruiz\"}");
        Screens.write("list.json", "{\"title\":\"List\",\"listview\":[{\"go\":\"search\",\"text\":\"\"},"
                + "{\"text\":\"Apples\",\"go\":\"a.json\"},{\"user\":9,\"go\":\"u.json\"},"
                + "{\"text\":\"Pears\",\"go\":\"p.json\"},{\"go\":\"cancel\",\"text\":\"Close\"}]}");
        final Umbrella list = screens.page("list.json");
        // The search entry becomes an empty EditText followed by a Search button, and the user
        // entry shows the user's full name.
        assertEquals(Arrays.asList("", "Search", "Apples", "Ina Ruiz", "Pears", "Close"), Screens.texts(list));
        final ListView view = Screens.first(list, ListView.class);
        // Position 2 is the user entry, counting the search row as position 0.
        view.performItemClick(null, 2, 0);
        assertEquals("u.json", uri(started(list)));

        final EditText search = Screens.views(view, EditText.class).get(0);
        search.setText("ear");
        Screens.find(list, Button.class, "Search").performClick();
        Intent post = started(list);
        // Search posts the typed text under the key s to the same page.
        assertEquals("{\"s\":\"ear\"}", post.getStringExtra("POST"));
        // The answer keeps the search row and Close, and of the fruit it keeps only Pears, the
        // entry that contains the search text.
        assertEquals(Arrays.asList("", "Search", "Pears", "Close"), Screens.texts(screens.open(post)));
        // The keyboard's search action sends the same request as the button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        post = started(list);
        assertEquals("list.json", uri(post));
        assertEquals("{\"s\":\"ear\"}", post.getStringExtra("POST"));
        Screens.find(list, Button.class, "Close").performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void pagedScreenSwipesToLastAndNext() throws Exception {
        Screens.write("week.json", "{\"title\":\"Week\",\"cl\":16711680,\"c\":255,\"last\":\"last\",\"next\":\"next\","
                + "\"golast\":\"w1.json\",\"gonext\":\"w3.json\",\"controls\":[{\"type\":1,\"text\":\"Work\"}]}");
        final Umbrella week = screens.page("week.json");
        NavLayout pager = Screens.first(week, NavLayout.class);
        // With both neighbours the pager has three pages and starts on the middle one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("last", "Week", "next", "Work"), Screens.texts(week));
        // The title colour comes from cl: 16711680 is 0xFF0000, which reads back as 0xFFFF0000.
        assertEquals(0xFFFF0000, titleColour(pager));
        // Setting up the pager must not count as a page selection.
        assertEquals(null, started(week));
        // Moving to page 0 opens golast, and moving to page 2 opens gonext.
        pager.setCurrentItem(0);
        assertEquals("w1.json", uri(started(week)));
        pager.setCurrentItem(2);
        assertEquals("w3.json", uri(started(week)));
        // The platform delegate is the bridge's API 16 class.
        assertEquals("JellyBeanBridgeDelegate", pager.getAccessibilityDelegate().getClass().getSimpleName());
        final AccessibilityEvent event = AccessibilityEvent.obtain();
        pager.onInitializeAccessibilityEvent(event);
        assertEquals(pager.getAccessibilityClassName(), event.getClassName());

        Screens.write("first.json", "{\"title\":\"First\",\"c\":255,\"next\":\"on\",\"gonext\":\"f2.json\",\"controls\":[]}");
        final Umbrella first = screens.page("first.json");
        pager = Screens.first(first, NavLayout.class);
        // Without golast there are only two pages, starting at 0, and without cl the title colour
        // falls back to c, 255, which reads back as 0xFF0000FF.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0xFF0000FF, titleColour(pager));
        pager.setCurrentItem(1);
        assertEquals("f2.json", uri(started(first)));

        Screens.write("last.json", "{\"title\":\"Last\",\"golast\":\"l0.json\",\"controls\":[]}");
        final Umbrella last = screens.page("last.json");
        pager = Screens.first(last, NavLayout.class);
        // With only golast there are again two pages, but the current page is 1, so page 0 is the
        // previous one.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("l0.json", uri(started(last)));
    }

    /** The colour of the title strip's current title. */
    private static int titleColour(final NavLayout pager) {
        // Child 1 of the strip is the current title, between the previous and next titles.
        return ((TextView)Screens.views(pager, HeaderView.class).get(0).getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void optionsMenuOpensSettingsAndClearsCache() throws Exception {
        Screens.write("home.json", "{\"title\":\"Home\",\"controls\":[]}");
        final Umbrella home = screens.page("home.json");
        assertTrue(new File(Umbrella.cacheDir, "home.json").exists());
        // Menu item 1 clears the cache. The page just opened had been cached, so the directory
        // must end up empty.
        shadowOf(home).clickMenuItem(1);
        assertEquals(0, Umbrella.cacheDir.listFiles().length);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        // A saved username with a quote and a backslash, as Save stores it.
        home.getPreferences(0).edit().putString("Username", "an\"na\\").commit();
        // Menu item 0 starts the settings form, filled in from the stored preferences.
        shadowOf(home).clickMenuItem(0);
        final Umbrella settings = screens.next(home);
        // The username with a quote and a backslash must appear unchanged, and the password field
        // stays empty.
        assertEquals(Arrays.asList("URL", Screens.url, "Username", "an\"na\\", "Password", "", "Theme", "Dark", "Save", "Exit"),
                Screens.texts(settings));
    }

    @Test
    public void themeZeroIsDarkOtherLight() throws Exception {
        Screens.write("home.json", "{\"title\":\"Home\",\"controls\":[]}");
        final TypedValue light = new TypedValue();
        screens.page("home.json").getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        // The theme attribute's data is 0 for the theme chosen by Theme 0.
        assertEquals(0, light.data);
        // Stores Theme 1, and login also clears serverUrl, before the next screen is built.
        Screens.login("secret", 1);
        screens.page("home.json").getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        assertTrue(light.data != 0);
    }
}
