/*
 * Robolectric tests of the rules beneath the screens. They cover texts drawn from user pages, the
 * md5 helper, label layout by screen width, page caching and cache expiry, the single retry of a
 * failed fetch, keeping the password on Save, and the pager's accessibility bridge. As in
 * JobsTest, each test gets a new Screens and a login with theme 0, and it loads pages from the
 * local server.
 */
package com.lormerix.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.NavLayout;

/** The rules that the app's screens rest on: user data, md5, label layout, cache, retries and settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        screens = new Screens();
        Screens.login("secret", 0);
    }

    /** yyyymmdd of today, the given number of years and days back. */
    private static String born(final int years, final int days) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.DATE, days);
        // %1$ reuses the single Calendar argument for the year, month and day, each zero-padded,
        // which gives yyyymmdd.
        return String.format(Locale.US, "%1$tY%1$tm%1$td", calendar);
    }

    @Test
    public void userKeywordsShowNameGenderDateAndAge() throws Exception {
        Screens.write("21.json", "{\"firstname\":\"Anna\",\"prefix\":\"van\",\"lastname\":\"Dijk\",\"gender\":2,\"date\":\"19840315\"}");
        // born(30, 0) puts the 30th birthday today, so the age counts it: 30 years.
        Screens.write("22.json", "{\"firstname\":\"Bob\",\"lastname\":\"Bos\",\"gender\":1,\"date\":\"" + born(30, 0) + "\"}");
        // born(30, 1) puts the birthday tomorrow, so the age is still 29. This page has no gender,
        // so its gender text is empty.
        Screens.write("23.json", "{\"firstname\":\"Cor\",\"lastname\":\"Cats\",\"date\":\"" + born(30, 1) + "\"}");
        // A one-year-old must get the singular "1 year".
        Screens.write("24.json", "{\"date\":\"" + born(1, 0) + "\"}");
        final StringBuilder controls = new StringBuilder();
        // Each keyword:page pair becomes a type 1 control that shows that keyword for that user
        // page.
        for (final String text : new String[] {"user:21", "user:22", "firstname:21", "prefix:21", "lastname:21",
                "gender:21", "gender:22", "gender:23", "date:21", "age:22", "age:23", "age:24"}) {
            final String[] parts = text.split(":");
            // A comma goes before every control except the first.
            controls.append(controls.length() > 0 ? "," : "").append("{\"type\":1,\"text\":\"").append(parts[0])
                    .append("\",\"user\":").append(parts[1]).append('}');
        }
        Screens.write("people.json", "{\"title\":\"People\",\"controls\":[" + controls + "]}");
        assertEquals(Arrays.asList("Anna van Dijk", "Bob Bos", "Anna", "van", "Dijk", "Female", "Male", "",
                "15-03-1984", "30 years", "29 years", "1 year"), Screens.texts(screens.page("people.json")));
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexDigitsOfTheUtf8Bytes() {
        // Checks known digests of an empty string, one ASCII letter and one non-ASCII letter. The
        // last one pins down how the text is encoded before hashing.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Umbrella.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Umbrella.md5("a"));
        assertEquals("8419b71c87a225a2c70b50486fbee545", Umbrella.md5("\u00e4"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void labelsSitAboveOnNarrowScreensAndBesideWithOneWidthOnWide() throws Exception {
        Screens.write("labels.json", "{\"title\":\"Labels\",\"controls\":[{\"id\":1,\"type\":2,\"label\":\"A\"},"
                + "{\"id\":2,\"type\":2,\"label\":\"Longer\"},{\"type\":1,\"text\":\"No label\"}]}");
        final ActivityController<Umbrella> controller = Robolectric.buildActivity(Umbrella.class,
                new Intent().putExtra("URI", "labels.json")).setup();
        screens.finishDownloads();
        final Umbrella umbrella = controller.get();
        final LinearLayout first = (LinearLayout)umbrella.container.getChildAt(0);
        final LinearLayout second = (LinearLayout)umbrella.container.getChildAt(1);
        // In narrow portrait each labelled row stacks its label above the field, and the label
        // spans the full width.
        assertEquals(LinearLayout.VERTICAL, first.getOrientation());
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, first.getChildAt(0).getLayoutParams().width);

        // The rows taken before the change are checked afterwards, so the layout must be redone on
        // those same rows and not on rebuilt ones.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(LinearLayout.HORIZONTAL, first.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, second.getOrientation());
        final TextView longer = (TextView)second.getChildAt(0);
        longer.measure(0, 0);
        // All labels share one width: the widest label's measured width plus 4, capped at 192. For
        // example, a label measuring 60 gives 64 to both rows.
        final int width = Math.min(longer.getMeasuredWidth() + 4, 192);
        assertEquals(width, first.getChildAt(0).getLayoutParams().width);
        assertEquals(width, longer.getLayoutParams().width);
    }

    @Test
    public void pagesComeFromTheCacheForTwentyMinutesOrOffline() throws Exception {
        Screens.write("cached.json", "{\"title\":\"Old\",\"controls\":[]}");
        assertEquals("Old", screens.page("cached.json").getTitle().toString());
        Screens.write("cached.json", "{\"title\":\"New\",\"controls\":[]}");
        // A second load within twenty minutes comes from the cache, so the changed page is not
        // seen.
        assertEquals("Old", screens.page("cached.json").getTitle().toString());

        final File cached = new File(Umbrella.cacheDir, "cached.json");
        // Setting the file's age to 21 minutes puts it just past the twenty-minute limit.
        assertTrue(cached.setLastModified(System.currentTimeMillis() - 21 * 60000));
        final ConnectivityManager connectivity = (ConnectivityManager)RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, even the stale copy is used.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Old", screens.page("cached.json").getTitle().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the device is online again, the stale copy gives way to the server's page.
        assertEquals("New", screens.page("cached.json").getTitle().toString());
    }

    @Test
    public void firstStartDeletesCachedFilesOlderThanSevenDays() throws Exception {
        final File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        final File old = new File(cacheDir, "old.json");
        final File recent = new File(cacheDir, "recent.json");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Eight days and six days fall on either side of the seven-day limit. 86400000 ms is one
        // day.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * 86400000L));
        assertTrue(recent.setLastModified(System.currentTimeMillis() - 6 * 86400000L));
        // Opening any page, even a missing one, runs the start-up cleanup.
        screens.page("missing.json");
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void aFailedFetchIsTriedOnceMoreThenTitledErrorHttp() throws Exception {
        assertEquals("Error HTTP", screens.page("absent.json").getTitle().toString());
        final List<String> log = Files.readAllLines(Screens.log.toPath());
        // A 404 is fetched twice, the first try and one retry, before the screen titles itself
        // Error HTTP. The server's log lets the test count the requests.
        assertEquals(2, log.stream().filter(line -> line.equals("GET /absent.json 404")).count());

        Screens.write("private.json", "{\"title\":\"Private\",\"controls\":[]}");
        // With a wrong password stored, the fetch fails with Error HTTP. Restoring the right
        // password lets the same page load.
        Screens.login("wrong", 0);
        assertEquals("Error HTTP", screens.page("private.json").getTitle().toString());
        Screens.login("secret", 0);
        assertEquals("Private", screens.page("private.json").getTitle().toString());
    }

    @Test
    public void savingWithoutAPasswordKeepsTheStoredOne() throws Exception {
        // An empty serverUrl, with preferences stored, makes the launcher show the settings form.
        // Saving with the password field empty must keep the stored hash.
        Umbrella.serverUrl = "";
        final Umbrella settings = screens.open(Screens.launcher());
        Screens.find(settings, Button.class, "Save").performClick();
        assertEquals(Screens.url, settings.getPreferences(0).getString("URL", ""));
        assertEquals(Umbrella.md5("anna:Umbrella:secret"), settings.getPreferences(0).getString("Password", ""));
    }

    @Test
    public void pagerAccessibilityReachesTheDefaultsThroughTheBridge() throws Exception {
        Screens.write("next.json", "{\"title\":\"Next\",\"gonext\":\"n.json\",\"controls\":[]}");
        final NavLayout pager = Screens.first(screens.page("next.json"), NavLayout.class);
        // Node info and the focus action pass through the bridge to the default platform handling.
        // No provider is set, so the provider comes back null.
        final AccessibilityNodeInfo info = pager.createAccessibilityNodeInfo();
        assertEquals(pager.getAccessibilityClassName(), info.getClassName());
        assertTrue(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null));
        assertTrue(pager.hasFocus());
        assertEquals(null, pager.getAccessibilityNodeProvider());
    }
}
