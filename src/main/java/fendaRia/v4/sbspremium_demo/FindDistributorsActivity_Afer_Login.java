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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.Distributor;
import app.recharge.DistributorAdapter;
import app.recharge.LoadMoreListener;
import app.recharge.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the distributors the signed-in user can buy balance from, 20 at a time: scrolling near the
 * end asks for the next page (started from the dashboard menu and from AddBalanceActivity).
 */
public class FindDistributorsActivity_Afer_Login extends AppCompatActivity {

    private String serverUrl, requestData, deviceId, username, brand;
    private RequestQueue queue;
    private int userLevel, lockStatus;
    private ProgressDialog progressDialog;
    private Boolean isConnected = false;
    private String userKey;

    private DistributorAdapter adapter;
    private ArrayList<Distributor> distributors;
    protected Handler handler;
    private int pageLimit = 20, pageNumber;

    private void loadDistributors() {
        Map<String, String> jsonData = new HashMap<String, String>();
        jsonData.put("KEY_USERNAME", username);
        jsonData.put("KEY_USERLEVEL", String.valueOf(userLevel));
        jsonData.put("KEY_LIMIT", String.valueOf(pageLimit));

        try {
            CryptoHelper newEncrypt = new CryptoHelper();
            requestData = CryptoHelper.toHexString(newEncrypt.encrypt(jsonData.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        if (pageNumber < 2) {
            progressDialog.show();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                serverUrl + "/distributorList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (pageNumber < 2) {
                    progressDialog.dismiss();
                }

                try {
                    CryptoHelper newDecrypt = new CryptoHelper();
                    JSONObject jObj = new JSONObject(new String(newDecrypt.decrypt(response)));
                    int success = jObj.getInt("success");

                    if (success == 1 && jObj.getInt("data") == 1) {
                        JSONArray list = jObj.getJSONArray("distributor");
                        // The null loading row added by onLoadMore is dropped before the page is
                        // appended.
                        if (pageNumber > 1) {
                            distributors.remove(distributors.size() - 1);
                            adapter.notifyItemRemoved(distributors.size());
                        }
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject row = list.getJSONObject(i);
                            distributors.add(new Distributor(row.getString("name"), row.getString("mobile"), row.getString("city"),
                                    row.getString("area"), row.getString("address"), row.getString("state")));
                        }
                        adapter.notifyDataSetChanged();
                        if (pageNumber > 1) {
                            adapter.finishLoading();
                        }
                    } else if (success == 1 || success == 0) {
                        // No more rows: only the loading row goes, and loading stays set.
                        if (distributors.size() > 0 && distributors.get(distributors.size() - 1) == null) {
                            distributors.remove(distributors.size() - 1);
                        }
                        adapter.notifyItemRemoved(distributors.size());
                    } else {
                        Toast.makeText(getApplicationContext(), success == 3 ? " Ops! Your IP was blocked! " : " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(FindDistributorsActivity_Afer_Login.this, FakeActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginIntent);
                    }
                } catch (Exception ex) {
                    if (pageNumber < 2) {
                        progressDialog.dismiss();
                    }
                    endFailedPageLoad();
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            }
        };

        // one queue serves every page of this screen and stops with it
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        strReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_distributors);

        distributors = new ArrayList<>();
        handler = new Handler();
        pageNumber = 1;

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("Distributors");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Distributors");
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        username = pref.getString("KEY_userName", null);
        deviceId = pref.getString("KEY_deviceId", null);
        serverUrl = pref.getString("KEY_url", null);
        userLevel = pref.getInt("KEY_type", 0);
        lockStatus = pref.getInt("KEY_lock", 0);
        userKey = getIntent().getStringExtra("KEY_userKey");

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        imageView.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindDistributorsActivity_Afer_Login.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        isConnected = new NetworkChecker(getApplicationContext()).isOnline();

        new DashboardMenu(this, userKey);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_distributor);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new DistributorAdapter(this, distributors, recyclerView);
        recyclerView.setAdapter(adapter);

        recyclerView.post(new Runnable() {
            public void run() {
                if (isConnected) {
                    loadDistributors();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                distributors.add(null);
                adapter.notifyItemInserted(distributors.size() - 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber++;
                        pageLimit += 20;
                        if (isConnected) {
                            loadDistributors();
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
        if (pageNumber > 1 && !distributors.isEmpty() && distributors.get(distributors.size() - 1) == null) {
            distributors.remove(distributors.size() - 1);
            adapter.notifyItemRemoved(distributors.size());
            pageNumber -= 1;
            pageLimit -= 20;
            adapter.finishLoading();
        }
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
