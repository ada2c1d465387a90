/*
 * Runs the account-and-password login screen and hands the result back to the game. show stores
 * the caller's callback in a static field, records the game activity with QTMIViewManager and
 * starts this activity. init binds the login button to doLogin, which checks the inputs, marks a
 * request as in progress and calls FFSDK.ff_login; its reply comes back as MSG_LOGIN_S or
 * MSG_LOGIN_F. onHandleMessage clears the mark, then either reports success once through the
 * stored callback and closes, or shows the failure text and leaves the screen open for another
 * try.
 */
package com.ff.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ff.gamesdk.base.FFBaseActivity;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面:账号+密码,进入游戏
 */
public class FFActivity extends FFBaseActivity {
	/**
	 * These codes must differ from every other what value sent through this activity's
	 * sendMessage, or a message would land in the wrong branch.
	 */
	static final int MSG_LOGIN_S = 1002;
	static final int MSG_LOGIN_F = 1003;

	/**
	 * Static because show runs before the activity instance exists; a second show before a reply
	 * replaces the earlier callback, which is then never called.
	 */
	private static FFLoginCallback mFFLoginCallback;

	EditText ff_edit_account;
	EditText ff_edit_password;
	TextView ff_txt_login_msg;

	/**
	 * 打开登录界面,登录成功后回调callback
	 */
	public static void show(Activity a, FFLoginCallback callback) {
		mFFLoginCallback = callback;
		QTMIViewManager.getInstance(a);// 记住游戏的Activity,悬浮图标显示在上面
		Intent intent = new Intent(a, FFActivity.class);
		a.startActivity(intent);
	}

	@Override
	protected void init() {
		super.init();
		ff_edit_account = (EditText) rootView.findViewById(getRId("ff_edit_account"));
		ff_edit_password = (EditText) rootView.findViewById(getRId("ff_edit_password"));
		ff_txt_login_msg = (TextView) rootView.findViewById(getRId("ff_txt_login_msg"));
		rootView.findViewById(getRId("ff_btn_login")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}

	void doLogin() {
		if (processingFlag) {
			return;
		}
		// The account is trimmed but the password is not, so spaces around a password are sent as
		// typed.
		String account = ff_edit_account.getText().toString().trim();
		String password = ff_edit_password.getText().toString();
		if (StringUtils.isNull(account)) {
			ToastUtil.showToast(this, getStringId("ff_string_account_empty"));
			return;
		}
		if (StringUtils.isNull(password)) {
			ToastUtil.showToast(this, getStringId("ff_string_password_empty"));
			return;
		}
		// Set before the request starts so a second tap returns at the guard above; both message
		// branches reset it.
		processingFlag = true;
		hideKeyboard(ff_edit_password);
		sendMessage(SHOW_PROGRESS);
		// 回调在工作线程,结果交给UI线程处理
		FFSDK.ff_login(this, account, password, "1", new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				// Only a code equal to the string "0" counts as success; a null map goes to the
				// failure branch, which supplies a default message.
				if (map != null && "0".equals(map.get("code"))) {
					sendMessage(MSG_LOGIN_S, map);
				} else {
					sendMessage(MSG_LOGIN_F, map);
				}
			}
		});
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN_S: {
			processingFlag = false;
			sendMessage(REMOVE_PROGRESS);
			Map map = (Map) msg.obj;
			// data holds JSON text; its user_game_id value, read through JsonUtils, becomes the
			// userid that the game receives.
			String data = (String) map.get("data");
			Map result = new HashMap();
			result.put("userid", JsonUtils.getValue(data, "user_game_id"));
			String message = map.get("message") == null ? "" : String.valueOf(map.get("message"));
			// The static field is cleared before the call, so the callback fires at most once and
			// is not held after finish.
			FFLoginCallback cb = mFFLoginCallback;
			mFFLoginCallback = null;
			if (cb != null) {
				cb.callback(0, message, result);
			}
			finish();
		}
			break;
		case MSG_LOGIN_F: {
			processingFlag = false;
			sendMessage(REMOVE_PROGRESS);
			Map map = (Map) msg.obj;
			String message = null;
			if (map != null && map.get("message") != null) {
				message = String.valueOf(map.get("message"));
			}
			// A missing or empty message falls back to the network error string.
			if (StringUtils.isNull(message)) {
				message = getString(getStringId("ff_string_networkerrorinfo"));
			}
			if (ff_txt_login_msg != null) {
				ff_txt_login_msg.setText(message);
				ff_txt_login_msg.setVisibility(View.VISIBLE);
			}
			ToastUtil.showToast(this, message);
		}
			break;
		}
	}
}
