/*
 * Checks the login screen in four cases. A correct login writes the session into several
 * preference files and finishes the screen to open home, while a wrong password leaves those files
 * empty and shows the portal's error dialog. Empty fields are refused without sending anything,
 * and a stored user id skips the form entirely. Every case but the last goes through logIn, which
 * first clears the login file.
 */
package id.syvitia.sumakerkemmenkumham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import cn.pedant.SweetAlert.SweetAlertDialog;

import id.syvitia.sumakerkemmenkumham.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends PortalTestCase {

    /**
     * Returns one of the app's private preference files by name; all of the session checks read
     * through it.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        // citra's password "a" has an MD5 that starts with 0
        LoginActivity login = logIn("citra", "a");
        // The login screen finishing is the sign that home was started, and next then asserts that
        // the started screen is MainActivity.
        waitFor("the home screen", login::isFinishing);
        next(login, MainActivity.class);
        assertEquals("3", prefs("login").getString("idlogin", ""));
        // Only the token's length, 32, is checked, not its value.
        assertEquals(32, prefs("preftoken").getString("token", "").length());
        assertEquals("Citra Lestari", prefs("prefdetailuser").getString("nama", ""));
        assertEquals("Biro Kepegawaian", prefs("prefdetailuser").getString("unitkerja", ""));
        // The tab labels are stored too, from the first tab to the fifth.
        assertEquals("Semua Surat", prefs("preftab").getString("tab1", ""));
        assertEquals("Nota Dinas", prefs("preftab").getString("tab5", ""));
    }

    @Test
    public void wrongPasswordShowsThePortalsWordsAndStoresNothing() {
        LoginActivity login = logIn("andi", "salah");
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login Gagal", alert.getTitleText());
        assertEquals("Username atau password salah", alert.getContentText());
        assertFalse(login.isFinishing());
        assertEquals("", prefs("login").getString("idlogin", ""));
        assertEquals("", prefs("preftoken").getString("token", ""));
    }

    @Test
    public void anEmptyFieldTakesFocusAndSendsNothing() {
        // Each empty field takes focus; a second login screen is built for the other field, and
        // finding no dialog and no started activity shows that nothing was sent.
        LoginActivity login = logIn("", "andi123");
        assertTrue(login.findViewById(R.id.editTextUsername).hasFocus());
        login = logIn("andi", "");
        assertTrue(login.findViewById(R.id.editTextPassword).hasFocus());
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredUserIdOpensHomeAtOnce() {
        // With an id already stored, setup alone finishes the login screen and starts home,
        // without any click.
        prefs("login").edit().putString("idlogin", "1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
