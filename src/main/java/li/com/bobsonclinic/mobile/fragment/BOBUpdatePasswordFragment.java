/*
 * Lets a signed-in user change their password and email. After the view exists, the profile is
 * fetched and refreshUI fills in the email field. Submit runs checkData, then disables the button,
 * hides the keyboard and sends the old password, new password and email, with the stored user
 * token, through API.updatePassword. The server's reply or error message is shown in a dialog, and
 * onFinish re-enables the button, so it stays disabled until the reply has been handled.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import li.com.bobsonclinic.mobile.BuildConfig;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.data.User;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;

public class BOBUpdatePasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText mNewPassword;
    private EditText mNewPasswordAgain;
    private EditText mEmail;
    private EditText mOldPassword;
    private ViewGroup rootView;
    /**
     * Set from the profile fetch. It stays null if that fetch fails, and the email field is then
     * left for the user to fill in.
     */
    private User currentUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_update_password, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        mNewPassword = rootView.findViewById(R.id.new_password);
        mNewPasswordAgain = rootView.findViewById(R.id.new_password_again);
        mEmail = rootView.findViewById(R.id.edit_email);
        mOldPassword = rootView.findViewById(R.id.edit_old_password);
        rootView.findViewById(R.id.submit).setOnClickListener(this);
        rootView.findViewById(R.id.clear).setOnClickListener(this);
        // Consuming every touch on the root keeps taps from reaching views beneath this layout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView hospital_name = rootView.findViewById(R.id.header_title);
        hospital_name.setText(DataKit.shared().getHospitalName());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onFailure only logs, so the form stays usable with an empty email field.
        User.fetchProfile(new OnCallback<User>() {
                              @Override
                              public void onSuccess(User item) {
                                  currentUser = item;
                                  // Nothing to fill once the user has left the screen.
                                  if (getActivity() == null) return;
                                  getActivity().runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          refreshUI();
                                      }
                                  });
                              }

                              @Override
                              public void onFailure(Exception e) {
                                  e.printStackTrace();
                              }
                          }
        );
    }

    /**
     * Writes the email only when a profile was loaded, so a failed fetch leaves the field
     * untouched.
     */
    private void refreshUI() {
        if (currentUser != null) {
            mEmail.setText(currentUser.getEmail());
        }
        if (BuildConfig.quick_debug) {
            mNewPassword.setText("PASSWORD_PLACEHOLDER");
            mNewPasswordAgain.setText("PASSWORD_PLACEHOLDER");
            mOldPassword.setText("PASSWORD_PLACEHOLDER");
        }
    }


    /**
     * Runs its checks in order and stops at the first failure, so the user sees one dialog at a
     * time. Example: the new password "ab1" passes the character check but fails the length of 4,
     * so the length message appears before the confirmation is ever compared.
     */
    private boolean checkData() {
//取得文字方塊與使用者的輸入值
        if (mNewPassword.getText().toString().equals("")) {
            ((BOBMainActivity) getActivity()).showDialog("請填入新密碼", true);
            return false;
        }
        // Inside the brackets '|' is a literal, so the allowed characters are letters, digits, '|'
        // and '.'.
        if (!mNewPassword.getText().toString().matches("[a-zA-Z0-9|\\.]*") || mNewPassword.getText().length() < 4) {
            ((BOBMainActivity) getActivity()).showDialog("請輸入4位以上的英文或數字", true);
            return false;
        }
        // An exact, case-sensitive comparison of the two fields.
        if (!mNewPasswordAgain.getText().toString().equals(mNewPassword.getText().toString())) {
            ((BOBMainActivity) getActivity()).showDialog("再次確認密碼不符", true);
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches() || mEmail.getText().length() == 0) {
            ((BOBMainActivity) getActivity()).showDialog("電子郵件信箱格式不符", true);
            return false;
        }
        if (mOldPassword.getText().length() == 0) {
            ((BOBMainActivity) getActivity()).showDialog("請輸入原密碼", true);
            return false;
        }
        return true;
    }

    /**
     * Replays a tap on submit, so validation and the disabled-button handling run just as they do
     * for the user.
     */
    public void reSubmit() {
        rootView.findViewById(R.id.submit).performClick();
    }

    /**
     * Re-enables submit once a reply has been handled; both callbacks of doUpdatePassword call it.
     */
    public void onFinish() {
        rootView.findViewById(R.id.submit).setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.submit:
                if (checkData()) {
                    // Disabled before the request so that repeated taps cannot send duplicates;
                    // onFinish turns it back on.
                    v.setEnabled(false);
                    //消除輸入法畫面
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doUpdatePassword();
                }
                break;
            case R.id.clear:
                // Clears only the two new-password fields and keeps the email and the old
                // password.
                mNewPassword.setText("");
                mNewPasswordAgain.setText("");
                break;
        }
    }

    /**
     * Reads every input at call time, after checkData has passed. On success, the server's string
     * becomes the dialog text.
     */
    private void doUpdatePassword() {
        showLoadingDialog();
        String token = SystemKit.shared().getUserToken();
        String newPassword = mNewPassword.getText().toString();
        String newEmail = mEmail.getText().toString();
        String oldPassword = mOldPassword.getText().toString();
        API.shared().updatePassword(token, newPassword, newEmail, oldPassword, new OnCallback<String>() {
            @Override
            public void onSuccess(final String item) {
                // Nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    // When the fragment is detached, only the dialog is dismissed, and onFinish
                    // and the message dialog are skipped.
                    dismissdLoadingDialog();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissdLoadingDialog();
                        onFinish();
                        ((BOBMainActivity) getActivity()).showDialog(item, true);
                    }
                });

            }

            @Override
            public void onFailure(final Exception e) {
                if (getActivity() == null) {
                    dismissdLoadingDialog();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissdLoadingDialog();
                        onFinish();
                        ((BOBMainActivity) getActivity()).showDialog(e.getMessage(), true);
                    }
                });


            }
        });
    }

}
