/*
 * Loads the clinic list asynchronously and lists the clinics by name; mHospitals and the adapter
 * are replaced together on the UI thread, so a row's position indexes mHospitals. The activity is
 * registered on the BOBBusNotifyProvider bus from onCreate to onDestroy. postLogin sends a login
 * request and keeps its id; onRequestStatusChanged filters bus events and passes them to
 * handleLoginEvent on the UI thread. handleLoginEvent closes the loading dialog and then closes,
 * keeps or resends the login screen. The loading dialog is built on first use and reused after
 * that.
 */
package li.com.bobsonclinic.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.data.BOBHospital;
import li.com.bobsonclinic.mobile.data.MessageAction;
import li.com.bobsonclinic.mobile.data.server.BOBLogin;
import li.com.bobsonclinic.mobile.fragment.BOBLoginFragment;
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.viewer.CustomAlertDialogBuilder;

import zk.android.networking.RequestError;

/**
 * Clinic list. Tapping a clinic stores it and opens BOBMainActivity for it, handing on a push
 * MessageAction this screen was started with. Also hosts the login screen.
 */
public class BOBCompanyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private List<BOBHospital> mHospitals = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private MessageAction mMessageAction;
    /**
     * Built by the first showLoading call and reused after that; null until then.
     */
    private Dialog mShowLoading;

    // Id of the latest login request; bus events with other ids are not for this screen.
    private long mLoginId;
    /**
     * Number of login resends made after ERROR events; handleLoginEvent resends only while this is
     * below BOBAPI.RETRY_COUNT.
     */
    private int mLoginRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        BOBBusNotifyProvider.getInstance().register(this);
        // Null when the screen was not started with a push message.
        mMessageAction = getIntent().getParcelableExtra("MessageAction.tag");

        findViewById(R.id.btn_login).setOnClickListener(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.company_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were added in the order of mHospitals, so the tapped position indexes that
                // list directly.
                selectHospital(mHospitals.get(position));
            }
        });
        loadHospitals();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BOBBusNotifyProvider.getInstance().unregister(this);
    }

    private void loadHospitals() {
        BOBHospital.fetchAll(new OnListCallback<BOBHospital>() {
            @Override
            public void onSuccess(final List<BOBHospital> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mHospitals is replaced in the same UI-thread step that rebuilds the
                        // adapter, so row positions and list indexes stay in step.
                        mHospitals = data;
                        mAdapter.clear();
                        for (BOBHospital hospital : data) {
                            mAdapter.add(hospital.getName());
                        }
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(e.getMessage(), true);
                    }
                });
            }
        });
    }

    private void selectHospital(BOBHospital hospital) {
        // Stored before BOBMainActivity starts; screens such as BOBAlarmFragment read the clinic
        // name back from DataKit.
        DataKit.shared().setSelectedHospital(hospital);
        SystemKit.shared().setVCode(hospital.getVcode());
        DataKit.shared().setHospitalName(hospital.getName());
        DataKit.shared().setPhone(hospital.getPhone());

        Intent intent = new Intent(this, BOBMainActivity.class);
        intent.putExtra("title", hospital.getName());
        // The push action is handed on once, to the first clinic opened.
        if (mMessageAction != null) {
            intent.putExtra("MessageAction.tag", mMessageAction);
            mMessageAction = null;
        }
        startActivity(intent);
    }

    public void postLogin(String email, String password) {
        // When offline, no request is sent and mLoginId keeps the previous id.
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mLoginId = BOBCommunicationLogic.getInstance().postUserLogin(email, password, BOBAPI.DEFAULT_HOSPITAL_ID);
        }
    }

    /**
     * Events of other requests are dropped, except END, which passes whatever its id, so the end
     * of any request closes the loading dialog.
     */
    @Subscribe
    public void onRequestStatusChanged(final BOBRequestEvent event) {
        // Bus events may come from a request thread; the screen is changed on the UI thread.
        if (event.getRequestId() != mLoginId && event.getRequestEvent() != BOBRequestEvent.Event.END)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleLoginEvent(event);
            }
        });
    }

    /**
     * Same handling of the login reply as BOBMainActivity: an error with a code is shown and the
     * login screen stays; a BOBLogin closes it; a failed request is sent again up to 3 times.
     */
    private void handleLoginEvent(BOBRequestEvent event) {
        // The content screen added under ADD_CONTENT_TAG; it tells whether the login screen is the
        // one showing.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        switch (event.getRequestEvent()) {
            case SUCCEED:
                dismissLoading();
                Object data = event.getData();
                // A RequestError whose error code is null matches neither branch, so only the
                // loading dialog closes.
                if (data instanceof RequestError && ((RequestError) data).getErrorCode() != null) {
                    RequestError error = (RequestError) data;
                    showDialog(error.getErrorCode() + " " + error.getErrorMsg(), true);
                } else if ((data == null || data instanceof BOBLogin) && currentFragment instanceof BOBLoginFragment) {
                    // A null reply counts as success too; popping the back stack removes the login
                    // screen that addFragment added.
                    getSupportFragmentManager().popBackStack();
                }
                break;
            // TIMEOUT only logs, so the loading dialog stays open until a later event for this
            // request closes it.
            case TIMEOUT:
                Log.d("BOBRequest", "BOBRequest TIMEOUT " + event.getRequestId());
                break;
            case ERROR:
                Log.d("BOBRequest", "BOBRequest ERROR " + event.getRequestId());
                dismissLoading();
                // Example: if RETRY_COUNT were 3, ERROR events one to three would each resend
                // through setSubmit, and the fourth would only close the dialog.
                if (currentFragment instanceof BOBLoginFragment && mLoginRetry < BOBAPI.RETRY_COUNT) {
                    mLoginRetry++;
                    ((BOBLoginFragment) currentFragment).setSubmit();
                }
                break;
            case END:
                dismissLoading();
                break;
        }
    }

    public void showLoading() {
        // Shows the existing dialog again only if it is hidden, so repeated calls never stack
        // dialogs.
        if (mShowLoading != null) {
            if (!mShowLoading.isShowing())
                mShowLoading.show();
            return;
        }
        mShowLoading = new CustomAlertDialogBuilder(getActivity(), R.style.customAlertDialog, "資料處理中", true);
        // Not cancelable, so only dismissLoading closes it.
        mShowLoading.setCancelable(false);
        mShowLoading.show();
    }

    public void dismissLoading() {
        if (mShowLoading != null && mShowLoading.isShowing()) {
            mShowLoading.dismiss();
        }
    }

    @Override
    public void addFragment(Fragment fragment, int... animations) {
        // Same as BOBMainActivity: one content screen per class, added on the back stack.
        if (fragment == null) {
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        // A second request for the screen already on top, such as a double tap on login, is
        // ignored.
        if (current != null && current.getClass().equals(fragment.getClass())) {
            return;
        }
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // Any other number of animation ids, including none, adds the fragment without custom
        // animations.
        if (animations.length == 2) {
            tran.setCustomAnimations(animations[0], animations[1]);
        } else if (animations.length == 4) {
            tran.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        tran.add(R.id.content_layout, fragment, ADD_CONTENT_TAG);
        tran.addToBackStack(null);
        // Allows the commit even after the activity state has been saved; the cost is that this
        // transaction is not restored with that state.
        tran.commitAllowingStateLoss();
        // Runs the transaction now, so the fragment is attached when addFragment returns.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public Activity getActivity() {
        // Answers OnFragmentAction.getActivity with this activity itself.
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                isLogin(true);
                break;
        }
    }
}
