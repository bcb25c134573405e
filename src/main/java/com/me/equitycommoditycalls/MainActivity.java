/*
 * Hosts the start screen. A bottom navigation bar swaps the calls, trends and performance
 * fragments into one container, and the options menu opens the subscriptions and settings screens.
 * On creation it also checks READ_PHONE_STATE. If the permission is granted it saves the phone
 * number and device ID at once; if not, it asks for the permission and saves them when the grant
 * comes back. Both values go into the private "settings" preferences under userPhone and userIMEI.
 */
package com.me.equitycommoditycalls;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: shows the calls, trends and performance screens through the bottom navigation and
 * keeps the device's phone number and IMEI, which SubscriptionsActivity sends with each request.
 */
public class MainActivity extends AppCompatActivity {

    BottomNavigationView bottomNavigationView;
    /**
     * The "settings" file, opened in onCreate before either path to storePhone can run.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the permission branch below, because storePhone writes through it.
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);

        bottomNavigationView = findViewById(R.id.navigation);
        // Each tab builds a new fragment instance rather than reusing one, so switching tabs
        // discards the previous fragment's state.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_calls:
                        showFragment(new CallsFragment());
                        // Returning true marks the tapped item as selected in the bar.
                        return true;
                    case R.id.navigation_trends:
                        showFragment(new TrendsFragment());
                        return true;
                    case R.id.navigation_performance:
                        showFragment(new PerformanceFragment());
                        return true;
                }
                // An unknown id returns false, so the bar keeps its current selection.
                return false;
            }
        });
        // Only on a first start: after a recreation the fragment manager restores the fragment
        // that was showing, and adding CallsFragment here would replace it.
        if (savedInstanceState == null)
            showFragment(new CallsFragment());

        // If the permission is already granted, store now. Otherwise ask with request code 1, and
        // storePhone then runs from onRequestPermissionsResult; if the user refuses, nothing is
        // stored.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            storePhone();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }

    void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container first, so the container holds one
        // of the three screens at a time; commit applies the swap later on the main thread, not
        // before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Called only once READ_PHONE_STATE is known to be granted, which is why the permission lint
     * check is silenced here.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    void storePhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Both keys are written in one edit; apply saves them in the background.
        sharedPreferences.edit()
                .putString("userPhone", telephonyManager.getLine1Number())
                .putString("userIMEI", telephonyManager.getDeviceId())
                .apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches the single permission asked for in
        // onCreate; an empty array, as on a cancelled request, stores nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            storePhone();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_subscriptions:
                startActivity(new Intent(this, SubscriptionsActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
