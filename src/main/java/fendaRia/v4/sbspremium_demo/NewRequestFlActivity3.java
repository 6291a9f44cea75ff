/*
 * Shows the top-up amounts and the combo, data and voice packages of one operator, prices a tapped
 * item and sends it as an order to the server. onCreate reads preferences, intent extras and
 * number-length limits, then loadAmountOptions fetches an encrypted list that fills parallel
 * arrays and adds a tab for each non-empty category. A tap opens a number dialog;
 * submitAmountRecharge or submitPackRecharge validates it, finds a prefix and a rate row in the
 * local database and computes the price. A confirm dialog, and a PIN dialog when required, then
 * call sendRequestForInterFlexi; the steps pass their values through shared fields.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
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

import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;
import app.recharge.PackageAdapter;
import app.recharge.AmountAdapter;
import app.recharge.DataPackItem;
import app.recharge.SpecialAmountAdapter;
import app.recharge.RechargeAmountItem;
import app.recharge.VoicePackAdapter;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.SpecialPackItem;
import app.recharge.VoicePackItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recharge flow is kept in fields rather than passed as arguments: each step writes values
 * such as amount, discount, typeId, number and lookupPrefix, and later steps read them back. A
 * step therefore must not run before the one that fills its inputs; for example, the confirm
 * dialogs read totalCost or packCost, which only the submit methods set.
 */
public class NewRequestFlActivity3 extends AppCompatActivity 
{
    // <><><><>====>>  Toolbar  <<====<><><><>
    private Toolbar toolbar;

    // <><><><>====>>  ProgressDialog  <<====<><><><>
    private ProgressDialog progressDialog;

    /**
     * Used once in onCreate to fill isOnline. The flag is not refreshed afterwards, so the confirm
     * dialogs decide whether to send using the connectivity state from when the activity was
     * created.
     */
    private NetworkChecker ob;

    /**
     * Local database that supplies service settings, type modes, service requirements, number
     * prefixes, rate rows and the recent-number list; every pricing and validation step in this
     * class reads from it.
     */
    private DatabaseHelper db;

    // <><><><>====>>  Recyclerview  <<====<><><><>
    private GridLayoutManager lLayout1, lLayout2, lLayout3, lLayout4;
    /**
     * rView1 lists combo packages (server key "4"), rView2 data packages ("3"), rView3 voice
     * packages ("2") and rView4 plain top-up amounts ("1"); each view's click handler indexes the
     * matching parallel arrays by adapter position.
     */
    private RecyclerView rView1, rView2, rView3, rView4;
    /**
     * The four item lists are appended to only in loadAmountOptions and then given to the matching
     * adapter, so list position p lines up with index p of that category's id, amount, description
     * and discount arrays.
     */
    private ArrayList<SpecialPackItem> list1;
    private ArrayList<DataPackItem> list2;
    private ArrayList<VoicePackItem> list3;
    private ArrayList<RechargeAmountItem> list4;

    /**
     * Adapters are created only when their category arrives with at least one item; a category
     * missing from the response leaves its adapter null and its RecyclerView without one.
     */
    private SpecialAmountAdapter adapter1;
    private PackageAdapter adapter2;
    private VoicePackAdapter adapter3;
    private AmountAdapter adapter4;

    // <><><><>====>>  AlertDialog  <<====<><><><>
    private AlertDialog dialog;
    /**
     * The view of the number dialog opened by the latest tap. The submit methods look up the
     * checked radio button inside it, so it must belong to the dialog that is currently open.
     */
    private View dialogView;
    /**
     * Radio group of the open dialog. Each button's id is set to its mode id from the database, so
     * getCheckedRadioButtonId yields the mode id directly and -1 means nothing is checked.
     */
    private RadioGroup typeGroup;
    /**
     * Reused for two purposes: as the button being built in the click handlers and, in the submit
     * methods, as the checked button whose text becomes typeName.
     */
    private RadioButton currentRadio;
    /**
     * inputLayoutNumber and inputLayoutAmount belong to the amount dialog, packInputLayoutNumber
     * to the package dialog; the validation methods show their error messages on these layouts.
     */
    private TextInputLayout inputLayoutNumber, inputLayoutAmount, packInputLayoutNumber;
    private AutoCompleteTextView inputNumber, packInputNumber;
    private EditText inputAmount;
    /**
     * Snapshot of the recent numbers taken when the latest dialog opened. Besides feeding
     * autocomplete, sendRequestForInterFlexi walks it after a successful order to delete the
     * submitted number before inserting it again.
     */
    private String[] knownNumbers;

    // <><><><>====>>  String  <<====<><><><>
    private String serviceConfig = "";

    // <><><><>====>>  String  <<====<><><><>
    private String countryId = "";
    /**
     * Face value as a string. A tapped item sets it, the amount flow then overwrites it with the
     * field text, and the pricing code parses it with Integer.parseInt, so it must hold digits
     * only by the time a price is computed.
     */
    private String amount = "";
    /**
     * Package discount percentage taken from the tapped item's p_disc value; only the package
     * pricing in submitPackRecharge applies it, as a final percentage cut after tax.
     */
    private String discount = "";
    /**
     * Price of the chosen package, already formatted with up to two decimals, shown by
     * showPackConfirmDialog.
     */
    private String packCost = "";
    /**
     * Target number, read from the dialog field only after validation has passed; it is sent to
     * the server and saved to the recent list on success.
     */
    private String number = "";
    /**
     * typeName is the checked radio button's label, shown in the confirm dialogs; typeId is the
     * same mode id as a string, used in database lookups and the request.
     */
    private String typeName = "";
    /**
     * Kept as a string because queryPrefixes, queryRateDetailsForCategory and the request map all
     * take string arguments.
     */
    private String typeId = "";
    /**
     * pin, nid and senderName start empty and are overwritten only when the service requires them;
     * sendRequestForInterFlexi always puts all three into the request, so unrequired ones go out
     * as whatever they hold.
     */
    private String pin = "";
    private String nid = "";
    private String senderName = "";
    /**
     * Prefix passed to the rate lookup: "-1" when no prefix lookup applies, "" when a lookup ran
     * but nothing matched or no prefix rows exist, and otherwise the longest matching prefix of
     * the number.
     */
    private String lookupPrefix = "";
    /**
     * Base server address from preferences; the endpoints "/optAmountList" and "/request" are
     * appended to it when requests are built.
     */
    private String url = "";
    private String typeLabel = "";
    /**
     * JSON text of amount limits keyed by type id, with "-1" as the fallback key; each entry needs
     * both "min" and "max" for the limits to be taken.
     */
    private String amountRules = "";
    /**
     * Currency label appended after every price shown in the confirm dialogs.
     */
    private String currency = "";

    // <><><><>====>>  Integer  <<====<><><><>
    private Integer[] typeIds;
    /**
     * typeIds and typeNames are parallel: index j holds the id and label of the same mode, copied
     * from typeIdList and typeNameList in cursor order.
     */
    private String[] typeNames;

    /**
     * Set once in onCreate; gates the initial amount load and the send from the two confirm
     * dialogs.
     */
    private Boolean isOnline = false;

    /**
     * Candidate prefixes for the longest-prefix match, cleared and refilled on each submission
     * that performs a lookup.
     */
    private final List<String> prefixList = new ArrayList<>();
    /**
     * Scratch list of recent numbers, cleared and refilled every time a dialog opens, then copied
     * into knownNumbers for autocomplete.
     */
    private final List<String> arrayList = new ArrayList<>();
    /**
     * Collects the recent numbers read after a successful order so that the first one can be
     * removed when the list grows past 500.
     */
    private final List<String> numberList = new ArrayList<>();
    /**
     * Reused for every category tab built in loadAmountOptions; each spec is added to tabHost2
     * right after it is configured.
     */
    private TabSpec tabSpec;

    /**
     * userId and userLevel come from preferences with default 0 and are sent to the server as
     * strings.
     */
    private int userId;
    private int userLevel;
    /**
     * Service id from the intent, default 0; every database lookup in this class is keyed on it.
     */
    private int serviceId;
    /**
     * Requirement flags read from the service requirements row; the value 1 means the PIN, NID or
     * sender field must be collected before sending, any other value means it is skipped.
     */
    private int lockStatus, pinRequired, nidRequired, senderRequired;
    /**
     * minLength and maxLength bound the number length, with maxLength 0 meaning no upper bound;
     * minAmount and maxAmount bound a custom amount. recentCount is the number of stored recent
     * numbers after a successful order.
     */
    private int recentCount = 0, selectedTypeId, minLength, maxLength, minAmount, maxAmount;
    /**
     * Price computed by submitAmountRecharge from the last rate row, formatted only when shown in
     * showRechargeConfirmDialog.
     */
    private double totalCost;

    // <><><><>====>>  List<String>  <<====<><><><>
    private final List<String> typeNameList = new ArrayList<>();
    /**
     * typeIdList and typeNameList are cleared and refilled from queryModes on every tap, in the
     * same row order, before being copied to typeIds and typeNames.
     */
    private final List<Integer> typeIdList = new ArrayList<>();

    // <><><><>====>>  LinearLayout  <<====<><><><>
    private LinearLayout specialLayout, packageLayout;

    /**
     * Read from preferences in onCreate; a missing key leaves null, and userName is sent through
     * String.valueOf, which turns null into the text "null".
     */
    private String userName;
    private String deviceId;
    private String brand;
    private String balance;
    /**
     * Recent numbers as an array, used only to pick the entry at index 0 for deletion when the
     * list exceeds 500.
     */
    private String[] recentNumbersArray;
    /**
     * Parallel arrays for the plain amounts, sized to the server array and indexed by adapter
     * position in the rView4 click handler.
     */
    private String[] rechargeIds, rechargeAmounts;
    /**
     * Combo package id, amount, description and p_disc discount per item, indexed like list1.
     */
    private String[] specialIds, specialAmounts, specialDescs, specialDiscounts;
    /**
     * Data package arrays, indexed like list2 and read by the rView2 click handler.
     */
    private String[] dataIds, dataAmounts, dataDescs, dataDiscounts;
    /**
     * Voice package arrays, indexed like list3 and read by the rView3 click handler.
     */
    private String[] voiceIds, voiceAmounts, voiceDescs, voiceDiscounts;
    /**
     * countryName and operatorName label the dialogs; serviceName titles the first tab and the
     * package confirm dialog; serviceType is read from the requirements row and controls the
     * prefix lookup in the amount flow.
     */
    private String countryName, serviceName, operatorName, serviceType;
    private String userKey;
    private String operatorCode;
    /**
     * tabHost1 holds the fixed service and Reports tabs; tabHost2 starts empty and receives one
     * tab per category returned by the server.
     */
    private TabHost tabHost1, tabHost2;
    /**
     * Array copy of prefixList that the prefix-matching loops compare against.
     */
    private String[] prefixes;
    private String packageId;

    /**
     * Hex-encoded encrypted payloads sent as KEY_DATA. Each is set before its request is queued,
     * and getParams reads the field when Volley builds the request body.
     */
    private String recharge_data, check_data;

    /**
     * Attached to every number and amount field; none of its callbacks changes the text or any
     * activity state.
     */
    private class IdTextWatcher implements TextWatcher
    {
        private final View view;

        private IdTextWatcher(View view) {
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
            view.getId();
        }
    }

