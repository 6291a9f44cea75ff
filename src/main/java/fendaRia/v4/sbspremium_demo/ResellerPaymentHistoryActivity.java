/*
 * Shows one reseller's payment history as a paged list that is fetched from the server with
 * encrypted requests. onCreate reads login data from shared preferences and the reseller and
 * payment type from the launching intent, builds the views, and then loadHistory posts the first
 * page. Scrolling to the end adds a null loading row and, after a delay, raises page and offset
 * and loads again; swipe-to-refresh resets offset and replaces the list. The response handlers and
 * endFailedPageLoad share page, offset, refreshing and historyList, which keeps the loading row,
 * the progress dialog and the paging counters in step. The filter buttons restart this activity
 * with a different payment type.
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
import app.recharge.HistoryAdapter;
import app.recharge.LoadMoreListener;
import app.recharge.NetworkChecker;
import app.recharge.Transaction;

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
 * Acts as its own swipe-refresh listener, so pulling the list down calls onRefresh.
 */
public class ResellerPaymentHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private RequestQueue queue;
    private ProgressDialog progressDialog;
    private String userName = "";
    private String deviceId, rsId, rsName, baseUrl, encryptedData, userKey, brand,paymentType;
    /**
     * offset is sent as OFFSET and moves in steps of 20: it starts at 20, becomes 40 for page 2
     * and 60 for page 3, and drops back by 20 when a later page fails.
     */
    private int lockStatus,offset = 20;
    /**
     * Parallel arrays, rebuilt for each successful page, that hold the raw fields of one response
     * before they are wrapped into Transaction objects.
     */
    private String[] types,amounts, actuals, paytimes, notes;
    private int userType;
    protected Handler handler;
    /**
     * Set once in onCreate; refresh and load-more reuse this value rather than checking the
     * network again.
     */
    private Boolean isConnected = false;
    private NetworkChecker connectionChecker;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAll,fabRefund,fabReturned,fabTransfer;
    private HistoryAdapter adapter;

    /**
     * A null entry marks the loading row at the end of the list, so any code that removes the last
     * item checks for null first.
     */
    private ArrayList<Transaction> historyList;

    private final String[] tabNames = {"History", "SMS", "Prepaid", "BillPay", "Report"};

    /**
     * Page 1 is the first load, which uses the blocking progress dialog; pages 2 and up use the
     * loading row in the list instead.
     */
    private int page = 0;
    /**
     * True after a swipe refresh, so the next successful response replaces the list instead of
     * appending to it; load-more sets it back to false.
     */
    private Boolean refreshing = false;

    /**
     * Installs the animation the floating menu plays on its icon each time it opens or closes.
     */
    private void setupFabAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        // The icon shrinks quickly in 50 ms and then grows back more slowly in 150 ms.
        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // Swap the menu icon while it grows back
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView()
                        .setImageResource(fabMenu.isOpened() ?
                                R.drawable.close
                                : R.drawable.filter);
            }
        });

        animatorSet.play(scaleOutX).with(scaleOutY);
        // Growing starts only after shrinking ends, so the icon swap in the listener above happens
        // while the icon is at its smallest.
        animatorSet.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Tension 2 makes the regrowth go past full size and then settle back.
        animatorSet.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(animatorSet);
    }

    /**
     * Builds and sends one page request; the listeners update historyList and the adapter
     * according to the decrypted status codes.
     */
    private void loadHistory() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("RSID", rsId);
        params.put("RSUSERNAME", rsName);
        params.put("OFFSET", String.valueOf(offset));
        // paymentType comes from the intent extra and picks the filter chosen by the floating
        // buttons.
        params.put("P_TYPE",String.valueOf(paymentType));
        try {
            // The map's toString form is encrypted and then hex-encoded; if this throws, a toast
            // shows the error and the request still goes out with whatever encryptedData held
            // before.
            byte[] frame = new CryptoHelper().encrypt(params.toString());
            encryptedData = CryptoHelper.toHexString(frame);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Only the first page blocks the screen, and a refresh relies on the swipe spinner instead
        // of the dialog.
        if (page < 2) {
            if (!refreshing)
                progressDialog.show();
        }
        // Runs on the main thread with the body as an encrypted string, so it is decrypted before
        // it is parsed as JSON.
        StringRequest request = new StringRequest(Request.Method.POST, (baseUrl + "/rsPayHistory"), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (page < 2)
                    progressDialog.dismiss();
                try {
                    CryptoHelper crypto = new CryptoHelper();
                    String frame = new String(crypto.decrypt(result))  ;
                    JSONObject obj = new JSONObject(frame);
                    // success 0, or success 1 with data 0, means there are no rows; 1 with data 1
                    // carries a history array; 2, 3 and any other value send the user to
                    // FakeActivity with the task cleared.
                    switch (obj.getInt("success")) {
                        case 0:
                            // a refresh empties the list; a later page drops its loading row
                            if (refreshing) {
                                historyList.clear();
                                adapter.notifyDataSetChanged();
                            } else if (historyList.size() > 0 && historyList.get(historyList.size() - 1) == null) {
                                historyList.remove(historyList.size() - 1);
                                adapter.notifyItemRemoved(historyList.size());
                            }
                            break;
                        case 1:
                            int value = obj.getInt("data");
                            switch (value) {
                                case 0:
                                    // a refresh empties the list; a later page drops its loading row
                                    if (refreshing) {
                                        historyList.clear();
                                        adapter.notifyDataSetChanged();
                                    } else if (historyList.size() > 0 && historyList.get(historyList.size() - 1) == null) {
                                        historyList.remove(historyList.size() - 1);
                                        adapter.notifyItemRemoved(historyList.size());
                                    }
                                    break;
                                case 1:
                                    // Each element needs amount, actual, paytime, note and type
                                    // strings; a missing key throws and ends in the catch block
                                    // below.
                                    JSONArray jsonarray = obj.getJSONArray("history");
                                    amounts = new String[jsonarray.length()];
                                    actuals = new String[jsonarray.length()];
                                    paytimes = new String[jsonarray.length()];
                                    notes = new String[jsonarray.length()];
                                    types = new String[jsonarray.length()];
                                    // On a later page the last entry is the null loading row added
                                    // by onLoadMore, so it is taken off before the new rows are
                                    // appended.
                                    if (page > 1) {
                                        historyList.remove(historyList.size() - 1);
                                        adapter.notifyItemRemoved(historyList.size());
                                    }
                                    // A refresh drops the old rows only now, after the response
                                    // has parsed, so a failed refresh leaves the list as it was.
                                    if (refreshing)
                                        historyList.clear();
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                                        amounts[i] = jsonobject.getString("amount");
                                        actuals[i] = jsonobject.getString("actual");
                                        paytimes[i] = jsonobject.getString("paytime");
                                        notes[i] = jsonobject.getString("note");
                                        types[i] = jsonobject.getString("type");
                                        historyList.add(new Transaction(amounts[i], actuals[i], paytimes[i], notes[i],types[i]));
                                        if (page > 1)
                                            adapter.notifyItemInserted(historyList.size());
                                    }
                                    // A full notify follows the per-item ones, so the view matches
                                    // the list whether or not the item notifications were sent.
                                    adapter.notifyDataSetChanged();
                                    // Clears the adapter's loading flag so that the next scroll to
                                    // the end can trigger onLoadMore again.
                                    if (page > 1)
                                        adapter.resetLoading();
                                    break;
                            }
                            break;
                        case 2:
                            Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ResellerPaymentHistoryActivity.this, FakeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                        // Handled like a timeout except for the message: a toast, then a fresh
                        // task in FakeActivity.
                        case 3:
                            Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ",Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent(ResellerPaymentHistoryActivity.this, FakeActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);
                            break;
                        default:
                            Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
                            Intent intent2 = new Intent(ResellerPaymentHistoryActivity.this, FakeActivity.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent2);
                    }
                } catch (Exception e) {
                    if (page < 2)
                        progressDialog.dismiss();
                    // A parse or decrypt failure undoes the page step just as a network error
                    // does.
                    endFailedPageLoad();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {
                        if (page < 2)
                            progressDialog.dismiss();
                        endFailedPageLoad();
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        // one queue serves every page of this screen and stops with it
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Allows up to 120 seconds per attempt and one retry, with a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));
        queue.add(request);
    }

    @Override
    public void onRefresh() {
        // Going back to the first offset means the reply holds the first rows, which then replace
        // the whole list.
        offset = 20;
        refreshing = true;
        swipeRefresh.setRefreshing(true);
        if (isConnected) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        // The swipe spinner is switched off right after the request is queued, not when the
        // response comes in.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_payment_history);

        // The list must exist before the adapter is created below, because the adapter is handed
        // this same list.
        historyList = new ArrayList<>();
        handler = new Handler();
        // Starting at 1 makes the first load count as a first page, so it shows the progress
        // dialog and appends without removing a loading row.
        page = 1;

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Sets up two tabs whose content views come from the layout; the tabNames field is not
        // used here.
        String btnNames[] = {"Payment History", "Reports"};
        int tabIds[] = {R.id.tab1, R.id.tab2};

        for (int i = 0; i < btnNames.length; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(btnNames[i]);
            spec.setContent(tabIds[i]);
            spec.setIndicator(btnNames[i]);
            tabHost.addTab(spec);
        }

        // Login details saved under MyPref; any that are missing come back as null, or 0 for the
        // ints.
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = preferences.getString("KEY_brand", null);
        userName = preferences.getString("KEY_userName", null);
        userType = preferences.getInt("KEY_type", 0);
        deviceId = preferences.getString("KEY_deviceId", null);
        baseUrl = preferences.getString("KEY_url", null);
        lockStatus = preferences.getInt("KEY_lock", 0);

        // These extras select the reseller and the payment filter, and the floating buttons pass
        // them on when they restart this screen.
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        rsId = intent.getStringExtra("KEY_rsId");
        rsName = intent.getStringExtra("KEY_rsName");
        paymentType = intent.getStringExtra("KEY_payment_type");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView iv_sec = toolbar.findViewById(R.id.image_view_secure);
        // A lock status of 1 shows the secure icon; any other value shows the no-security icon.
        iv_sec.setImageResource((lockStatus == 1) ? R.drawable.secure : R.drawable.no_security);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // The home arrow opens SecondActivity in a new task, clearing this one, and passes only
        // the user key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResellerPaymentHistoryActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        connectionChecker = new NetworkChecker(getApplicationContext());
        isConnected = connectionChecker.isOnline();

        // Built with this activity and the user key; the object itself is not kept.
        new DashboardMenu(ResellerPaymentHistoryActivity.this, userKey);

        recyclerView = findViewById(R.id.recycler_view_reseller_payment);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new HistoryAdapter(this, historyList, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_reseller_payment);
        swipeRefresh.setOnRefreshListener(ResellerPaymentHistoryActivity.this);

        // Posting to the view queues the first load to run after onCreate returns, once every
        // listener and the progress dialog are in place.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                if (isConnected) {
                    loadHistory();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry shows the loading row until the next page arrives
                historyList.add(null);
                adapter.notifyItemInserted(historyList.size() - 1);
                // Waits 2 seconds with the loading row showing before the next page is requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page and offset move together here and are rolled back together in
                        // endFailedPageLoad, so they stay paired: page 2 with offset 40, page 3
                        // with offset 60.
                        page++;
                        offset += 20;
                        refreshing = false;
                        if (isConnected) {
                            loadHistory();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });

        fabMenu = findViewById(R.id.menu_green);
        fabMenu.setClosedOnTouchOutside(true);

        setupFabAnimation();

        fabAll = findViewById(R.id.fab_all);
        fabRefund = findViewById(R.id.fab_refund);
        fabReturned = findViewById(R.id.fab_returned);
        fabTransfer = findViewById(R.id.fab_transfer);

        // Each filter button starts a new copy of this activity with the same reseller and a fixed
        // payment type, then finishes this one so that only one copy stays on the back stack.
        fabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_rsId", rsId);
                intent.putExtra("KEY_rsName", rsName);
                // 0 is sent for the all button, 3 for refund, 2 for returned and 1 for transfer.
                intent.putExtra("KEY_payment_type", "0");
                startActivity(intent);
                finish();
            }
        });

        fabRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_rsId", rsId);
                intent.putExtra("KEY_rsName", rsName);
                intent.putExtra("KEY_payment_type", "3");
                startActivity(intent);
                finish();
            }
        });

        fabReturned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_rsId", rsId);
                intent.putExtra("KEY_rsName", rsName);
                intent.putExtra("KEY_payment_type", "2");
                startActivity(intent);
                finish();
            }
        });

        fabTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResellerPaymentHistoryActivity.this, ResellerPaymentHistoryActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_rsId", rsId);
                intent.putExtra("KEY_rsName", rsName);
                intent.putExtra("KEY_payment_type", "1");
                startActivity(intent);
                finish();
            }
        });
    }

    /** A later page that fails drops its loading row, and the next scroll asks for it again. */
    private void endFailedPageLoad() {
        // Acts only when a later page left its null loading row at the end, so a failed first page
        // or a failed refresh leaves the list and counters untouched.
        if (page > 1 && !historyList.isEmpty() && historyList.get(historyList.size() - 1) == null) {
            historyList.remove(historyList.size() - 1);
            adapter.notifyItemRemoved(historyList.size());
            // Example: a failed page 3 request with offset 60 returns to page 2 and offset 40, so
            // the next scroll asks for page 3 again.
            page -= 1;
            offset -= 20;
            adapter.resetLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // The queue is created lazily on the first load, so it can still be null if no load has
        // run; stopping it halts its dispatchers while the activity is destroyed.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
