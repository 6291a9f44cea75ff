package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.BankPay;
import app.recharge.BankPayAdapter;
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

/**
 * Screen for sending a payment request against a bank account chosen earlier, whose details arrive
 * through the launching intent.
 */
public class PaymentReqActivity extends AppCompatActivity {
    private String userKey;
    private String accId;
    private String accName;
    private String accNumber;
    private String bankName;
    private String amount;
    private String details;
    private String encryptedData;

    private TextView accNameView;
    private TextView accNumberView;
    private TextView bankNameView;

    private EditText amountInput;
    private EditText detailsInput;

    private Button submitButton;

    private String userName;
    private String deviceId;
    private String brand;
    private int lockState;
    private String url;

    private Toolbar toolbar;

    private DatabaseHelper helper;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    private Boolean connected = false;
    private BankPayAdapter bankPayAdapter;
    private ArrayList<BankPay> bankPays;

    private void focusAndShowKeyboard(final View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only emptiness is checked; the amount is sent as the raw text without any numeric check
     * here.
     */
    private boolean validateAmount() {
        if (amountInput.getText().toString().trim().isEmpty()) {
            amountInput.setError("Enter Amount");
            focusAndShowKeyboard(amountInput);
            return false;
        } else {
            amountInput.setError(null);
        }

        return true;
    }

    private boolean validateDetails() {
        if (detailsInput.getText().toString().trim().isEmpty()) {
            detailsInput.setError("Enter Details");
            focusAndShowKeyboard(detailsInput);
            return false;
        } else {
            detailsInput.setError(null);
        }

        return true;
    }

    /**
     * The text is read untrimmed, so surrounding spaces reach the server even though validation
     * trims them.
     */
    private void submitPaymentRequest() {

        amount = amountInput.getText().toString();
        details = detailsInput.getText().toString();

        // The map's toString form, "{KEY_A=v, ...}", is what gets encrypted, so values containing
        // ", " or "=" may be split wrongly by the server.
        Map<String, String> data = new HashMap<>();

        data.put("KEY_USERNAME", userName);
        data.put("KEY_ACCID", accId);
        data.put("KEY_AMOUNT", amount);
        data.put("KEY_DETAILS", details);

        try{
            CryptoHelper crypto =new CryptoHelper();
            byte[] output = crypto.encrypt(data.toString());
            encryptedData = CryptoHelper.toHexString(output);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The dialog cannot be cancelled, so each listener path below must dismiss it.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/add_bankpment",

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try{
                            CryptoHelper crypto =new CryptoHelper();
                            byte[] decrypted = crypto.decrypt(response);
                            String decryptedData = new String(decrypted);
                            JSONObject jsonObject = new JSONObject(decryptedData);
                            int success = jsonObject.getInt("success");
                            // On success the user returns to SecondActivity with the key
                            // preserved, unlike the password screen, which goes to FakeActivity.
                            if (success == 1) {
                                String str = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                                Intent intentSecondInfo = new Intent(PaymentReqActivity.this, SecondActivity.class);
                                intentSecondInfo.putExtra("KEY_userKey", userKey);
                                intentSecondInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentSecondInfo);
                            } else if (success == 0) {
                                String str = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PaymentReqActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PaymentReqActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PaymentReqActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            }
                        } catch (Exception e) {
                            // Covers decryption and JSON failures; the dialog was already
                            // dismissed above.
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
                // Request parameters sent with the encrypted payload
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        int socketTimeout = 120000;
        // 120000 ms timeout with one retry and multiplier 1, so a request can take about four
        // minutes before the error listener fires.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Lists the payment requests the user made, through BankPayAdapter.
     */
    private void loadBankPayments() {
        Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME", userName);
        final String listData;
        try {
            listData = CryptoHelper.toHexString(new CryptoHelper().encrypt(data.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/getBankPayments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("bankPay");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    bankPays.add(new BankPay(row.getString("amount"), row.getString("acc_number"), row.getString("image_path"),
                                            row.getString("transaction"), row.getString("size"), row.getString("submit_date"),
                                            row.getString("short_name"), row.getInt("status")));
                                }
                                bankPayAdapter.notifyDataSetChanged();
                            } else if (success == 0) {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), success == 3 ? " Ops! Your IP was blocked! " : " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PaymentReqActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", listData);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1f));
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_req);

        helper = new DatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("Payment Request");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Payment Request");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userName = sharedPreferences.getString("KEY_userName", null);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        url = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        // Account fields may be null if the caller omitted them; the text views then show empty
        // text.
        Intent i = getIntent();
        userKey = i.getStringExtra("KEY_userKey");
        accId = i.getStringExtra("KEY_accId");
        accName = i.getStringExtra("KEY_accName");
        accNumber = i.getStringExtra("KEY_accNumber");
        bankName = i.getStringExtra("KEY_bankName");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);

        setSupportActionBar(toolbar);
        ImageView imageViewSecure = toolbar.findViewById(R.id.image_view_secure);
        if (lockState == 1) {
            imageViewSecure.setImageResource(R.drawable.secure);
        } else {
            imageViewSecure.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSecondInfo = new Intent(PaymentReqActivity.this, SecondActivity.class);
                intentSecondInfo.putExtra("KEY_userKey", userKey);
                intentSecondInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentSecondInfo);
            }
        });

        networkChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is read once here and the submit button reuses it, so a connection that
        // drops or returns later is not seen.
        connected = networkChecker.isOnline();
        new DashboardMenu(this, userKey);
        new BackgroundOperatorTask(this, userKey);

        accNameView = findViewById(R.id.tv_acc_name);
        accNumberView = findViewById(R.id.tv_acc_number);
        bankNameView = findViewById(R.id.tv_bank_name);

        amountInput = findViewById(R.id.et_amount);
        detailsInput = findViewById(R.id.et_details);

        submitButton = findViewById(R.id.btn_submit);

        accNameView.setText(accName);
        accNumberView.setText(accNumber);
        bankNameView.setText(bankName);

        bankPays = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recycler_view_bank_pay);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bankPayAdapter = new BankPayAdapter(this, bankPays);
        recyclerView.setAdapter(bankPayAdapter);
        if (connected) {
            loadBankPayments();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation; a failing field then asks for it again
                // via focusAndShowKeyboard.
                PaymentReqActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (!validateAmount()) {
                    return;
                }

                if (!validateDetails()) {
                    return;
                }

                if (connected) {
                    submitPaymentRequest();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }


            }
        });

        detailsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the last field hides the keyboard and submits through the button's
                    // listener.
                    PaymentReqActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }
}
