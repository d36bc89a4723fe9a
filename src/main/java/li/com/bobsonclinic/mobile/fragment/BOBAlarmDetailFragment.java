package li.com.bobsonclinic.mobile.fragment;

import android.os.Bundle;

import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.data.server.BOBRegistration;

/**
 * Reminder detail screen: adds the reminder of one registration when it opens. BOBMainActivity
 * shows the reply and closes it on status "1", and calls reSendRemind while a failed add has
 * retries left.
 */
public class BOBAlarmDetailFragment extends BaseFragment {
    private BOBRegistration mRemind;

    public static BOBAlarmDetailFragment createFragment(BOBRegistration remind) {
        BOBAlarmDetailFragment fragment = new BOBAlarmDetailFragment();
        fragment.mRemind = remind;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reSendRemind();
    }

    /**
     * Sends this screen's reminder (again) through BOBMainActivity.addPushRemind.
     */
    public void reSendRemind() {
        if (mRemind != null)
            ((BOBMainActivity) getActivity()).addPushRemind(mRemind);
    }
}
