/*
 * Lists the ticket providers for one service in a three-column grid and opens
 * NewRequestTicketActivity0 for the provider tapped. onCreate reads the user and server settings
 * from the MyPref preferences and the service from the launching intent, builds the tabs and
 * toolbar, and calls loadProviders only when NetworkChecker reports a connection. loadProviders
 * posts encrypted user data, decrypts the reply, and fills three parallel arrays plus the
 * providers list that backs the adapter, so one grid position indexes all four. Each provider also
 * goes through cacheIcon, which has fetchIconFile download a missing icon into a per-brand folder.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;
import app.recharge.Operator;
import app.recharge.OperatorAdapter3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

public class NewRequestTicketActivity1 extends AppCompatActivity {
	/**
	 * lockStatus 1 selects the secure icon in the toolbar; any other value, including the default
	 * 0, shows the no-security icon.
	 */
	private int userId, userType, serviceId, lockStatus;
	private String iconUrl = "", brand = "", balance = "", userKey = "", deviceId = "",
	userName = "", serviceName = "", url = "", encryptedData = "", domain;
	/**
	 * Parallel arrays filled by loadProviders: index i of each holds the code, name and required
	 * fields of the provider at grid position i. They stay null until a reply with success 1
	 * arrives.
	 */
	private String[] providerCodes, operators, reqFields;
	private Boolean hasInternet = false;
	private DatabaseHelper helper;
	private ProgressDialog progressDialog;
	private NetworkChecker networkChecker;
	private GridLayoutManager gridLayoutManager;
	private RecyclerView recyclerView;
	private OperatorAdapter3 adapter;
	private ArrayList<Operator> providers;
	private Toolbar toolbar;
	/**
	 * Returns the free space on external storage in mebibytes. For example, 512 free blocks of
	 * 4096 bytes give 2,097,152 bytes, which is 2.0.
	 */
	private float getFreeSpaceMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bytesAvailable;
		// From API 18 the long getters are used. Older releases only have the int getters, so each
		// value is widened to long before multiplying so the product cannot overflow an int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		}
		else bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		return bytesAvailable / (1024.f * 1024.f);
	}

	/**
	 * Makes sure an icon file named after the provider exists in the public Downloads folder,
	 * under a subfolder named after the brand. It downloads the icon only when the file is absent
	 * and more than 1 MB is free.
	 */
	private void cacheIcon(String name) {
		final String directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;

		File directory = new File(directoryPath);

		// mkdirs also creates any missing parent folders, so the brand folder is made on first
		// use.
		if (!directory.exists()) directory.mkdirs();

		// A name such as airline becomes airline.png. A name that already contains .png anywhere
		// is kept as it is.
		if (!name.contains(".png")) name = name + ".png";

		final String iconPath = directoryPath + "/" + name;

		File iconFilename = new File(iconPath);
		final String filename = name;

		// An existing file is reused without any size or age check, so once an icon is on disk
		// this method does not fetch it again.
		if (!iconFilename.exists()) {
			// The threshold is in MB from getFreeSpaceMb, so 1.5 passes and exactly 1.0 does not.
			boolean checkMemory = getFreeSpaceMb() > 1;
			if (checkMemory) {
				fetchIconFile(directoryPath, filename);
			}
			else {
				Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads the icon from iconUrl, which onCreate builds from the stored domain and the
	 * icon_url string. If that fails, it tries once more from a fixed host with the same path.
	 */
	private void fetchIconFile (String directoryPath, String filename) {
		if (!filename.contains(".png")) {
			filename = filename + ".png";
		}
		// These final copies let the listener callbacks below use the adjusted name and folder.
		final String fileName = filename;
		final String directory = directoryPath;
		PRDownloader.download(iconUrl + filename, directoryPath, filename).build().start(new OnDownloadListener() {
			@Override public void onDownloadComplete() {

			}

			@Override public void onError(Error error) {
				// retry from the default icon host, drop the partial file if that fails too
				final String iconUrl = "https://icons.example" + NewRequestTicketActivity1.this.getResources().getString(R.string.icon_url);
				PRDownloader.download(iconUrl + fileName, directory, fileName).build().start(new OnDownloadListener() {
					@Override public void onDownloadComplete() {

					}

					@Override public void onError(Error error) {
						// Deletes anything written under the icon's name. Otherwise a partial file
						// would pass cacheIcon's exists check on a later load and never be
						// replaced.
						String file = directory + "/" + fileName;
						File deleteFile = new File(file);
						if (deleteFile.exists()) {
							deleteFile.delete();
							System.out.println("iconUrl Delete=====>>>> " + iconUrl + fileName);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches the providers for serviceId and, on success, fills the grid. It needs
	 * progressDialog, providers and recyclerView to exist already, which onCreate arranges before
	 * calling it.
	 */
	private void loadProviders() {
		Map<String, String> params = new HashMap<>();
		params.put("KEY_USERID", String.valueOf(userId));
		params.put("KEY_USERNAME", userName);
		params.put("KEY_USERLEVEL", String.valueOf(userType));
		params.put("KEY_SERVICE", String.valueOf(serviceId));
		try {
			CryptoHelper cryptoHelper = new CryptoHelper();
			// The map is encrypted as its toString text, such as {KEY_USERID=5, ...} in HashMap's
			// unspecified key order, and is then sent as hex in KEY_DATA. If encryption throws, a
			// toast shows the error and the request still goes out with the previous
			// encryptedData, which is empty on first use.
			byte[] encryptData = cryptoHelper.encrypt(params.toString());
			encryptedData = CryptoHelper.toHexString(encryptData);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		progressDialog.show();
		StringRequest stringRequest = new StringRequest(
		Request.Method.POST, url + "/ticketProviders",
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, so the dialog closes even when decryption or JSON
				// parsing throws.
				progressDialog.dismiss();
				try {
					CryptoHelper cryptoHelper = new CryptoHelper();
					// The reply body is itself encrypted. Decrypting it yields JSON with an
					// integer success code and, when that code is 1, a ticketProviders array.
					byte[] decryptData = cryptoHelper.decrypt(response);
					String decryptedData = new String(decryptData);
					JSONObject root = new JSONObject(decryptedData);
					int success = root.getInt("success");
					// Codes: 1 fills the grid; 0 only shows a time-out toast and stays here; 2, 3
					// and any other value show a toast and open FakeActivity in a new task that
					// clears the back stack.
					if (success == 1) {
						JSONArray jsonArray = root.getJSONArray("ticketProviders");
						providerCodes = new String[jsonArray.length()];
						operators = new String[jsonArray.length()];
						reqFields = new String[jsonArray.length()];
						// Each entry needs comCode, operator and req_fields. A missing key throws
						// JSONException, which the catch below shows as a toast, leaving the
						// arrays and list partly filled.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							providerCodes[i] = temp.getString("comCode");
							operators[i] = temp.getString("operator");
							reqFields[i] = temp.getString("req_fields");
							// Icon names come from the operator name lowercased with spaces
							// removed. For example, Air Line becomes airline, which cacheIcon
							// turns into airline.png.
							cacheIcon(operators[i].toLowerCase().replaceAll(" ", ""));
							providers.add(new Operator(providerCodes[i], operators[i]));
						}
						// The adapter wraps the providers list just appended to, in the same order
						// as the arrays that the click handler reads.
						adapter = new OperatorAdapter3(NewRequestTicketActivity1.this, providers);
						recyclerView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						TextView providerTextView = findViewById(R.id.tv_provider);
						providerTextView.setText("Choose Provider:");
					}

					else {
						if (success == 0) {
							Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
						}
						else if (success == 2) {
							Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(NewRequestTicketActivity1.this, FakeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
						else if (success == 3) {
							Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(NewRequestTicketActivity1.this, FakeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
						else {
							Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(NewRequestTicketActivity1.this, FakeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}

					}

				}

				catch (Exception ex) {
					progressDialog.dismiss();
					Toast.makeText(
					getApplicationContext(),
					ex.toString(), Toast.LENGTH_SHORT
					).show();
				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				Toast.makeText(
				getApplicationContext(),
				error.toString(), Toast.LENGTH_SHORT
				).show();
			}
		}){
			// Volley reads these as the POST form fields when the request is sent: the user key
			// and device id as plain text, and the encrypted data built above.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("KEY_USERKEY", userKey);
				params.put("KEY_DEVICE", deviceId);
				params.put("KEY_DATA", encryptedData);
				return params;
			}
		};
		// Each call builds its own request queue.
		RequestQueue requestQueue = Volley.newRequestQueue (NewRequestTicketActivity1.this);
		// The timeout is 60000*2 = 120000 ms with one retry. A backoff multiplier of 1.0 makes
		// Volley add the full timeout again before retrying, so the retry allows 240000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000*2, 1, 1.0f));
		requestQueue.add(stringRequest);
	}

	/**
	 * Order matters here: providers and progressDialog must exist before loadProviders runs, and
	 * the click listener indexes the arrays that loadProviders fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_request_bill_pay_1);
		helper = new DatabaseHelper(this);
		providers = new ArrayList<Operator>();
		final SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Settings read from MyPref: string entries default to null and int entries to 0. url is
		// the base that loadProviders appends /ticketProviders to.
		userId = sharedPreferences.getInt("KEY_id", 0);
		userName = sharedPreferences.getString("KEY_userName", null);
		userType = sharedPreferences.getInt("KEY_type", 0);
		deviceId = sharedPreferences.getString("KEY_deviceId", null);
		brand = sharedPreferences.getString("KEY_brand", null);
		balance = sharedPreferences.getString("KEY_balance", null);
		url = sharedPreferences.getString("KEY_url", null);
		lockStatus = sharedPreferences.getInt("KEY_lock", 0);
		domain = sharedPreferences.getString("domain", "");
		// With an empty domain, the icon base is just the icon_url resource.
		iconUrl = domain + getResources().getString(R.string.icon_url);
		Intent intent = getIntent();
		userKey = intent.getStringExtra("KEY_userKey");
		// serviceId defaults to 0 when the extra is absent. It is sent as KEY_SERVICE and passed
		// on when a provider is tapped.
		serviceId = intent.getIntExtra("KEY_serviceId", 0);
		serviceName = intent.getStringExtra("KEY_serviceName");
		//tab
		TabHost tabHost = findViewById(R.id.tabHost);

		tabHost.setup();

		//Tab 1
		TabHost.TabSpec spec= tabHost.newTabSpec(serviceName);
		// The first tab's tag and label are both the service name from the intent.
		spec.setContent(R.id.tab1);
		spec.setIndicator(serviceName);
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
		// The home button opens SecondActivity with the user key and clears the task, so back does
		// not return here.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewRequestTicketActivity1.this, SecondActivity.class);
				intent.putExtra("KEY_userKey", userKey);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		// Not cancelable, so it stays on screen until the response or error listener dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		//network check
		networkChecker = new NetworkChecker(getApplicationContext());
		// Connectivity is checked only once. Without a connection no request is made and the grid
		// stays empty.
		hasInternet = networkChecker.isOnline();
		new DashboardMenu(NewRequestTicketActivity1.this, userKey);
		new BackgroundOperatorTask(this, userKey);
		//Recycler View
		gridLayoutManager = new GridLayoutManager(this, 3);
		recyclerView = findViewById(R.id.recycler_view_provider);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(gridLayoutManager);
		if (hasInternet) {
			loadProviders();
		}
		else {
			Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
		}
		recyclerView.addOnItemTouchListener(
		new RecyclerItemClickListener(
		NewRequestTicketActivity1.this,
		new RecyclerItemClickListener.OnItemClickListener() {
			// position indexes the parallel arrays from loadProviders, whose order matches the
			// adapter's. The chosen provider's code, name and required fields go to
			// NewRequestTicketActivity0 along with the service.
			@Override public void onItemClick(View view, int position) {
				Intent intent = new Intent(NewRequestTicketActivity1.this, NewRequestTicketActivity0.class).putExtra("KEY_userKey", userKey);
				intent.putExtra("KEY_serviceId", serviceId);
				intent.putExtra("KEY_serviceName", serviceName);
				intent.putExtra("KEY_providerId", providerCodes[position]);
				intent.putExtra("KEY_providerName", operators[position]);
				intent.putExtra("KEY_reqFields", reqFields[position]);
				startActivity(intent);
			}
		}
		)
		);


		}

	}
