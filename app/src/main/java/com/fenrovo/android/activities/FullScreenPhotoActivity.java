/*
 * Shows one photo full screen from the url intent extra, with the status and navigation bars
 * hidden. The bitmap is fetched on a background thread and set on the UI thread, and a failure is
 * logged and reported through Crondroid.handleError. Tapping the image hides the bars again when
 * they have come back.
 */
package com.fenrovo.android.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenrovo.android.Crondroid;
import com.fenrovo.android.R;
import com.fenrovo.android.utils.Utils;

public class FullScreenPhotoActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system UI flags are set before the layout is inflated, so the content starts out
        // full screen.
        hideNavigation();
        setContentView(R.layout.activity_full_screen_photo);
        loadImageFromServerInBackground(getIntent().getStringExtra("url"));
        findViewById(R.id.fullScreenImage).setOnClickListener(this);
    }

    private void loadImageFromServerInBackground(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Utils.getBitmapFromURL(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView)findViewById(R.id.fullScreenImage)).setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e("Fullscreen photo", "Error loading full screen photo", e);
                    Crondroid.handleError(FullScreenPhotoActivity.this, "Error", "Unable to load photo");
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.fullScreenImage) {
            hideNavigationIfShowing();
        }
    }

    private void hideNavigationIfShowing() {
        // Checks only the fullscreen bit: zero means the system has shown the bars again, so all
        // the flags are reapplied.
        if((getWindow().getDecorView().getSystemUiVisibility()& View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
            hideNavigation();
        }
    }

    private void hideNavigation(){
        // The layout flags keep the content drawn behind the bars, so it does not jump when they
        // appear or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
