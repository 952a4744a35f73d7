/*
 * Static help screen that shows the how-to-download layout under an app bar whose left button goes
 * back and whose right button is hidden. On each resume it reports itself to SessionManager as the
 * current screen.
 */
package com.jalvivo.minecraft.modboss.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.manager.SessionManager;
import com.jalvivo.minecraft.modboss.ui.CustomAppBar;

public class ActivityHowToDownload extends AppCompatActivity {
    private CustomAppBar appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_download);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes an empty string where the gallery passes its key or tag.
        SessionManager.getInstance().setCurrentScreen(this, "ActivityHowToDownload","");
    }

    private void init() {
        appBar = findViewById(R.id.howToDownloadAppBar);

        if (appBar != null) {
            appBar.setTitle(R.string.activity_how_to_download_title);
            appBar.setLeftButtonClickListener(() -> {
                onBackPressed();
            });
            appBar.setRightButtonEnabled(false, View.INVISIBLE);
        }
    }
}
