/*
 * Each subclass fixes a server page and a market through the constructor. onCreate then builds the
 * list, loads a banner ad for non-subscribers and fires the first getCalls. getCalls posts form
 * fields to the page with Volley. On a successful reply it refills the callData vector in place,
 * so the adapter, which holds the same vector, shows the new rows. The refresh spinner goes on
 * when a request starts and off on every reply or error, so watching it tells a caller when a load
 * has finished.
 */
package com.me.equitycommoditycalls;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list screen that the calls, trends and performance screens share: posts the market to its
 * page of the server and shows the "calls" rows with CallsListAdapter; pulling down asks again.
 */
public abstract class MarketListActivity extends AppCompatActivity {

    /**
     * Loaded only for non-subscribers; stays null when isSubscribed is true.
     */
    AdView adView;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    RequestQueue requestQueue;
    /**
     * Handed to the adapter once and afterwards only cleared and refilled, never replaced, so the
     * adapter always reads the current rows.
     */
    Vector<JSONObject> callData;
    CallsListAdapter callsListAdapter;
    /**
     * Server page name; getParams also uses it to decide whether isPerformance is sent.
     */
    String page;
    String market;
    String REQUEST_URL;
    /**
     * Read from the starting intent, false when the extra is absent. It chooses the adapter, and
     * on the performance page it is posted to the server.
     */
    boolean isPerformance;

    /**
     * Package-private, so only subclasses in this package call it. Android creates activities
     * through a public no-argument constructor, which is why each page and market pair is its own
     * subclass. The fields are set here, before onCreate reads them.
     */
    MarketListActivity(String page, String market) {
        this.page = page;
        this.market = market;
        REQUEST_URL = "http://api.example/equity/API2/" + page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The flag is read once at creation, so subscribing while the list is open does not remove
        // the ad.
        if (!getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isSubscribed", false)) {
            adView = findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
        }

        // Only past-call lists with "isPerformance" true use the interstitial adapter.
        isPerformance = getIntent().getBooleanExtra("isPerformance", false);
        // Created before the adapter and passed to it, so the response handler's clear and add
        // change what the list shows.
        callData = new Vector<JSONObject>();
        if (isPerformance)
            callsListAdapter = new CallsListAdapter(this, callData, true);
        else
            callsListAdapter = new CallsListAdapter(this, callData);

        listView = findViewById(R.id.listView);
        listView.setAdapter(callsListAdapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCalls();
            }
        });

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // First load: the spinner is on from here until the reply arrives, even before the user
        // pulls.
        getCalls();
    }

    void getCalls() {
        // Every path through the listeners below turns this off again.
        refreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object whose success value equals the
                            // string "1"; any other value leaves the current rows untouched.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                // Looked up before clear, so a successful reply without a calls
                                // array throws here and the old rows stay.
                                JSONArray calls = jsonObject.getJSONArray("calls");
                                callData.clear();
                                for (int i = 0; i < calls.length(); i++) {
                                    callData.add(calls.getJSONObject(i));
                                }
                                // Rows are redrawn only after the whole array has been copied.
                                callsListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A body that does not parse is only logged, and control still reaches
                            // the line below.
                            e.printStackTrace();
                        }
                        // Placed outside the try, so the spinner stops whether parsing worked or
                        // not.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On no network, a stopped server or an HTTP error, the spinner stops and the list
                // keeps what it had, which is empty on the first load.
                refreshLayout.setRefreshing(false);
            }
        }) {
            // Volley reads these pairs when it builds the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("market", market);
                // For example, an equity performance list started with isPerformance true posts
                // market=equity and isPerformance=true, while a commodity calls list posts only
                // market=commodity.
                if (page.equals("getPerformance.php"))
                    params.put("isPerformance", "" + isPerformance);
                return params;
            }
        };
        // The queue sends the request off the main thread and calls both listeners back on it.
        requestQueue.add(stringRequest);
    }
}
