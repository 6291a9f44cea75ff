/*
 * Shows a paged list of resellers fetched from the server, with swipe-to-refresh, a loading row on
 * scroll, toolbar navigation to SecondActivity and a button to add a reseller. onCreate reads the
 * account settings and wires the views. Every load then goes through loadResellers, which encrypts
 * the request, posts it to the rsList endpoint and rebuilds the shared resellers list from the
 * decrypted JSON reply. Paging runs on pageNumber and pageLimit: each scroll load raises the limit
 * by 20 and the reply replaces the list, while endPageLoad rolls both back when a later page
 * fails. Status code 2, code 3 and any unknown code send the user to FakeActivity in a fresh task.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.LoadMoreListener;
import app.recharge.NetworkChecker;
import app.recharge.RechargeOption;
import app.recharge.ResellerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellersActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private RequestQueue queue;
    private String serverUrl, requestData, deviceId, username = "", brand, data = "", message = "", progressMessage = "", profile = "", balance = "";
    private int userLevel, lockStatus;
    private ProgressDialog progressDialog;
    private NetworkChecker connectionChecker;
    private Boolean isConnected, isRefreshing;
    private DatabaseHelper dbHelper;
    /**
     * Static, so one value is shared by every instance. It is read from the launching intent in
     * onCreate, posted with each request and passed to the screens this one opens.
     */
    public static String userKey;

    private String[] resellerIds, resellerUsernames, resellerBalances, resellerMobiles, resellerEmails;
    private int[] resellerStatuses;
    private ResellerListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list of the adapter. A null entry at the end is the loading row added on scroll, and
     * the handlers check for it before removing it.
     */
    private ArrayList<RechargeOption> resellers;
    private RecyclerView recyclerView;
    protected Handler handler;
    private FloatingActionButton addResellerButton;
    /**
     * pageLimit is the total number of rows requested, 20 per page: page 1 asks for 20 and page 3
     * for 60. onCreate sets pageNumber to 1, and any value above 1 marks a scroll load.
     */
    private int pageLimit = 20, pageNumber;

    public ResellersActivity() {
        isConnected = false;
        pageNumber = 0;
        isRefreshing = false;
    }

    // Function to get data from resellers
    private void loadResellers() {

        // Building the request data to encrypt
        Map<String, String> jsonData = new HashMap<String, String>();
        // The string form of this map is what gets encrypted and hex-encoded. Only a limit is
        // sent, with no offset, so each reply starts again from the first row.
        jsonData.put("KEY_USERNAME", username);
        jsonData.put("KEY_USERLEVEL", String.valueOf(userLevel));
        jsonData.put("KEY_LIMIT", String.valueOf(pageLimit));

        try {
            CryptoHelper newEncrypt = new CryptoHelper();
            requestData = CryptoHelper.toHexString(newEncrypt.encrypt(jsonData.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The blocking dialog appears only for a first-page load that is not a refresh. Scroll
        // loads show the placeholder row instead.
        if (pageNumber < 2) {
            if (!isRefreshing) {
                progressDialog.show();
            }
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                serverUrl + "/rsList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // This checks only pageNumber, so a refresh also calls dismiss, which does nothing
                // when the dialog is not showing.
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }

                try {
                    CryptoHelper newDecrypt = new CryptoHelper();
                    // The reply body is ciphertext and is decrypted before JSON parsing. A decrypt
                    // failure, a parse failure or a missing key all land in the catch below.
                    String responseData = new String(newDecrypt.decrypt(response));
                    JSONObject jObj = new JSONObject(responseData);

                    // Response Check
                    int responseTemp = jObj.getInt("success");

                    // Response - 0
                    switch (responseTemp) {
                        case 0:
                            // No more data: a refresh empties the list; a later page drops its
                            // loading row.
                            if (isRefreshing) {
                                resellers.clear();
                                adapter.notifyDataSetChanged();
                            } else if (resellers.size() > 0 && resellers.get(resellers.size() - 1) == null) {
                                resellers.remove(resellers.size() - 1);
                                adapter.notifyItemRemoved(resellers.size());
                            }
                            break;

                        // Response - 1
                        case 1:
                            // A second flag: 0 means there are no rows, and 1 means a list array
                            // is present. Any other value leaves the list untouched, because this
                            // switch has no default.
                            int dataTemp = jObj.getInt("data");

                            // Checking Data
                            switch (dataTemp) {
                                case 0:
                                    // a refresh empties the list; a later page drops its loading row
                                    if (isRefreshing) {
                                        resellers.clear();
                                        adapter.notifyDataSetChanged();
                                    } else if (resellers.size() > 0 && resellers.get(resellers.size() - 1) == null) {
                                        resellers.remove(resellers.size() - 1);
                                        adapter.notifyItemRemoved(resellers.size());
                                    }
                                    break;
                                case 1:
                                    JSONArray list = jObj.getJSONArray("list");
                                    // These parallel arrays are reallocated for each reply and
                                    // sized to its row count. They only stage the fields of each
                                    // row before the row is wrapped in a RechargeOption.
                                    resellerIds = new String[list.length()];
                                    resellerUsernames = new String[list.length()];
                                    resellerBalances = new String[list.length()];
                                    resellerMobiles = new String[list.length()];
                                    resellerEmails = new String[list.length()];
                                    resellerStatuses = new int[list.length()];

                                    // Remove the loading placeholder added on scroll
                                    if (pageNumber > 1) {
                                        resellers.remove(resellers.size() - 1);
                                        adapter.notifyItemRemoved(resellers.size());
                                    }

                                    // A refresh or a later page replaces the list, because the
                                    // response holds every row up to the current limit.
                                    if (isRefreshing || pageNumber > 1) {
                                        resellers.clear();
                                    }


                                    // Rows are appended in reply order. The last constructor
                                    // argument is the row's 1-based place in this reply, so when
                                    // page 3 returns 45 rows they are numbered 1 to 45.
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject resellerData = list.getJSONObject(i);
                                        resellerIds[i] = resellerData.getString("id");
                                        resellerUsernames[i] = resellerData.getString("username");
                                        resellerBalances[i] = resellerData.getString("balance");
                                        resellerMobiles[i] = resellerData.getString("mobile");
                                        resellerEmails[i] = resellerData.getString("email");
                                        resellerStatuses[i] = resellerData.getInt("status");

                                        resellers.add(new RechargeOption(resellerIds[i], resellerUsernames[i], resellerBalances[i], resellerMobiles[i], resellerEmails[i], resellerStatuses[i], i + 1));
                                        if (pageNumber > 1) {
                                            adapter.notifyItemInserted(resellers.size());
                                        }
                                    }
                                    // A full change notice after the loop redraws every row, which
                                    // a replace needs because the earlier rows were cleared.
                                    adapter.notifyDataSetChanged();

                                    if (pageNumber > 1) {
                                        // Tells the adapter that this scroll load is done.
                                        // endPageLoad makes the same call when a scroll load
                                        // fails.
                                        adapter.onLoadFinished();
                                    }
                                    break;
                            }
                            break;

                        // Response - 2
                        case 2:
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            // Launch FakeActivity
                            Intent loginIntent = new Intent(ResellersActivity.this, FakeActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the current task, so Back
                            // cannot return to this screen.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);

                            break;

                        // Response - 3
                        case 3:
                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();

                            // Launch FakeActivity
                            Intent loginIntent3 = new Intent(ResellersActivity.this, FakeActivity.class);
                            loginIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent3);

                            break;

                        // Any success code other than 0 to 3 is handled the same way as a
                        // time-out.
                        default:
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            // Launch FakeActivity
                            Intent loginIntent2 = new Intent(ResellersActivity.this, FakeActivity.class);
                            loginIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent2);

                    }
                } catch (Exception ex) {
                    // A reply that fails to decrypt or parse ends the load the same way as a
                    // network error.
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    endPageLoad();
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, for timeouts once retries are used up,
                // and for error status codes.
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }
                endPageLoad();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body. requestData holds the
                // ciphertext built at the start of loadResellers.
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);

                return params;
            }
        };

        // Adding request to request queue
        // one queue serves every page of this screen and stops with it
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // The first attempt times out after 120000 ms. Volley's default retry count and backoff
        // multiplier apply after that.
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    // Drops the loading row of a later page, if still present, and lets paging continue.
    private void endPageLoad() {
        // Only scroll loads have a placeholder row and a page to roll back. For example, a failed
        // page 3 moves pageNumber from 3 to 2 and pageLimit from 60 to 40, so the next scroll asks
        // for page 3 and 60 rows again. onLoadFinished is called even when no placeholder remains.
        if (pageNumber > 1) {
            if (!resellers.isEmpty() && resellers.get(resellers.size() - 1) == null) {
                resellers.remove(resellers.size() - 1);
                adapter.notifyItemRemoved(resellers.size());
                // the next scroll asks for the same page again
                pageNumber--;
                pageLimit = pageLimit - 20;
            }
            adapter.onLoadFinished();
        }
    }

    @Override
    public void onRefresh() {
        // Reload resellers on swipe refresh
        pageLimit = 20;
        // The limit goes back to the first page's 20 rows, but pageNumber keeps its current value.
        // isRefreshing stays true until the next scroll load clears it.
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        if (isConnected) {
            loadResellers();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // loadResellers only queues the request, so the spinner is turned off here before the
        // reply arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resellers);

        // The list is created before the adapter so that both share one list instance.
        resellers = new ArrayList<>();

        // Database Handler
        dbHelper = new DatabaseHelper(this);

        this.handler = new Handler();

        // First page
        pageNumber = 1;

        // Tab Host
        TabHost tabHost = findViewById(R.id.tabHost);
        // setup() must run before tabs are added, because this TabHost is found by id instead of
        // being hosted by a TabActivity.
        tabHost.setup();

        // Tab 1
        TabHost.TabSpec spec = tabHost.newTabSpec("Resellers");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Resellers");
        tabHost.addTab(spec);

        // Tab 2
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        // Get data from shared preferences
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing preference comes back as null, or as 0 for the ints. username, userLevel and
        // serverUrl feed every request.
        brand = pref.getString("KEY_brand", null);
        username = pref.getString("KEY_userName", null);
        deviceId = pref.getString("KEY_deviceId", null);
        serverUrl = pref.getString("KEY_url", null);
        userLevel = pref.getInt("KEY_type", 0);
        lockStatus = pref.getInt("KEY_lock", 0);
        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);

        // Show whether the connection is secured
        imageView.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The navigation button starts SecondActivity in a cleared task and passes userKey on.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResellersActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancelable, so only the dismiss calls in the response and error handlers close it.
        progressDialog.setCancelable(false);

        // Network Checker
        connectionChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is checked only once. The first load, every refresh and every scroll load
        // reuse this value.
        isConnected = connectionChecker.isOnline();

        // Dashboard menu
        DashboardMenu dashboardMenu = new DashboardMenu(this, userKey);

        recyclerView = findViewById(R.id.recycler_view__resellers);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_resellers);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ResellerListAdapter(ResellersActivity.this,resellers, recyclerView);
        recyclerView.setAdapter(adapter);

        // Load Data While On Creating
        recyclerView.post(new Runnable() {
            // Posting to the view runs the first load after onCreate returns, when the load-more
            // listener below is already set.
            public void run() {
                if (isConnected) {
                    loadResellers();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Load Data While On Scroll Down
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // The placeholder is added first, so it shows during the two-second delay before
                // the request goes out.
                resellers.add(null);
                adapter.notifyItemInserted(resellers.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Each scroll moves to the next page and asks for 20 more rows than
                        // before. For example, after a first page of 20 the next load is page 2
                        // with a limit of 40.
                        pageNumber++;
                        pageLimit = pageLimit + 20;
                        // Clears any refresh flag so this reply is handled as a scroll load.
                        isRefreshing = false;
                        if (isConnected) {
                            loadResellers();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 2000);
            }
        });

        // Add new reseller
        addResellerButton = findViewById(R.id.btn_add_reseller);
        addResellerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Open the add reseller screen
                Intent intent = new Intent(ResellersActivity.this, ResellerAddActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The queue is created lazily by loadResellers, so it is still null if no load ever
        // started.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
