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

import app.recharge.BalanceCardHistoryAdapter;
import app.recharge.BalanceCard;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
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
 * Balance card history. Pages of 20 rows come from "/balanceCardHistory"; scrolling near the end loads the next page and
 * pull-to-refresh reloads the first one.
 */
public class HistoryBalanceCardActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String brand, userName, deviceId, domainUrl, encryptedData;
    private RequestQueue queue;
    private int userLevel, lockStatus;
    private ProgressDialog progressDialog;
    private Boolean internetAvailable = false;
    public static String userKey;
    private int limit = 20, pageNumber = 1;
    private RecyclerView recyclerView;
    private BalanceCardHistoryAdapter adapter;
    private ArrayList<BalanceCard> historyItems;
    protected Handler handler;
    private SwipeRefreshLayout swipeRefresh;
    private Boolean isRefresh = false;

    @Override
    public void onRefresh() {
        limit = 20;
        isRefresh = true;
        swipeRefresh.setRefreshing(true);
        if (internetAvailable) {
            loadHistory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_balance_card);

        handler = new Handler();
        historyItems = new ArrayList<>();

        TabHost host = findViewById(R.id.tabHost);
        host.setup();

        TabHost.TabSpec spec = host.newTabSpec("Balance Card History");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Balance Card History");
        host.addTab(spec);

        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        domainUrl = pref.getString("KEY_url", null);
        lockStatus = pref.getInt("KEY_lock", 0);

        userKey = getIntent().getStringExtra("KEY_userKey");

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView securityLevel = toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) {
            securityLevel.setImageResource(R.drawable.secure);
        } else {
            securityLevel.setImageResource(R.drawable.no_security);
        }

        ActionBar action = getSupportActionBar();
        action.setDisplayHomeAsUpEnabled(true);
        action.setDisplayShowHomeEnabled(true);
        action.setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryBalanceCardActivity.this, SecondActivity.class);
                i.putExtra("KEY_userKey", userKey);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        progressDialog = new ProgressDialog(HistoryBalanceCardActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        internetAvailable = new NetworkChecker(getApplicationContext()).isOnline();

        new DashboardMenu(this, userKey);

        recyclerView = findViewById(R.id.recycler_view_balance_card_history);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new BalanceCardHistoryAdapter(this, historyItems, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh_balance_card_history);
        swipeRefresh.setOnRefreshListener(this);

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

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry acts as the loading placeholder row
                historyItems.add(null);
                adapter.notifyItemInserted(historyItems.size() - 1);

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

        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("KEY_LIMIT", String.valueOf(limit));

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            encryptedData = CryptoHelper.toHexString(cryptoHelper.encrypt(map.toString()));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

        if (pageNumber < 2 && !isRefresh) {
            progressDialog.show();
        }

        StringRequest request = new StringRequest(Request.Method.POST, domainUrl + "/balanceCardHistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (pageNumber < 2) {
                            progressDialog.dismiss();
                        }
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            JSONObject obj = new JSONObject(new String(cryptoHelper.decrypt(response)));

                            int success = obj.getInt("success");
                            if (success == 1 && obj.getInt("data") == 1) {
                                JSONArray arr = obj.getJSONArray("history");

                                // drop the loading placeholder added by onLoadMore
                                if (pageNumber > 1) {
                                    historyItems.remove(historyItems.size() - 1);
                                    adapter.notifyItemRemoved(historyItems.size());
                                }
                                if (isRefresh) {
                                    historyItems.clear();
                                }

                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject row = arr.getJSONObject(i);
                                    historyItems.add(new BalanceCard(
                                        "",
                                        "",
                                        row.getString("status"),
                                        row.getString("create_date"),
                                        row.getString("status"),
                                        row.getString("cost"),
                                        row.getString("amount"),
                                        row.getString("number"),
                                        row.getString("serial"),
                                        row.getString("refer_id"),
                                        row.getString("id"),
                                        row.getString("use_time"),
                                        row.getString("pos_id"),
                                        1,
                                        "",
                                        0));
                                }

                                adapter.notifyDataSetChanged();
                                if (pageNumber > 1) {
                                    adapter.resetLoading();
                                }
                            } else if (success == 1 || success == 0) {
                                // no (more) rows: a refresh empties the list, a later page drops
                                // its loading placeholder
                                if (isRefresh) {
                                    historyItems.clear();
                                    adapter.notifyDataSetChanged();
                                } else if (historyItems.size() > 0 && historyItems.get(historyItems.size() - 1) == null) {
                                    historyItems.remove(historyItems.size() - 1);
                                    adapter.notifyItemRemoved(historyItems.size());
                                }
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent i3 = new Intent(HistoryBalanceCardActivity.this, FakeActivity.class);
                                i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i3);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent i2 = new Intent(HistoryBalanceCardActivity.this, FakeActivity.class);
                                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i2);
                            }
                        } catch (Exception e) {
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
                Map<String, String> map = new HashMap<String, String>();
                map.put("KEY_USERKEY", userKey);
                map.put("KEY_DEVICE", deviceId);
                map.put("KEY_DATA", encryptedData);
                return map;
            }
        };

        // one queue serves every page of this screen and stops with it
        if (queue == null) {
            queue = Volley.newRequestQueue(HistoryBalanceCardActivity.this);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0F));
        queue.add(request);
    }

    /** A later page that fails drops its loading row, and the next scroll asks for it again. */
    private void endFailedPageLoad() {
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
        if (queue != null) {
            queue.stop();
        }
        if (adapter != null) {
            adapter.closePrinter();
        }
        super.onDestroy();
    }
}
