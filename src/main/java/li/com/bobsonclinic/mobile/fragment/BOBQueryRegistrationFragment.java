package li.com.bobsonclinic.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.adapter.BOBRegstRecordAdapter;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.viewer.RegistrationRecordDialogBuilder;

/**
 * Asks for an ID card number and birthday and queries the registration records. BOBMainActivity
 * stores the records and calls openRecordDialog; a record's cancel sends cancelRegistration.
 */
public class BOBQueryRegistrationFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private EditText mIdCard;
    private EditText mBirthday;
    private RegistrationRecordDialogBuilder mRecordDialog;
    // The last query sent, kept for reQuery and for cancelling a record.
    private String mLastId;
    private String mLastBirthday;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_query_registration, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        rootView.findViewById(R.id.submit).setOnClickListener(this);
        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());
        mIdCard = (EditText) rootView.findViewById(R.id.edit_id);
        mBirthday = (EditText) rootView.findViewById(R.id.edit_birth);
        return rootView;
    }

    /**
     * Shows DataKit's registration records, reusing the dialog when it is already open.
     */
    public void openRecordDialog() {
        if (mRecordDialog != null && mRecordDialog.isShowing()) {
            mRecordDialog.refresh();
            return;
        }
        mRecordDialog = new RegistrationRecordDialogBuilder(getActivity(), R.style.customAlertDialog);
        mRecordDialog.setListener(new BOBRegstRecordAdapter.registationCancelListener() {
            @Override
            public void onClick(String regisId, String hospitalId) {
                ((BOBMainActivity) getActivity()).cancelRegistration(regisId, mLastBirthday);
            }
        });
        mRecordDialog.show();
    }

    public void dismissRecordDialog() {
        if (mRecordDialog != null && mRecordDialog.isShowing())
            mRecordDialog.dismiss();
    }

    /**
     * Sends the last query again; BOBMainActivity calls it while its retry budget lasts.
     */
    public void reQuery() {
        if (mLastId != null)
            ((BOBMainActivity) getActivity()).getRegisitrationRecord(mLastId, mLastBirthday);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.submit:
                mLastId = mIdCard.getText().toString();
                mLastBirthday = mBirthday.getText().toString();
                ((BOBMainActivity) getActivity()).getRegisitrationRecord(mLastId, mLastBirthday);
                break;
        }
    }
}
