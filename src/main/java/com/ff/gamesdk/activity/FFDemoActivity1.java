/*
 * Demo screen that drives FFSDK entry points from buttons. Registration runs at start-up through
 * the handler, and the other buttons open login, customer service, exit and account switching.
 * Switching hides the account controls until the SDK's switch-account callback calls showAllBtn,
 * so the two visibility methods must stay mirror images. Handler message 1001 reads the area field
 * and starts a test payment.
 */
package com.ff.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFCallback;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.util.ResourceUtil;

import java.util.Map;

public class FFDemoActivity1 extends Activity{
	/**
	 * Created as a field initializer, so it exists before onCreate posts message 1000; both cases
	 * run on the main thread, which the Toasts and view lookups need.
	 */
	public Handler	mHandler			= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// The callback ignores the success flag: it shows the message, opens the game
				// center and passes true to setMIShow whatever the outcome.
				FFSDK.ff_registerGame(FFDemoActivity1.this,"10163","landscape",new FFInitCallback() {
					@Override
					public void callback(boolean code, String msg, FFAccountModel account) {
						Toast.makeText(FFDemoActivity1.this, msg, Toast.LENGTH_LONG).show();
						FFSDK.ff_gamecenter(FFDemoActivity1.this);
						FFSDK.setMIShow(true);
					}
				});
				break;
 				case 1001:
				// The game area is set from the current text of ff_edit_area before the payment
				// starts.
				FFSDK.ff_setGameArea(((EditText)FFDemoActivity1.this.findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area"))).getText().toString());
				// The order id is made unique per call by appending the current time in
				// milliseconds to "orderid".
				FFSDK.ff_payView(FFDemoActivity1.this,"orderid"+System.currentTimeMillis(),"test","0.01","1", new FFPayCallback() {
					@Override
					public void onPaySuccess(Context c, String code, String msg, String data) {
 						Toast.makeText(FFDemoActivity1.this, ""+msg, Toast.LENGTH_LONG).show(); 
					}
					@Override
					public void onPayFailed(Context c, String code, String msg, String data) {
 						Toast.makeText(FFDemoActivity1.this, ""+msg, Toast.LENGTH_LONG).show(); 
					}
				});
				break;
			}
		}
	};
	EditText ff_edit_area;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		 super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(FFDemoActivity1.this,"ff_demolayout1"));
		// Registered before any button can trigger a switch, so the controls hidden by ff_btn5
		// return once the SDK reports the switch, whatever code it passes.
		FFSDK.ff_setSwitchAccountCallback(new FFCallback() {
			@Override
			public void callback(int code, String msg, Map map) { 
			    showAllBtn();
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn1")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(mHandler.obtainMessage(1000)); 
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn2")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				FFSDK.ff_loginView(FFDemoActivity1.this, null);
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn3")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) { 
				FFSDK.ff_callCustomer(FFDemoActivity1.this,"客服_测试1","客服_测试2","客服_测试3");
			}
		});
 		ff_edit_area=((EditText)this.findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area")));
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn4")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {  
				FFSDK.ff_outView(FFDemoActivity1.this,null);
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn5")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {  
				FFSDK.ff_switchAccount(FFDemoActivity1.this);
				// Hides the account controls right after asking for the switch; they stay hidden
				// until the callback set above fires.
				goneAllBtn();
			}
		});
 		// Registration starts as soon as the screen is created, not only when ff_btn1 is pressed.
 		this.mHandler.sendMessage(this.mHandler.obtainMessage(1000)); 
	}
	
	/**
	 * Leaves only ff_btn1 visible, so the user can register again, and hides every other control,
	 * including the area field.
	 */
	void goneAllBtn(){
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn1")).setVisibility(View.VISIBLE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn2")).setVisibility(View.GONE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn3")).setVisibility(View.GONE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area")).setVisibility(View.GONE);
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn4")).setVisibility(View.GONE);
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn5")).setVisibility(View.GONE);
	}
	
	/**
	 * Inverse of goneAllBtn: hides ff_btn1 and shows the others.
	 */
	void showAllBtn(){
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn1")).setVisibility(View.GONE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn2")).setVisibility(View.VISIBLE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn3")).setVisibility(View.VISIBLE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area")).setVisibility(View.VISIBLE);
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn4")).setVisibility(View.VISIBLE);
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn5")).setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed and handed to ff_outView instead of closing the activity
	    // directly.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	FFSDK.ff_outView(this,null);
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
