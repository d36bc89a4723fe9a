/*
 * Lists the clinic's schedule slots and lets a signed-in user book one. Creating the view asks the
 * activity to fetch all schedules. setData fills the adapter from DataKit's cached list; it runs
 * on resume and again about 500 ms after each change reported for BOBProvider.URI_DataSchedule.
 * Tapping an enabled slot fetches the user's babies. With none on record, the user-info web page
 * opens; otherwise the user is asked which person to book for. The chosen person becomes a
 * BOBRegistrationData, handed to the activity once the user confirms a dialog showing the slot
 * message and the note loaded with the view.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.app.Dialog;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BaseFragmentActivity;
import li.com.bobsonclinic.mobile.adapter.BOBDataScheduleTableAdapter;
import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.callbacks.OnRegistrationPersonCallback;
import li.com.bobsonclinic.mobile.data.BOBRegistrationData;
import li.com.bobsonclinic.mobile.data.Baby;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.viewer.CustomAlertDialogBuilder;

public class BOBDataScheduleTableFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BOBDataScheduleTableAdapter mAdapter;

    /**
     * Created in initHandler on the main thread, so the setData calls it triggers run there.
     */
    protected Handler mHandler;

    //對資料異動的監聽
    protected ContentObserver infoObserver;

    private LayoutInflater mInflater;
    /**
     * Filled by loadNotice and stays empty if that request fails. A null note passed to onSuccess
     * would print as the word null in the confirm text.
     */
    private String registrationNote = "";


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        //api post

        ((BOBMainActivity)getActivity()).getDataScheduleAll();

        rootView = (ViewGroup) mInflater.inflate(R.layout.fragment_data_schedule_table, null);

        rootView.findViewById(R.id.goback).setOnClickListener(this);


        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new BOBDataScheduleTableAdapter(getActivity());

        mAdapter.setListener(new BOBDataScheduleTableAdapter.onclickDoctorListener() {
            @Override
            public void onClick(View view, String scheduleId, String message, String remark, Boolean isEnable) {
                // Tapping a slot does nothing when not logged in. Enabled slots go on to person
                // selection; disabled ones only show the slot's remark as a toast.
                if(((BaseFragmentActivity) getActivity()).isLogin(true)) {
                    if(isEnable){
                        Boolean isLogin = ((BaseFragmentActivity)getActivity()).isLogin(true);
                        if(isLogin){
                            showBabyMommyMenu(scheduleId, message, remark, view);
                        }else {
                            Toast.makeText(getContext(), "請先進行登入", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(getContext(), remark, Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // mHandler is still null here because initHandler runs just after. The observer therefore
        // has no handler, and onChange runs on whatever thread delivers the change. loadInfo then
        // hands the work to mHandler, which exists by that time.
        infoObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadInfo();
            }
        };
        initHandler();
        loadNotice();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Only what 0 is acted on, but every message is reported as handled.
                switch (msg.what) {
                    case 0:
                        setData();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 設置資料
     */
    public void setData() {

        if(!isAdded())
            return;

        Log.d("Ariel", "BOBNewsFragment setData");

        // Replaces the adapter's whole list with the cached schedules each time this runs.
        mAdapter.setList(DataKit.shared().getBOBScheduleList());
    }

    private void loadInfo() {
        // Each change posts its own delayed message and none are removed. A burst of five changes
        // therefore runs setData five times, each about 500 ms after its change.
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = null;
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void showBabyMommyMenu(final String scheduleId, final String message, final String remark, View view) {
        showLoadingDialog();
        Baby.fetchBabies(new OnListCallback<Baby>() {
            @Override
            public void onSuccess(final List<Baby> babies) {
                // The babies are cached before the activity check so that askMommyAndBabies can
                // read them from DataKit.
                DataKit.shared().setBabies(babies);
                // Nothing to ask once the user has left the screen.
                if (getActivity() == null) {
                    dismissdLoadingDialog();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissdLoadingDialog();
                        askMommyAndBabies(scheduleId, message, remark,view);
                    }
                });
            }

            @Override
            public void onFailure(final Exception ex) {
                // The loading dialog is dismissed even when the activity is gone.
                dismissdLoadingDialog();
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BOBMainActivity) getActivity()).showDialog(ex.getMessage(), true);
                    }
                });
            }
        });
    }

    private void askMommyAndBabies(final String scheduleId, final String message, final String remark, View view) {
        // With no babies on record, the user is sent to the web user-info page instead. Its URL is
        // the domain, /appUserInfo/ and the user token, so token abc gives
        // <domain>/appUserInfo/abc.
        if (DataKit.shared().getBabies().size() == 0) {
            String url = String.format(Locale.getDefault(), "%s%s%s", BOBAPI.getBOBSONDomainURL(), "/appUserInfo/", SystemKit.shared().getUserToken());

            ((BOBMainActivity) getActivity()).showWebView(url);

        } else {
            askBabyMommyMenu(view, new OnRegistrationPersonCallback() {
                @Override
                public void onConfirm(String personId, String name, String phone, String birthDate) {
                    // The slot values captured here reach register only after the person is
                    // confirmed; cancelling does nothing.
                    register(scheduleId, message, remark, personId, name, phone, birthDate);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void register(final String scheduleId, final String message, final String remark, String personId, String name, String phone, String birthDate) {
        final BOBRegistrationData data = new BOBRegistrationData();
        // The confirm text is the slot message, a blank line, the 備註 header and the note from
        // loadNotice. If that request has not returned, the note is empty.
        String comment = String.format(Locale.getDefault(), "%s\n\n備註\n%s", message, registrationNote);
        data.setVCode(SystemKit.shared().getVCode());
        data.setIdentityCard(personId);
        // A null or empty name or phone becomes a single space, and a missing birth date becomes
        // 2001-01-01, so every field of the request is set.
        if (name != null && !name.isEmpty()) {
            data.setName(name);
        } else {
            data.setName(" ");
        }
        if (phone != null && !phone.isEmpty()) {
            data.setContact(phone);
        } else {
            data.setContact(" ");
        }
        if (birthDate != null && !birthDate.isEmpty()) {
            data.setBirthdate(birthDate);
        } else {
            data.setBirthdate("2001-01-01");
        }

        Dialog confirmDialog = new CustomAlertDialogBuilder(getActivity(),
                R.style.customAlertDialog, comment,
                getString(R.string.cancel),
                getString(R.string.determine),
                new CustomAlertDialogBuilder.CustomAlertDialogListener() {
                    @Override
                    public void onRightBtnOnClick() {
                        try {
                            // The schedule id is set only when the user confirms, and
                            // setRegistration gets false as its second argument. A
                            // NullPointerException, such as when the fragment has lost its
                            // activity, is caught and printed.
                            data.setScheduleId(scheduleId);
                            ((BOBMainActivity) getActivity()).setRegistration(data, false);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onLeftBtnOnClick() {
                    }
                });
        // Tapping outside or pressing back closes the dialog the same way as the left button,
        // without booking.
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        //註冊監聽
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_DataSchedule, true, infoObserver);
        // The registration above passes notifyForDescendants as true, so changes to URIs under
        // URI_DataSchedule also reach the observer. This refresh picks up changes made while the
        // fragment was paused.
        setData();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume. Each resume then adds
        // exactly one registration, and no callbacks arrive while the fragment is paused.
        super.onPause();
        // 刪除監聽
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
    private void loadNotice() {
        String vCode = SystemKit.shared().getVCode();
        // Requests the registration note for the current vCode once per created view. The result
        // only goes into registrationNote, which register reads later.
        API.shared().requestNote(vCode, new OnCallback<String>() {
            @Override
            public void onSuccess(final String note) {
                try {
                    registrationNote = note;
                } catch (NullPointerException ignore) {
                }
            }

            @Override
            public void onFailure(Exception ex) {
            }
        });
    }
}
