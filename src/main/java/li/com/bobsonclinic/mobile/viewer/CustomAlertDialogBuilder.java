/*
 * Each constructor only stores its inputs. onCreate, which runs when the dialog is first shown,
 * builds the view from them: a non-zero layout id wins; otherwise the alert layout is filled with
 * the message, and the loading flag swaps the buttons for a progress view. The two-button and
 * loading constructors chain to the OK constructor, so they share its context, message and
 * listener fields.
 */
package li.com.bobsonclinic.mobile.viewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import li.com.bobsonclinic.mobile.R;

/**
 * The app's dialogs: a message with OK, a message with two buttons, a loading message, or a given
 * layout. Any button closes the dialog before its listener is called.
 */
public class CustomAlertDialogBuilder extends Dialog {
    protected Context mContext;
    private String mMessage;
    private String mLeftText;
    private String mRightText;
    private CustomAlertDialogListener mListener;
    private boolean mLoading;
    /**
     * Zero means no custom layout. onCreate tests this value to choose between the given layout
     * and the alert layout, so a layout id of 0 falls back to the alert layout.
     */
    private int mLayoutId;

    /**
     * Message with an OK button; the listener, when given, hears OK as onRightBtnOnClick.
     */
    public CustomAlertDialogBuilder(Context context, int themeResId, String message, CustomAlertDialogListener listener) {
        super(context, themeResId);
        mContext = context;
        mMessage = message;
        mListener = listener;
    }

    /**
     * Message with a left and a right button.
     */
    public CustomAlertDialogBuilder(Context context, int themeResId, String message, String leftText, String rightText,
                                    CustomAlertDialogListener listener) {
        this(context, themeResId, message, listener);
        mLeftText = leftText;
        mRightText = rightText;
    }

    /**
     * Message with a progress wheel and no button when loading is true.
     */
    public CustomAlertDialogBuilder(Context context, int themeResId, String message, boolean loading) {
        // The listener is null, so with loading false this becomes an OK dialog whose button only
        // closes it.
        this(context, themeResId, message, null);
        mLoading = loading;
    }

    /**
     * The given layout as the whole dialog.
     */
    public CustomAlertDialogBuilder(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        mContext = context;
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout skips the message, progress and listener wiring; its buttons do nothing
        // but dismiss.
        if (mLayoutId != 0) {
            View view = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            dismissOnButtons(view);
            setContentView(view);
            return;
        }
        setContentView(R.layout.dialog_custom_alert);
        ((TextView) findViewById(R.id.custom_dialog_message)).setText(mMessage);
        Button left = (Button) findViewById(R.id.custom_dialog_left_btn);
        Button right = (Button) findViewById(R.id.custom_dialog_right_btn);
        // Returns before any click listener is attached, so a loading dialog closes only through
        // dismiss() from its owner or through cancelling.
        if (mLoading) {
            findViewById(R.id.custom_dialog_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_dialog_buttons).setVisibility(View.GONE);
            return;
        }
        // The left button is shown only when left text was given, which only the two-button
        // constructor does; otherwise it keeps the visibility set in the layout.
        if (mLeftText != null) {
            left.setVisibility(View.VISIBLE);
            left.setText(mLeftText);
        }
        // Without right text, the right button keeps the label it has in the layout.
        if (mRightText != null) {
            right.setText(mRightText);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null)
                    mListener.onLeftBtnOnClick();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null)
                    mListener.onRightBtnOnClick();
            }
        });
    }

    /**
     * Every button found in the layout closes the dialog.
     */
    private void dismissOnButtons(View view) {
        // Walks the whole view tree. ImageButton is checked on its own because it is not a Button
        // subclass. Any click listener the layout already set on these buttons is replaced.
        if (view instanceof Button || view instanceof ImageButton) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                dismissOnButtons(group.getChildAt(i));
        }
    }

    public static interface CustomAlertDialogListener {
        public abstract void onLeftBtnOnClick();

        public abstract void onRightBtnOnClick();
    }
}
