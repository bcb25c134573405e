/*
 * Shows one trend call passed through intent extras, with a banner ad loaded only while the shared
 * "settings" preferences do not mark the user as subscribed. The type, call, trend and time extras
 * fill a card's labels.
 */
package com.me.equitycommoditycalls;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TrendDetailsActivity extends AppCompatActivity {

    AdView adView;
    TextView time;
    TextView type;
    TextView call;
    TextView trend;
    CardView cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_details);
        SharedPreferences sharedPreferences=getSharedPreferences("settings",MODE_PRIVATE);
        if(!sharedPreferences.getBoolean("isSubscribed",false)) {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        time = findViewById(R.id.textTime);
        type = findViewById(R.id.textType);
        call = findViewById(R.id.textCall);
        trend = findViewById(R.id.textTrend);
        cardType = findViewById(R.id.cardType);

        Intent intent = getIntent();
        // A type of "1" turns the card red and labels it DOWN TREND; any other value keeps the
        // layout's default look and text.
        if (intent.getExtras().getString("type").equals("1")){
            cardType.setCardBackgroundColor(getResources().getColor(R.color.red));
            type.setText("DOWN TREND");
        }
        call.setText(intent.getExtras().getString("trend_call"));
        // The trend text is replaced only when the extra is present and non-empty, so the layout's
        // own text shows otherwise.
        if (intent.getExtras().getString("trend") != null && !intent.getExtras().getString("trend").equals(""))
            trend.setText(intent.getExtras().getString("trend"));
        time.setText("Trend started - "+intent.getExtras().getString("time"));
    }
}
