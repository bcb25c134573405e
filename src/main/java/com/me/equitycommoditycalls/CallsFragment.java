/*
 * Shows two cards that open the equity or commodity call list, and puts an interstitial ad in
 * front of that switch for users whom the "settings" preferences do not mark as subscribed. For
 * those users, view creation loads a banner and an interstitial. A card click then either shows
 * the interstitial and leaves the launch to its close listener, or starts the activity at once
 * when no ad is ready. The shared intent field carries the target from the click handler to that
 * listener. Results with request code 1 are only logged.
 */
package com.me.equitycommoditycalls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CallsFragment extends Fragment {

    BottomNavigationView bottomNavigationView;
    FragmentManager fm;
    FragmentTransaction ft;
    AdView adView;
    InterstitialAd mInterstitialAd;
    /**
     * Target of the pending launch; a card click sets it and the interstitial's onAdClosed reads
     * it, so it must be assigned before the ad can close.
     */
    Intent intent;
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_calls, container, false);
        sharedPreferences=getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The banner and interstitial exist only when this check finds the user unsubscribed; the
        // click handlers touch mInterstitialAd only after reading the same preference as false.
        if (!sharedPreferences.getBoolean("isSubscribed", false)) {
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // The ad is built from the container's context, so container must be non-null here.
            mInterstitialAd =new InterstitialAd(container.getContext());
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    // Launching from the close callback makes the activity open after the ad
                    // rather than behind it; nothing is started while the ad is on screen.
                    startActivity(intent);

                }

            });
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest_interstitial = new AdRequest.Builder()

                    .build();
            mInterstitialAd.loadAd(adRequest_interstitial);
        }


        CardView equity = (CardView) view.findViewById(R.id.cardEquity);
        equity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sharedPreferences.getBoolean("isSubscribed",false)) {
                    // When the ad is ready, show() only displays it, and the activity is started
                    // later by onAdClosed, which reads the intent assigned on the next line. When
                    // the ad is not ready, the activity starts right away.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(getActivity(), EquityCallActivity.class);

                    } else {
                        intent = new Intent(getActivity(), EquityCallActivity.class);
                        startActivity(intent);

                    }
                }
                else
                {
                    intent = new Intent(getActivity(), EquityCallActivity.class);
                    startActivity(intent);
                }

            }
        });
        CardView commodity = (CardView) view.findViewById(R.id.cardCommodity);
        commodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the equity card, but targeting CommodityCallActivity.
                if(!sharedPreferences.getBoolean("isSubscribed",false)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(getActivity(), CommodityCallActivity.class);

                    } else {
                        intent = new Intent(getActivity(), CommodityCallActivity.class);
                        startActivity(intent);

                    }
                }
                else
                {
                    intent = new Intent(getActivity(), CommodityCallActivity.class);
                    startActivity(intent);
                }
                }
        });
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled: its result code and any "response" string extra are
        // written to the log, and other codes are passed over.
        switch (requestCode) {
            case 1:
                Log.d("PAYME","Result " + resultCode);
                if (data != null) {
                    String response = data.getStringExtra("response");
                    Log.d("PAYME","Response " + response);

                }
                break;
        }
    }

}
