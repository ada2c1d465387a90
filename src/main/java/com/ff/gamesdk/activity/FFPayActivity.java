/*
 * Shows one order and lets the player pick one of three payment ways. init takes the callback,
 * reads orderId, pName, money and extInfo from the intent, fills the order line and binds each
 * button to doPay with its way code. doPay calls the matching FFSDK pay method with those values
 * and closes this screen.
 */
package com.ff.gamesdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseActivity;
import com.ff.gamesdk.base.FFBasePayWebActivity;
import com.ff.gamesdk.callback.FFPayCallback;

/**
 * 支付界面:显示订单,选择支付宝/银联/微信
 */
public class FFPayActivity extends FFBaseActivity {
	static final int PAY_ALI = 0;
	static final int PAY_UN = 1;
	static final int PAY_WX = 2;

	private static FFPayCallback mFFPayCallback;

	FFPayCallback payCallback;
	String orderId = "";
	String pName = "";
	String money = "";
	String extInfo = "";

	public static void setPayCallback(FFPayCallback cb) {
		mFFPayCallback = cb;
	}

	@Override
	protected void init() {
		// 设置的回调只用于这一次打开,没有设置时用网页支付的回调
		payCallback = mFFPayCallback != null ? mFFPayCallback : FFBasePayWebActivity.mFFPayCallback;
		mFFPayCallback = null;
		super.init();
		Intent data = getIntent();
		if (data != null) {
			// getStringExtra returns null for a missing extra, which replaces the "" default; the
			// order line guards against null, but doPay passes the values on as they are.
			orderId = data.getStringExtra("orderId");
			pName = data.getStringExtra("pName");
			money = data.getStringExtra("money");
			extInfo = data.getStringExtra("extInfo");
		}
		TextView ff_txt_pay_order = (TextView) rootView.findViewById(getRId("ff_txt_pay_order"));
		ff_txt_pay_order.setText(getString(getStringId("ff_string_pay_order"),
				pName == null ? "" : pName, money == null ? "" : money));
		setPayClick("ff_btn_pay_ali", PAY_ALI);
		setPayClick("ff_btn_pay_un", PAY_UN);
		setPayClick("ff_btn_pay_wx", PAY_WX);
	}

	private void setPayClick(String btnName, final int way) {
		rootView.findViewById(getRId(btnName)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPay(way);
			}
		});
	}

	void doPay(int way) {
		switch (way) {
		case PAY_ALI:
			FFSDK.ff_payByAli(this, orderId, pName, money, extInfo, payCallback);
			break;
		case PAY_UN:
			FFSDK.ff_payByUN(this, orderId, pName, money, extInfo, payCallback);
			break;
		case PAY_WX:
			FFSDK.ff_payByWX(this, orderId, pName, money, extInfo, payCallback);
			break;
		}
		// Finishes after any way code, including one that matches no case.
		finish();
	}
}
