package com.eldarix.ae;

import android.app.Activity;
import android.os.Bundle;

import com.eldarix.ae.models.AppData;

/**
 * The screen the splash screen sends to when registration is required.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.setCurrentActivity(this);
    }
}
