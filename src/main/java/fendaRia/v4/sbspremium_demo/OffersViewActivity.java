/*
 * Shows offers in a two-column grid, loaded once when the activity is created. onCreate reads the
 * user and server settings from MyPref and the user key from the intent, builds the tabs and
 * toolbar, and calls loadOffers only when a connection is reported. loadOffers sends the encrypted
 * user name and level, then parses the plain JSON array reply into five parallel arrays and the
 * offers list that backs OffersAdapter. onDestroy closes the progress dialog if a request is still
 * pending.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;
import app.recharge.OfferItem;
import app.recharge.OffersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class OffersViewActivity extends AppCompatActivity {
	private String userKey, url, userName, deviceId, brand, balance, encryptedData,
	iconUrl = "";
	private Boolean hasInternet = false;
	private int lockStatus, userId, userType;
	/**
	 * Filled on each reply: index i of each array holds one field of the offer at grid position i.
	 */
	private String[] countries, operators, descriptions, amounts, discounts;
	private ProgressDialog progressDialog;
	private NetworkChecker networkChecker;
	private DatabaseHelper helper;
	private Toolbar toolbar;
	private GridLayoutManager gridLayoutManager;
	private RecyclerView recyclerView;
	private ArrayList<OfferItem> offers;
	private OffersAdapter adapter;

	/**
	 * The request data is encrypted, unlike the reply. The map's toString text, such as
	 * {KEY_USERNAME=..., KEY_USERLEVEL=2} in HashMap order, becomes hex in KEY_DATA. If encryption
	 * throws, the request still goes out with whatever encryptedData held before.
	 */
	private void loadOffers() {
		Map<String, String> params = new HashMap<>();
		// String.valueOf turns a missing user name, stored as null, into the text "null".
		params.put("KEY_USERNAME", String.valueOf(userName));
		params.put("KEY_USERLEVEL", String.valueOf(userType));
		try {
			CryptoHelper cryptoHelper = new CryptoHelper();
			byte[] encryptData = cryptoHelper.encrypt(params.toString());
			encryptedData = CryptoHelper.toHexString(encryptData);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		progressDialog.show();
		StringRequest stringRequest = new StringRequest(
		Request.Method.POST, url + "/offer_list",
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("response ====>>> " + response);
				progressDialog.dismiss();
				// Replies of five characters or fewer, such as [] or an empty body, are ignored
				// with no message; the dialog is already dismissed at that point.
				if (response.length() > 5) {
					try {
						// The reply is parsed as plain JSON, not decrypted. It must be an array of
						// objects, each with country, operator, p_desc, amount and p_disc;
						// otherwise the JSONException is shown as a toast.
						JSONArray jsonArray = new JSONArray(response);
						countries = new String[jsonArray.length()];
						operators = new String[jsonArray.length()];
						descriptions = new String[jsonArray.length()];
						amounts = new String[jsonArray.length()];
						discounts = new String[jsonArray.length()];

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							countries[i] = temp.getString("country");
							operators[i] = temp.getString("operator");
							descriptions[i] = temp.getString("p_desc");
							amounts[i] = temp.getString("amount");
							discounts[i] = temp.getString("p_disc");
							// Items are appended in array order, so list positions match the
							// arrays.
							offers.add(new OfferItem(countries[i], operators[i], descriptions[i], amounts[i], discounts[i]));
						}
						adapter = new OffersAdapter(OffersViewActivity.this, offers);
						recyclerView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Toast.makeText(
						OffersViewActivity.this,
						e.toString(), Toast.LENGTH_SHORT
						).show();
					}
				}

			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				Toast.makeText(
				OffersViewActivity.this,
				error.toString(), Toast.LENGTH_SHORT
				).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley reads these as the POST form fields when the request is sent, so KEY_DATA
				// carries the encryptedData set above.
				params.put("KEY_USERKEY", userKey);
				params.put("KEY_DEVICE", deviceId);

				params.put("KEY_DATA", encryptedData);
				return params;
			}
		};
		RequestQueue requestQueue = Volley.newRequestQueue (OffersViewActivity.this);
		// The timeout is 120000 ms with one retry. A multiplier of 1.0 makes Volley add the full
		// timeout again before retrying, so the retry allows 240000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000*2, 1, 1.0f));
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers_view);
		helper = new DatabaseHelper(this);
		// Here iconUrl is only the icon_url resource, with no domain prefix.
		iconUrl = getResources().getString(R.string.icon_url);
		final SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		userId = sharedPreferences.getInt("KEY_id", 0);
		userName = sharedPreferences.getString("KEY_userName", null);
		userType = sharedPreferences.getInt("KEY_type", 0);
		deviceId = sharedPreferences.getString("KEY_deviceId", null);
		brand = sharedPreferences.getString("KEY_brand", null);
		balance = sharedPreferences.getString("KEY_balance", null);
		url = sharedPreferences.getString("KEY_url", null);
		// lockStatus 1 selects the secure icon below; any other value, including the default 0,
		// selects the no-security icon.
		lockStatus = sharedPreferences.getInt("KEY_lock", 0);
		userKey = getIntent().getStringExtra("KEY_userKey");

		//tab
		TabHost tabHost = findViewById(R.id.tabHost);

		tabHost.setup();

		//Tab 1
		TabHost.TabSpec spec= tabHost.newTabSpec("View Offers");
		spec.setContent(R.id.tab1);
		spec.setIndicator("View Offers");
		tabHost.addTab(spec);
		//Tab 2
		spec= tabHost.newTabSpec("Reports");
		spec.setContent(R.id.tab2);
		spec.setIndicator("Reports");
		tabHost.addTab(spec);

		toolbar = findViewById(R.id.tool_bar);

		//set title
		toolbar.setTitle(brand);

		//Interact with toolbar
		setSupportActionBar(toolbar);

		//get imageview
		ImageView imageViewSecure =toolbar.findViewById(R.id.image_view_secure);
		//check condition
		if (lockStatus == 1) {
			imageViewSecure.setImageResource(R.drawable.secure);
		}
		else {
			imageViewSecure.setImageResource(R.drawable.no_security);
		}

		//show home button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Get app icon
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		//Set icon
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
		// The home button returns to SecondActivity with the user key and clears the task.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OffersViewActivity.this, SecondActivity.class);
				intent.putExtra("KEY_userKey", userKey);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		// It must exist before loadOffers, which shows it at once. It is not cancelable, so it
		// stays until a listener dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		//network check
		networkChecker = new NetworkChecker(getApplicationContext());
		hasInternet = networkChecker.isOnline();
		new DashboardMenu(OffersViewActivity.this, userKey);
		new BackgroundOperatorTask(this, userKey);
		// loadOffers only queues the request. Volley delivers the reply on the main thread after
		// onCreate returns, so offers and recyclerView, assigned just below, are ready when the
		// listener uses them.
		if (hasInternet) {
			loadOffers();
		}
		else {
			Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
		}
		//RecyclerView
		offers = new ArrayList<OfferItem>();
		gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView = findViewById(R.id.recycler_view_offers);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing when the activity is destroyed, so its window
		// is not left attached to a destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
