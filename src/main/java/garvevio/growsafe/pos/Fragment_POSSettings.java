/*
 * Settings menu screen with five rows, each pushing its own settings sub-screen one navigation
 * level deeper with mInt + 1. It also holds two static helpers for the package: one checks a save
 * response from the server, and one reverts a branch visibility row whose update failed and tells
 * the user.
 */
package garvevio.growsafe.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.MainActivity;
import garvevio.growsafe.R;
import garvevio.growsafe.listviewitems.Items_POS_Branches;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Fragment_POSSettings extends BaseFragment {

    /**
     * Builds the fragment with the instance number stored in its arguments under the argsInstance
     * key.
     */
    public static Fragment_POSSettings newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSSettings oFrag = new Fragment_POSSettings();
        oFrag.setArguments(args);
        return oFrag;
    }
    View mainview;
    SharedPreferences shared;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated fresh on every onCreateView, so the click listeners below are attached to the
        // new views each time.
        mainview = inflater.inflate(R.layout.fragment_possettings, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        RelativeLayout rel = mainview.findViewById(R.id.posset_catgories);
        rel.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // The instance passed on is one more than this screen's
                                       // mInt, so each pushed screen carries a deeper level.
                                       mFragmentNavigation.pushFragment(Fragment_POSCategories.newInstance(mInt + 1));
                                   }
        });
        RelativeLayout rel1 = mainview.findViewById(R.id.posset_users);
        rel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(Fragment_POSUsers.newInstance(mInt + 1));
            }
        });
        RelativeLayout rel2 = mainview.findViewById(R.id.posset_paymentmethod);
        rel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(Fragment_POSPayment.newInstance(mInt + 1));
            }
        });
        RelativeLayout rel3 = mainview.findViewById(R.id.posset_discount);
        rel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(Fragment_POSDiscount.newInstance(mInt + 1));
            }
        });
        RelativeLayout rel4 = mainview.findViewById(R.id.posset_menu);
        rel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.pushFragment(Fragment_POSMenu.newInstance(mInt + 1));
            }
        });

        return mainview;
    }

    /** Whether the server took a save of these settings' screens; if it refused it, its status and message are shown. */
    static boolean saved(Activity activity, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the exact status "Success" counts as saved. Any other status shows an alert
            // with the server's status and message and returns false.
            if (!jsonObject.getString("status").equals("Success")) {
                MainActivity.showAlert(activity, jsonObject.getString("status"), jsonObject.getString("message"), "OK");
                return false;
            }
        } catch (JSONException e) {
            // A response that is not JSON, or that has no status key, ends up here and the method
            // returns true. A failure status without a message key also throws before the alert,
            // so it too returns true.
            e.printStackTrace();
        }
        return true;
    }

    /** A branch switch whose update failed: its row is drawn again with the old flag (its switch has no listener then, so nothing is sent), and the user is told. */
    static void branchNotUpdated(Activity activity, List<Items_POS_Branches> list, ArrayAdapter<Items_POS_Branches> adapter, String id, String value) {
        for (Items_POS_Branches item : list) {
            // value is the flag that was being sent, so the row reverts to its opposite: a failed
            // "1" puts "0" back. Every row whose id equals id is changed.
            if (item.getId().equals(id)) item.setActive(value.equals("1") ? "0" : "1");
        }
        adapter.notifyDataSetChanged();
        MainActivity.showAlert(activity, "Alert", "Branch visibility could not be updated", "OK");
    }
}
