/*
 * Sells a recharge pack for one operator: it fetches the operator's pack amounts from a server,
 * lets the user pick one and enter a phone number, prices it from local rate tables and submits
 * the purchase. onCreate reads the session from shared preferences and the intent, builds the
 * screen, calls loadPackAmounts when online and reads the service's requirement flags. A pack
 * click opens a number dialog whose Done key and Ok button both validate the number, match its
 * prefix, compute totalCost and open showConfirmDialog, which leads to showExtraDetailsDialog or
 * straight to submitPackRequest. The chosen amount, number, cost, extra inputs and requirement
 * flags live in fields shared across these steps. Both server calls encrypt a parameter map, send
 * it as hex in a POST form and branch on the decrypted reply's "success" code.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import app.recharge.AmountPack;
import app.recharge.AmountPackAdapter;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each step runs on the main thread: dialog listeners and Volley callbacks update the same fields,
 * so values such as amount and number hold whatever the latest pack click and number entry set.
 */
public class NewRequestForPackActivity_11 extends AppCompatActivity {

    /**
     * userId, userLevel and lockStatus come from the "MyPref" preferences, defaulting to 0;
     * serviceId comes from the intent, also defaulting to 0.
     */
    private int userId, userLevel, serviceId, lockStatus;
    /**
     * url is the server base; both requests append a path to it ("/pkgAmountList" and "/request").
     */
    private String brand, balance, url, userName, deviceId, serviceName, operatorId, operatorName, userKey;
    /**
     * The three *Required flags are filled from the service requirements query at the end of
     * onCreate; a value of 1 means the matching extra input is collected before submitting.
     */
    private int numberMinLength, numberMaxLength, pinRequired, vIdRequired, senderNameRequired;
    private double totalCost;
    private Toolbar toolbar;
    private GridLayoutManager gridLayout;
    private String amount;
    /**
     * Parallel arrays filled from the pack list reply; index i in each refers to the same pack,
     * and the grid position of a click indexes straight into them.
     */
    private String[] amounts, descriptions, amountIds;
    /**
     * Hex strings of the encrypted parameter maps, built just before each request and read later
     * inside the request's getParams override.
     */
    private String packListRequestData, packRequestData;
    private TextInputLayout numberLayout;
    private ProgressDialog progressDialog;
    private RecyclerView amountRecycler;
    private AmountPackAdapter amountAdapter;
    /**
     * Backing list for the grid adapter; loadPackAmounts appends one AmountPack per reply entry,
     * in the same order as amounts and descriptions.
     */
    private ArrayList<AmountPack> amountItems;
    private DatabaseHelper databaseHelper;
    private NetworkChecker connectionManager;
    private final String typeCode = "1";
    private String number = "";
    private String pin = "";
    private String nid = "";
    private String senderName = "";
    private final List<String> pendingStrings = new ArrayList<>();
    private final List<Integer> pendingIntegers = new ArrayList<>();
    private final List<Integer> pendingCodes = new ArrayList<>();
    /**
     * A snapshot taken once in onCreate; showConfirmDialog reuses this value and does not recheck
     * the connection.
     */
    private Boolean isOnline = false;
    /**
     * Prefixes read from the database are appended here on each number submission, then copied
     * into the prefixes array for matching.
     */
    private final List<String> prefixListItems = new ArrayList<>();
    /**
     * Set by the prefix search; stays null when no prefix matches, and is then passed as is to the
     * rate query.
     */
    private String matchedPrefix;
    private String[] prefixes;
    /**
     * Kept as fields because the dialog's listeners, validateNumber and the keyboard helper all
     * reach the current number dialog and its input through them.
     */
    private AlertDialog numberDialog;
    private EditText numberInput;

