/*
 * Shows the user's bank accounts in a list and opens a payment request for the one tapped.
 * onCreate reads the saved session values and the userKey extra, builds two tabs and the toolbar,
 * binds the adapter to the empty accountItems list, and posts loadAccounts to run if the device
 * was online at start. loadAccounts POSTs to the server, decrypts and parses the reply, fills five
 * parallel arrays and the shared list, then refreshes the adapter. A row tap reads those arrays at
 * the tapped position, so loadAccounts must have filled them before a click can be handled.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.AccountInfoAdapter;
import app.recharge.AccountItem;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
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

public class AccountInfoActivity extends AppCompatActivity {

    private DatabaseHelper dbHelper;
    private Toolbar toolbar;
    private String userName, deviceId, brand, url;
    /**
     * A value of 1 selects the secure toolbar icon; any other value, including the default 0 when
     * the preference is missing, selects the no-security icon.
     */
    private int lock;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    /**
     * Sampled once in onCreate and not refreshed, so a connection lost or gained later is not seen
     * here.
     */
    private Boolean isOnline = false;
    private RecyclerView recyclerView;
    private AccountInfoAdapter accountAdapter;
    private ArrayList<AccountItem> accountItems;
    /**
     * Parallel arrays indexed by position in the server's "account" array: entry i of each
     * describes the same account, and it matches list row i when the list was empty before
     * loading.
     */
    private String[] accIds;
    private String[] accNames;
    private String[] accNumbers;
    private String[] bankNames;
    private String[] shortNames;
    private String userKey;

    /**
     * Fetches the accounts for the stored user and device. The progress dialog cannot be
     * cancelled, so the response listener and the error listener both dismiss it.
     */
    private void loadAccounts() {

        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/getAccounts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before any parsing, so the dialog closes even when decrypting
                        // or parsing throws below.
                        progressDialog.dismiss();
                        try {

                            // The server answers with an encrypted body
                            CryptoHelper cryptoHelper= new CryptoHelper();
                            String message = new String(cryptoHelper.decrypt(response));
                            JSONObject jsonObject = new JSONObject(message);
                            // The success code picks the branch: 1 carries the account list, 0
                            // carries a message, and 2, 3 or any other value end the session.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {

                                JSONArray jsonArray = jsonObject.getJSONArray("account");
                                // All five arrays are sized to the returned count. For example,
                                // two accounts give arrays of length 2 and two new rows; an empty
                                // "account" array leaves them at length 0 and adds no rows.
                                accIds = new String[jsonArray.length()];
                                accNames= new String[jsonArray.length()];
                                accNumbers= new String[jsonArray.length()];
                                bankNames= new String[jsonArray.length()];
                                shortNames= new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject accountDetails = jsonArray.getJSONObject(i);
                                    accIds[i] = accountDetails.getString("id");
                                    accNames[i] = accountDetails.getString("acc_name");
                                    accNumbers[i] = accountDetails.getString("acc_number");
                                    bankNames[i] = accountDetails.getString("bank_name");
                                    shortNames[i] = accountDetails.getString("short_name");
                                    // The row shows only name, number and bank; the id and short
                                    // name stay in the arrays.
                                    AccountItem account_item = new AccountItem(accNames[i],accNumbers[i],bankNames[i]);
                                    // The row is appended to the same list the adapter was built
                                    // with, which is why the adapter must be notified afterwards
                                    // to redraw.
                                    accountItems.add(account_item);
                                }

                                accountAdapter.notifyDataSetChanged();

                            } else if (success == 0) {
                                // On failure the server's text arrives under the "error" key and
                                // is shown as is.
                                String error = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AccountInfoActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AccountInfoActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AccountInfoActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_USERNAME", userName);
                return params;
            }
        };

        // A new request queue is created for each call.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // Initial timeout 120000 ms with one retry. The backoff multiplier 1.0 adds the timeout to
        // itself, so the retry waits 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        mRequestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);

        dbHelper = new DatabaseHelper(this);
        accountItems= new ArrayList<AccountItem>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Payment Request");
        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator("Payment Request");
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec3= tabHost.newTabSpec("Reports");
        tabSpec3.setContent(R.id.tab2);
        tabSpec3.setIndicator("Reports");
        tabHost.addTab(tabSpec3);

        // Session values written elsewhere; missing string keys come back null and missing ints
        // come back 0.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sharedPreferences.getString("KEY_userName", null);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        url = sharedPreferences.getString("KEY_url", null);
        lock = sharedPreferences.getInt("KEY_lock", 0);
        // The user key comes from the launching intent, not from preferences, and is forwarded to
        // every screen opened from here.
        userKey= this.getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if (lock==1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountInfoActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // NEW_TASK and CLEAR_TASK make SecondActivity the only activity in a fresh task,
                // so Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        networkChecker = new NetworkChecker(getApplicationContext());
        isOnline = networkChecker.isOnline();

        new DashboardMenu(this,userKey);
        new BackgroundOperatorTask(this,userKey);

        recyclerView = findViewById(R.id.recycler_view_acc);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        accountAdapter = new AccountInfoAdapter(AccountInfoActivity.this, accountItems);
        recyclerView.setAdapter(accountAdapter);

        // Posting defers the load until after onCreate returns and the list is attached, so the
        // dialog and adapter are ready when loadAccounts runs.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isOnline) {
                    loadAccounts();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(AccountInfoActivity.this, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {


                // Indexes the arrays that loadAccounts filled, relying on row position matching
                // array index.
                String accId = accIds[position];
                String accName = accNames[position];
                String accNumber = accNumbers[position];
                String bankName = bankNames[position];

                Intent passData = new Intent(AccountInfoActivity.this, PaymentReqActivity.class);
                passData.putExtra("KEY_userKey", userKey);
                passData.putExtra("KEY_accId",accId);
                passData.putExtra("KEY_accName",accName);
                passData.putExtra("KEY_accNumber",accNumber);
                passData.putExtra("KEY_bankName",bankName);
                startActivity(passData);
            }
        }));

    }
}
