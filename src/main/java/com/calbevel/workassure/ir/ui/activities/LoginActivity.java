/*
 * Login screen. On create it clears the cache directory when the installed version changed, then
 * binds views and listeners. On resume it binds the service, listens for Response and CommStatus
 * broadcasts and checks the session. Once the request side is ready it loads localized labels,
 * suspends the service, and shows the server address, connection icon and login-id suggestions.
 * The loggingIn flag gates checkSessionStatus, which reads the first SessionInfo record and
 * branches to a version warning, a refusal, a password change, a password-expiry prompt or
 * onLoginSuccess.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.persistence.PersistentStorage;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;
import com.calbevel.workassure.ir.ui.views.ServerConfigDialog;

public class LoginActivity extends BaseActivity {
	/**
	 * The two menu ids differ by one. onCreateOptionsMenu adds the items under these ids and
	 * onOptionsItemSelected matches on them.
	 */
	private static final int FLUSH_MENU_ID = Menu.FIRST;
	private static final int ABOUT_MENU_ID = Menu.FIRST+1;
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Request code for ChangePasswordActivity. onActivityResult compares against it.
	 */
	static int changePasswordRequestCode = 1;

	// UI Controls
	private TextView lblServer;
	private TextView lblUserId;
	private TextView lblPassword;
	AutoCompleteTextView userIdInput;
	EditText passwordInput;
	private Button loginButton;
	private ImageView logoImage;
	private TextView serverIpText;
	private TextView waitText;
	ConfirmationDialog messageDialog;
	
	/**
	 * True only between the start of a login and its outcome. While it is false,
	 * checkSessionStatus does nothing.
	 */
	boolean loggingIn = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // check application version 
        String currentVersion = Toaster.getAppVersion(getApplicationContext());
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e = setting.edit();
        String version = setting.getString("Version", "");
        // An empty stored version, as on first run, or a differing one (compared
        // case-insensitively) clears the cache directory. The current version is written back
        // every time.
        if ("".equals(version) || !version.equalsIgnoreCase(currentVersion)) {
            PersistentStorage.INSTANCE.clearDirectory(getCacheDir());
        }
        e.putString("Version", currentVersion);
        e.commit();
		bindOnCreate = false;
	    setContentView(R.layout.login);
	    userIdInput = (AutoCompleteTextView) findViewById(R.id.user_id);
	    userIdInput.setOnClickListener(new DropDownClickListener(LoginActivity.this));
	    passwordInput = (EditText)findViewById(R.id.password);        
	    passwordInput.setOnEditorActionListener(passwordActionListener);
	    
	    loginButton = (Button) findViewById(R.id.login);
	    loginButton.setOnClickListener(loginClickListener);

	    logoImage = (ImageView)findViewById(R.id.imageView1);
	    logoImage.setOnClickListener(logoClickListener);
	    
	    serverIpText = (TextView) findViewById(R.id.server_ip);
	    serverIpText.setOnClickListener(new LoginClickListener(LoginActivity.this));
	    
	    waitText = (TextView) findViewById(R.id.wait_text);

	    // One dialog is shared by the flush confirmation and the password-expiry prompt. Each use
	    // sets its own dismiss listener before showing it.
	    messageDialog = new ConfirmationDialog(this);
	}
	

    /* (non-Javadoc)
     * @see com.calbevel.workassure.ir.ui.activities.BaseActivity#onRequestReady()
     */
    @Override
    protected final void onRequestReady() {
        super.onRequestReady();

        // refresh labels
        lblServer = (TextView) findViewById(R.id.lbl_server);
        lblServer.setText(PhraseHelper.getPhrase("LoginServer", "Server"));
        lblUserId = (TextView)findViewById(R.id.lbl_userid);
        lblUserId.setText(PhraseHelper.getPhrase("LoginID", "Login ID") + ":");
        lblPassword = (TextView) findViewById(R.id.lbl_password);
        lblPassword.setText(PhraseHelper.getPhrase("LoginPassword", "Password") + ":");
        
        // refresh title
        loginButton.setText(PhraseHelper.getPhrase("Login", "Login"));
        
        // refresh waiting text
        waitText.setText(PhraseHelper.getPhrase("LoginProgress", "Login in progress. Please wait..."));
        
        // The service stays suspended while this screen is ready. onPause and onLoginSuccess set
        // it back to unsuspended.
        service.setSuspended(true);
        
	    // refresh the server status
	    updateServerStatus();
	    loadLoginHistory();
    }

 
    /* (non-Javadoc)
     * @see com.calbevel.workassure.ir.ui.activities.BaseActivity#finishIfServiceStopped()
     */
    @Override
    protected final void finishIfServiceStopped() {
        // This override never finishes the activity; it only asks an offline data source to
        // refresh.
        if (!service.getDataSource().isOnline()) {
            service.getDataSource().refresh();
        }
    }
    
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Bind to the Service
        if (!bound) bindInRService();

        // Connect to the response broadcast
        IntentFilter filter = new IntentFilter("com.calbevel.workassure.ir.Response");
        filter.addAction("com.calbevel.workassure.ir.CommStatus");
        // Registered on every resume and unregistered in onPause, so each registration is paired
        // with one removal.
        registerReceiver(responseReceiver, filter);

        // Check the session status
        checkSessionStatus(false);

        super.onResume();
    }

    
    @Override
    protected void onPause() {
        // Disconnect from the response broadcast
        unregisterReceiver(responseReceiver);

        // The service can still be null here if binding has not completed, hence the check.
        if (service != null) service.setSuspended(false);
        
        super.onPause();        
    }

    
    View.OnClickListener loginClickListener = new LoginButtonListener(LoginActivity.this);

    private View.OnClickListener logoClickListener = new NoOpClickListener(LoginActivity.this);

    
    void showConfigDialog() {
       ServerConfigDialog configDialog = new ServerConfigDialog(LoginActivity.this);
       configDialog.setOnDismissListener(new LoginDialogDismissListener(LoginActivity.this));
       configDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two checks are independent, and the base handler is called for every item.
        if(item.getItemId() == FLUSH_MENU_ID){
            messageDialog.setOnDismissListener(new FlushDataDismissListener(LoginActivity.this));
            messageDialog.show();
        }
        if(item.getItemId() == ABOUT_MENU_ID){
            Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        BusinessLogic businessLogic = BusinessLogic.getInstance();
        // Flushing master data is offered only when the setting enables it.
        if(businessLogic.isFlushMasterDataEnabled()){
            menu.add(Menu.NONE, FLUSH_MENU_ID, Menu.NONE, PhraseHelper.getPhrase("FlushMasterdata", "Flush Masterdata"));
        }
        menu.add(Menu.NONE, ABOUT_MENU_ID, Menu.NONE, PhraseHelper.getPhrase("About", "About"));
        return true;
    }

    /**
     * Toggle the login button between login/cancel.
     * 
     * @param loading whether a login is in progress
     */
    void setLoading(boolean loading) {
        // Shows the wait text and turns the button into Cancel while loading; otherwise it hides
        // the text and restores the Login label.
        loggingIn = loading;
        String text = PhraseHelper.getPhrase("Login", "Login");
        String buttonText = PhraseHelper.getPhrase("ActionCancel", "Cancel");
        waitText.setVisibility(loggingIn ? View.VISIBLE : View.INVISIBLE);
        loginButton.setText(loggingIn ? buttonText : text);
    }

	
    private TextView.OnEditorActionListener passwordActionListener = new LoginEditorActionListener(LoginActivity.this);

	final void updateServerStatus() {

	    boolean configured = false;
        DataSource dataSource = service.getDataSource();
        Lookup serverAddress = PhraseHelper.queryFirstRecord(dataSource, "MachineInfo");
        if (serverAddress != null){
            // Built as host:port even when either part is empty. The screen counts as configured
            // only when PrimaryDestAddr is non-empty; otherwise the configure prompt replaces this
            // text.
            String address = serverAddress.getValue("PrimaryDestAddr") + ":" + serverAddress.getValue("PrimaryDestPort");
            if (!StringUtils.isEmpty(serverAddress.getValue("PrimaryDestAddr"))) {
                configured = true;
            }
            serverIpText.setText(address);
        } 
        if (!configured ) {
            serverIpText.setText(PhraseHelper.getPhrase("LoginConfigure", "Click to configure"));
        }
        
        Lookup connection = PhraseHelper.queryFirstRecord(dataSource, "CommStatus");

        Drawable drawable = getResources().getDrawable(R.drawable.cog);
        // Counts as connected only when IsConnected is exactly "1". A missing CommStatus record
        // shows the disconnected icon. The cog always sits on the left and the status icon on the
        // right.
        if (connection != null && connection.getValue("IsConnected").equals("1")) {
            Drawable connectedIcon = getResources().getDrawable(R.drawable.connect);
            serverIpText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, connectedIcon, null);
        } else {
            Drawable disconnectedIcon = getResources().getDrawable(R.drawable.disconnect);
            serverIpText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, disconnectedIcon, null);
        }
	    
	}
	
	private void loadLoginHistory() {
	    DataSource dataSource = service.getDataSource();
        Lookup machineInfo = PhraseHelper.queryFirstRecord(dataSource, "MachineInfo");
	    
        if (null != machineInfo) {
            String history = machineInfo.getValue("LoginHistory");
            // History is comma-separated, e.g. "u1,u2" gives two suggestions. An empty history
            // sets no adapter.
            if(!("".equals(history))) {
                String[] loginIds = history.split(",");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, loginIds);
                userIdInput.setAdapter(adapter);
            }
        }
	}

	private void saveLoginHistory() {
        try {
            DataSource dataSource = service.getDataSource();
            Lookup machineInfo = PhraseHelper.queryFirstRecord(dataSource, "MachineInfo");

            if (null != machineInfo) {
                String newId = userIdInput.getText().toString();
                String prevIds = machineInfo.getValue("LoginHistory");
                // Wrapping both sides in commas makes the match exact. With history "ab,cd" and
                // new id "a", ",ab,cd," does not contain ",a,", so the result is "ab,cd,a". An id
                // already present is not added again.
                if (!("," + prevIds + ",").contains("," + newId + ",")) {
                    String finalIds = prevIds.length() > 0 ? prevIds + "," + newId : newId;
                    RequestInfo request = new RequestInfo("MachineInfo");
                    request.getInputs().put("LoginHistory", new DataValue2(finalIds));
                    request.setAction("ActionEdit");
                    // The ActionEdit request on MachineInfo is handed to the data source's
                    // loadJobSummary.
                    service.getDataSource().loadJobSummary(request);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so saving the history never blocks a successful login.
            Log.e(TAG, "Failed to save autocomplete");
        }
	}
	
	final void onLoginFailed() {
        setLoading(false);
        showMessage(PhraseHelper.getPhrase("MsgErrLogin", "Login failed. Please check the username/password and try again."));
	}
	
	final void onLoginSuccess() {
        // Order matters: the history is saved before the fields are cleared, because
        // saveLoginHistory reads the typed user id.
        service.setSuspended(false);
        PhraseHelper.loadPhraseCache();
        setLoading(false);
        
        saveLoginHistory();
        
        // Clear the form for next time
        userIdInput.setText("");
        passwordInput.setText("");
        
        startActivity(new Intent(LoginActivity.this, MasterDataTransferActivity.class));
	}
	
	
	/**
	 * Does nothing unless a login is in progress or there is no SessionInfo record. When
	 * alwaysCheck is true, a "P" status is not skipped and falls through to the later branches,
	 * ending in onLoginFailed unless PasswordStatus is "F".
	 */
	final void checkSessionStatus(boolean alwaysCheck) {
        BusinessLogic businessLogic = BusinessLogic.getInstance();
        if (loggingIn) {
            Lookup sessionStatus = PhraseHelper.queryFirstRecord(businessLogic, "SessionInfo");
            if (null != sessionStatus) {
                if ((!alwaysCheck && sessionStatus.getValue("LoginStatus").equals("P"))) {
                    // login still pending
                } else if (sessionStatus.getValue("LoginStatus").equals("S")) {
                	String validUpto = sessionStatus.getValue("TargetVersion");
                	String daysToExpire = sessionStatus.getValue("GracePeriod");
                	// If either TargetVersion or GracePeriod is empty, no upgrade warning appears
                	// and the password-expiry check runs directly. Otherwise a dialog is shown
                	// whose OK listener receives sessionStatus, and loading is not reset here.
                	if(StringUtils.isEmpty(daysToExpire) || StringUtils.isEmpty(validUpto)){
                	    checkPasswordExpiry(sessionStatus);
                	    setLoading(false);
                	}else{
	                	try {
	                		AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
	                		String message = PhraseHelper.getPhrase("MsgWarnVersionUpgrade", "Please upgrade your I&R to Version %TargetVersion% within %GracePeriod% Days.");
	                		// Values are passed in the order the default message's placeholders
	                		// appear: TargetVersion first, then GracePeriod.
	                		message = StringUtils.fillTemplate(message, validUpto, daysToExpire);
	    				dialog.setMessage(message);
	    				dialog.setPositiveButton(PhraseHelper.getPhrase("ActionOk", "Ok"), new LoginDialogClickListener(LoginActivity.this, sessionStatus));
	    				dialog.show();
	    			} catch (Exception e) {
	    				Log.e(TAG, e.toString());
	                	}    		
                	}
                } else if (sessionStatus.getValue("LoginStatus").equals("X")) {
                	showMessage(PhraseHelper.getPhrase("MsgErrVersionUpgrade", "You are not allowed to login as you have not upgraded your device in given time limit"));
                	setLoading(false);
                } else if (sessionStatus.getValue("PasswordStatus").equals("F")) {
                    Intent i = new Intent(this, ChangePasswordActivity.class);
                    // The result comes back in onActivityResult, which continues the login only on
                    // RESULT_OK.
                    startActivityForResult(i, changePasswordRequestCode);
                    setLoading(false);
                } else {
                    onLoginFailed();
                    setLoading(false);
                }
            }
        }
        
	}

	

	void checkPasswordExpiry(Lookup sessionStatus) {
		// A positive count, e.g. "5", shows the prompt with 5 filled in and leaves the next step
		// to the dismiss listener. A count of zero or less goes straight to onLoginSuccess.
		int n = StringUtils.toIntOrZero(sessionStatus.getValue("DaysToExpirePassword"));
		if(n>0){
            String message = 
                PhraseHelper.getPhrase("MsgWarnPasswordExpire", "Your password will be expired in %DaysToExpirePassword% days. Do you want to reset it now?");
            message = StringUtils.fillTemplate(message, Integer.toString(n));
            // Displaying the prompt for days to expire
		    messageDialog.setMessage(message);
		    messageDialog.setOnDismissListener(new LoginDismissListener(LoginActivity.this));
		    messageDialog.show();
		    
		}else{
			onLoginSuccess();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any other request code or a result other than RESULT_OK is ignored. loggingIn was
	    // already cleared when the change-password screen opened.
	    if (requestCode == changePasswordRequestCode && resultCode == RESULT_OK) {
	        onLoginSuccess();
	    }
	}

	/**
	 * Registered in onResume and removed in onPause.
	 */
	private BroadcastReceiver responseReceiver = new LoginBroadcastReceiver(LoginActivity.this);

	
	/**
	 * Clears the cache directory when the stored application version differs from the installed one.
	 */
	private void checkAppVersion() {
		String currentVersion = Toaster.getAppVersion(getApplicationContext());
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor e = setting.edit();
		String version = setting.getString("Version", "");
		if ("".equals(version) || !version.equalsIgnoreCase(currentVersion)) {
			PersistentStorage.INSTANCE.clearDirectory(getCacheDir());
		}
		e.putString("Version", currentVersion);
		e.commit();
	}


	
}
