/*
 * Web payment screen. initData builds the page URL from intent extras, the token and the order
 * fields, and builds a host whitelist from the SDK config JSON plus FAFA_DOMAIN. addUrlSuffix
 * appends the token only to URLs on whitelisted hosts, and the pay button opens FFPayActivity with
 * the same order.
 */
package com.ff.gamesdk.activity;

import android.content.Intent;
import android.view.View;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.base.FFBasePayWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.util.AppTools;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.StringUtils;

import java.net.URL;

import org.json.JSONArray;

public class FFPayWebActivity extends FFBasePayWebActivity {
	
	JSONArray whitelist;

	/**
	 * A URL that cannot be parsed leaves domain empty, so no token is added. Any occurrence of
	 * "token" in the URL also blocks the append, and "?" or "&" is chosen by whether the URL
	 * already has a query.
	 */
	@Override
	public String addUrlSuffix(String url) {
		String domain ="";
		try {
			domain = (new URL(url)).getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean urlok = false;
		String entry = "";
		if(whitelist!=null && !StringUtils.isNull(domain)){
			int count = whitelist.length();
			for (int i = 0; i < count &&!urlok ; i++) {
				try {
					entry = (String)whitelist.get(i);
				} catch (Exception e) {
					e.printStackTrace();
					entry = "";
				}
				if(!StringUtils.isNull(entry) && hostMatches(domain, entry)){
					urlok = true;
				}
			}
		}
		if(urlok){
			if(url.indexOf("token")<0){
				if(url.indexOf("?")<0){
					url += "?token="+Config.TOKEN;
				}else{
					url += "&token="+Config.TOKEN;
				}
			}
		}
		return url;
	}

	/**
	 * Compares in lower case. An entry with a leading dot matches subdomains only, so ".shop.test"
	 * matches "pay.shop.test" but not "shop.test". A plain entry matches the host itself or any
	 * subdomain, so "shop.test" matches both but not "myshop.test".
	 */
	private static boolean hostMatches(String host, String entry) {
		String h = host.toLowerCase();
		String e = entry.trim().toLowerCase();
		if (e.startsWith(".")) {
			return h.endsWith(e);
		}
		return h.equals(e) || h.endsWith("." + e);
	}

	@Override
	public void initData() {
		super.initData();
		if(FFSDK.getSdkConfig(this)!=null){
			String hosts = FFSDK.getSdkConfig(this).getConf0();
			if(!StringUtils.isNull(hosts)){
				try {
					// A malformed or non-array value is printed and ignored, and the list is then
					// created empty below.
					whitelist=new JSONArray(hosts);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(whitelist==null){
			whitelist = new JSONArray();
		}
 		whitelist.put(SDKConfig.FAFA_DOMAIN);
		Intent data = getIntent();
		if (data != null) {
			sdkOrderId = data.getStringExtra("sdkOrderId");
			orderId = data.getStringExtra("orderId");
			pName = data.getStringExtra("pName");
			money = data.getStringExtra("money");
			extInfo = data.getStringExtra("extInfo");
			notifyUrl = data.getStringExtra("notifyUrl");
			url = data.getStringExtra("url");
			
			
			String ugid = "";
			FFAccountModel fam= FFSDK.getAccount(this);
			if(fam!=null){
				ugid = fam.getUser_game_id();
			}
			// pName and extInfo pass through EncoderUtil; the other values are appended as they
			// are, and uname is left empty.
			url  = url +"?token="+Config.TOKEN+"&sdkOrderId="+sdkOrderId+"&orderId="+orderId+"&pName="+EncoderUtil.encode(pName)+"&money="+money+"&extInfo="+EncoderUtil.encode(extInfo)+"&notifyUrl="+notifyUrl+"&gid="+Config.APP_ID+"&ugid="+ugid+"&uname=";
		}

		if (rootView.findViewById(getRId("ff_btn_pay")) != null) {
			rootView.findViewById(getRId("ff_btn_pay")).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Double taps are ignored, so only one FFPayActivity is launched.
							if (AppTools.isDoubleClick()) {
								return;
							}

							Intent intent = new Intent();
							intent.setClass(FFPayWebActivity.this,
									FFPayActivity.class);
							intent.putExtra("sdkOrderId", sdkOrderId);
							intent.putExtra("orderId", orderId);
							intent.putExtra("pName", pName);
							intent.putExtra("money", money);
							intent.putExtra("extInfo", extInfo);
							startActivity(intent);
						}
					});
		}
	}

}
