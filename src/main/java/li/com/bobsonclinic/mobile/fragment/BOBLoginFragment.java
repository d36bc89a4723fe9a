/*
 * Shows the login form, fills in the registration ID and password from BOBPreferenceLogic, and
 * passes valid input to the host activity's postLogin. Three inputs lead to the same submit steps:
 * a hardware Enter on the password field, the IME Go action on that field, and the submit button,
 * which setSubmit can also press. Each runs checkData first, posts only when SystemKit reports a
 * network connection, and then hides the soft keyboard. Only the hosts BOBMainActivity and
 * BOBCompanyActivity receive login posts and validation dialogs; under any other host activity
 * those calls are skipped.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import li.com.bobsonclinic.mobile.BuildConfig;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBCompanyActivity;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BaseFragmentActivity;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.util.FirebaseUtils;

public class BOBLoginFragment extends Fragment implements View.OnClickListener {
    private ViewGroup rootView;

    /**
     * At submit time postLogin receives the current text of these two fields, not the values
     * stored in preferences.
     */
    private TextView mRegistrationID;
    private TextView mPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        rootView.findViewById(R.id.submit).setOnClickListener(this);
        rootView.findViewById(R.id.clear).setOnClickListener(this);
        rootView.findViewById(R.id.btn_forget_password).setOnClickListener(this);
        rootView.findViewById(R.id.goback).setBackgroundResource(R.drawable.btn_backindex);
        // The window pans instead of resizing when the keyboard opens, so the focused field stays
        // visible while the layout keeps its size.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Every touch that reaches the root is consumed, so it does not pass through to views
        // lying behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mRegistrationID = rootView.findViewById(R.id.name_id);
        mPassword = rootView.findViewById(R.id.password);
        // When the quick_debug build flag is set, fixed values replace the stored ID and password
        // before the two reads below put them into the fields.
        if (BuildConfig.quick_debug) {
            BOBPreferenceLogic.getInstance().setUserRgistrationId("X000000000");
            BOBPreferenceLogic.getInstance().setUserPassword("YOUR_PASSWORD");
        }
        mRegistrationID.setText(BOBPreferenceLogic.getInstance().getUserRgistrationId());
        mPassword.setText(BOBPreferenceLogic.getInstance().getUserPassword());

        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        mPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only submits once both fields are non-empty, on its down event only, so the
                // up event does not submit a second time. A submitting Enter is consumed, so the
                // field's editor action does not submit it again; anything else is left to the
                // default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN && checkData()) {
                    // Without a network connection nothing is posted, but the keyboard is still
                    // hidden and the Enter is still consumed.
                    if (SystemKit.shared().checkNetWorkState(getActivity())) {
                        if (getActivity() instanceof BOBMainActivity) {
                            ((BOBMainActivity) getActivity()).postLogin(mRegistrationID.getText().toString(), mPassword.getText().toString());
                        } else if (getActivity() instanceof BOBCompanyActivity) {
                            ((BOBCompanyActivity) getActivity()).postLogin(mRegistrationID.getText().toString(), mPassword.getText().toString());
                        }
                    }
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Returning false leaves every IME action on the ID field to its default handling.
        mRegistrationID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft keyboard action arrives with a null event and passes this check; a
                // hardware key arrives with an event, and only its down half gets through.
                if (event != null) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                }
                // Only IME_ACTION_GO submits. Other actions, and Go with an empty field (after
                // checkData's dialog), do nothing here.
                if ((actionId == EditorInfo.IME_ACTION_GO) && checkData()) {
                    if (SystemKit.shared().checkNetWorkState(getActivity())) {
                        if (getActivity() instanceof BOBMainActivity) {
                            ((BOBMainActivity) getActivity()).postLogin(mRegistrationID.getText().toString(), mPassword.getText().toString());
                        } else if (getActivity() instanceof BOBCompanyActivity) {
                            ((BOBCompanyActivity) getActivity()).postLogin(mRegistrationID.getText().toString(), mPassword.getText().toString());
                        }
                    }
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // False is returned even after a submit, so the default handling for the action
                // still runs.
                return false;
            }
        });

        return rootView;
    }

    /**
     * The ID is checked before the password, so with both empty only the ID prompt is shown. A
     * field holding only spaces counts as filled, because the text is compared to the empty string
     * without trimming.
     */
    private boolean checkData() {
        if (mRegistrationID.getText().toString().equals("")) {
            if (getActivity() instanceof BOBMainActivity) {
                ((BOBMainActivity) getActivity()).showDialog("請填入身份證字號", true);
            } else if (getActivity() instanceof BOBCompanyActivity) {
                ((BOBCompanyActivity) getActivity()).showDialog("請填入身份證字號", true);
            }
            return false;
        }
        if (mPassword.getText().toString().equals("")) {
            if (getActivity() instanceof BOBMainActivity) {
                ((BOBMainActivity) getActivity()).showDialog("請填入密碼", true);
            } else if (getActivity() instanceof BOBCompanyActivity) {
                ((BOBCompanyActivity) getActivity()).showDialog("請填入密碼", true);
            }
            return false;
        }

        return true;
    }

    /**
     * The click runs onClick's submit case, so a caller also gets the loading indicator and the
     * analytics event. It needs onCreateView to have run, because rootView is set there.
     */
    public void setSubmit() {
        rootView.findViewById(R.id.submit).performClick();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btn_forget_password:
                ((BaseFragmentActivity) getActivity()).handleForgetPassword();
                break;
            case R.id.clear:
                mRegistrationID.setText("");
                mPassword.setText("");
                break;
            case R.id.goback:
                getActivity().onBackPressed();
                break;
            case R.id.submit:
                if (checkData()) {
                    if (SystemKit.shared().checkNetWorkState(getActivity())) {
                        // Only the button path shows a loading indicator before postLogin; the
                        // Enter and Go paths do not.
                        if (getActivity() instanceof BOBMainActivity) {
                            ((BOBMainActivity) getActivity()).showLoading();
                            ((BOBMainActivity) getActivity()).postLogin(mRegistrationID.getText().toString(), mPassword.getText().toString());
                        } else if (getActivity() instanceof BOBCompanyActivity) {
                            ((BOBCompanyActivity) getActivity()).showLoading();
                            ((BOBCompanyActivity) getActivity()).postLogin(mRegistrationID.getText().toString(), mPassword.getText().toString());
                        }
                    }
                    // A NullPointerException while hiding the keyboard is printed and swallowed,
                    // so the analytics event below still runs.
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Recorded whenever checkData passes, whether or not the network check let
                    // postLogin run.
                    FirebaseUtils.shared().addLoginEvent();

                }
                break;
        }
    }
}
