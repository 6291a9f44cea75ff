package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.google.android.material.textfield.TextInputLayout;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Screen for changing the account password; the credentials are encrypted into one field before
 * being posted to the server.
 */
public class PasswordActivity extends AppCompatActivity {

    private String userName;
    private int userType;
    private String deviceId;
    private String brand;
    private int lockState;
    private String userKey;
    private String url;
    private Toolbar toolbar;
    private String encryptedData;

    private DatabaseHelper helper;
    private NetworkChecker networkChecker;
    private Boolean connected = false;
    private ProgressDialog progressDialog;

    private TextInputLayout oldPassLayout;
    private TextInputLayout newPassLayout;
    private TextInputLayout confirmPassLayout;

    private EditText oldPassInput;
    private EditText newPassInput;
    private EditText confirmPassInput;

    private TextInputLayout pinLayout;
    private EditText pinInput;

    private String oldPass;
    private String newPass;
    private String confirmPass;

    private Button submitButton;

    private int userId;

    private final List<String> stringList = new ArrayList<>();
    private final List<Integer> integerList = new ArrayList<>();

    private final List<Integer> idList = new ArrayList<>();

    private void focusAndShowKeyboard(final View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateOldPassword() {
        if (oldPassInput.getText().toString().trim().isEmpty()) {
            oldPassLayout.setError("Enter password");
            focusAndShowKeyboard(oldPassInput);
            return false;
        } else {
            oldPassLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateNewPassword() {

        String password = newPassInput.getText().toString().trim();
        // The first character must be a letter or digit and the rest may add the listed symbols,
        // for 6 to 20 characters in all: "abc123" passes, "_abc12" and "abc12" fail.
        Pattern pattern = Pattern.compile("^[A-Za-z\\d][A-Za-z\\d!@#$%^&*()_+]{5,19}$");
        Matcher matcher = pattern.matcher(password);

        if (password.isEmpty()) {
            newPassLayout.setError(getString(R.string.err_msg_password));
            focusAndShowKeyboard(newPassInput);
            return false;
        } else if (!matcher.matches()) {
            newPassLayout.setError("Invalid Password.");
            focusAndShowKeyboard(newPassInput);
            return false;
        } else {
            newPassLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateConfirmPassword() {

        // Both sides are trimmed, so "secret1 " matches "secret1", but the untrimmed text is what
        // gets sent later.
        String com = confirmPassInput.getText().toString().trim();
        String pass = newPassInput.getText().toString().trim();

        if (com.isEmpty()) {
            confirmPassLayout.setError("Enter confirm password");
            focusAndShowKeyboard(confirmPassInput);
            return false;
        } else if (!com.equals(pass)) {
            confirmPassLayout.setError("Not match confirm password.");
            focusAndShowKeyboard(confirmPassInput);
            return false;
        } else {
            confirmPassLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePin() {
        if (pinInput.getText().toString().trim().isEmpty()) {
            pinLayout.setError("Enter PIN");
            focusAndShowKeyboard(pinInput);
            return false;
        } else {
            pinLayout.setErrorEnabled(false);
        }

        return true;
    }

    public void cancelUpdatePass(View view) {
        finish();
    }

    /**
     * Validation stops at the first failing field, so only one field shows an error and takes
     * focus at a time.
     */
    public void changePassword(View view) {

        if (!validateOldPassword()) {
            return;
        }

        if (!validateNewPassword()) {
            return;
        }

        if (!validateConfirmPassword()) {
            return;
        }

        // Connectivity is checked again on each submit rather than reusing the value read in
        // onCreate.
        networkChecker = new NetworkChecker(getApplicationContext());
        connected = networkChecker.isOnline();
        if (connected) {
            // The raw text is captured here, without trimming, and these fields feed the request
            // built next.
            oldPass = oldPassInput.getText().toString();
            newPass = newPassInput.getText().toString();
            confirmPass = confirmPassInput.getText().toString();
            submitPasswordChange();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void submitPasswordChange() {

        // The map's toString form, "{KEY_A=v, ...}", is what gets encrypted, so keys and values
        // must not contain ", " or "=" sequences the server would misread.
        Map<String, String> data = new HashMap<>();

        data.put("KEY_USERNAME", userName);
        data.put("KEY_USERLEVEL", String.valueOf(userType));
        data.put("KEY_PASS", oldPass);
        data.put("KEY_NEWPASS", newPass);
        data.put("KEY_CONPASS", confirmPass);

        try{
            CryptoHelper crypto =new CryptoHelper();
            byte[] output = crypto.encrypt(data.toString());
            encryptedData = CryptoHelper.toHexString(output);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The dialog is not cancelable, so every response and error path must dismiss it or the
        // screen stays blocked.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/passChange",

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
                            // 1 means the password changed; the stored session is wiped so the old
                            // credentials are no longer used.
                            if (success == 1) {
                                // The server puts its message in "error" even on success.
                                String str = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PasswordActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);

                                SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                String domain = sharedPreferences.getString("domain", null);
                                // Clearing removes every preference, so the base URL and the domain
                                // (icons) are written back to keep later requests pointed at the server.
                                editor.clear().commit();
                                editor.putString("KEY_url", url).commit();
                                editor.putString("domain", domain).commit();
                            } else if (success == 0) {
                                String str = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PasswordActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PasswordActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intentDashboard = new Intent(PasswordActivity.this, FakeActivity.class);
                                intentDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intentDashboard);
                            }
                        } catch (Exception e) {
                            // Reached on decryption or JSON failure; the dialog was already
                            // dismissed at the top.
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
        // Waits up to 120000 ms with one retry and no backoff growth, so a slow server can hold
        // the dialog for about four minutes.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password);

        helper = new DatabaseHelper(this);

        // The first tab holds the change form; the second shows reports.
        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("New Request");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Change password");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tabHost.addTab(spec);

        // Missing preferences come back as null or 0; a null url yields "null/passChange" as the
        // request address.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        url = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        // The user key arrives only through the launching intent and is passed on when navigating
        // home.
        userKey = getIntent().getStringExtra("KEY_userKey");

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

        // Home clears the task and restarts SecondActivity with the same user key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSecondInfo = new Intent(PasswordActivity.this, SecondActivity.class);
                intentSecondInfo.putExtra("KEY_userKey", userKey);
                intentSecondInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentSecondInfo);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        connected = networkChecker.isOnline();

        oldPassLayout = findViewById(R.id.input_layout_old_pass);
        newPassLayout = findViewById(R.id.input_layout_new_pass);
        confirmPassLayout = findViewById(R.id.input_layout_con_pass);

        oldPassInput = findViewById(R.id.input_old_pass);
        newPassInput = findViewById(R.id.input_new_pass);
        confirmPassInput = findViewById(R.id.input_con_pass);

        submitButton = findViewById(R.id.btn_changePass);

        // Pressing Done on the last field runs the same path as tapping the submit button.
        confirmPassInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Each field is revalidated on every keystroke, so errors appear and clear as the user
        // types.
        oldPassInput.addTextChangedListener(new PasswordActivity.FieldValidationWatcher(oldPassInput));
        newPassInput.addTextChangedListener(new PasswordActivity.FieldValidationWatcher(newPassInput));
        confirmPassInput.addTextChangedListener(new PasswordActivity.FieldValidationWatcher(confirmPassInput));
        new DashboardMenu(this, userKey);
        new BackgroundOperatorTask(this, userKey);
    }

    /**
     * Routes text changes to the validator for the field it was attached to, picked by view id.
     */
    private class FieldValidationWatcher implements TextWatcher {

        private final View view;

        private FieldValidationWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (view.getId()) {
                case R.id.input_old_pass:
                    validateOldPassword();
                    break;
                case R.id.input_new_pass:
                    validateNewPassword();
                    break;
                case R.id.input_con_pass:
                    validateConfirmPassword();
                    break;
                // No watcher is attached to a PIN field here, and pinInput is never looked up, so
                // this case is not reached from this screen.
                case R.id.et_pin:
                    validatePin();
                    break;
            }

        }
    }
}
