package com.rennomex.rtk;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Settings screen that hosts SettingsFragment in the main_settings container.
 */
public class SettingsActivity extends AppCompatActivity {

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i  ("Ne aktivitetin", " e ri");

        setContentView(R.layout.settings);

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace means a recreated activity does not stack a second fragment on the first.
        fragmentTransaction.replace(R.id.main_settings, new SettingsFragment());
        fragmentTransaction.commit();


    }

    @Override
    public void onBackPressed()
    {
        // Back starts a new MainActivity, which applies the settings, in place of the one under
        // this screen; both that one and this activity are closed.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }


}
