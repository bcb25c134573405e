/*
 * Shows one trading call on a details screen, filling text views and card visibility from the
 * string extras of the launching Intent, such as the ones CallsListAdapter puts for a call row. A
 * banner ad is requested only when the "settings" preferences do not mark the user as subscribed.
 * Each status code among the extras can turn a card on and may replace its text. A code that
 * matches no branch leaves the layout's own visibility and text in place.
 */
package com.me.equitycommoditycalls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CallDetailsActivity extends AppCompatActivity {

    AdView adView;
    TextView t1,t2,t3,sl,call,time,exit,t1_a,t2_a,sl_h,t3_a;
    /**
     * card_t1_a, card_t2_a, card_t3_a and card_sl_h are badges shown only when the matching status
     * extra asks for them; card_buy and card_sell swap places for sell calls.
     */
    CardView card_buy,card_sell,card_t1_a,card_t2_a,card_sl_h,card_t3_a,CardTarget3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);

        // adView is looked up only in this branch, so it stays null for subscribed users.
        if (!getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isSubscribed", false)) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        t1= (TextView) findViewById(R.id.textT1);
        t2= (TextView) findViewById(R.id.textT2);
        t3= (TextView) findViewById(R.id.textT3);
        sl= (TextView) findViewById(R.id.textSL);
        t1_a=(TextView) findViewById(R.id.textT1_a);
        t2_a=(TextView) findViewById(R.id.textT2_a);
        t3_a=(TextView) findViewById(R.id.textT3_a);
        sl_h=(TextView) findViewById(R.id.textSl_a);
        call= (TextView) findViewById(R.id.textCall);
        time= (TextView) findViewById(R.id.textTime);
        exit=(TextView) findViewById(R.id.textExit);
        card_buy= (CardView) findViewById(R.id.cardBuy);
        card_sell= (CardView) findViewById(R.id.cardSell);
        card_t1_a= (CardView) findViewById(R.id.cardT1);
        card_t2_a= (CardView) findViewById(R.id.cardT2);
        card_sl_h=(CardView) findViewById(R.id.cardSL);
        CardTarget3=(CardView)findViewById(R.id.cardTarget3);
        card_t3_a=(CardView)findViewById(R.id.cardT3);

        Intent intent=getIntent();
        // The exit view is made visible for every call, but its text is replaced only when the
        // "exit" extra is non-empty; an empty value keeps the layout's default text.
        exit.setVisibility(View.VISIBLE);

        if(!intent.getExtras().getString("exit").isEmpty() && !intent.getExtras().getString("exit").equals(null) && !intent.getExtras().getString("exit").equals("")){
            exit.setText(intent.getExtras().getString("exit"));
        }
        // Type "1" marks a sell call, so the buy card is hidden and the sell card shown; any other
        // value keeps the layout's visibility for both.
        if(intent.getExtras().getString("type").equals("1")){
            card_buy.setVisibility(View.GONE);
            card_sell.setVisibility(View.VISIBLE);
        }
        CardTarget3.setVisibility(View.VISIBLE);
        t3.setText(intent.getExtras().getString("t3"));
        // Status "1" shows the target-3 badge with its layout text, while "2" shows it and
        // rewrites the text to "ALMOST ACHIEVED". For example, t3_a = "2" fails the first check
        // and passes the second. The same two codes drive the T1 and T2 badges below.
        if(intent.getExtras().getString("t3_a").equals("1")){
            card_t3_a.setVisibility(View.VISIBLE);
        }
        if(intent.getExtras().getString("t3_a").equals("2")){
            card_t3_a.setVisibility(View.VISIBLE);
            t3_a.setText(  "ALMOST ACHIEVED");
        }
        if(intent.getExtras().getString("t1_a").equals("1")){
            card_t1_a.setVisibility(View.VISIBLE);
        }
        if(intent.getExtras().getString("t1_a").equals("2")){
            card_t1_a.setVisibility(View.VISIBLE);
            t1_a.setText(  "ALMOST ACHIEVED");
        }
        if(intent.getExtras().getString("t2_a").equals("1")){
            card_t2_a.setVisibility(View.VISIBLE);
        }
        if(intent.getExtras().getString("t2_a").equals("2")){
            card_t2_a.setVisibility(View.VISIBLE);
            t2_a.setText(  "ALMOST ACHIEVED");
        }
        // The stop-loss badge has only code "1" and no almost-hit text.
        if(intent.getExtras().getString("sl_h").equals("1")){
            card_sl_h.setVisibility(View.VISIBLE);
        }

        // The remaining values are copied exactly as received, with no formatting.
        call.setText(intent.getExtras().getString("call"));
        t1.setText(intent.getExtras().getString("t1"));
        t2.setText(intent.getExtras().getString("t2"));
        sl.setText(intent.getExtras().getString("sl"));
        time.setText(intent.getExtras().getString("time"));
    }

}
