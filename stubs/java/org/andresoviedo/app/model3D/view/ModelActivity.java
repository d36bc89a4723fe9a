// Stand-in for the 3D model viewer's activity (a 3D renderer that cannot be had here). It renders
// nothing: it reads the extras it is started with and lists the model files it would load, each as
// assetDir/file, the main file (assetFilename) first.
package org.andresoviedo.app.model3D.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String dir = extras.getString("assetDir", "");
        String main = extras.getString("assetFilename");

        // Every other string extra except the mode flag names one part of the model.
        List<String> parts = new ArrayList<String>();
        for (String key : extras.keySet()) {
            if (key.equals("assetDir") || key.equals("assetFilename") || key.equals("immersiveMode")) continue;
            Object value = extras.get(key);
            if (value instanceof String && !value.equals(main)) parts.add(key + ": " + assetPath(dir, (String) value));
        }
        Collections.sort(parts);

        StringBuilder text = new StringBuilder();
        if (main != null) text.append("model: ").append(assetPath(dir, main)).append('\n');
        for (String part : parts) text.append(part).append('\n');

        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text.toString().trim());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);

        if ("true".equals(extras.getString("immersiveMode"))) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private static String assetPath(String dir, String file) {
        return dir.isEmpty() ? file : dir + "/" + file;
    }
}
