/*
 * Builds the Trends screen, which holds an equity card and a commodity card. For users not marked
 * subscribed in the private "settings" preferences, it also loads a banner ad and an interstitial
 * ad. Each card click picks a target activity. For a non-subscriber whose interstitial has loaded,
 * the ad is shown first, and the activity is started later from the ad's close callback through
 * the shared intent field. Otherwise the activity starts at once. The subscription flag is read
 * again on each click.
 */
package com.me.equitycommoditycalls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.clockbyte.admobadapter.bannerads.AdmobBannerAdapterWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Vector;

import org.json.JSONObject;

public class TrendsFragment extends Fragment {
    /**
     * Holds the destination of the latest card click. The click handlers write it, and the
     * interstitial's onAdClosed callback starts whatever it holds.
     */
    Intent intent;
    InterstitialAd mInterstitialAd;
    /**
     * HANDLING ADS
     */
    AdView adView;
    Vector<JSONObject> callData;
    ListView listView;
    String REQUEST_URL = "http://192.168.43.81/Volley/getTrends.php";
    RequestQueue requestQueue;
    AdmobBannerAdapterWrapper adapterWrapper;
    SharedPreferences sharedPreferences;
    SwipeRefreshLayout refreshLayout;
    CallsListAdapter callsListAdapter;

    public TrendsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        callData = new Vector<JSONObject>();
        final View view = inflater.inflate(R.layout.fragment_trends, container, false);

        // Private preferences file holding the isSubscribed flag. A missing flag reads as false,
        // so such users get ads.
        sharedPreferences = getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);

        boolean isSubscribed = sharedPreferences.getBoolean("isSubscribed", false);

        if(!isSubscribed){
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Created from the container's context only in the non-subscriber branch, so it stays
            // null when the user was subscribed at view creation.
            mInterstitialAd = new InterstitialAd(container.getContext());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Opens the activity chosen by the click that displayed this ad.
                    startActivity(intent);
                }
            });
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        CardView equity = (CardView) view.findViewById(R.id.cardEquity);
        equity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean subscribed = sharedPreferences.getBoolean("isSubscribed", false);
                if(!subscribed){
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        // Assigned after show(), but onAdClosed only fires once the user dismisses
                        // the ad, so by then the intent already names EquityTrendsActivity.
                        intent = new Intent(getActivity(),EquityTrendsActivity.class);
                    } else {
                        // No interstitial is ready yet, so navigation goes ahead without waiting
                        // for one.
                        intent = new Intent(getActivity(),EquityTrendsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(),EquityTrendsActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same flow as the equity card, but the intent targets CommodityTrendsActivity.
        CardView commodity = (CardView) view.findViewById(R.id.cardCommodity);
        commodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean subscribed = sharedPreferences.getBoolean("isSubscribed", false);
                if(!subscribed){
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(getActivity(),CommodityTrendsActivity.class);
                    } else {
                        intent = new Intent(getActivity(),CommodityTrendsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(),CommodityTrendsActivity.class);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

}
