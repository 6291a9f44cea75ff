/*
 * Shows a paged, swipe-refreshable list of payment history records fetched from the server,
 * filtered by a type code taken from the launching intent. onCreate reads stored session values
 * and intent extras, builds the tabs, toolbar, list and filter menu, then posts the first
 * loadHistory call. loadHistory encrypts a filter built from the user name, level, offset and
 * type, posts it to baseUrl + "/paymentHistory", decrypts the reply and fills the shared
 * historyItems list. The fields pageNumber, offset and isRefreshing decide whether a load shows
 * the progress dialog, clears the list or removes a trailing null loading row. When the adapter
 * calls onLoadMore, a null placeholder is added and the next page loads two seconds later;
 * endFailedPageLoad rolls that step back when the page fails.
 */
package fendaRia.v4.sbspremium_demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.LoadMoreListener;
import app.recharge.NetworkChecker;
import app.recharge.PaymentHistoryAdapter;
import app.recharge.PaymentHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Acts as its own swipe listener, so onRefresh below is what a pull-down gesture on the payment
 * history list calls.
 */
public class HistoryPaymentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    private RequestQueue requestQueue;
    /**
     * brandName and userName come from the "MyPref" preferences; userKey comes from the intent and
     * is passed on to every screen this one opens.
     */
    private String brandName, userName, userKey;
    private int userType, lockStatus;
    private String deviceId, baseUrl;
    ProgressDialog progressDialog;
    /**
     * Checked once in onCreate; later page loads and refreshes reuse this stored value and do not
     * check the network again.
     */
    Boolean online=false;
    RecyclerView recyclerView;
    PaymentHistoryAdapter historyAdapter;
    ArrayList<PaymentHistoryItem> historyItems;
    /**
     * Set to 1 in onCreate, raised by each load-more and lowered by endFailedPageLoad. A value
     * below 2 means the first page, which shows the dialog and has no placeholder row to remove.
     */
    int pageNumber=0;
    protected Handler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set true by onRefresh so the next successful response clears the list before adding rows;
     * only the load-more runnable sets it back to false.
     */
    Boolean isRefreshing = false;
    /**
     * Rebuilt on each successful response at the size of that page's history array and used only
     * to build PaymentHistoryItem objects.
     */
    private String[] toNames, amounts, actualAmounts, payTimes, notes, types;
    private NetworkChecker networkChecker;
    /**
     * requestData holds the hex text of the encrypted filter, which getParams reads later when
     * Volley sends the request; paymentType is the intent extra sent as P_TYPE.
     */
    String requestData,paymentType;
    /**
     * Moves in steps of 20: the first load sends 20, two load-mores later it sends 60, a refresh
     * resets it to 20 and a failed page subtracts 20.
     */
    private int offset=20;
    FloatingActionMenu menu;
    FloatingActionButton fabAll,fabRefund,fabReturned,fabTransfer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_payment);
        String tag="Payment History";
        historyItems = new ArrayList<>();
        handler = new Handler();
        // Starting at 1 makes the first response take the first-page branches (pageNumber < 2).
        pageNumber=1;

        TabHost tabHost=findViewById(R.id.tabHost);
        // setup() is required before adding tabs to a TabHost found with findViewById.
        tabHost.setup();
        //first tab
        TabSpec spec1=tabHost.newTabSpec(tag);
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(tag);
        tabHost.addTab(spec1);

        //second tab
        spec1=tabHost.newTabSpec("Reports");
        spec1.setContent(R.id.tab2);
        spec1.setIndicator("Reports");
        tabHost.addTab(spec1);


        // Missing keys give null strings or 0; only a lockStatus of 1 selects the secure icon.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brandName = sharedPreferences.getString("KEY_brand", null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        baseUrl = sharedPreferences.getString("KEY_url", null);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);

        Intent i = getIntent();
        userKey= i.getStringExtra("KEY_userKey");
        paymentType= i.getStringExtra("KEY_payment_type");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if(lockStatus==1)
            imageView.setImageResource(R.drawable.secure);
        else
            imageView.setImageResource(R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SecondActivity with NEW_TASK and CLEAR_TASK, so the back stack, including
                // this screen, is cleared.
                Intent i = new Intent(HistoryPaymentActivity.this, SecondActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        networkChecker=new NetworkChecker(getApplicationContext());
        online=networkChecker.isOnline();
        // The DashboardMenu object is not kept; whatever it sets up happens inside its
        // constructor.
        new DashboardMenu(this,userKey);


        recyclerView = findViewById(R.id.recycler_view_payment_history);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //calling the adapter class
        historyAdapter = new PaymentHistoryAdapter(this, historyItems, recyclerView);

        //finally setting the adapter to the recycler view
        recyclerView.setAdapter(historyAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_payment_history);
        swipeRefreshLayout.setOnRefreshListener(this);


        //call the server for fresh data
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(online)
                    loadHistory();
                else
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });

        //load the next page when the adapter asks for more
        historyAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                //adding the null to the end of the list
                historyItems.add(null);
                //notifying the adapter
                historyAdapter.notifyItemInserted(historyItems.size() - 1);

                //we will make the handler wait 2 seconds to load more data
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the first load used page 1 and offset 20, so this step requests
                        // page 2 with offset 40.
                        pageNumber++;
                        offset=offset+20;
                        // Clearing the flag makes this page append to the list instead of
                        // replacing it.
                        isRefreshing = false;
                        if(online)
                            loadHistory();
                        else
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }, 2000);
            }
        });



        menu = findViewById(R.id.menu_green);
        menu.setClosedOnTouchOutside(true);
        setupMenuIconAnimation();

        fabAll = findViewById(R.id.fab_all);
        fabRefund = findViewById(R.id.fab_refund);
        fabReturned = findViewById(R.id.fab_returned);
        fabTransfer = findViewById(R.id.fab_transfer);
        // Each filter button restarts this activity with a type code and finishes the current one.
        // The new instance starts again at page 1 and offset 20. fabAll sends "0", fabTransfer
        // "1", fabReturned "2" and fabRefund "3".
        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryPaymentActivity.this,HistoryPaymentActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.putExtra("KEY_payment_type", "0");
                startActivity(i);
                finish();
            }
        });
        fabRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryPaymentActivity.this,HistoryPaymentActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.putExtra("KEY_payment_type", "3");
                startActivity(i);
                finish();
            }
        });
        fabReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryPaymentActivity.this,HistoryPaymentActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.putExtra("KEY_payment_type", "2");
                startActivity(i);
                finish();
            }
        });
        fabTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryPaymentActivity.this,HistoryPaymentActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.putExtra("KEY_payment_type", "1");
                startActivity(i);
                finish();
            }
        });
    }


    /**
     * Builds the toggle animation for the menu icon. The icon shrinks from full size to 0.2 in 50
     * ms, then grows back over 150 ms. The overshoot interpolator with tension 2 lets it pass full
     * size briefly before it settles.
     */
    private void setupMenuIconAnimation() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX",1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The image is chosen from the menu's open state at the moment the scale-in
                // begins, after the shrink has hidden the icon.
                menu.getMenuIconView().setImageResource(menu.isOpened() ? R.drawable.close : R.drawable.filter);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) makes the grow phase wait until the 50 ms shrink has finished.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        menu.setIconToggleAnimatorSet(set);
    }
    private void loadHistory() {
        // HashMap.toString produces text of the form "{key=value, ...}" in no fixed order, and
        // that text is what gets encrypted.
        Map<String, String> filter = new HashMap<String, String>();
        filter.put("KEY_USERNAME", userName);
        filter.put("KEY_USERLEVEL", String.valueOf(userType));
        filter.put("OFFSET", String.valueOf(offset));
        // String.valueOf on a null paymentType yields the text "null", so a missing extra is sent
        // as that word.
        filter.put("P_TYPE", String.valueOf(paymentType));

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            byte[] cipherText = cryptoHelper.encrypt(filter.toString());
            // The result is kept in a field because getParams builds the POST body later, on
            // Volley's schedule.
            requestData = CryptoHelper.toHexString(cipherText);
        } catch (Exception exception) {
            Toast.makeText(getApplicationContext(), exception.toString(), Toast.LENGTH_SHORT).show();
        }

        // The non-cancelable dialog appears only for the first page and not during a refresh.
        if(pageNumber < 2 && !isRefreshing)
            progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/paymentHistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(pageNumber < 2)
                            progressDialog.dismiss();
                        String JsonString=null;
                        int success,data;
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            byte[] plainText = cryptoHelper.decrypt(response);
                            // new String(bytes) decodes with the platform default charset.
                            JsonString = new String(plainText);

                            JSONObject jsonObj= new JSONObject(JsonString);

                            // A success of 1 carries a data flag. A success of 0 means nothing to
                            // show. A success of 2, 3 or any other value shows a toast and opens
                            // FakeActivity with the task cleared.
                            success = jsonObj.getInt("success");
                            if (success == 1) {
                                data = jsonObj.getInt("data");
                                if (data == 1) {
                                    JSONArray dataArray = jsonObj.getJSONArray("history");
                                    toNames = new String[dataArray.length()];
                                    amounts = new String[dataArray.length()];
                                    actualAmounts = new String[dataArray.length()];
                                    payTimes = new String[dataArray.length()];
                                    notes = new String[dataArray.length()];
                                    types = new String[dataArray.length()];
                                    if(pageNumber > 1){
                                        // The placeholder's index equals the list size after
                                        // removal. Example: 20 rows plus null is 21 entries; after
                                        // the remove the size is 20, so item 20 is reported as
                                        // removed.
                                        historyItems.remove(historyItems.size() - 1);
                                        int scrollPosition = historyItems.size();
                                        historyAdapter.notifyItemRemoved(scrollPosition);
                                    }
                                    // The list is cleared only after the placeholder step, so a
                                    // refresh replaces everything with this page.
                                    if(isRefreshing)
                                        historyItems.clear();

                                    for (int i = 0; i < dataArray.length(); ++i) {
                                        JSONObject jsonObject1 = dataArray.getJSONObject(i);

                                        // getString throws if any of these keys is absent, which
                                        // sends control to the catch block below.
                                        toNames[i] = jsonObject1.getString("bal_to_name");
                                        amounts[i] = jsonObject1.getString("amount");
                                        actualAmounts[i] = jsonObject1.getString("actual");
                                        payTimes[i] = jsonObject1.getString("paytime");
                                        notes[i] = jsonObject1.getString("note");
                                        types[i] = jsonObject1.getString("type");

                                        historyItems.add(new PaymentHistoryItem(
                                                toNames[i], amounts[i], actualAmounts[i], payTimes[i], notes[i], types[i]));
                                        if(pageNumber > 1)
                                            historyAdapter.notifyItemInserted(historyItems.size());
                                    }

                                    // After the per-row notifications, the whole list is redrawn
                                    // once more.
                                    historyAdapter.notifyDataSetChanged();
                                    // Only later pages call resetLoading, which matches the
                                    // first-page rule in endFailedPageLoad.
                                    if(pageNumber > 1)
                                        historyAdapter.resetLoading();
                                } else if (data == 0) {
                                    // An empty page from the server ends paging.
                                    // a refresh empties the list; a later page drops its loading row
                                    if (isRefreshing) {
                                        historyItems.clear();
                                        historyAdapter.notifyDataSetChanged();
                                    } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                        historyItems.remove(historyItems.size() - 1);
                                        historyAdapter.notifyItemRemoved(historyItems.size());
                                    }
                                }
                            } else if (success == 0) {
                                // a refresh empties the list; a later page drops its loading row
                                if (isRefreshing) {
                                    historyItems.clear();
                                    historyAdapter.notifyDataSetChanged();
                                } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                    historyItems.remove(historyItems.size() - 1);
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                }
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(HistoryPaymentActivity.this, FakeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(HistoryPaymentActivity.this, FakeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(HistoryPaymentActivity.this, FakeActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            if(pageNumber < 2)
                                progressDialog.dismiss();
                            endFailedPageLoad();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this after the timeout and its single retry are used up, or
                        // on an error status.
                        if(pageNumber < 2)
                            progressDialog.dismiss();
                        endFailedPageLoad();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("KEY_USERKEY", userKey);
                postParam.put("KEY_DEVICE", deviceId);
                postParam.put("KEY_DATA", requestData);

                return postParam;
            }
        };
        // one queue serves every page of this screen and stops with it
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Sets a 120000 ms timeout with one retry; the default backoff multiplier lengthens the
        // timeout for the retry.
        RetryPolicy mRetryPolicy = new DefaultRetryPolicy(120000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(mRetryPolicy);
        requestQueue.add(stringRequest);
    }

    /**
     * Undoes a failed later-page load. Example: page 3 at offset 60 fails, leaving page 2 and
     * offset 40, so the next load-more asks for offset 60 again.
     */
    private void endFailedPageLoad() {
        // A failed first page has no placeholder and no step to undo, so nothing changes.
        if(pageNumber > 1){
            if(historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null){
                historyItems.remove(historyItems.size() - 1);
                historyAdapter.notifyItemRemoved(historyItems.size());
                // the next scroll asks for the same page again
                pageNumber--;
                offset = offset - 20;
            }
            // resetLoading runs even when no placeholder was found, as long as the page is past
            // the first.
            historyAdapter.resetLoading();
        }
    }

    @Override
    public void onRefresh() {
        offset = 20;
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        if(online)
            loadHistory();
        else
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // The queue is still null if no load was ever started, for example when the device was
        // offline at creation.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
