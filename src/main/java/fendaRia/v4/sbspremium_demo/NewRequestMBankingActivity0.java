/*
 * Runs one payment request screen for a single service: the user enters a number, an amount and a
 * partner type, the charge is worked out from rates stored in the local database, the user
 * confirms, and an encrypted request is posted to the server. onCreate reads session values from
 * shared preferences and the launching intent, then loads length limits, saved numbers and partner
 * modes from the database and builds either radio buttons or a spinner. The submit button runs
 * prepareRate, which reads service requirements and amount bounds, validates, matches an operator
 * prefix, computes the charge and opens showConfirmDialog. That dialog leads either to
 * showPinDialog or straight to sendRequest, and a successful response updates the saved numbers
 * and returns to SecondActivity. The steps hand values to each other only through instance fields,
 * so they depend on this call order.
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
import android.view.ViewGroup;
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
 * Registers itself as the spinner's selection listener, but both callbacks are empty; prepareRate
 * reads the chosen position directly with getSelectedItemPosition when the user submits.
 */
public class NewRequestMBankingActivity0 extends AppCompatActivity
		implements AdapterView.OnItemSelectedListener {

	private DatabaseHelper database;

	private TextView typeText;
	
	private RadioGroup radioGroup;

	private Spinner typeSpinner;
	
	private TextInputLayout numberLayout;
	private TextInputLayout amountLayout;

	private AutoCompleteTextView numberInput;
	private EditText amountInput;

	private LinearLayout radioLayout;
	private LinearLayout springLayout;

	private Button flexiButton;

	private NetworkChecker networkChecker;

	private int userId;

	private int userLevel;

	private int serviceId;

	/**
	 * Amount bounds are set in prepareRate from the tariff entry for the selected type; a value of
	 * zero means no bound, and the validators switch to simpler checks in that case.
	 */
	private int minAmount;
	private int maxAmount;
	/**
	 * minLength is set in onCreate and falls back to 1 when settings are absent; maxLength stays 0
	 * when no max_len is given, which validateNumberLength treats as no upper limit.
	 */
	private int minLength;
	private int maxLength;

	/**
	 * selectedTypeId holds the chosen partner id, taken from either the radio button id or the
	 * spinner position, and is used as the key into the tariffs JSON and the rate and prefix
	 * queries; secureFlag equal to 1 selects the secure toolbar icon.
	 */
	private int selectedTypeId;
	private int secureFlag;

	/**
	 * These flags equal 1 when the service needs a national ID or a sender name; they are read in
	 * prepareRate and decide which fields showPinDialog displays.
	 */
	private int nidRequired;
	private int senderNameRequired;

	/**
	 * Computed in prepareRate from the rate rows and shown on the confirm dialog; when several
	 * rows match, the last row's result is kept.
	 */
	private double charge;

	private String serviceCode = "";

	private String brand = "";
	private String userName = "";
	private String serverUrl = "";
	private String deviceId = "";
	private String userKey = "";
	private String serviceName = "";
	private String initialNumber = "";
	private String initialAmount = "";
	private String tariffs = "";
	/**
	 * Stays null until prepareRate copies the input text into it after validation passes.
	 */
	private String number;
	private String amount = "";
	/**
	 * Hex text built in sendRequest; getParams reads it when Volley builds the POST body.
	 */
	private String encryptedData = "";
	private String typeLabel = "";
	private String typeCode = "";
	private String typeName = "";
	private String operatorCode = "";
	private String nid = "";
	private String senderName = "";
	/**
	 * Holds the service settings JSON from which min_len and max_len are read.
	 */
	private String  tariffJson = "";

	private String[] numberSuggestions;
	private String[] knownNumbers;
	private String[] recentNumbers;

	/**
	 * Parallel arrays: index i of partnerIds and partnerNames describe the same partner, and the
	 * spinner adapter is built from partnerNames in that same order.
	 */
	private Integer[] partnerIds;
	private String[] partnerNames;

	private Toolbar toolbar;
	
	private ProgressDialog progressDialog;

	/**
	 * Equal to 1 when the service needs a PIN, which routes the confirm button to showPinDialog.
	 */
	private int pinRequired;

	private String pin = "";

	/**
	 * Prefixes are appended on every prepareRate call without clearing; duplicate entries do not
	 * change which prefix matches.
	 */
	private final List<String> knownNumberList = new ArrayList<>();
	private final List<String> numberSuggestionList = new ArrayList<>();
	private final List<String> recentNumberList = new ArrayList<>();

	private int recentCount = 0;

	/**
	 * Captured once in onCreate; the submit and confirm handlers test this stored value rather
	 * than checking the network again.
	 */
	private Boolean connected = false;

	private final List<Integer> partnerIdList = new ArrayList<>();
	private final List<String> partnerNameList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_request_mbanking_0);
		database = new DatabaseHelper(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		// Session values saved earlier under MyPref; string lookups return null when a key is
		// absent.
		SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		userId = pref.getInt("KEY_id", 0);
		userName = pref.getString("KEY_userName", null);
		userLevel = pref.getInt("KEY_type", 0);
		brand = pref.getString("KEY_brand", null);
		deviceId = pref.getString("KEY_deviceId", null);
		serverUrl = pref.getString("KEY_url", null);
		secureFlag = pref.getInt("KEY_lock", 0);
		// The launching intent supplies the user key, the service and an optional number and
		// amount to prefill.
		Intent iin = getIntent();
		userKey = iin.getStringExtra("KEY_userKey");
		serviceId = iin.getIntExtra("KEY_serviceId", 0);
		serviceName = iin.getStringExtra("KEY_serviceName");
		initialNumber = iin.getStringExtra("KEY_number");
		initialAmount = iin.getStringExtra("KEY_amount");

		// Two tabs: the request form, titled with the service name, and a reports tab.
		TabHost tabHost = findViewById(R.id.tabHost);
		tabHost.setup();
		TabHost.TabSpec tabSpec0 = tabHost.newTabSpec(serviceName);
		tabSpec0.setContent(R.id.tab1);
		tabSpec0.setIndicator(serviceName);
		tabHost.addTab(tabSpec0);
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Reports");
		tabSpec1.setContent(R.id.tab2);
		tabSpec1.setIndicator("Reports");
		tabHost.addTab(tabSpec1);

		toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle(brand);
		setSupportActionBar(toolbar);
		ImageView image_view_secure = toolbar.findViewById(R.id.image_view_secure);
		// The lock flag 1 shows the secure icon; any other value shows the no-security icon.
		if (secureFlag == 1) {
			image_view_secure.setImageResource(R.drawable.secure);
		} else {
			image_view_secure.setImageResource(R.drawable.no_security);
		}

getSupportActionBar().setDisplayHomeAsUpEnabled(true);
getSupportActionBar().setDisplayShowHomeEnabled(true);
getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

		// Home navigation starts SecondActivity in a fresh task with the back stack cleared,
		// passing userKey along so the next screen keeps the session.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(NewRequestMBankingActivity0.this, SecondActivity.class);
				in.putExtra("KEY_userKey", userKey);
				in.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			}
		});

		networkChecker = new NetworkChecker(getApplicationContext());
		connected = networkChecker.isOnline();

		// Both objects are built with this activity and the user key; neither reference is kept.
		new DashboardMenu(this, userKey);

		new BackgroundOperatorTask(this, userKey);

		typeText = findViewById(R.id.type_text);
		typeSpinner = findViewById(R.id.spinnerType);
		radioGroup = findViewById(R.id.radio_group_banking_type);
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

		// Reads the service settings; if several rows come back, the last row's first column wins.
		Cursor crs_settings = database.queryServiceSettings(String.valueOf(serviceId));
		if (crs_settings.getCount() > 0) {
			while (crs_settings.moveToNext()) {
				tariffJson = crs_settings.getString(0);
			}
		}

		// A settings string of four characters or fewer counts as absent. If parsing throws, the
		// catch keeps whatever was assigned so far, so a failure before min_len leaves minLength
		// at 0.
		if (tariffJson.length() > 4) {
			try {
				JSONObject jsonTariffObject = new JSONObject(tariffJson);
				if (jsonTariffObject.has("min_len")) {
					minLength = jsonTariffObject.getInt("min_len");
				}else {
					minLength = 1;
				}
				if (jsonTariffObject.has("max_len")) {
					maxLength = jsonTariffObject.getInt("max_len");
				}
			} catch (Throwable t) { }
		}else {
			minLength = 1;
		}

		// Prefill happens only when the passed number is longer than 8 characters; an 11-character
		// number is filled in along with its amount, while a 5-character one is ignored and its
		// amount too.
		if (initialNumber.length() > 8) {
			numberInput.setText(initialNumber);
			amountInput.setText(initialAmount);
		}

		// Stored numbers feed the autocomplete list; with a threshold of 5, suggestions appear
		// only after five characters are typed.
		Cursor cursor = database.queryNumbers();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				numberSuggestionList.add(number);
			}
			if (numberSuggestionList != null) {
				numberSuggestions = numberSuggestionList.toArray(new String[numberSuggestionList.size()]);
				ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, numberSuggestions);
				numberInput.setThreshold(5);
				numberInput.setAdapter(adapter);
			}
		}

		partnerNameList.clear();
		partnerIdList.clear();
		Cursor c_modes = database.queryModes(String.valueOf(serviceId));
		if (c_modes.getCount() > 0) {
			while (c_modes.moveToNext()) {
				int partId = c_modes.getInt(0);
				String partNames = c_modes.getString(1);
				partnerIdList.add(partId);
				partnerNameList.add(partNames);
			}
		}
		// One to three partners become radio buttons and four or more use a spinner. With none,
		// nothing is built, and prepareRate then finds no checked radio button and asks the user
		// to select a type.
		if ((partnerIdList.size() > 0) && (partnerIdList.size() < 4)) {
			partnerIds = partnerIdList.toArray(new Integer[partnerIdList.size()]);
			partnerNames = partnerNameList.toArray(new String[partnerNameList.size()]);
			for (int i=0; i < partnerIds.length; i++) {
				RadioButton rb = new RadioButton(NewRequestMBankingActivity0.this);
				// The radio button id is set to the partner id, so getCheckedRadioButtonId later
				// returns the partner id itself; the partner with id 1 starts checked.
				rb.setId(partnerIds[i]);
				rb.setText(partnerNames[i]);
				rb.setChecked(partnerIds[i] == 1);
				// A lone partner is checked and disabled so the selection cannot be cleared.
				if (partnerIds.length == 1) {
					rb.setChecked(true);
					rb.setEnabled(false);
				}
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				layoutParams.setMargins(0, 0, 20, 0);
				radioGroup.addView(rb, layoutParams);
			}
		}else if (partnerIdList.size() > 3) {
			partnerIds = partnerIdList.toArray(new Integer[partnerIdList.size()]);
			partnerNames = partnerNameList.toArray(new String[partnerNameList.size()]);
			radioLayout.setVisibility(View.GONE);
			springLayout.setVisibility(View.VISIBLE);
			typeText.setText("Select Partner : ");
			typeSpinner.setOnItemSelectedListener(this);
			ArrayAdapter<CharSequence> aa = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item, partnerNames);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(aa);
		}

		// Puts a live character count in the number field's error slot on each edit; the
		// validators later replace it with their own message or clear it.
		numberInput.addTextChangedListener(new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				int textCount = numberInput.getText().toString().length();
				numberLayout.setError("Count: " + textCount);
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int textCount = numberInput.getText().toString().length();
				numberLayout.setError("Count: " + textCount);
			}
		});

		// The keyboard's Done action on the amount field submits the form just as a tap on the
		// button does.
		amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					flexiButton.performClick();
					return true;
				}
				return false;
			}
		});

		// Submission is blocked when the connection check made at creation reported offline.
		flexiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connected) {
					prepareRate();
				}else{
					Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Checks the form and works out the charge. Each failing step shows a message and returns
	 * early; on success it opens the confirm dialog.
	 */
	private void prepareRate() {
		// Reads the PIN, NID and sender flags, the tariffs JSON and the service code, with the
		// last row winning. When no row exists, a toast is shown but execution continues with the
		// previous values, so tariffs stays empty and no amount bounds are loaded.
		Cursor emirates_detail = database.queryServiceRequirements(String.valueOf(serviceId));
		if (emirates_detail.getCount() > 0) {
			while (emirates_detail.moveToNext()) {
				pinRequired = emirates_detail.getInt(0);
				nidRequired = emirates_detail.getInt(1);
				senderNameRequired = emirates_detail.getInt(2);
				tariffs = emirates_detail.getString(3);
				serviceCode = emirates_detail.getString(4);
			}
		}else {
			Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_LONG).show();
		}

		// The spinner position indexes partnerIds and partnerNames directly, since the adapter was
		// built from partnerNames in the same order.
		if (partnerIdList.size() > 3) {
			int typePosition = typeSpinner.getSelectedItemPosition();
			selectedTypeId = partnerIds[typePosition];
			typeLabel = partnerNames[typePosition];
			typeCode = String.valueOf(selectedTypeId);
		}else {
			// With no checked button the id is -1, the lookup returns null, and the user is asked
			// to pick a type.
			selectedTypeId = radioGroup.getCheckedRadioButtonId();
			RadioButton radioTypes = (RadioButton) radioLayout.findViewById(selectedTypeId);
			if (radioTypes == null) {
				Toast.makeText(getApplicationContext(), "Select a type.", Toast.LENGTH_SHORT).show();
				return;
			}
			typeLabel = radioTypes.getText().toString();
			typeCode = String.valueOf(selectedTypeId);
		}
		typeName = typeLabel;

		// Tariffs are keyed by the type id as text, with "-1" as a catch-all; an entry changes the
		// bounds only when it has both min and max. For example, {"5":{"min":10,"max":500}} with
		// type 5 sets a range of 10 to 500. When no entry applies, bounds from an earlier submit
		// are kept.
		if (tariffs.length() > 4) {
			try {
				JSONObject jsonTariffObject = new JSONObject(tariffs);
				if (jsonTariffObject.has(String.valueOf(selectedTypeId))) {
					JSONObject jsonTypeObject = jsonTariffObject.optJSONObject(String.valueOf(selectedTypeId));
					if (jsonTypeObject.has("min") && jsonTypeObject.has("max")) {
						minAmount = jsonTypeObject.getInt("min");
						maxAmount = jsonTypeObject.getInt("max");
					}
				}else if (jsonTariffObject.has("-1")) {
					JSONObject jsonTypeObject = jsonTariffObject.optJSONObject("-1");
					if (jsonTypeObject.has("min") && jsonTypeObject.has("max")) {
						minAmount = jsonTypeObject.getInt("min");
						maxAmount = jsonTypeObject.getInt("max");
					}
				}
			} catch (Throwable t) {
				System.out.println("Throwable =================>>> " + t);
			}
		}

		// Runs the checks in order: minimum number length, maximum length, minimum amount, then
		// maximum amount. Each check sets its own error and focus, and the first failure stops the
		// submit.
		if (!validateNumberMin()) {
			return;
		}
		if (!validateNumberLength()) {
			return;
		}
		if (!validateMinAmount()) {
			return;
		}
		if (!validateMaxAmount()) {
			return;
		}else{
			System.out.println(" <<<============= Else Part ================>>> ");
			number = numberInput.getText().toString();
			amount = amountInput.getText().toString();

			// Service code "3" skips prefix matching and uses "-1" as the operator.
			if(serviceCode.equals("3")) {
				operatorCode = "-1";
			}else {
				// Finds the operator by trimming one character off the end of the number on each
				// pass and comparing the shorter text with the stored prefixes, so the longest
				// matching prefix shorter than the number wins. With 01712345678 and prefix "017",
				// lengths 10 down to 3 are tried and "017" matches. If nothing matches,
				// operatorCode keeps its previous value, which is empty on the first run.
				Cursor crs_prefixes = database.queryPrefixes(String.valueOf(serviceId), typeCode);
				if (crs_prefixes.getCount() > 0) {
					while (crs_prefixes.moveToNext()) {
						String operator = crs_prefixes.getString(0);
						knownNumberList.add(operator);
					}
					knownNumbers = knownNumberList.toArray(new String[knownNumberList.size()]);
					int numberLength = number.length();
					int prefixLength = 0;
					String knownOperator = number;
					Boolean found = false;
					while (prefixLength < numberLength && found == false) {
						knownOperator = knownOperator.substring(0, knownOperator.length() - 1);
						for (int i = 0; i < knownNumbers.length; i++) {
							if (knownNumbers[i].equals(knownOperator)) {
								operatorCode = knownOperator;
								found = true;
								continue;
							}
						}
						prefixLength++;
					}
				}
			}

			// Looks up rates for this service, type and operator, with country and category fixed
			// at "-2".
			Cursor cRates = database.queryRateDetailsForCategory(String.valueOf(serviceId), typeCode,  operatorCode, "-2", "-2");
			if (cRates.getCount() > 0) {
				while (cRates.moveToNext()) {
					double rate = cRates.getDouble(0);
					double commPercent = cRates.getDouble(1);
					double serPercent = cRates.getDouble(2);
					int fixedAmount = cRates.getInt(3);
					double maxComm = cRates.getDouble(4);
					double minComm = cRates.getDouble(5);
					double maxVat = cRates.getDouble(6);
					double minVat = cRates.getDouble(7);

					// The validators have already ensured the amount text parses as a positive
					// int. For example, amount 1000 at rate 1 gives x = 1000.
					double x = Integer.parseInt(amount) * rate;

					// Commission is commPercent of x. A positive maxComm acts as a lower bound and
					// a positive minComm as an upper bound. For example, 1.5% of 1000 is 15, which
					// maxComm 20 raises to 20.
					double comm = (commPercent * x) / 100;
					if (maxComm > 0 && comm < maxComm) {
						comm = maxComm;
					}
					if (minComm > 0 && comm > minComm) {
						comm = minComm;
					}

					// VAT follows the same rule: a positive maxVat raises a smaller value, and a
					// positive minVat lowers a larger one.
					double vat = (serPercent * x) / 100;
					if (maxVat > 0 && vat < maxVat) {
						vat = maxVat;
					}
					if (minVat > 0 && vat > minVat) {
						vat = minVat;
					}

					// With comm 20 and vat 0, a 1000 amount gives a charge of 980.
					charge = x - comm + vat;

				}

				// Shown once after the loop, carrying the charge from the last rate row.
				showConfirmDialog();

			} else {
				Toast.makeText(getApplicationContext(), "Rate Not Available.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean validateMaxAmount() {
		// When no range is set (both zero), there is no upper bound either, and only a non-empty
		// amount is required.
		if (minAmount > 0 || maxAmount > 0) {
			int amount = 0;
			if (isFilled(amountInput.getText().toString().trim())) {
				amount = parseAmount(amountInput.getText().toString());
			}
			// Text that does not parse yields -1 and passes this check, but validateMinAmount runs
			// earlier in prepareRate and rejects it.
			if (amount > maxAmount) {
				amountLayout.setError("Maximum Amount " + maxAmount);
				focusView(amountInput);
				return false;
			}else{
				amountLayout.setErrorEnabled(false);
			}
		}else{
			if (!isFilled(amountInput.getText().toString().trim())) {
				amountLayout.setError("Enter valid Amount");
				focusView(amountInput);
				return false;
			}
		}
		return true;
	}

	/**
	 * A maxLength of 0 means no upper limit is set, so any length passes.
	 */
	private boolean validateNumberLength() {
		if (maxLength > 0) {
			if (numberInput.getText().toString().length() > maxLength) {
				numberLayout.setError("Maximum " + maxLength + " digit");
				focusView(numberInput);
				return false;
			}else{
				numberLayout.setErrorEnabled(false);
			}
		}
		return true;
	}

	/**
	 * With a minimum set, -1 from text that does not parse is below it and fails. With no minimum,
	 * only an amount parsing to a positive int passes: "0" and "abc" both fail.
	 */
	private boolean validateMinAmount() {
		if (minAmount > 0) {
			int amount = 0;
			if (isFilled(amountInput.getText().toString().trim())) {
				amount = parseAmount(amountInput.getText().toString());
			}
			if (amount < minAmount) {
				amountLayout.setError("Minimum Amount " + minAmount);
				focusView(amountInput);
				return false;
			}else{
				amountLayout.setErrorEnabled(false);
			}
		}else{
			if (!isFilled(amountInput.getText().toString().trim()) || parseAmount(amountInput.getText().toString()) <= 0) {
				amountLayout.setError("Enter valid Amount");
				focusView(amountInput);
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty number fails whenever minLength is 1 or more.
	 */
	private boolean validateNumberMin() {
		if (numberInput.getText().toString().length() < minLength) {
			numberLayout.setError("Minimum " + minLength + " digit");
			focusView(numberInput);
			return false;
		}else{
			numberLayout.setErrorEnabled(false);
		}
		return true;
	}

	/**
	 * Returns -1 when the text is not a whole number that fits in an int.
	 */
	private int parseAmount(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Treats null, blank text and the literal word "null" as not filled.
	 */
	private boolean isFilled(String value) {
		return (value != null && !value.trim().isEmpty() && value.trim().length() > 0 && !value.equals("null"));
	}

	/**
	 * The keyboard is forced visible only when the view actually takes focus.
	 */
	private void focusView(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Builds the request map, encrypts its toString text, which is in HashMap order, and
	 * hex-encodes the result; the POST body then carries the user key, the device id and that hex
	 * data.
	 */
	private void sendRequest() {
		Map<String,String> requestParams = new HashMap<>();
		requestParams.put("KEY_USERID", String.valueOf(userId));
		requestParams.put("KEY_USERNAME", userName);
		requestParams.put("KEY_USERLEVEL", String.valueOf(userLevel));
		requestParams.put("KEY_SERVICE", String.valueOf(serviceId));
		requestParams.put("KEY_NUMBER", number);
		requestParams.put("KEY_AMOUNT", amount);
		requestParams.put("KEY_TYPE", typeCode);
		requestParams.put("KEY_COUNTRY", "-2");
		requestParams.put("KEY_OPERATOR", "-2");
		requestParams.put("KEY_PIN", pin);
		requestParams.put("KEY_NID", nid);
		requestParams.put("KEY_SENDER", senderName);

		try {
			encryptedData = CryptoHelper.toHexString(new CryptoHelper().encrypt(requestParams.toString()));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
		}

		progressDialog.show();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/request",
				new Response.Listener<String>() {
				@Override
			public void onResponse(String response) {
				//response callback receives the string
				System.out.println("response =================>>> " + response);
				progressDialog.dismiss();
				try {
					String decryptedTariffValue = "";
					JSONObject mainObject;

					CryptoHelper cryptoHelper = new CryptoHelper();
					// The response is decrypted before parsing. The success code then picks the
					// outcome: 1 completes the request, 0 shows the server's message, and 2, 3 or
					// any other value opens FakeActivity with the task cleared.
					decryptedTariffValue = new String(cryptoHelper.decrypt(response));
					mainObject = new JSONObject(decryptedTariffValue);

					int success = mainObject.getInt("success");

					System.out.println("decryptedTariffValue =================>>> " + decryptedTariffValue);

					if (success == 1) {
						String error = mainObject.getString("error");

						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

						// Removes an existing copy of the number, if it was among the suggestions
						// loaded at creation, so the insert below moves it to the newest position.
						if (numberSuggestions != null){
							for (String number1: numberSuggestions){
								if(number1.equals(number)) {
									database.deleteNumber(number1);
								}
							}
						}

						// If 50 or more numbers are stored, the first row that queryNumbers
						// returns is deleted before the insert, so 50 stored numbers remain 50.
						Cursor crs_numbers = database.queryNumbers();
						if (crs_numbers.getCount() > 0) {
							while (crs_numbers.moveToNext()) {
								String xnumber = crs_numbers.getString(0);
								recentNumberList.add(xnumber);
							}
							recentNumbers = recentNumberList.toArray(new String[recentNumberList.size()]);
							recentCount = recentNumbers.length;
						}
						if (recentCount > 49) {
							database.deleteNumber(recentNumbers[0]);
						}
						database.insertNumber(number);

						// Returns to SecondActivity in a new task with the back stack cleared.
						Intent intent8 = new Intent(NewRequestMBankingActivity0.this, SecondActivity.class);
						intent8.putExtra("KEY_userKey", userKey);
						intent8.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent8);

					} else if (success == 0) {
						String error = mainObject.getString("error");
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

					}else if (success == 2) {
						Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
						Intent intentX = new Intent(NewRequestMBankingActivity0.this, FakeActivity.class);
						intentX.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentX);

					}else if (success == 3) {
						Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
						Intent intentY = new Intent(NewRequestMBankingActivity0.this, FakeActivity.class);
						intentY.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentY);

					}else{
						Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
						Intent intentZ = new Intent(NewRequestMBankingActivity0.this, FakeActivity.class);
						intentZ.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentZ);
					}
				}catch (Exception e) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();

				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//error callback receives the error
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_LONG).show();
			}
		}) {

			// Volley calls this while building the body, after sendRequest has returned, so it
			// reads the fields' values at that moment.
			@Override
			protected Map<String, String> getParams() {

				// the POST parameters:
				Map<String,String> paramsV = new HashMap<>();
				paramsV.put("KEY_USERKEY", userKey);
				paramsV.put("KEY_DEVICE", deviceId);
				paramsV.put("KEY_DATA", encryptedData);
				return paramsV;

			}

		};

		// A new request queue is created for each call.
		RequestQueue rQueue = Volley.newRequestQueue(NewRequestMBankingActivity0.this);
		// With no retry, the request takes one attempt of 120 seconds at most before the error
		// callback fires.
		int initialTimeout = 120000; // 120 Seconds for Volley Timeout
		int numRetries = 0; // a single attempt, so a slow server is not sent the request twice
		float backoffMultiplier = 1;
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(initialTimeout, numRetries, backoffMultiplier));
		rQueue.add(stringRequest);


	}

	/**
	 * Shows the number, amount, type and computed charge. The dialog cannot be cancelled, so only
	 * its two buttons close it.
	 */
	private void showConfirmDialog() {
		//custom dialog
		final Dialog dialog = new Dialog(NewRequestMBankingActivity0.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_dialog1);
		dialog.setCancelable(false);
				dialog.show();
		TextView text_header = dialog.findViewById(R.id.textView);
		TextView text_number = dialog.findViewById(R.id.text_number);
		TextView text_amount = dialog.findViewById(R.id.text_amount);
		TextView text_type = dialog.findViewById(R.id.text_type);
		TextView text_cost = dialog.findViewById(R.id.text_cost);
		Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
		Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
		text_header.setText(serviceName);
		text_number.setText(number);
		text_amount.setText(amount);
		text_type.setText(typeName);
		text_cost.setText(String.valueOf(charge));

		// When any extra field is required, the button is labelled Next and opens the PIN dialog
		// instead of sending.
		if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
			btn_confirm.setText("Next");
		}

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (pinRequired == 1 || nidRequired == 1 || senderNameRequired == 1) {
					showPinDialog();
				}else{
					// Uses the connection state captured in onCreate.
					if (connected) {
						sendRequest();
					}else{
						Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Collects the PIN, NID and sender name as needed, then sends the request.
	 */
	private void showPinDialog() {
		//custom dialog
		final Dialog dialog = new Dialog(NewRequestMBankingActivity0.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_dialog2);
		dialog.setCancelable(false);
				dialog.show();
		LinearLayout layoutPin = dialog.findViewById(R.id.ll_pin);
		LinearLayout layoutVid = dialog.findViewById(R.id.ll_v_id);
		LinearLayout layoutSend = dialog.findViewById(R.id.ll_sender_name);
		EditText num = dialog.findViewById(R.id.et_pinRequired);
		EditText vid = dialog.findViewById(R.id.et_NID);
		EditText send = dialog.findViewById(R.id.et_NID_name);
		Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
		Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

		num.setInputType(InputType.TYPE_CLASS_NUMBER);
		num.setKeyListener(DigitsKeyListener.getInstance(false, false));
		vid.setInputType(InputType.TYPE_CLASS_NUMBER);
		vid.setKeyListener(DigitsKeyListener.getInstance(false, false));
		num.requestFocus();
		// Parsed again from the validated amount text, which is a positive int at this point.
		int temp = Integer.parseInt(amount);
		if (pinRequired == 1) {
			layoutPin.setVisibility(View.VISIBLE);
		}
		// The NID and sender fields appear only for amounts above 4999: 5000 shows them and 4999
		// does not. The single & gives the same result as && on these booleans.
		if ((temp > 4999) & (nidRequired == 1)) {
			layoutVid.setVisibility(View.VISIBLE);
		}
		if ((temp > 4999) & (senderNameRequired == 1)) {
			layoutSend.setVisibility(View.VISIBLE);
		}

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only fields that were shown are read; the others keep their previous values,
				// which are empty on the first request.
				if (pinRequired == 1) {
					pin = num.getText().toString();
				}
				if ((temp > 4999) & (nidRequired == 1)) {
					nid = vid.getText().toString();
				}
				if ((temp > 4999) & (senderNameRequired == 1)) {
					senderName = send.getText().toString();
				}
				dialog.dismiss();
				if (connected) {
					sendRequest();
				}else{
					Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * After each edit it reads the view id and discards it, so it has no other effect.
	 */
	private class ViewIdWatcher implements TextWatcher {
		private final View view;

		private ViewIdWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			view.getId();
		}
	}

	/**
	 * Left empty: the spinner position is read directly when the form is submitted.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


}
