package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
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

public class ComplainNewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private NetworkChecker networkHelper;
    private TextInputLayout subjectLayout, complainLayout;
    private EditText subjectEdit, complainEdit;
    private Button sendButton;
    private String userName, deviceId, brandName, baseUrl, userKey, subject, message, encryptedData;
    private int userId, userType, lockStatus;
    private Boolean isConnected = false;

    private void requestFocusAndShowInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void cancelComplain(View view) {
        ComplainNewActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_new);

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec("New Complain");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("New Complain");
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = prefs.getInt("KEY_id", 0);
        userName = prefs.getString("KEY_userName", null);
        userType = prefs.getInt("KEY_type", 0);
        deviceId = prefs.getString("KEY_deviceId", null);
        brandName = prefs.getString("KEY_brand", null);
        baseUrl = prefs.getString("KEY_url", null);
        lockStatus = prefs.getInt("KEY_lock", 0);
        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);

        ImageView secureImage = toolbar.findViewById(R.id.image_view_secure);
        if(lockStatus == 1){
            secureImage.setImageResource(R.drawable.secure);
        } else {
            secureImage.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ComplainNewActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkHelper = new NetworkChecker(getApplicationContext());
        isConnected = networkHelper.isOnline();

        new DashboardMenu(ComplainNewActivity.this, userKey);

        subjectLayout = findViewById(R.id.input_layout_subject);
        complainLayout = findViewById(R.id.input_layout_complain);
        subjectEdit = findViewById(R.id.input_subject);
        complainEdit = findViewById(R.id.input_complain);
        sendButton = findViewById(R.id.btn_sendCoplain);

        // validate the fields while typing
        subjectEdit.addTextChangedListener(new ValidationWatcher(subjectEdit));
        complainEdit.addTextChangedListener(new ValidationWatcher(complainEdit));

        complainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });

    }

    public void submitComplain(View view) {

        if (!validateSubject()) {
            return;
        }

        if (!validateComplain()) {
            return;
        }

        networkHelper = new NetworkChecker(getApplicationContext());
        isConnected = networkHelper.isOnline();

        if (isConnected) {
            subject = subjectEdit.getText().toString();
            message = complainEdit.getText().toString();
            sendComplain();
        }
    }

    private void sendComplain() {

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("KEY_USERNAME", userName);
        postParam.put("KEY_USERLEVEL", String.valueOf(userType));
        postParam.put("SUBJECT", subject);
        postParam.put("MESSAGE", message);

        try {
            CryptoHelper crypto = new CryptoHelper();
            encryptedData = CryptoHelper.toHexString(crypto.encrypt(postParam.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/complainNew",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            CryptoHelper crypto = new CryptoHelper();
                            JSONObject dataObj = new JSONObject(new String(crypto.decrypt(response)));
                            int success = dataObj.getInt("success");
                            Intent intent;
                            if (success == 1) {
                                String msg = dataObj.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, ComplainActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                startActivity(intent);
                                ComplainNewActivity.this.finish();
                            } else if (success == 0) {
                                String msg = dataObj.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                intent = new Intent(ComplainNewActivity.this, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        RequestQueue rQueue = Volley.newRequestQueue(ComplainNewActivity.this);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);
    }

    private boolean validateSubject() {
        if (subjectEdit.getText().toString().trim().isEmpty()) {
            subjectLayout.setError("Enter Subject");
            requestFocusAndShowInput(subjectEdit);
            return false;
        } else {
            subjectLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateComplain() {
        if (complainEdit.getText().toString().trim().isEmpty()) {
            complainLayout.setError("Write your Complain");
            requestFocusAndShowInput(complainEdit);
            return false;
        } else {
            complainLayout.setErrorEnabled(false);
        }
        return true;
    }

    private class ValidationWatcher implements TextWatcher {

        private final View view;

        private ValidationWatcher(View view) {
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
                case R.id.input_subject:
                    validateSubject();
                    break;
                case R.id.input_complain:
                    validateComplain();
                    break;
            }
        }
    }
}