    /**
     * Returns true when the number is long enough and false when it is not, so callers negate it.
     * With minLength 10, "01712" has 5 digits, fails, shows "Minimum 10 digit" and moves focus to
     * the field with the keyboard forced open.
     */
    private boolean isNumberTooShort() {

        if (inputNumber.getText().toString().length() < minLength) {

            inputLayoutNumber.setError("Minimum " + minLength + " digit");
            requestFocusWithKeyboard(inputNumber);
            return false;

        } else {
            // Clears any earlier error so a corrected entry no longer shows the old message.
            inputLayoutNumber.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Returns true when the length is acceptable. maxLength 0 skips the check entirely; with
     * maxLength 11, a 12-digit entry fails with "Maximum 11 digit".
     */
    private boolean isNumberTooLong() {

        if (maxLength > 0) {

            if (inputNumber.getText().toString().length() > maxLength) {

                inputLayoutNumber.setError("Maximum " + maxLength + " digit");
                requestFocusWithKeyboard(inputNumber);
                return false;
            } else {
                inputLayoutNumber.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Same rule as isNumberTooShort, applied to the package dialog's number field and its own
     * error layout.
     */
    private boolean isPackNumberTooShort() {

        if (packInputNumber.getText().toString().length() < minLength) {

            packInputLayoutNumber.setError("Minimum " + minLength + " digit");
            requestFocusWithKeyboard(packInputNumber);
            return false;

        } else {
            packInputLayoutNumber.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule as isNumberTooLong for the package dialog; with maxLength 0 the combined condition
     * is false, and any previous error is cleared.
     */
    private boolean isPackNumberTooLong() {

        if (maxLength > 0 && packInputNumber.getText().toString().length() > maxLength) {

            packInputLayoutNumber.setError("Maximum " + maxLength + " digit");
            requestFocusWithKeyboard(packInputNumber);
            return false;

        } else {
            packInputLayoutNumber.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * With a positive minAmount, an empty field counts as 0 and fails. With minAmount 0, the
     * amount must be non-empty and greater than 0. The field only accepts digits, and a value past
     * the int range is refused as not a valid amount.
     */
    private boolean validateAmountMin() {
        // The later parseInt calls in this method and in validateAmountMax are not wrapped, so
        // this pre-parse is what keeps an out-of-range entry such as "99999999999" (above
        // 2147483647) from throwing there.
        try {
            if (isNonEmpty(inputAmount.getText().toString().trim())) {
                Integer.parseInt(inputAmount.getText().toString());
            }
        } catch (NumberFormatException e) {
            inputLayoutAmount.setError("Enter valid Amount");
            requestFocusWithKeyboard(inputAmount);
            return false;
        }
        // With a positive minAmount, e.g. 50, an entry of 30 fails with "Minimum Amount 50" while
        // 50 or more passes.
        if (minAmount > 0) {
            int value;
            if (isNonEmpty(inputAmount.getText().toString().trim())) {
                value = Integer.parseInt(inputAmount.getText().toString());
            } else {
                value = 0;
            }
            if (value >= minAmount) {
                inputLayoutAmount.setErrorEnabled(false);
            } else {
                inputLayoutAmount.setError("Minimum Amount " + minAmount);
                requestFocusWithKeyboard(inputAmount);
                return false;
            }
        } else {
            // The || stops at the emptiness test, so an empty field never reaches parseInt; "0"
            // parses to 0 and fails the > 0 check.
            if (!isNonEmpty(inputAmount.getText().toString().trim()) ||
                    Integer.parseInt(inputAmount.getText().toString()) <= 0) {
                inputLayoutAmount.setError("Enter valid Amount");
                requestFocusWithKeyboard(inputAmount);
                return false;
            }
        }
        return true;
    }


    /**
     * The upper bound is enforced when a range is set. With no range (both zero), this check only
     * rejects an empty field.
     */
    private boolean validateAmountMax() {
        // Runs after validateAmountMin in submitAmountRecharge; because that call rejects
        // unparsable text first and the || chain stops at the first failure, the unguarded
        // parseInt below only sees values that already parse. With minAmount 10 and maxAmount 500,
        // an entry of 600 fails with "Maximum Amount 500".
        if (minAmount > 0 || maxAmount > 0) {
            int value;
            if (isNonEmpty(inputAmount.getText().toString().trim())) {
                value = Integer.parseInt(inputAmount.getText().toString());
            } else {
                value = 0;
            }
            if (value <= maxAmount) {
                inputLayoutAmount.setErrorEnabled(false);
            } else {
                inputLayoutAmount.setError("Maximum Amount " + maxAmount);
                requestFocusWithKeyboard(inputAmount);
                return false;
            }
        } else {
            if (!isNonEmpty(inputAmount.getText().toString().trim())) {
                inputLayoutAmount.setError("Enter valid Amount");
                requestFocusWithKeyboard(inputAmount);
                return false;
            }
        }
        return true;
    }


    //===========|| Check String isNonEmpty ||===========//
    private boolean isNonEmpty(String str)
    {
        // Rejects null, blank text and the literal "null". For example, "   " and "null" return
        // false, while " 5 " returns true, because the checks trim but the "null" comparison uses
        // the untrimmed text.
        return str != null
                && str.trim().isEmpty() != true
                && str.trim().length() > 0
                && str.equals("null") != true;
    }


    //==========|| Request Focus ||===========//
    private void requestFocusWithKeyboard(View view) {
        // The keyboard is forced visible only when the view actually takes focus; that mode stays
        // in effect until a Cancel button sets the window's soft input mode to hidden.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }//===========|| Request Focus ||===========//

    /**
     * Builds the screen, loads user, intent and length settings, starts the amount download and
     * wires the four click handlers. The handlers read arrays that only the server response fills,
     * so a tap is meaningful only after that response has arrived.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_fl_3);

        //=====<><>||--||  ArrayList  ||--||<><>=====//
        list1  = new ArrayList<>();
        // The lists are created before loadAmountOptions is called so that the response handler
        // can append to them.
        list2  = new ArrayList<>();
        list3  = new ArrayList<>();
        list4  = new ArrayList<>();

        //=====<><>||--||  SQLite  ||--||<><>=====//
        db = new DatabaseHelper(this);

        //=====<><>||--||  SharedPreferences  ||--||<><>=====//
        SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Missing preference keys fall back to 0 for the ints, null for most strings, and "" for
        // the currency.
        userId = sharedPref.getInt("KEY_id", 0);
        userName = sharedPref.getString("KEY_userName", null);
        userLevel = sharedPref.getInt("KEY_type", 0);
        deviceId = sharedPref.getString("KEY_deviceId", null);
        brand = sharedPref.getString("KEY_brand", null);
        balance = sharedPref.getString("KEY_balance", null);
        url = sharedPref.getString("KEY_url", null);
        lockStatus = sharedPref.getInt("KEY_lock", 0);
        currency = sharedPref.getString("KEY_currency", "");

        //=====<><>||--||  Intent  ||--||<><>=====//
        final Intent intent = getIntent();

        // countryId, operatorCode and serviceId from this intent key both the amount request and
        // every rate lookup; a countryId of "-2" is the case that triggers the prefix lookup in
        // the submit methods.
        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        countryId = intent.getStringExtra("KEY_countryId");
        countryName = intent.getStringExtra("KEY_countryName");
        operatorCode = intent.getStringExtra("KEY_operatorCode");
        operatorName = intent.getStringExtra("KEY_operatorName");
        packageId = intent.getStringExtra("KEY_pId");


        //=====<><>||--||  TabHost  ||--||<><>=====//
        tabHost1 = findViewById(R.id.tabHost1);
        // setup() has to run before tabs can be added to a TabHost found by id.
        tabHost1.setup();

        // serviceName is used both as the tab tag and as its label.
        TabSpec tabSpec1 = tabHost1.newTabSpec(serviceName);
        tabSpec1.setContent(R.id.tab1);
        tabSpec1.setIndicator(serviceName);
        tabHost1.addTab(tabSpec1);

        TabSpec tabSpec2 = tabHost1.newTabSpec("Reports");
        tabSpec2.setContent(R.id.tab2);
        tabSpec2.setIndicator("Reports");
        tabHost1.addTab(tabSpec2);


        // Only prepared here; loadAmountOptions adds a tab to it for each category that has at
        // least one item.
        tabHost2 = findViewById(R.id.tabHost2);
        tabHost2.setup();


        //=====<><>||--||  Toolbar  ||--||<><>=====//
        toolbar = findViewById(R.id.tool_bar);
        // The brand read from preferences becomes the toolbar title; setTitle runs before
        // setSupportActionBar.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        //=====<><>||--||  ImageView  ||--||<><>=====//
        ImageView secure = toolbar.findViewById(R.id.image_view_secure);
        // A lock value of 1 shows the secure icon; any other value, including the default 0, shows
        // the no-security icon.
        secure.setImageResource(lockStatus==1? R.drawable.secure : R.drawable.no_security);

        //=====<><>||--||  ActionBar  ||--||<><>=====//
        // home button setup on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setSupportActionBar has been called just above, so getSupportActionBar returns the
        // toolbar's action bar here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        //=====<><>||--||  Toolbar  ||--||<><>=====//
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Home navigation opens SecondActivity and passes the user key along.
                Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, SecondActivity.class);
                intentToOtherActivity.putExtra("KEY_userKey",userKey);
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from
                // SecondActivity does not return to this screen.
                intentToOtherActivity .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intentToOtherActivity);
            }
        });

        //=====<><>||--||  ProgressDialog  ||--||<><>=====//
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is running; the request's
        // response or error handler dismisses it.
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        //=====<><>||--||  NetworkChecker  ||--||<><>=====//
        ob = new NetworkChecker(getApplicationContext());
        // Checked once; a connection lost or gained later is not reflected in isOnline.
        this.isOnline = ob.isOnline();

        //=====||  DashboardMenu  ||=====//
        new DashboardMenu(this, userKey);

        //=====<><>||--||  BackgroundTask  ||--||<><>=====//
        new BackgroundOperatorTask(this, userKey);

        //=====<><>||--||  Recyclerview  ||--||<><>=====//
        lLayout1 = new GridLayoutManager(this, 1);
        // Packages use one-column grids, while plain amounts (lLayout4) use three columns.
        rView1   = findViewById(R.id.recycler_view_special_amount);
        rView1.setHasFixedSize(true);
        rView1.setLayoutManager(lLayout1);

        lLayout2 = new GridLayoutManager(this, 1);
        rView2   = findViewById(R.id.recycler_view_data_amount);
        rView2.setHasFixedSize(true);
        rView2.setLayoutManager(lLayout2);

        lLayout3 = new GridLayoutManager(this, 1);
            rView3 = findViewById(R.id.recycler_view_voice_amount);
            rView3.setHasFixedSize(true);
            rView3.setLayoutManager(lLayout3);

        lLayout4 = new GridLayoutManager(this, 3);
            rView4 = findViewById(R.id.recycler_view_recharge_amount);
            rView4.setHasFixedSize(true);
            rView4.setLayoutManager(lLayout4);
            

        // <><><><>====>>  Get Length information  <<====<><><><>
        Cursor recharge_cursor_2 = db.queryServiceSettings(String.valueOf(serviceId));
        // When several settings rows exist, the last one read wins, because each iteration
        // overwrites serviceConfig.
        if(recharge_cursor_2.getCount() > 0){

            while (recharge_cursor_2.moveToNext()){
                serviceConfig = recharge_cursor_2.getString(0);
            }
        }

        // A config of four characters or fewer is not parsed and minLength becomes 1. For
        // '{"min_len":10,"max_len":11}' the limits are 10 and 11; without "max_len" maxLength
        // stays 0, meaning no upper limit.
        if (serviceConfig.length() > 4)
        {
            try {

                JSONObject object = new JSONObject(serviceConfig);

                if (object.has("min_len")) {
                    minLength = object.getInt("min_len");
                } else {
                    // Without "min_len" a minimum of one digit still rejects an empty number.
                    minLength = 1;
                }

                if (object.has("max_len")) {
                    maxLength = object.getInt("max_len");
                }
            }catch (Throwable t){

            }
        } else {
            minLength = 1;
        }

        //=====<><>||--||  Load Amount  ||--||<><>=====//
        if (isOnline) {
            // Without a connection the request is skipped, no category tab is added and all four
            // lists remain empty.
            loadAmountOptions();

        }else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // <><><><>====>>  Recycler View onClick <<====<><><><>
        rView4.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    // Plain-amount tap: builds the amount dialog, whose Ok button and keyboard
                    // Done both run submitAmountRecharge.
                    @Override
                    public void onItemClick(View view, int p) {

                        // <><><><>====>>  Get Amount  <<====<><><><>
                        amount = rechargeAmounts[p];

                        // ====>>>||  Clear list type  ||<<==== //
                        typeIdList.clear();
                        // Clearing first matters because the lists persist across taps; without it
                        // a second tap would add each mode twice and create duplicate radio
                        // buttons.
                        typeNameList.clear();
                        ///  ====>>>||  Load Type List  ||<<==== /
                        Cursor recharge_cursor_2 = db.queryModes(String.valueOf(serviceId));
                        // Column 0 of each mode row is the id and column 1 is the label.
                        if(recharge_cursor_2.getCount() > 0){

                            while (recharge_cursor_2.moveToNext()){
                                Integer mId = recharge_cursor_2.getInt(0);
                                String mName = recharge_cursor_2.getString(1);

                                typeIdList.add(mId);
                                typeNameList.add(mName);
                            }
                        }

                        LayoutInflater li = getLayoutInflater();
                        // A fresh view is inflated on every tap and stored in dialogView,
                        // replacing the previous one that the submit methods would otherwise
                        // search.
                        dialogView  = li.inflate(R.layout.dialog_number_recharge, null);
                        AlertDialog.Builder adbNumber = new AlertDialog.Builder(NewRequestFlActivity3.this);
                        adbNumber.setView(dialogView);
                        // With cancelable false, back and outside touches do not close the dialog;
                        // only Cancel or a passing submission do.
                        adbNumber.setCancelable(false);

                        TextView opt_name = dialogView.findViewById(R.id.opt_name);
                        opt_name.setText(countryName+" > "+operatorName);
                        typeGroup = dialogView.findViewById(R.id.radioGroupType);

                        // With no mode rows no buttons are created, so every submit attempt stops
                        // at "Select a type."
                        if(typeIdList.size() > 0)
                        {
                            // ====>>>||  RadioButton List  ||<<==== //
                            typeIds = typeIdList.toArray(new Integer[typeIdList.size()]);
                            typeNames = typeNameList.toArray(new String[typeNameList.size()]);

                            // ====>>>||  Create RadioButton Dynamically  ||<<==== /
                            for(int j = 0; j<typeIds.length; ++j)
                            {
                                currentRadio = new RadioButton(NewRequestFlActivity3.this);
                                currentRadio.setTextSize(11);
                                currentRadio.setTextColor( getResources().getColor(R.color.navigationBarColor));
                                // Using the mode id as the view id is what lets
                                // submitAmountRecharge turn getCheckedRadioButtonId straight into
                                // typeId; a mode id of -1 would read as no selection.
                                currentRadio.setId(typeIds[j]);
                                currentRadio.setText(typeNames[j]);
                                // type 1 is checked by default
                                currentRadio.setChecked(typeIds[j] == 1);
                                // A single mode is checked and disabled so the user cannot change
                                // the only valid choice.
                                if(typeIds.length == 1)
                                {
                                    currentRadio.setChecked(true);
                                    currentRadio.setEnabled(false);
                                }

                                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                // Only the right margin is set, spacing the buttons 20 pixels
                                // apart along the group.
                                lp.setMargins(0, 0, 20, 0); // [ Left, Top, Right, Bottom]

                                // Finally, add the dynamically created radio button to RadioGroup
                                typeGroup.addView(currentRadio, lp);
                            }
                        }

                        inputLayoutNumber = dialogView.findViewById(R.id.input_layout_number);
                        inputNumber = dialogView.findViewById(R.id.input_number);
                        // The digits key listener accepts neither sign nor decimal point, so the
                        // text is always plain digits and parsing can only fail on overflow.
                        inputNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                        inputNumber.addTextChangedListener(new IdTextWatcher(inputNumber));
                        inputNumber.setKeyListener(DigitsKeyListener.getInstance(false, false));

                        inputLayoutAmount = dialogView.findViewById(R.id.input_layout_amount);
                        inputAmount = dialogView.findViewById(R.id.input_amount);
                        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                        inputAmount.addTextChangedListener(new IdTextWatcher(inputAmount));
                        inputAmount.setKeyListener(DigitsKeyListener.getInstance(false, false));

                        TextView text = dialogView.findViewById(R.id.tv_custom_amount_note);
                        // An amount of "0" marks a custom amount: the field is left empty and
                        // editable. Any other value is shown in a disabled field so that it cannot
                        // be changed.
                        if(amount.equals("0")){
                            inputAmount.setEnabled(true);
                            inputAmount.setText("");
                            text.setText("[ Make sure given amount is valid. ]");
                        }else {
                            inputAmount.setEnabled(false);
                            inputAmount.setText(amount);
                            text.setText("");
                        }

                        // Cleared so that the autocomplete list reflects only the current database
                        // contents.
                        arrayList.clear();

                        //=====<><>||--||  Load Recent Numbers ||--||<><>=====//
                           Cursor recent_cursor = db.queryNumbers();
                           // With no stored numbers, no adapter is set and knownNumbers keeps its
                           // earlier value, which may still be null.
                           if(recent_cursor.getCount() > 0){
                               while (recent_cursor.moveToNext()){

                                   String recentNumber = recent_cursor.getString(0);
                                   arrayList.add(recentNumber);
                               }

                               if (arrayList != null) {

                                   knownNumbers = arrayList.toArray(new String[arrayList.size()]);
                                   ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(NewRequestFlActivity3.this, android.R.layout.select_dialog_item, knownNumbers);

                                   // Suggestions appear only after five characters have been
                                   // typed.
                                   inputNumber.setThreshold(5);
                                   inputNumber.setAdapter(arrayAdapter);
                               }
                           }
                        //<<=====<><>||--||  end Load Recent Numbers  ||--||<><>=====>>//

                        /*-------------------------------#|#----------------------------------
                                Submit on keyboard Done action
                        ----------------------------------------------------*/
                        inputAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                     // Done on the keyboard submits like the Ok button. The dialog
                                     // stays open on a failed validation so the input can be
                                     // corrected.
                                    submitAmountRecharge();
                                    // Returning true marks the Done action as handled, so the
                                    // keyboard does not apply its own default action.
                                    return true;
                                }
                                return false;
                            }
                        });

                        // The empty listener makes the dialog create an Ok button; its real
                        // handler is attached after show(), because a builder listener would close
                        // the dialog even when validation fails.
                        adbNumber.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {

                            }
                        });

                        adbNumber.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Cancelling closes the dialog without touching any state; the
                                // keyboard is then hidden because requestFocusWithKeyboard may
                                // have forced it visible.
                                dialog.cancel();

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        // The dialog field is overwritten on every tap, and the submit methods
                        // cancel whichever dialog it holds.
                        dialog = adbNumber.create();
                        dialog.show();

                        // getButton returns the button only after show(). Replacing its click
                        // listener stops the automatic dismissal, so submitAmountRecharge decides
                        // when to cancel the dialog.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                submitAmountRecharge();
                            }
                        });
                    }
                })
        );//<<====<><><><>  end click rView4  <<====<><><><><>


        // <><><><>====>>  Special Package Recycler View onClick  <<====<><><><>
        rView1.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    // Combo tap: amount, discount and description come from the special arrays at
                    // adapter position p, which line up with list1.
                    @Override
                    public void onItemClick(View view, int p) {

                        // <><><><>====>>  Get Amount  <<====<><><><>
                        amount = specialAmounts[p];
                        // The package's p_disc value is kept for submitPackRecharge, which applies
                        // it after tax.
                        discount = specialDiscounts[p];

                        // <><><><>====>>  Get Description  <<====<><><><>
                        String description = specialDescs[p];

                        // ====>>>||  Clear list type  ||<<==== //
                        typeIdList.clear();
                        typeNameList.clear();
                        ///  ====>>>||  Load Type List  ||<<==== /
                        Cursor recharge_cursor_2 = db.queryModes(String.valueOf(serviceId));
                        if(recharge_cursor_2.getCount() > 0){

                            while (recharge_cursor_2.moveToNext()){
                                Integer mId = recharge_cursor_2.getInt(0);
                                String mName = recharge_cursor_2.getString(1);

                                typeIdList.add(mId);
                                typeNameList.add(mName);
                            }
                        }

                        LayoutInflater li = getLayoutInflater();
                        // The package layout has no amount field; the amount is fixed by the
                        // tapped package and shown in the heading.
                        dialogView  = li.inflate(R.layout.dialog_number_pack, null);
                        AlertDialog.Builder adbNumber = new AlertDialog.Builder(NewRequestFlActivity3.this);
                        adbNumber.setView(dialogView);
                        adbNumber.setCancelable(false);

                        TextView opt_name = dialogView.findViewById(R.id.opt_name);
                        // For example, operator "X" with a package amount of "100" shows "X >
                        // Amount: 100".
                        opt_name.setText(operatorName +" > Amount: "+amount);

                        TextView desc = dialogView.findViewById(R.id.desc);
                        desc.setText(description);

                        typeGroup = dialogView.findViewById(R.id.radioGroupType);

                        if(typeIdList.size() > 0)
                        {
                            // ====>>>||  RadioButton List  ||<<==== //
                            typeIds = typeIdList.toArray(new Integer[typeIdList.size()]);
                            typeNames = typeNameList.toArray(new String[typeNameList.size()]);

                            // ====>>>||  Create RadioButton Dynamically  ||<<==== /
                            for(int m = 0; m<typeIds.length; ++m)
                            {
                                currentRadio = new RadioButton(NewRequestFlActivity3.this);
                                currentRadio.setTextSize(11);
                                currentRadio.setTextColor( getResources().getColor(R.color.navigationBarColor));
                                currentRadio.setId(typeIds[m]);
                                currentRadio.setText(typeNames[m]);
                                // type 4 is checked by default, otherwise type 1
                                if(typeIds[m] == 4){
                                    // Here mode 4 is pre-checked; if both 1 and 4 exist, whichever
                                    // is added to the group later ends up checked, because a
                                    // RadioGroup keeps only one button checked.
                                    currentRadio.setChecked(true);
                                }else {
                                    currentRadio.setChecked(typeIds[m] == 1);
                                }
                                if(typeIds.length == 1)
                                {
                                    currentRadio.setChecked(true);
                                    currentRadio.setEnabled(false);
                                }

                                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0, 0, 20, 0); // [ Left, Top, Right, Bottom]

                                // Finally, add the dynamically created radio button to RadioGroup
                                typeGroup.addView(currentRadio, lp);
                            }
                        }

                        packInputLayoutNumber = dialogView.findViewById(R.id.input_layout_number);
                        packInputNumber       = dialogView.findViewById(R.id.et_number);
                        packInputNumber.addTextChangedListener(new IdTextWatcher(packInputNumber));
                        // No input type is set on this field, but the digits key listener still
                        // limits typed text to digits.
                        packInputNumber.setKeyListener(DigitsKeyListener.getInstance(false, false));

                        arrayList.clear();

                        // <><><><>====>>  Load Recent Numbers  <<====<><><><>
                        Cursor recent_cursor  = db.queryNumbers();
                        if(recent_cursor.getCount() > 0){
                            while (recent_cursor.moveToNext()){

                                String recentNumber = recent_cursor.getString(0);
                                arrayList.add(recentNumber);
                            }

                            if(arrayList !=  null){

                                knownNumbers = arrayList.toArray(new String[arrayList.size()]);
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(NewRequestFlActivity3.this, android.R.layout.select_dialog_item, knownNumbers);

                                packInputNumber.setThreshold(5);
                                packInputNumber.setAdapter(arrayAdapter);
                            }
                        }
                        //<<====<><><><>  end Load Recent Numbers <<====<><><><>

