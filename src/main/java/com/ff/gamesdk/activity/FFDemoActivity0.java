/*
 * Full-screen demo screen that registers the game through FFSDK one second after creation. A
 * successful registration triggers a second registration, and every path ends by calling
 * ff_outView, which the back key also calls.
 */
package com.ff.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.FFAccountModel;
import com.bradevik.wylx.tx.R;

public class FFDemoActivity0 extends Activity{
	public Handler	mHandler;
	final int REGISTER_GAME	= 2000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Config.showDebugLog = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
 		setContentView(R.layout.ff_dialog_select_pic);
 		// This works only because the instance initializer below has already created mHandler;
 		// after the delay, REGISTER_GAME is delivered to that handler.
 		this.sendMessageDelayed(REGISTER_GAME, 1000);
	}
	
	final protected void sendMessageDelayed(final int what, final long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	FFSDK.ff_outView(this,null);
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	{
		 // An instance initializer runs during construction, before onCreate, so mHandler already
		 // exists when onCreate sends a message to it.
		 mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case REGISTER_GAME:
						FFSDK.ff_registerGame(FFDemoActivity0.this,"10163","landscape",new FFInitCallback() {
							@Override
							public void callback(boolean code, String msg, FFAccountModel account) {
								Toast.makeText(FFDemoActivity0.this, "注册ok", Toast.LENGTH_LONG).show();
								// Only a successful first registration leads to the second one; a
								// failure goes straight to ff_outView.
								if(code){
									FFSDK.ff_registerGame(FFDemoActivity0.this,"10163","landscape",new FFInitCallback() {
										@Override
										public void callback(boolean code, String msg, FFAccountModel account) {
											Toast.makeText(FFDemoActivity0.this, "初始化ok", Toast.LENGTH_LONG).show();
											FFSDK.ff_outView(FFDemoActivity0.this,null);
										}
									});
								}else{
									FFSDK.ff_outView(FFDemoActivity0.this,null);
								}
							}
						});
						break;
					}
				}
			};
	}
}
