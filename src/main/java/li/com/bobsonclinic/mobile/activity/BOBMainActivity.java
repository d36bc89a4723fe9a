/*
 * Runs the clinic app's main screen: a two-column grid of function tiles and a toolbar, with each
 * chosen feature shown as a fragment tagged ADD_CONTENT_TAG in content_layout. Most tile and
 * toolbar taps first check which screen is current, then clear the back stack, reset that
 * feature's retry counter and add the new fragment. Other taps open a web view, the browser or
 * another activity. Requests go through BOBCommunicationLogic, and the id it returns is kept in a
 * matching m...Id field. Results come back on the Otto bus to onRequestStatusChanged, which
 * matches the id and reposts it to mHandler on the main thread. There the result refreshes the
 * current fragment, shows a dialog or is retried within BOBAPI.RETRY_COUNT. Push messages arrive
 * in the launch intent or, while resumed, through a local broadcast, and both reach
 * handleMessageAction.
 */
package li.com.bobsonclinic.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import li.com.bobsonclinic.mobile.BuildConfig;
import li.com.bobsonclinic.mobile.OnFragmentAction;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.adapter.BOBFunctionsAdapter;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.callbacks.OnReportDialogCallback;
import li.com.bobsonclinic.mobile.data.Action;
import li.com.bobsonclinic.mobile.data.BOBIntroList;
import li.com.bobsonclinic.mobile.data.BOBRegistrationData;
import li.com.bobsonclinic.mobile.data.LineOA;
import li.com.bobsonclinic.mobile.data.MessageAction;
import li.com.bobsonclinic.mobile.data.server.BOBLogin;
import li.com.bobsonclinic.mobile.data.server.BOBRegistration;
import li.com.bobsonclinic.mobile.data.server.BOBStreamLive;
import li.com.bobsonclinic.mobile.data.server.response.BOBResponseB;
import li.com.bobsonclinic.mobile.fragment.BOBAboutFragment;
import li.com.bobsonclinic.mobile.fragment.BOBAlarmDetailFragment;
import li.com.bobsonclinic.mobile.fragment.BOBAlarmFragment;
import li.com.bobsonclinic.mobile.fragment.BOBBabyAlbumFragment;
import li.com.bobsonclinic.mobile.fragment.BOBCenterListFragment;
import li.com.bobsonclinic.mobile.fragment.BOBDataScheduleTableFragment;
import li.com.bobsonclinic.mobile.fragment.BOBFacebookFragment;
import li.com.bobsonclinic.mobile.fragment.BOBInspectionReportFragment;
import li.com.bobsonclinic.mobile.fragment.BOBLoginFragment;
import li.com.bobsonclinic.mobile.fragment.BOBMomRoomFragment;
import li.com.bobsonclinic.mobile.fragment.BOBNewsFragment;
import li.com.bobsonclinic.mobile.fragment.BOBProgressFragment;
import li.com.bobsonclinic.mobile.fragment.BOBQueryRegistrationFragment;
import li.com.bobsonclinic.mobile.fragment.BOBRegistrationFragment;
import li.com.bobsonclinic.mobile.fragment.BOBTeamWebFragment;
import li.com.bobsonclinic.mobile.fragment.BOBTrafficWebFragment;
import li.com.bobsonclinic.mobile.fragment.BOBUltrasoundReportFragment;
import li.com.bobsonclinic.mobile.fragment.BOBUpdatePasswordFragment;
import li.com.bobsonclinic.mobile.fragment.InspectReportsFragment;
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.viewer.CustomAlertDialogBuilder;

import org.andresoviedo.app.model3D.view.ModelActivity;

import zk.android.networking.RequestError;

import static androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

/**
 * Serves as the click listener for the toolbar layouts, the back button and the store button
 * registered in onCreate, and as the OnFragmentAction target that fragments call for addFragment
 * and showDialog.
 */
public class BOBMainActivity extends BaseFragmentActivity implements OnFragmentAction, View.OnClickListener {

