/*
 * Runs one payment and shows its result. onCreate reads the order from the intent and, unless
 * another payment is in progress, asks the server through FFSDK for order data. A usable reply
 * leads to MSG_GET_MSG_S, which starts Alipay on a worker thread for ptype "0" or the Ipaynow
 * plugin for "13" and "11". The outcome becomes MSG_PAY_SUCCESS or MSG_PAY_FAIL to update the
 * screen, and the OK button's MSG_PAY_OK hands resultCode and resultMsg to the static callback and
 * finishes. The static isPaying flag is shared by all instances and stops a second payment from
 * starting while one runs.
 */
package com.ff.gamesdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseActivity;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.Map;

public class FFPayResultActivity extends FFBaseActivity {
	final static int MSG_GET_MSG_S = 1002;
	final static int MSG_GET_MSG_F = 1003;
	final static int MSG_PAY_SUCCESS = 1004;
	final static int MSG_PAY_FAIL = 1005;
	final static int MSG_PAY_OK = 1006;

	String orderId = "";
	String pName = "";
	String money = "";
	String extInfo = "";

	String ptype = "";
	String uid = "";
	String ugid = "";
	String uname = "";

	String orderInfo = "";
	String orderData = "";

	/**
	 * Static so it outlives one instance: set in onCreate, cleared when a payment ends, and
	 * checked so a second launch during a payment finishes at once.
	 */
	static boolean isPaying = false;

	/**
	 * Static, so whichever callback was set before launch receives the result, and it stays set
	 * after the activity finishes.
	 */
	public static FFPayCallback mFFPayCallback = null;

	public static void setPayCallback(FFPayCallback cb) {
		mFFPayCallback = cb;
	}

	/**
	 * Start as a failure; each result path overwrites both before MSG_PAY_OK reads them.
	 */
	String resultCode = "-1";
	String resultMsg = "error";

	Button ff_btn_ok;
	Button ff_btn_manage;
	TextView ff_txt_pay_result;
	ImageView ff_img_pay_result;

