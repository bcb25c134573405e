/*
 * Shows four cards that open the equity or commodity performance screens, and adds ads for users
 * whose stored subscription flag is not set. On creation it reads the "settings" preferences; when
 * "isSubscribed" is false it loads a banner and an interstitial whose close callback starts
 * whatever intent was last stored in the shared intent field. The two plain cards show the
 * interstitial first when it has loaded, and otherwise open their screen at once with
 * isPerformance false. The two "P" cards always open their screen with isPerformance true and
 * never show an ad.
 */
package com.me.equitycommoditycalls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PerformanceFragment extends Fragment{
    InterstitialAd mInterstitialAd;
    AdView adView;
    /**
     * Shared by all four click handlers and the interstitial's close listener; each click
     * overwrites it, so the listener starts the screen of the most recent click.
     */
    Intent intent;
    SharedPreferences sharedPreferences;
    BottomNavigationView bottomNavigationView;
    FragmentManager fm;
    FragmentTransaction ft;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance,container,false);

        sharedPreferences=getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);
        // A missing key counts as not subscribed. For subscribers neither ad object is created, so
        // adView and mInterstitialAd stay null, and the two plain card handlers check the same
        // flag before touching the interstitial.
        if (!sharedPreferences.getBoolean("isSubscribed",false)) {
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest ad = new AdRequest.Builder()
                    .build();
            adView.loadAd(ad);
            mInterstitialAd = new InterstitialAd(container.getContext());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // open the screen chosen before the interstitial was shown
                    startActivity(intent);
                }
            });
            // The interstitial needs its unit id set before loadAd is called.
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        CardView equity = (CardView) view.findViewById(R.id.cardEquity);
        equity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sharedPreferences.getBoolean("isSubscribed", false)) {
                    // When the ad has not finished loading, the user is not kept waiting; the
                    // screen opens directly without an ad.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        // This is assigned after show() is called. That still works because
                        // onAdClosed runs only once the user dismisses the ad, and by then intent
                        // holds this screen.
                        intent = new Intent(getActivity(),
                                EquityPerformanceActivity.class);
                    } else {
                        intent = new Intent(getActivity(),
                                EquityPerformanceActivity.class);
                        intent.putExtra("isPerformance",false);
                        startActivity(intent);
                    }
                }else {
                    intent = new Intent(getActivity(),
                            EquityPerformanceActivity.class);
                    intent.putExtra("isPerformance",false);
                    startActivity(intent);

                }
            }
        });
        CardView commodity = (CardView) view.findViewById(R.id.cardCommodity);
        commodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same ad-then-open flow as the equity card, but targets the
                // commodity screen.
                if (!sharedPreferences.getBoolean("isSubscribed", false)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(getActivity(),
                                CommodityPerformanceActivity.class);
                    } else {
                        intent = new Intent(getActivity(),
                                CommodityPerformanceActivity.class);
                        intent.putExtra("isPerformance",false);
                        startActivity(intent);
                    }
                }else{
                    intent = new Intent(getActivity(),
                            CommodityPerformanceActivity.class);
                    intent.putExtra("isPerformance",false);
                    startActivity(intent);
                }
            }
        });
        // Neither "P" card reads the subscription flag or touches the interstitial, so these cards
        // work the same whether or not ads were created.
        CardView commodityP = (CardView) view.findViewById(R.id.cardCommodityP);
        commodityP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent=new Intent(getActivity(),CommodityPerformanceActivity.class);
                intent.putExtra("isPerformance",true);
                startActivity(intent);
            }
        });
        CardView equityP = (CardView) view.findViewById(R.id.cardEquityP);
        equityP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent=new Intent(getActivity(),EquityPerformanceActivity.class);
                intent.putExtra("isPerformance",true);
                startActivity(intent);
            }
        });
        return view;
    }

}
