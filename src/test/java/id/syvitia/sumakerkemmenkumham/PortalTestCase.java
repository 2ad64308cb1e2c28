/*
 * Gives the screen tests one portal shared by all of them, plus helpers that chain into longer
 * flows. logIn fills and taps the login form, session waits for that screen to finish, home opens
 * the MainActivity it started and waits for inbox rows, and outbox taps on through to the outbox
 * screen. Network answers take effect only when the main looper runs, and Robolectric runs it only
 * when asked, so every wait goes through waitFor, which idles the looper in small steps and sleeps
 * between them. The helpers that read lists bind rows themselves, so they see every row and not
 * only those on screen.
 */
package id.syvitia.sumakerkemmenkumham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.sun.net.httpserver.HttpServer;

import id.syvitia.sumakerkemmenkumham.Activities.DetailSuratKeluar;
import id.syvitia.sumakerkemmenkumham.Activities.LoginActivity;
import id.syvitia.sumakerkemmenkumham.Activities.SuratKeluar;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.MailPortal;

/**
 * Starts the stand-in portal once, on the port of the sumaker.base_url setting, and reloads its
 * seed before every test; helpers drive the app's screens the way a user would.
 */
public abstract class PortalTestCase {

    /**
     * The path is relative to the working directory of the test run.
     */
    private static final Path SEED = Paths.get("stubs/seed.txt");
    /**
     * Static so that one portal outlives each test instance; JUnit makes a new instance per test,
     * so an instance field would try to start a server on the same port every time.
     */
    private static MailPortal portal;

    @Before
    public void startPortal() throws Exception {
        // The first test starts the portal on the port taken from the base URL; later tests only
        // reload the seed, which undoes data changes such as letters marked read.
        if (portal == null) {
            portal = MailPortal.start(URI.create(System.getProperty("sumaker.base_url")).getPort(), SEED);
        } else {
            portal.load(SEED);
        }
    }

    /** Lets the answers to a test's last requests reach it, rather than the next test. */
    @After
    public void letAnswersLand() {
        settle();
    }

    /** Runs the main looper (and the answers that reach it) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 20-second deadline is checked only while the condition is false, so a condition that
        // already holds returns at once.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Each step advances the looper's clock by 10 ms, running whatever has been posted,
            // then sleeps 10 ms of real time so that network threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the looper for half a second with nothing to wait for, letting answers already in
     * flight land; tests use it before asserting that something did not happen.
     */
    protected static void settle() {
        // The condition turns true after 500 ms of real time, well inside waitFor's 20-second
        // deadline.
        long until = System.currentTimeMillis() + 500;
        waitFor("nothing", () -> System.currentTimeMillis() > until);
    }

