/*
 * A test harness shared by JobsTest and RulesTest. It starts one local HTTP server process per JVM
 * on a free port, writes pages into that server's folder and stores login preferences. It opens
 * Umbrella activities while their AsyncTask downloads are held on a paused executor, and
 * finishDownloads later runs those downloads and idles the main looper. The static url, pages and
 * log are set once by serve and shared by every test, while each instance holds only its executor.
 * The view helpers walk the tree depth first, so their lists follow layout order.
 */
package com.lormerix.umbrella;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives Umbrella under Robolectric as its user does: opens screens, lets their pages load, reads them. */
final class Screens {
    /**
     * Holds AsyncTask work until runAll is called.
     */
    private final PausedExecutorService downloads = new PausedExecutorService();

    Screens() {
        // Page downloads wait here until finishDownloads(), so a test sees each step in order.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
    }

    static String url;
    /** The stand-in's folder of pages, and the log of the requests that it answered. */
    static File pages;
    static File log;

    /** Starts the stand-in server of stubs/ once, on a folder of pages, with the account anna:secret. */
    private static void serve() throws Exception {
        final int port;
        // Binding port 0 picks a free port, which is released at once so the server can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        pages = Files.createTempDirectory("pages").toFile();
        log = File.createTempFile("server", ".log");
        // Runs the single-file source with the current JVM's java launcher. Its arguments are the
        // page folder, the port and the account, and its output goes to the log that the tests
        // count requests in.
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/UmbrellaServer.java", pages.getPath(), Integer.toString(port), "anna:secret")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Stops the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        url = "http://127.0.0.1:" + port + "/";
        // Tries up to 300 times, 100 ms apart (about 30 seconds), until the port accepts a
        // connection.
        for (int i = 0; i < 300; i++)
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (final IOException e) {
                Thread.sleep(100);
            }
        throw new IllegalStateException("the stand-in did not start");
    }

    /** Puts a page on the stand-in. */
    static void write(final String name, final String json) throws Exception {
        // Written as ISO-8859-1, one byte per char.
        Files.write(new File(pages, name).toPath(), json.getBytes("ISO-8859-1"));
    }

    /** Settings as Save stores them, with a fresh process's start; the stand-in starts with the first. */
    static void login(final String password, final int theme) throws Exception {
        // url doubles as the started flag, so the server starts only once per JVM.
        if (url == null)
            serve();
        Umbrella.serverUrl = null;
        // The password is stored as the md5 of the username, the word Umbrella and the password,
        // joined by colons, which is the same form the Save test expects.
        RuntimeEnvironment.getApplication().getSharedPreferences("Umbrella", 0).edit()
                .putString("URL", url).putString("Username", "anna")
                .putString("Password", Umbrella.md5("anna:Umbrella:" + password))
                .putInt("Theme", theme).commit();
    }

    /** Opens a page as a link to it does. */
    Umbrella page(final String name) {
        // The URI extra names the page to load.
        return open(new Intent(RuntimeEnvironment.getApplication(), Umbrella.class).putExtra("URI", name));
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lormerix.umbrella");
    }

    Umbrella open(final Intent intent) {
        // setup runs create, start and resume, and the page's download then waits in the paused
        // executor until finishDownloads runs it.
        final Umbrella umbrella = Robolectric.buildActivity(Umbrella.class, intent).setup().get();
        finishDownloads();
        return umbrella;
    }

    /** Opens the screen that the given one started last. */
    Umbrella next(final Activity from) {
        // Takes the next intent the screen started and removes it from the record, so a second
        // call opens a different one.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the page downloads in the background; their results wait in the main looper. */
    void runDownloads() {
        downloads.runAll();
    }

    void finishDownloads() {
        runDownloads();
        // Idling the main looper delivers the download results and any UI work they post.
        shadowOf(getMainLooper()).idle();
    }

    /** The texts that a screen shows, in the order of its views. */
    static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<>();
        // The TextView case also covers Button and EditText. The Spinner case comes before the
        // ViewGroup case, so a spinner yields its selected item and its child views are not
        // walked.
        if (view instanceof TextView)
            texts.add(((TextView)view).getText().toString());
        else if (view instanceof Spinner)
            texts.add(String.valueOf(((Spinner)view).getSelectedItem()));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup)view).getChildAt(i)));
        return texts;
    }

    static List<String> texts(final Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    static <T extends View> List<T> views(final View view, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        // A matching group is added without its children, so views of the same type nested inside
        // it are not listed.
        if (type.isInstance(view))
            found.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                found.addAll(views(((ViewGroup)view).getChildAt(i), type));
        return found;
    }

    /** The first view of the given type on a screen. */
    static <T extends View> T first(final Activity activity, final Class<T> type) {
        // Throws IndexOutOfBoundsException when the screen has no view of that type.
        return views(activity.findViewById(android.R.id.content), type).get(0);
    }

    /** The view of the given type that shows the given text. */
    static <T extends TextView> T find(final Activity activity, final Class<T> type, final String text) {
        // Matches the whole text exactly. On failure the message lists every text on the screen.
        for (final T view : views(activity.findViewById(android.R.id.content), type))
            if (view.getText().toString().equals(text))
                return view;
        throw new AssertionError("no " + type.getSimpleName() + " shows " + text + " in " + texts(activity));
    }
}