// ====>>>||  Edittext Enter Action Listener  ||<<====
                        packInputNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    // Done on the number field submits the same way as the Ok
                                    // button.
                                    submitPackRecharge();
                                    return true;
                                }
                                return false;
                            }
                        });

                        adbNumber.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialog.cancel();

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        // Same pattern as the amount dialog: an empty listener just to create the
                        // button, with the real handler attached after show().
                        adbNumber.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                            }
                        });

                        dialog = adbNumber.create();
                        dialog.show();

                        // submitPackRecharge cancels the dialog only after the number passes its
                        // length checks.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                submitPackRecharge();
                            }
                        });
                    }
                })
        );// <<====><><><> end click onClickListener Special <<====<><><><>


        // <><><><>====>>  Data Package Recycler View onClick <<====<><><><>
        rView2.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    // Data tap: same flow as the combo tap, reading the data arrays, which line up
                    // with list2.
                    @Override
                    public void onItemClick(View view, int p) {

                        // <><><><>====>>  Get Amount  <<====<><><><>
                        amount = dataAmounts[p];
                        discount = dataDiscounts[p];

                        // <><><><>====>>  Get Description  <<====<><><><>
                        String description = dataDescs[p];

                        // ====>>>||  Clear list type  ||<<==== //
                        typeIdList.clear();
                        typeNameList.clear();
                        ///  ====>>>||  Load Type List  ||<<==== /
                        Cursor recharge_cursor_2 = db.queryModes(String.valueOf(serviceId));
                        if(recharge_cursor_2.getCount() > 0){

                            while (recharge_cursor_2.moveToNext()){
                                Integer mId = recharge_cursor_2.getInt(0);
                                String mName = recharge_cursor_2.getString(1);

                                typeIdList.add(mId);
                                typeNameList.add(mName);
                            }
                        }

                        LayoutInflater li = getLayoutInflater();
                        dialogView  = li.inflate(R.layout.dialog_number_pack, null);
                        AlertDialog.Builder adbNumber = new AlertDialog.Builder(NewRequestFlActivity3.this);
                        adbNumber.setView(dialogView);
                        adbNumber.setCancelable(false);

                        TextView opt_name = dialogView.findViewById(R.id.opt_name);
                        opt_name.setText(operatorName +" > Amount: "+amount);

                        TextView desc = dialogView.findViewById(R.id.desc);
                        desc.setText(description);

                        typeGroup = dialogView.findViewById(R.id.radioGroupType);

                        if(typeIdList.size() > 0)
                        {
                            // ====>>>||  RadioButton List  ||<<==== //
                            typeIds = typeIdList.toArray(new Integer[typeIdList.size()]);
                            typeNames = typeNameList.toArray(new String[typeNameList.size()]);

                            // ====>>>||  Create RadioButton Dynamically  ||<<==== /
                            for(int m = 0; m<typeIds.length; ++m)
                            {
                                currentRadio = new RadioButton(NewRequestFlActivity3.this);
                                currentRadio.setTextSize(11);
                                currentRadio.setTextColor( getResources().getColor(R.color.navigationBarColor));
                                currentRadio.setId(typeIds[m]);
                                currentRadio.setText(typeNames[m]);
                                // type 4 is checked by default, otherwise type 1
                                if(typeIds[m] == 4){
                                    currentRadio.setChecked(true);
                                }else {
                                    currentRadio.setChecked(typeIds[m] == 1);
                                }
                                if(typeIds.length == 1)
                                {
                                    currentRadio.setChecked(true);
                                    currentRadio.setEnabled(false);
                                }

                                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                // This dialog spaces its radio buttons 5 pixels apart, narrower
                                // than the combo dialog.
                                lp.setMargins(0, 0, 5, 0); // [ Left, Top, Right, Bottom]

                                // Finally, add the dynamically created radio button to RadioGroup
                                typeGroup.addView(currentRadio, lp);
                            }
                        }

                        packInputLayoutNumber = dialogView.findViewById(R.id.input_layout_number);
                        packInputNumber       = dialogView.findViewById(R.id.et_number);
                        packInputNumber.addTextChangedListener(new IdTextWatcher(packInputNumber));
                        packInputNumber.setKeyListener(DigitsKeyListener.getInstance(false, false));

                        arrayList.clear();

                        // <><><><>====>>  Load Recent Numbers  <<====<><><><>
                        Cursor recent_cursor  = db.queryNumbers();
                        if(recent_cursor.getCount() > 0){
                            while (recent_cursor.moveToNext()){

                                String recentNumber = recent_cursor.getString(0);
                                arrayList.add(recentNumber);
                            }

                            if(arrayList !=  null){

                                knownNumbers = arrayList.toArray(new String[arrayList.size()]);
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(NewRequestFlActivity3.this, android.R.layout.select_dialog_item, knownNumbers);

                                packInputNumber.setThreshold(5);
                                packInputNumber.setAdapter(arrayAdapter);
                            }
                        }
                        //<<====<><><><>  end Load Recent Numbers <<====<><><><>

// ====>>>||  Edittext Enter Action Listener  ||<<====
                        packInputNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    submitPackRecharge();
                                    return true;
                                }
                                return false;
                            }
                        });

                        adbNumber.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialog.cancel();

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        adbNumber.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                            }
                        });

                        dialog = adbNumber.create();
                        dialog.show();

                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                submitPackRecharge();
                            }
                        });
                    }
                })
        );// <<====><><><> end click onClickListener Data <<====<><><><>


        // <><><><>====>>  Voice Package Recycler View onClick  <<====<><><><>
        rView3.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    // Voice tap: same flow, reading the voice arrays, which line up with list3.
                    @Override
                    public void onItemClick(View view, int p) {

                        // <><><><>====>>  Get Amount  <<====<><><><>
                        amount = voiceAmounts[p];
                        discount = voiceDiscounts[p];

                        // <><><><>====>>  Get Description  <<====<><><><>
                        String description = voiceDescs[p];

                        // ====>>>||  Clear list type  ||<<==== //
                        typeIdList.clear();
                        typeNameList.clear();
                        ///  ====>>>||  Load Type List  ||<<==== /
                        Cursor recharge_cursor_2 = db.queryModes(String.valueOf(serviceId));
                        if(recharge_cursor_2.getCount() > 0){

                            while (recharge_cursor_2.moveToNext()){
                                Integer mId = recharge_cursor_2.getInt(0);
                                String mName = recharge_cursor_2.getString(1);

                                typeIdList.add(mId);
                                typeNameList.add(mName);
                            }
                        }

                        LayoutInflater li = getLayoutInflater();
                        dialogView  = li.inflate(R.layout.dialog_number_pack, null);
                        AlertDialog.Builder adbNumber = new AlertDialog.Builder(NewRequestFlActivity3.this);
                        adbNumber.setView(dialogView);
                        adbNumber.setCancelable(false);

                        TextView opt_name = dialogView.findViewById(R.id.opt_name);
                        opt_name.setText(operatorName +" > Amount: "+amount);

                        TextView desc = dialogView.findViewById(R.id.desc);
                        desc.setText(description);

                        typeGroup = dialogView.findViewById(R.id.radioGroupType);

                        if(typeIdList.size() > 0)
                        {
                            // ====>>>||  RadioButton List  ||<<==== //
                            typeIds = typeIdList.toArray(new Integer[typeIdList.size()]);
                            typeNames = typeNameList.toArray(new String[typeNameList.size()]);

                            // ====>>>||  Create RadioButton Dynamically  ||<<==== /
                            for(int x = 0; x<typeIds.length; ++x)
                            {
                                currentRadio = new RadioButton(NewRequestFlActivity3.this);
                                currentRadio.setTextSize(11);
                                currentRadio.setTextColor( getResources().getColor(R.color.navigationBarColor));
                                currentRadio.setId(typeIds[x]);
                                currentRadio.setText(typeNames[x]);
                                // type 4 is checked by default, otherwise type 1
                                if(typeIds[x] == 4){
                                    currentRadio.setChecked(true);
                                }else {
                                    currentRadio.setChecked(typeIds[x] == 1);
                                }
                                if(typeIds.length == 1)
                                {
                                    currentRadio.setChecked(true);
                                    currentRadio.setEnabled(false);
                                }

                                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0, 0, 5, 0); // [ Left, Top, Right, Bottom]

                                // Finally, add the dynamically created radio button to RadioGroup
                                typeGroup.addView(currentRadio, lp);
                            }
                        }

                        packInputLayoutNumber = dialogView.findViewById(R.id.input_layout_number);
                        packInputNumber       = dialogView.findViewById(R.id.et_number);
                        packInputNumber.addTextChangedListener(new IdTextWatcher(packInputNumber));
                        packInputNumber.setKeyListener(DigitsKeyListener.getInstance(false, false));

                        arrayList.clear();

                        // <><><><>====>>  Load Recent Numbers  <<====<><><><>
                        Cursor recent_cursor  = db.queryNumbers();
                        if(recent_cursor.getCount() > 0){
                            while (recent_cursor.moveToNext()){

                                String recentNumber = recent_cursor.getString(0);
                                arrayList.add(recentNumber);
                            }

                            if(arrayList !=  null){

                                knownNumbers = arrayList.toArray(new String[arrayList.size()]);
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(NewRequestFlActivity3.this, android.R.layout.select_dialog_item, knownNumbers);

                                packInputNumber.setThreshold(5);
                                packInputNumber.setAdapter(arrayAdapter);
                            }
                        }
                        //<<====<><><><>  end Load Recent Numbers <<====<><><><>