    /** Logs in from the launcher screen as a new user would; returns the login screen. */
    protected static LoginActivity logIn(String username, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // Only the login file is cleared, because a stored id makes the login screen skip straight
        // to home; the other preference files are left as they are.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        // The click only starts the request, so this returns before any answer arrives, and
        // callers wait on their own.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** A finished login; returns the login screen, which has started the home screen. */
    protected static LoginActivity session(String username, String password) {
        LoginActivity login = logIn(username, password);
        waitFor("the home screen", login::isFinishing);
        return login;
    }

    protected static ActivityController<MainActivity> home(String username, String password) {
        ActivityController<MainActivity> home = next(session(username, password), MainActivity.class);
        // Waiting for rows makes sure the first page has loaded; a user with an empty inbox would
        // time out here.
        waitFor("the inbox", () -> rows(home.get(), R.id.rvSuratMasuk) > 0);
        return home;
    }

    protected static SuratKeluar outbox(String username, String password) {
        MainActivity home = home(username, password).get();
        home.findViewById(R.id.btnKotakKeluar).performClick();
        SuratKeluar outbox = next(home, SuratKeluar.class).get();
        // Either rows or the no-data panel counts as loaded, so an empty outbox does not time out.
        waitFor("the outbox", () -> rows(outbox, R.id.rvSuratKeluar) > 0
                || outbox.findViewById(R.id.relatNoDataOutbox).getVisibility() == View.VISIBLE);
        return outbox;
    }

    protected static DetailSuratKeluar openRow(SuratKeluar outbox, int position) {
        return tapRow(outbox, R.id.rvSuratKeluar, position, DetailSuratKeluar.class);
    }

    /** Scrolls the list to a row, taps it, and opens the screen that the tap starts. */
    protected static <T extends Activity> T tapRow(Activity screen, int listId, int position, Class<T> type) {
        RecyclerView list = screen.findViewById(listId);
        // Scrolling first lets a row beyond the screen get a holder; it stays null until layout
        // places it, hence the wait.
        list.scrollToPosition(position);
        waitFor("the row on screen", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(screen, type).get();
    }

    /** Opens the activity that the given one started last, with its intent. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // When the activity recorded no start, the start is looked for on the application instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        // Asserting the class catches a tap that started a different screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static int rows(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A missing list or adapter counts as zero rows, so waits can poll before the list is set
        // up.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of one view of every row, each bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static List<String> column(RecyclerView list, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, using its view type, so rows
            // not laid out are read too; these holders are never attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an item of a MaterialSpinner from its drop-down, as a tap does. */
    protected static void choose(MaterialSpinner spinner, String label) {
        // The drop-down hides the selected item, so the list position shifts: with items A, B, C
        // and A selected, choosing C (index 2) clicks position 1; with B selected, choosing A
        // clicks position 0.
        int index = spinner.getItems().indexOf(label);
        if (index == spinner.getSelectedIndex()) {
            return;
        }
        int position = index > spinner.getSelectedIndex() ? index - 1 : index; // the drop-down hides the selected item
        spinner.getListView().performItemClick(null, position, position);
        // Checks that the spinner now shows the chosen label.
        assertEquals(label, spinner.getText().toString());
    }

    /** A fling at the list's bottom: it is dragged, settles and comes to rest there. */
    protected static void scrollToBottom(RecyclerView list) throws Exception {
        // Jumps to the last row and settles so it is laid out before the scroll-state events are
        // sent.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // dispatchOnScrollStateChanged is not public, so reflection calls it to report dragging,
        // settling and idle to the scroll listeners in the order a real fling does.
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        for (int state : new int[] {RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING,
                RecyclerView.SCROLL_STATE_IDLE}) {
            dispatch.invoke(list, state);
        }
    }

    /**
     * An address to use for one of the portal's that ends in "?key=": it passes each post on, with
     * its token, a second late, as a slow network would.
     */
    protected static String slow(String address) throws IOException {
        // Port 0 lets the system pick a free port; the handler runs on the server's thread, so the
        // one-second sleep delays only this request.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The key is everything after "key=", appended to the real address so the portal gets
            // the same URL it would without the delay.
            String key = exchange.getRequestURI().getRawQuery().substring("key=".length());
            HttpURLConnection portal = (HttpURLConnection) new URL(address + key).openConnection();
            portal.setDoOutput(true);
            // The content type is copied so the portal reads the body as the app sent it.
            portal.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            try (OutputStream out = portal.getOutputStream()) {
                out.write(exchange.getRequestBody().readAllBytes());
            }
            // The portal's answer is relayed with status 200 and its exact length.
            byte[] answer = portal.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The returned address ends in "?key=", so whatever the app appends after it arrives here
        // as the key.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/?key=";
    }

    /** Binds row 0, then row 1 into the same row view, as a list that recycles its rows does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View rebound(RecyclerView.Adapter adapter, Predicate<View> firstShown) {
        // The row is inflated into a FrameLayout in the app theme, and view type 0 is used for
        // both rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(
                new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        adapter.bindViewHolder(holder, 0);
        // The first row may load content such as an image asynchronously, so the wait makes sure
        // it really shows before the second binding has to clear it.
        waitFor("the first row", () -> firstShown.test(holder.itemView));
        adapter.bindViewHolder(holder, 1);
        // settle lets any late load for the first row land, so stale content arriving after the
        // rebinding would be caught.
        settle();
        return holder.itemView;
    }
}
