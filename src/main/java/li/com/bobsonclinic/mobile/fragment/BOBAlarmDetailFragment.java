package li.com.bobsonclinic.mobile.fragment;

/**
 * Reminder detail screen. Only its type and the add-remind retry hook are used.
 */
public class BOBAlarmDetailFragment extends BaseFragment {

    /**
     * Called by BOBMainActivity when an add-remind request fails while this screen is current.
     * This screen sends no reminder of its own, so there is nothing to send again.
     */
    public void reSendRemind() {
    }
}
