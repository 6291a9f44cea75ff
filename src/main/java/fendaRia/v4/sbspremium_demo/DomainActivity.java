package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.recharge.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class DomainActivity extends AppCompatActivity {

	private EditText linkEdit;
	private Button submitButton;
	private TextView alertText;
    private String appName, inputUrl, fullUrl, deviceId;
    private ProgressDialog progressDialog;
    
	private final String emptyKey = "";
	private final String emptyLink = "";

	NetworkChecker networkHelper;
	String
			protocol = "http://",
			commonPath = "/app_v4_23_common";
	Boolean isOnline = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain);
		linkEdit = findViewById(R.id.et_link);
		submitButton = findViewById(R.id.btn_domain);
		alertText = findViewById(R.id.tv_link_alert);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);
		
        appName = getResources().getString(R.string.app_name);
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        networkHelper = new NetworkChecker(getApplicationContext());
        isOnline = networkHelper.isOnline();
		
		linkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	if(isOnline){
	            		submitButton.performClick();
	            		handled = true;
	            	} else {
	            		Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
	            	}
	            }
	            return handled;
	        }
	    });
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (linkEdit.getText().toString().trim().isEmpty()) {
	                alertText.setText("Enter valid domin.");
	            }
				else {			  
				    if(isOnline){
					    checkDomain();
					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
					}  
				}
			}
		});
	} // end oncreate
	
	public void checkDomain() {

		progressDialog.show();

        // Remove HTTP prefix if user adds it
        inputUrl = linkEdit.getText().toString();
        String url = inputUrl.replace("http://", "");
		url += commonPath;
		url = url.replaceAll("//", "/");
        fullUrl = protocol + url;

		// Initialize volley request
		StringRequest request = new StringRequest(Request.Method.POST, fullUrl + "/sTart",
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(response);
						int success = obj.getInt("success");
						Intent intent;
						if (success == 1) {
							SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("KEY_url", fullUrl);
							editor.putString("domain",protocol+inputUrl.replace("http://",""));
							editor.commit();
							intent = new Intent(DomainActivity.this, FakeActivity.class);
							startActivity(intent);
							DomainActivity.this.finish();
						} else if (success == 0) {
							Toast.makeText(getApplicationContext(),"No record is found.", Toast.LENGTH_LONG).show();
						} else if (success == 2) {
							Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
						} else if (success == 3) {
							Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(DomainActivity.this, " Bad URL 11111.", Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
		    	@Override
		    	public void onErrorResponse(VolleyError error) {
		    		progressDialog.dismiss();
		    		Toast.makeText(DomainActivity.this, " Bad URL 2222.", Toast.LENGTH_LONG).show();
		    	}
			}) {
	
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("KEY_DEVICE", deviceId);
					return params;
				}
			};
		
		// To avoid time out
        RequestQueue rQueue = Volley.newRequestQueue(DomainActivity.this);
		request.setRetryPolicy(new DefaultRetryPolicy(120000, 1,
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(request);
	} // end check domain
}
