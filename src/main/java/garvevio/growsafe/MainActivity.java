/*
 * Hosts the signed-in app: with no Id in the "session" preferences it hands off to LoginActivity,
 * otherwise a bottom bar picks one of five root fragments and child screens stack over it through
 * pushFragment and popFragment. Choosing a tab empties the back stack before replacing the
 * content, so each tab starts at its root. It also holds app-wide statics: the base URL that
 * screens append endpoint paths to, a lazily built shared Volley queue, and strings other screens
 * exchange.
 */
package garvevio.growsafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import garvevio.growsafe.mis.Fragment_MIS_First;
import garvevio.growsafe.pos.Fragment_POSMain;

public class MainActivity extends AppCompatActivity implements BaseFragment.FragmentNavigation {

    /**
     * Ends in a slash; callers append paths such as "v3_1/docSearch.php".
     */
    public static String serverURL = "https://appserver.example/android/";
    /**
     * Static so other screens can reach the bar; set in onCreate.
     */
    public static BottomBar bottomBar;
    public static String databaseCompany = "";
    public static String databaseCompanyName = "";
    public static String dfHeading = "";
    public static String dfMonth = "";
    public static String dfYear = "";
    public static boolean isVisible = false;
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        // Id is among the keys a successful login writes, so its absence means there is no
        // session.
        if (!shared.contains("Id")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning stops onCreate before the layout and bottom bar are set up.
            return;
        }

        setContentView(R.layout.activity_main);
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                Fragment root = rootFragment(tabId);
                if (root != null) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // with the pop, reordering lets the manager skip the old root it would bring back only to remove it
                    getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.content, root).commit();
                }
            }
        });
        bottomBar.selectTabAtPosition(0);
    }

    /**
     * Unknown tab ids give null, and the listener then leaves the content unchanged.
     */
    private Fragment rootFragment(int tabId) {
        switch (tabId) {
            case R.id.tab_mis:
                return Fragment_MIS_First.newInstance(0);
            case R.id.tab_dashboard:
                return Fragment_Dashboard.newInstance(0);
            case R.id.tab_documents:
                return new Fragment_Documents_Folders();
            case R.id.tab_humanresource:
                return Fragment_HumanResource.newInstance(0);
            case R.id.tab_pos:
                return Fragment_POSMain.newInstance(0);
            default:
                return null;
        }
    }

    @Override
    public void pushFragment(Fragment fragment) {
        // Added to the back stack so popFragment or the back button returns to the screen beneath.
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void popFragment() {
        // Pops one entry asynchronously; the change applies after the current call returns.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu item opens its own screen; any other item goes to the default handling.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_changeaccount: screen = ChangeAccount.class; break;
            case R.id.menu_notifications: screen = NotificationCenter.class; break;
            case R.id.menu_useraccess: screen = settings_useraccess.class; break;
            case R.id.menu_feedback: screen = settings_feedback.class; break;
            case R.id.menu_posreports: screen = POSReportsActivity.class; break;
            case R.id.menu_clientmessages: screen = Messages_admin_list.class; break;
            default: return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    /**
     * Reads a public static int field by name through reflection, e.g. getId("sd_name",
     * R.id.class) gives that view's id; any failure, such as an unknown name, gives -1.
     */
    public static int getId(String name, Class<?> c) {
        try {
            return c.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The app's one request queue: its dispatcher threads start once and serve every screen. */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the shared queue from holding the first activity that
            // asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * A dialog whose one button only dismisses it.
     */
    public static void showAlert(Activity activity, String title, String message, String button) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }
}
