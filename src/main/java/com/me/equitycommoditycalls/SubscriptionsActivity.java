/*
 * Shows the user's equity and commodity subscription status, lists plans picked by two spinners,
 * takes payment through a UPI app, and then registers the paid plan with a server. On create, it
 * asks the server for both subscription statuses. It also fetches plans unless the "settings"
 * preferences already mark the user as subscribed, and swipe-to-refresh repeats these calls. A
 * plan card's payment icon calls subscribe, which saves the plan id and phone in fields and
 * launches the UPI app for a result. onActivityResult parses the returned status and, on success,
 * stores isPayed and planId before calling paymentSuccess. The retry button replays that call from
 * preferences, and every network call drives the same refresh indicator.
 */
package com.me.equitycommoditycalls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsActivity extends AppCompatActivity {

    Spinner planType;
    Spinner planValidity;
    SwipeRefreshLayout refreshLayout;
    CardView cardSubscription;
    TextView textValidity;
    TextView textCommValidity;
    TextView textNonRefund;
    TextView textDesc;
    Button retry;
    SharedPreferences sharedPreferences;

    /**
     * Each plan JSON that getPlans renders as a card is appended here.
     */
    Vector<JSONObject> planData;


    String GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    String PHONPE_PACKAGE_NAME = "com.phonepe.app";
    String REQUEST_URL_GETSUB = "http://api.example/equity/API2/getSubscription.php";
    String REQUEST_URL_GETSUB_COMMODITY = "http://api.example/equity/API2/getSubscriptionCommodity.php";
    String REQUEST_URL_SUBSCRIBE = "http://api.example/equity/API2/subscribe.php";
    String REQUEST_URL = "http://api.example/equity/API2/getPlans.php";
    /**
     * Filled from preferences by subscribe and reused by onActivityResult; the value "0" means no
     * phone is stored, and subscribe then refuses to launch payment.
     */
    String phone = "0";
    /**
     * Plan id picked in subscribe, kept until onActivityResult so the plan can be stored and
     * registered after the UPI app returns.
     */
    String planId_pay_success = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);

        planType = findViewById(R.id.spinner_plan_type);
        planValidity = findViewById(R.id.spinner_plan_validity);

        ArrayAdapter<CharSequence> planTypeAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinnerPlanType, R.layout.spinner_l);
        ArrayAdapter<CharSequence> planValidityAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinnerPlanValidity, R.layout.spinner_l);

        planType.setAdapter(planTypeAdapter);
        planValidity.setAdapter(planValidityAdapter);

        // Changing either spinner rebuilds the plan list for the new type and validity pair.
        planType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getPlans();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        planValidity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getPlans();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        retry = (Button) findViewById(R.id.btnRetry);

        refreshLayout = findViewById(R.id.refreshPlans);
        cardSubscription = findViewById(R.id.cardSubscribed);
        textValidity = findViewById(R.id.textValidity);
        textCommValidity = findViewById(R.id.textValidityCommodity);
        textDesc = findViewById(R.id.textSubDetail);
        textNonRefund = findViewById(R.id.textNonRefund);
        // Tapping the non-refund text shows the policy HTML in a WebView inside an alert dialog
        // whose only button closes it.
        textNonRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebView wv = new WebView(SubscriptionsActivity.this);


                String html = "<h2>Non Refund Policy</h2>\n" +
                        "We charge the below amount, to remove ads from app, fast browsing and instant notifications.   The calls/tips we provide through this app is completely free, we charge for only for ads free app service.\n" +
                        "<ul>1. Once payment is done by user, it will not refund to user (This payment is nonrefundable).</ul>\n" +
                        "<ul>2. This subscription is nontransferable to any other user. </ul>\n" +
                        "<ul>3. Once users paid this amount they must use this service for a given time.</ul>\n" +
                        "<ul>4. This subscription is valid for a given time period only and it will not be postponed.</ul> \n" +
                        " ";

                // The HTML is rendered straight from the string, so no network access is needed.
                wv.loadData(html, "text/html", "UTF_8");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionsActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                alertDialogBuilder.setView(wv);
                alertDialogBuilder.setNegativeButton("close", null);
                alertDialogBuilder.setIcon(R.drawable.baseline_info_black_48dp);
                alertDialogBuilder.show();

            }
        });

        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        planData = new Vector<>();
        // A refresh re-queries both subscription statuses, and reloads plans only while the user
        // is not marked as subscribed.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!sharedPreferences.getBoolean("isSubscribed", false))
                    getPlans();
                getSubscription();
                getSubscriptionComodity();
            }
        });


        // Re-sends the registration using the planId stored by onActivityResult and the stored
        // userPhone, with "0" for either when absent.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentSuccess(sharedPreferences.getString("planId", "0"), sharedPreferences.getString("userPhone", "0"));
            }
        });

        // isPayed stays true after a reported UPI success until paymentSuccess gets a "1" from the
        // server, so the retry button survives a restart in that state.
        if (sharedPreferences.getBoolean("isPayed", false)) {
            retry.setVisibility(View.VISIBLE);
        }


        // Both status calls run on every start; whichever one reports success sets isSubscribed
        // for later visits and for the ad check on other screens.
        getSubscription();
        getSubscriptionComodity();
        if (!sharedPreferences.getBoolean("isSubscribed", false))
            getPlans();


    }

    /**
     * Posts plans=all, clears plansLayout, and inflates one card for each returned plan whose id
     * matches the current spinner choices; the refresh indicator stops on success "1", a parse
     * error or a network error.
     */
    void getPlans() {
        refreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                LayoutInflater inflater = getLayoutInflater();
                                ViewGroup m = (ViewGroup) findViewById(R.id.plansLayout);
                                m.removeAllViews();
                                JSONArray plans = jsonObject.getJSONArray("plans");
                                Log.d("PlansDebug", "------");
                                for (int i = 0; i < plans.length(); i++) {
                                    String planid = plans.getJSONObject(i).getString("planId");
                                    // Spinner positions start at 0 while the type digit in a plan
                                    // id starts at 1, so position 0 is type 1.
                                    int pType = planType.getSelectedItemPosition() + 1;

                                    // Keeps only the text before the first space, so an item such
                                    // as "6 Months" becomes "6" for the numeric compare.
                                    String pValidity = planValidity.getSelectedItem().toString();
                                    if (pValidity.contains(" ")) {
                                        pValidity = pValidity.substring(0, pValidity.indexOf(" "));
                                    }

                                    // A plan id holds the plan type in its first digit and the validity in the rest
                                    Integer type = Character.getNumericValue(planid.charAt(0));
                                    Integer validity = Integer.parseInt(pValidity);
                                    Log.d("PlansDebug", "VAL - " + validity);
                                    // With the second type chosen (pType 2) and validity "6", the
                                    // id "26" matches: charAt(0) gives 2 and substring(1) parses
                                    // to 6; "206" would match too, because "06" also parses to 6.
                                    if (type == pType && validity == Integer.parseInt(planid.substring(1))) {


                                        View view = inflater.inflate(R.layout.plans_card, null);
                                        ImageView googlePay = view.findViewById(R.id.imgGooglePay);
                                        ImageView phonPe = view.findViewById(R.id.imgPhonPe);
                                        TextView price = view.findViewById(R.id.textPrice);
                                        TextView description = view.findViewById(R.id.textPlanDescription);
                                        planData.add(plans.getJSONObject(i));

                                        String pric = plans.getJSONObject(i).getString("price");
                                        String planID = plans.getJSONObject(i).getString("planId");

                                        price.setText("Rs." + pric);
                                        description.setText(plans.getJSONObject(i).getString("description"));

                                        // pric and planID are captured per card, so each icon pays
                                        // for its own plan; true picks Google Pay and false picks
                                        // PhonePe.
                                        googlePay.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                subscribe(pric, planID, true);

                                            }
                                        });

                                        phonPe.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                subscribe(pric, planID, false);
                                            }
                                        });

                                        m.addView(view);
                                    }

                                }

                                // The indicator stops only after the loop finishes; if the
                                // response's success is not "1", the existing cards stay as they
                                // are.
                                refreshLayout.setRefreshing(false);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("plans", "all");
                return params;
            }
        };

        // Each call builds a fresh Volley queue from the application context rather than the
        // activity.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext().getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the stored phone and IMEI (each "0" when absent) and, on success "1", shows the equity
     * validity and marks the user subscribed; a parse failure and a network error show the same
     * error text.
     */
    void getSubscription() {

        refreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL_GETSUB,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                String validity = jsonObject.getString("validity");
                                textDesc.setText("You are subscribed to ad free version.");
                                textValidity.setText("EQUITY - " + validity);
                                // These flags persist in "settings"; isSubscribed is what
                                // onCreate, onRefresh and TrendDetailsActivity read to skip plans
                                // or ads.
                                sharedPreferences.edit().putBoolean("isEquitySub", true).apply();
                                sharedPreferences.edit().putBoolean("isSubscribed", true).apply();
                                refreshLayout.setRefreshing(false);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            textValidity.setText("Unable to get details!");
                            textDesc.setText("Error");
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                textValidity.setText("Unable to get details!");
                textDesc.setText("Error");
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("phone", sharedPreferences.getString("userPhone", "0"));
                params.put("IMEI", sharedPreferences.getString("userIMEI", "0"));

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext().getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Works like getSubscription for the commodity endpoint, writing textCommValidity and
     * isCommoditySub; both methods write textDesc, so the response that arrives last decides its
     * text.
     */
    void getSubscriptionComodity() {

        refreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL_GETSUB_COMMODITY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                String validity = jsonObject.getString("validity");
                                textDesc.setText("You are subscribed to ad free version.");
                                textCommValidity.setText("COMMODITY - " + validity);
                                sharedPreferences.edit().putBoolean("isCommoditySub", true).apply();
                                sharedPreferences.edit().putBoolean("isSubscribed", true).apply();
                                refreshLayout.setRefreshing(false);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            textCommValidity.setText("Unable to get details!");
                            textDesc.setText("Error");
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                textCommValidity.setText("Unable to get details!");
                textDesc.setText("Error");
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("phone", sharedPreferences.getString("userPhone", "0"));
                params.put("IMEI", sharedPreferences.getString("userIMEI", "0"));

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext().getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves the plan id and phone in fields before anything else, because the payment outcome only
     * arrives later in onActivityResult. If the chosen UPI app is missing, it opens that app's
     * store page instead of paying.
     */
    void subscribe(String price, String planId, Boolean isGooglePay) {
        planId_pay_success = planId;
        phone = sharedPreferences.getString("userPhone", "0");
        PackageManager pm = getApplicationContext().getPackageManager();

        if (isGooglePay) {
            boolean isAppInstalled = isPackageInstalled(GOOGLE_PAY_PACKAGE_NAME, pm);

            if (!isAppInstalled) {
                try {
                    // A market: URI needs a store app; when none can handle it,
                    // ActivityNotFoundException sends the user to the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PAY_PACKAGE_NAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_PAY_PACKAGE_NAME)));
                }
            } else {
                int tID = 1263;
                Intent upi = new Intent(Intent.ACTION_VIEW);
                Uri uri = new Uri.Builder()
                        .scheme("upi")
                        .authority("pay")
                        .appendQueryParameter("pa", "payee@examplebank")
                        .appendQueryParameter("pn", "ME")
                        .appendQueryParameter("tr", "" + tID)
                        .appendQueryParameter("tn", "Trend is Friend Subscription")
                        .appendQueryParameter("am", price)
                        .appendQueryParameter("cu", "INR")
                        .build();

                upi.setData(uri);
                // Setting the package makes only Google Pay receive the intent, with no app
                // chooser.
                upi.setPackage(GOOGLE_PAY_PACKAGE_NAME);
                // Request code 7 is the one onActivityResult handles; with no stored phone, the
                // server registration could not name the user, so payment is not started.
                if (!phone.equals("0"))
                    startActivityForResult(upi, 7);
                else
                    Toast.makeText(getApplicationContext(), "Something went wrong try again!", Toast.LENGTH_LONG).show();


            }
        } else {
            // Same flow as the Google Pay branch, aimed at PhonePe by package name.
            boolean isAppInstalled = isPackageInstalled(PHONPE_PACKAGE_NAME, pm);

            if (!isAppInstalled) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PHONPE_PACKAGE_NAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PHONPE_PACKAGE_NAME)));
                }
            } else {
                int tID = 1263;
                Intent upi = new Intent(Intent.ACTION_VIEW);
                Uri uri = new Uri.Builder()
                        .scheme("upi")
                        .authority("pay")
                        .appendQueryParameter("pa", "payee@examplebank")
                        .appendQueryParameter("pn", "ME")
                        .appendQueryParameter("tr", "" + tID)
                        .appendQueryParameter("tn", "Trend is Friend Subscription")
                        .appendQueryParameter("am", price)
                        .appendQueryParameter("cu", "INR")
                        .build();

                upi.setData(uri);
                upi.setPackage(PHONPE_PACKAGE_NAME);
                if (!phone.equals("0"))
                    startActivityForResult(upi, 7);
                else
                    Toast.makeText(getApplicationContext(), "Something went wrong try again!", Toast.LENGTH_LONG).show();


            }
        }


    }

    /**
     * Posts planId and phone to the subscribe endpoint. On success "1" it shows a dialog, clears
     * isPayed, sets isSubscribed, hides retry and reloads plans. On "0", a parse error or a
     * network error it shows the retry button so the call can be repeated.
     */
    void paymentSuccess(String planId, final String phoneNo) {
        refreshLayout.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL_SUBSCRIBE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                AlertDialog.Builder ab = new AlertDialog.Builder(SubscriptionsActivity.this);
                                ab.setTitle("Congratulations!");
                                ab.setMessage("Subscription Successfull.");
                                ab.show();
                                Toast.makeText(getApplicationContext(), "Subscribed successfully", Toast.LENGTH_LONG).show();
                                sharedPreferences.edit().putBoolean("isPayed", false).apply();
                                sharedPreferences.edit().putBoolean("isSubscribed", true).apply();
                                retry.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);

                                // Reloads the plan cards once the registration is confirmed.
                                getPlans();
                            }
                            // Any success value other than "1" or "0" matches neither branch, so
                            // the indicator and the retry button are left as they were.
                            if (jsonObject.getString("success").equals("0")) {
                                refreshLayout.setRefreshing(false);
                                retry.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "Subscribed Failed", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            retry.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                retry.setVisibility(View.VISIBLE);
                Log.d("REESS", "in Error" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("planId", planId);
                params.put("phone", phoneNo);

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext().getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Handles only request code 7, the UPI launch from subscribe; a null data intent shows nothing
     * at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                Log.d("PAYME", "Result " + resultCode);
                if (data != null) {
                    // The UPI app returns its outcome as a "response" extra of key=value pairs
                    // joined by "&"; a missing extra becomes "discard", which has no status and
                    // ends in the generic error toast.
                    String response = data.getStringExtra("response");
                    if (response == null)
                        response = "discard";

                    String status = "";
                    String[] resp = response.split("&");
                    for (int i = 0; i < resp.length; i++) {

                        // For example, "txnId=AB1&Status=SUCCESS" yields status "success", since
                        // the key is compared case-insensitively and the value is lowercased;
                        // pieces without "=" are skipped.
                        String[] equalStr = resp[i].split("=");
                        if (equalStr.length >= 2) {
                            if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                                status = equalStr[1].toLowerCase();
                            }

                        }

                    }

                    // "submitted" counts as paid alongside "success". isPayed and planId are
                    // stored before the server call, so retry can resend the registration if that
                    // call fails.
                    if (status.equals("success") || status.equals("submitted")) {
                        //Code to handle successful transaction here.
                        Toast.makeText(getApplicationContext(), "Payment successfull.", Toast.LENGTH_LONG).show();
                        sharedPreferences.edit().putBoolean("isPayed", true).apply();
                        sharedPreferences.edit().putString("planId", planId_pay_success).apply();


                        // Uses the phone captured in subscribe, not a fresh read from preferences.
                        paymentSuccess(planId_pay_success, phone);


                    } else if (status.equals("failed") || status.equals("failure")) {
                        Toast.makeText(getApplicationContext(), "Payment failed", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
