/*
 * Shows registration records in a non-cancelable dialog whose content is an inner LinearLayout
 * holding a RecyclerView backed by BOBRegstRecordAdapter. The cancel listener can be set before or
 * after the dialog is created: the dialog keeps it in a field, hands it to the view once onCreate
 * builds it, and the view passes it on to the adapter. refresh goes from dialog to view to
 * adapter, so it may only be called after onCreate has run, since mView is null until then.
 */
package li.com.bobsonclinic.mobile.viewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.adapter.BOBRegstRecordAdapter;

/**
 * 就診記錄查詢
 */
public class RegistrationRecordDialogBuilder extends Dialog {
    protected Context mContext;
    protected DialogInterface.OnDismissListener mDismissListener;
    protected RegistrationRecordView mView;
    protected BOBRegstRecordAdapter.registationCancelListener mListener;

    public RegistrationRecordDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // Neither the back key nor a touch outside closes the dialog; it has to be dismissed from
        // code.
        setCancelable(false);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
        super.setOnDismissListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mView = new RegistrationRecordView(mContext);
        // Applies a listener that was set before the view existed.
        if (mListener != null)
            mView.setListener(mListener);
        setContentView(mView);
    }

    public void setListener(BOBRegstRecordAdapter.registationCancelListener listener) {
        if (mView != null)
            mView.setListener(listener);
        // Kept so that onCreate can apply it when the view is built later.
        mListener = listener;
    }

    public void refresh() {
        mView.refresh();
    }

    public static interface CustomAlertDialogListener {
        public abstract void onLeftBtnOnClick();

        public abstract void onRightBtnOnClick();
    }

    private class RegistrationRecordView extends LinearLayout {
        private Context mCxt;
        private RecyclerView mRecyclerView;
        private LinearLayoutManager mLayoutManager;
        private BOBRegstRecordAdapter mAdapter;
        private BOBRegstRecordAdapter.registationCancelListener mListener;

        public RegistrationRecordView(Context context) {
            super(context);
            mCxt = context;
            // Inflating into this view lets the findViewById below find the list inside it.
            LayoutInflater.from(getContext()).inflate(R.layout.registration_record_layout, this);
            mRecyclerView = findViewById(R.id.recycleview);
            mLayoutManager = new LinearLayoutManager(mCxt);
            mAdapter = new BOBRegstRecordAdapter(mCxt);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(mLayoutManager);
            if (mListener != null)
                mAdapter.setListener(mListener);
        }

        public void setListener(BOBRegstRecordAdapter.registationCancelListener listener) {
            if (mAdapter != null)
                mAdapter.setListener(listener);
            mListener = listener;
        }

        public void refresh() {
            if (mAdapter != null)
                mAdapter.refresh();
        }
    }
}
