/*
 * Turns a list of JSON rows into list items of three kinds (messages, trend calls and trading
 * calls) and opens TrendDetailsActivity or CallDetailsActivity when a trend or call row is tapped.
 * getView tries the kinds in that order by probing keys, and a row matching none gets an empty
 * message view. For users whom the "settings" preferences do not mark as subscribed, a tap first
 * shows an ad. This is either a rewarded video, whose onRewarded callback performs the launch, or,
 * for lists built as performance lists, an interstitial whose close listener does. The pending
 * target lives in the shared intent and intentTrends fields, and isTrend chooses between them.
 */
package com.me.equitycommoditycalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself is the rewarded video listener, so each reward it receives launches whichever
 * target the latest tap stored.
 */
public class CallsListAdapter extends BaseAdapter implements RewardedVideoAdListener{
    Context context;
    int imageId[];
    SharedPreferences sharedPreferences;

    Vector<JSONObject> result;
    /**
     * Static, so all adapters share one inflater; each constructor replaces it with one built from
     * its own context.
     */
    private static LayoutInflater inflater=null;
    RewardedVideoAd rewardedVideoAd;
    /**
     * isTrend tells onRewarded whether to open intentTrends or intent; isPerformance selects the
     * interstitial path for call taps.
     */
    Boolean isTrend = false,isPerformance=false;
    Intent intentTrends;
    InterstitialAd mInterstitialAd;
    ProgressDialog progressDialog;
    /**
     * A single Intent reused across taps: each call tap overwrites its extras before launching,
     * and the ad callbacks start whatever it holds when they fire.
     */
    Intent intent;


