package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.recharge.CryptoHelper;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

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
 * The sign-in screen and the launcher: sends to DomainActivity while no server is stored, signs
 * in, stores the account and its services, rates and modes, and opens the dashboard.
 */
public class FakeActivity extends AppCompatActivity {

    /** The secret shared with the server: characters 5-21 are the IV and 21-37 the AES key. */
    public static String encKey = "sbs-v4-premium-demo-key-2026-shared-secret";

    private EditText userNameInput, passwordInput;
    private TextView errorText;
    private String url, deviceId, encryptedData;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        url = sharedPreferences.getString("KEY_url", null);
        if (url == null || url.isEmpty()) {
            startActivity(new Intent(FakeActivity.this, DomainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_fake);
        new EPinPresenter(this);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        userNameInput = findViewById(R.id.input_user_name);
        passwordInput = findViewById(R.id.input_password);
        errorText = findViewById(R.id.tv_login_error);
        Button loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userNameInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().isEmpty()) {
                    errorText.setText("Enter user name and password.");
                } else if (new NetworkChecker(getApplicationContext()).isOnline()) {
                    signIn();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void signIn() {
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", userNameInput.getText().toString().trim());
        map.put("KEY_PASSWORD", passwordInput.getText().toString());
        try {
            encryptedData = CryptoHelper.toHexString(new CryptoHelper().encrypt(map.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url + "/signIn",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                            int success = obj.getInt("success");
                            if (success == 1) {
                                store(obj);
                                Intent intent = new Intent(FakeActivity.this, SecondActivity.class);
                                intent.putExtra("KEY_userKey", obj.getString("userKey"));
                                startActivity(intent);
                                finish();
                            } else if (success == 0) {
                                errorText.setText(obj.getString("error"));
                                Toast.makeText(getApplicationContext(), obj.getString("error"), Toast.LENGTH_LONG).show();
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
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
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(request);
    }

    /** Writes the account into MyPref and the services, rates and modes into SQLite. */
    private void store(JSONObject obj) throws Exception {
        JSONObject user = obj.getJSONObject("user");
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.putString("KEY_userName", user.getString("username"));
        editor.putString("KEY_deviceId", deviceId);
        editor.putString("KEY_brand", user.getString("brand"));
        editor.putString("KEY_balance", user.getString("balance"));
        editor.putString("KEY_currency", user.getString("currency"));
        editor.putString("KEY_fullName", user.getString("fullName"));
        editor.putString("KEY_address", user.getString("address"));
        editor.putString("KEY_server_brand", user.getString("serverBrand"));
        editor.putInt("KEY_type", user.getInt("type"));
        editor.putInt("KEY_id", user.getInt("id"));
        editor.putInt("KEY_lock", user.getInt("lock"));
        editor.putInt("KEY_Parent", user.getInt("parent"));
        editor.commit();

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.deleteServices();
        JSONArray services = obj.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            dbHelper.insertService(s.getString("title"), s.getString("logo"), s.getString("type"), s.getString("status"),
                    s.getString("required_pin"), s.getString("required_nid"), s.getString("required_nidname"),
                    s.getString("cid"), s.getString("catid"), s.getString("aset"), s.getString("opt_type"), s.getString("nset"));
        }
        dbHelper.deleteRates();
        JSONArray rates = obj.getJSONArray("rates");
        for (int i = 0; i < rates.length(); i++) {
            JSONObject r = rates.getJSONObject(i);
            dbHelper.insertRate(r.getString("service_id"), r.getString("type"), r.getString("prefix"), r.getString("rate"),
                    r.getString("commission"), r.getString("mincommission"), r.getString("maxcommission"),
                    r.getString("charge"), r.getString("mincharge"), r.getString("maxcharge"), r.getString("status"),
                    r.getString("name"), r.getString("cid"), r.getString("oid"), r.getString("op_name"), r.getString("type_name"));
        }
        dbHelper.deleteModes();
        JSONArray modes = obj.getJSONArray("modes");
        for (int i = 0; i < modes.length(); i++) {
            JSONObject m = modes.getJSONObject(i);
            dbHelper.insertMode(m.getString("mode_id"), m.getString("mode_name"), m.getString("service_id"));
        }
    }
}
