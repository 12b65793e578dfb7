/*
 * Runs the sign-in path and prints the result instead of asserting. With no session, MainActivity
 * starts LoginActivity. The login is filled from the growsafe.user and growsafe.password system
 * properties or their defaults. On success, the main screen's visible text is printed to standard
 * output.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts GrowSafe as a device would, against the stand-in back office: run with
 * mvn clean test -Dtest=StartApp (optionally -Dgrowsafe.user=... -Dgrowsafe.password=...).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A null database gives no company session, so the first MainActivity starts the login
        // screen, whose Intent is read next.
        AppHost.start(null);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(first).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("growsafe.user", "ahmed"));
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("growsafe.password", "noor2020"));
        // A refused login starts no activity, so a null Intent is reported and the run ends
        // without failing.
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();

        Intent toMain = shadowOf(login).getNextStartedActivity();
        if (toMain == null) {
            System.out.println("Login refused");
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        AppHost.settle();
        print(main.getWindow().getDecorView());
    }

    /**
     * Prints the text of each shown, non-empty TextView, depth-first. A view that is not shown
     * returns at once, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
