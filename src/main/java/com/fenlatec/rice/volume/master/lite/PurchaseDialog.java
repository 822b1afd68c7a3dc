/*
 * Sells the six unlockable feature groups through in-app billing and shows which ones the user
 * still lacks. onCreate binds the six rows and starts the billing helper. It then either offers
 * every locked group, or offers only the group named in the launching intent plus group 6. Once
 * setup succeeds, the inventory query records ownership of each SKU in the premium flags, saves
 * each flag to preferences under its SKU string, and hides owned rows through updateView. Buttons
 * launch the purchase flow with RC_REQUEST, onActivityResult must forward results to the helper so
 * mPurchaseFinishedListener fires, and onDestroy disposes the helper.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatec.rice.volume.master.lite.iab.IabHelper;
import com.fenlatec.rice.volume.master.lite.iab.IabResult;
import com.fenlatec.rice.volume.master.lite.iab.Inventory;
import com.fenlatec.rice.volume.master.lite.iab.Purchase;

public class PurchaseDialog extends Activity {

	/**
	 * Rows 1 to 6 each have a layout, a label and a button. btnListener2 reads a button's view tag
	 * as an integer to pick the SKU, so every button wired to it needs a numeric tag.
	 */
	TextView txt_group1, txt_group2, txt_group3, txt_group4, txt_group5, txt_group6;
	ImageButton btn_group1, btn_group2, btn_group3, btn_group4, btn_group5, btn_group6;
	LinearLayout ll_group1, ll_group2, ll_group3, ll_group4, ll_group5, ll_group6;
	
	/**
	 * Created in initialize and set to null in onDestroy; every purchase launch and
	 * onActivityResult go through it.
	 */
	private IabHelper mHelper;
	/**
	 * Request code passed with every launchPurchaseFlow call, so all six products share one code.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Application context, assigned in onCreate just before initialize uses it to build the
	 * helper.
	 */
	private Context context;

	ImageButton btn_help;
	TextView txt_title;
	
		// SKUs for products:
	
	public static final String SKU_GROUP_1 = "group_1";
	/**
	 * Like SKU_GROUP_1, these product IDs are both the SKUs sent to billing and the preference
	 * keys the ownership flags are saved under.
	 */
	public static final String SKU_GROUP_2 = "group_2";
	public static final String SKU_GROUP_3 = "group_3";
	public static final String SKU_GROUP_4 = "group_4";
	public static final String SKU_GROUP_5 = "group_5";
	public static final String SKU_GROUP_6 = "group_6";
	
	/**
	 * Handed to IabHelper together with the context when initialize builds the helper.
	 */
	private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * Ownership flags, one per group, filled by the inventory query and set to true by a
	 * successful purchase; updateView reads only the first five.
	 */
	private boolean g1Premium =  false;
	private boolean g2Premium =  false;
	private boolean g3Premium =  false;
	private boolean g4Premium =  false;
	private boolean g5Premium =  false;
	private boolean g6Premium =  false;
	
	/**
	 * Group requested by the launching intent. It stays 0 when no extras arrive, and 0 means every
	 * group is listed.
	 */
	int _group = 0;
	
    /**
     * Billing setup starts before the extras are read, and its callbacks arrive later, so
     * updateView may hide rows after this method has made them visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.purchase_layout);

        ll_group1 = (LinearLayout) findViewById(R.id.ll_group1);
        ll_group2 = (LinearLayout) findViewById(R.id.ll_group2);
        ll_group3 = (LinearLayout) findViewById(R.id.ll_group3);
        ll_group4 = (LinearLayout) findViewById(R.id.ll_group4);
        ll_group5 = (LinearLayout) findViewById(R.id.ll_group5);
        ll_group6 = (LinearLayout) findViewById(R.id.ll_group6);

        txt_group1 = (TextView) findViewById(R.id.txt_group1);
        txt_group2 = (TextView) findViewById(R.id.txt_group2);
        txt_group3 = (TextView) findViewById(R.id.txt_group3);
        txt_group4 = (TextView) findViewById(R.id.txt_group4);
        txt_group5 = (TextView) findViewById(R.id.txt_group5);
        txt_group6 = (TextView) findViewById(R.id.txt_group6);
		txt_title = (TextView) findViewById(R.id.txt_title);

		btn_group1 = (ImageButton) findViewById(R.id.btn_group1);
		btn_group2 = (ImageButton) findViewById(R.id.btn_group2);
		btn_group3 = (ImageButton) findViewById(R.id.btn_group3);
		btn_group4 = (ImageButton) findViewById(R.id.btn_group4);
		btn_group5 = (ImageButton) findViewById(R.id.btn_group5);
		btn_group6 = (ImageButton) findViewById(R.id.btn_group6);
		
		btn_help = (ImageButton) findViewById(R.id.btn_help);

		// The helper is built with the application context, while the activity itself is passed
		// later to launchPurchaseFlow.
		context = getApplicationContext();
		
		initialize();
        
		btn_help.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ContextExit.tutorial(getApplicationContext());
			}
        });

      Bundle bundle = getIntent().getExtras();
      
      if(bundle != null){
    	  
      // The extra arrives as a string and is parsed here. For example "3" gives _group 3, which
      // selects single-group mode with row 1 standing for group 3.
      String group = bundle.getString("group");
      _group = Integer.parseInt(group);	
      }
      
      // group 0 lists every group; otherwise only the requested group and group 6 are offered
      if (_group == 0){
    	  
	      txt_title.setText(getString(R.string.purchase_title_two));
		
		// In list mode every button uses btnListener2, so the SKU comes from the clicked button's
		// tag rather than from _group.
		btn_group1.setOnClickListener(btnListener2);
		btn_group2.setOnClickListener(btnListener2);
		btn_group3.setOnClickListener(btnListener2);
		btn_group4.setOnClickListener(btnListener2);
		btn_group5.setOnClickListener(btnListener2);
		btn_group6.setOnClickListener(btnListener2);
		
	        txt_group1.setText(getString(R.string.purchase_group_one));
			txt_group2.setText(getString(R.string.purchase_group_two));
			txt_group3.setText(getString(R.string.purchase_group_three));
			txt_group4.setText(getString(R.string.purchase_group_four));
			txt_group5.setText(getString(R.string.purchase_group_five));
			txt_group6.setText(getString(R.string.purchase_group_six));
			
			// Only groups 1 to 5 are checked against FeatureLock here; row 6 keeps whatever
			// visibility the layout gives it.
			if(!FeatureLock.isGroupUnlocked(this, FeatureLock.GROUP_1))
				ll_group1.setVisibility(View.VISIBLE);
			if(!FeatureLock.isGroupUnlocked(this, FeatureLock.GROUP_2))
				ll_group2.setVisibility(View.VISIBLE);
			if(!FeatureLock.isGroupUnlocked(this, FeatureLock.GROUP_3))
				ll_group3.setVisibility(View.VISIBLE);
			if(!FeatureLock.isGroupUnlocked(this, FeatureLock.GROUP_4))
				ll_group4.setVisibility(View.VISIBLE);
			if(!FeatureLock.isGroupUnlocked(this, FeatureLock.GROUP_5))
				ll_group5.setVisibility(View.VISIBLE);
	
      }
      
      else {
    	  
    	  // Single-group mode reuses row 1 for the requested group. With _group 4, row 1 is
    	  // labelled with group four's text and its click launches SKU_GROUP_4 through
    	  // btnListener, while row 6 keeps the tag-based listener.
    	  ll_group1.setVisibility(View.VISIBLE);
    	  btn_group1.setOnClickListener(btnListener);
    	  btn_group6.setOnClickListener(btnListener2);
    	  
    	  setPurchaseText();
      }
    }
    
    /**
     * Only hides and never shows, so a row made visible in onCreate disappears once the inventory
     * confirms that group is owned.
     */
    private void updateView() {
        if (g1Premium)
        	ll_group1.setVisibility(View.GONE);
        	
        if (g2Premium)
        	ll_group2.setVisibility(View.GONE);
        
        if (g3Premium)
        	ll_group3.setVisibility(View.GONE);
        
        if (g4Premium)
        	ll_group4.setVisibility(View.GONE);
        
        if (g5Premium)
        	ll_group5.setVisibility(View.GONE);
    }
    
    /**
     * Labels row 1 with the requested group's name and row 6 with group 6's name. For a _group
     * outside 1 to 5, such as 6, no case matches and row 1 gets an empty label.
     */
    private void setPurchaseText() {
    	
    	String dialogText = "";
    	
    	switch(_group){
    	
    	case 1:
    		dialogText = getString(R.string.purchase_group_one);
    		break;
    	case 2:
    		dialogText = getString(R.string.purchase_group_two);
    		break;
    	case 3:
    		dialogText = getString(R.string.purchase_group_three);
    		break;
    	case 4:
    		dialogText = getString(R.string.purchase_group_four);
    		break;
    	case 5:
    		dialogText = getString(R.string.purchase_group_five);
    		break;
    	
    	}
    	
        txt_group1.setText(dialogText);
        txt_group6.setText(getString(R.string.purchase_group_six));
	}
    
	/**
	 * The inventory query is issued only from the setup callback, because it needs a finished
	 * setup. If setup fails nothing is queried, so the flags stay false and no preferences are
	 * written.
	 */
	private void initialize(){		
		
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			   public void onIabSetupFinished(IabResult result) {
			       Util.log("onIabSetupFinished()");
				   if (!result.isSuccess()) {
			           // Oh noes, there was a problem.
			           Util.log("error starting up in-app billing");
			        } else {

			           // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
			           mHelper.queryInventoryAsync(mGotInventoryListener);
			        }
			    }
			});
	}
	
	   /**
	    * On failure, flags and saved preferences are left as they were. On success every flag is
	    * overwritten, so a SKU missing from the inventory is saved as false even if an earlier run
	    * saved true.
	    */
	   IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			   Util.log("onQueryInventoryFinished()");
	        
			   if (result.isFailure()) {
	        Util.log("error querying inventory");
	    } else {

				g1Premium = inventory.hasPurchase(SKU_GROUP_1);
				g2Premium = inventory.hasPurchase(SKU_GROUP_2);
				g3Premium = inventory.hasPurchase(SKU_GROUP_3);
				g4Premium = inventory.hasPurchase(SKU_GROUP_4);
				g5Premium = inventory.hasPurchase(SKU_GROUP_5);
				g6Premium = inventory.hasPurchase(SKU_GROUP_6);

				// Each flag is stored with its SKU string as the preference key.
				Util.SavePreference(getApplicationContext(), SKU_GROUP_1, g1Premium);
				Util.SavePreference(getApplicationContext(), SKU_GROUP_2, g2Premium);
				Util.SavePreference(getApplicationContext(), SKU_GROUP_3, g3Premium);
				Util.SavePreference(getApplicationContext(), SKU_GROUP_4, g4Premium);
				Util.SavePreference(getApplicationContext(), SKU_GROUP_5, g5Premium);
				Util.SavePreference(getApplicationContext(), SKU_GROUP_6, g6Premium);
				
				// Rows are hidden only after all six flags have been set.
				updateView();
	        }
	    }
	};
	
    /**
     * The billing screen's result returns here. Handing it to the helper first is what triggers
     * mPurchaseFinishedListener, and results the helper does not claim get the default handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {    
    	// not handled by the billing helper, so pass it on
    		Util.log("onActivityResult");
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	else {
    		Util.log("onActivityResult handled by IABUtil.");
    		}
    }

	/**
	 * Picks the SKU from the clicked view's tag, so tag "3" launches SKU_GROUP_3. A tag outside 1
	 * to 6 matches no case and nothing happens.
	 */
	private View.OnClickListener btnListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        
		int tag = Integer.parseInt(v.getTag().toString());
	
		switch (tag) {
		
		case 1:
			
			mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_1, RC_REQUEST,
					mPurchaseFinishedListener);
			
			break;
			
		case 2:
			
			mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_2, RC_REQUEST,
					mPurchaseFinishedListener);
			
			break;
			
		case 3:
			
			mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_3, RC_REQUEST,
					mPurchaseFinishedListener);
			
			break;
			
		case 4:
			
			mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_4, RC_REQUEST,
					mPurchaseFinishedListener);
			
			break;
			
		case 5:
			
			mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_5, RC_REQUEST,
					mPurchaseFinishedListener);
			
			break;
			
		case 6:
			
			mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_6, RC_REQUEST,
					mPurchaseFinishedListener);
			
			break;
		
		}
		}
	};
	
		/**
		 * Ignores which view was clicked and buys the SKU for _group. This listener is attached
		 * only in single-group mode, where _group is nonzero.
		 */
		private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		        
			switch (_group) {
			
			case 1:
				
				mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_1, RC_REQUEST,
						mPurchaseFinishedListener);
				
				break;
				
			case 2:
				
				mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_2, RC_REQUEST,
						mPurchaseFinishedListener);
				
				break;
				
			case 3:
				
				mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_3, RC_REQUEST,
						mPurchaseFinishedListener);
				
				break;
				
			case 4:
				
				mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_4, RC_REQUEST,
						mPurchaseFinishedListener);
				
				break;
				
			case 5:
				
				mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_5, RC_REQUEST,
						mPurchaseFinishedListener);
				
				break;
				
			case 6:
				
				mHelper.launchPurchaseFlow(PurchaseDialog.this, SKU_GROUP_6, RC_REQUEST,
						mPurchaseFinishedListener);
				
				break;
			
			}
		}
	};
	
		/**
		 * Receives the purchase outcome after onActivityResult passes the result to the helper.
		 * Failures are only logged. On success the SKU is compared with each group ID, and for the
		 * match the thank-you alert is shown and that group's flag is set and saved.
		 */
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		   public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		       Util.log("onIabPurchaseFinished()");
			   if (result.isFailure()) {
		       Util.log("error purchasing");
		    } else {
		     if (purchase.getSku().equals(SKU_GROUP_1)) {
		       	   // bought the premium upgrade!
		           alert(getString(R.string.purchase_thank_you));
		           g1Premium = true;
		           Util.SavePreference(getApplicationContext(), SKU_GROUP_1, g1Premium);
		       	}
		       
		     if (purchase.getSku().equals(SKU_GROUP_2)) {
		      	   // bought the premium upgrade!
		          alert(getString(R.string.purchase_thank_you));
		          g2Premium = true;
		          Util.SavePreference(getApplicationContext(), SKU_GROUP_2, g2Premium);
		      	}
		      
		     if (purchase.getSku().equals(SKU_GROUP_3)) {
		      	   // bought the premium upgrade!
		          alert(getString(R.string.purchase_thank_you));
		          g3Premium = true;
		          Util.SavePreference(getApplicationContext(), SKU_GROUP_3, g3Premium);
		      	}
		      
		     if (purchase.getSku().equals(SKU_GROUP_4)) {
		      	   // bought the premium upgrade!
		          alert(getString(R.string.purchase_thank_you));
		          g4Premium = true;
		          Util.SavePreference(getApplicationContext(), SKU_GROUP_4, g4Premium);
		      	}
		      
		     if (purchase.getSku().equals(SKU_GROUP_5)) {
		      	   // bought the premium upgrade!
		          alert(getString(R.string.purchase_thank_you));
		          g5Premium = true;
		          Util.SavePreference(getApplicationContext(), SKU_GROUP_5, g5Premium);
		      	}
		      
		     if (purchase.getSku().equals(SKU_GROUP_6)) {
		      	   // bought the premium upgrade!
		          alert(getString(R.string.purchase_thank_you));
		          g6Premium = true;
		          Util.SavePreference(getApplicationContext(), SKU_GROUP_6, g6Premium);
		      	}
		   }
		}
	};
	
	/**
	 * Shows a message whose single OK button only dismisses the dialog.
	 */
	void alert(String message) {
		// dialogs need an activity context, not the application context
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton(getString(R.string.common_ok), null);
	    bld.create().show();
	}
	
	@Override
	public void onDestroy() {
		// Releases the billing connection; the null check skips disposal when the helper is
		// already gone.
		if (mHelper != null) mHelper.dispose();
          mHelper = null;
  
          super.onDestroy();
	}
	
}
