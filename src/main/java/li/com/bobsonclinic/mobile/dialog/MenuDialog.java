/*
 * Shows a titled dialog with a two-column grid of ShoppingCenter items and a close button. Android
 * runs onCreate during the first call to show, and onCreate builds the view tree and the adapter.
 * The overridden show then binds the grid and pushes the items. show(title, listener) runs all of
 * that first and then sets the title and the adapter's listener. Only the constructor that takes
 * items stores the context and the list these steps use.
 */
package li.com.bobsonclinic.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.adapter.MenuDialogAdapter;
import li.com.bobsonclinic.mobile.data.ShoppingCenter;

/**
 * 自訂選單
 */

public class MenuDialog extends Dialog implements View.OnClickListener {

    private TextView titleTxv;
    private RecyclerView recyclerView;
    private List<ShoppingCenter> menuItems;
    private MenuDialogAdapter adapter;

    private Context context;

    public MenuDialog(@NonNull Context context, List<ShoppingCenter> menuItems) {
        super(context);
        this.context = context;
        this.menuItems = menuItems;
    }

    public MenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MenuDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide Title Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before setContentView, because a window feature
        // cannot be requested once content has been added.
        setContentView(R.layout.dialog_menu);

        titleTxv = findViewById(R.id.title_txv);
        recyclerView = findViewById(R.id.recycler_view);
        //Adapter Initialization
        adapter = new MenuDialogAdapter(context);

        //設定關閉按鈕監聽
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_close:
                this.dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // This call must come first: the first show runs onCreate, which finds recyclerView and
        // creates the adapter used below.
        super.show();

        //Use a fixed row size
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.refreshActions(menuItems);
    }

    public void show(String title, MenuDialogAdapter.MenuDialogListener listener) {
        // Calls show first because titleTxv and the adapter exist only after onCreate has run.
        show();
        titleTxv.setText(title);
        adapter.setListener(listener);
    }
}
