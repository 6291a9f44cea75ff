/*
 * Shows and edits one reseller account whose id and name arrive in the launching intent, with the
 * session values read from shared preferences. On create it builds two tabs and the toolbar, then,
 * if online, posts an encrypted request for the reseller's details and fills the form plus one
 * checkbox per locally stored service. Saving sums the ids of the checked services, validates
 * password and PIN, and posts an encrypted update. Both requests write the hex ciphertext to the
 * shared encryptedData field, which each request's getParams reads when Volley builds the body.
 * The server's numeric "success" code picks a toast, a move to another screen, or both.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ResellerEditActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private TextInputLayout passLayout, pinLayout;
    private TextView tvResellerName;
    private EditText passInput, pinInput, nameInput, mobileInput, emailInput, noteInput;
    /**
     * Form values; loadDetails fills them from the server and editReseller overwrites them with
     * the edited text just before sendUpdate reads them.
     */
    private String fullName = "", mobile = "", email = "", note = "", password = "", pin = "";
    /**
     * status is 1 when the active box is checked and 0 otherwise; pinLength comes from the
     * server's "pin_len" and stays 0 until the details arrive, so any PIN passes validatePin
     * before then.
     */
    private int status = 0, pinLength;
    private CheckBox activeCheckBox;
    private Boolean online = Boolean.FALSE;
    private NetworkChecker connectionManager;
    private DatabaseHelper dbHelper;
    private String[] serviceNames;
    /**
     * serviceNames, serviceIds, serviceStatuses and serviceCheckBoxes are parallel arrays: index i
     * in each refers to the same database row.
     */
    private Integer[] serviceIds, serviceStatuses;
    private int[] permissionTypes;
    private AppCompatCheckBox[] serviceCheckBoxes;
    private String userKey, deviceId, baseUrl, resellerId, resellerName, brand, username = "";
    private final String[] tabNames = {"History", "SMS", "Prepaid", "BillPay", "Report"};
    private final List<String> serviceNameList = new ArrayList<>();
    private final List<Integer> serviceIdList = new ArrayList<>(), serviceStatusList = new ArrayList<>();
    /**
     * permission holds the sum of checked service ids built in editReseller; it is reset to 0
     * whenever an update response arrives.
     */
    private int level, permission = 0, secureLock;
    /**
     * Hex ciphertext shared by both requests; each request's getParams reads whatever it holds
     * when Volley builds the body.
     */
    private String encryptedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseller_edit);

        dbHelper = new DatabaseHelper(this);

        // The tab host needs setup() before any tab is added; tab1 holds the edit form and tab2
        // the reports view.
        TabHost mainTabHost = findViewById(R.id.tabHost);
        mainTabHost.setup();
        TabHost.TabSpec tabSpec = mainTabHost.newTabSpec("Edit Reseller");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Edit Reseller");
        mainTabHost.addTab(tabSpec);
        tabSpec = mainTabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        mainTabHost.addTab(tabSpec);

        // Session values saved elsewhere in the app; a missing key gives null, or 0 for the level
        // and lock flags.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        username = pref.getString("KEY_userName", null);
        level = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        baseUrl = pref.getString("KEY_url", null);
        secureLock = pref.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        resellerId = intent.getStringExtra("KEY_rsId");
        resellerName = intent.getStringExtra("KEY_rsName");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView image = toolbar.findViewById(R.id.image_view_secure);
        // A lock value of exactly 1 shows the secure icon; any other value shows the no-security
        // icon.
        int drawable = secureLock == 1 ? R.drawable.secure : R.drawable.no_security;
        image.setImageResource(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning home clears the whole task and passes the user key on, so the back
                // stack does not lead here again.
                Intent dashboardActivity = new Intent(ResellerEditActivity.this, SecondActivity.class);
                dashboardActivity.putExtra("KEY_userKey", userKey);
                dashboardActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashboardActivity);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        connectionManager = new NetworkChecker(getApplicationContext());
        // Connectivity is checked only once here; editReseller later reuses this value rather than
        // checking again.
        online = connectionManager.isOnline();

        new DashboardMenu(this, userKey);

        passLayout = findViewById(R.id.input_layout_pass);
        pinLayout = findViewById(R.id.input_layout_pin);
        tvResellerName = findViewById(R.id.tv_rsUserName);
        passInput = findViewById(R.id.input_pass);
        pinInput = findViewById(R.id.input_pin);
        nameInput = findViewById(R.id.et_name);
        mobileInput = findViewById(R.id.et_mobile);
        emailInput = findViewById(R.id.et_email);
        noteInput = findViewById(R.id.et_note);
        activeCheckBox = findViewById(R.id.checkBox_active);
        // Each keystroke in these two fields runs the matching validator, so length errors appear
        // and clear while typing.
        passInput.addTextChangedListener(new InputWatcher(passInput));
        pinInput.addTextChangedListener(new InputWatcher(pinInput));

        if (online) {
            loadDetails();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the server for the reseller's current details and service permissions, then fills the
     * form and builds the service checkboxes from the local database.
     */
    private void loadDetails() {

        Map<String, String> packageMenu = new HashMap<>();
        packageMenu.put("KEY_USERNAME", username);
        packageMenu.put("KEY_USERLEVEL", String.valueOf(level));
        packageMenu.put("RSID", resellerId);
        packageMenu.put("RSUSERNAME", resellerName);
        try {
            CryptoHelper encryptionHelper = new CryptoHelper();
            // The map's toString form, braces around key=value pairs joined by comma and space in
            // hash order, is what gets encrypted and hex-encoded.
            byte[] enBt = encryptionHelper.encrypt(packageMenu.toString());
            encryptedData = CryptoHelper.toHexString(enBt);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/rsDetails", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                try {

                    CryptoHelper encryptionHelper = new CryptoHelper();
                    // The response body is ciphertext; it is decrypted first and only then parsed
                    // as JSON.
                    String dstr = new String(encryptionHelper.decrypt(response));
                    JSONObject obj = new JSONObject(dstr);
                    int success = obj.getInt("success");
                    if (success == 1) {
                        // Stored for validatePin, which uses it as the minimum PIN length.
                        pinLength = obj.getInt("pin_len");
                        JSONObject jsonChildNode = obj.getJSONObject("details");
                        fullName = jsonChildNode.getString("fullname");
                        mobile = jsonChildNode.getString("mobile");
                        email = jsonChildNode.getString("email");
                        note = jsonChildNode.getString("note");
                        status = jsonChildNode.getInt("status");
                        tvResellerName.setText(resellerName);
                        nameInput.setText(fullName);
                        mobileInput.setText(mobile);
                        emailInput.setText(email);
                        noteInput.setText(note);
                        activeCheckBox.setChecked(status == 1);

                        // Columns read by position: 0 is the service name, 1 its id, 2 its status.
                        Cursor manual = dbHelper.queryServices();
                        if (manual.getCount() > 0) {
                            while (manual.moveToNext()) {
                                String sName = manual.getString(0);
                                int sId = manual.getInt(1);
                                int sStatus = manual.getInt(2);
                                serviceNameList.add(sName);
                                serviceIdList.add(sId);
                                serviceStatusList.add(sStatus);
                            }
                            // The lists are fields and are only appended to, so the arrays cover
                            // every row read so far.
                            serviceNames = serviceNameList.toArray(new String[serviceNameList.size()]);
                            serviceIds = serviceIdList.toArray(new Integer[serviceIdList.size()]);
                            serviceStatuses = serviceStatusList.toArray(new Integer[serviceStatusList.size()]);
                        } else {
                            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
                        }
                        ViewGroup l1 = findViewById(R.id.checkbox_container);
                        // One checkbox is made per locally known service, not per entry in the
                        // server's service array.
                        serviceCheckBoxes = new AppCompatCheckBox[serviceIds.length];
                        JSONArray jsonMainNode = obj.getJSONArray("service");
                        // permissionTypes collects the "type" of each service the reseller already
                        // has.
                        permissionTypes = new int[jsonMainNode.length()];
                        for (int j = 0; j < jsonMainNode.length(); j++) {
                            JSONObject jsonChild = jsonMainNode.getJSONObject(j);
                            int serviceId = jsonChild.getInt("type");
                            permissionTypes[j] = serviceId;
                        }
                        // A box is checked when its service id appears among the server's types;
                        // for local ids 1, 2, 4 and server types [1, 4], the boxes for 1 and 4
                        // start checked.
                        for (int i = 0; i < serviceIds.length; i++) {
                            serviceCheckBoxes[i] = new AppCompatCheckBox(ResellerEditActivity.this);
                            serviceCheckBoxes[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            serviceCheckBoxes[i].setText(serviceNames[i]);
                            // The view id is the service id itself; editReseller reads it back
                            // with getId to build the permission sum.
                            serviceCheckBoxes[i].setId(serviceIds[i]);
                            for (int permissionType : permissionTypes) {
                                if (permissionType == serviceIds[i]) {
                                    serviceCheckBoxes[i].setChecked(true);
                                }
                            }
                            // A service with status 0 or less is shown disabled, but its checked
                            // state still counts toward the sum in editReseller.
                            serviceCheckBoxes[i].setEnabled(serviceStatuses[i] > 0);
                            l1.addView(serviceCheckBoxes[i]);
                        }

                    } else if (success == 0) {
                        Toast.makeText(getApplicationContext(), "No record is found.", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        // Codes 2, 3 and any code other than 0 or 1 show a toast and open
                        // FakeActivity in a cleared task.
                        Intent intent = new Intent(ResellerEditActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerEditActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerEditActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Covers decryption failure, malformed JSON, missing keys and the work on the
                    // service arrays.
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

            // Volley calls this when it builds the POST body, sending the user key, device id and
            // encrypted payload as form fields.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("KEY_USERKEY", userKey);
                map.put("KEY_DEVICE", deviceId);
                map.put("KEY_DATA", encryptedData);
                return map;
            }
        };
        // A new request queue is created for each call; the policy gives a 120 s timeout with one
        // retry.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Closes the screen without sending anything.
     */
    public void cancelAdd(View view) {
        finish();
    }

    /**
     * Collects the form state and, when at least one service is checked and both fields pass
     * validation, sends the update.
     */
    public void editReseller(View view) {

        if (activeCheckBox.isChecked()) {
            status = 1;
        } else {
            status = 0;
        }
        // The permission value is the sum of the ids of all checked services
        permission = 0;
        // For checked services with ids 1, 2 and 4 the loop gives 1 + 2 + 4 = 7; an empty or
        // unbuilt checkbox array leaves 0.
        for (int i = 0; serviceCheckBoxes != null && i < serviceCheckBoxes.length; i++) {
            if (serviceCheckBoxes[i] != null && serviceCheckBoxes[i].isChecked()) {
                int id = serviceCheckBoxes[i].getId();
                permission = permission + id;
            }
        }
        // With no service checked the update is refused with a toast, before any validation runs.
        if (permission > 0) {
            if (!validatePassword()) {
                return;
            }
            if (!validatePin()) {
                return;
            }
            // Validation trims, but these values are taken untrimmed; an empty password or PIN
            // passes validation and is sent as an empty string.
            password = passInput.getText().toString();
            pin = pinInput.getText().toString();
            fullName = nameInput.getText().toString();
            mobile = mobileInput.getText().toString();
            email = emailInput.getText().toString();
            note = noteInput.getText().toString();
            if (online) {
                sendUpdate();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Select Permission. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the edited fields, status and permission sum to the server and acts on the returned
     * code.
     */
    private void sendUpdate() {

        Map<String, String> packageMenu = new HashMap<>();
        packageMenu.put("KEY_USERNAME", username);
        packageMenu.put("KEY_USERLEVEL", String.valueOf(level));
        packageMenu.put("RSID", resellerId);
        packageMenu.put("RSUSERNAME", resellerName);
        packageMenu.put("PASSWORD", password);
        packageMenu.put("PIN", pin);
        packageMenu.put("FULLNAME", fullName);
        packageMenu.put("MOBILE", mobile);
        packageMenu.put("EMAIL", email);
        packageMenu.put("NOTE", note);
        packageMenu.put("STATUS", String.valueOf(status));
        // The permission sum travels as a single decimal string, for example "7".
        packageMenu.put("PER", String.valueOf(permission));

        try {
            CryptoHelper encryptionHelper = new CryptoHelper();
            byte[] enBt = encryptionHelper.encrypt(packageMenu.toString());
            encryptedData = CryptoHelper.toHexString(enBt);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/rsUpdate", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                // Reset on every response, so the next save rebuilds the sum from the checkboxes.
                permission = 0;
                try {
                    CryptoHelper encryptionHelper = new CryptoHelper();
                    String dstr = new String(encryptionHelper.decrypt(response));
                    JSONObject obj = new JSONObject(dstr);
                    int success = obj.getInt("success");
                    if (success == 1) {
                        // On success the server's "error" field carries the message to show before
                        // opening the reseller list.
                        String error = obj.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        Intent myIntent = new Intent(ResellerEditActivity.this, ResellersActivity.class);
                        myIntent.putExtra("KEY_userKey", userKey);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                    } else if (success == 0) {
                        // Code 0 keeps the user on this screen with the server's message so the
                        // form can be corrected.
                        progressDialog.dismiss();
                        String error = obj.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerEditActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerEditActivity.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ResellerEditActivity.this, FakeActivity.class);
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
                // Network errors and timeouts end here after the one retry allowed by the policy
                // below.
                Toast.makeText(getApplicationContext(), "Not add reseller something is error please try again.", Toast.LENGTH_SHORT).show();

            }
        }) {

            // Reads encryptedData as sendUpdate just set it.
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

    /**
     * Fails only when the trimmed length is 1 to 4: "abc" shows an error, while "" or "abcde"
     * clears it and passes.
     */
    private boolean validatePassword() {
        String pass = passInput.getText().toString().trim();
        if (pass.length() < 5) {
            if (pass.length() > 0) {
                passLayout.setError("Minimum Length 5 character.");
                focusView(passInput);
                return false;
            }
        }
        passLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Fails only when the trimmed length is between 1 and pinLength - 1: with pinLength 4, "12"
     * fails and "" or "1234" passes.
     */
    private boolean validatePin() {
        String pin = pinInput.getText().toString().trim();
        if (pin.length() < pinLength) {
            if (pin.length() > 0) {
                pinLayout.setError("Minimum Length " + pinLength + " character.");
                focusView(pinInput);
                return false;
            }
        }
        pinLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * The soft keyboard is forced visible only when the view actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs validation after each text change in the field it was built with.
     */
    private class InputWatcher implements TextWatcher {

        private final View view;

        private InputWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The field is chosen by view id, so one watcher class serves both inputs; other ids
            // do nothing.
            switch (view.getId()) {
                case R.id.input_pass:
                    validatePassword();
                    break;
                case R.id.input_pin:
                    validatePin();
                    break;
            }
        }
    }
}
