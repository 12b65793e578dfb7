/*
 * Base fragment that, in onCreate, reads one int from its arguments under ARGS_INSTANCE, and in
 * onAttach keeps the host as a FragmentNavigation when the host implements that interface, so
 * subclasses can push and pop fragments through it.
 */
package garvevio.growsafe;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public static final String ARGS_INSTANCE = "garvevio.growsafe.argsInstance";

    /**
     * Stays null when the host context does not implement FragmentNavigation, so subclasses must
     * check it before calling.
     */
    protected FragmentNavigation mFragmentNavigation;
    /**
     * Stays 0 when no arguments were set, and getInt also gives 0 when the key is absent.
     */
    protected int mInt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mInt = args.getInt(ARGS_INSTANCE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentNavigation) {
            mFragmentNavigation = (FragmentNavigation) context;
        }
    }

    public interface FragmentNavigation {
        void pushFragment(Fragment fragment);

        void popFragment();
    }
}
