/*
 * Activity that takes a user from an intro panel to a choice of sign-in method and then obtains an
 * access token. It returns the token to the caller as an "access_token" extra with RESULT_OK. The
 * email path first asks the server whether the address exists, then shows either the
 * existing-password form or the new-password form, and posts the password to the token endpoint.
 * Twitter goes through RegistrationWebView and onActivityResult, and Facebook goes through
 * FacebookShare authorization. Each network call runs on a new worker thread and reports back by
 * Message to RegistrationHandler, which updates the panels on the UI thread, while toggleLoading
 * brackets the call.
 */
package com.tellalio.instantheartrate.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.social.FacebookShare;
import com.tellalio.android.common.web.TellalioJsonConnection;
import com.tellalio.instantheartrate.R;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registration extends Activity {
	
	/**
	 * Method codes for launchRegistration; only TWITTER and FACEBOOK start a flow there.
	 */
	public static final int REGISTRATION_TWITTER = 1;
	public static final int REGISTRATION_FACEBOOK= 2;
	public static final int REGISTRATION_EMAIL 	= 3;
	public static final int REQUEST_REGISTRATION= 5000;
	
	private Button loginTwitter;
	private Button loginFacebook;
	private Button loginEmail;
	private ImageButton close;
	private TextView forgot;
	private Button done;
	private Button next;
	private Button later;
	private Button later_method;
	private Button intro_new;
	private Button intro_existing;
	
	private LinearLayout methodSelector;
	private LinearLayout emailLogin;
	private LinearLayout emailLoginNew;
	private LinearLayout emailLoginExisting;
	private LinearLayout intro;
	private RelativeLayout loading;
	
	private EditText passwordNew;
	private EditText passwordRepeat;
	private EditText passwordExisting;
	private EditText email;
	
	private ScrollView parent;
	
	private FacebookShare facebookShare;
	
	/**
	 * Created along with the activity on the main thread, so messages that the worker threads post
	 * are handled on the UI thread, where views may be touched.
	 */
	private RegistrationHandler handler = new RegistrationHandler();
	
	/**
	 * Set when Enter in the new-password field moves focus to the repeat field, so the next key
	 * event that reaches the repeat field is skipped once instead of submitting the form.
	 */
	boolean passwordNewEnterKey = false;
	
	int prevH = 0;
	int paddingTopOrig = 0;
	int paddingBottomOrig = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The single layout holds every panel (intro, selector, email forms, loading overlay), and
		// the flow only switches their visibility.
		this.setContentView(R.layout.registration);
		
		loginTwitter 		= (Button) 			findViewById(R.id.register_twitter);
		loginFacebook 	= (Button) 			findViewById(R.id.register_facebook);
		loginEmail 			= (Button) 			findViewById(R.id.register_email);
		forgot 					= (TextView) 		findViewById(R.id.register_password_forgot);
		close						= (ImageButton)	findViewById(R.id.register_close);
		done						= (Button) 			findViewById(R.id.register_login_done);
		next						= (Button) 			findViewById(R.id.register_login_next);
		later						= (Button) 			findViewById(R.id.register_later);
		later_method		=	(Button) 			findViewById(R.id.register_later_method);
		intro_new 			= (Button) 			findViewById(R.id.register_intro_create);
		intro_existing 	= (Button) 			findViewById(R.id.register_intro_existing);
		
		methodSelector 			= (LinearLayout) 		findViewById(R.id.register_selector);
		emailLogin 					= (LinearLayout) 		findViewById(R.id.register_login);
		emailLoginExisting 	= (LinearLayout) 		findViewById(R.id.register_login_existing);
		emailLoginNew 			= (LinearLayout) 		findViewById(R.id.register_login_new);
		intro 							= (LinearLayout) 		findViewById(R.id.register_intro);
		loading							= (RelativeLayout)	findViewById(R.id.register_loading);
		
		email 								= (EditText) 				findViewById(R.id.register_set_email);
		passwordNew						= (EditText) 				findViewById(R.id.register_password_new);
		passwordExisting			= (EditText) 				findViewById(R.id.register_password_existing);
		passwordRepeat				= (EditText) 				findViewById(R.id.register_password_repeat);
		
		parent								= (ScrollView)			findViewById(R.id.register_scroll);
				
		// Tapping the scroll view background closes without calling setResult, so the caller gets
		// the default RESULT_CANCELED.
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Registration.this.finish();
			}
		});
		
		// Hides the overlay and makes it pass touches through before any panel is used.
		this.toggleLoading(false);
		
		// Both intro buttons lead to the same selector; whether the account already exists is
		// decided later by the email check.
		intro_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				intro.setVisibility(View.GONE);
				methodSelector.setVisibility(View.VISIBLE);
			}
		});
		intro_existing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				intro.setVisibility(View.GONE);
				methodSelector.setVisibility(View.VISIBLE);
			}
		});
		
		// Unlike close or the background tap, the two "later" buttons set RESULT_CANCELED
		// explicitly.
		later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Registration.this.setResult(RESULT_CANCELED);
				Registration.this.finish();
			}
		});
		
		later_method.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Registration.this.setResult(RESULT_CANCELED);
				Registration.this.finish();
			}
		});
		
		this.loginTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Registration.this.launchRegistration(REGISTRATION_TWITTER);
				
			}
		});
		
		this.loginFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Registration.this.launchRegistration(REGISTRATION_FACEBOOK);
				
			}
		});
		
		this.loginEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Registration.this.showLogin();
				
			}
		});
		
		// Enter, whether it is the down or the up event, only moves focus to the repeat field and
		// clears this field's error; it never submits from here.
		passwordNew.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					
					Registration.this.passwordNewEnterKey = true;
					Registration.this.passwordRepeat.requestFocus();
					Registration.this.passwordNew.setError(null);
					ret = true;
				}
				return ret;
			}
		});
		
		passwordRepeat.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean ret = false;
				if(Registration.this.passwordNewEnterKey){
					
					Registration.this.passwordNewEnterKey = false;
				}
				else {
				
					// Only ACTION_DOWN submits, but both the down and up events of Enter are
					// consumed, so one press starts one login. The same pattern is used in the
					// listeners below.
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						
						if(event.getAction() == KeyEvent.ACTION_DOWN) Registration.this.startLogin();
						ret = true;
					}
				}
				
				return ret;
			}
		});
		
		passwordExisting.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean ret = false;
				
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					

					if(event.getAction() == KeyEvent.ACTION_DOWN) Registration.this.startLogin();
					ret = true;
				}
				
				return ret;
			}
		});
		
		email.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean ret = false;
				
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					
					if(event.getAction() == KeyEvent.ACTION_DOWN) Registration.this.submitEmail();
					ret = true;
				}	
								
				return ret;
			}
		});
		
		// Every editor action id submits, so the keyboard's action button also starts the
		// existence check.
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Registration.this.submitEmail();
				return true;
			}
		});
				
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Registration.this.startLogin();
			}
		});
		
		done.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if(keyCode == KeyEvent.KEYCODE_ENTER){		
					
					if(event.getAction() == KeyEvent.ACTION_DOWN) Registration.this.startLogin();
					return true;
				}
				
				// Other keys return false so they are not consumed here.
				return false;
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Registration.this.finish();
			}
		});
		
		// The dialog shows the current email field text, and on Yes that text is read again and
		// passed to passwordRecover.
		forgot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder forgotDialogBuilder = new AlertDialog.Builder( Registration.this );
	        
		        forgotDialogBuilder
		        				.setMessage("Send a password reset link to " + email.getText().toString() + "?")
		        				.setCancelable(true)
		        				.setPositiveButton("Yes", new DialogInterface.OnClickListener()  {
		        					
		        					public void onClick(DialogInterface dialog, int id) {
		        						Registration.this.passwordRecover(email.getText().toString());
		        						dialog.dismiss();
		        					}
		        				})
		        				.setNegativeButton("No", new DialogInterface.OnClickListener()  {
		        					
		        					public void onClick(DialogInterface dialog, int id) {
		        						dialog.dismiss();
		        					}
		        				});
		        
		        AlertDialog forgotDialog = forgotDialogBuilder.create();
		        
		        forgotDialog.show();
			}
		});
	}
	
	/**
	 * Swaps the method selector for the email panel, focuses the email field and asks for the soft
	 * keyboard. The Next listener is attached here rather than in onCreate, so Next does nothing
	 * until this panel has been shown; calling this again just replaces the listener.
	 */
	private void showLogin(){
		
		methodSelector.setVisibility(View.GONE);
		emailLogin.setVisibility(View.VISIBLE);
		
		email.requestFocus();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitEmail();
			}
		});
	}
	
	/**
	 * Builds the password-grant form and posts it to the token endpoint off the UI thread. The
	 * result comes back as WHAT_PASSWORD_CHECK, or as WHAT_NETWORK_ERROR on failure.
	 */
	private void startLogin(){
		
		toggleLoading(true);
		
		final List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("grant_type","password"));
		data.add(new BasicNameValuePair("email",email.getText().toString()));
		
		
		// The presence of text in the repeat field alone chooses the form. With text, it is a new
		// account and both new-password fields are sent as password and password2. When the field
		// is empty, only the existing-password field is sent.
		if(passwordRepeat.getText().length() > 0){
			
			data.add(new BasicNameValuePair("password",passwordNew.getText().toString()));
			data.add(new BasicNameValuePair("password2",passwordRepeat.getText().toString()));
		}
		else {

			data.add(new BasicNameValuePair("password",passwordExisting.getText().toString()));
		}
		
		// The request blocks, so it runs on its own thread, and this thread reports only through
		// handler without touching views.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				JSONObject result = TellalioJsonConnection.instance().get("https://api.vendor.example/v1/token",data);
				
				Bundle resultBundle = new Bundle();
				try {
					
					// only the meta block is logged, the response also carries the access token
					Log.e(result.getJSONObject("meta").toString());
					// If there is no meta object with a code, the JSON getters throw and the catch
					// reports a network error instead of a login result.
					resultBundle.putInt("code", result.getJSONObject("meta").getInt("code"));
					
					if(result.has("meta") && result.getJSONObject("meta").has("errorDetail")){
						
						resultBundle.putString("errorDetail", result.getJSONObject("meta").getString("errorDetail"));
					}
					
					// The token is optional here; when it is absent, the handler's empty default
					// makes endLogin keep the form open.
					if(result.has("access_token")){
						
						resultBundle.putString("accessToken", result.getString("access_token"));
					}
					
					// The bundle keys code, errorDetail and accessToken are the ones handleMessage
					// reads for WHAT_PASSWORD_CHECK.
					Message m = new Message();
					m.what = RegistrationHandler.WHAT_PASSWORD_CHECK;
					m.setData(resultBundle);
					handler.sendMessage(m);
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RegistrationHandler.WHAT_NETWORK_ERROR);
				}
			}
		});
		
		t.start();
	}
	
	/**
	 * Runs on the UI thread from the handler. Code 401 or an empty token keeps the form open. Any
	 * other code clears the errors and finishes with RESULT_OK and the given token.
	 */
	private void endLogin(int code, String message, String accessToken){
		
		try {
		
			switch (code) {
			
				case 401:
				{
				
					// The error goes on whichever password field is on screen: the new-password
					// field when the new-account panel is visible, otherwise the existing-password
					// field.
					if(emailLoginNew.getVisibility() == View.VISIBLE)
						passwordNew.setError(message);
					else
						passwordExisting.setError(message);
					break;
				}
				default:
				{
				
					if(accessToken == null || accessToken.length() == 0){
						
						if(emailLoginNew.getVisibility() == View.VISIBLE)
							passwordNew.setError(message);
						else
							passwordExisting.setError(message);
						// This break leaves the switch, so toggleLoading below still runs and the
						// form stays usable.
						break;
					}
					passwordNew.setError(null);
					passwordExisting.setError(null);
					
					Intent resultIntent = new Intent();
					resultIntent.putExtra("access_token", accessToken);
					setResult(RESULT_OK,resultIntent);
					finish();
					break;	
				}						
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on every path, including after an exception, so the overlay shown by startLogin
		// is hidden once the result arrives.
		toggleLoading(false);
	}
	
	private void submitEmail(){
		
		toggleLoading(true);
		
		// The text is read on the UI thread before the worker starts and is handed to it as a
		// final copy.
		final String emailValue = email.getText().toString();
		
		Thread checkEmail = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The shared connection is initialised with the application context rather than
				// the activity before instance() is used.
				TellalioJsonConnection.init(getApplicationContext());
		
				// The raw status goes in arg1 unchanged, and emailChecked interprets it.
				int emailExists = TellalioJsonConnection.instance().emailExists(emailValue);
				
				Message m = new Message();
				m.arg1 = emailExists;
				m.what = RegistrationHandler.WHAT_EMAIL_CHECK;
				handler.sendMessage(m);
			}
		});
		
		checkEmail.start();
	}
	
	// emailStatus: 0 invalid, 1 existing account, 2 new account, 3 network error
	private void emailChecked(int emailStatus){
		
		switch (emailStatus) {
		
			case 1:
			{
				
				Log.e(">>> EMAIL_EXISTS");
				email.setError(null);
				// Existing account: show the existing-password form and Done and hide Next. The
				// repeat field stays empty, so startLogin sends only the existing password.
				this.emailLoginExisting.setVisibility(View.VISIBLE);
				this.done.setVisibility(View.VISIBLE);
				this.emailLoginNew.setVisibility(View.GONE);
				this.passwordExisting.requestFocus();
				this.next.setVisibility(View.GONE);
				
				break;
			}
			case 0:
			{
				
				email.setError("Invalid email address!");
				break;
			}
			case 2:
			{
				
				Log.e(">>> EMAIL_NEW");
				// New account: the new-password and repeat fields are shown; once the repeat field
				// has text, startLogin sends both.
				this.emailLoginNew.setVisibility(View.VISIBLE);
				this.emailLoginExisting.setVisibility(View.GONE);
				this.done.setVisibility(View.VISIBLE);
				this.passwordNew.requestFocus();
				this.next.setVisibility(View.GONE);
				break;
			}
			case 3:
			{
				
				email.setError("Network error!");
				break;
			}	
			default:
			{
				
				break;
			}
		}
		
		// Runs for every status, unknown values included, so the overlay set by submitEmail is
		// always cleared.
		toggleLoading(false);
	}
	
	/**
	 * Twitter opens the web flow for a result under REQUEST_TWITTER, which onActivityResult
	 * answers, and Facebook authorizes in-app. REGISTRATION_EMAIL and unknown codes do nothing
	 * here, since the email button calls showLogin directly.
	 */
	private void launchRegistration(int method){
		
		switch (method) {
		
			case REGISTRATION_TWITTER:
			{

				Intent twitter = new Intent(this,RegistrationWebView.class);
				twitter.putExtra(RegistrationWebView.EXTRA_URL, "https://api.vendor.example/auth/thirdparty?method=twitter&_returnJson=true");
				startActivityForResult(twitter,RegistrationWebView.REQUEST_TWITTER);
				break;
			}
			case REGISTRATION_FACEBOOK:
			{
				
				this.facebookRegistration();
				break;
			}
			case REGISTRATION_EMAIL:
			{
				
				break;
			}
			default:
			{
				
				break;
			}
		}
	}
	
	/**
	 * Creates a new FacebookShare on each call and keeps it in a field, so onActivityResult can
	 * forward the login activity's result to its Facebook object. Only onLoginSuccess acts, and
	 * the error and cancel callbacks are empty, so a failed or cancelled login leaves the method
	 * selector as it was.
	 */
	private void facebookRegistration(){
		
		facebookShare = new FacebookShare(this);
		
		FacebookShare.FacebookShareCallback fbCallback = new FacebookShare.FacebookShareCallback(){

			@Override
			public void onSuccess() {
				
				
			}
			
			@Override
			public void onLoginSuccess(String accessToken,  long tokenExpiration, String refreshToken) {
				
				// The login value from getTellalioLogin is exchanged for an access token with the
				// client_credentials grant, off the UI thread.
				Thread complete = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						final List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("facebook", facebookShare.getTellalioLogin().toString()));
						params.add(new BasicNameValuePair("grant_type", "client_credentials"));
						
						TellalioJsonConnection.init(getApplicationContext());
						JSONObject jobj = TellalioJsonConnection.instance().get("https://api.vendor.example/v1/token",params);
						
						try {
						
							Bundle b = new Bundle();
							// A response without access_token throws here and is reported as a
							// network error.
							b.putString("access_token", jobj.getString("access_token"));
							
							Message msg = new Message();
							msg.what = RegistrationHandler.WHAT_FACEBOOK_REGISTER;
							msg.setData(b);
							
							handler.sendMessage(msg);
							
						}
						catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(RegistrationHandler.WHAT_NETWORK_ERROR);
						}
					}
				});
				
				complete.start();
				
			}
			
			@Override
			public void onLoginFacebookError(FacebookError e) {
				
				
			}
			
			@Override
			public void onLoginDialogError(DialogError e) {
				
				
			}
			
			@Override
			public void onLoginCancel() {
				
				
			}
			
			@Override
			public void onError() {
				
				
			}
			
			@Override
			public void onCancel() {
				
				
			}
		};
		
		facebookShare.authorize(fbCallback, Registration.this);
		
	}
	
	/**
	 * Hides the overlay and always finishes. The result is RESULT_OK with the token as
	 * access_token, or RESULT_CANCELED only if building the result Intent throws.
	 */
	private void facebookRegistrationCompleted(String accessToken){

		toggleLoading(false);
		
		try {
			
			Intent result = new Intent();
			result.putExtra("access_token", accessToken);
			setResult(RESULT_OK,result);
		}
		catch(Exception e) {
		
			setResult(RESULT_CANCELED);
			e.printStackTrace();
		}
		
		finish();
	}
	
	private void passwordRecover(final String email)
	{
		toggleLoading(true);
		
		Thread recover = new Thread(new Runnable() {
			
			@Override
			public void run() {

				try {
					
					TellalioJsonConnection.init(getApplicationContext());
					// Uri.encode keeps characters such as + or & in the address as part of the
					// query value.
					final String eURL = "https://api.vendor.example/v1/utils?recoverPassword=" +Uri.encode(email);
					JSONObject res = TellalioJsonConnection.instance().get(eURL, null);
					
					Log.e(res.toString());
					// The defaults 401 and "Network error" stand unless meta supplies code or
					// errorDetail, so a response without meta is shown as a failure.
					int metaCode = 401;
					String metaError = "Network error";
					
					if(res.has("meta"))
					{
						JSONObject meta = res.getJSONObject("meta");
						
						if(meta.has("code")) metaCode = meta.getInt("code");
						if(meta.has("errorDetail")) metaError = meta.getString("errorDetail");
					}
					
					Bundle b = new Bundle();
					b.putInt("code", metaCode);
					b.putString("errorDetail", metaError);
					
					Message m = new Message();
					m.setData(b);
					m.what = RegistrationHandler.WHAT_PASSWORD_RECOVER;
					
					handler.sendMessage(m);
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RegistrationHandler.WHAT_NETWORK_ERROR);
				}
		}
	});
		
		recover.start();
	}
	
	/**
	 * Only code 200 counts as success; any other code shows the server's errorDetail, or the
	 * default text, in a long toast.
	 */
	private void passwordRecoverComplete(int code, String message)
	{	
		if(code == 200){
			
			Toast.makeText(this, "Password recovery completed", Toast.LENGTH_SHORT).show();
			
		}
		else {
			
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		
		this.toggleLoading(false);
	}
	
	/**
	 * While the overlay is shown, its touch listener returns true and consumes every touch, so the
	 * panels beneath cannot be tapped during a request. When it is hidden, the listener returns
	 * false. Each call installs a new listener.
	 */
	private void toggleLoading(boolean show){
		
		if(show){
			
			loading.setVisibility(View.VISIBLE);
        	
        	loading.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
        	});
		}
		else {
			
			loading.setVisibility(View.GONE);
        	
        	loading.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
        	});
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Any result with data is first forwarded to the Facebook object, whose login flow returns
		// through this activity, before the Twitter check below.
		if(data != null && facebookShare != null && facebookShare.getFacebook() != null){
			facebookShare.getFacebook().authorizeCallback(requestCode, resultCode, data);
		}
		
		if(requestCode == RegistrationWebView.REQUEST_TWITTER) {
			
			// On success the JSON is exchanged for a token on a worker thread and the activity
			// finishes on the UI thread. It sets RESULT_OK only when a token was obtained, and
			// otherwise no result is set.
			if(resultCode == Activity.RESULT_OK){
				
				// The token request is a network call, so it runs off the main thread.
				new Thread(() -> {
				final Intent result = this.resultParser(requestCode, data);
				runOnUiThread(() -> {
				if(result!= null){
					
					setResult(Activity.RESULT_OK,result);
				}
				
				finish();
				});
				}).start();
				// The return skips the cancel path below; the worker finishes the activity later.
				return;
			}
				
			// A cancelled or failed web view finishes with RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Runs on a worker thread. It removes the "?json=" marker from the web view's JSON extra,
	 * URL-decodes it as UTF-8 and parses it. For example, ?json=%7B%22twitter%22%3A%22x%22%7D
	 * becomes {"twitter":"x"}. The twitter or facebook member, chosen by request code, is then
	 * sent with the client_credentials grant. Any failure returns null: a missing extra, a missing
	 * member or a response without access_token.
	 */
	private Intent resultParser(int requestType, Intent result){
		
		Intent result1 = null;
		
		try {
		
			JSONObject returnedData = new JSONObject(URLDecoder.decode(result.getExtras().getString("JSON").replace("?json=", ""),"UTF-8"));
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			switch (requestType) {
			
				case RegistrationWebView.REQUEST_TWITTER:
				{
					
					params.add(new BasicNameValuePair("twitter", returnedData.get("twitter").toString()));
					break;
				}
				case RegistrationWebView.REQUEST_FACEBOOK:
				{
					
					params.add(new BasicNameValuePair("facebook", returnedData.get("facebook").toString()));
					break;
				}
				// For an unknown request code only grant_type is sent.
				default:
				{
					break;
				}
			}
			
			params.add(new BasicNameValuePair("grant_type", "client_credentials"));
			
			TellalioJsonConnection.init(getApplicationContext());
			JSONObject jobj = TellalioJsonConnection.instance().get("https://api.vendor.example/v1/token",params);
			
			result1 = new Intent();
			result1.putExtra("access_token", jobj.getString("access_token"));
		}
		catch (Exception e) {
			e.printStackTrace();
			result1 = null;
		}
		
		return result1;
	}
	
	/**
	 * Routes worker results to the UI methods by their what code. For the password and recovery
	 * results, missing bundle keys fall back to code 401 and "Network error".
	 */
	private class RegistrationHandler extends Handler{

		/**
		 * These values only need to differ from one another, since this handler alone reads them.
		 */
		public static final int WHAT_EMAIL_CHECK = 322371585;
		public static final int WHAT_PASSWORD_CHECK = 322371586;
		public static final int WHAT_PASSWORD_RECOVER = 322371587;
		public static final int WHAT_FACEBOOK_REGISTER = 322371588;
		
		public static final int WHAT_NETWORK_ERROR = 322371589;
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				
				case RegistrationHandler.WHAT_EMAIL_CHECK:
				{

					Registration.this.emailChecked(msg.arg1);
					break;
				}
				case RegistrationHandler.WHAT_PASSWORD_CHECK:
				{

					int code = 401;
					String message = "Network error";
					// With the empty default, endLogin finishes the activity only if the bundle
					// carried a token.
					String accessToken = "";
					
					Bundle data = msg.getData();
				
					if(data!= null){
						
						if(data.containsKey("code")) code = data.getInt("code");
						if(data.containsKey("errorDetail")) message = data.getString("errorDetail");
						if(data.containsKey("accessToken")) accessToken = data.getString("accessToken");
					}
					
					Registration.this.endLogin(code, message, accessToken);
					break;
				}
				case RegistrationHandler.WHAT_PASSWORD_RECOVER:
				{
					
					int code = 401;
					String message = "Network error";
					Bundle recoverData = msg.getData();
					
					if(recoverData!= null){
						if(recoverData.containsKey("code")) code = recoverData.getInt("code");
						if(recoverData.containsKey("errorDetail")) message = recoverData.getString("errorDetail");
					}
					
					Registration.this.passwordRecoverComplete(code, message);
					break;
				}
				case RegistrationHandler.WHAT_NETWORK_ERROR:
				{
					
					// Every worker failure ends here, so the overlay is hidden and a toast
					// replaces the pending result.
					Registration.this.toggleLoading(false);
					Toast.makeText(Registration.this, "Network error.", Toast.LENGTH_LONG).show();
					
					break;
				}
				case RegistrationHandler.WHAT_FACEBOOK_REGISTER:
				{
					
					Bundle complete = msg.getData();
					facebookRegistrationCompleted(complete.getString("access_token"));
					break;
				}
				default:
				{
					
					break;
				}
			}
		}
	}
}
