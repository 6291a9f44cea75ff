package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.util.ArrayList;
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
 * Creates a reseller under the signed-in account: user name, password (typed twice), PIN,
 * profile, active flag and the services it may sell (PER = sum of the checked service types).
 */
public class ResellerAddActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private TextInputLayout userNameLayout, passLayout, confirmPassLayout, pinLayout;
    private EditText userNameInput, passInput, confirmPassInput, pinInput, nameInput, mobileInput, emailInput, noteInput;
    private String resellerName = "", fullName = "", mobile = "", email = "", note = "", password = "", pin = "";
    private int status = 0;
    private CheckBox activeCheckBox;
    private Boolean online = Boolean.FALSE;
    private NetworkChecker connectionManager;
    private DatabaseHelper dbHelper;
    private final List<AppCompatCheckBox> serviceCheckBoxes = new ArrayList<>();
    private String userKey, deviceId, baseUrl, brand, username = "";
    private int level, permission = 0, secureLock;
    private String encryptedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_add);

        dbHelper = new DatabaseHelper(this);

        TabHost mainTabHost = findViewById(R.id.tabHost);
        mainTabHost.setup();
        TabHost.TabSpec tabSpec = mainTabHost.newTabSpec("Add Reseller");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Add Reseller");
        mainTabHost.addTab(tabSpec);
        tabSpec = mainTabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        mainTabHost.addTab(tabSpec);

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        username = pref.getString("KEY_userName", null);
        level = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        baseUrl = pref.getString("KEY_url", null);
        secureLock = pref.getInt("KEY_lock", 0);
        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView image = toolbar.findViewById(R.id.image_view_secure);
        image.setImageResource(secureLock == 1 ? R.drawable.secure : R.drawable.no_security);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dashboardActivity = new Intent(ResellerAddActivity.this, SecondActivity.class);
                dashboardActivity.putExtra("KEY_userKey", userKey);
                dashboardActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashboardActivity);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        connectionManager = new NetworkChecker(getApplicationContext());
        online = connectionManager.isOnline();

        new DashboardMenu(this, userKey);

        userNameLayout = findViewById(R.id.input_layout_user_name);
        passLayout = findViewById(R.id.input_layout_pass);
        confirmPassLayout = findViewById(R.id.input_layout_con_pass);
        pinLayout = findViewById(R.id.input_layout_pin);
        userNameInput = findViewById(R.id.input_user_name);
        passInput = findViewById(R.id.input_pass);
        confirmPassInput = findViewById(R.id.input_con_pass);
        pinInput = findViewById(R.id.input_pin);
        nameInput = findViewById(R.id.et_name);
        mobileInput = findViewById(R.id.et_mobile);
        emailInput = findViewById(R.id.et_email);
        noteInput = findViewById(R.id.et_note);
        activeCheckBox = findViewById(R.id.checkBox_active);

        // One checkbox per locally stored service, its view id the service type; services whose
        // status is 0 or below cannot be given.
        ViewGroup container = findViewById(R.id.checkbox_container);
        Cursor services = dbHelper.queryServices();
        while (services.moveToNext()) {
            AppCompatCheckBox box = new AppCompatCheckBox(this);
            box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.setText(services.getString(0));
            box.setId(services.getInt(1));
            box.setEnabled(services.getInt(2) > 0);
            container.addView(box);
            serviceCheckBoxes.add(box);
        }
        if (serviceCheckBoxes.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
        }
    }

    public void cancelAdd(View view) {
        finish();
    }

    public void addReseller(View view) {

        status = activeCheckBox.isChecked() ? 1 : 0;
        permission = 0;
        for (AppCompatCheckBox box : serviceCheckBoxes) {
            if (box.isChecked()) {
                permission = permission + box.getId();
            }
        }
        if (!validateUserName() || !validatePassword() || !validateConfirmPassword() || !validatePin()) {
            return;
        }
        if (permission > 0) {
            resellerName = userNameInput.getText().toString().trim();
            password = passInput.getText().toString();
            pin = pinInput.getText().toString();
            fullName = nameInput.getText().toString();
            mobile = mobileInput.getText().toString();
            email = emailInput.getText().toString();
            note = noteInput.getText().toString();
            if (online) {
                sendAdd();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Select Permission. ", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAdd() {

        Map<String, String> packageMenu = new HashMap<>();
        packageMenu.put("KEY_USERNAME", username);
        packageMenu.put("KEY_USERLEVEL", String.valueOf(level));
        packageMenu.put("RSUSERNAME", resellerName);
        packageMenu.put("PASSWORD", password);
        packageMenu.put("PIN", pin);
        packageMenu.put("FULLNAME", fullName);
        packageMenu.put("MOBILE", mobile);
        packageMenu.put("EMAIL", email);
        packageMenu.put("NOTE", note);
        packageMenu.put("STATUS", String.valueOf(status));
        packageMenu.put("PER", String.valueOf(permission));

        try {
            CryptoHelper encryptionHelper = new CryptoHelper();
            byte[] enBt = encryptionHelper.encrypt(packageMenu.toString());
            encryptedData = CryptoHelper.toHexString(enBt);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/rsAdd", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                try {
                    CryptoHelper encryptionHelper = new CryptoHelper();
                    String dstr = new String(encryptionHelper.decrypt(response));
                    JSONObject obj = new JSONObject(dstr);
                    int success = obj.getInt("success");
                    if (success == 1) {
                        String error = obj.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(ResellerAddActivity.this, ResellersActivity.class);
                        myIntent.putExtra("KEY_userKey", userKey);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                    } else if (success == 0) {
                        String error = obj.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerAddActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerAddActivity.this, FakeActivity.class);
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
                Toast.makeText(getApplicationContext(), "Not add reseller something is error please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("KEY_USERKEY", userKey);
                map.put("KEY_DEVICE", deviceId);
                map.put("KEY_DATA", encryptedData);
                return map;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private boolean validateUserName() {
        if (userNameInput.getText().toString().trim().isEmpty()) {
            userNameLayout.setError("Enter User Name");
            focusView(userNameInput);
            return false;
        }
        userNameLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validatePassword() {
        if (passInput.getText().toString().trim().length() < 5) {
            passLayout.setError("Minimum Length 5 character.");
            focusView(passInput);
            return false;
        }
        passLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateConfirmPassword() {
        if (!confirmPassInput.getText().toString().trim().equals(passInput.getText().toString().trim())) {
            confirmPassLayout.setError("Not match confirm password.");
            focusView(confirmPassInput);
            return false;
        }
        confirmPassLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validatePin() {
        if (pinInput.getText().toString().trim().isEmpty()) {
            pinLayout.setError("Enter PIN");
            focusView(pinInput);
            return false;
        }
        pinLayout.setErrorEnabled(false);
        return true;
    }

    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