	@Override
	protected void init() {
		super.init();
		ff_btn_ok = (Button) rootView.findViewById(ResourceUtil.getId(mContext,
				"ff_btn_ok"));
		ff_txt_pay_result = (TextView) rootView.findViewById(ResourceUtil
				.getId(mContext, "ff_txt_pay_result"));
		ff_img_pay_result = (ImageView) rootView.findViewById(ResourceUtil
				.getId(mContext, "ff_img_pay_result"));
		if (ff_btn_ok != null) {
			ff_btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMessage(MSG_PAY_OK);
				}
			});
		}
	}

	/**
	 * 支付宝支付
	 */
	private void doAliPay() {
		// PayTask.pay blocks until Alipay returns, so it runs off the main thread, and results go
		// back through sendMessage.
		new Thread() {
			public void run() {
				try {
					PayTask alipay = new PayTask(FFPayResultActivity.this);
					String result = alipay.pay(orderInfo);
					LogDebugger.info("doPay", "result " + result);

					if (StringUtils.isNull(result)) {
						sendMessage(MSG_GET_MSG_F);
						isPaying = false;
						return;
					}

					String resultStatus = "";
					String memo = "";
					String res = "";

					// Each field is the text between a "key={" prefix and the next "}"; the
					// offsets 14, 6 and 8 are the prefix lengths. For example
					// "resultStatus={9000};memo={ok};result={x}" gives resultStatus 9000, memo ok
					// and res x, and a missing key leaves its value empty.
					int sIndex = result.indexOf("resultStatus={");
					int eIndex = result.indexOf("}", sIndex);

					if (sIndex >= 0 && eIndex > sIndex) {
						resultStatus = result.substring(sIndex + 14, eIndex);
					}

					sIndex = result.indexOf("memo={");
					eIndex = result.indexOf("}", sIndex);
					if (sIndex >= 0 && eIndex > sIndex) {
						memo = result.substring(sIndex + 6, eIndex);
					}

					sIndex = result.indexOf("result={");
					eIndex = result.indexOf("}", sIndex);
					if (sIndex >= 0 && eIndex > sIndex) {
						res = result.substring(sIndex + 8, eIndex);
					}

					LogDebugger.info("doPay", "resultStatus " + resultStatus
							+ " memo " + memo + " res " + res);

					// Only status 9000 counts as success; any other or empty status is a failure
					// carrying memo as its message.
					if ("9000".equals(resultStatus)) {
						resultCode = "0";
						resultMsg = memo;
						sendMessage(MSG_PAY_SUCCESS);
					} else {
						resultCode = "-1";
						resultMsg = memo;
						sendMessage(MSG_PAY_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultCode = "-1";
					// An exception during the Alipay call is reported as a timeout failure.
					resultMsg = getString(ResourceUtil.getStringId(
							FFPayResultActivity.this, "ff_string_timeout"));
					sendMessage(MSG_PAY_FAIL);
				}
				isPaying = false;
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestcode, int responseCode, Intent data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			String pay_result = data.getExtras().getString("respCode");
			String pay_msg = data.getExtras().getString("respMsg");
			String errorCode = data.getExtras().getString("errorCode");
			if (!StringUtils.isNull(pay_result)) {
				if (pay_result.equals("00")) {
					sb.append("交易状态:成功");
				}
				if (pay_result.equals("02")) {
					sb.append("交易状态:取消");
				}
				if (pay_result.equals("01")) {
					sb.append("交易状态:失败").append("\n").append("错误码:" + errorCode)
							.append("原因:" + pay_msg);
				}
				if (pay_result.equals("03")) {
					sb.append("交易状态:未知").append("\n").append("错误码:" + errorCode)
							.append("原因:" + pay_msg);
				}
				resultMsg = sb.toString();
				if (pay_result.equals("00")) {
					resultCode = "0";
					sendMessage(MSG_PAY_SUCCESS);
				} else {
					resultCode = "-1";
					sendMessage(MSG_PAY_FAIL);
				}
				ToastUtil.showToast(this, "" + sb.toString());
				isPaying = false;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FFSDK.setMIShow(false);
		Intent data = getIntent();
		if (data != null) {
			orderId = data.getStringExtra("orderId");
			pName = data.getStringExtra("pName");
			money = data.getStringExtra("money");
			extInfo = data.getStringExtra("extInfo");
			ptype = data.getStringExtra("ptype");
		}

		if (FFSDK.getAccount(this) != null) {
			uid = FFSDK.getAccount(this).getUserid();
			ugid = FFSDK.getAccount(this).getUser_game_id();
		}

		super.onCreate(savedInstanceState);

		// On this path onPrepareData is never called, so processingFlag stays false and onDestroy
		// leaves the other payment's isPaying alone.
		if (orderId == null || isPaying) {
			finish();
			return;
		}

		isPaying = true;

		onPrepareData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only onPrepareData sets processingFlag, so only an instance that actually started a
		// payment clears the shared flag.
		if (!processingFlag) {// 被拒绝的支付不释放正在进行的支付
			return;
		}
		isPaying = false;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_MSG_S: {
			sendMessage(SHOW_PROGRESS);
			// Only ptype 0, 13 and 11 start a payment here.
			if ("0".equals(ptype)) {
				doAliPay();
			} else if ("13".equals(ptype) || "11".equals(ptype)) {
				IpaynowPlugin.setPayLoading(new ProgressDialog(mContext,
						ProgressDialog.THEME_HOLO_LIGHT));
				IpaynowPlugin.pay(this, orderInfo);
			}
		}
			break;
		case MSG_GET_MSG_F: {
			// Reached when the server reply lacks order data or Alipay returns nothing; both show
			// a network error.
			resultMsg = getString(ResourceUtil.getStringId(this,
					"ff_string_networkerrorinfo"));
			sendMessage(MSG_PAY_FAIL);
		}
			break;
		case MSG_PAY_SUCCESS: {
			sendMessage(REMOVE_PROGRESS);
			resultCode = "0";
			if (ff_txt_pay_result != null) {
				ff_txt_pay_result.setVisibility(View.VISIBLE);
				ff_img_pay_result.setVisibility(View.VISIBLE);
				ff_btn_ok.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"ff_btn_ok_bg"));
				ff_txt_pay_result.setText(ResourceUtil.getStringId(FFPayResultActivity.this,
						"ff_string_pay_s"));
				ff_img_pay_result
						.setImageResource(getDrawableId("ff_icon_pay_result_s"));
			}
		}
			break;
		case MSG_PAY_FAIL: {
			sendMessage(REMOVE_PROGRESS);
			resultCode = "-1";
			if (ff_txt_pay_result != null) {
				ff_txt_pay_result.setVisibility(View.VISIBLE);
				ff_img_pay_result.setVisibility(View.VISIBLE);
				ff_btn_ok.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"ff_btn_cancel_bg"));
				ff_txt_pay_result.setText(ResourceUtil.getStringId(FFPayResultActivity.this,
						"ff_string_pay_f"));
				ff_img_pay_result
						.setImageResource(getDrawableId("ff_icon_pay_result_f"));
			}
		}
			break;
		case MSG_PAY_OK: {
			FFSDK.setMIShow(true);
			// An empty message is replaced by the stock success or failure string, and the
			// activity finishes whether or not a callback is set.
			if ("0".equals(resultCode)) {
				if (StringUtils.isNull(resultMsg)) {
					resultMsg = getString(ResourceUtil.getStringId(FFPayResultActivity.this,
							"ff_string_pay_s"));
				}
				if (mFFPayCallback != null) {
  					mFFPayCallback.onPaySuccess(getApplicationContext(),
							resultCode, resultMsg, "" + orderData);
				}
			} else {
				if (StringUtils.isNull(resultMsg)) {
					resultMsg = getString(ResourceUtil.getStringId(FFPayResultActivity.this,
							"ff_string_pay_f"));
				}
				if (mFFPayCallback != null) {
					mFFPayCallback.onPayFailed(getApplicationContext(),
							resultCode, resultMsg, "" + orderData);
				}
			}
			finish();
		}
			break;
		}
	}

	@Override
	public void onPrepareData() {
		// processingFlag makes the server request happen once per instance, even if onPrepareData
		// is called again.
		if (processingFlag) {
			return;
		}
		processingFlag = true;
		String url = null;

		// ptype 13 and 11 use getZYpayUrl; every other value, including 0, uses the Alipay URL.
		if ("13".equals(ptype) || "11".equals(ptype)) {
			url = RequestConstant.getZYpayUrl();
		} else {
			url = RequestConstant.getAlipayUrl();
		}
		sendMessage(SHOW_PROGRESS);
		// uname is passed empty, because nothing in this class assigns it.
		FFSDK.ff_getPayMsg(
				this,
				url,
				FFSDK.ff_makePayStr(orderId, pName, money, extInfo, ptype, uid,
						uname, ugid, false), new FF_RequestCallback() {

					@Override
					public void callback(Map map) {
						sendMessage(REMOVE_PROGRESS);
						// Success needs code "0" and a data JSON with a non-empty orderInfo;
						// anything else, including a null map, ends in MSG_GET_MSG_F.
						if (map != null && map.get("code") != null) {
							String code = (String) map.get("code");
							if (!StringUtils.isNull(code) && "0".equals(code)) {
								String data = (String) map.get("data");
								if (!StringUtils.isNull(data)
										&& !StringUtils.isNull(JsonUtils
												.getValue(data, "orderInfo"))) {
									orderInfo = JsonUtils.getValue(data,
											"orderInfo");
									orderData = JsonUtils.getValue(data,
											"orderData");
									LogDebugger.info("doPay", "orderInfo "
											+ orderInfo);
									LogDebugger.info("doPay", "orderData "
											+ orderData);
									sendMessage(MSG_GET_MSG_S);
									return;
								}
							}
						}
						sendMessage(MSG_GET_MSG_F);

					}
				});
	}
}
