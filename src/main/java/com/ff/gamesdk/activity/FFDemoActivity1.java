package com.ff.gamesdk.activity;

import android.app.Activity;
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
import com.ff.gamesdk.callback.FFInitListener;
import com.ff.gamesdk.callback.FFLogoutListener;
import com.ff.gamesdk.callback.FFPayListener;
import com.ff.gamesdk.callback.FFSwitchListener;
import com.ff.gamesdk.util.ResourceUtil;

public class FFDemoActivity1 extends Activity{
	public Handler	mHandler			= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				FFSDK.ff_Init(FFDemoActivity1.this,"10163","landscape",new FFInitListener() {
					@Override
					public void callback(int code, String msg) {
						Toast.makeText(FFDemoActivity1.this, msg, Toast.LENGTH_LONG).show();
						FFSDK.ff_gamecenter(FFDemoActivity1.this);
						FFSDK.ff_showFloatButton(FFDemoActivity1.this); 
					}
				});
				break;
 				case 1001:
				FFSDK.ff_doPay(FFDemoActivity1.this,"orderid"+System.currentTimeMillis(),((EditText)FFDemoActivity1.this.findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area"))).getText().toString(),"0.01","test","1", new FFPayListener() {
					@Override
					public void callback(int code, String msg) {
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
		FFSDK.ff_setSwitchAccountCallback(new FFSwitchListener() {
			@Override
			public void callback(int code, String msg) { 
			    showAllBtn();
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn1")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHandler.sendMessage(mHandler.obtainMessage(1000)); 
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn2")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) { 
				FFSDK.ff_login(FFDemoActivity1.this);
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn3")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) { 
				FFSDK.ff_callCustomer(FFDemoActivity1.this,"客服_测试1","客服_测试2","客服_测试3");
			}
		});
 		ff_edit_area=((EditText)this.findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area")));
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn4")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {  
				FFSDK.ff_outView(FFDemoActivity1.this,null);
			}
		});
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn5")).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {  
				FFSDK.ff_logout(FFDemoActivity1.this, new FFLogoutListener() {
 					public void callback(int code, String msg) {
                         goneAllBtn();
 					}
				});
			}
		});
 		this.mHandler.sendMessage(this.mHandler.obtainMessage(1000)); 
	}
	
	void goneAllBtn(){
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn1")).setVisibility(View.VISIBLE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn2")).setVisibility(View.GONE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn3")).setVisibility(View.GONE);
		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_edit_area")).setVisibility(View.GONE);
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn4")).setVisibility(View.GONE);
 		findViewById(ResourceUtil.getId(FFDemoActivity1.this,"ff_btn5")).setVisibility(View.GONE);
	}
	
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
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	FFSDK.ff_outView(this,null);
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
