package li.com.bobsonclinic.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import li.com.bobsonclinic.mobile.data.MessageAction;

/**
 * Launcher. Goes straight on to the clinic list, handing on a push MessageAction it was started
 * with under the same "MessageAction.tag" key.
 */
public class BOBSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BOBCompanyActivity.class);
        MessageAction action = getIntent().getParcelableExtra("MessageAction.tag");
        if (action != null)
            intent.putExtra("MessageAction.tag", action);
        startActivity(intent);
        finish();
    }
}
