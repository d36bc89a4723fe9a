/*
 * Shows a weekly outpatient timetable as one section per weekday, using either the women's or the
 * kids' schedule from DataKit, and lets a signed-in user register for a session after confirming a
 * dialog. showWomenTable and showKidTable read seven day lists and rebuild each day's rows through
 * setSubView, which inflates one row per BOBSchedule and makes the sessions that carry an id
 * clickable. The selected state of the two tab layouts records which table is on screen, and the
 * handler reads it when a change at BOBProvider.URI_DataSchedule arrives. The observer is
 * registered in onResume and removed in onPause, and onResume always returns the view to the
 * women's table.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.data.BOBRegistrationData;
import li.com.bobsonclinic.mobile.data.BOBSchedule;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.viewer.CustomAlertDialogBuilder;

public class BOBRegistrationFragment extends Fragment implements View.OnClickListener {
    private ViewGroup rootView;
    /**
     * Tab views whose selected state is the only record of which table is showing; the show
     * methods set it and the handler reads it.
     */
    private LinearLayout mWomenLayout;
    private LinearLayout mKidLayout;
    /**
     * Day sections, switched to GONE when that day's list is empty and back to VISIBLE when it has
     * entries.
     */
    private LinearLayout mMonLayout;
    private LinearLayout mTueLayout;
    private LinearLayout mWedLayout;
    private LinearLayout mThuLayout;
    private LinearLayout mFriLayout;
    private LinearLayout mSatLayout;
    private LinearLayout mSunLayout;
    /**
     * Row containers inside each day section; setSubView only appends to them, so each must be
     * cleared before a redraw.
     */
    private LinearLayout mMonSubLayout;
    private LinearLayout mTueSubLayout;
    private LinearLayout mWedSubLayout;
    private LinearLayout mThuSubLayout;
    private LinearLayout mFriSubLayout;
    private LinearLayout mSatSubLayout;
    private LinearLayout mSunSubLayout;
    /**
     * Day lists of the table drawn last; each show method overwrites all seven before drawing.
     */
    private List<BOBSchedule> mMonList;
    private List<BOBSchedule> mTueList;
    private List<BOBSchedule> mWedList;
    private List<BOBSchedule> mThuList;
    private List<BOBSchedule> mFriList;
    private List<BOBSchedule> mSatList;
    private List<BOBSchedule> mSunList;
    /**
     * Kept from onCreateView so setSubView can inflate rows during later redraws.
     */
    private LayoutInflater mInflater;
    /**
     * Built in initHandler on the thread that runs onCreateView; it turns message 0 into a redraw
     * of the selected table.
     */
    protected Handler mHandler;
    protected ContentObserver infoObserver;
    // The registration confirmed last, sent again by reSubmit.
    private BOBRegistrationData mLastRegistration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires a BOBMainActivity host. The activity is asked for all schedules first,
        // but the table below is drawn from what DataKit holds right now, and a later change at
        // the schedule URI redraws it.
        mInflater = inflater;
        ((BOBMainActivity)getActivity()).getDataScheduleAll();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_outpatien_table, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        rootView.findViewById(R.id.fun_woman).setOnClickListener(this);
        mWomenLayout = (LinearLayout) rootView.findViewById(R.id.fun_woman);
        mKidLayout = (LinearLayout) rootView.findViewById(R.id.fun_kid);
        mKidLayout.setOnClickListener(this);
        // Returning true consumes every touch that reaches the root, so it is not passed on to the
        // parent.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mMonLayout = (LinearLayout) rootView.findViewById(R.id.mon_layout);
        mTueLayout = (LinearLayout) rootView.findViewById(R.id.tue_layout);
        mWedLayout = (LinearLayout) rootView.findViewById(R.id.wed_layout);
        mThuLayout = (LinearLayout) rootView.findViewById(R.id.thu_layout);
        mFriLayout = (LinearLayout) rootView.findViewById(R.id.fri_layout);
        mSatLayout = (LinearLayout) rootView.findViewById(R.id.sat_layout);
        mSunLayout = (LinearLayout) rootView.findViewById(R.id.sun_layout);
        mMonSubLayout = (LinearLayout) rootView.findViewById(R.id.mon_sub_layout);
        mTueSubLayout = (LinearLayout) rootView.findViewById(R.id.tue_sub_layout);
        mWedSubLayout = (LinearLayout) rootView.findViewById(R.id.wed_sub_layout);
        mThuSubLayout = (LinearLayout) rootView.findViewById(R.id.thu_sub_layout);
        mFriSubLayout = (LinearLayout) rootView.findViewById(R.id.fri_sub_layout);
        mSatSubLayout = (LinearLayout) rootView.findViewById(R.id.sat_sub_layout);
        mSunSubLayout = (LinearLayout) rootView.findViewById(R.id.sun_sub_layout);

        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        headerTitle.setText(DataKit.shared().getHospitalName());

        // First draw; onResume draws again right after, and the second draw replaces the first
        // because every day's rows are cleared before rebuilding.
        showWomenTable();
        // Every schedule change posts message 0, which redraws the table that is showing.
        infoObserver = new ContentObserver(mHandler) {
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadInfo();
            }
        };
        // Must run before onResume registers the observer, because loadInfo posts to mHandler.
        initHandler();
        return rootView;
    }

    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 0 is the only code acted on; any other is consumed and ignored since
                    // the callback returns true.
                    case 0:
                        if (mKidLayout.isSelected())
                            showKidTable();
                        else
                            showWomenTable();
                        break;
                }
                return true;
            }
        });
    }

    private void loadInfo() {
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = null;
        // The redraw runs 500 ms later and changes are not merged, so three changes within that
        // span queue three redraws.
        mHandler.sendMessageDelayed(msg, 500);
    }

    public void showWomenTable(){
        Log.d("Dana", "showWomenTable cliclk");
        // Marks the women tab as current, so a redraw caused by a data change keeps this table.
        mWomenLayout.setSelected(true);
        mKidLayout.setSelected(false);

        mMonList = DataKit.shared().getWeeklyScheduleWomen().getMonSchedule();
        mTueList = DataKit.shared().getWeeklyScheduleWomen().getTueSchedule();
        mWedList = DataKit.shared().getWeeklyScheduleWomen().getWedSchedule();
        mThuList = DataKit.shared().getWeeklyScheduleWomen().getThuSchedule();
        mFriList = DataKit.shared().getWeeklyScheduleWomen().getFriSchedule();
        mSatList = DataKit.shared().getWeeklyScheduleWomen().getSatSchedule();
        mSunList = DataKit.shared().getWeeklyScheduleWomen().getSunSchedule();

        //set Monday Data
        if (mMonList.size() > 0) {
            mMonLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps rows from piling up on each redraw, since setSubView only
            // appends.
            mMonSubLayout.removeAllViews();
            for (BOBSchedule schedule : mMonList) {
                setSubView(schedule, mMonSubLayout);
            }
        }else {
            //hidden
            mMonLayout.setVisibility(View.GONE);
            mMonSubLayout.removeAllViews();
        }

        if(mTueList.size() > 0) {
            mTueLayout.setVisibility(View.VISIBLE);
            mTueSubLayout.removeAllViews();
            for (BOBSchedule schedule : mTueList) {
                setSubView(schedule, mTueSubLayout);
            }
        }else {
            //hidden
            mTueLayout.setVisibility(View.GONE);
            mTueSubLayout.removeAllViews();
        }

        if(mWedList.size() > 0) {
            mWedLayout.setVisibility(View.VISIBLE);
            mWedSubLayout.removeAllViews();
            for (BOBSchedule schedule : mWedList) {
                setSubView(schedule, mWedSubLayout);
            }
        }else {
            //hidden
            mWedLayout.setVisibility(View.GONE);
            mWedSubLayout.removeAllViews();
        }

        if(mThuList.size() > 0) {
            mThuLayout.setVisibility(View.VISIBLE);
            mThuSubLayout.removeAllViews();
            for (BOBSchedule schedule : mThuList) {
                setSubView(schedule, mThuSubLayout);
            }
        }else {
            //hidden
            mThuLayout.setVisibility(View.GONE);
            mThuSubLayout.removeAllViews();
        }

        if(mFriList.size() > 0) {
            mFriLayout.setVisibility(View.VISIBLE);
            mFriSubLayout.removeAllViews();
            for (BOBSchedule schedule : mFriList) {
                setSubView(schedule, mFriSubLayout);
            }
        }else {
            //hidden
            mFriLayout.setVisibility(View.GONE);
            mFriSubLayout.removeAllViews();
        }

        if(mSatList.size() > 0) {
            mSatLayout.setVisibility(View.VISIBLE);
            mSatSubLayout.removeAllViews();
            for (BOBSchedule schedule : mSatList) {
                setSubView(schedule, mSatSubLayout);
            }
        }else {
            //hidden
            mSatLayout.setVisibility(View.GONE);
            mSatSubLayout.removeAllViews();
        }

        if(mSunList.size() > 0) {
            mSunLayout.setVisibility(View.VISIBLE);
            mSunSubLayout.removeAllViews();
            for (BOBSchedule schedule : mSunList) {
                setSubView(schedule, mSunSubLayout);
            }
        }else {
            //hidden
            mSunLayout.setVisibility(View.GONE);
            mSunSubLayout.removeAllViews();
        }

    }

    /**
     * Inflates one row for a schedule, fills in the room and the three session names, and appends
     * it to subLayout. Session names become clickable only when the current user id is non-empty
     * and that session's own id is non-empty. Otherwise the row only shows data.
     */
    private void setSubView(final BOBSchedule schedule, LinearLayout subLayout){
        View view = mInflater.inflate(R.layout.outpatient_list_detail_2, null, false);
        TextView room = (TextView) view.findViewById(R.id.room);
        TextView morning_name = (TextView) view.findViewById(R.id.morning_name);
        TextView afternoon_name = (TextView) view.findViewById(R.id.afternoon_name);
        TextView night_name = (TextView) view.findViewById(R.id.night_name);

        room.setText(schedule.getRoom());
        morning_name.setText(schedule.getMorningName());
        afternoon_name.setText(schedule.getAfternoonName());
        night_name.setText(schedule.getNightName());

        // With no signed-in user id, no click handlers are attached, so no session in this row can
        // be registered.
        if(SystemKit.shared().getCurrentUserId() != null && !SystemKit.shared().getCurrentUserId().equals("")){
            // One registration object per row is shared by its three session handlers. Name,
            // contact and birthdate are fixed values, and only the VCode and identity card come
            // from SystemKit.
            final BOBRegistrationData data = new BOBRegistrationData();
            data.setVCode(SystemKit.shared().getVCode());
            data.setName(" ");
            data.setContact(" ");
            data.setBirthdate("2016-10-10");
            data.setIdentityCard(SystemKit.shared().getCurrentUserId());
            if(schedule.getMorningId() != null && !schedule.getMorningId().equals("")) {
                //-----------移動到掛號頁面----------------------------
                morning_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message shows the room, the morning label and the session name, then
                        // the send_reg prompt on a new line.
                        String dialogMessage = schedule.getRoom() + "/上午/" + schedule.getMorningName() + "\n" + getString(R.string.send_reg);
                        // The right button confirms and sends. The left button, or the back key
                        // since the dialog is cancelable, only closes the dialog.
                        Dialog customDialog = new CustomAlertDialogBuilder(
                                getActivity(), R.style.customAlertDialog, dialogMessage,
                                getString(R.string.cancel), getString(R.string.determine),
                                new CustomAlertDialogBuilder.CustomAlertDialogListener() {
                                    @Override
                                    public void onRightBtnOnClick() {
                                        // The session id is written at confirm time, so the shared
                                        // object carries whichever session of this row was
                                        // confirmed last.
                                        data.setScheduleId(schedule.getMorningId());
                                        // Kept so reSubmit can send the same object again; a later
                                        // confirm on another session of this row changes its
                                        // schedule id too, since the object is shared.
                                        mLastRegistration = data;
                                        ((BOBMainActivity)getActivity()).setRegistration(data, false);
                                    }

                                    @Override
                                    public void onLeftBtnOnClick() {

                                    }
                                });
                        customDialog.setCancelable(true);
                        customDialog.show();
                    }
                });
            }

            // Same flow as the morning session, with the afternoon id and label.
            if(schedule.getAfternoonId() != null && !schedule.getAfternoonId().equals("")) {
                //-----------移動到掛號頁面----------------------------
                afternoon_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String dialogMessage = schedule.getRoom() + "/下午/" + schedule.getAfternoonName() + "\n" + getString(R.string.send_reg);
                        Dialog customDialog = new CustomAlertDialogBuilder(
                                getActivity(), R.style.customAlertDialog, dialogMessage,
                                getString(R.string.cancel), getString(R.string.determine),
                                new CustomAlertDialogBuilder.CustomAlertDialogListener() {
                                    @Override
                                    public void onRightBtnOnClick() {
                                        data.setScheduleId(schedule.getAfternoonId());
                                        mLastRegistration = data;
                                        ((BOBMainActivity)getActivity()).setRegistration(data, false);
                                    }

                                    @Override
                                    public void onLeftBtnOnClick() {

                                    }
                                });
                        customDialog.setCancelable(true);
                        customDialog.show();
                    }
                });
            }
            // Same flow again, with the night id and label.
            if(schedule.getNightId() != null && !schedule.getNightId().equals("")) {
                //-----------移動到掛號頁面----------------------------
                night_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String dialogMessage = schedule.getRoom() + "/晚上/" + schedule.getNightName() + "\n" + getString(R.string.send_reg);
                        Dialog customDialog = new CustomAlertDialogBuilder(
                                getActivity(), R.style.customAlertDialog, dialogMessage,
                                getString(R.string.cancel), getString(R.string.determine),
                                new CustomAlertDialogBuilder.CustomAlertDialogListener() {
                                    @Override
                                    public void onRightBtnOnClick() {
                                        data.setScheduleId(schedule.getNightId());
                                        mLastRegistration = data;
                                        ((BOBMainActivity)getActivity()).setRegistration(data, false);
                                    }

                                    @Override
                                    public void onLeftBtnOnClick() {

                                    }
                                });
                        customDialog.setCancelable(true);
                        customDialog.show();
                    }
                });
            }
        }

        // Appended whether or not handlers were attached, so every schedule gets a row.
        subLayout.addView(view);
    }

    /**
     * Mirrors showWomenTable over DataKit's kids schedule and selects the kid tab, so redraws
     * caused by data changes keep this table until the women tab is chosen.
     */
    public void showKidTable(){
        Log.d("Dana", "showKidTable cliclk");
        mWomenLayout.setSelected(false);
        mKidLayout.setSelected(true);

        mMonList = DataKit.shared().getWeeklyScheduleKid().getMonSchedule();
        mTueList =  DataKit.shared().getWeeklyScheduleKid().getTueSchedule();
        mWedList =  DataKit.shared().getWeeklyScheduleKid().getWedSchedule();
        mThuList =  DataKit.shared().getWeeklyScheduleKid().getThuSchedule();
        mFriList =  DataKit.shared().getWeeklyScheduleKid().getFriSchedule();
        mSatList =  DataKit.shared().getWeeklyScheduleKid().getSatSchedule();
        mSunList =  DataKit.shared().getWeeklyScheduleKid().getSunSchedule();

        //set Monday Data
        if (mMonList.size() > 0) {
            mMonLayout.setVisibility(View.VISIBLE);
            mMonSubLayout.removeAllViews();
            for (BOBSchedule schedule : mMonList) {
                setSubView(schedule, mMonSubLayout);
            }
        }else {
            //hidden
            mMonLayout.setVisibility(View.GONE);
            mMonSubLayout.removeAllViews();
        }

        if(mTueList.size() > 0) {
            mTueLayout.setVisibility(View.VISIBLE);
            mTueSubLayout.removeAllViews();
            for (BOBSchedule schedule : mTueList) {
                setSubView(schedule, mTueSubLayout);
            }
        }else {
            //hidden
            mTueLayout.setVisibility(View.GONE);
            mTueSubLayout.removeAllViews();
        }

        if(mWedList.size() > 0) {
            mWedLayout.setVisibility(View.VISIBLE);
            mWedSubLayout.removeAllViews();
            for (BOBSchedule schedule : mWedList) {
                setSubView(schedule, mWedSubLayout);
            }
        }else {
            //hidden
            mWedLayout.setVisibility(View.GONE);
            mWedSubLayout.removeAllViews();
        }

        if(mThuList.size() > 0) {
            mThuLayout.setVisibility(View.VISIBLE);
            mThuSubLayout.removeAllViews();
            for (BOBSchedule schedule : mThuList) {
                setSubView(schedule, mThuSubLayout);
            }
        }else {
            //hidden
            mThuLayout.setVisibility(View.GONE);
            mThuSubLayout.removeAllViews();
        }

        if(mFriList.size() > 0) {
            mFriLayout.setVisibility(View.VISIBLE);
            mFriSubLayout.removeAllViews();
            for (BOBSchedule schedule : mFriList) {
                setSubView(schedule, mFriSubLayout);
            }
        }else {
            //hidden
            mFriLayout.setVisibility(View.GONE);
            mFriSubLayout.removeAllViews();
        }

        if(mSatList.size() > 0) {
            mSatLayout.setVisibility(View.VISIBLE);
            mSatSubLayout.removeAllViews();
            for (BOBSchedule schedule : mSatList) {
                setSubView(schedule, mSatSubLayout);
            }
        }else {
            //hidden
            mSatLayout.setVisibility(View.GONE);
            mSatSubLayout.removeAllViews();
        }

        if(mSunList.size() > 0) {
            mSunLayout.setVisibility(View.VISIBLE);
            mSunSubLayout.removeAllViews();
            for (BOBSchedule schedule : mSunList) {
                setSubView(schedule, mSunSubLayout);
            }
        }else {
            //hidden
            mSunLayout.setVisibility(View.GONE);
            mSunSubLayout.removeAllViews();
        }
    }

    /**
     * Sends the last confirmed registration again. BOBMainActivity calls it after a failed send
     * while its retry budget lasts.
     */
    public void reSubmit() {
        // Does nothing until a session has been confirmed in this fragment instance.
        if (mLastRegistration != null)
            ((BOBMainActivity) getActivity()).setRegistration(mLastRegistration, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches the schedule URI and its descendants only while the fragment is resumed. The
        // women's table is then redrawn, so coming back to this screen shows women even if kids
        // was chosen before.
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_DataSchedule, true, infoObserver);
        showWomenTable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no observer stays registered while paused
        // and none is registered twice.
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
    }

    public void onClick(View v) {
        int vId = v.getId();
        // Handles the back button and the two tabs; back pops the top entry of the host's back
        // stack.
        switch(vId){
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.fun_woman:
                showWomenTable();
                break;
            case R.id.fun_kid:
                showKidTable();
                break;
        }
    }
}
