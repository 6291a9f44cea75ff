/*
 * Lets the user redeem a card PIN to add balance, with a button that opens the distributor finder.
 * onCreate loads session values and the userKey extra, sets up tabs and the toolbar, and wires the
 * PIN field. Each edit re-validates the field, the keyboard's Done key presses the add button, and
 * the add button runs attemptAdd only if the device was online at start. attemptAdd validates,
 * then submitBalanceRequest packs the user id, user name and PIN into a map, encrypts the map's
 * string form as hex, and posts it with the user key and device id. The decrypted reply's success
 * code picks a toast and the next screen.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import app.recharge.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AddBalanceActivity extends AppCompatActivity {

    private Button addButton;
    private TextInputLayout inputLayout;
    private EditText cardPinInput;
    private Toolbar toolbar;
    /**
     * cardPin and encryptedData are rewritten by submitBalanceRequest just before each request is
     * built; getParams reads encryptedData from the field.
     */
    private String userName, deviceId, brand, url, cardPin = "", encryptedData;
    /**
     * userId defaults to 0 when the preference is missing and is sent as decimal text, so 42 is
     * sent as "42".
     */
    private int userId, userType;
    private int lock;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    private Boolean isOnline = false;


    /**
     * The soft-input mode is changed only when the view actually takes focus, so the keyboard is
     * forced open only for a focused field.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds and sends one balance request from the current PIN text. Callers go through
     * attemptAdd, so the PIN is already non-empty here.
     */
    private void submitBalanceRequest() {
        cardPin = cardPinInput.getText().toString();
        final Map<String, String> map = new HashMap<>();
        map.put("KEY_USERID", String.valueOf(userId));
        map.put("KEY_USERNAME", userName);
        map.put("KEY_CARDPIN", cardPin);
        try {
            // The request payload is sent encrypted
            CryptoHelper cryptoHelper = new CryptoHelper();
            // HashMap.toString produces "{key=value, ...}" in hash order, not insertion order.
            // Those characters are encrypted, and the resulting bytes are sent as a hex string.
            encryptedData = CryptoHelper.toHexString(cryptoHelper.encrypt(map.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/balance_add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed first so the non-cancellable dialog closes even if decryption
                        // or parsing throws.
                        progressDialog.dismiss();
                        try {

                            CryptoHelper cryptoHelper = new CryptoHelper();
                            String message = new String(cryptoHelper.decrypt(response));
                            JSONObject jsonObject = new JSONObject(message);
                            int success = jsonObject.getInt("success");
                            // Code 1 means the balance was added. The server's message still comes
                            // under the "error" key. The screen then returns to SecondActivity and
                            // finishes, so Back does not reopen the form.
                            if (success == 1) {
                                String error = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AddBalanceActivity.this, SecondActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                startActivity(intent);
                                finish();
                            } else if (success == 0) {
                                String error = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddBalanceActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddBalanceActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddBalanceActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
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

        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // 120000 ms timeout with one retry. A multiplier of 1.0 doubles the timeout for that retry
        // to 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        mRequestQueue.add(stringRequest);
    }

    /**
     * The request is sent only when validation passes; otherwise the field shows its error and
     * takes focus.
     */
    private void attemptAdd() {
        if (!validateCardPin()) {
            return;
        }
        submitBalanceRequest();
    }

    /**
     * The only rule is a non-empty PIN: "" sets "Enter Card PIN" and refocuses the field, while
     * "1" clears the error. Digits are enforced only through the number input type set in
     * onCreate.
     */
    private boolean validateCardPin() {
        if (cardPinInput.getText().toString().length() < 1) {
            inputLayout.setError("Enter Card PIN");
            focusAndShowKeyboard(cardPinInput);
            return false;
        } else {
            // Disabling the error removes both the message and the space reserved for it under the
            // field.
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Has the public void (View) shape that an android:onClick layout attribute calls. It uses the
     * online flag sampled in onCreate.
     */
    public void onClickBtnFindDistributor(View v) {
        if (isOnline) {
            Intent intent = new Intent(AddBalanceActivity.this, FindDistributorsActivity_Afer_Login.class);
            intent.putExtra("KEY_userKey", userKey);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set in onCreate from the launching intent and passed to each screen opened from here and to
     * the request parameters.
     */
    private String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Not cancellable, so only the request's response or error listener closes it.
        progressDialog.setCancelable(false);

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Add Balance");
        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator("Add Balance");
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("Reports");
        tabSpec3.setContent(R.id.tab2);
        tabSpec3.setIndicator("Reports");
        tabHost.addTab(tabSpec3);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Session values written elsewhere; missing ints read as 0 and missing strings as null.
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        url = sharedPreferences.getString("KEY_url", null);
        lock = sharedPreferences.getInt("KEY_lock", 0);
        userKey = this.getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        // 1 selects the secure icon; any other value, including the default 0, selects the
        // no-security icon.
        if (lock == 1) {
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
                Intent intent = new Intent(AddBalanceActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // NEW_TASK and CLEAR_TASK leave SecondActivity alone in a fresh task, removing
                // this screen from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        networkChecker = new NetworkChecker(getApplicationContext());
        // Read once here; the add and distributor buttons both use this stored value rather than
        // checking again.
        isOnline = networkChecker.isOnline();

        new DashboardMenu(this, userKey);
        new BackgroundOperatorTask(this, userKey);

        inputLayout = findViewById(R.id.input_layout_balance_amount);
        cardPinInput = findViewById(R.id.input_card_pin);
        // Shows a numeric keyboard for the PIN.
        cardPinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        addButton = findViewById(R.id.btn_balance_add);

        // Re-validates on every edit, so deleting the last digit shows the error at once.
        cardPinInput.addTextChangedListener(new AddBalanceActivity.PinTextWatcher(cardPinInput));
        cardPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Routes Done through the button so the same online check and validation
                    // apply.
                    addButton.performClick();
                    return true;
                }
                return false;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline) {
                    attemptAdd();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Runs validation after each edit of the view it was built for. Only afterTextChanged does any
     * work.
     */
    private class PinTextWatcher implements TextWatcher {

        private final View view;

        private PinTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The id check ties validation to the PIN field; only that field registers this
            // watcher.
            if (view.getId() == R.id.input_card_pin) {
                validateCardPin();
            }
        }
    }
}
