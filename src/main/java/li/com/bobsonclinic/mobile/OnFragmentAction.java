package li.com.bobsonclinic.mobile;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * What a screen host offers its fragments: adding a content fragment (optionally with 2 or 4
 * animation ids), the hosting activity, and a message dialog.
 */
public interface OnFragmentAction {
    void addFragment(Fragment fragment, int... animations);

    Activity getActivity();

    void showDialog(String message, boolean cancelable);
}
