/*
 * Lets the user switch push notifications on or off for two messaging topics, "equity" and
 * "commodity". On creation each switch is set from its stored flag in the "settings" preferences,
 * which defaults to false. Listeners are attached only after that, so restoring the state does not
 * send a subscribe or unsubscribe request. Each toggle then updates its Firebase Cloud Messaging
 * topic and writes the matching flag with apply(), which saves asynchronously.
 */
package com.me.equitycommoditycalls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsActivity extends AppCompatActivity {

    Switch equity,commodity;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        equity=(Switch)findViewById(R.id.swEquity);
        commodity=(Switch)findViewById(R.id.swCommodity);

        // This is the same preferences file that the performance fragment reads "isSubscribed"
        // from.
        sharedPreferences=getSharedPreferences("settings",MODE_PRIVATE);

        if (sharedPreferences.getBoolean("isEquityNoti",false)){
            equity.setChecked(true);
        }else {
            equity.setChecked(false);
        }

        if (sharedPreferences.getBoolean("isCommodityNoti",false)){
            commodity.setChecked(true);
        }else {
            commodity.setChecked(false);
        }

        equity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written right after the topic request is issued, without waiting for
                // it to finish, so it records the user's last choice rather than a confirmed
                // subscription.
                if (isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("equity");
                    sharedPreferences.edit().putBoolean("isEquityNoti",true).apply();
                }else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("equity");
                    sharedPreferences.edit().putBoolean("isEquityNoti",false).apply();
                }
            }
        });

        commodity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("commodity");
                    sharedPreferences.edit().putBoolean("isCommodityNoti",true).apply();
                }else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("commodity");
                    sharedPreferences.edit().putBoolean("isCommodityNoti",false).apply();
                }
            }
        });
    }
}