    /**
     * Request code for the CALL_PHONE prompt. onRequestPermissionsResult reacts only to code 1, so
     * after granting the call permission the user has to tap the phone button again to dial.
     */
    private static final int MY_PERMISSIONS_CALL_PHONE = 0;//拨号权限
    /**
     * Storage pair requested under code 1 by requestPermissionForM and by requestPermission; its
     * result is only logged.
     */
    private static String[] PERMISSIONS_STORAGE = {//读写权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Contacts pair, requested under code 1 right after the storage pair in requestPermissionForM.
     */
    private static String[] PERMISSIONS_CONTACTS = {//联系人权限
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };

    /**
     * Retries used per feature, keyed by the string constants below. A missing key means no error
     * has been counted yet. resetRetryCount sets the key back to 0 when its screen is opened, and
     * setRetryCount raises it until BOBAPI.RETRY_COUNT is reached.
     */
    private Map<String, Integer> mRequestRetry = new HashMap<>();

    //handler
    public final static int HANDLER_MESSAGE_REGISTRATION_RECORD_SUCCESS = 0;
    /**
     * Success codes share one switch in initHandler with the error codes below, so every value in
     * both groups must stay unique or two results would land in the same case.
     */
    public final static int HANDLER_MESSAGE_LOGIN_SUCCESS = 1;
    public final static int HANDLER_MESSAGE_STREAM_LIVE_SUCCESS = 2;
    public final static int HANDLER_MESSAGE_STREAM_LIST_SUCCESS = 3;
    public final static int HANDLER_MESSAGE_INSPECTION_SUCCESS = 4;
    public final static int HANDLER_MESSAGE_REGISTRATION_SUCCESS = 5;
    public final static int HANDLER_MESSAGE_CANCEL_REGIS_SUCCESS = 6;
    public final static int HANDLER_MESSAGE_ABOUT_US_SUCCESS = 7;
    public final static int HANDLER_MESSAGE_TEAM_SUCCESS = 8;
    public final static int HANDLER_MESSAGE_TRAFFIC_SUCCESS = 9;
    public final static int HANDLER_MESSAGE_FACEBOOK_SUCCESS = 10;
    public final static int HANDLER_MESSAGE_ADD_REMIND_SUCCESS = 11;
    public final static int HANDLER_MESSAGE_UPDATEPASSWORD_SUCCESS = 12;

    /**
     * Error codes start at 20, above all success codes. Each one is sent only from the ERROR
     * branch of onRequestStatusChanged, and most of them lead to a retry in the handler.
     */
    public final static int HANDLER_MESSAGE_REGISTRATION_RECORD_ERROR = 20;
    public final static int HANDLER_MESSAGE_LOGIN_ERROR = 21;
    public final static int HANDLER_MESSAGE_STREAM_LIVE_ERROR = 22;
    public final static int HANDLER_MESSAGE_STREAM_LIST_ERROR = 23;
    public final static int HANDLER_MESSAGE_INSPECTION_ERROR = 24;
    public final static int HANDLER_MESSAGE_TEAM_ERROR = 25;
    public final static int HANDLER_MESSAGE_TRAFFIC_ERROR = 26;
    public final static int HANDLER_MESSAGE_FACEBOOK_ERROR = 27;
    public final static int HANDLER_MESSAGE_ADD_REMIND_ERROR = 28;
    public final static int HANDLER_MESSAGE_BABY_PHOTO_LIST_ERROR = 29;
    public final static int HANDLER_MESSAGE_CENTER_LIST_ERROR = 30;
    public final static int HANDLER_MESSAGE_GET_CLINICDATA_ERROR = 31;
    public final static int HANDLER_MESSAGE_MOM_ACTIVITY_ERROR = 32;
    public final static int HANDLER_MESSAGE_DATA_SCHEDULE_ERROR = 33;
    public final static int HANDLER_MESSAGE_NEWS_ERROR = 34;
    public final static int HANDLER_MESSAGE_REGISTRATION_ERROR = 35;
    public final static int HANDLER_MESSAGE_CANCEL_REGIS_ERROR = 36;
    public final static int HANDLER_MESSAGE_ABOUT_US_ERROR = 37;
    public final static int HANDLER_MESSAGE_UPDATEPASSWORD_ERROR = 38;

    /**
     * Has a case in the handler that does nothing.
     */
    public final static int HANDLER_MESSAGE_CHECKVERSION = 19;

    //fragment
    protected Fragment mAddContent;


    /**
     * Keys for mRequestRetry only; they are used as map keys and in log lines, never sent to the
     * server.
     */
    private final static String RegistrationId = "RegistrationId";
    private final static String LoginId = "LoginId";
    private final static String StreamLiveId = "StreamLiveId";
    private final static String StreamListId = "StreamListId";
    private final static String InspectionReportId = "InspectionReportId";
    private final static String CancelRegstId = "CancelRegstId";
    private final static String AboutUsId = "AboutUsId";
    private final static String TeamId = "TeamId";
    private final static String TrafficId = "TrafficId";
    private final static String FacebookId = "FacebookId";
    private final static String AddRemindId = "AddRemindId";
    private final static String BabyPhotoRegstId = "BabyPhotoRegstId";
    private final static String CenterListRegstId = "CenterListRegstId";
    private final static String ClinicDataRegstId = "ClinicDataRegstId";
    private final static String MomActivitiesRegstId = "MomActivitiesRegstId";
    private final static String GetRegisitrationRecordId = "GetRegisitrationRecordId";
    private final static String NewsId = "NewsId";
    private final static String UpdatePasswordId = "UpdatePasswordId";

    /**
     * Each field holds the id of the most recent request of its kind. A newer request overwrites
     * it, so bus events for an older request of the same kind no longer match any branch in
     * onRequestStatusChanged and are ignored.
     */
    private long mRegistrationId;
    private long mLoginId;
    private long mStreamLiveId;
    private long mStreamListId;
    private long mInspectionReportId;
    /**
     * Checked only in the ERROR branch of onRequestStatusChanged; a success event with this id
     * matches no success branch.
     */
    private long mDataScheduleId;
    private long mCancelRegstId;
    private long mAboutUsId;
    private long mTeamId;
    private long mTrafficId;
    private long mFacebookId;
    private long mAddRemindId;
    private long mBabyPhotoRegstId;
    private long mCenterListRegstId;
    private long mClinicDataRegstId;
    private long mMomActivitiesRegstId;
    private long mGetRegisitrationRecordId;
    private long mNewsId;
    private long mUpdatePasswordId;

    /**
     * The single message dialog. While one is showing, further showDialog calls are dropped, and
     * the dismiss listener clears this field so the next call can build a new one.
     */
    Dialog mShowDialog;
    /**
     * Loading dialog kept for the activity's life and shown again by showLoading instead of being
     * rebuilt.
     */
    Dialog mShowLoading;

    /**
     * Every fragment added by addFragment carries this tag, and findFragmentByTag with it is how
     * the click handlers and mHandler decide which screen is current before acting.
     */
    public static final String ADD_CONTENT_TAG = "add_content_frame";
    /**
     * Built in initHandler from onCreate, so it is bound to the main thread's looper.
     * sendActivityMessage needs it to be set.
     */
    private Handler mHandler;

    private RecyclerView recyclerView;
    private BOBFunctionsAdapter adapter;

    /**
     * Dispatches grid taps by Action id. Ids 18 and 20 have no case and do nothing. Most cases
     * follow one pattern: skip if that screen is already current, otherwise clear the back stack,
     * reset the screen's retry key and add the fragment with slide animations.
     */
    BOBFunctionsAdapter.ActionListener onActionItemClick = new BOBFunctionsAdapter.ActionListener() {
        @Override
        public void onActionClick(Action action) {
            // Looked up once per tap, before the switch. Case 17 captures it in its dialog
            // callback, so the check made on confirm uses the screen that was current when the
            // tile was tapped.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
            switch (action.getId()) {
                // Prenatal-progress tile. popBackStack(null, POP_BACK_STACK_INCLUSIVE) is queued
                // and runs together with the add when addFragment calls
                // executePendingTransactions. Every earlier entry is removed first, so the new
                // fragment becomes the only entry. The four animations are enter, exit, pop-enter
                // and pop-exit.
                case 1:// 產檢進度
                    if (!(currentFragment instanceof BOBProgressFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        // Resetting before the fragment loads lets GET_CLINICDATA_ERROR start a
                        // fresh retry budget for this visit.
                        resetRetryCount(ClinicDataRegstId);
                        addFragment(new BOBProgressFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 2:// 新增提醒
                    // Reminder tile. It proceeds only when isLogin(true) returns true; otherwise
                    // the tap does nothing here.
                    if (isLogin(true)) {
                        if (!(currentFragment instanceof BOBAlarmFragment)) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                            resetRetryCount(AddRemindId);
                            addFragment(new BOBAlarmFragment(), R.anim.right_in,
                                    R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                        }
                    }
                    break;
                case 3:// 行程表
                    // Schedule tile. No retry key is reset because DATA_SCHEDULE_ERROR has an
                    // empty case in the handler.
                    if (!(currentFragment instanceof BOBDataScheduleTableFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        addFragment(new BOBDataScheduleTableFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 4:// 掛號資訊
                    // Registration-info tile. It resets both the record-query and the cancel keys,
                    // because that screen both looks up and cancels registrations.
                    if (!(currentFragment instanceof BOBQueryRegistrationFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(GetRegisitrationRecordId);
                        resetRetryCount(CancelRegstId);
                        addFragment(new BOBQueryRegistrationFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 5:// 團隊
                    // Team tile. TeamId is reset so TEAM_ERROR can retry postIntroList("Team")
                    // while this fragment stays current.
                    if (!(currentFragment instanceof BOBTeamWebFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(TeamId);
                        addFragment(new BOBTeamWebFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 6:// 月子活動
                    // Called before the current-screen check, so tapping the tile again while the
                    // room screen is shown still refetches. The reset below runs before any error
                    // message can be handled, because handler messages are processed after this
                    // click handler returns.
                    getMomActivities();
                    if (!(currentFragment instanceof BOBMomRoomFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(MomActivitiesRegstId);
                        addFragment(new BOBMomRoomFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 7:// 關於我們
                    // About tile. ABOUT_US_ERROR retries postIntroList("AboutUs") only while
                    // BOBAboutFragment is current.
                    if (!(currentFragment instanceof BOBAboutFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(AboutUsId);
                        addFragment(new BOBAboutFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 8:// 即時影像
                    // Live-video tile. No fragment is added: the request result is handled in
                    // STREAM_LIVE_SUCCESS, which starts VlcVideoActivity with the returned
                    // address.
                    if (isLogin(true)) {
                        getStreamLive();
                    }
                    break;
                case 9:// 孕期報告
                    if (isLogin(true)) {
                        // Pregnancy-report tile. It requires login, and this screen has no retry
                        // key.
                        if (!(currentFragment instanceof BOBUltrasoundReportFragment)) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                            addFragment(new BOBUltrasoundReportFragment(), R.anim.right_in,
                                    R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                        }
                    }
                    break;
                case 10:// 產檢報告
                    if (isLogin(true)) {
                        // Inspection-report tile. InspectionReportId is reset so INSPECTION_ERROR
                        // can retry getInspectionReport while this screen is current.
                        if (!(currentFragment instanceof BOBInspectionReportFragment)) {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                            resetRetryCount(InspectionReportId);
                            addFragment(new BOBInspectionReportFragment(), R.anim.right_in,
                                    R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                        }
                    }
                    break;
                case 11:// 最新消息
                    // News tile. NEWS_ERROR retries postIntroList("News") while BOBNewsFragment is
                    // current.
                    if (!(currentFragment instanceof BOBNewsFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(NewsId);
                        addFragment(new BOBNewsFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 12:// 交通資訊
                    // Traffic tile. TRAFFIC_ERROR retries postIntroList("Traffic") while
                    // BOBTrafficWebFragment is current.
                    if (!(currentFragment instanceof BOBTrafficWebFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(TrafficId);
                        addFragment(new BOBTrafficWebFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 13:// 寶寶相簿
                    // Baby-album tile. The URL is built from the user token and the selected
                    // hospital's vcode and opened with showWebView instead of a fragment.
                    if (isLogin(true)) {
                        String vcode = DataKit.shared().getSelectedHospital().getVcode();
                        String url = BOBAPI.babyPhotoUrl(SystemKit.shared().getUserToken(), vcode);
                        showWebView(url);
                    }
                    break;
                case 14:// 粉絲頁
                    // Fan-page tile. No fragment is added here. The "FacebookPage" intro list is
                    // requested, and FACEBOOK_SUCCESS opens the title of its first entry in the
                    // browser.
                    if (!(currentFragment instanceof BOBFacebookFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(FacebookId);
                        postIntroList("FacebookPage");
                    }
                    break;
                case 15:// 密碼變更
                    // Password-change tile. It clears the stack and resets UpdatePasswordId so
                    // UPDATEPASSWORD_ERROR can resubmit.
                    if (!(currentFragment instanceof BOBUpdatePasswordFragment)) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                        resetRetryCount(UpdatePasswordId);
                        addFragment(new BOBUpdatePasswordFragment(), R.anim.right_in,
                                R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                    }
                    break;
                case 16:// 開啟寶寶 App，未安裝則前往 Google Play
                    // Baby-app tile. If appInstalledOrNot finds the package, its launch intent
                    // gets the user token as the "token" extra. Otherwise launchGooglePlay is
                    // called with the same package name.
                    if (isLogin(true)) {
                        if (appInstalledOrNot("tw.com.sw168.baby")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("tw.com.sw168.baby");
                            intent.setType("text/plain");
                            intent.putExtra("token", SystemKit.shared().getUserToken());
                            startActivity(intent);
                        } else {
                            launchGooglePlay("tw.com.sw168.baby");
                        }
                    }
                    break;
                case 17:// 檢驗報告
                    // Lab-report tile. It has no login check. The id and birth date come from
                    // askForReportV2Dialog, and onConfirm runs after that dialog is dismissed,
                    // with the text passed on as typed.
                    askForReportV2Dialog(new OnReportDialogCallback() {
                        @Override
                        public void onConfirm(String id, String birth) {
                            if (currentFragment instanceof InspectReportsFragment)
                                return;

                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);

                            // Each confirm builds a new fragment with the entered values in its
                            // arguments under TAG_ID and TAG_BIRTH.
                            InspectReportsFragment f = new InspectReportsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG_ID", id);
                            bundle.putString("TAG_BIRTH", birth);
                            f.setArguments(bundle);

                            addFragment(f, R.anim.right_in,
                                    R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case 19://胎心胎動
                    // Fetal-data tile. The URL is domain, then "/babyData/mobile/", then the
                    // token. For example, domain D and token T give D/babyData/mobile/T.
                    if (isLogin(true)) {
                        String url = String.format(Locale.getDefault(), "%s%s%s", BOBAPI.getBOBSONDomainURL(), "/babyData/mobile/", SystemKit.shared().getUserToken());
                        showWebView(url);
                    }
                    break;
                case 21://個人資料頁
                    // Profile tile. It uses the same concatenation with "/appUserInfo/" in place
                    // of the fetal-data path.
                    if (isLogin(true)) {
                        String url = String.format(Locale.getDefault(), "%s%s%s", BOBAPI.getBOBSONDomainURL(), "/appUserInfo/", SystemKit.shared().getUserToken());
                        showWebView(url);
                    }
                    break;
                case 22:// 視訊看診
                    // Video-visit tile. It has no login check: fetchLineOA shows loading, fetches
                    // LineOA entries for the hospital and then offers the two department buttons.
                    fetchLineOA();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before any findViewById, and the bus is
        // registered here and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered for the whole life of the activity, so request results are still received
        // while it is paused, unlike fcmReceiver.
        BOBBusNotifyProvider.getInstance().register(this);
        findViewById(R.id.goback).setBackgroundResource(R.drawable.btn_backindex_bg);

        recyclerView = findViewById(R.id.recycler_view);

        // The adapter reports taps to onActionItemClick. The action list is chosen below from the
        // selected hospital.
        adapter = new BOBFunctionsAdapter(this);
        adapter.setListener(onActionItemClick);


        // A permission_id of "20" or "21" selects the getActions2 list; any other value selects
        // getActions. A null hospital or id ends in the caught NullPointerException, and then
        // refreshActions is never called.
        try {
            if (DataKit.shared().getSelectedHospital().getPermission_id().equals("20") || DataKit.shared().getSelectedHospital().getPermission_id().equals("21")) {
                adapter.refreshActions(Action.getActions2());

            } else {
                adapter.refreshActions(Action.getActions());

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Back, toolbar and store buttons all route to onClick, which switches on the view id.
        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.toolbar_progress_layout).setOnClickListener(this);
        findViewById(R.id.toolbar_online_register_layout).setOnClickListener(this);
        findViewById(R.id.toolbar_content_phone_layout).setOnClickListener(this);
        findViewById(R.id.toolbar_postpartum_house_layout).setOnClickListener(this);

        findViewById(R.id.btn_gotostore).setOnClickListener(this);

        // Creates mHandler; sendActivityMessage depends on it.
        initHandler();
        DataKit.shared().resetData();

        // The "title" extra becomes the header text and the stored hospital name, and is null if
        // the caller left it out.
        String hospitalTitle = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.header_title)).setText(hospitalTitle);
        DataKit.shared().setHospitalName(hospitalTitle);

        //取得權限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only on API 23 and above, where permissions are granted at runtime.
            requestPermissionForM();
        }

        // A MessageAction in the launch intent is handled once here. Ones that arrive while the
        // screen is in the foreground come through fcmReceiver under the same key.
        MessageAction action = getIntent().getParcelableExtra("MessageAction.tag");
        if (action != null)
            handleMessageAction(action);
    }

    @Override
    public void onResume() {
        // Layout manager and adapter are set again on every resume, with two columns per row.
        super.onResume();
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Paired with the unregister in onPause, so push broadcasts are handled only while this
        // activity is in the foreground. The two calls must stay balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                fcmReceiver, new IntentFilter("FCM_MESSAGE_TAG"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fcmReceiver as soon as the activity leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmReceiver);
    }


    /**
     * Uses missing READ_CONTACTS as the trigger and then asks for the storage and contacts pairs,
     * both under code 1. It then checks WRITE_EXTERNAL_STORAGE on its own and asks for the storage
     * pair again if that is still missing. Results go to onRequestPermissionsResult, which only
     * logs them.
     */
    public void requestPermissionForM() {
        int contactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        if (contactsPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d("Nora", "BOBson requestPermissionForM..");
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    1
            );

            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_CONTACTS,
                    1
            );
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Log.d("Nora", "Grand Manifest.permission_group.STORAGE Permission");
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }
    }

    /**
     * Shows a titled explanation whose OK button calls requestPermission with the given request
     * code.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Requests the PERMISSIONS_STORAGE pair under permissionRequestCode.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                PERMISSIONS_STORAGE, permissionRequestCode);
    }


    /****************** handler  ******************/

    private void initHandler() {
        // Because it is created on the main thread in onCreate, every case below runs on the UI
        // thread, where fragment transactions and dialogs are allowed. msg.obj carries whatever
        // the bus event's getData held, and each case casts it defensively.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Read before the switch. Every case that updates or retries a screen acts only if
                // that screen is still the current one, so results for a screen the user has left
                // are dropped.
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER_MESSAGE_REGISTRATION_RECORD_SUCCESS:
                        // A non-null payload may be the record List, which is stored and opened in
                        // the query screen, or a RequestError, whose message is shown. The cast
                        // that doesn't fit each try throws ClassCastException and is ignored.
                        if (msg.obj != null) {
                            try {
                                DataKit.shared().setRegistrationRecordList((List) msg.obj);
                                if (currentFragment instanceof BOBQueryRegistrationFragment) {
                                    ((BOBQueryRegistrationFragment) currentFragment).openRecordDialog();
                                }
                            } catch (ClassCastException ce) {
                            }


                            try {
                                RequestError error = (RequestError) msg.obj;
                                showDialog(error.getErrorMsg(), true);
                            } catch (ClassCastException ignore) {
                            }

                        } else {
                            // A null payload clears the stored list and shows the no-data layout.
                            DataKit.shared().setRegistrationRecordList(null);
                            showDialog(R.layout.nodata_alert_dialog, true);
                        }
                        break;

                    case HANDLER_MESSAGE_LOGIN_SUCCESS:
                        dismissLoading();
                        // An error payload with an error code shows "code message" and stops here.
                        // A BOBLogin payload, or null, passes the next cast and pops the login
                        // screen to return to the previous one.
                        try {
                            RequestError error = (RequestError) msg.obj;
                            if (error != null && error.getErrorCode() != null) {
                                showDialog(error.getErrorCode() + " " + error.getErrorMsg(), true);
                                return;
                            }
                        } catch (ClassCastException ignore) {
                        }

                        dismissLoading();

                        try {
                            BOBLogin login = (BOBLogin) msg.obj;

                            if (currentFragment instanceof BOBLoginFragment) {
                                getSupportFragmentManager().popBackStack();
                            }
                        } catch (ClassCastException ignore) {
                        }
                        break;

                    case HANDLER_MESSAGE_STREAM_LIVE_SUCCESS:
                        // Prefers play_uri and falls back to rtmp_play_uri; an empty string counts
                        // as missing. For example, an empty play_uri and a non-empty rtmp_play_uri
                        // play the rtmp address. If both are missing, no_live_data is shown.
                        if (msg.obj != null) {
                            try {
                                BOBStreamLive liveData = (BOBStreamLive) msg.obj;
                                Log.d("Nora", "liveData: " + liveData.getPlay_uri() + ",\n" + liveData.getRtmp_play_uri());

                                if (liveData.getPlay_uri() != null && !liveData.getPlay_uri().equals("")) {
                                    playVLCVideo(liveData.getPlay_uri());
                                } else if (liveData.getRtmp_play_uri() != null && !liveData.getRtmp_play_uri().equals("")) {
                                    playVLCVideo(liveData.getRtmp_play_uri());
                                } else {
                                    showDialog(getString(R.string.no_live_data), true);
                                }
                            } catch (ClassCastException ignore) {
                            }
                        }
                        // Runs for every payload. Only a RequestError whose message is "Auth Fail"
                        // sends the user to login.
                        tokenFailProcess(msg.obj);
                        break;

                    case HANDLER_MESSAGE_INSPECTION_SUCCESS:
                        try {
                            // Also reached with a null payload from the INSPECTION_ERROR case,
                            // which stores a null list so the refreshed screen stops waiting.
                            DataKit.shared().setInspectionReportList((List) msg.obj);
                            if (currentFragment instanceof BOBInspectionReportFragment) {
                                ((BOBInspectionReportFragment) currentFragment).refresh();
                            }
                        } catch (ClassCastException ignore) {
                        }
                        break;

                    case HANDLER_MESSAGE_REGISTRATION_SUCCESS:
                        dismissLoading();
                        try {
                            // On success the message is "掛號成功，號碼為" followed by the number, a
                            // newline and the server message. For number 12 and message M it reads
                            // 掛號成功，號碼為12, a line break, then M. onBackPressed then leaves the
                            // registration screen.
                            if (msg.obj instanceof BOBRegistration) {
                                BOBRegistration data = (BOBRegistration) msg.obj;

                                String s = "掛號成功，號碼為%s";
                                s = String.format(s, data.getNumber() + "\n" + data.getMessage());

                                showDialog(s, true);
                                onBackPressed();
                            } else {
                                // Any other payload is treated as a RequestError. A null payload
                                // throws NullPointerException at getErrorMsg and is ignored, so
                                // nothing is shown.
                                RequestError error = (RequestError) msg.obj;
                                showDialog(error.getErrorMsg(), true);
                            }
                        } catch (ClassCastException ignore) {

                        } catch (NullPointerException ne) {

                        }


                        break;

                    case HANDLER_MESSAGE_CANCEL_REGIS_SUCCESS:
                        // An error message is shown if the payload is a RequestError. The record
                        // dialog is closed either way, provided the query screen is still current.
                        dismissLoading();
                        try {
                            RequestError error = (RequestError) msg.obj;
                            showDialog(error.getErrorMsg(), true);

                        } catch (ClassCastException ignore) {
                        } catch (NullPointerException ne) {
                        }
                        if (currentFragment instanceof BOBQueryRegistrationFragment)
                            ((BOBQueryRegistrationFragment) currentFragment).dismissRecordDialog();
                        break;

                    case HANDLER_MESSAGE_ABOUT_US_SUCCESS:
                        // Tells the about screen to load its data, but only if it is still
                        // current. The same applies to the team and traffic cases below.
                        try {
                            if (currentFragment instanceof BOBAboutFragment) {
                                ((BOBAboutFragment) currentFragment).setData();
                            }
                        } catch (ClassCastException ignore) {
                        }

                        break;

                    case HANDLER_MESSAGE_TEAM_SUCCESS:
                        try {
                            if (currentFragment instanceof BOBTeamWebFragment) {
                                ((BOBTeamWebFragment) currentFragment).setData();


                            }
                        } catch (ClassCastException ignore) {
                        }
                        break;

                    case HANDLER_MESSAGE_TRAFFIC_SUCCESS:
                        try {
                            if (currentFragment instanceof BOBTrafficWebFragment) {
                                ((BOBTrafficWebFragment) currentFragment).setData();
                            }
                        } catch (ClassCastException ignore) {
                        }
                        break;

                    case HANDLER_MESSAGE_FACEBOOK_SUCCESS: {
                        // The URL is the title of the first "FacebookPage" entry in DataKit's
                        // intro map. It is opened only if the list is non-empty and the network
                        // check passes.
                        List<BOBIntroList> list = DataKit.shared().getIntroListMap().get("FacebookPage");
                        if (list != null && list.size() > 0 && SystemKit.shared().checkNetWorkState(getActivity())) {
                            String url = list.get(0).getTitle();

                            openBrowser(url);
                        }

                        break;
                    }

                    case HANDLER_MESSAGE_ADD_REMIND_SUCCESS:
                        try {
                            // The server message is always shown. Only status "1" pops the
                            // reminder detail screen, and a payload that isn't a BOBResponseB is
                            // ignored.
                            BOBResponseB data = (BOBResponseB) msg.obj;
                            showDialog(data.getMessage(), true);

                            if (data.getStatus().equals("1")) {
                                if (currentFragment instanceof BOBAlarmDetailFragment) {
                                    getSupportFragmentManager().popBackStack();
                                }
                            }

                        } catch (ClassCastException ignore) {
                        }
                        break;

                    case HANDLER_MESSAGE_UPDATEPASSWORD_SUCCESS:
                        // A BOBResponseB message is shown only while the password screen is
                        // current, and onFinish is called on that screen whether or not the cast
                        // succeeded.
                        dismissLoading();
                        try {
                            if (currentFragment instanceof BOBUpdatePasswordFragment) {
                                BOBResponseB data = (BOBResponseB) msg.obj;
                                showDialog(data.getMessage(), true);
                            }

                        } catch (ClassCastException ignore) {
                        }
                        if (currentFragment instanceof BOBUpdatePasswordFragment) {
                            ((BOBUpdatePasswordFragment) currentFragment).onFinish();
                        }

                        // An error with a code and the message "Auth Fail" shows token_fail,
                        // clears the stack and opens login. Any other error with a message just
                        // shows that message.
                        try {
                            RequestError error = (RequestError) msg.obj;
                            if (error != null && error.getErrorCode() != null && error.getErrorMsg().equals("Auth Fail")) {

                                if (currentFragment instanceof BOBLoginFragment) {
                                    return;
                                }

                                showDialog(getString(R.string.token_fail), true);
                                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                                    getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);

                                addFragment(new BOBLoginFragment());
                            } else if (error != null && error.getErrorMsg() != null) {
                                showDialog(error.getErrorMsg(), true);
                            }

                        } catch (ClassCastException ignore) {
                        }
                        // Runs again after the block above. Because addFragment has already
                        // executed the login fragment, the lookup in tokenFailProcess finds
                        // BOBLoginFragment and returns early, so no second login screen is added.
                        tokenFailProcess(msg.obj);
                        break;

                    case HANDLER_MESSAGE_CHECKVERSION:
                        break;


                    /************************* retry button *************************/

                    case HANDLER_MESSAGE_REGISTRATION_RECORD_ERROR: // 查詢掛號紀錄
                        // Retry cases share a pattern: retry only if the requesting screen is
                        // still current and setRetryCount allows it. Each allowed retry raises the
                        // count, and once the count reaches RETRY_COUNT further errors are
                        // silently ignored.
                        if (currentFragment instanceof BOBQueryRegistrationFragment) {
                            boolean canRetry = setRetryCount(GetRegisitrationRecordId);
                            if (canRetry)
                                ((BOBQueryRegistrationFragment) currentFragment).reQuery();
                        }
                        break;
                    case HANDLER_MESSAGE_LOGIN_ERROR:
                        // The loading dialog from the failed attempt is dismissed before setSubmit
                        // resends the login.
                        dismissLoading();
                        if (currentFragment instanceof BOBLoginFragment) {
                            boolean canRetry = setRetryCount(LoginId);
                            if (canRetry)
                                ((BOBLoginFragment) currentFragment).setSubmit();
                        }
                        break;
                    case HANDLER_MESSAGE_STREAM_LIVE_ERROR: {
                        // Has no current-screen condition. StreamLiveId is never reset by a tap,
                        // so its budget is shared by all live-video requests during this
                        // activity's life.
                        boolean canRetry = setRetryCount(StreamLiveId);
                        if (canRetry)
                            getStreamLive();
                        break;
                    }
                    case HANDLER_MESSAGE_INSPECTION_ERROR:
                        // setRetryCount is evaluated only when the report screen is current,
                        // thanks to short-circuit evaluation. Once the budget runs out, a
                        // server-error dialog is shown and a null INSPECTION_SUCCESS is posted,
                        // which clears the report list and refreshes the screen.
                        if (currentFragment instanceof BOBInspectionReportFragment
                                && setRetryCount(InspectionReportId)) {
                            getInspectionReport();
                        } else {
                            showDialog("伺服器錯誤，請重新嘗試。", true);
                            sendActivityMessage(HANDLER_MESSAGE_INSPECTION_SUCCESS, 0, 0, null);
                        }
                        break;
                    // Nothing happens here; the loading dialog shown by cancelRegistration is
                    // dismissed by the END event.
                    case HANDLER_MESSAGE_CANCEL_REGIS_ERROR:
                        break;
                    case HANDLER_MESSAGE_MOM_ACTIVITY_ERROR:
                        if (currentFragment instanceof BOBMomRoomFragment) {
                            boolean canRetry = setRetryCount(MomActivitiesRegstId);
                            if (canRetry)
                                getMomActivities();
                        }
                        break;
                    case HANDLER_MESSAGE_GET_CLINICDATA_ERROR:
                        if (currentFragment instanceof BOBProgressFragment) {
                            boolean canRetry = setRetryCount(ClinicDataRegstId);
                            if (canRetry)
                                getClinicData();
                        }
                        break;
                    case HANDLER_MESSAGE_CENTER_LIST_ERROR:
                        if (currentFragment instanceof BOBCenterListFragment) {
                            boolean canRetry = setRetryCount(CenterListRegstId);
                            if (canRetry)
                                getCenterList();
                        }
                        break;
                    case HANDLER_MESSAGE_BABY_PHOTO_LIST_ERROR:
                        if (currentFragment instanceof BOBBabyAlbumFragment) {
                            boolean canRetry = setRetryCount(BabyPhotoRegstId);
                            // Retries always use type "0", whatever type the failed request used.
                            if (canRetry)
                                getBabyPhotoList("0");
                        }
                        break;
                    case HANDLER_MESSAGE_ADD_REMIND_ERROR:
                        if (currentFragment instanceof BOBAlarmDetailFragment) {
                            boolean canRetry = setRetryCount(AddRemindId);
                            if (canRetry)
                                ((BOBAlarmDetailFragment) currentFragment).reSendRemind();
                        }
                        break;
                    case HANDLER_MESSAGE_FACEBOOK_ERROR:
                        if (currentFragment instanceof BOBFacebookFragment) {
                            boolean canRetry = setRetryCount(FacebookId);
                            if (canRetry)
                                postIntroList("FacebookPage");
                        }
                        break;
                    case HANDLER_MESSAGE_TRAFFIC_ERROR:
                        if (currentFragment instanceof BOBTrafficWebFragment) {
                            boolean canRetry = setRetryCount(TrafficId);
                            if (canRetry)
                                postIntroList("Traffic");
                        }
                        break;
                    case HANDLER_MESSAGE_TEAM_ERROR:
                        if (currentFragment instanceof BOBTeamWebFragment) {
                            boolean canRetry = setRetryCount(TeamId);
                            if (canRetry)
                                postIntroList("Team");
                        }
                        break;
                    case HANDLER_MESSAGE_NEWS_ERROR:
                        if (currentFragment instanceof BOBNewsFragment) {
                            boolean canRetry = setRetryCount(NewsId);
                            if (canRetry)
                                postIntroList("News");
                        }
                        break;
                    case HANDLER_MESSAGE_ABOUT_US_ERROR:
                        if (currentFragment instanceof BOBAboutFragment) {
                            boolean canRetry = setRetryCount(AboutUsId);
                            if (canRetry)
                                postIntroList("AboutUs");
                        }
                        break;
                    case HANDLER_MESSAGE_DATA_SCHEDULE_ERROR:
                        break;
                    case HANDLER_MESSAGE_REGISTRATION_ERROR:
                        // Resubmits the registration while budget remains; once it is used up,
                        // 掛號失敗 is shown.
                        if (currentFragment instanceof BOBRegistrationFragment) {
                            boolean canRetry = setRetryCount(RegistrationId);
                            if (canRetry)
                                ((BOBRegistrationFragment) currentFragment).reSubmit();
                            else
                                showDialog("掛號失敗", true);
                        }
                        break;
                    case HANDLER_MESSAGE_UPDATEPASSWORD_ERROR:
                        if (currentFragment instanceof BOBUpdatePasswordFragment) {
                            boolean canRetry = setRetryCount(UpdatePasswordId);
                            if (canRetry)
                                ((BOBUpdatePasswordFragment) currentFragment).reSubmit();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Otto delivers each BOBRequestEvent here while the activity is registered. The id is compared
     * against the stored request ids in a fixed order and the first match wins. SUCCEED and ERROR
     * pass getData through the handler, TIMEOUT is only logged, and END dismisses loading.
     */
    @Subscribe
    public void onRequestStatusChanged(BOBRequestEvent event) {
        BOBRequestEvent.Event e = event.getRequestEvent();
        long eventId = event.getRequestId();

        switch (e) {
            case SUCCEED:
                // Only ids tested in this chain produce a success message. A success event for
                // news, baby photos, the center list, clinic data, mom activities or the data
                // schedule matches none of them.
                if (eventId == mGetRegisitrationRecordId) {
                    //HANDLER_MESSAGE_REGISTRATION_RECORD_SUCCESS
                    sendActivityMessage(HANDLER_MESSAGE_REGISTRATION_RECORD_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mLoginId) {
                    //HANDLER_MESSAGE_LOGIN_SUCCESS
                    sendActivityMessage(HANDLER_MESSAGE_LOGIN_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mStreamListId) {
                    //HANDLER_MESSAGE_STREAM_LIST_SUCCESS
                    sendActivityMessage(HANDLER_MESSAGE_STREAM_LIST_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mStreamLiveId) {
                    //HANDLER_MESSAGE_STREAM_LIVE_SUCCESS
                    sendActivityMessage(HANDLER_MESSAGE_STREAM_LIVE_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mInspectionReportId) {
                    //HANDLER_MESSAGE_INSPECTION_SUCCESS
                    sendActivityMessage(HANDLER_MESSAGE_INSPECTION_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mRegistrationId) {
                    //HANDLER_MESSAGE_REGISTRATION_SUCCESS
                    sendActivityMessage(HANDLER_MESSAGE_REGISTRATION_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mCancelRegstId) {
                    sendActivityMessage(HANDLER_MESSAGE_CANCEL_REGIS_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mAboutUsId) {
                    sendActivityMessage(HANDLER_MESSAGE_ABOUT_US_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mTeamId) {
                    sendActivityMessage(HANDLER_MESSAGE_TEAM_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mTrafficId) {
                    sendActivityMessage(HANDLER_MESSAGE_TRAFFIC_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mFacebookId) {
                    sendActivityMessage(HANDLER_MESSAGE_FACEBOOK_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mAddRemindId) {
                    sendActivityMessage(HANDLER_MESSAGE_ADD_REMIND_SUCCESS, 0, 0, event.getData());

                } else if (eventId == mUpdatePasswordId) {
                    sendActivityMessage(HANDLER_MESSAGE_UPDATEPASSWORD_SUCCESS, 0, 0, event.getData());
                }
                break;
            // Nothing is retried or shown on a timeout, so the screen's only feedback is the END
            // event dismissing the loading dialog.
            case TIMEOUT:// 逾時，僅記錄
                Log.d("BOBRequest", "BOBRequest TIMEOUT " + eventId);
                break;
            case ERROR: // 失敗，交由 handler 重試
                Log.d("BOBRequest", "BOBRequest ERROR " + eventId);
                if (eventId == mGetRegisitrationRecordId) {
                    //HANDLER_MESSAGE_REGISTRATION_RECORD_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_REGISTRATION_RECORD_ERROR, 0, 0, event.getData());
                } else if (eventId == mLoginId) {
                    //HANDLER_MESSAGE_LOGIN_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_LOGIN_ERROR, 0, 0, event.getData());
                } else if (eventId == mStreamListId) {
                    //HANDLER_MESSAGE_STREAM_LIST_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_STREAM_LIST_ERROR, 0, 0, event.getData());
                } else if (eventId == mStreamLiveId) {
                    //HANDLER_MESSAGE_STREAM_LIVE_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_STREAM_LIVE_ERROR, 0, 0, event.getData());
                } else if (eventId == mInspectionReportId) {
                    //HANDLER_MESSAGE_INSPECTION_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_INSPECTION_ERROR, 0, 0, event.getData());
                } else if (eventId == mDataScheduleId) {
                    //HANDLER_MESSAGE_DATA_SCHEDULE_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_DATA_SCHEDULE_ERROR, 0, 0, event.getData());
                } else if (eventId == mRegistrationId) {
                    //HANDLER_MESSAGE_REGISTRATION_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_REGISTRATION_ERROR, 0, 0, event.getData());
                } else if (eventId == mCancelRegstId) {
                    //HANDLER_MESSAGE_CANCEL_REGIS_ERROR
                    sendActivityMessage(HANDLER_MESSAGE_CANCEL_REGIS_ERROR, 0, 0, event.getData());
                } else if (eventId == mAboutUsId) {
                    sendActivityMessage(HANDLER_MESSAGE_ABOUT_US_ERROR, 0, 0, event.getData());
                } else if (eventId == mTeamId) {
                    sendActivityMessage(HANDLER_MESSAGE_TEAM_ERROR, 0, 0, event.getData());
                } else if (eventId == mTrafficId) {
                    sendActivityMessage(HANDLER_MESSAGE_TRAFFIC_ERROR, 0, 0, event.getData());
                } else if (eventId == mFacebookId) {
                    sendActivityMessage(HANDLER_MESSAGE_FACEBOOK_ERROR, 0, 0, event.getData());
                } else if (eventId == mNewsId) {
                    sendActivityMessage(HANDLER_MESSAGE_NEWS_ERROR, 0, 0, event.getData());
                } else if (eventId == mAddRemindId) {
                    sendActivityMessage(HANDLER_MESSAGE_ADD_REMIND_ERROR, 0, 0, event.getData());
                } else if (eventId == mBabyPhotoRegstId) {
                    sendActivityMessage(HANDLER_MESSAGE_BABY_PHOTO_LIST_ERROR, 0, 0, event.getData());
                } else if (eventId == mCenterListRegstId) {
                    sendActivityMessage(HANDLER_MESSAGE_CENTER_LIST_ERROR, 0, 0, event.getData());
                } else if (eventId == mClinicDataRegstId) {
                    sendActivityMessage(HANDLER_MESSAGE_GET_CLINICDATA_ERROR, 0, 0, event.getData());
                } else if (eventId == mMomActivitiesRegstId) {
                    sendActivityMessage(HANDLER_MESSAGE_MOM_ACTIVITY_ERROR, 0, 0, event.getData());
                } else if (eventId == mUpdatePasswordId) {
                    sendActivityMessage(HANDLER_MESSAGE_UPDATEPASSWORD_ERROR, 0, 0, event.getData());
                }
                break;

            case END:
                // Handled directly on the thread that posted the event, not through mHandler.
                dismissLoading();
                break;
        }
    }


    private void sendActivityMessage(int what, int arg1, int arg2, Object obj) {
        // obtainMessage takes a pooled Message bound to mHandler. sendMessage queues it on the
        // main thread, and every caller in this class passes 0 for both args.
        final Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * 行程表
     */
    public void getDataScheduleAll() {
        // Returns early without network, and the request id from getMonthClinicTable isn't stored,
        // so its bus events match no branch here.
        if (!SystemKit.shared().checkNetWorkState(getActivity())) {
            return;
        }
        BOBCommunicationLogic.getInstance().getMonthClinicTable();
    }

    public void getRegisitrationRecord(String id, String birthday) {
        // The request helpers below share one rule: without a working network nothing is sent, and
        // the id field keeps its previous value.
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mGetRegisitrationRecordId = BOBCommunicationLogic.getInstance().getRegistrationRecord(SystemKit.shared().getVCode(), id, birthday);
        }
    }

    public void postLogin(String email, String password) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            // Logs in against BOBAPI.DEFAULT_HOSPITAL_ID, whatever hospital is currently selected.
            mLoginId = BOBCommunicationLogic.getInstance().postUserLogin(email, password, BOBAPI.DEFAULT_HOSPITAL_ID);
        }
    }

    public void getStreamList() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mStreamListId = BOBCommunicationLogic.getInstance().getStreamList(SystemKit.shared().getUserToken());
        }
    }

    public void getStreamLive() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mStreamLiveId = BOBCommunicationLogic.getInstance().getStreamLive(SystemKit.shared().getUserToken());
        }
    }

    public void getInspectionReport() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            String token = SystemKit.shared().getUserToken();
            mInspectionReportId = BOBCommunicationLogic.getInstance().getInspectionReport(token);
        }
    }

    public void getDataSchedule(String date) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mDataScheduleId = BOBCommunicationLogic.getInstance().getDateSchedule(SystemKit.shared().getVCode(), date);
        }
    }

    public void setRegistration(BOBRegistrationData data, boolean isSend) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            // Loading appears before the request. It is dismissed by the END event or by the
            // REGISTRATION_SUCCESS case.
            showLoading();
            mRegistrationId = BOBCommunicationLogic.getInstance().getRegistration(data, isSend);
        }
    }

    public void cancelRegistration(String number, String birthday) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            // Loading is non-cancelable, so the screen stays blocked until the END event or the
            // CANCEL_REGIS_SUCCESS case dismisses it.
            showLoading();
            mCancelRegstId = BOBCommunicationLogic.getInstance().getRegistrationCancel(SystemKit.shared().getVCode(), number, birthday);
        }
    }

    public void getClinicData() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mClinicDataRegstId = BOBCommunicationLogic.getInstance().getClinicData();
        }
    }

    public void getMomActivities() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mMomActivitiesRegstId = BOBCommunicationLogic.getInstance().postMomActivities();
        }
    }

    public void getCenterList() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mCenterListRegstId = BOBCommunicationLogic.getInstance().getCenterList();
        }
    }

    public void getBabyPhotoList(String type) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            mBabyPhotoRegstId = BOBCommunicationLogic.getInstance().getBabyPhotoList(type);
        }
    }

    public void postIntroList(String type) {
        // The request id goes into the field that matches the type. A type outside the five listed
        // leaves every field unchanged, so its results and errors are ignored here.
        long requestId = BOBCommunicationLogic.getInstance().postIntroList(SystemKit.shared().getUserToken(), type);
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            if (type.equals("AboutUs")) {
                mAboutUsId = requestId;
            } else if (type.equals("FacebookPage")) {
                mFacebookId = requestId;
            } else if (type.equals("Team")) {
                mTeamId = requestId;
            } else if (type.equals("Traffic")) {
                mTrafficId = requestId;
            } else if (type.equals("News")) {
                mNewsId = requestId;
            }
        }
    }

    public void addPushRemind(BOBRegistration data) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            // Its id becomes mAddRemindId, which routes results to ADD_REMIND_SUCCESS or
            // ADD_REMIND_ERROR.
            mAddRemindId = BOBCommunicationLogic.getInstance().addPushRemind(data);
        }
    }

    public void deletePushRemind() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            // No request id is kept for this call, nor for getDoctor and getPushRemainList below,
            // so their bus events reach no branch in this activity.
            BOBCommunicationLogic.getInstance().deletePushRemind(SystemKit.shared().getUserToken());
        }
    }

    public void getDoctor() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            BOBCommunicationLogic.getInstance().getDoctor(SystemKit.shared().getVCode());
        }
    }

    public void getPushRemainList() {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            BOBCommunicationLogic.getInstance().getPushRemindList();
        }
    }

    public void updatePassword(String password) {
        if (SystemKit.shared().checkNetWorkState(getActivity())) {
            // Sends the new password with the user token. Results go to UPDATEPASSWORD_SUCCESS or
            // UPDATEPASSWORD_ERROR.
            mUpdatePasswordId = BOBCommunicationLogic.getInstance().updatePassword(SystemKit.shared().getUserToken(), password);
        }
    }

    /*
     * retry count
     */
    public boolean setRetryCount(String key) {
        // Returns whether one more retry is allowed and counts it. Suppose RETRY_COUNT were 3:
        // after a reset the stored 0 becomes 1, 2 and 3 across three true results, and the fourth
        // call returns false. A key that was never reset first stores 0 and returns true, which
        // allows four retries. The count only goes back down through resetRetryCount.
        if (mRequestRetry.get(key) != null) {
            int retryCount = mRequestRetry.get(key);
            Log.d("BOBRequest", "BOBRequest: " + key + " is retry  !" + retryCount);

            if (retryCount >= BOBAPI.RETRY_COUNT) {
                Log.d("BOBRequest", "BOBRequest: " + key + " is out retry count !");
                return false;
            }
            mRequestRetry.put(key, retryCount + 1);
        } else {
            mRequestRetry.put(key, 0);
        }
        return true;
    }

    public void resetRetryCount(String key) {
        // Called when a screen is opened so its errors get a fresh budget.
        mRequestRetry.put(key, 0);
    }

    /**
     * show dialog
     */

    public void showDialog(int layoutId, boolean cancelable) {
        // A new dialog is dropped, not queued, while another is showing. For example, a token_fail
        // message arriving while an error dialog is open is never seen.
        if (mShowDialog != null && mShowDialog.isShowing())
            return;
        mShowDialog = new CustomAlertDialogBuilder(this, R.style.customAlertDialog, layoutId);
        mShowDialog.setCancelable(cancelable);
        // Clearing the field on dismiss is what lets the next showDialog build a new dialog.
        mShowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mShowDialog = null;
            }
        });
        mShowDialog.show();
    }

    @Override
    public void showDialog(String message, boolean cancelable) {
        // Same single-dialog rule as the layout variant, but the dialog shows a text message.
        if (mShowDialog != null && mShowDialog.isShowing())
            return;
        mShowDialog = new CustomAlertDialogBuilder(this, R.style.customAlertDialog, message, null);
        mShowDialog.setCancelable(cancelable);
        mShowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mShowDialog = null;
            }
        });
        mShowDialog.show();
    }

    public void showLoading() {
        // A loading dialog that exists is reused, and shown again if hidden, instead of being
        // rebuilt.
        if (mShowLoading != null) {
            if (!mShowLoading.isShowing())
                mShowLoading.show();
            return;
        }
        // Non-cancelable, so the back key can't close it. Only dismissLoading hides it, and the
        // same object is reused by later showLoading calls.
        mShowLoading = new CustomAlertDialogBuilder(getActivity(), R.style.customAlertDialog, "資料處理中", true);
        mShowLoading.setCancelable(false);
        mShowLoading.show();
    }

    public void dismissLoading() {
        // Hides the dialog but keeps the object so showLoading can show it again.
        if (mShowLoading != null && mShowLoading.isShowing()) {
            mShowLoading.dismiss();
        }
    }


    /*************
     * fragment
     ************/

    @Override
    public void addFragment(Fragment fragment, int... animations) {
        // A null fragment is ignored.
        if (fragment == null) {
            return;
        }
        // Compares simple class names with the current tagged fragment. Adding a second instance
        // of the same class, even with different arguments, does nothing; for example, a second
        // InspectReportsFragment with another id is not added.
        String fragmentClassName = fragment.getClass().getSimpleName();
        mAddContent = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        String addFragmentClassName = (mAddContent != null) ? mAddContent.getClass().getSimpleName() : "";
        if (fragmentClassName.equals(addFragmentClassName)) {
            return;
        }
        mAddContent = fragment;
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        // Two values set enter and exit, and four add pop-enter and pop-exit. Any other count,
        // such as none in addFragment(new BOBLoginFragment()), leaves the default transition.
        switch (animations.length) {
            case 2:
                tran.setCustomAnimations(animations[0], animations[1]);
                break;
            case 4:
                tran.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
                break;
        }
        // add, not replace, stacks the fragment over the previous one. Each add is on the back
        // stack, so back removes it and shows what is below.
        tran.add(R.id.content_layout, fragment, ADD_CONTENT_TAG);
        tran.addToBackStack(null);
        // commitAllowingStateLoss lets handler results that arrive after state was saved still
        // change screens, at the cost of that change possibly not being restored.
        tran.commitAllowingStateLoss();
        // Executing right away makes the new fragment, and any queued back-stack pop, take effect
        // before the method returns. Later findFragmentByTag checks, such as the one in
        // tokenFailProcess, therefore already see it.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }


    @Override
    public Activity getActivity() {
        // Lets shared code and fragments get a Context or Activity from this class through one
        // accessor.
        return this;
    }


    @Override
    public void onBackPressed() {
        // Plain platform behaviour: pops the top fragment if the back stack has one, otherwise
        // finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Looked up before the switch so each toolbar case can skip reopening the screen already
        // shown.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        switch (view.getId()) {
            case R.id.goback:
                // The hospital data is cleared even when the back press only pops a fragment.
                onBackPressed();
                DataKit.shared().clearDataByHostipal();
                break;

            case R.id.toolbar_progress_layout:// 產檢進度
                if (!(currentFragment instanceof BOBProgressFragment)) {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                    resetRetryCount(ClinicDataRegstId);
                    addFragment(new BOBProgressFragment(), R.anim.right_in,
                            R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                }
                break;

            case R.id.toolbar_online_register_layout:// 線上掛號
                // Returns straight away if registration is already shown. Otherwise the stack is
                // cleared and RegistrationId reset so REGISTRATION_ERROR can resubmit.
                if (currentFragment instanceof BOBRegistrationFragment) {
                    return;
                }
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                resetRetryCount(RegistrationId);
                addFragment(new BOBRegistrationFragment(), R.anim.right_in,
                        R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                break;

            case R.id.toolbar_content_phone_layout:// 撥打電話
                //判斷是否已經取得該權限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //是否提示用戶開啟
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CALL_PHONE)) {
                        // Both branches make the same request with code 0. Because the result
                        // callback ignores code 0, a grant does not place the call by itself.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL_PHONE);
                    } else {
                        // Permission is missing and must be requested.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.CALL_PHONE},
                                MY_PERMISSIONS_CALL_PHONE);
                    }
                } else {
                    // Below API 23, or once the permission is held, ACTION_CALL dials "tel:" plus
                    // DataKit's phone number straight away, without showing the dialer first.
                    Log.d("Nora", "phone: " + DataKit.shared().getPhone());
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DataKit.shared().getPhone())));
                }
                break;

            case R.id.toolbar_postpartum_house_layout:// 產後會館
                // The retry key is reset and the list fetched before the current-screen check, so
                // tapping again while the center list is shown still refetches.
                mRequestRetry.put(CenterListRegstId, 0);
                getCenterList();
                if (currentFragment instanceof BOBCenterListFragment) {
                    return;
                }
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);
                resetRetryCount(CenterListRegstId);
                addFragment(new BOBCenterListFragment(), R.anim.right_in,
                        R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
                break;

            case R.id.btn_gotostore:
                // Opens the selected hospital's store URL in the browser.
                openBrowser(DataKit.shared().getSelectedHospital().getStoreUrl());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Nora", "onKeyDown: " + event);
        // Back with an empty back stack means the activity is about to finish, so only then is the
        // hospital data cleared. A back press that just pops a fragment keeps the data.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DataKit.shared().clearDataByHostipal();
        }
        return super.onKeyDown(keyCode, event);
    }


    public void exitAPP() {
        // The left button only closes the dialog. The right one finishes the activity and then
        // kills the process.
        Dialog dialog = new CustomAlertDialogBuilder(this, R.style.customAlertDialog, getString(R.string.isexist_app),
                getString(R.string.cancel),
                getString(R.string.determine),
                new CustomAlertDialogBuilder.CustomAlertDialogListener() {
                    @Override
                    public void onLeftBtnOnClick() {
                        //do nothing
                    }

                    @Override
                    public void onRightBtnOnClick() {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        dialog.setCancelable(true);
        dialog.show();
    }

    public void playVLCVideo(String url) {
        Log.d("Nora", "playVLCVideo: " + url);
        Intent intent = new Intent();
        // VlcVideoActivity receives the stream address as the "url" extra.
        intent.setClass(this, VlcVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void tokenFailProcess(Object object) {
        // Acts only on a RequestError that has an error code and the message "Auth Fail". Other
        // payload types fail the cast and are ignored, and null fails the null check. If login is
        // already shown it returns, so no second login screen is stacked.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
        try {
            RequestError error = (RequestError) object;
            if (error != null && error.getErrorCode() != null && error.getErrorMsg().equals("Auth Fail")) {

                if (currentFragment instanceof BOBLoginFragment) {
                    return;
                }

                showDialog(getString(R.string.token_fail), true);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack(null, POP_BACK_STACK_INCLUSIVE);

                addFragment(new BOBLoginFragment());
            }

        } catch (ClassCastException ignore) {
        }
    }

    public void load3DModoles() {

        // Passes the asset folder "models" and the .obj file names for each body part under the
        // G_* keys. immersiveMode goes in as the string "true", so the receiver must read it with
        // getString.
        Intent intent = new Intent(getApplicationContext(), ModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("assetDir", "models");
        bundle.putString("G_head", "B_head.obj");
        bundle.putString("G_body", "B_body.obj");
        bundle.putString("G_Limbs", "foot_L.obj");
        bundle.putString("G_footR", "foot_R.obj");
        bundle.putString("G_handL", "hand_L.obj");
        bundle.putString("G_handR", "hand_R.obj");
        bundle.putString("assetFilename", "B_body.obj");
        bundle.putString("immersiveMode", "true");

        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only by logging the current grant states. The call
        // permission's code 0 is ignored.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPermissions = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermissions = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasContetPermissions = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            Log.d("Nora", "PermissionsResult hasReadPermissions: " + hasReadPermissions +
                    ", hasWritePermissions: " + hasWritePermissions +
                    ", hasContetPermissions:" + hasContetPermissions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; no bus events reach this activity after this point.
        BOBBusNotifyProvider.getInstance().unregister(this);
    }


    private void askForReportV2Dialog(OnReportDialogCallback callback) {
        // The dialog is built from dialog_report_input, and its own buttons close it; there is no
        // positive or negative button from the builder.
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        final View view = getLayoutInflater().inflate(R.layout.dialog_report_input, null);
        final EditText editId = view.findViewById(R.id.edit_id);
        final EditText editbirth = view.findViewById(R.id.edit_birth);

        // Pre-fills sample values only when the quick_debug build flag is set.
        if (BuildConfig.quick_debug) {
            editId.setText("A100000001");
            editbirth.setText("19900101");
        }

        Button submitButton = view.findViewById(R.id.buttonSubmit);
        Button cancelButton = view.findViewById(R.id.buttonCancel);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback so the fragment added by onConfirm appears without
                // the dialog over it. Empty fields are passed on as empty strings.
                ad.dismiss();
                String id = editId.getText().toString();
                String birth = editbirth.getText().toString();
                callback.onConfirm(id, birth);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                callback.onCancel();
            }
        });
        ad.setView(view);
        ad.show();
    }


    private void fetchLineOA() {
        String vcode = DataKit.shared().getSelectedHospital().getVcode();
        // Loading stays up until one of the callbacks runs. Both callbacks switch to the UI thread
        // with runOnUiThread before touching dialogs.
        showLoading();
        API.shared().fetchLineOA(vcode, new OnListCallback<LineOA>() {
            @Override
            public void onSuccess(final List<LineOA> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        askLineOA(result);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // The no-video-service message is shown on any fetch failure.
                        showDialog("目前沒有提供視訊看診服務", true);
                    }
                });
            }
        });
    }


    private void askLineOA(final List<LineOA> items) {
        // Built from dialog_line_oa. The mom and baby buttons pick an entry by exact title, and
        // the last matching entry wins. For example, two 婦產科 entries with URLs u1 and u2 open u2.
        // If no title matches, the no-service message is shown.
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        final View view = getLayoutInflater().inflate(R.layout.dialog_line_oa, null);

        Button btnMom = view.findViewById(R.id.btn_mom);
        Button btnBaby = view.findViewById(R.id.btn_baby);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        btnMom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                String url = "";
                for (LineOA oa : items) {
                    if (oa.getTitle().equals("婦產科")) {
                        url = oa.getUrl();
                    }
                }
                if (!url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    showDialog("目前沒有提供視訊看診服務", true);
                }
            }
        });

        btnBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                String url = "";
                for (LineOA oa : items) {
                    if (oa.getTitle().equals("小兒科")) {
                        url = oa.getUrl();
                    }
                }
                if (!url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    showDialog("目前沒有提供視訊看診服務", true);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        ad.setView(view);
        ad.show();


        // The window size is set only after show, because the window's layout is applied when it
        // is shown. On a 1080×2400 screen this gives 1026 by 960 pixels.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95); // 螢幕寬度的 95%
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.4); // 螢幕高度的 40%
        // show() 之後才取得 window 重新設定大小
        ad.getWindow().setLayout(dialogWidth, dialogHeight);
    }

    private void handleMessageAction(MessageAction action) {
        // The schedule activity id opens the schedule fragment without clearing the back stack,
        // unlike the tile path. Any other action only shows its message, which is dropped if
        // another dialog is already open.
        if (action.getActivityId() == MessageAction.ACTIVITY_ID_SCHEDULE) {
            addFragment(new BOBDataScheduleTableFragment(), R.anim.right_in,
                    R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
        } else
            showDialog(action.getMessage(), true);
    }

    /**
     * Registered only from onResume to onPause. It reads the MessageAction under the same
     * "MessageAction.tag" key as the launch intent and ignores broadcasts that lack one.
     */
    BroadcastReceiver fcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("FCM_MESSAGE_TAG")) {
                MessageAction action;
                if ((action = intent.getParcelableExtra("MessageAction.tag")) != null) {
                    handleMessageAction(action);
                }
            }
        }
    };
}
