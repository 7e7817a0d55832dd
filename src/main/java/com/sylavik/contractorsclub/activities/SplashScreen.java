/*
 * Starts LoginSignup the moment it is created and shows nothing of its own.
 */
package com.sylavik.contractorsclub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: opens LoginSignup, which signs the stored user in or offers log in and sign up.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(SplashScreen.this, LoginSignup.class));
        // Finishing here takes this screen off the back stack, so Back from LoginSignup does not
        // return to it.
        finish();
    }
}
