/*
 * Shows the user's bill-payment history as a paged, pull-to-refresh list filled by an encrypted
 * POST to the server's /history endpoint. onCreate reads session values from shared preferences
 * and the intent, builds the tabs, toolbar and RecyclerView, then posts the first loadHistory
 * call. Scrolling triggers the adapter's load-more listener, which appends a null placeholder row,
 * waits two seconds and calls loadHistory with a larger limit; onRefresh calls it with the limit
 * reset. The response handler decrypts the reply, branches on its success code and fills the
 * historyItems list that the adapter renders. pageNumber, pageLimit and isRefreshing are shared by
 * these paths and decide whether the progress dialog shows and how placeholder rows are removed.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recharge.BillHistoryAdapter;
import app.recharge.BillItem;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.LoadMoreListener;
import app.recharge.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Implements the swipe listener itself so onCreate can register this activity as the
 * SwipeRefreshLayout callback.
 */
public class HistoryBillActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    /**
     * Created on the first loadHistory call, reused for every later page, and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    NetworkChecker networkChecker;
    /**
     * Sampled once in onCreate; later refresh and load-more calls reuse this value rather than
     * checking the network again.
     */
    Boolean hasInternet = false;
    private String brand;
    private String userName;
    private int userType;
    private String deviceId;
    private String baseUrl;
    private int lockStatus;
    private ProgressDialog progressDialog;
    /**
     * Hex string of the encrypted parameters, rebuilt by each loadHistory call and read by
     * getParams when Volley sends the request; if encryption throws, it keeps its previous value,
     * which is null on the first call.
     */
    private String requestData;
    /**
     * Parallel arrays reallocated to the history array length on each reply with data; index i in
     * every array describes the same record, which is then copied into a BillItem.
     */
    private String[] billIds;
    private String[] senders;
    private String[] senderNames;
    private String[] receivers;
    private String[] acTitles;
    private String[] amounts;
    private String[] acAreas;
    private String[] optNames;
    private String[] costs;
    private String[] balances;
    private String[] refIds;
    private String[] refNumbers;
    private String[] lastUpdates;
    private String[] times;
    private String[] ips;
    private String[] services;
    private int[] statuses;
    private int[] serviceIds;
    /**
     * Static, so it holds the key from the most recent intent that created this activity; it is
     * sent with every request and passed back to SecondActivity.
     */
    public static String userKey;
    private DatabaseHelper sessionHelper;
    /**
     * Number of records requested: it starts at 20, grows by 20 per load-more, returns to 20 on
     * refresh and drops by 20 when a later page fails, so after two load-more calls it is 60.
     */
    private int pageLimit = 20;

    private BillHistoryAdapter historyAdapter;
    /**
     * Backing list shared with the adapter; a null entry at the end marks the loading row while a
     * later page is pending.
     */
    private ArrayList<BillItem> historyItems;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    protected Handler handler;
    /**
     * Set to 1 in onCreate; values below 2 mean the first page, which uses the progress dialog
     * instead of a placeholder row.
     */
    private int pageNumber = 0;
    /**
     * True for a swipe refresh and false after a load-more; it decides whether a reply clears the
     * list first.
     */
    private Boolean isRefreshing = false;


    /**
     * Builds the parameter map, encrypts its toString form and queues a POST whose listeners
     * update historyItems; the request is asynchronous, so the callbacks read the counters as they
     * stand when the reply arrives.
     */
    private void loadHistory() {
        Map<String, String> orderData = new HashMap<>();
        orderData.put("KEY_USERNAME", userName);
        orderData.put("KEY_USERLEVEL", String.valueOf(userType));
        orderData.put("KEY_LIMIT", String.valueOf(pageLimit));
        orderData.put("KEY_CAT", "8");

        // The request parameters are sent encrypted in KEY_DATA
        try {
            CryptoHelper cryptoValue = new CryptoHelper();
            byte[] message_bytes = cryptoValue.encrypt(orderData.toString());
            requestData = CryptoHelper.toHexString(message_bytes);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The blocking dialog is only for the first page outside a swipe refresh; later pages show
        // the placeholder row instead.
        if (pageNumber < 2 && !isRefreshing) {
            progressDialog.show();
        }

        Request<String> request = new StringRequest(Request.Method.POST, baseUrl + "/history", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed on any first-page reply, including during a refresh when it was never
                // shown.
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                try {
                    CryptoHelper cryptoValue = new CryptoHelper();
                    // The reply body is itself encrypted and must decrypt to a JSON object with an
                    // integer success field.
                    byte[] message_bytes = cryptoValue.decrypt(response);
                    String MessageString = new String(message_bytes);
                    System.out.println("decryptedTariffValue===>>> " + MessageString);

                    JSONObject jsonObject = new JSONObject(MessageString);

                    int succe = jsonObject.getInt("success");

                    // Success 1 carries data and 0 is handled as an empty result, while 2, 3 and
                    // any other code show a toast and open FakeActivity.
                    switch (succe) {
                        case 0: {
                            // a refresh empties the list; a later page drops its loading row
                            if (isRefreshing) {
                                historyItems.clear();
                                historyAdapter.notifyDataSetChanged();
                            } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                historyItems.remove(historyItems.size() - 1);
                                historyAdapter.notifyItemRemoved(historyItems.size());
                            }
                            break;
                        }
                        case 1: {
                            // A data value of 1 means a history array follows, and 0 means there
                            // is none.
                            int value = jsonObject.getInt("data");

                            if (value == 1) {
                                JSONArray history_array = jsonObject.getJSONArray("history");

                                billIds = new String[history_array.length()];
                                senders = new String[history_array.length()];
                                senderNames = new String[history_array.length()];
                                receivers = new String[history_array.length()];
                                acTitles = new String[history_array.length()];
                                amounts = new String[history_array.length()];
                                acAreas = new String[history_array.length()];
                                optNames = new String[history_array.length()];
                                costs = new String[history_array.length()];
                                balances = new String[history_array.length()];
                                refIds = new String[history_array.length()];
                                refNumbers = new String[history_array.length()];
                                lastUpdates = new String[history_array.length()];
                                times = new String[history_array.length()];
                                ips = new String[history_array.length()];
                                statuses = new int[history_array.length()];
                                services = new String[history_array.length()];
                                serviceIds = new int[history_array.length()];

                                // On a later page the last entry is the null placeholder added by
                                // onLoadMore, so it is removed before new rows are appended.
                                if (pageNumber > 1) {
                                    historyItems.remove(historyItems.size() - 1);
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                }

                                // Cleared after the arrays are sized but before appending, so a
                                // refresh replaces the list with this reply.
                                if (isRefreshing) {
                                    historyItems.clear();
                                }

                                for (int i = 0; i < history_array.length(); i++) {

                                    JSONObject history_object = history_array.getJSONObject(i);

                                    // getString and getInt throw if a field is missing, which
                                    // jumps to the catch below and abandons the rest of this
                                    // reply; rows already added stay in the list.
                                    billIds[i] = history_object.getString("id");
                                    senders[i] = history_object.getString("sender");
                                    senderNames[i] = history_object.getString("sender_name");
                                    receivers[i] = history_object.getString("receiver");
                                    acTitles[i] = history_object.getString("ac_title");
                                    amounts[i] = history_object.getString("amount");
                                    acAreas[i] = history_object.getString("ac_area");
                                    optNames[i] = history_object.getString("opt_name");
                                    costs[i] = history_object.getString("mycost");
                                    balances[i] = history_object.getString("bal");
                                    refIds[i] = history_object.getString("ref_id");
                                    refNumbers[i] = history_object.getString("ref_number");
                                    lastUpdates[i] = history_object.getString("last_update");
                                    times[i] = history_object.getString("time");
                                    ips[i] = history_object.getString("ip");
                                    statuses[i] = history_object.getInt("status");
                                    services[i] = history_object.getString("service");
                                    serviceIds[i] = history_object.getInt("service_id");

                                    BillItem billHistory = new BillItem(billIds[i], senders[i], senderNames[i], optNames[i], amounts[i], costs[i], balances[i], refIds[i], times[i], receivers[i], acTitles[i], acAreas[i], refNumbers[i], lastUpdates[i], ips[i], statuses[i], services[i], serviceIds[i]);
                                    historyItems.add(billHistory);

                                    if (pageNumber > 1) {
                                        historyAdapter.notifyItemInserted(historyItems.size());
                                    }
                                }

                                // A full notify redraws the whole list, covering the first-page
                                // and refresh cases that skip per-item notifications.
                                historyAdapter.notifyDataSetChanged();
                                if (pageNumber > 1) {
                                    // Tells the adapter this page is done, so it can fire
                                    // onLoadMore again.
                                    historyAdapter.finishLoading();
                                }
                            } else if (value == 0) {
                                // a refresh empties the list; a later page drops its loading row
                                if (isRefreshing) {
                                    historyItems.clear();
                                    historyAdapter.notifyDataSetChanged();
                                } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                    historyItems.remove(historyItems.size() - 1);
                                    historyAdapter.notifyItemRemoved(historyItems.size());
                                }
                            }
                            break;
                        }
                        case 2: {
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent(HistoryBillActivity.this, FakeActivity.class);
                            // The back stack is cleared, so Back does not return here.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);

                            break;
                        }
                        case 3: {
                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent(HistoryBillActivity.this, FakeActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            break;
                        }
                        default: {
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent(HistoryBillActivity.this, FakeActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            break;
                        }

                    }
                } catch (Exception e) {
                    // A reply that fails to decrypt or parse is handled the same way as a network
                    // error.
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    endFailedPageLoad();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                endFailedPageLoad();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley sends the request, so it reads the requestData set
                // earlier in this call.
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            }
        };

        // one queue serves every page of this screen and stops with it
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // A 120000 ms timeout with one retry; with a backoff multiplier of 1, Volley doubles the
        // timeout for the retry to 240000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2 * 60000, 1, 1));

        requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        // Resets the limit so a refresh asks for the first 20 records again; pageNumber is not
        // changed here.
        pageLimit = 20;
        isRefreshing = true;
        swipeRefresh.setRefreshing(true);
        if (hasInternet) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // The spinner is cleared as soon as the request is queued, because loadHistory returns
        // before the reply arrives.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bill);

        sessionHelper = new DatabaseHelper(this);

        handler = new Handler();
        historyItems = new ArrayList<>();
        // Starting at 1 makes the first load count as a first page for the dialog checks.
        pageNumber = 1;

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("BillPay History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("BillPay History");
        tabHost.addTab(spec);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("Reports");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Reports");
        tabHost.addTab(spec3);

        // Session values come from the MyPref preferences; missing strings read as null and
        // missing ints as 0.
        SharedPreferences sp = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        brand = sp.getString("KEY_brand", null);
        userName = sp.getString("KEY_userName", null);
        userType = sp.getInt("KEY_type", 0);
        deviceId = sp.getString("KEY_deviceId", null);
        baseUrl = sp.getString("KEY_url", null);
        lockStatus = sp.getInt("KEY_lock", 0);
        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secure = toolbar.findViewById(R.id.image_view_secure);
        // A lock status of 1 shows the secure icon, and any other value shows the no-security
        // icon.
        secure.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home navigation clears the task and starts SecondActivity with the same user
                // key.
                Intent loginIntent = new Intent(HistoryBillActivity.this, SecondActivity.class);
                loginIntent.putExtra("KEY_userKey", userKey);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);

            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        hasInternet = networkChecker.isOnline();

        // Created with this activity and the user key, but not stored in a field.
        DashboardMenu dm = new DashboardMenu(HistoryBillActivity.this, userKey);

        recyclerView = findViewById(R.id.recycler_view_bill_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new BillHistoryAdapter(this, historyItems, recyclerView);

        recyclerView.setAdapter(historyAdapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_bill_history);
        swipeRefresh.setOnRefreshListener(this);

        // Posting to the view defers the first load until after the layout is set up, when the
        // dialog and adapter already exist.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (hasInternet) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        historyAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row; loadHistory and endFailedPageLoad both look
                // for it at the end of the list and remove it.
                historyItems.add(null);
                historyAdapter.notifyItemInserted(historyItems.size() - 1);

                // After a 2000 ms delay the counters advance, for example pageNumber from 1 to 2
                // and pageLimit from 20 to 40, before the next request is queued.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber += 1;
                        pageLimit += 20;
                        isRefreshing = false;
                        if (hasInternet) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });
    }

    /** A later page that fails drops its loading row, and the next scroll asks for it again. */
    private void endFailedPageLoad() {
        // Acts only when a later page's placeholder is still last; it undoes the onLoadMore
        // increments, so page 3 with limit 60 goes back to page 2 with limit 40.
        if (pageNumber > 1 && !historyItems.isEmpty() && historyItems.get(historyItems.size() - 1) == null) {
            historyItems.remove(historyItems.size() - 1);
            historyAdapter.notifyItemRemoved(historyItems.size());
            pageNumber -= 1;
            pageLimit -= 20;
            historyAdapter.finishLoading();
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers together with the screen; it is null if no load ever
            // ran.
            requestQueue.stop();
        }
        if (historyAdapter != null) {
            // Asks the adapter to close its printer before the activity is torn down.
            historyAdapter.closePrinter();
        }
        super.onDestroy();
    }
}
