/*
 * Shows a user's SMS sending history as a paged, pull-to-refresh list under the first of two tabs.
 * onCreate reads account settings from the MyPref preferences and the user key from the launching
 * intent, sets up the toolbar, tabs and list, then posts the first load. loadHistory encrypts the
 * request fields, posts them with Volley to the server's /history path, and decrypts the JSON
 * reply into SmsHistoryItem rows held in historyItems, which the adapter displays. The fields
 * limit, pageNumber and isRefresh are shared by onRefresh, the adapter's load-more callback and
 * the reply handlers, and decide whether rows are appended, replaced or rolled back.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.LoadMoreListener;
import app.recharge.NetworkChecker;
import app.recharge.SmsHistoryAdapter;
import app.recharge.SmsHistoryItem;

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
 * Registered in onCreate as the swipe layout's refresh listener, so a pull gesture calls
 * onRefresh.
 */
public class HistorySMSActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private RequestQueue queue;
    private String brand, userName, deviceId, domainUrl, encryptedData;
    private int userLevel, lockStatus;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    /**
     * Set once in onCreate; every later refresh and load-more reuses that first result rather than
     * checking the network again.
     */
    private Boolean internetAvailable = false;
    /**
     * Static, so it is shared by all instances and overwritten by each onCreate from the intent
     * extra; it is also passed to SecondActivity, DashboardMenu and every request body.
     */
    public static String userKey;
    /**
     * Parallel arrays rebuilt for each reply that has rows, each sized to that reply's row count;
     * index i of each holds one row's fields until they become an SmsHistoryItem.
     */
    private String[] sender, senderName, senderId, id, receiver, sms, myCost, balance, sendTime, time, ip, service;
    private int[] status, serviceId;
    /**
     * limit is the KEY_LIMIT value sent: it starts at 20 and grows by 20 per later page, so
     * pageNumber 3 sends 60. onCreate sets pageNumber to 1, and values below 2 mark the first
     * page.
     */
    private int limit = 20, pageNumber = 0;
    private RecyclerView recyclerView;
    private SmsHistoryAdapter adapter;
    private ArrayList<SmsHistoryItem> historyItems;
    /**
     * Created on the main thread in onCreate and used only to delay load-more requests.
     */
    protected Handler handler;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True for pull-to-refresh loads, whose reply replaces the list; load-more sets it back to
     * false so its reply appends instead.
     */
    private Boolean isRefresh = false;
    private DatabaseHelper dbHelper;

    @Override
    public void onRefresh() {
        // Resetting to 20 makes a refresh ask for the same row count as the first load.
        limit = 20;
        isRefresh = true;
        swipeRefresh.setRefreshing(true);
        if (internetAvailable) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // loadHistory only queues the request, so the indicator is switched off as soon as the
        // request is queued, not when the reply arrives.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms_history);

        dbHelper=new DatabaseHelper(this);
        handler = new Handler();
        historyItems = new ArrayList<>();
        // Starting at 1 marks the first load: it shows the progress dialog, and its reply removes
        // no placeholder row.
        pageNumber = 1;

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("SMS History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("SMS History");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        // Missing keys give null or 0; domainUrl is the prefix that /history is appended to for
        // every request.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        domainUrl = pref.getString("KEY_url", null);
        lockStatus = pref.getInt("KEY_lock", 0);

        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView securityLevel = toolbar.findViewById(R.id.image_view_secure);
        // Only the value 1 shows the secure icon; any other value, including the missing-key
        // default 0, shows no_security.
        if (lockStatus == 1) {
            securityLevel.setImageResource(R.drawable.secure);
        } else {
            securityLevel.setImageResource(R.drawable.no_security);
        }

        ActionBar action = getSupportActionBar();

        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        action.setDisplayHomeAsUpEnabled(true);
        action.setDisplayShowHomeEnabled(true);
        action.setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button reopens SecondActivity with the same user key; the two flags
                // start it in a fresh task and clear the current one, so this screen is not left
                // on the back stack.
                Intent i = new Intent(HistorySMSActivity.this, SecondActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        progressDialog = new ProgressDialog(HistorySMSActivity.this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so the user cannot close it while the first page loads; only the reply
        // and error handlers dismiss it.
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        internetAvailable = networkChecker.isOnline();

        DashboardMenu menu = new DashboardMenu(this, userKey);

        recyclerView = findViewById(R.id.recycler_view_sms_history);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SmsHistoryAdapter(this, historyItems, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_sms_history);
        swipeRefresh.setOnRefreshListener(this);

        // Posting to the view's queue makes the first load run after onCreate returns rather than
        // inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (internetAvailable) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry acts as the loading placeholder row
                historyItems.add(null);
                adapter.notifyItemInserted(historyItems.size() - 1);

                // The placeholder row shows during the 2000 ms delay; pageNumber and limit only
                // change when the delayed runnable runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber += 1;
                        limit += 20;
                        isRefresh = false;
                        if (internetAvailable) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });
    }



    private void loadHistory() {

        // Plaintext request fields; KEY_CAT is always 1 here.
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("KEY_LIMIT", String.valueOf(limit));
        map.put("KEY_CAT", String.valueOf(1));

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // The map's toString text, such as {KEY_LIMIT=20, ...} in HashMap order, is what gets
            // encrypted, not JSON.
            byte[] encryptedByte = cryptoHelper.encrypt(map.toString());
            encryptedData = CryptoHelper.toHexString(encryptedByte);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

        if (pageNumber < 2 && isRefresh == false) {
            progressDialog.show();
        }

        // Volley delivers both listeners on the main thread, so they can change historyItems and
        // notify the adapter directly.
        StringRequest request = new StringRequest(Request.Method.POST, domainUrl + "/history",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This also runs after a refresh, when the dialog was never shown;
                        // dismissing a dialog that is not showing does nothing.
                        if (pageNumber < 2) {
                            progressDialog.dismiss();
                        }
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            byte[] decryptedByte = cryptoHelper.decrypt(response);
                            String decryptedString = new String(decryptedByte);

                            JSONObject obj = new JSONObject(decryptedString);

                            // success 1 with data 1 carries rows; success 0, or success 1 with
                            // data 0, means no rows; 2, 3 and any other code show a message and
                            // open FakeActivity.
                            switch (obj.getInt("success")) {
                                case 1:
                                    // A data value other than 1 or 0 changes nothing, so any
                                    // loading row stays in the list.
                                    switch(obj.getInt("data")) {
                                        case 1:
                                            JSONArray arr = obj.getJSONArray("history");

                                            sender = new String[arr.length()];
                                            senderName = new String[arr.length()];
                                            senderId = new String[arr.length()];
                                            id = new String[arr.length()];
                                            receiver = new String[arr.length()];
                                            sms = new String[arr.length()];
                                            myCost = new String[arr.length()];
                                            balance = new String[arr.length()];
                                            sendTime = new String[arr.length()];
                                            time = new String[arr.length()];
                                            ip = new String[arr.length()];
                                            status = new int[arr.length()];
                                            service = new String[arr.length()];
                                            serviceId = new int[arr.length()];

                                            // drop the loading placeholder added by onLoadMore
                                            if (pageNumber > 1) {
                                                historyItems.remove(historyItems.size() - 1);
                                                // After removal the old last index equals the new
                                                // size: a list of 40 rows plus the placeholder at
                                                // index 40 shrinks to 40, and index 40 is reported
                                                // removed.
                                                adapter.notifyItemRemoved(historyItems.size());
                                            }

                                            if (isRefresh) {
                                                historyItems.clear();
                                            }

                                            // getString and getInt throw JSONException when a key
                                            // is missing, which sends control to the catch block;
                                            // rows added before that point stay in the list.
                                            for (int i=0; i< arr.length(); i++) {

                                                JSONObject objectArr = arr.getJSONObject(i);

                                                sender[i] = objectArr.getString("sender");
                                                senderName[i] = objectArr.getString("sender_name");
                                                senderId[i] = objectArr.getString("sender_id");
                                                id[i] = objectArr.getString("id");
                                                receiver[i] = objectArr.getString("receiver");
                                                sms[i] = objectArr.getString("sms");
                                                status[i] = objectArr.getInt("status");
                                                sendTime[i] = objectArr.getString("send_time");
                                                myCost[i] = objectArr.getString("mycost");
                                                balance[i] = objectArr.getString("bal");
                                                time[i] = objectArr.getString("time");
                                                ip[i] = objectArr.getString("ip");
                                                service[i] = objectArr.getString("service");
                                                serviceId[i] = objectArr.getInt("service_id");

                                                SmsHistoryItem item = new SmsHistoryItem(sender[i], senderName[i], receiver[i], senderId[i], sms[i],
                                                        myCost[i], time[i], sendTime[i], ip[i], status[i], service[i], serviceId[i]);

                                                historyItems.add(item);

                                                if (pageNumber > 1) {
                                                    adapter.notifyItemInserted(historyItems.size());
                                                }
                                            }

                                            // A full redraw is needed for the first page, whose
                                            // rows get no per-item notices in the loop.
                                            adapter.notifyDataSetChanged();

                                            if (pageNumber > 1) {
                                                // Called only after later pages, matching the call
                                                // endFailedPageLoad makes so the next scroll can ask
                                                // for more.
                                                adapter.resetLoading();
                                            }
                                            break;

                                        case 0:
                                            // This path fires when there is no history, or no more
                                            // of it. A refresh with no rows empties the list;
                                            // otherwise only the loading row goes.
                                            if (isRefresh) {
                                                historyItems.clear();
                                                adapter.notifyDataSetChanged();
                                            } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                                // The removed placeholder sat at the old last index,
                                                // which is the new size passed to notifyItemRemoved.
                                                historyItems.remove(historyItems.size() - 1);
                                                adapter.notifyItemRemoved(historyItems.size());
                                            }
                                            break;
                                    }
                                    break;

                                case 0:
                                    // With success 0, the same as when data is 0.
                                    if (isRefresh) {
                                        historyItems.clear();
                                        adapter.notifyDataSetChanged();
                                    } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                        historyItems.remove(historyItems.size() - 1);
                                        adapter.notifyItemRemoved(historyItems.size());
                                    }
                                    break;

                                case 2:
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                    Intent i2 = new Intent(HistorySMSActivity.this, FakeActivity.class);
                                    // These flags start FakeActivity in a new task and clear the
                                    // current one, so this screen ends.
                                    i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i2);
                                    break;

                                case 3:
                                    // Same handling as code 2 apart from the message text.
                                    Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                    Intent i3 = new Intent(HistorySMSActivity.this, FakeActivity.class);
                                    i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i3);
                                    break;

                                default:
                                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                    // Any success code without its own case is handled the same
                                    // way as code 2.
                                    Intent i1 = new Intent(HistorySMSActivity.this, FakeActivity.class);
                                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i1);
                                    break;
                            }
                        } catch (Exception e) {
                            // Reached when decryption fails, the decrypted text is not JSON, or an
                            // expected key is missing.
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
                // Rolls back a failed later page so the list stays usable; on the first page it
                // does nothing.
                endFailedPageLoad();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("KEY_USERKEY", userKey);
                map.put("KEY_DEVICE", deviceId);
                map.put("KEY_DATA", encryptedData);

                return map;
            }
        };

        // one queue serves every page of this screen and stops with it
        if (queue == null) {
            // Created on the first load only; refreshes and later pages add to this same queue.
            queue = Volley.newRequestQueue(HistorySMSActivity.this);
        }
        // 120000 ms gives each attempt two minutes, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeOut = 120000 * 1;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        queue.add(request);
    }

    /** A later page that fails drops its loading row, and the next scroll asks for it again. */
    private void endFailedPageLoad() {
        // Example: if page 3 fails, pageNumber drops back to 2 and limit to 40, so the retried
        // page sends the same values as the failed one.
        if (pageNumber > 1 && !historyItems.isEmpty() && historyItems.get(historyItems.size() - 1) == null) {
            historyItems.remove(historyItems.size() - 1);
            adapter.notifyItemRemoved(historyItems.size());
            pageNumber -= 1;
            limit -= 20;
            adapter.resetLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // The queue stays null if no load ever ran, for example when the device was offline when
        // the screen opened.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
