/*
 * Collects a phone number, a partner mode and an amount for one service, prices the request from
 * rates in the local database, and sends it encrypted to the server. onCreate reads the session
 * from shared preferences and the service from the intent, loads length limits, saved numbers and
 * modes from DatabaseHelper, and builds either radio buttons or a spinner for the modes. The
 * button runs fetchRate, which picks the amount range and number prefix, validates the inputs and
 * computes the cost. It then opens showConfirmDialog, optionally showPinConfirmDialog, and finally
 * submitRequest. These steps share state through instance fields that each step fills in for the
 * next.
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
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
 * Registers itself as the spinner's selection listener, but the chosen spinner position is read
 * directly in fetchRate at the time the button is pressed.
 */
public class NewRequestFlActivity0 extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private ProgressDialog progressDialog;
    private String deviceId = "";
    private String brandName = "";
    private String userName = "";
    private String userKey = "";
    private String serviceName = "";
    private String serviceCode = "";
    private String typeName = "";
    private String typeId = "";
    private String amount = "";
    private String number = "";
    private String prefix = "";
    private String range_json = "";
    private String countryId = "";

    /**
     * Each of these three flags enables its extra field only when it equals 1; fetchRate loads
     * them from the service requirements row.
     */
    private int pinRequired = 0;
    private int nidRequired = 0;
    private int senderNameRequired = 0;
    private int serviceId = 0;
    private int userId = 0;
    private int userLevel = 0;
    private int lockState = 0;

    private String serverUrl = "";

    /**
     * A maximum length of 0 disables the maximum check, because validateMaxNumberLength only tests
     * when it is above 0.
     */
    private int minNumberLength;
    private int maxNumberLength;
    /**
     * Filled from the range JSON in fetchRate; when no range applies they keep their earlier
     * values, which start at 0.
     */
    private int minAmount;
    private int maxAmount;

    /**
     * Price computed by fetchRate from the last matching rate row and shown in the confirmation
     * dialog.
     */
    private double cost;

    private DatabaseHelper dbHelper;
    private Toolbar toolbar;

    /**
     * Mode id of the chosen partner; for radio buttons this equals the button's view id, since
     * each button is given its mode id.
     */
    private int selectedTypeId;

    private TextInputLayout numberLayout, amountLayout;
    private TextView typeText;
    private LinearLayout radioLayout, springLayout;
    private AutoCompleteTextView numberInput;
    private EditText amountInput;
    private Button flexiButton;
    private Spinner spinner;
    private RadioGroup radioGroup;

    /**
     * Hex string of the encrypted payload; submitRequest sets it before queueing, and getParams
     * reads it when Volley sends the request.
     */
    private String encryptedData = "";
    private String pin = "";
    private String nid = "";
    private String senderName = "";

    private String typeLabel = "";
    private String[] prefixArray, numberArray, recentArray;
    /**
     * Prefix candidates for the number; "-1" is added first, then the prefixes from the database.
     */
    private final List<String> prefixList = new ArrayList<String>();
    private final List<String> numberList = new ArrayList<String>();
    private final List<String> recentList = new ArrayList<String>();
    private int recentCount = 0;
    private NetworkChecker networkChecker;
    /**
     * Set once in onCreate, so every later check reflects connectivity at the moment the screen
     * opened.
     */
    private Boolean isOnline = false;
    private EditText pinInput;

    /**
     * Parallel to partnerNames: the same index gives a mode id and its label, in the order the
     * mode query returned them.
     */
    private Integer[] partnerIds;
    private String[] partnerNames;
    private final List<Integer> partnerIdList = new ArrayList<>();
    private final List<String> partnerNameList = new ArrayList<>();

    private String serviceSettings = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_fl_0);

        dbHelper = new DatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Session values are stored by a login step elsewhere; missing strings come back as null
        // and missing ints as 0.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        brandName = pref.getString("KEY_brand", null);
        serverUrl = pref.getString("KEY_url", null);
        lockState = pref.getInt("KEY_lock", 0);

        Intent intent1 = getIntent();
        userKey = intent1.getStringExtra("KEY_userKey");
        serviceId = intent1.getIntExtra("KEY_serviceId", 0);
        serviceName = intent1.getStringExtra("KEY_serviceName");
        countryId = intent1.getStringExtra("KEY_countryId");

        //tab host is used to place multiple tabs in one activity
        TabHost host = findViewById(R.id.tabHost);
        host.setup();
        //tab
        TabHost.TabSpec spec = host.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        host.addTab(spec);
        //tab2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);

        ImageView image_secure = toolbar.findViewById(R.id.image_view_secure);
        // A lock value of 1 shows the secure icon; any other value shows the unsecured one.
        int imageResource = lockState == 1 ? R.drawable.secure : R.drawable.no_security;
        image_secure.setImageResource(imageResource);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewRequestFlActivity0.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so Back
                // cannot return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        //network checker
        networkChecker = new NetworkChecker(getApplicationContext());
        isOnline = networkChecker.isOnline();

        //dashBoard menu
        new DashboardMenu(this,userKey);

        // functions
        new BackgroundOperatorTask(this,userKey);

        typeText = findViewById(R.id.type_text);
        spinner = findViewById(R.id.spinnerType);
        radioGroup = findViewById(R.id.radio_group_fl_type);
        numberLayout = findViewById(R.id.input_layout_number);
        amountLayout = findViewById(R.id.input_layout_amount);

        numberInput = findViewById(R.id.input_number);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        amountInput = findViewById(R.id.input_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        flexiButton = findViewById(R.id.btn_flexi);
        radioLayout = findViewById(R.id.layout_radio);
        springLayout = findViewById(R.id.layout_spring);

        numberInput.addTextChangedListener(new ViewIdWatcher(numberInput));
        amountInput.addTextChangedListener(new ViewIdWatcher(amountInput));

        // Shows the current digit count in the error slot of the number field on every change, as
        // a live counter rather than an error.
        numberInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int len = numberInput.getText().toString().length();
                numberLayout.setError("Count: " + len);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = numberInput.getText().toString().length();
                numberLayout.setError("Count: " + len);
            }
        });

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the amount keyboard runs the same path as tapping the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    flexiButton.performClick();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        Cursor cursor0 = dbHelper.queryServiceSettings(String.valueOf(serviceId));
        if (cursor0.getCount() > 0) {
            // If several settings rows exist, the last one wins.
            while (cursor0.moveToNext()) {
                serviceSettings = cursor0.getString(0);
            }
        }

        // Short strings are treated as having no settings. If parsing throws before min_len is
        // read, both limits stay at 0, so any length passes.
        if (serviceSettings.length() > 4) {
            try {
                JSONObject object = new JSONObject(serviceSettings);
                if (object.has("min_len")) {
                    minNumberLength = object.getInt("min_len");
                } else {
                    minNumberLength = 1;
                }
                if (object.has("max_len")) {
                    // Without max_len the maximum stays 0 and is not checked.
                    maxNumberLength = object.getInt("max_len");
                }
            } catch (Throwable throwable) {

            }
        } else {
            minNumberLength = 1;
        }

        // NUMBER INPUT SUGGESTIONS

        Cursor cursor21 = dbHelper.queryNumbers();
        if (cursor21.getCount() > 0) {
            while (cursor21.moveToNext()) {
                String s1 = cursor21.getString(0);
                numberList.add(s1);
            }

            if (numberList!=null){
                numberArray = numberList.toArray(new String[numberList.size()]);
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, numberArray);
                // Suggestions appear only after 5 characters have been typed.
                numberInput.setThreshold(5);
                numberInput.setAdapter(adapter1);
            }
        }

        // TYPE SUGGESTION

        partnerIdList.clear();
        partnerNameList.clear();
        Cursor cursor2 = dbHelper.queryModes(String.valueOf(serviceId));
        if (cursor2.getCount() > 0) {
            while (cursor2.moveToNext()) {
                int modeId = cursor2.getInt(0);
                String modeName = cursor2.getString(1);

                partnerIdList.add(modeId);
                partnerNameList.add(modeName);
            }
        }

        // One to three modes are shown as radio buttons; four or more switch to the spinner. With
        // no modes neither is filled.
        if (partnerIdList.size() > 0 && partnerIdList.size() < 4) {

            partnerIds = partnerIdList.toArray(new Integer[partnerIdList.size()]);
            partnerNames= partnerNameList.toArray(new String[partnerNameList.size()]);

            for (int ic = 0; ic < partnerIds.length; ic++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setId(partnerIds[ic]);
                radioButton.setText(partnerNames[ic]);
                // A mode whose id is 1 starts selected; when only one mode exists it is selected
                // and locked so the user cannot clear it.
                radioButton.setChecked(partnerIds[ic]==1);
                if (partnerIds.length==1){
                    radioButton.setChecked(true);
                    radioButton.setEnabled(false);
                }
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, 0, 20, 0);
                radioGroup.addView(radioButton, params);
            }
        }
        else if (partnerIdList.size() > 3) {
            partnerIds = partnerIdList.toArray(new Integer[partnerIdList.size()]);
            partnerNames = partnerNameList.toArray(new String[partnerNameList.size()]);

            radioLayout.setVisibility(View.GONE);
            springLayout.setVisibility(View.VISIBLE);

            // The spinner starts on its first entry, so fetchRate always finds a position to index
            // partnerIds with.
            typeText.setText("Select Partner : ");
            spinner.setOnItemSelectedListener(this);
            ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence> (this, android.R.layout.simple_spinner_item, partnerNames);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter2);
        }

        flexiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline) {
                    fetchRate();
                } else {
                    Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private class ViewIdWatcher implements TextWatcher {
        private final View view;
        private ViewIdWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        public void afterTextChanged(Editable s) {
            view.getId();
        }
    }

    /**
     * Checks that the amount parses as an int and meets the minimum; a blank amount is counted as
     * 0, so it fails whenever minAmount is above 0.
     */
    private boolean validateMinAmount() {
        boolean valid = true;
        try {
            if (isValidText(amountInput.getText().toString().trim())) {
                Integer.parseInt(amountInput.getText().toString());
            }
        } catch (NumberFormatException e) {
            amountLayout.setError("Enter valid Amount");
            focusAndShowInput(amountInput);
            return false;
        }
        // The input type limits the field to digits, and a value too large for an int was refused
        // above.
        if (minAmount > 0) {
            int amount = 0;
            if (isValidText(amountInput.getText().toString().trim())) {
                amount = Integer.parseInt(amountInput.getText().toString());
            }
            if (amount < minAmount) {
                amountLayout.setError("Minimum Amount " + minAmount);
                focusAndShowInput(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
        } else {
            // With no minimum set, the amount must still be present and greater than zero.
            if (!isValidText(amountInput.getText().toString().trim()) || Integer.parseInt(amountInput.getText().toString()) <= 0) {
                amountLayout.setError("Enter valid Amount");
                focusAndShowInput(amountInput);
                return false;
            }
        }
        return valid;
    }

    /**
     * Compares the amount with maxAmount; for example, with a range of 10 to 1000, an amount of
     * 1500 fails with "Maximum Amount 1000".
     */
    private boolean validateMaxAmount() {
        boolean valid = true;
        // The maximum is checked when a range is set. With no range (both zero), only a non-blank
        // amount is required, whatever its size.
        if (minAmount > 0 || maxAmount > 0) {
            int amount = 0;
            if (isValidText(amountInput.getText().toString().trim())) {
                amount = Integer.parseInt(amountInput.getText().toString());
            }
            if (amount > maxAmount) {
                amountLayout.setError("Maximum Amount " + maxAmount);
                focusAndShowInput(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
        } else {
            if (!isValidText(amountInput.getText().toString().trim())) {
                amountLayout.setError("Enter valid Amount");
                focusAndShowInput(amountInput);
                return false;
            }
        }
        return valid;
    }

    /**
     * A minimum of 0 or 1 passes any non-empty number, and 0 also passes an empty one.
     */
    private boolean validateMinNumberLength() {
        if (numberInput.getText().toString().length() < minNumberLength) {
            numberLayout.setError("Minimum " + minNumberLength + " digit");
            focusAndShowInput(numberInput);
            return false;
        } else {
            numberLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateMaxNumberLength() {
        if (maxNumberLength > 0) {
            if (numberInput.getText().toString().length() > maxNumberLength) {
                numberLayout.setError("Maximum " + maxNumberLength + " digit");
                focusAndShowInput(numberInput);
                return false;
            } else {
                numberLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Rejects null, blank text, and the literal string "null".
     */
    private boolean isValidText(String string) {
        return (string != null && !string.trim().isEmpty() && string.trim().length() > 0 && !string.equals("null"));
    }

    private void focusAndShowInput(View v) {
        // The keyboard is forced visible only when the field actually took focus.
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Prices the request and opens the confirmation dialog only when every step succeeds. The
     * order matters: requirements and range must be loaded before validation, and validation must
     * pass before the prefix and rate lookup, which parse the amount.
     */
    private void fetchRate() {
        Cursor cursor = dbHelper.queryServiceRequirements(String.valueOf(serviceId));
        if (cursor.getCount() > 0) {
            // Only the last requirements row is kept.
            while (cursor.moveToNext()) {
                pinRequired = cursor.getInt(0);
                nidRequired = cursor.getInt(1);
                senderNameRequired = cursor.getInt(2);
                range_json = cursor.getString(3);
                serviceCode = cursor.getString(4);
            }
        } else {
            Toast.makeText(getApplicationContext(),"Service Not Available.",Toast.LENGTH_LONG).show();
        }

        number = numberInput.getText().toString();
        amount = amountInput.getText().toString();

        // This mirrors the layout choice in onCreate: with more than three modes the spinner holds
        // the selection, otherwise the radio group does.
        if (partnerIdList.size() > 3) {
            int selectedPosition = spinner.getSelectedItemPosition();
            selectedTypeId = partnerIds[selectedPosition];
            typeLabel = partnerNames[selectedPosition];
            typeId = String.valueOf(selectedTypeId);
        } else {
            selectedTypeId = radioGroup.getCheckedRadioButtonId();
            // Find the radiobutton by returned id
            RadioButton radioButton = (RadioButton) radioLayout.findViewById(selectedTypeId);
            // With no radio button checked the id is -1, the lookup returns null, and the user is
            // asked to choose.
            if (radioButton == null) {
                Toast.makeText(getApplicationContext(),"Select Partner.",Toast.LENGTH_SHORT).show();
                return;
            }
            typeLabel = radioButton.getText().toString();
            typeId = String.valueOf(selectedTypeId);
        }
        typeName = typeLabel;

        // Ranges are keyed by mode id, with "-1" as the fallback for all modes. For example,
        // {"5":{"min":10,"max":1000}} with mode 5 gives a range of 10 to 1000. An entry without
        // both min and max leaves the range unchanged.
        if (range_json.length() > 4) {
            JSONObject object = null;
            try {
                object = new JSONObject(range_json);
                if (object.has(String.valueOf(selectedTypeId))) {
                    JSONObject jsonObject = object.optJSONObject(String.valueOf(selectedTypeId));
                    if (jsonObject.has("min") && jsonObject.has("max")) {
                        minAmount = jsonObject.getInt("min");
                        maxAmount = jsonObject.getInt("max");
                    }
                } else if (object.has("-1")) {
                    JSONObject jsonObject = object.optJSONObject("-1");
                    if (jsonObject.has("min") && jsonObject.has("max")) {
                        minAmount = jsonObject.getInt("min");
                        maxAmount = jsonObject.getInt("max");
                    }
                }
            } catch (Throwable e) {
                System.out.println("Throwable =================>>> " + e);
            }
        }

        // The checks run in this order and stop at the first failure, so only one field shows an
        // error at a time.
        if (!validateMinNumberLength()) return;
        if (!validateMaxNumberLength()) return;
        if (!validateMinAmount()) return;
        if (!validateMaxAmount()) return;

        // Service code "3" or any country other than "-2" skips the prefix lookup and uses the
        // wildcard "-1".
        if (serviceCode.equals("3") || !countryId.equals("-2")) {
            prefix = "-1";
        } else {
            prefix = "";

            Cursor cursor3 = dbHelper.queryPrefixes(String.valueOf(serviceId), typeId);
            prefixList.add("-1");
            if (cursor3.getCount() > 0) {
                while (cursor3.moveToNext()) {
                    String prefix0 = cursor3.getString(0);
                    prefixList.add(prefix0);
                }
                prefixArray = prefixList.toArray(new String[prefixList.size()]);
                System.out.println("prefixArray =================>>> " + Arrays.toString(prefixArray));

                String numberString = number;
                int len = number.length();

                // drop trailing digits one at a time until what is left matches a known prefix
                boolean isFound = false;
                // The first pass already removes one digit, so the full number is never compared.
                // For example, with prefix "017", the number "01712345678" is shortened until
                // "017" matches. If nothing matches, prefix stays empty.
                for (int c = 0; c < len && !isFound; c++) {
                    numberString = numberString.substring(0, numberString.length() - 1);
                    for (int i = 0; i < prefixArray.length; i++) {
                        if (prefixArray[i].equals(numberString)) {
                            prefix = numberString;
                            isFound = true;
                            break;
                        }
                    }
                }
            }
        }

        // Operator "-2" here matches the KEY_OPERATOR sent in submitRequest.
        Cursor cursor1 = dbHelper.queryRateDetailsForCategory(String.valueOf(serviceId), typeId, prefix, countryId, "-2");
        if (cursor1.getCount() > 0) {
            while (cursor1.moveToNext()) {
                double base_rate = cursor1.getDouble(0);
                double commission = cursor1.getDouble(1);
                double margin = cursor1.getDouble(2);
                int required = cursor1.getInt(3);

                // The amount is known to parse because validateMinAmount and validateMaxAmount
                // passed. For example, amount 100, base rate 1.2, commission 2 and margin 1 give
                // 120 - 2.4 + 1.2 = 118.8. When several rows match, the last one sets cost.
                int amt = Integer.parseInt(amount);
                double base_amount = amt * base_rate;
                double commission_amount = base_amount * commission / 100;
                double margin_amount = base_amount * margin / 100;
                cost = base_amount - commission_amount + margin_amount;

            }

            showConfirmDialog();
        } else {
            Toast.makeText(getApplicationContext(),"Rate Not Available.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the number, amount, mode and cost for approval; it is cancellable only through its own
     * buttons.
     */
    private void showConfirmDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog1);
        dialog.setCancelable(false);
        dialog.show();

        TextView serviceNameText = dialog.findViewById(R.id.textView);
        TextView numberText = dialog.findViewById(R.id.text_number);
        TextView amountText = dialog.findViewById(R.id.text_amount);
        TextView typeNameText = dialog.findViewById(R.id.text_type);
        TextView costText = dialog.findViewById(R.id.text_cost);
        Button confirm = dialog.findViewById(R.id.btn_confirm);
        Button cancel = dialog.findViewById(R.id.btn_cancel);

        serviceNameText.setText(serviceName);
        numberText.setText(number);
        amountText.setText(amount);
        typeNameText.setText(typeName);
        costText.setText(String.valueOf(cost));

        // When any extra detail is needed, the button leads to a second dialog instead of sending.
        if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
            confirm.setText("Next");
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
                    showPinConfirmDialog();
                } else {
                    if (isOnline) {
                        submitRequest();
                    } else {
                        Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the PIN, and for large amounts the ID number and sender name, before sending. The
     * amount is parsed again here because validation already proved it is an int.
     */
    private void showPinConfirmDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();

        LinearLayout layoutPin = dialog.findViewById(R.id.ll_pin);
        LinearLayout layoutNID = dialog.findViewById(R.id.ll_v_id);
        LinearLayout layoutSenderName = dialog.findViewById(R.id.ll_sender_name);

        pinInput = dialog.findViewById(R.id.et_pinRequired);
        final EditText nidText = dialog.findViewById(R.id.et_NID);
        final EditText senderNameText = dialog.findViewById(R.id.et_NID_name);

        Button confirm2 = dialog.findViewById(R.id.btn_confirm);
        Button cancel2 = dialog.findViewById(R.id.btn_cancel);

        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only, with no sign or decimal point.
        pinInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
        nidText.setInputType(InputType.TYPE_CLASS_NUMBER);
        nidText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        pinInput.requestFocus();

        int mAmount = Integer.parseInt(amount);

        if (pinRequired == 1) {
            layoutPin.setVisibility(View.VISIBLE);
        }
        // The ID and sender fields appear only from 5000 upward; for example, 5000 with
        // nidRequired 1 shows the ID field, and 4999 does not.
        if (mAmount > 4999 & nidRequired == 1) {
            layoutNID.setVisibility(View.VISIBLE);
        }
        if (mAmount > 4999 & senderNameRequired == 1) {
            layoutSenderName.setVisibility(View.VISIBLE);
        }

        confirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields not asked for keep their current values, which are empty unless an
                // earlier submission on this screen set them.
                if (pinRequired == 1) {
                    pin = pinInput.getText().toString();
                }
                if (mAmount > 4999 && nidRequired == 1) {
                    nid = nidText.getText().toString();
                }
                if (mAmount > 4999 && senderNameRequired == 1) {
                    senderName = senderNameText.getText().toString();
                }

                dialog.dismiss();
                if (isOnline) {
                    submitRequest();
                } else {
                    Toast.makeText(getApplicationContext(),"No Internet Connection.",Toast.LENGTH_LONG).show();
                }
            }
        });

        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the request from the fields filled in by the earlier steps, encrypts it, and posts it
     * with a progress dialog that every response path dismisses.
     */
    private void submitRequest() {

        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERID", String.valueOf(userId));
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_NUMBER", number);
        params.put("KEY_AMOUNT", amount);
        params.put("KEY_TYPE", typeId);
        params.put("KEY_COUNTRY", countryId);
        params.put("KEY_OPERATOR", "-2");
        params.put("KEY_PIN", pin);
        params.put("KEY_NID", nid);
        params.put("KEY_SENDER", senderName);

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // The payload is the HashMap's toString text, of the form {KEY_A=value, KEY_B=value},
            // and the entry order is not fixed.
            byte[] encryptedBytes = cryptoHelper.encrypt(params.toString());
            encryptedData = CryptoHelper.toHexString(encryptedBytes);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
        }

        progressDialog.show();
        // Sent as form fields: the user key and device id in plain form, and everything else
        // inside KEY_DATA.
        String getUrl = serverUrl + "/request";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    CryptoHelper cryptoHelper = new CryptoHelper();
                    // The server reply is decrypted first and then parsed as JSON with an integer
                    // "success" code.
                    byte[] encryptedBytes = cryptoHelper.decrypt(s);
                    String decryptedString = new String(encryptedBytes);
                    JSONObject jsonObject = new JSONObject(decryptedString);

                    int jsonObjectSuccess = jsonObject.getInt("success");
                    // Code 1 means the request was accepted. The "error" text is shown as the
                    // confirmation message, and the number is saved as a recent suggestion.
                    if (jsonObjectSuccess == 1) {
                        String jsonObjectError = jsonObject.getString("error");

                        Toast.makeText(getApplicationContext(), jsonObjectError, Toast.LENGTH_SHORT).show();

                        // Deleting the number before inserting it again keeps one copy and puts it
                        // at the point where new rows are added.
                        if (numberArray != null) {
                            for (String item : numberArray) {
                                if (item.equals(number)) {
                                    dbHelper.deleteNumber(item);
                                }
                            }
                        }

                        Cursor cursor21 = dbHelper.queryNumbers();
                        if (cursor21.getCount() > 0) {
                            while (cursor21.moveToNext()) {
                                String s1 = cursor21.getString(0);
                                recentList.add(s1);
                            }

                            recentArray = recentList.toArray(new String[recentList.size()]);
                            recentCount = recentArray.length;
                        }

                        // Above 500 saved numbers, the first row the query returns is removed
                        // before the new one is added.
                        if (recentCount > 500) {
                            dbHelper.deleteNumber(recentArray[0]);
                        }

                        dbHelper.insertNumber(number);

                        Intent intent = new Intent(NewRequestFlActivity0.this, SecondActivity.class);
                        intent.putExtra("KEY_userKey", userKey);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (jsonObjectSuccess == 0) {
                        String jsonObjectError = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(),jsonObjectError,Toast.LENGTH_LONG).show();
                    } else if (jsonObjectSuccess == 2) {
                        Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(NewRequestFlActivity0.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (jsonObjectSuccess == 3) {
                        Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(NewRequestFlActivity0.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(NewRequestFlActivity0.this, FakeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),volleyError.toString(),Toast.LENGTH_LONG).show();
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

        // A new queue is created for each submission.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The timeout is 120000 ms, which is 2 minutes, and a single attempt, so the server
        // receives the request at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Intentionally empty: fetchRate reads the spinner's position directly, so no state is updated
     * here.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