    /**
     * The requirement flags are read last, after the listeners are attached, so they are set
     * before any pack click can lead to showConfirmDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_for_pack_activity2);
        databaseHelper = new DatabaseHelper(this);

        amountItems = new ArrayList<>();

        // Session values are stored by other screens; getString returns null for any key that was
        // never written.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        brand = pref.getString("KEY_brand", null);
        balance = pref.getString("KEY_balance", null);
        url = pref.getString("KEY_url", null);
        lockStatus = pref.getInt("KEY_lock", 0);

        // The caller supplies which service and operator this screen sells; userKey is also passed
        // back when returning to SecondActivity.
        Intent mIntent = getIntent();
        userKey = mIntent.getStringExtra("KEY_userKey");
        serviceId = mIntent.getIntExtra("KEY_serviceId", 0);
        serviceName = mIntent.getStringExtra("KEY_serviceName");
        operatorId = mIntent.getStringExtra("KEY_operatorId");
        operatorName = mIntent.getStringExtra("KEY_operatorName");

        // Two tabs: the first is labelled with the service name and holds the pack grid, the
        // second is labelled "Reports".
        final TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(serviceName);
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(serviceName);
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("Reports");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Reports");
        tabHost.addTab(tabSpec);

        // Setup Toolbar
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        // Lock Image set
        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        imageView.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);

        // Home button in Toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home arrow opens SecondActivity with the user key and clears the task, so back does
        // not return here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(NewRequestForPackActivity_11.this, SecondActivity.class);
                mIntent.putExtra("KEY_userKey", userKey);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
            }
        });

        // One shared non-cancelable progress dialog is shown by both requests and dismissed in
        // their success and error callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        connectionManager = new NetworkChecker(getApplicationContext());
        isOnline = connectionManager.isOnline();

        new DashboardMenu(NewRequestForPackActivity_11.this, userKey);
        new BackgroundOperatorTask(NewRequestForPackActivity_11.this, userKey);

        // Packs are shown in a two-column grid.
        gridLayout = new GridLayoutManager(this, 2);
        amountRecycler = findViewById(R.id.recycler_view_amount_pack);
        amountRecycler.setHasFixedSize(true);
        amountRecycler.setLayoutManager(gridLayout);

        // Without a connection the grid stays empty, and amounts remains null.
        if (isOnline) {
            loadPackAmounts();
        }  else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // Each click reads amounts and descriptions at the clicked position, so it relies on the
        // pack list having already loaded.
        amountRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // amount is stored in a field because the cost calculation, the confirm dialog and
                // submitPackRequest all read it later.
                amount = amounts[position];
                final String desc = descriptions[position];

                final LayoutInflater inflater = NewRequestForPackActivity_11.this.getLayoutInflater();
                final View v2 = inflater.inflate(R.layout.dialog_number_pack, null);
                final android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(NewRequestForPackActivity_11.this);

                builder2.setView(v2);
                builder2.setCancelable(false);

                TextView number_head = v2.findViewById(R.id.opt_name);
                number_head.setText(operatorName + " > " + "Amount: " + amount);

                TextView desc2 = v2.findViewById(R.id.desc);
                desc2.setText(desc);

                // Every pack click inflates a new dialog and replaces numberLayout, numberInput
                // and numberDialog with its views.
                numberLayout = v2.findViewById(R.id.input_layout_number);
                numberInput = v2.findViewById(R.id.et_number);
                // Watchers run in the order they are added: this one validates first, and the
                // count watcher below then replaces the error text, so while typing the layout
                // shows "Count: n" rather than the validation message.
                numberInput.addTextChangedListener(new NumberInputWatcher(numberInput));
                // Only digits can be typed, with no sign and no decimal point, so the separators
                // allowed by the pattern in validateNumber cannot be entered here.
                numberInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
                // Shows the current length as the error text on every change, for example "Count:
                // 11" after eleven digits.
                numberInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        int count2 = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + count2);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        int count2 = numberInput.getText().toString().length();
                        numberLayout.setError("Count: " + count2);

                    }
                });

                // The keyboard's Done action runs the same path as the Ok button below: validate,
                // match the prefix, price the pack and confirm.
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v2, int actionId, KeyEvent event) {

                        // Returning false for other actions lets the editor handle them normally;
                        // returning true after Done marks the action as consumed.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            if (!validateNumber()) {
                                return false;
                            }

                            // The number dialog closes before the lookups, so a missing prefix or
                            // rate only shows a toast and the user must pick the pack again.
                            numberDialog.cancel();

                            // The text holds digits only, because of the key listener, and has 9
                            // to 16 of them, because validateNumber passed.
                            number = numberInput.getText().toString();
                            // Prefixes are looked up for this service with type "1", the same type
                            // value sent as KEY_TYPE.
                            Cursor prefixCursor = databaseHelper.queryPrefixes(String.valueOf(serviceId), "1");
                            if (prefixCursor.getCount() > 0) {
                                while (prefixCursor.moveToNext()) {
                                    String prefix = prefixCursor.getString(0);
                                    prefixListItems.add(prefix);
                                }
                                // An empty result never reaches here; the else branch reports
                                // "Prefix Not Available." instead.
                                prefixes = prefixListItems.toArray(new String[prefixListItems.size()]);
                                // Find the longest known prefix of the number
                                int len = number.length();
                                // The search drops the last character before the first compare, so
                                // the full number is never compared and the shortest candidate is
                                // the empty string.
                                String searchStr = number;
                                Boolean matched = false;
                                matchedPrefix = null;
                                // Example: number "01712345678" with known prefixes "017" and
                                // "018" tries "0171234567", "017123456" and so on down to "017",
                                // matches on the eighth pass and stops there.
                                for (int i = 0; i < len && !matched; i++) {
                                    // The loop runs len times and each pass removes one character,
                                    // so searchStr never goes below the empty string.
                                    searchStr = searchStr.substring(0, searchStr.length() - 1);
                                    for (int j = 0; j < prefixes.length; j++) {
                                        if (prefixes[j].equals(searchStr)) {
                                            matchedPrefix = searchStr;
                                            matched = true;
                                            break;
                                        }
                                    }
                                }
                                // Priced by the prefix found above; none found finds no rate.
                                Cursor rateCursor = databaseHelper.queryRateDetails(String.valueOf(serviceId), "1", matchedPrefix);
                                // Cost is computed once per rate row, and only the last row's
                                // result remains in totalCost.
                                if (rateCursor.getCount() > 0) {
                                    while (rateCursor.moveToNext()) {
                                        // Columns are read by position: rate, discount percent,
                                        // tax percent, then composition.
                                        double rate = rateCursor.getDouble(0);
                                        double discount = rateCursor.getDouble(1);
                                        double tax = rateCursor.getDouble(2);
                                        int composition = rateCursor.getInt(3);

                                        // Cost = amount * rate, less discount percent, plus tax percent
                                        double packCost = Integer.parseInt(amount);
                                        // Example: amount "100", rate 1.0, discount 2 and tax 0
                                        // gives 100 - 2 + 0 = 98.0. Integer.parseInt needs amount
                                        // to be a plain integer string, such as the server's
                                        // "100".
                                        totalCost = (packCost * rate) - (packCost * rate * discount / 100) + (packCost * rate * tax / 100);
                                    }
                                    // Opens the confirm dialog using the totalCost and number
                                    // fields set just above.
                                    showConfirmDialog();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Prefix Not Available.", Toast.LENGTH_SHORT).show();
                            }

                            return true;
                        } else {
                            return false;
                        }

                    }
                });
                // Resets the keyboard mode, because validateNumber may have set the window's mode
                // to always show the keyboard.
                builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remove the dialog
                        numberDialog.cancel();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    }
                });

                // An empty listener is given only so the Ok button exists; its real click handler
                // is attached after show().
                builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // The builder's dialog is kept in a field so the Done action and both buttons can
                // cancel it.
                numberDialog = builder2.create();
                numberDialog.show();
                // Overriding the button's own click listener after show() stops the dialog from
                // dismissing automatically, so it stays open when the number is invalid.
                numberDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On failure the error is set and the focus and keyboard return to the
                        // input, while the dialog stays open.
                        if (!validateNumber()) {
                            return;
                        }
                        numberDialog.cancel();

                        // The same steps as the Done action: read the number, load prefixes, match
                        // the longest known prefix, price the pack and confirm.
                        number = numberInput.getText().toString();
                        // Each submission queries and appends the prefixes again before copying
                        // them into the array.
                        Cursor prefixCursor = databaseHelper.queryPrefixes(String.valueOf(serviceId), "1");
                        if (prefixCursor.getCount() > 0) {
                            while (prefixCursor.moveToNext()) {
                                String prefix = prefixCursor.getString(0);
                                prefixListItems.add(prefix);
                            }
                            prefixes = prefixListItems.toArray(new String[prefixListItems.size()]);
                            // Find the longest known prefix of the number
                            int len = number.length();
                            String searchStr = number;
                            Boolean matched = false;
                            matchedPrefix = null;
                            // Same search as above: candidates shrink by one character per pass
                            // and the first match, which is the longest, ends the loop.
                            for (int i = 0; i < len && !matched; i++) {
                                searchStr = searchStr.substring(0, searchStr.length() - 1);
                                for (int j = 0; j < prefixes.length; j++) {
                                    if (prefixes[j].equals(searchStr)) {
                                        matchedPrefix = searchStr;
                                        matched = true;
                                        break;
                                    }
                                }
                            }

                            // matchedPrefix may be null here when no candidate matched.
                            Cursor rateCursor = databaseHelper.queryRateDetails(String.valueOf(serviceId),"1",matchedPrefix);
                            if (rateCursor.getCount() > 0) {
                                // Only the last row's values decide totalCost.
                                while (rateCursor.moveToNext()) {
                                    double rate = rateCursor.getDouble(0);
                                    double discount = rateCursor.getDouble(1);
                                    double tax = rateCursor.getDouble(2);
                                    int composition = rateCursor.getInt(3);

                                    // Cost = amount * rate, less discount percent, plus tax percent
                                    double packCost = Integer.parseInt(amount);
                                    // Example: amount "50", rate 1.0, discount 0 and tax 5 gives
                                    // 50 - 0 + 2.5 = 52.5.
                                    totalCost = (packCost * rate) - (packCost * rate * discount / 100) + (packCost * rate * tax / 100);
                                }
                                showConfirmDialog();
                            } else {
                                Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Prefix Not Available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }));
        // If the service has several rows, the last one sets the flags; with none, all three stay
        // 0 and the confirm step submits directly.
        Cursor requirementCursor = databaseHelper.queryServiceRequirements(String.valueOf(serviceId));
        if (requirementCursor.getCount() > 0) {
            while (requirementCursor.moveToNext()) {
                pinRequired = requirementCursor.getInt(0);
                vIdRequired = requirementCursor.getInt(1);
                senderNameRequired = requirementCursor.getInt(2);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requests this operator's pack list and fills the amount arrays and the grid from the reply.
     */
    private void loadPackAmounts() {

        // The user name, user level and operator id are encrypted into KEY_DATA; the user key and
        // device id are sent as plain form fields by getParams.
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", String.valueOf(userName));
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_OPARATOR", operatorId);
        System.out.println("PackActivity2 para ======>>> "+params);

        // The map's toString form is encrypted and hex-encoded, and the result is kept in a field
        // for getParams to read.
        try {
                 CryptoHelper encryptor = new CryptoHelper();
                 packListRequestData = CryptoHelper.toHexString(encryptor.encrypt(params.toString()));
             }
            catch (Exception e1) {Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();}

             // Shown before the request is queued; every callback path dismisses it.
             progressDialog.show();

             // getParams is overridden below, so Volley sends the three fields as a form-encoded
             // POST body.
             StringRequest stringRequest= new StringRequest(Request.Method.POST, url + "/pkgAmountList", new Response.Listener<String>() {
             @Override
             public void onResponse(String response) {

                progressDialog.dismiss();
                try {
                    CryptoHelper cryptor = new CryptoHelper();
                String string = new String(cryptor.decrypt(response));
                JSONObject jsonResponse = new JSONObject(string);
                // A reply that cannot be decrypted or parsed, or that lacks "success", lands in
                // the catch block below and shows a toast with the exception text.
                int ifAny = jsonResponse.getInt("success");

                // Codes: 1 fills the list, 0 means no packs, 3 means the IP is blocked, and 2 or
                // any other value is treated as a time-out; 2, 3 and other codes open FakeActivity
                // and clear the task.
                if(ifAny==1){
                    JSONArray jsonArray = jsonResponse.getJSONArray("amount");
                    // The arrays are sized from this reply; grid positions index into them
                    // directly.
                    amountIds = new String[jsonArray.length()];
                    amounts = new String[jsonArray.length()];
                    descriptions = new String[jsonArray.length()];

                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject productObject = jsonArray.getJSONObject(i);

                        amountIds[i] = productObject.getString("id");
                        amounts[i] = productObject.getString("amount");
                        descriptions[i] = productObject.getString("description");
                        // Appended to amountItems, which is not cleared here, so the list grows
                        // with every reply received.
                        amountItems.add(new AmountPack(amounts[i], descriptions[i]));
                    }
                    // A new adapter is attached each time a reply arrives, bound to the
                    // accumulated amountItems list.
                    amountAdapter =  new AmountPackAdapter(NewRequestForPackActivity_11.this, amountItems);
                    amountRecycler.setAdapter(amountAdapter);
                    amountAdapter.notifyDataSetChanged();

                    TextView textView = findViewById(R.id.tv_amount);
                    textView.setText(operatorName + " > " + "Choose Amount:");
                }
                else if (ifAny==0) {
                    // The dialog was already dismissed at the top of onResponse; dismissing it
                    // again has no further effect.
                    progressDialog.dismiss();
                    Toast.makeText(NewRequestForPackActivity_11.this,"No Amount", Toast.LENGTH_SHORT).show();
                }
                else if (ifAny==2){
                    // Code 2 and unknown codes show the same message and open FakeActivity.
                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent(NewRequestForPackActivity_11.this,FakeActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }else if(ifAny==3){
                    // Code 3 opens the same FakeActivity as a time-out, only with a different
                    // message.
                    Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent(NewRequestForPackActivity_11.this,FakeActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }
                else
                {
                    // Any code other than 0 to 3 ends up here.
                    Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent(NewRequestForPackActivity_11.this,FakeActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                }

                }
                /* Any Type of Crash it comes */  catch (Exception ex) { progressDialog.dismiss(); Toast.makeText(NewRequestForPackActivity_11.this, ex.toString(), Toast.LENGTH_SHORT).show();}

                 }
                 }, new Response.ErrorListener(){ @Override public void onErrorResponse(VolleyError error) {
                    // Network failures and timeouts, after the retry, show the Volley error text.
                    progressDialog.dismiss();
                    Toast.makeText(NewRequestForPackActivity_11.this, error.toString(), Toast.LENGTH_SHORT).show();

                    }

                }){@Override protected Map<String,String> getParams(){

                    // This inner map is the real form body; KEY_DATA holds the hex built before
                    // the request was queued.
                    Map<String,String> params = new HashMap<>();
                    params.put("KEY_USERKEY",userKey);
                    params.put("KEY_DEVICE",deviceId);
                    params.put("KEY_DATA",packListRequestData);

                    return params;
                    }
                };
                // A new request queue is created for each call.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                // 120 s timeout with one retry and a backoff multiplier of 1, so the list request
                // can reach the server twice.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,1, 1));
                requestQueue.add(stringRequest);

    }

    /**
     * Shows the operator, amount, fixed "Prepaid" type, number and computed cost, then continues
     * to extra details or to submitting.
     */
    private void showConfirmDialog() {
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.dialog_confirm_pack);
        confirmDialog.setCancelable(false);
        confirmDialog.show();

        TextView textOperator = confirmDialog.findViewById(R.id.text_operator);
        TextView textAmount = confirmDialog.findViewById(R.id.text_amount);
        TextView textType = confirmDialog.findViewById(R.id.text_type);
        TextView textCost = confirmDialog.findViewById(R.id.text_cost);
        TextView textNumber = confirmDialog.findViewById(R.id.text_number);

        textOperator.setText(operatorName);
        textAmount.setText(amount);
        // The label is fixed, matching the type "1" used in the prefix and rate queries and sent
        // as KEY_TYPE.
        textType.setText("Prepaid");
        textNumber.setText(number);

        // Shown as the raw double, for example 98.0 or 52.5, with no rounding.
        textCost.setText(String.valueOf(totalCost));

        Button btnConfirm = confirmDialog.findViewById(R.id.btn_confirm);
        Button btnCancel = confirmDialog.findViewById(R.id.btn_cancel);

        // The same condition decides the label here and the branch taken on click, so "Next"
        // always leads to the extra details dialog.
        if ((pinRequired == 1) || (vIdRequired == 1) || (senderNameRequired == 1)) {

            btnConfirm.setText("Next");
        }

        // The dialog is dismissed before moving on, so cancelling a later step returns to the
        // grid, not to this dialog.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();

                // When any extra input is required, submitting is left to showExtraDetailsDialog.
                if ((pinRequired == 1) || (vIdRequired == 1) || (senderNameRequired == 1)) {

                    showExtraDetailsDialog();

                } else {

                    // Uses the snapshot taken in onCreate.
                    if (isOnline) {

                        submitPackRequest();

                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Collects the PIN, ID number and sender name that the service needs, then submits.
     */
    private void showExtraDetailsDialog() {
        final Dialog confirmDialog3 = new Dialog(this);
        confirmDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog3.setContentView(R.layout.confirm_dialog2);
        confirmDialog3.setCancelable(false);
        confirmDialog3.show();

        LinearLayout pinLayout = (LinearLayout) confirmDialog3.findViewById(R.id.ll_pin);
        LinearLayout vIdLayout = (LinearLayout) confirmDialog3.findViewById(R.id.ll_v_id);
        LinearLayout senderNameLayout = (LinearLayout) confirmDialog3.findViewById(R.id.ll_sender_name);

        final EditText pinInput = (EditText) confirmDialog3.findViewById(R.id.et_pinRequired);
        final EditText nidInput = (EditText) confirmDialog3.findViewById(R.id.et_NID);
        final EditText senderNameInput = (EditText) confirmDialog3.findViewById(R.id.et_NID_name);

        Button btnConfirm = (Button) confirmDialog3.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) confirmDialog3.findViewById(R.id.btn_cancel);

        // The PIN and ID inputs are digit-only, and the sender name input is left as the layout
        // sets it.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setKeyListener(DigitsKeyListener.getInstance(false, false));

        nidInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        nidInput.setKeyListener(DigitsKeyListener.getInstance(false, false));

        // Focus goes to the PIN input even when its row is not required.
        pinInput.requestFocus();

        // Only rows whose flag is 1 are made visible here; the others keep the visibility set in
        // the layout.
        if (pinRequired == 1) {
            pinLayout.setVisibility(View.VISIBLE);

        }
        if (vIdRequired == 1) {
            vIdLayout.setVisibility(View.VISIBLE);

        }
        if (senderNameRequired == 1) {
            senderNameLayout.setVisibility(View.VISIBLE);

        }

        // This path submits without checking isOnline, unlike the no-extras path in
        // showConfirmDialog.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only required inputs are read; the other fields keep their earlier values, which
                // start as "".
                if (pinRequired == 1) {
                    pin = pinInput.getText().toString();

                }
                if (vIdRequired == 1) {
                    nid = nidInput.getText().toString();

                }
                if (senderNameRequired == 1) {
                    senderName = senderNameInput.getText().toString();

                }

                // The dialog closes before the request, and the progress dialog is shown instead.
                confirmDialog3.dismiss();
                submitPackRequest();

            }
        });

        // Cancelling drops the order; the values already in the pin, nid and senderName fields
        // stay.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog3.dismiss();
            }
        });
    }

    /**
     * Checks the current text of the latest number input, sets or clears its error, and returns
     * whether it is valid.
     */
    private boolean validateNumber() {

        // Accepts 9 to 16 digits, each optionally followed by -, +, / or whitespace, with optional
        // leading separators: "01712345678" passes and "12345678" fails.
        Pattern pattern = Pattern.compile("^[-+\\/\\s]*([0-9][-+\\/\\s]*){9,16}$");

        // matches() needs the whole text to fit, so extra letters or a 17th digit fail.
        if (!pattern.matcher(numberInput.getText().toString()).matches()) {

            numberLayout.setError(getString(R.string.err_msg_number));
            requestFocusAndShowKeyboard(numberInput);
            return false;
        } else {
            // Disabling the error also clears its text, until the count watcher sets a new one.
            numberLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Runs validation after each edit; it is attached to one input and checks that input's view id
     * before validating.
     */
    private class NumberInputWatcher implements TextWatcher {

        private final View view;

        private NumberInputWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * validateNumber reads numberInput, not the editable passed in, so it always checks the
         * latest dialog's input.
         */
        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.et_number) {
                validateNumber();
            }
        }
    }

    /**
     * Changes the activity window's soft input mode, not the dialog's; the number dialog's Cancel
     * button sets it back to hidden.
     */
    private void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the purchase order built from the fields set by the earlier dialogs and handles the
     * server's reply.
     */
    private void submitPackRequest() {
        // The order fields are encrypted into KEY_DATA, in the same way as the pack list request.
        Map<String, String> params = new HashMap<>();

        params.put("KEY_USERID", String.valueOf(userId));
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("KEY_SERVICE", String.valueOf(serviceId));
        params.put("KEY_NUMBER",number);
        params.put("KEY_AMOUNT",amount);
        // The same type code "1" used for the prefix and rate lookups.
        params.put("KEY_TYPE","1");
        // PIN, ID number and sender name are sent as "" unless the extra details dialog set them.
        params.put("KEY_PIN",pin);
        params.put("KEY_NID",nid);
        params.put("KEY_SENDER",senderName);

        // The encrypted hex is kept in a field so that getParams can add it to the form body.
        try {
            CryptoHelper encryptor = new CryptoHelper();
            packRequestData = CryptoHelper.toHexString(encryptor.encrypt(params.toString()));
        } catch(Exception e1) {
            Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();
        }

        // Dismissed again in every callback branch, including the catch block.
        progressDialog.show();

        // POST to the request endpoint, using the form fields from the getParams override below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/request", new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {
                    CryptoHelper cryptor = new CryptoHelper();
                    String string = new String(cryptor.decrypt(response));
                    JSONObject jsonResponse = new JSONObject(string);
                    // Parsing failures and a missing "success" key fall into the catch block and
                    // show the exception text.
                    int ifAny = jsonResponse.getInt("success");

                    // Code 1 shows the server's "error" text as the message and returns to
                    // SecondActivity with a cleared task.
                    if(ifAny==1) {

                        String error = jsonResponse.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        Intent mIntent = new Intent(NewRequestForPackActivity_11.this, SecondActivity.class);
                        mIntent.putExtra("KEY_userKey", userKey);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);

                    }else if(ifAny==0){

                        // Code 0 shows the server's message and stays on this screen, so the user
                        // can pick a pack again.
                        String error = jsonResponse.getString("error");
                        Toast.makeText(getApplicationContext(),error, Toast.LENGTH_SHORT).show();

                    }else if (ifAny==2){
                        // Codes 2 and 3, and any other value, open FakeActivity and clear the
                        // task, as in loadPackAmounts.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent mIntent = new Intent(NewRequestForPackActivity_11.this,FakeActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    }else if(ifAny==3){
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent mIntent = new Intent(NewRequestForPackActivity_11.this,FakeActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent mIntent = new Intent(NewRequestForPackActivity_11.this,FakeActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                    }

                }
                /* Any Type of Crash it comes */  catch (Exception e) {progressDialog.dismiss(); Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A timeout after the single attempt ends here, and the order is not resent.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Same envelope as the pack list: plain user key and device id, with the order
                // inside KEY_DATA.
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA",packRequestData);
                return params;
            }
        };

        // A new queue is created for this one request.
        RequestQueue requestQueue= Volley.newRequestQueue(NewRequestForPackActivity_11.this);
        // Same 120 s timeout as the pack list, but a single attempt, so the server receives the
        // request at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,0, 1));
        requestQueue.add(stringRequest);
    }

}
