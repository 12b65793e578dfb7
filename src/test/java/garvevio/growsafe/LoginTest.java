/*
 * Checks login from an empty session. Before confirms that MainActivity hands over to
 * LoginActivity and finishes, then builds LoginActivity from that intent; tests fill the fields
 * through logIn and check the session, the next activity or the toast.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // A null database starts without a session, which is what makes MainActivity redirect.
        AppHost.start(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private void logIn(String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void withoutSessionTheAppOpensLogin() {
        assertTrue(login.findViewById(R.id.login_username).isShown());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertTrue(login.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenTheApp() throws Exception {
        // Valid credentials store the user, database, company name and app user id, start
        // MainActivity and finish the login screen.
        logIn("ahmed", "noor2020");
        AppHost.settle();

        SharedPreferences session = login.getSharedPreferences("session", Context.MODE_PRIVATE);
        assertEquals("101", session.getString("Id", ""));
        assertEquals("gs_alnoor", session.getString("Database", ""));
        assertEquals("Al Noor Trading W.L.L.", session.getString("CompanyName", ""));
        assertEquals("501", session.getString("appUserId", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // The toast carries the server's message, and no activity is started.
        logIn("ahmed", "wrong");
        AppHost.settle();

        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAsking() {
        // There is no settle here because the empty password is refused on the device before any
        // request is made.
        logIn("ahmed", "");

        assertEquals("Username and password are required.", ShadowToast.getTextOfLatestToast());
    }
}
