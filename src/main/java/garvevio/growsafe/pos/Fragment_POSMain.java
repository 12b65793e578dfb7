/*
 * Chooses the POS home screen from the session's posStatus. A missing or "0" value shows the
 * no-POS panel, whose button opens POSApplyActivity. Any other value shows the POS panel, whose
 * settings, reports and licence tiles each push their fragment through mFragmentNavigation.
 */
package garvevio.growsafe.pos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.POSApplyActivity;
import garvevio.growsafe.R;

public class Fragment_POSMain extends BaseFragment {
    View mainview;
    SharedPreferences shared;

    public static Fragment_POSMain newInstance(int instanceNum) {
        Bundle b = new Bundle();
        b.putInt("garvevio.growsafe.argsInstance", instanceNum);
        Fragment_POSMain newObj = new Fragment_POSMain();
        newObj.setArguments(b);
        return newObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_posmain, container, false);
        shared = getContext().getSharedPreferences("session", 0);

        // Defaults to "0", so a session without posStatus is treated as having no POS.
        if(shared.getString("posStatus", "0").equals("0")){
            mainview.findViewById(R.id.nopos).setVisibility(View.VISIBLE);
            mainview.findViewById(R.id.yespos).setVisibility(View.GONE);

            Button applyPos = mainview.findViewById(R.id.applypos);
            applyPos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts a separate activity instead of pushing a fragment onto
                    // mFragmentNavigation.
                    startActivity(new Intent(getActivity(), POSApplyActivity.class));
                }
            });
        } else {
            mainview.findViewById(R.id.nopos).setVisibility(View.GONE);
            mainview.findViewById(R.id.yespos).setVisibility(View.VISIBLE);

            RelativeLayout pos_settings = mainview.findViewById(R.id.pos_settings);
            pos_settings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each pushed fragment is given mInt+1 as its instance number, one more than
                    // this fragment's value.
                    mFragmentNavigation.pushFragment(Fragment_POSSettings.newInstance(mInt+1));
                }
            });

            RelativeLayout pos_reports = mainview.findViewById(R.id.pos_reports);
            pos_reports.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFragmentNavigation.pushFragment(Fragment_POSReports.newInstance(mInt+1));
                }
            });

            RelativeLayout pos_license = mainview.findViewById(R.id.pos_license);
            pos_license.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The licence tile opens Fragment_POSLicense, which loads its list as soon as
                    // its view is created.
                    mFragmentNavigation.pushFragment(Fragment_POSLicense.newInstance(mInt+1));
                }
            });
        }

        return mainview;
    }
}