    /**
     * Builds a regular list. Only the rewarded video ad is prepared, and only for unsubscribed
     * users. mInterstitialAd stays null; it is read only when isPerformance is true, which this
     * constructor never sets.
     */
    public CallsListAdapter(Context mainActivity, Vector<JSONObject> prgmNameList) {

        result=prgmNameList;
        context=mainActivity;

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        isPerformance=false;
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if(!sharedPreferences.getBoolean("isSubscribed", false)) {
            rewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }
        intent = new Intent(context, CallDetailsActivity.class);

        Log.d("Sizeeee",""+prgmNameList.size());


        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }public CallsListAdapter(Context mainActivity, Vector<JSONObject> prgmNameList,Boolean isPerformance) {
        // Builds a list that uses an interstitial for call taps; the rewarded video instance is
        // fetched here but neither given a listener nor loaded.
        this.isPerformance=isPerformance;
        result=prgmNameList;
        context=mainActivity;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mInterstitialAd =new InterstitialAd(mainActivity);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads first so the next tap has an ad, then launches the call details held in
                // intent. Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The interstitial is requested only for unsubscribed users; subscribers never reach the
        // show() path.
        if(!sharedPreferences.getBoolean("isSubscribed", false)) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
            intent = new Intent(context, CallDetailsActivity.class);
        Log.d("Sizeeee",""+prgmNameList.size());


        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void loadRewardedVideoAd() {

        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    @Override
    public int getCount() {
        // One list item per JSON row, including rows that match no known kind.
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row, so callers get an index into result.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }
    @Override
    public void onRewardedVideoAdOpened() {


    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

        // Loads the next rewarded ad whether or not the reward was earned, so a later tap can show
        // one.
        loadRewardedVideoAd();

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        // Granting the reward is what performs the launch, and isTrend, set by the tapped row,
        // picks intentTrends or the call intent. Closing the video without a reward launches
        // nothing.
        loadRewardedVideoAd();
        if(isTrend)
            context.startActivity(intentTrends);
        else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    /**
     * View references for trend and call rows; a fresh one is made on each getView call and is not
     * stored on the view.
     */
    public class Holder
    {
        TextView title;
        CardView img_buy;
        TextView time,type;

    }public class HolderMessages
    {
        TextView title;
        TextView time;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view, viewt,viewM ;
        // Every call inflates new views and ignores convertView; this empty message view is the
        // fallback returned when a row matches no kind.
        viewt = inflater.inflate(R.layout.list_messages, null);
        HolderMessages holderMessages;

        try {
            // A string returned by getString never equals null, so this test passes whenever the
            // row has a "message" key, whatever its value. A missing key throws JSONException,
            // which is caught so the row falls through to the trend check.
            if(!result.get(position).getString("message").equals(null) || !result.get(position).getString("message").equals("")){

                holderMessages = new HolderMessages();
                viewM = inflater.inflate(R.layout.list_messages, null);
                holderMessages.title = (TextView) viewM.findViewById(R.id.textMessage);
                holderMessages.time = (TextView) viewM.findViewById(R.id.textTime);

                holderMessages.title.setText(result.get(position).getString("message"));
                holderMessages.time.setText(result.get(position).getString("time"));
                view=viewM;
                return view;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Holder holder;

        try {
            // The same key-presence test, applied to "trend_call". The buy/sell card is hidden
            // because trend rows show a direction instead.
            if(!result.get(position).getString("trend_call").equals(null) || !result.get(position).getString("trend_call").equals("")){

                holder = new Holder();
                view = inflater.inflate(R.layout.list_layout, null);
                holder.title = (TextView) view.findViewById(R.id.textTitle);
                holder.img_buy = (CardView) view.findViewById(R.id.imageBuy);
                holder.time = (TextView) view.findViewById(R.id.textTime);
                holder.type = (TextView) view.findViewById(R.id.textBuy);
                holder.img_buy.setVisibility(View.INVISIBLE);

                try {
                    holder.title.setText(result.get(position).getString("trend_call"));
                    holder.time.setText(result.get(position).getString("time"));
                    // Type "0" reads UP and every other value reads DOWN. A missing "type" throws,
                    // and the catch below leaves the row unreturned, so it falls through to the
                    // call check.
                    if (result.get(position).getString("type").equals("0")) {
                        holder.type.setText("UP");
                    } else {
                        holder.type.setText("DOWN");
                    }

                    // The handler captures position and re-reads the row at tap time, so the
                    // extras reflect result as it is then.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(sharedPreferences.getBoolean("isSubscribed", false))
                            {
                                intentTrends = new Intent(context, TrendDetailsActivity.class);
                                try {
                                    intentTrends.putExtra("type",result.get(position).getString("type"));
                                    intentTrends.putExtra("trend_call",result.get(position).getString("trend_call"));
                                    intentTrends.putExtra("time",result.get(position).getString("time"));
                                    intentTrends.putExtra("trend",result.get(position).getString("trend"));

                                    intentTrends.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intentTrends);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                intentTrends = new Intent(context, TrendDetailsActivity.class);
                                try {
                                    intentTrends.putExtra("type",result.get(position).getString("type"));
                                    intentTrends.putExtra("trend_call",result.get(position).getString("trend_call"));
                                    intentTrends.putExtra("time",result.get(position).getString("time"));
                                    intentTrends.putExtra("trend",result.get(position).getString("trend"));
                                    // On the ad path, isTrend is set so that onRewarded opens
                                    // intentTrends instead of the call intent; without a ready ad
                                    // the trend opens directly.
                                    if(rewardedVideoAd.isLoaded()) {
                                        isTrend=true;
                                        rewardedVideoAd.show();

                                    }
                                    else {

                                        intentTrends.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intentTrends);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                    return view;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A row reaching here is treated as a call whenever it has a "call" key.
            if(!result.get(position).getString("call").equals(null) || !result.get(position).getString("call").equals("")){

                holder = new Holder();
                view = inflater.inflate(R.layout.list_layout, null);
                holder.title = (TextView) view.findViewById(R.id.textTitle);
                holder.img_buy = (CardView) view.findViewById(R.id.imageBuy);
                holder.time = (TextView) view.findViewById(R.id.textTime);
                holder.type = (TextView) view.findViewById(R.id.textBuy);

                try {
                    holder.title.setText(result.get(position).getString("call"));
                    holder.time.setText(result.get(position).getString("time"));

                    if (!result.get(position).getString("type").isEmpty())
                    {
                    }
                    // Any type other than "0", including an empty one, paints the card red and
                    // labels it SELL; for example, "1" gives SELL, while "0" keeps the layout's
                    // buy look.
                    if (!result.get(position).getString("type").equals("0")) {
                        holder.img_buy.setCardBackgroundColor(context.getResources().getColor(R.color.red));
                        holder.type.setText("SELL");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // Both branches copy the same extras into the shared intent before any launch, so
                // a launch from an ad callback carries this row's values.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(sharedPreferences.getBoolean("isSubscribed", false))
                        {
                            // A key missing from the row is passed as an empty string, so no extra
                            // is left absent or kept from an earlier row.
                            try {
                                intent.putExtra("call",result.get(position).getString("call"));
                                intent.putExtra("type",result.get(position).optString("type"));
                                intent.putExtra("t1",result.get(position).optString("t1"));
                                intent.putExtra("t2",result.get(position).optString("t2"));
                                intent.putExtra("sl",result.get(position).optString("sl"));
                                intent.putExtra("time",result.get(position).optString("time"));
                                intent.putExtra("t1_a",result.get(position).optString("t1_a"));
                                intent.putExtra("t2_a",result.get(position).optString("t2_a"));
                                intent.putExtra("sl_h",result.get(position).optString("sl_h"));
                                intent.putExtra("market",result.get(position).optString("market"));
                                intent.putExtra("exit",result.get(position).optString("exit"));
                                intent.putExtra("t3",result.get(position).optString("t3"));
                                intent.putExtra("t3_a",result.get(position).optString("t3_a"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        else
                        {try {
                            intent.putExtra("call",result.get(position).getString("call"));
                            intent.putExtra("type",result.get(position).optString("type"));
                            intent.putExtra("t1",result.get(position).optString("t1"));
                            intent.putExtra("t2",result.get(position).optString("t2"));
                            intent.putExtra("sl",result.get(position).optString("sl"));
                            intent.putExtra("time",result.get(position).optString("time"));
                            intent.putExtra("t1_a",result.get(position).optString("t1_a"));
                            intent.putExtra("t2_a",result.get(position).optString("t2_a"));
                            intent.putExtra("sl_h",result.get(position).optString("sl_h"));
                            intent.putExtra("market",result.get(position).optString("market"));
                            intent.putExtra("exit",result.get(position).optString("exit"));
                            intent.putExtra("t3",result.get(position).optString("t3"));
                            intent.putExtra("t3_a",result.get(position).optString("t3_a"));

                            // Performance lists show the interstitial, whose close listener starts
                            // intent; other lists show the rewarded video, and onRewarded starts
                            // intent. Without a ready ad on either path, the details open
                            // immediately.
                            if(isPerformance)
                            {if(mInterstitialAd.isLoaded())
                                mInterstitialAd.show();
                            else
                            {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }}
                            if(!isPerformance)
                            {
                                if(rewardedVideoAd.isLoaded()) {
                                    // the reward must open the call details, not an earlier trend
                                    isTrend=false;
                                    rewardedVideoAd.show();
                                }
                                else
                                {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        }
                    }
                });
                return view;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Reached when the row has none of "message", "trend_call" or "call", or when a trend
        // row's fields failed to read and it has no "call" key.
        view=viewt;
        return view;
    }

}
