/*
 * Lists the user's complaints page by page and fetches more as the list is scrolled. onCreate
 * reads session values, sets up the tabs, toolbar and RecyclerView, then posts the first
 * loadComplainList call; the adapter's LoadMoreListener adds a null progress row, waits 2000 ms,
 * raises pageIndex and loads again. Each request encrypts the createComplainList map, posts it to
 * url + "/complainList" on one shared queue, and appends the returned rows to complains, the list
 * the adapter displays. endFailedPageLoad takes back pageIndex when a later page fails, and
 * onDestroy stops the queue.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.recharge.Complain;
import app.recharge.ComplainAdapter;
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

public class ComplainActivity extends AppCompatActivity {
    //Variables
    public static String userKey;
    /**
     * Created on the first load and reused for later pages; stays null if no load ever ran.
     */
    private RequestQueue requestQueue;
    private NetworkChecker connectionChecker;
    /**
     * Read once in onCreate and then by the first-load and load-more runnables.
     */
    private Boolean connected = false;
    private String brand, url, deviceId, userName, requestData;
    /**
     * userId is read from preferences; this class does not send it.
     */
    private int userId, userLevel, lock;

    //View Object
    private Toolbar toolbar;

    // server request
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Backing list of the adapter; a trailing null entry is the progress row while a later page
     * loads.
     */
    private ArrayList<Complain> complains;
    private ComplainAdapter complainAdapter;
    private FloatingActionButton addButton;
    /**
     * Created in onCreate on the main thread, so delayed runnables run on the UI thread.
     */
    protected Handler handler;
    /**
     * Parallel arrays reallocated per page to that page's length; the page's rows also go into
     * complains.
     */
    private String[] complainIds, titles, messages, showDates, senders;
    private int[] statuses;
    /**
     * createComplainList sends pageSize times pageIndex as OFFSET: 20 for the first page, 40 for
     * the second, and so on.
     */
    private final int pageSize = 20;
    /**
     * Set to 1 in onCreate; 1 is the first page and any higher value is a load-more page that ends
     * in a progress row.
     */
    private int pageIndex = 0;
    /**
     * Always false, so the dialog rule reduces to pageIndex < 2 and old rows are never cleared.
     */
    private final Boolean clearOnLoad = false;

    /**
     * Encrypts the list map, posts it, and merges the answer into complains according to
     * pageIndex.
     */
    private void loadComplainList() {
        Map<String, String> dataRequest = createComplainList();
        try {
            // If encryption fails the toast shows and the previous requestData is sent.
            requestData = CryptoHelper.toHexString(new CryptoHelper().encrypt(dataRequest.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Only the first page blocks the screen; later pages show the progress row instead.
        if (pageIndex < 2 && !clearOnLoad) progressDialog.show();
        StringRequest serverRequest = new StringRequest(Request.Method.POST, url + "/complainList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (pageIndex < 2) progressDialog.dismiss();
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            String dataResponse = new String(cryptoHelper.decrypt(response));
                            JSONObject jsonResponse = new JSONObject(dataResponse);
                            int success = jsonResponse.getInt("success");
                            if(success == 1) {
                                // data is a flag: 1 means a complain array follows, 0 means there
                                // are no rows.
                                int info = jsonResponse.getInt("data");
                                if(info == 1) {
                                    JSONArray notiArray = jsonResponse.getJSONArray("complain");
                                    complainIds = new String[notiArray.length()];
                                    titles = new String[notiArray.length()];
                                    messages = new String[notiArray.length()];
                                    showDates = new String[notiArray.length()];
                                    senders = new String[notiArray.length()];
                                    statuses = new int[notiArray.length()];

                                    //Remove Progress Item
                                    if (pageIndex > 1) {
                                        // Drops the trailing null added by onLoadMore: with 20
                                        // rows plus the null, size 21 becomes 20 and the removed
                                        // position is 20.
                                        complains.remove(complains.size() - 1);
                                        complainAdapter.notifyItemRemoved(complains.size());
                                    }
                                    //Clear old items
                                    if(clearOnLoad)
                                    {
                                        complains.clear();
                                    }
                                    for(int i = 0;i < notiArray.length();i++) {
                                        JSONObject notificationJson = notiArray.getJSONObject(i);
                                        complainIds[i] = notificationJson.getString("id");
                                        titles[i] = notificationJson.getString("title");
                                        messages[i] = notificationJson.getString("message");
                                        showDates[i] = notificationJson.getString("showDate");
                                        senders[i] = notificationJson.getString("sender");
                                        statuses[i] = notificationJson.getInt("status");

                                        complains.add(new Complain(complainIds[i], titles[i], messages[i], showDates[i], senders[i], statuses[i]));

                                        //adding item one by one
                                        if (pageIndex > 1) {
                                            complainAdapter.notifyItemInserted(complains.size());
                                        }
                                    }
                                    // A full refresh after the loop covers the first page, where
                                    // no per-item notifications were sent.
                                    complainAdapter.notifyDataSetChanged();

                                    if (pageIndex > 1) {
                                        // Called only for load-more pages, after their rows are
                                        // appended.
                                        complainAdapter.finishLoading();
                                    }

                                } else if (info == 0) {
                                    //Remove Progress Item
                                    if(complains.size() > 0) complains.remove(complains.size()-1);
                                    // With no rows the trailing entry is dropped but pageIndex
                                    // stays raised, so a later load-more asks for the page after
                                    // it.
                                    complainAdapter.notifyItemRemoved(complains.size());
                                }
                            } else if(success == 0) {
                                //Remove Progress Item
                                if(complains.size() > 0) complains.remove(complains.size()-1);
                                // A server error is handled like an empty page, with no toast.
                                complainAdapter.notifyItemRemoved(complains.size());
                            } else if(success == 2) {
                                // Codes 2, 3 and any unknown value show a toast and start
                                // FakeActivity on a cleared task.
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ComplainActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ComplainActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ComplainActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            }
                        } catch (Exception e) {
                            if (pageIndex < 2) progressDialog.dismiss();
                            // Parse or decrypt failures take the same rollback path as network
                            // errors.
                            endFailedPageLoad();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (pageIndex < 2) progressDialog.dismiss();
                        // Runs after Volley's single retry has also failed.
                        endFailedPageLoad();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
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
        // 120000 ms timeout, one retry, backoff multiplier 1.0, which makes the retry's timeout
        // 240000 ms.
        serverRequest.setRetryPolicy(new DefaultRetryPolicy( 120000,
                1,
                1.0f));
        requestQueue.add(serverRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        // handler delays the next page request after the progress row is shown.
        handler = new Handler();
        complains = new ArrayList<Complain>();
        // Set before the first load so it takes the dialog path and sends OFFSET 20.
        pageIndex = 1;

        //Add multiple tab
        final TabHost tab = findViewById(R.id.tabHost);
        // setup() must come before addTab when the TabHost is not inside a TabActivity.
        tab.setup();

        TabHost.TabSpec spec = tab.newTabSpec("Complain");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Complain");
        tab.addTab(spec);

        spec = tab.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tab.addTab(spec);

        // Missing strings read as null and missing ints as 0, and those values go into the request
        // map.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        brand = pref.getString("KEY_brand", null);
        url = pref.getString("KEY_url", null);
        lock = pref.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        // userKey is taken from the intent only, not from preferences.
        userKey = intent.getStringExtra("KEY_userKey");

        //Custom Toolbar
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        View secure = toolbar.findViewById(R.id.image_view_secure);
        ImageView secureImage = (ImageView) secure;
        // lock 1 shows the secure icon; any other value shows no_security.
        if(lock == 1) { secureImage.setImageResource(R.drawable.secure); } else { secureImage.setImageResource(R.drawable.no_security); }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home leads to SecondActivity with userKey on a cleared task.
                Intent intent = new Intent(ComplainActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        //Network Connect Check
        connectionChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is sampled only here; later page loads reuse this value.
        connected = connectionChecker.isOnline();

        //Dashboard Menu
        new DashboardMenu(ComplainActivity.this, userKey);

        // Recycler View
        recyclerView = findViewById(R.id.recycler_view_complain);
        // Fixed size tells RecyclerView that content changes do not alter its own dimensions.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the same list object, so edits to complains are what it shows.
        complainAdapter = new ComplainAdapter(this, complains, recyclerView);
        recyclerView.setAdapter(complainAdapter);

        //Load First Page Data
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(connected) { loadComplainList(); } else { Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show(); }
            }
        });

        //Load Next Page Data
        complainAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the progress row that the response or endFailedPageLoad later
                // removes.
                complains.add(null);
                complainAdapter.notifyItemInserted(complains.size() - 1);
                // pageIndex rises only when this fires after 2000 ms, so during the wait it still
                // names the previous page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex += 1;
                        // Offline, a toast shows and the request is skipped.
                        if(connected) { loadComplainList(); } else { Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show(); }
                    }
                }, 2000);
            }
        });

        // add new complain
        addButton = findViewById(R.id.btn_add_complain);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ComplainNewActivity with userKey and finishes this screen.
                Intent reloadIntent = new Intent(ComplainActivity.this, ComplainNewActivity.class);
                reloadIntent.putExtra("KEY_userKey", userKey);
                startActivity(reloadIntent);
                finish();
            }
        });
    }

    /**
     * Only username, level and OFFSET are sent; OFFSET carries the page.
     */
    private Map<String, String> createComplainList() {
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        // Uses pageIndex at call time, so it must be raised before loadComplainList builds the
        // map.
        params.put("OFFSET", String.valueOf(pageSize * pageIndex));
        return params;
    }

    /** A later page that fails drops its loading row, and the next scroll asks for it again. */
    private void endFailedPageLoad() {
        // Acts only when a later page's null row is still last: with 40 rows plus the null at
        // pageIndex 3, the null goes, pageIndex returns to 2, and the next load-more raises it to
        // 3 and sends OFFSET 60 again.
        if (pageIndex > 1 && !complains.isEmpty() && complains.get(complains.size() - 1) == null) {
            complains.remove(complains.size() - 1);
            complainAdapter.notifyItemRemoved(complains.size());
            pageIndex -= 1;
            complainAdapter.finishLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen that never loaded, for example when it started offline.
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so pending pages do not run after
            // the screen is gone.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
