/*
 * Lets the user buy a balance card for a number by entering the number and an amount, confirming
 * them with a PIN in a dialog, and posting an encrypted request to serverUrl + "/balanceCard_add".
 * Control runs from the buy button (or Done on the amount field) through the connectivity check,
 * validateAndConfirm, showConfirmDialog and validatePin to submitBalanceCard and then the Volley
 * callbacks. Numbers saved in the local database feed the autocomplete. After a successful
 * purchase the number is deleted and reinserted in that table, which is trimmed once it holds more
 * than 500 rows. The user is then sent to SecondActivity. Settings come from the "MyPref"
 * preferences, and connectivity is checked only once, in onCreate.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class BalanceCardActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DatabaseHelper database;

    private ProgressDialog progressDialog;
    private NetworkChecker connectionChecker;
    /**
     * Set once in onCreate and never refreshed, so a connection gained or lost later is not seen
     * by the buy or confirm buttons.
     */
    private Boolean connected = false;

    private TextInputLayout numberLayout;
    private TextInputLayout amountLayout;

    private AutoCompleteTextView numberInput;
    private EditText amountInput;
    private Button buyButton;

    private int lockState;
    /**
     * Stays 0 until a successful response finds saved numbers; it then holds the number of rows
     * read back.
     */
    private int count =0;

    private final List<String> cardNumbers = new ArrayList<>();
    private final List<String> cardNumbersFetched = new ArrayList<>();
    /**
     * fetchedNumbers is filled from the table after a successful purchase; cachedNumbers is the
     * snapshot taken in onCreate that feeds the autocomplete and the duplicate removal.
     */
    private String[] fetchedNumbers;
    private String[] cachedNumbers;

    private String brand = "";
    private String userKey = "";
    private String deviceId = "";
    private String userName = "";
    private final String numberLabel = "";
    private final String edtHint = "";
    private String cardNumber;
    private String amount = "";
    private final String cardAmount = "";

    private int userId;
    private int userType;
    private EditText pinInput;
    private String userPin = "";
    private final String dialogBrand = "";
    private final String dialogTitle = "";
    private final String dialogMessage = "";
    private String serverUrl = "";
    private final String errAmount = "";
    private final String errNumber = "";
    private final String toastMsg = "";

    /**
     * Written by submitBalanceCard before the request is queued, and read later by getParams when
     * Volley builds the request body.
     */
    private String encryptedData = "";

    /**
     * The soft keyboard mode is changed only when the view actually takes focus.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Packs the user id, name, card number, amount and PIN into one map. It encrypts the map's
     * toString form, hex-encodes the result and posts it, then handles the reply.
     */
    private void submitBalanceCard() {

        Map<String, String> params = new HashMap();
        params.put("KEY_USERID",String.valueOf(userId));
        params.put("KEY_USERNAME",userName);
        params.put("KEY_NUMBER", cardNumber);
        params.put("KEY_AMOUNT", amount);
        params.put("KEY_USERPIN", userPin);

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // HashMap.toString gives a "{KEY=value, ...}" string whose entry order follows
            // hashing, not the order of the put calls.
            String input = params.toString();
            encryptedData = CryptoHelper.toHexString(cryptoHelper.encrypt(input));
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        // Shown before the request is queued; both the success and the error listeners dismiss it.
        progressDialog.show();

        Request<String> strReq = new StringRequest(Request.Method.POST,
                serverUrl + "/balanceCard_add", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    // The reply is decrypted before it is parsed as JSON; a failure in either
                    // step, or a missing key, lands in the catch below.
                    String result = new String(cryptoHelper.decrypt(response));

                    JSONObject jObj = new JSONObject(result);
                    // The status code is read from "success": 1 means done, 0 means a refused
                    // request with a message, and any other value leads to FakeActivity.
                    int error = jObj.getInt("success");

                    if (error == 1) {

                        // The message shown on success is also read from the "error" key.
                        String restMsg = jObj.getString("error");

                        Toast.makeText(getApplicationContext(), restMsg, Toast.LENGTH_SHORT).show();

                        // Removes any earlier copy of this number so the insert below does not
                        // store it twice; cachedNumbers is null when the table was empty at
                        // onCreate.
                        if (cachedNumbers!=null){
                            for (String cachedNumber : cachedNumbers) {
                                if (cachedNumber.equals(cardNumber)) {
                                    database.deleteBalanceNumber(cachedNumber);
                                }
                            }
                        }

                        // The table is read after the deletion, so the count does not include the
                        // number just removed.
                        Cursor cursor = database.getBalanceNumbers();

                        if (cursor.getCount()>0) {
                            while (cursor.moveToNext()) {
                                String number = cursor.getString(0);
                                cardNumbers.add(number);
                            }
                            fetchedNumbers = cardNumbers.toArray(new String[cardNumbers.size()]);
                            count = fetchedNumbers.length;
                        }

                        // Only more than 500 rows triggers a delete of the first row returned. For
                        // example, with 501 rows one is deleted and one inserted, leaving 501;
                        // with 500 rows nothing is deleted and the insert makes 501. When the
                        // table is empty, count stays 0 and fetchedNumbers is never indexed.
                        if (count > 500) {
                            database.deleteBalanceNumber(fetchedNumbers[0]);
                        }

                        database.insertBalanceNumber(cardNumber);

                        // Unlike the toolbar home button, no task-clearing flags are set; finish()
                        // removes this screen from the back stack instead.
                        Intent in = new Intent(BalanceCardActivity.this,SecondActivity.class);
                        in.putExtra("KEY_userKey",userKey);
                        startActivity(in);
                        finish();

                    }else if(error == 0){

                        String errorMsg = jObj.getString("error");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }else {
                        // Codes 2 and 3 and any other unknown code each show a toast and then open
                        // FakeActivity with the task cleared; only the toast text differs.
                        if (error == 2) {

                            Toast.makeText(getApplicationContext()," Time Out. ", Toast.LENGTH_LONG).show();

                            Intent fakeIntent = new Intent(BalanceCardActivity.this,FakeActivity.class);
                            fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(fakeIntent);

                        } else if (error == 3) {

                            Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();

                            Intent fakeIntent = new Intent(BalanceCardActivity.this,FakeActivity.class);
                            fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(fakeIntent);

                        }else {
                            Toast.makeText(getApplicationContext()," Time Out. ", Toast.LENGTH_LONG).show();

                            Intent fakeIntent = new Intent(BalanceCardActivity.this,FakeActivity.class);
                            fakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(fakeIntent);
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and the 120 s timeout arrive here, where the only action is a
                // toast.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap();
                // Only the user key, the device id and the encrypted blob are sent as form fields;
                // the card details travel only inside KEY_DATA.
                params.put("KEY_USERKEY",userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA",encryptedData);
                return params;
            }

        };

        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // The single attempt can wait 120000 ms, so the card is never requested twice.
        int socketTimeout = 120000; // 120 seconds
        // Zero retries: the request is sent once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        requestQueue.add(strReq);
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Each call builds a new
     * dialog and points pinInput at that dialog's field, which validatePin and the confirm handler
     * then read.
     */
    private void showConfirmDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(BalanceCardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_balance_card_confirm);
        dialog.setCancelable(false);
        dialog.show();

        TextView text_number = dialog.findViewById(R.id.text_number);
        TextView text_amount = dialog.findViewById(R.id.text_amount);

        pinInput = dialog.findViewById(R.id.et_pin_code);
        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);

        pinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                view.setBackgroundResource(
                        focused ? R.drawable.edit_text_focused: R.drawable.edit_text_normal);
            }
        });

        text_number.setText(cardNumber);
        text_amount.setText(amount);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard before the PIN is validated; a failed check shows it again
                // through focusAndShowKeyboard.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (!validatePin()) {
                    return;
                } else {

                    // Uses the connectivity value taken in onCreate; when it is false the dialog
                    // stays open with the PIN kept.
                    if(connected) {

                        dialog.dismiss();
                        // The PIN must be stored before submitBalanceCard, because that method
                        // reads the field.
                        userPin = pinInput.getText().toString();
                        submitBalanceCard();

                    }else{
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Copies both inputs into fields first, since the dialog and the request read them. The amount
     * is checked only when the number passes, so at most one error is shown per tap.
     */
    private void validateAndConfirm() {
        cardNumber = numberInput.getText().toString();
        amount = amountInput.getText().toString();
        if (!validateNumber()) {
            return;
        }
        if (!validateAmount()) {
            return;
        }else{
            showConfirmDialog();
        }
    }

    private boolean validatePin() {
        if (pinInput.getText().toString().length() < 1) {
            pinInput.setError("Enter PIN/Code");
            focusAndShowKeyboard(pinInput);
            return false;
        } else {
            pinInput.setError(null);
        }
        return true;
    }

    /**
     * Only length is checked: 8 characters fail and 9 or more pass. The field accepts digits only.
     */
    private boolean validateNumber() {
        int number=numberInput.getText().toString().length();

        if (number < 9) {
            numberLayout.setError(getString(R.string.err_msg_number));
            focusAndShowKeyboard(numberInput);
            return false;
        } else {
            numberLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Only emptiness is checked; any non-empty digit string passes.
     */
    private boolean validateAmount() {
        int amount=amountInput.getText().toString().length();

        if (amount < 1) {
            amountLayout.setError(getString(R.string.err_msg_amount));
            focusAndShowKeyboard(amountInput);
            return false;
        } else {
            amountLayout.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_card);

        database = new DatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        TabHost host = findViewById(R.id.tabHost);

        host.setup();
        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Balance Cards");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Balance Cards");

        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");

        host.addTab(spec);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId",null);
        brand = sharedPreferences.getString("KEY_brand",null);
        serverUrl = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView image_view = toolbar.findViewById(R.id.image_view_secure);

        if (lockState==1){
            image_view.setImageResource(R.drawable.secure);
        }else {
            image_view.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in2 = new Intent(BalanceCardActivity.this,SecondActivity.class);
                in2.putExtra("KEY_userKey",userKey);
                in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in2);
            }
        });

        connectionChecker = new NetworkChecker(getApplicationContext());
        connected = connectionChecker.isOnline();

        new DashboardMenu(BalanceCardActivity.this,userKey);
        // Both objects are created without keeping a reference; only their construction matters
        // here.
        new BackgroundOperatorTask(BalanceCardActivity.this,userKey);

        numberLayout = findViewById(R.id.input_layout_balance_number);
        amountLayout = findViewById(R.id.input_layout_balance_amount);

        numberInput = findViewById(R.id.input_balance_number);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        amountInput = findViewById(R.id.input_balance_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        buyButton = findViewById(R.id.btn_balance_buy);

        numberInput.addTextChangedListener(new InputWatcher(numberInput));
        amountInput.addTextChangedListener(new InputWatcher(amountInput));

        // Pressing Done on the amount keyboard follows the same path as tapping the buy button.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        buyButton.performClick();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // Saved numbers are read once here; the autocomplete does not change while this screen is
        // open.
        Cursor cursor = database.getBalanceNumbers();

        if (cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                String numbersList = cursor.getString(0);
                cardNumbersFetched.add(numbersList);
            }

            if (cardNumbersFetched !=null){
                // The array is kept in cachedNumbers so a later successful purchase can find and
                // delete an earlier copy of the number.
                cachedNumbers = cardNumbersFetched.toArray(new String[cardNumbersFetched.size()]);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>
                        (this, android.R.layout.select_dialog_item, cachedNumbers);
                numberInput.setThreshold(5);//suggestions start after five characters
                numberInput.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
            }
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation starts only when the onCreate check found a connection.
                if(connected){
                    validateAndConfirm();
                }else{
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * One watcher is attached to each input field. Each edit revalidates the field the watcher
     * belongs to, so error messages appear and clear while typing.
     */
    private class InputWatcher implements TextWatcher {

        private final View view;

        private InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for edits in either field and always shows the number field's current length
            // after the padded label, e.g. "Mobile Number ... 9".
            numberLayout.setHint("Mobile Number                                  "+
                    numberInput.getText().toString().length());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Dispatches on the view id given to this watcher, so the number and amount fields
            // each rerun only their own check.
            switch (view.getId()) {
                case R.id.input_balance_number:
                    validateNumber();
                    break;
                case R.id.input_balance_amount:
                    validateAmount();
                    break;
            }
        }
    }
}
