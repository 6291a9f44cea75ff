package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.NetworkChecker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The bill form for the provider picked on NewRequestBillPayActivity1: account id, account name,
 * area, bill number and amount go to /request. The account id and the amount are always needed;
 * the other fields only when the provider's KEY_reqFields (comma-separated: ac_name, area,
 * bill_no) names them.
 */
public class NewRequestBillPayActivity0 extends AppCompatActivity {

    private int userId, userLevel, serviceId, lockStatus;
    private String userKey = "", deviceId = "", brand = "", userName = "", serviceName = "", serverUrl = "",
            providerId = "", providerName = "", encryptedData = "";
    private List<String> requiredFields;
    private EditText accountIdInput, accountNameInput, areaInput, billNoInput, amountInput;
    private ProgressDialog progressDialog;
    private Boolean hasInternet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_bill_pay_0);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userLevel = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        serverUrl = sharedPreferences.getString("KEY_url", null);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);

        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        providerId = intent.getStringExtra("KEY_providerId");
        providerName = intent.getStringExtra("KEY_providerName");
        requiredFields = Arrays.asList(String.valueOf(intent.getStringExtra("KEY_reqFields")).replaceAll(" ", "").split(","));

        TabHost tabs = findViewById(R.id.tabHost);
        tabs.setup();
        TabHost.TabSpec spec1 = tabs.newTabSpec(serviceName);
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(serviceName);
        tabs.addTab(spec1);
        TabHost.TabSpec spec2 = tabs.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabs.addTab(spec2);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        if (lockStatus == 1) imageView.setImageResource(R.drawable.secure);
        else imageView.setImageResource(R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewRequestBillPayActivity0.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        hasInternet = new NetworkChecker(getApplicationContext()).isOnline();

        new DashboardMenu(NewRequestBillPayActivity0.this, userKey);
        new BackgroundOperatorTask(NewRequestBillPayActivity0.this, userKey);

        ((TextView) findViewById(R.id.tv_provider)).setText(providerName);
        accountIdInput = findViewById(R.id.input_account_id);
        accountNameInput = findViewById(R.id.input_account_name);
        areaInput = findViewById(R.id.input_area);
        billNoInput = findViewById(R.id.input_bill_no);
        amountInput = findViewById(R.id.input_amount);

        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFilled(accountIdInput, true) || !isFilled(accountNameInput, requiredFields.contains("ac_name"))
                        || !isFilled(areaInput, requiredFields.contains("area")) || !isFilled(billNoInput, requiredFields.contains("bill_no"))) {
                    return;
                }
                String amount = amountInput.getText().toString().trim();
                if (!amount.matches("\\d+\\.?\\d*|\\.\\d+") || Double.parseDouble(amount) <= 0) {
                    amountInput.setError("Enter valid Amount");
                    amountInput.requestFocus();
                    return;
                }
                if (hasInternet) sendRequest(amount);
                else Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A required field that is empty gets an error and the focus. */
    private boolean isFilled(EditText input, boolean required) {
        if (required && input.getText().toString().trim().isEmpty()) {
            input.setError("Required");
            input.requestFocus();
            return false;
        }
        return true;
    }

    private void sendRequest(String amount) {
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERID", String.valueOf(userId));
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("KEY_SERVICE", String.valueOf(serviceId));
        map.put("KEY_OPERATOR", providerId);
        map.put("KEY_NUMBER", accountIdInput.getText().toString().trim());
        map.put("KEY_ACNAME", accountNameInput.getText().toString().trim());
        map.put("KEY_AREA", areaInput.getText().toString().trim());
        map.put("KEY_BILLNO", billNoInput.getText().toString().trim());
        map.put("KEY_AMOUNT", amount);
        try {
            encryptedData = CryptoHelper.toHexString(new CryptoHelper().encrypt(map.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/request", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                    int success = json.getInt("success");
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), json.getString("error"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewRequestBillPayActivity0.this, SecondActivity.class);
                        intent.putExtra("KEY_userKey", userKey);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (success == 0) {
                        Toast.makeText(getApplicationContext(), json.getString("error"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), success == 3 ? " Ops! Your IP was blocked! " : " Time Out. ", Toast.LENGTH_LONG).show();
                        Intent fake = new Intent(NewRequestBillPayActivity0.this, FakeActivity.class);
                        fake.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fake);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestBillPayActivity0.this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
        requestQueue.add(stringRequest);
    }
}