// ====>>>||  Edittext Enter Action Listener  ||<<====
                        packInputNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    submitPackRecharge();
                                    return true;
                                }
                                return false;
                            }
                        });

                        adbNumber.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialog.cancel();

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });

                        adbNumber.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                            }
                        });

                        dialog = adbNumber.create();
                        dialog.show();

                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                submitPackRecharge();
                            }
                        });
                    }
                })
        );// <<====><><><> end click onClickListener  <<====<><><><>

    }// <<====><><> end onCreate() <<====><><>


    /*-------------------------------#|#----------------------------------
                      Submit Data to be Recharged
   ----------------------------------------------------*/
    private void submitAmountRecharge(){

        /*-------------------------------#|#----------------------------------
                          Get Information from database
       ----------------------------------------------------*/
        Cursor recharge_cursor = db.queryServiceRequirements(String.valueOf(serviceId));

        // With no requirement row, a toast is shown and the submission stops.
        if(recharge_cursor.getCount() > 0){

            // Column order is PIN flag, NID flag, sender flag, amount rules JSON and service type;
            // with several rows, the last one read wins.
            while (recharge_cursor.moveToNext()){
                pinRequired = recharge_cursor.getInt(0);
                nidRequired = recharge_cursor.getInt(1);
                senderRequired = recharge_cursor.getInt(2);
                amountRules = recharge_cursor.getString(3);
                serviceType = recharge_cursor.getString(4);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
            return;
        }

        //<<=====<><>||--||  RadioButton Selected Item ||--||<><>=====>>//
        selectedTypeId = typeGroup.getCheckedRadioButtonId();
        // -1 means no radio button is checked; the dialog stays open so the user can pick one.
        if (selectedTypeId == -1) {
            Toast.makeText(getApplicationContext(), "Select a type.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The lookup is done inside dialogView because the button ids are mode ids, which are not
        // unique across the whole activity.
        currentRadio = (RadioButton) dialogView.findViewById(selectedTypeId);
        typeLabel = currentRadio.getText().toString();

        // Save in a Variable.
        typeId = String.valueOf(selectedTypeId);
        // The label is kept for display in the confirm dialog only; typeId is what goes to the
        // database and the server.
        typeName = typeLabel;

                    /*-------------------------------#|#----------------------------------
                               get amount Rules Start
                    ----------------------------------------------------*/
                    if(amountRules.length() > 4) {
                       // A parsing failure is only printed, leaving minAmount and maxAmount as
                       // they were before this submission.
                       try{
                            JSONObject jsonObject = new JSONObject(amountRules);

                            // The selected type's own entry takes priority over the "-1" fallback.
                            // With rules {"1":{"min":10,"max":1000},"-1":{"min":5,"max":500}} and
                            // type 2, the limits become 5 and 500.
                            if (jsonObject.has(String.valueOf(selectedTypeId)))
                            {
                                JSONObject object = jsonObject.optJSONObject(String.valueOf(selectedTypeId));

                                // An entry lacking min or max leaves the current limits unchanged,
                                // which is 0 and 0 until a rule first sets them.
                                if (object.has("min") && object.has("max")) {
                                    minAmount = object.getInt("min");
                                    maxAmount = object.getInt("max");
                                }

                            } else if (jsonObject.has("-1")) {

                                JSONObject object = jsonObject.optJSONObject("-1");

                                if (object.has("min") && object.has("max")) {

                                    minAmount = object.getInt("min");
                                    maxAmount = object.getInt("max");
                                }
                            }
                        }
                        catch (Throwable t){

                            System.out.println("Throwable =================>>> " +t);
                        }
                    }
                    else{
                        // Short rules only raise a toast; validation still runs with the limits
                        // already held in the fields.
                        Toast.makeText(getApplicationContext(), "Service Configuration Wrong ", Toast.LENGTH_SHORT).show();
                    }

                    /*-------------------------------#|#----------------------------------
                               get amount Rules End
                    ----------------------------------------------------*/
        // ======>>  Validation  <<====== //
        if (!isNumberTooShort() || !isNumberTooLong() || !validateAmountMin() || !validateAmountMax()) {
            // The || chain stops at the first failing check, so only one error is shown at a time,
            // and the amount checks run only after the number checks pass.
            return;
        }

        // The final number and amount are read only after validation; for a fixed amount the
        // disabled field already holds the tapped value.
        number = inputNumber.getText().toString();
        amount = inputAmount.getText().toString();

        // The number dialog closes here, before the rate lookup, so a "Rate Not Available." result
        // requires opening it again with a new tap.
        dialog.cancel();
        /*-------------------------------#|#----------------------------------
                      Check Service_Type for Prefix Service
       ----------------------------------------------------*/
        // <><><><>====>>  No prefix lookup  <<====<><><><>
        if(serviceType.equals("3") || !countryId.equals("-2")){
            // Service type "3", or any country other than "-2", skips the lookup and prices with
            // the "-1" prefix.
            lookupPrefix = "-1";
        }
        else
        {

            // <><><><>====>>  Prefix lookup  <<====<><><><>
            Cursor prefix_cursor = db.queryPrefixes(String.valueOf(serviceId), typeId);


            // "-1" is added to the candidate list before the database prefixes. prefixList is
            // cleared first, so entries from earlier submissions do not stay in it.
            prefixList.clear();
            lookupPrefix = "";
            prefixList.add("-1");

            // With no prefix rows the loop is skipped and lookupPrefix stays "".
            if(prefix_cursor.getCount() > 0){
                while (prefix_cursor.moveToNext()){

                    String obj = prefix_cursor.getString(0);
                    prefixList.add(obj);
                }

                // The array is built after "-1" and all database prefixes have been added, so it
                // contains every candidate.
                prefixes = prefixList.toArray(new String[prefixList.size()]);

                String tempPrefix = number;
                int size = number.length();

                int prefixfound = 0;
                // Longest-prefix match. Each pass drops one trailing digit and checks the shorter
                // string against the known prefixes, stopping at the first hit. The first
                // candidate is already one digit shorter than the number. For example, "01712345"
                // tries "0171234", then "017123", and so on down to "0". When nothing matches,
                // lookupPrefix stays "".
                for(int i=0; i<size;i++)
                {
                    if(prefixfound == 0)
                    {
                        // Each pass drops one trailing character; after as many passes as the
                        // number has digits, the candidate has become the empty string.
                        tempPrefix = tempPrefix.substring(0, tempPrefix.length() - 1);

                        for (int j = 0; j < prefixes.length; j++) {
                            // The break leaves only the inner loop; the outer loop then sees
                            // prefixfound set and exits at its next pass.
                            if (prefixes[j].equals(tempPrefix)) {
                                prefixfound = 1;
                                lookupPrefix = tempPrefix;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }

            }
        }

        /*-------------------------------#|#----------------------------------
                              Show Price & Confirm
       ----------------------------------------------------*/
        Cursor rate_cursor = db.queryRateDetailsForCategory(String.valueOf(serviceId), typeId, lookupPrefix, countryId, operatorCode);
        // With no rate row, no price is computed and no confirm dialog appears.
        if(rate_cursor.getCount() > 0){

            while (rate_cursor.moveToNext()){
                // Serial starts from 0
                double cRate = rate_cursor.getDouble(0);
                // Column 1 is the discount percentage and column 2 the tax percentage; column 3 is
                // read but its value is not used.
                double cDisc = rate_cursor.getDouble(1);
                double cTax  = rate_cursor.getDouble(2);
                rate_cursor.getInt(3);
                // Columns 4 to 7 hold the discount and tax floors and caps; a value of 0 or less
                // disables that bound.
                double dMin  = rate_cursor.getDouble(4);
                double dMax  = rate_cursor.getDouble(5);
                double tMin  = rate_cursor.getDouble(6);
                double tMax  = rate_cursor.getDouble(7);

                // Worked example: amount 100 at rate 1.2 gives 120; 2% discount is 2.4, raised to
                // a 5 floor; 10% tax is 12, cut to a 10 cap; the total is 120 - 5 + 10 = 125.
                double calAmount = Integer.parseInt(amount);
                calAmount = calAmount * cRate;
                double calDiscount = ((calAmount * cDisc) / 100);
                double calTax = ((calAmount * cTax) / 100);

                /*-----------------------------------
                =======>>  For Discount  <<===========
                ------------------------------------*/
                if(dMin > (double)0){
                    // The floor is applied before the cap, so a cap below the floor wins.
                    calDiscount = Math.max(calDiscount, dMin);
                }
                if(dMax > (double)0){
                    calDiscount = Math.min(calDiscount, dMax);
                }
                /*-----------------------------------
                =======>>  For Tax  <<===========
                ------------------------------------*/
                if(tMin > (double)0){
                    calTax = Math.max(calTax, tMin);
                }
                if(tMax > (double)0){
                    calTax = Math.min(calTax, tMax);
                }
                /*-----------------------------------
                =======>>  Total Price  <<===========
                ------------------------------------*/
                calAmount = calAmount - calDiscount;
                calAmount = calAmount + calTax;
                // With several rate rows, each iteration overwrites totalCost, so the last row
                // read sets the price.
                totalCost = calAmount;
            }// End while

            // Shown only after the loop, so the dialog always displays the final totalCost.
            showRechargeConfirmDialog();

        }else{
            Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
        }

    }// <<====<><><> end submitAmountRecharge() <<====<><><><>



    /**
     * Fetches the amount and package lists for this user, country and operator, and builds the
     * tabs and lists from the response. It runs once, from onCreate, while the device is online.
     */
    private void loadAmountOptions() {

        // <><><><>====>>  Request to Server  <<====<><><><>
        Map<String, String> to_store =  new HashMap<>();
        // The map is turned into text with toString, encrypted and hex-encoded; the server
        // receives that string, not separate form fields.
        to_store.put("KEY_USERNAME", String.valueOf(userName));
        to_store.put("KEY_USERLEVEL", String.valueOf(userLevel));
        to_store.put("KEY_COUNTRY", countryId);
        to_store.put("KEY_OPARATOR",operatorCode);


        try{
            CryptoHelper de = new CryptoHelper();
            check_data =  CryptoHelper.toHexString(de.encrypt(to_store.toString()));

        }catch (Exception e){
            // On an encryption failure only a toast appears, and the request below is still queued
            // with the current check_data.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // Shown until the response or error handler dismisses it; since it is not cancelable, it
        // blocks the screen meanwhile.
        progressDialog.show();

        String url_ = url + "/optAmountList";

        // The response body is encrypted text; it is decrypted into JSON before any field is read.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                // The braces after the declaration form an ordinary code block; de is assigned
                // inside it before use.
                CryptoHelper de;{
                    try{
                        de = new CryptoHelper();
                        String dRes =  new String(de.decrypt(response));
                        JSONObject jsonObject = new JSONObject(dRes);
                        // success 1 builds the lists; 0 shows nothing; 3 shows an IP-blocked
                        // message; 2 and every other value show "Time Out."; each of those last
                        // cases opens FakeActivity on a cleared task.
                        int success = jsonObject.getInt("success");

                        if(success == 1) {

                            // opt_amounts maps category keys to arrays: "4" combo, "3" data, "2"
                            // voice, "1" plain amounts. Tabs are added in that order, so the first
                            // category present becomes the first tab.
                            JSONObject amountObject = jsonObject.getJSONObject("opt_amounts");

                            if(amountObject.has("4"))
                            {
                                // For Special Package
                                JSONArray specialAmountArray = amountObject.getJSONArray("4");

                                if(specialAmountArray.length() > 0)
                                {
                                    // The layout is made visible and its tab added only when the
                                    // array has items, so empty categories get no tab.
                                    specialLayout = findViewById(R.id.tab2_1);
                                    specialLayout.setVisibility(View.VISIBLE);

                                    tabSpec = tabHost2.newTabSpec("Combo Package");
                                    tabSpec.setContent(R.id.tab2_1);
                                    tabSpec.setIndicator("Combo");
                                    tabHost2.addTab(tabSpec);

                                    // All four arrays share the server array's length and index,
                                    // which keeps the click handler's position p in step with
                                    // list1.
                                    specialIds = new String[specialAmountArray.length()];
                                    specialAmounts = new String[specialAmountArray.length()];
                                    specialDescs = new String[specialAmountArray.length()];
                                    specialDiscounts = new String[specialAmountArray.length()];

                                    // "#.##" prints at most two decimals and drops trailing zeros,
                                    // so 117.5 shows as "117.5" and 125.0 as "125".
                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    // These defaults stay 0 when no rate row is found, and every
                                    // price in this category then comes out as 0.
                                    double specialRate = 0.00;
                                    double specialDiscPerc = 0.00;
                                    double specialTaxPerc = 0.00;
                                    double specialDiscMin = 0.00;
                                    double specialDiscMax = 0.00;
                                    double specialTaxMin = 0.00;
                                    double specialTaxMax = 0.00;

                                    /*-------------------------#|#----------------------------------
                                                            Get Data from RateDb
                                            ----------------------------------------------------*/
                                    Cursor recharge_cursor = db.queryRateDetailsForCategory(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                                    // The rate row is looked up with category "4" and prefix "-1";
                                    // the last row read sets all seven values, which are then
                                    // reused for every item.
                                    if (recharge_cursor.getCount() > 0) {

                                        while (recharge_cursor.moveToNext()) {
                                            specialRate = recharge_cursor.getDouble(0);
                                            specialDiscPerc = recharge_cursor.getDouble(1);
                                            specialTaxPerc = recharge_cursor.getDouble(2);
                                            specialDiscMin = recharge_cursor.getDouble(4);
                                            specialDiscMax = recharge_cursor.getDouble(5);
                                            specialTaxMin = recharge_cursor.getDouble(6);
                                            specialTaxMax = recharge_cursor.getDouble(7);
                                        }
                                    }// End Database Cursor

                                    for(int i=0;i<specialAmountArray.length();i++){

                                        JSONObject jsonObject1 = specialAmountArray.getJSONObject(i);

                                        specialIds[i] = jsonObject1.getString("id");
                                        specialAmounts[i] = jsonObject1.getString("amount");
                                        specialDescs[i] = jsonObject1.getString("p_desc");
                                        specialDiscounts[i] = jsonObject1.getString("p_disc");

                                        // An amount that is not an integer throws here; the outer
                                        // catch then shows a toast, and the items already added
                                        // stay in the list.
                                        int intSpecialAmount = Integer.parseInt(specialAmounts[i]);
                                        double specialAmount = intSpecialAmount;
                                        specialAmount = specialAmount * specialRate;
                                        // Rate, discount and tax are applied as in
                                        // submitAmountRecharge, including the floors and caps,
                                        // before the package's own discount.
                                        double specialDiscAmount = ((specialAmount * specialDiscPerc) / 100);
                                        double specialTaxAmount = ((specialAmount * specialTaxPerc) / 100);

                                        /*-----------------------------------
                                        =======>>  For Discount  <<===========
                                        ------------------------------------*/
                                        if(specialDiscMin > (double)0){
                                            specialDiscAmount = Math.max(specialDiscAmount, specialDiscMin);
                                        }
                                        if(specialDiscMax > (double)0){
                                            specialDiscAmount = Math.min(specialDiscAmount, specialDiscMax);
                                        }
                                        /*-----------------------------------
                                        =======>>  For Tax  <<===========
                                        ------------------------------------*/
                                        if(specialTaxMin > (double)0){
                                            specialTaxAmount = Math.max(specialTaxAmount, specialTaxMin);
                                        }
                                        if(specialTaxMax > (double)0){
                                            specialTaxAmount = Math.min(specialTaxAmount, specialTaxMax);
                                        }
                                        /*-----------------------------------
                                        =======>>  Net Price  <<===========
                                        ------------------------------------*/
                                        specialAmount = specialAmount - specialDiscAmount;
                                        specialAmount = specialAmount + specialTaxAmount;

                                        // The p_disc percentage is taken off the price after tax:
                                        // at rate 1 with no discount or tax, amount 100 with
                                        // p_disc 5 gives 100 - 5 = 95, shown as "95".
                                        double specialTotalCost = Double.parseDouble(specialDiscounts[i]);
                                        specialTotalCost = specialAmount-((specialTotalCost/(double)100)*specialAmount);
                                        String specialTotalPrice = decimalFormat.format(specialTotalCost);

                                        // <><><><>====>>  Pass string value to Object  <<====<><><><>
                                        list1.add(new SpecialPackItem(specialAmounts[i], specialDescs[i], specialTotalPrice ));
                                    }

                                    // The adapter is built only after the whole list is filled, so
                                    // it sees every item at once.
                                    adapter1 = new SpecialAmountAdapter(NewRequestFlActivity3.this, list1);
                                    rView1.setAdapter(adapter1);
                                    adapter1.notifyDataSetChanged();
                                }

                            } // end amountObject.has("4")

                            if(amountObject.has("3"))
                            {
                                // For Data Package
                                JSONArray dataAmountArray = amountObject.getJSONArray("3");

                                // Data packages follow the combo flow, and their rate lookup uses
                                // the same arguments: category "4" and prefix "-1".
                                if(dataAmountArray.length() > 0)
                                {
                                    packageLayout = findViewById(R.id.tab2_2);
                                    packageLayout.setVisibility(View.VISIBLE);

                                    tabSpec = tabHost2.newTabSpec("Data Package");
                                    tabSpec.setContent(R.id.tab2_2);
                                    tabSpec.setIndicator("Data");
                                    tabHost2.addTab(tabSpec);

                                    dataIds = new String[dataAmountArray.length()];
                                    dataAmounts = new String[dataAmountArray.length()];
                                    dataDescs = new String[dataAmountArray.length()];
                                    dataDiscounts = new String[dataAmountArray.length()];

                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    double dataRate = 0.00;
                                    double dataDiscPerc = 0.00;
                                    double dataTaxPerc = 0.00;
                                    double dataDiscMin = 0.00;
                                    double dataDiscMax = 0.00;
                                    double dataTaxMin = 0.00;
                                    double dataTaxMax = 0.00;

                                    /*-------------------------#|#----------------------------------
                                                            Get Data from RateDb
                                            ----------------------------------------------------*/
                                    Cursor recharge_cursor = db.queryRateDetailsForCategory(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                                    // The last rate row read sets the values for every data item.
                                    if (recharge_cursor.getCount() > 0) {

                                        while (recharge_cursor.moveToNext()) {
                                            dataRate = recharge_cursor.getDouble(0);
                                            dataDiscPerc = recharge_cursor.getDouble(1);
                                            dataTaxPerc = recharge_cursor.getDouble(2);
                                            dataDiscMin = recharge_cursor.getDouble(4);
                                            dataDiscMax = recharge_cursor.getDouble(5);
                                            dataTaxMin = recharge_cursor.getDouble(6);
                                            dataTaxMax = recharge_cursor.getDouble(7);
                                        }
                                    }// End Database Cursor

                                    for(int i=0;i<dataAmountArray.length();i++){

                                        JSONObject jsonObject1 = dataAmountArray.getJSONObject(i);

                                        dataIds[i] = jsonObject1.getString("id");
                                        dataAmounts[i] = jsonObject1.getString("amount");
                                        dataDescs[i] = jsonObject1.getString("p_desc");
                                        dataDiscounts[i] = jsonObject1.getString("p_disc");

                                        int intDataAmount = Integer.parseInt(dataAmounts[i]);
                                        double dataAmount = intDataAmount;
                                        dataAmount = dataAmount * dataRate;
                                        double dataDiscAmount = ((dataAmount * dataDiscPerc) / 100);
                                        double dataTaxAmount = ((dataAmount * dataTaxPerc) / 100);

                                        /*-----------------------------------
                                        =======>>  For Discount  <<===========
                                        ------------------------------------*/
                                        if(dataDiscMin > (double)0){
                                            dataDiscAmount = Math.max(dataDiscAmount, dataDiscMin);
                                        }
                                        if(dataDiscMax > (double)0){
                                            dataDiscAmount = Math.min(dataDiscAmount, dataDiscMax);
                                        }
                                        /*-----------------------------------
                                        =======>>  For Tax  <<===========
                                        ------------------------------------*/
                                        if(dataTaxMin > (double)0){
                                            dataTaxAmount = Math.max(dataTaxAmount, dataTaxMin);
                                        }
                                        if(dataTaxMax > (double)0){
                                            dataTaxAmount = Math.min(dataTaxAmount, dataTaxMax);
                                        }
                                        /*-----------------------------------
                                        =======>>  Net Price  <<===========
                                        ------------------------------------*/
                                        dataAmount = dataAmount - dataDiscAmount;
                                        dataAmount = dataAmount + dataTaxAmount;

                                        // As in the combo block: with a net price of 200 and
                                        // p_disc 10, the shown price is 200 - 20 = 180.
                                        double dataTotalCost = Double.parseDouble(dataDiscounts[i]);
                                        dataTotalCost = dataAmount-((dataTotalCost/(double)100)*dataAmount);
                                        String dataTotalPrice = decimalFormat.format(dataTotalCost);

                                        // <><><><>====>>  Pass string value to Object  <<====<><><><>
                                        list2.add(new DataPackItem(dataAmounts[i], dataDescs[i], dataTotalPrice ));
                                    }

                                    adapter2 = new PackageAdapter(NewRequestFlActivity3.this, list2);
                                    rView2.setAdapter(adapter2);
                                    adapter2.notifyDataSetChanged();
                                }

                            } // end amountObject.has("3")

                            if(amountObject.has("2"))
                            {
                                // For Voice Package
                                JSONArray voiceAmountArray = amountObject.getJSONArray("2");

                                // Voice packages follow the same flow; packageLayout is reassigned
                                // here to the voice tab's layout.
                                if(voiceAmountArray.length() > 0)
                                {
                                    packageLayout = findViewById(R.id.tab2_3);
                                    packageLayout.setVisibility(View.VISIBLE);

                                    tabSpec = tabHost2.newTabSpec("Voice Package");
                                    tabSpec.setContent(R.id.tab2_3);
                                    tabSpec.setIndicator("Voice");
                                    tabHost2.addTab(tabSpec);

                                    voiceIds = new String[voiceAmountArray.length()];
                                    voiceAmounts = new String[voiceAmountArray.length()];
                                    voiceDescs = new String[voiceAmountArray.length()];
                                    voiceDiscounts = new String[voiceAmountArray.length()];

                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    double voiceRate = 0.00;
                                    double voiceDiscPerc = 0.00;
                                    double voiceTaxPerc = 0.00;
                                    double voiceDiscMin = 0.00;
                                    double voiceDiscMax = 0.00;
                                    double voiceTaxMin = 0.00;
                                    double voiceTaxMax = 0.00;

                                    /*-------------------------#|#----------------------------------
                                                            Get Data from RateDb
                                            ----------------------------------------------------*/
                                    Cursor recharge_cursor = db.queryRateDetailsForCategory(String.valueOf(serviceId), "4", "-1", countryId, operatorCode);
                                    // The same rate arguments as the combo and data blocks are
                                    // used here.
                                    if (recharge_cursor.getCount() > 0) {

                                        while (recharge_cursor.moveToNext()) {
                                            voiceRate = recharge_cursor.getDouble(0);
                                            voiceDiscPerc = recharge_cursor.getDouble(1);
                                            voiceTaxPerc = recharge_cursor.getDouble(2);
                                            voiceDiscMin = recharge_cursor.getDouble(4);
                                            voiceDiscMax = recharge_cursor.getDouble(5);
                                            voiceTaxMin = recharge_cursor.getDouble(6);
                                            voiceTaxMax = recharge_cursor.getDouble(7);
                                        }
                                    }// End Database Cursor

                                    for(int i=0;i<voiceAmountArray.length();i++){

                                        JSONObject jsonObject1 = voiceAmountArray.getJSONObject(i);

                                        voiceIds[i] = jsonObject1.getString("id");
                                        voiceAmounts[i] = jsonObject1.getString("amount");
                                        voiceDescs[i] = jsonObject1.getString("p_desc");
                                        voiceDiscounts[i] = jsonObject1.getString("p_disc");

                                        int intVoiceAmount = Integer.parseInt(voiceAmounts[i]);
                                        double voiceAmount = intVoiceAmount;
                                        voiceAmount = voiceAmount * voiceRate;
                                        double voiceDiscAmount = ((voiceAmount * voiceDiscPerc) / 100);
                                        double voiceTaxAmount = ((voiceAmount * voiceTaxPerc) / 100);

                                        /*-----------------------------------
                                        =======>>  For Discount  <<===========
                                        ------------------------------------*/
                                        if(voiceDiscMin > (double)0){
                                            voiceDiscAmount = Math.max(voiceDiscAmount, voiceDiscMin);
                                        }
                                        if(voiceDiscMax > (double)0){
                                            voiceDiscAmount = Math.min(voiceDiscAmount, voiceDiscMax);
                                        }
                                        /*-----------------------------------
                                        =======>>  For Tax  <<===========
                                        ------------------------------------*/
                                        if(voiceTaxMin > (double)0){
                                            voiceTaxAmount = Math.max(voiceTaxAmount, voiceTaxMin);
                                        }
                                        if(voiceTaxMax > (double)0){
                                            voiceTaxAmount = Math.min(voiceTaxAmount, voiceTaxMax);
                                        }
                                        /*-----------------------------------
                                        =======>>  Net Price  <<===========
                                        ------------------------------------*/
                                        voiceAmount = voiceAmount - voiceDiscAmount;
                                        voiceAmount = voiceAmount + voiceTaxAmount;

                                        // The voice price is the net price minus its p_disc
                                        // percentage, formatted with up to two decimals.
                                        double voiceTotalCost = Double.parseDouble(voiceDiscounts[i]);
                                        voiceTotalCost = voiceAmount-((voiceTotalCost/(double)100)*voiceAmount);
                                        String voiceTotalPrice = decimalFormat.format(voiceTotalCost);

                                        // <><><><>====>>  Pass string value to Object  <<====<><><><>
                                        list3.add(new VoicePackItem(voiceAmounts[i], voiceDescs[i], voiceTotalPrice ));
                                    }

                                    adapter3 = new VoicePackAdapter(NewRequestFlActivity3.this, list3);
                                    rView3.setAdapter(adapter3);
                                    adapter3.notifyDataSetChanged();
                                }

                            } // end amountObject.has("2")

                            if(amountObject.has("1"))
                            {
                                // For Recharge
                                JSONArray rechargeAmountArray = amountObject.getJSONArray("1");

                                // Plain amounts get no price here; their price is computed in
                                // submitAmountRecharge, once type and prefix are known.
                                if(rechargeAmountArray.length() > 0)
                                {
                                    packageLayout = findViewById(R.id.tab2_4);
                                    packageLayout.setVisibility(View.VISIBLE);

                                    tabSpec = tabHost2.newTabSpec("Recharge");
                                    tabSpec.setContent(R.id.tab2_4);
                                    tabSpec.setIndicator("Amount");
                                    tabHost2.addTab(tabSpec);

                                    rechargeIds = new String[rechargeAmountArray.length()];
                                    rechargeAmounts = new String[rechargeAmountArray.length()];

                                    for(int i=0;i<rechargeAmountArray.length();i++){

                                        JSONObject jsonObject3 = rechargeAmountArray.getJSONObject(i);

                                        rechargeIds[i] = jsonObject3.getString("id");
                                        // The amount string is kept as sent by the server; an
                                        // amount of "0" opens the custom-amount dialog when
                                        // tapped.
                                        rechargeAmounts[i] = jsonObject3.getString("amount");

                                        // <><><><>====>>  Pass string value to Object  <<====<><><><>
                                        list4.add(new RechargeAmountItem(rechargeAmounts[i]));
                                    }

                                    adapter4 = new AmountAdapter(NewRequestFlActivity3.this, list4);
                                    rView4.setAdapter(adapter4);
                                    adapter4.notifyDataSetChanged();

                                    TextView tvAmount = findViewById(R.id.tv_amount);
                                    // Without a usable country name, e.g. null or "null", the
                                    // heading shows only the operator: "X > Choose Amount:".
                                    String msg = isNonEmpty(countryName) ? countryName+" > "+operatorName+" > Choose Amount:" : operatorName+" > Choose Amount:";
                                    tvAmount.setText(msg);
                                }
                            } // end amountObject.has("1")
                        }

                        else if(success == 0){

                            // The dialog was already dismissed when the response arrived, so
                            // success 0 leaves the screen with empty lists and no message.
                            progressDialog.dismiss();
                        }

                        else if(success == 2){
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                            // CLEAR_TASK removes this activity from the back stack, so it cannot
                            // be returned to with back.
                            Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, FakeActivity.class);
                            intentToOtherActivity .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intentToOtherActivity);
                        }

                        else if(success == 3){
                            Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                            Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, FakeActivity.class);
                            intentToOtherActivity .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intentToOtherActivity);
                        }

                        else{
                            Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                            Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, FakeActivity.class);
                            intentToOtherActivity .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intentToOtherActivity);
                        }

                    } catch(Exception e) {

                        // Decryption, JSON or number-parsing failures end up here; the message is
                        // shown and the lists keep whatever had been added before the failure.
                        progressDialog.dismiss();

                        Toast.makeText(NewRequestFlActivity3.this, e.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println("Exception =========== >>> "+e);
                    }
                }// <<<||  end Encrypted Data Conversion ||>>>

            } //  Closing Listener()

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network errors and timeouts come here; the spinner is dismissed and the error
                // text is shown, with no retry beyond the retry policy.
                progressDialog.dismiss();

                Toast.makeText(NewRequestFlActivity3.this, volleyError.toString(), Toast.LENGTH_SHORT).show();

                System.out.println("VolleyError =========== >>> "+volleyError);

            }
        }){
            // Volley calls this while building the request body, after loadAmountOptions has
            // returned, so it reads check_data at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                // KEY_DATA carries the encrypted user, country and operator map; the user key and
                // device id go in plain form fields.
                params.put("KEY_DATA", check_data);

                return params;
            }
        }; //  Closing StringRequest

        // A new queue is created for each call rather than shared across requests.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Socket Time Out ( 120000 = 2 Minute )
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,1,1.0f));
        // The policy allows 120000 ms per attempt and one retry with a backoff multiplier of 1, so
        // a silent server can hold the spinner for about four minutes.
        requestQueue.add(stringRequest);

    }// <<====<><><> end loadAmountOptions() <<====<><><><>




    /*-------------------------------#|#----------------------------------
                            SEND REQUEST TO SERVER
   ----------------------------------------------------*/
    private void sendRequestForInterFlexi() {
        // Sends the order built by the previous steps. It reads the fields number, amount, typeId,
        // pin, nid and senderName as they stand when it is called.
        System.out.println("<<<===== sendRequestForInterFlexi() ======>>>");

        // <><><><>====>>  Request to Server  <<====<><><><>
        Map<String, String> to_store =  new HashMap<>();
        // Every field goes into one map, which is stringified, encrypted and hex-encoded into
        // recharge_data.
        to_store.put("KEY_USERID", String.valueOf(userId));
        to_store.put("KEY_USERNAME", userName);
        to_store.put("KEY_USERLEVEL", String.valueOf(userLevel));
        to_store.put("KEY_SERVICE", String.valueOf(serviceId));
        to_store.put("KEY_NUMBER", number);
        to_store.put("KEY_AMOUNT", amount);
        to_store.put("KEY_TYPE", typeId);
        to_store.put("KEY_COUNTRY", countryId);
        to_store.put("KEY_OPERATOR", operatorCode);
        to_store.put("KEY_PIN", pin);
        to_store.put("KEY_NID", nid);
        to_store.put("KEY_SENDER", senderName);

        try{
            CryptoHelper de = new CryptoHelper();
            recharge_data =  CryptoHelper.toHexString(de.encrypt(to_store.toString()));

        }catch (Exception e){
            // If encryption fails, only a toast appears; the request is still queued with the
            // current recharge_data.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The spinner is shown only after the payload has been built.
        progressDialog.show();

        String url_ = url + "/request";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                CryptoHelper de;
                try {

                    de = new CryptoHelper();
                    String dRes = new String(de.decrypt(response));
                    JSONObject jsonObject = new JSONObject(dRes);
                    int success = jsonObject.getInt("success");

                    if (success == 1) {

                        // The "error" key carries the server message in both the success and the
                        // failure response, and it is shown as a toast either way.
                        String msg = jsonObject.getString("error");

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                        /*-------------------------------#|#----------------------------------
                                                    Database
                        ----------------------------------------------------*/
                        /*-------------------------------
                        Remove from Numbers Activity List
                        -------------------------------*/
                        if (knownNumbers != null) {
                            // Any entry equal to the submitted number is deleted before
                            // insertNumber below adds it again; the check uses the snapshot taken
                            // when the dialog opened.
                            for (String recentNumber : knownNumbers) {
                                if (recentNumber.equals(number)) {
                                    db.deleteNumber(recentNumber);
                                }
                            }
                        }

                        // check number of Recent numbers
                        Cursor recent_cursor = db.queryNumbers();
                        // The rows are read after the deletion, so recentCount counts the list
                        // without the submitted number.
                        if (recent_cursor.getCount() > 0) {
                            while (recent_cursor.moveToNext()) {

                                String recentNumber = recent_cursor.getString(0);
                                numberList.add(recentNumber);
                            }

                            recentNumbersArray = numberList.toArray(new String[numberList.size()]);
                            recentCount = recentNumbersArray.length;
                        }

                        // Save Number
                        if (recentCount > 500) {
                            // With more than 500 rows, the first row returned by queryNumbers is
                            // deleted before the insert. For example, 501 rows become 500, then
                            // 501 again after insertNumber.
                            db.deleteNumber(recentNumbersArray[0]);
                        }
                        db.insertNumber(number);

                        // A successful order leaves this screen for SecondActivity on a cleared
                        // task.
                        Intent intent = new Intent(NewRequestFlActivity3.this, SecondActivity.class);
                        intent.putExtra("KEY_userKey", userKey);
                        intent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);

                    }
                    else if (success == 0) {

                        // On a rejected order the server message is shown; the number dialog is
                        // already closed, so the user must tap an item again to retry.
                        String msg = jsonObject.getString("error");

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                    else if (success == 2) {
                        // Codes 2, 3 and any unknown value leave this screen for FakeActivity on a
                        // cleared task.
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, FakeActivity.class);
                        intentToOtherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intentToOtherActivity);
                    }
                    else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, FakeActivity.class);
                        intentToOtherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intentToOtherActivity);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();

                        Intent intentToOtherActivity = new Intent(NewRequestFlActivity3.this, FakeActivity.class);
                        intentToOtherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intentToOtherActivity);
                    }
                }
                catch (Exception e) {
                    // Decryption or JSON failures only produce a toast; nothing is saved and the
                    // screen stays open.
                    progressDialog.dismiss();

                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }

            } //  Closing Listener()

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressDialog.dismiss();

                // On a network error nothing is saved; the user stays on this screen with the
                // dialogs closed.
                Toast.makeText(getApplicationContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                // recharge_data is read when Volley builds the body, after this method has already
                // returned.
                params.put("KEY_DATA", recharge_data);

                return params;
            }
        }; //  Closing StringRequest

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Socket Time Out ( 120000 = 2 Minute )
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,0,1.0f));
        // Unlike the amount list, the retry count here is 0, so a timed-out order is not sent a
        // second time by Volley.
        requestQueue.add(stringRequest);

    }// <<====<><><> end sendRequestForInterFlexi() <<====<><><><>


    /*-------------------------------#|#----------------------------------
                           Pack Confirmations [ Form Database ]
      ----------------------------------------------------*/
    private void submitPackRecharge(){

        /*-------------------------------#|#----------------------------------
                            Get Information from database
        ----------------------------------------------------*/
        Cursor recharge_cursor = db.queryServiceRequirements(String.valueOf(serviceId));

        // Only the three flag columns are read here; the amount rules and service type are not
        // needed for a package.
        if(recharge_cursor.getCount() > 0){

            while (recharge_cursor.moveToNext()){
                pinRequired = recharge_cursor.getInt(0);
                nidRequired = recharge_cursor.getInt(1);
                senderRequired = recharge_cursor.getInt(2);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
        }

        /*-------------------------------#|#----------------------------------
                    //<<==== RadioButton Selected Item ====>>//

        The selected id is the id of the checked RadioButton,
        which was set dynamically when the buttons were created.
        getCheckedRadioButtonId() returns -1 on empty selection.
        ----------------------------------------------------*/
        //<<=====<><>||--||  RadioButton Selected Item ||--||<><>=====>>//
        selectedTypeId = typeGroup.getCheckedRadioButtonId();
        // As in the amount flow, -1 means nothing is checked, and the dialog stays open.
        if (selectedTypeId == -1) {
            Toast.makeText(getApplicationContext(), "Select a type.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is looked up inside this dialog's view, because its id is the mode id.
        currentRadio = (RadioButton) dialogView.findViewById(selectedTypeId);
        typeLabel = currentRadio.getText().toString();

        // Save in a Variable.
        typeId = String.valueOf(selectedTypeId);
        typeName = typeLabel;

        // ======>>  Validation  <<====== //
        if (!isPackNumberTooShort() || !isPackNumberTooLong()) {
            // Only the number length is validated, because the package fixes the amount.
            return;
        }

        // The fixed package amount stays in the amount field from the tap, so only the number is
        // read here.
        number = packInputNumber.getText().toString();

        // The dialog closes before the rate lookup, as in the amount flow.
        dialog.cancel();
        /*-------------------------------#|#----------------------------------
          Check Service_Type for Prefix Service
        ----------------------------------------------------*/
        if(countryId.equals("-2")){

            // <><><><>====>>  Prefix lookup  <<====<><><><>
            Cursor prefix_cursor = db.queryPrefixes(String.valueOf(serviceId), typeId);
            // Here the candidate list holds only database prefixes, and the lookup runs for
            // country "-2" whatever the service type is.
            prefixList.clear();
            lookupPrefix = "";

            if(prefix_cursor.getCount() > 0){

                while (prefix_cursor.moveToNext()){

                    String obj = prefix_cursor.getString(0);
                    prefixList.add(obj);
                }

                prefixes = prefixList.toArray(new String[prefixList.size()]);

                String tempPrefix = number;
                int size = number.length();

                int prefixfound = 0;
                // Same longest-prefix match as in submitAmountRecharge: drop one trailing digit
                // per pass and stop at the first candidate found among the prefixes.
                for(int i=0; i<size;i++)
                {
                    if(prefixfound == 0)
                    {
                        tempPrefix = tempPrefix.substring(0, tempPrefix.length() - 1);

                        for (int j = 0; j < prefixes.length; j++) {
                            if (prefixes[j].equals(tempPrefix)) {
                                prefixfound = 1;
                                lookupPrefix = tempPrefix;
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }

            }

        } else {
            // <><><><>====>>  No prefix lookup  <<====<><><><>
            lookupPrefix = "-1";
        }
        /*-------------------------------#|#----------------------------------
                              Show Price & Confirm
       ----------------------------------------------------*/
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // The rate row is keyed by the selected type and the matched prefix; with no row, no price
        // is shown.
        Cursor rate_cursor = db.queryRateDetailsForCategory(String.valueOf(serviceId), typeId, lookupPrefix, countryId, operatorCode);
        if(rate_cursor.getCount() > 0){

            while (rate_cursor.moveToNext()){
                // Serial starts from 0
                double cRate = rate_cursor.getDouble(0);
                double cDisc = rate_cursor.getDouble(1);
                double cTax  = rate_cursor.getDouble(2);
                rate_cursor.getInt(3);

                // Package price with no floors or caps. Example: amount 200 at rate 1.1 gives 220;
                // 2% discount is 4.4 and 5% tax is 11, giving 226.6; a p_disc of 10 removes 22.66,
                // giving "203.94".
                double calAmount = Integer.parseInt(amount);
                calAmount = calAmount * cRate;
                double calDiscount = ((calAmount * cDisc) / 100);
                double calTax = ((calAmount * cTax) / 100);

                calAmount = calAmount - calDiscount;
                calAmount = calAmount + calTax;

                double tempCal = Double.parseDouble(discount);
                tempCal = calAmount-((tempCal/(double)100)*calAmount);
                // With several rate rows, the last one read sets packCost.
                packCost = decimalFormat.format(tempCal);

            }// End while

            // Shown only when a rate row was found, so packCost is current.
            showPackConfirmDialog();

        }else{
            Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
        }

    }// <<====<><><> end submitPackRecharge() <<====<><><><>

    /*-------------------------------#|#----------------------------------
                    Show Confirm Dialog for Country Operator Load
     ----------------------------------------------------*/
    private void showRechargeConfirmDialog() {

        // The local dialog hides the dialog field, so the listeners below close this confirm
        // dialog and not the number dialog.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // custom dialog
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_international);
        // Not cancelable; only the Confirm (or Next) and Cancel buttons close it.
        dialog.setCancelable(false);

        dialog.show();

        // Dialog Info
        TextView textCountry = dialog.findViewById(R.id.text_country);
        TextView textOperator = dialog.findViewById(R.id.text_operator);
        TextView textAmount = dialog.findViewById(R.id.text_amount);
        TextView textType = dialog.findViewById(R.id.text_type);
        TextView textPrice = dialog.findViewById(R.id.text_cost);
        TextView t_Number = dialog.findViewById(R.id.text_number);

        textCountry.setText(countryName);
        textOperator.setText(operatorName);
        textAmount.setText(amount);
        textType.setText(typeName);
        t_Number.setText(number);

        // totalCost is formatted here with up to two decimals, e.g. 125.0 shows as "125".
        String strPrice = decimalFormat.format(totalCost);
        textPrice.setText(strPrice+" "+currency);
        // end Dialog Info

        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);

        /*-------------------------------#|#----------------------------------
                        see if PIN or NID are required
       ----------------------------------------------------*/
        if(pinRequired == 1 || nidRequired == 1 || senderRequired == 1){
            // The label changes to "Next" when at least one extra input is required, because
            // Confirm then opens the PIN dialog instead of sending.
            confirmButton.setText("Next");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the next step, so a failed send leaves no dialog
                // open.
                dialog.dismiss();

                /*-------------------------------#|#----------------------------------
                                  Check NID or PIN if Required
               ----------------------------------------------------*/
                if (pinRequired == 1 || nidRequired == 1 || senderRequired == 1) {
                    showPinDialog();

                } else {

                    /*-------------------------------#|#----------------------------------
                                        Send Request to Server.

                   ----------------------------------------------------*/
                    if(isOnline) {

                        // Sent only if the device was online when the activity was created.
                        sendRequestForInterFlexi();

                    }else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending; the number dialog is already closed,
                // so a new tap is needed to start over.
                dialog.dismiss();
            }
        });

    }// <<====<><><> showRechargeConfirmDialog() <<====<><><><>

    // <><><><>====>>  Show PIN Dialog  <<====<><><><>
    private void showPinDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(this);

        // Collects whichever of PIN, NID and sender name the service requires, then sends the
        // amount order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();

        final LinearLayout ll_pin = dialog.findViewById(R.id.ll_pin);
        final LinearLayout ll_vid = dialog.findViewById(R.id.ll_v_id);
        final LinearLayout ll_name = dialog.findViewById(R.id.ll_sender_name);

        final EditText et_PIN = dialog.findViewById(R.id.et_pinRequired);
        final EditText et_NID = dialog.findViewById(R.id.et_NID);
        final EditText et_senderName = dialog.findViewById(R.id.et_NID_name);

        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);

        // PIN and NID take digits only; the sender name field keeps its default input type.
        et_PIN.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_PIN.setKeyListener(DigitsKeyListener.getInstance(false, false));

        et_NID.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_NID.setKeyListener(DigitsKeyListener.getInstance(false, false));

        et_PIN.requestFocus();
        // Each section is made visible only when its flag is 1.
        if (pinRequired == 1) {
            ll_pin.setVisibility(View.VISIBLE);
        }
        if (nidRequired == 1) {
            ll_vid.setVisibility(View.VISIBLE);
        }
        if (senderRequired == 1) {
            ll_name.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the required values are read; the others keep what they already held, which
                // is "" unless an earlier order in this activity set them.
                if (pinRequired == 1) {
                    pin = et_PIN.getText().toString();
                }
                if (nidRequired == 1) {
                    nid = et_NID.getText().toString();
                }
                if (senderRequired == 1) {
                    senderName = et_senderName.getText().toString();
                }

                // The request is sent without checking isOnline again.
                dialog.dismiss();

                /*-------------------------------#|#----------------------------------
                                     Send Request to Server.
                ----------------------------------------------------*/
                sendRequestForInterFlexi();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling sends nothing and leaves pin, nid and senderName unchanged.
                dialog.dismiss();
            }
        });

    }//<<====<><><><>  end showPinDialog() <<====<><><><>

    // <><><><>====>>  Show Confirm Dialog for Eload Package  <<====<><><><>
    private void showPackConfirmDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(this);

        // Confirm dialog for a package order; its price comes from packCost, already formatted by
        // submitPackRecharge.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_pack);
        dialog.setCancelable(false);
        dialog.show();

        // Dialog Info
        final TextView textCountry = dialog.findViewById(R.id.textView);
        TextView textOperator = dialog.findViewById(R.id.text_operator);
        TextView textAmount = dialog.findViewById(R.id.text_amount);
        TextView textType = dialog.findViewById(R.id.text_type);
        TextView textPrice = dialog.findViewById(R.id.text_cost);
        TextView t_Number = dialog.findViewById(R.id.text_number);

        // Unlike the amount confirm dialog, this one shows the service name in the first line
        // instead of the country.
        textCountry.setText(serviceName);
        textOperator.setText(operatorName);
        textAmount.setText(amount);
        textType.setText(typeName);
        t_Number.setText(number);

        // packCost is already a formatted string, so only the currency is added to it.
        textPrice.setText(packCost+" "+currency);
        // end Dialog Info

        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);

        /*-------------------------------#|#----------------------------------
                        see if PIN or NID are required
       ----------------------------------------------------*/
        if(pinRequired == 1 || nidRequired == 1 || senderRequired == 1){
            // The label changes to "Next" when the PIN dialog will follow.
            confirmButton.setText("Next");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the next dialog, or the request's spinner, replaces it.
                dialog.dismiss();

                /*-------------------------------#|#----------------------------------
                                  Check NID or PIN if Required
               ----------------------------------------------------*/
                if(pinRequired == 1 || nidRequired == 1 || senderRequired == 1){

                    // Required inputs are collected in the package PIN dialog before anything is
                    // sent.
                    showPackPinDialog();

                }else{

                    /*-------------------------------#|#----------------------------------
                                        Send Request to Server.
               ----------------------------------------------------*/
                    if(isOnline) {
                        // Sent only if the device was online when the activity was created.
                        sendRequestForInterFlexi();

                    }else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }// <<====<><><> end NID O PIN check <<====<><><><>

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }//<<====<><><><>  end showPackConfirmDialog() <<====<><><><>

    // <><><><>====>>  Show PIN Dialog  <<====<><><><>
    private void showPackPinDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(this);

        // Same layout and input handling as showPinDialog, used on the package path.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog2);
        dialog.setCancelable(false);
        dialog.show();

        final LinearLayout ll_pin = dialog.findViewById(R.id.ll_pin);
        final LinearLayout ll_vid = dialog.findViewById(R.id.ll_v_id);
        final LinearLayout ll_name = dialog.findViewById(R.id.ll_sender_name);

        final EditText et_PIN = dialog.findViewById(R.id.et_pinRequired);
        final EditText et_NID = dialog.findViewById(R.id.et_NID);
        final EditText et_senderName = dialog.findViewById(R.id.et_NID_name);

        Button confirmButton = dialog.findViewById(R.id.btn_confirm);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);

        et_PIN.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_PIN.setKeyListener(DigitsKeyListener.getInstance(false, false));

        et_NID.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_NID.setKeyListener(DigitsKeyListener.getInstance(false, false));

        // The PIN field receives focus even when its section is not made visible.
        et_PIN.requestFocus();
        if (pinRequired == 1) {
            ll_pin.setVisibility(View.VISIBLE);
        }
        if (nidRequired == 1) {
            ll_vid.setVisibility(View.VISIBLE);
        }
        if (senderRequired == 1) {
            ll_name.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the inputs whose flags are 1 are read into the shared fields.
                if (pinRequired == 1) {
                    pin = et_PIN.getText().toString();
                }
                if (nidRequired == 1) {
                    nid = et_NID.getText().toString();
                }
                if (senderRequired == 1) {
                    senderName = et_senderName.getText().toString();
                }

                // The order is sent immediately, without a further connectivity check.
                dialog.dismiss();

                /*-------------------------------#|#----------------------------------
                                     Send Request to Server.
                ----------------------------------------------------*/
                sendRequestForInterFlexi();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog, and no request is sent.
                dialog.dismiss();
            }
        });

    }//<<====<><><><>  end showPackPinDialog() <<====<><><><>

}
