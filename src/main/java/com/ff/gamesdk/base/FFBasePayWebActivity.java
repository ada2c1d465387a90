/*
 * Web payment screen that lets page JavaScript start a charge and returns the outcome to both the
 * page and the static mFFPayCallback. A bridge call (ff_alipay, ff_wxpay, ff_unpay or ff_pay) goes
 * to doRecharge, which asks the server for order data via FFSDK.ff_getPayMsg. On success the
 * handler gets MSG_RECHARGE_GET_MSG_S and, based on the pay type, launches Alipay's PayTask on a
 * new thread (type "0") or IpaynowPlugin (types "13"/"11"). Results come from that thread or from
 * onActivityResult as MSG_RECHARGE_PAY_S/F. Only success calls the page's rechargeCallback. The
 * recharge fields and the isRechargeing and processingFlag flags carry state between these steps.
 */
package com.ff.gamesdk.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.Map;

public class FFBasePayWebActivity extends FFBaseWebActivity {

    /**
     * Static, so it serves all instances and has to be set before the page makes its calls; while
     * null, the close and result calls only finish the activity.
     */
    public static FFPayCallback mFFPayCallback;

    public String sdkOrderId = "";// sdk订单号/支付订单号
    public String orderId = "";// 游戏服务器订单号/cp订单号
    public String pName = "";
    public String money = "";
    /**
     * Used as the extra info for mFFPayCallback when the page passes none.
     */
    public String extInfo = "";
    public String notifyUrl = "";// 支付回调地址/CPnotifyUrl
    String uid = "";
    String ugid = "";
    String uname = "";

    /**
     * Static flag that blocks a second payment launch while one is running; the order request
     * callback, the PayTask thread and onActivityResult clear it.
     */
    static boolean isRechargeing = false;// 是否在支付
    String rechargeOrderId = "";
    String rechargePName = "";
    String rechargeMoney = "";
    String rechargeExt = "";
    String rechargePayType = "";
    String rechargeOrderInfo = "";
    String rechargeOrderData = "";
    /**
     * Start at failure values; each result path overwrites both before showing or reporting them.
     */
    String rechargeResultCode = "-1";
    String rechargeResultMsg = "error";

    /**
     * These numbers lie outside the base codes 0–6, so the base Handler passes them to
     * onHandleMessage.
     */
    static final int MSG_RECHARGE_GET_MSG_S = 1002;
    static final int MSG_RECHARGE_GET_MSG_F = 1003;
    static final int MSG_RECHARGE_PAY_S = 1004;
    static final int MSG_RECHARGE_PAY_F = 1005;

    public static void setFFPayCallback(FFPayCallback mFFPayCallback) {
        FFBasePayWebActivity.mFFPayCallback = mFFPayCallback;
    }

    @Override
    public void initData() {
        super.initData();
        // If there is no account, uid and ugid keep their earlier values, which start empty.
        if (FFSDK.getAccount(this) != null) {
            uid = FFSDK.getAccount(this).getUserid();
            ugid = FFSDK.getAccount(this).getUser_game_id();
        }
    }

    // 支付共用接口
    public void doRecharge(String rechargeOrderId, String rechargePName, String rechargeMoney, String rechargeExt,
            String rechargePayType) {
        this.rechargeOrderId = rechargeOrderId;
        this.rechargePName = rechargePName;
        this.rechargeMoney = rechargeMoney;
        this.rechargeExt = rechargeExt;
        this.rechargePayType = rechargePayType;

        // processingFlag stays set until the server callback runs, so bridge calls made meanwhile
        // send no second request.
        if (processingFlag) {
            return;
        }
        processingFlag = true;

        String url = RequestConstant.getAlipayUrl();

        // Types "13" and "11" use the ZY pay endpoint; every other type, "0" included, uses the
        // Alipay endpoint.
        if ("13".equals(this.rechargePayType) || "11".equals(this.rechargePayType)) {
            url = RequestConstant.getZYpayUrl();
        }

        sendMessage(SHOW_PROGRESS);
        if (FFSDK.getAccount(this) != null) {
            uid = FFSDK.getAccount(this).getUserid();
            ugid = FFSDK.getAccount(this).getUser_game_id();
        }
        FFSDK.ff_getPayMsg(this, url, FFSDK.ff_makePayStr(rechargeOrderId, rechargePName, rechargeMoney, rechargeExt, this.rechargePayType,
                uid, "", ugid, true), new FF_RequestCallback() {

            @Override
            public void callback(Map map) {
                // The flag and overlay are cleared before the result is checked, so both are reset
                // on failure too.
                processingFlag = false;
                sendMessage(REMOVE_PROGRESS);
                if (map != null && map.get("code") != null) {
                    String resultCode = (String) map.get("code");
                    // Success needs code "0" and a data JSON with a non-empty orderInfo; anything
                    // else, a null map included, ends at MSG_RECHARGE_GET_MSG_F.
                    if (!StringUtils.isNull(resultCode) && "0".equals(resultCode)) {
                        String data = (String) map.get("data");
                        if (!StringUtils.isNull(data) && !StringUtils.isNull(JsonUtils.getValue(data, "orderInfo"))) {
                            rechargeOrderInfo = JsonUtils.getValue(data, "orderInfo");
                            rechargeOrderData = JsonUtils.getValue(data, "orderData");
                            LogDebugger.info("doRecharge", "orderInfo " + rechargeOrderInfo);
                            LogDebugger.info("doRecharge", "orderData " + rechargeOrderData);
                            // Cleared so the handler's isRechargeing check lets this order's
                            // payment start.
                            isRechargeing = false;
                            sendMessage(MSG_RECHARGE_GET_MSG_S);
                            return;
                        }
                    }
                }
                sendMessage(MSG_RECHARGE_GET_MSG_F);

            }
        });
    }

    /**
     * Each bridge method differs only in the pay type it passes: ff_alipay "0", ff_wxpay "13",
     * ff_unpay "11".
     */
    @JavascriptInterface
    public void ff_alipay(String out_trade_id, String ff_pname, String charge_num, String extrainfo) {
        doRecharge(out_trade_id, ff_pname, charge_num, extrainfo, "0");
    }

    @JavascriptInterface
    public void ff_wxpay(String out_trade_id, String ff_pname, String charge_num, String extrainfo) {
        doRecharge(out_trade_id, ff_pname, charge_num, extrainfo, "13");
    }
    
    @JavascriptInterface
    public void ff_unpay(String out_trade_id, String ff_pname, String charge_num, String extrainfo) {
        doRecharge(out_trade_id, ff_pname, charge_num, extrainfo, "11");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads IpaynowPlugin's result extras; with no extras or no respCode nothing changes and
        // isRechargeing stays set.
        if (data != null) {
            if (data.getExtras() != null) {
                String payResult = data.getExtras().getString("respCode");
                String errRespMsg = data.getExtras().getString("respMsg");
                String errCodeString = data.getExtras().getString("errorCode");
                if (!StringUtils.isNull(payResult)) {
                    StringBuilder payResultBuilder = new StringBuilder();
                    // respCode "00" succeeds, "02" cancels, "01" fails and "03" is unknown, the
                    // last two with error code and reason; only "00" leads to MSG_RECHARGE_PAY_S.
                    if (payResult.equals("00")) {
                        payResultBuilder.append("交易状态:成功");
                    }
                    if (payResult.equals("02")) {
                        payResultBuilder.append("交易状态:取消");
                    }
                    if (payResult.equals("01")) {
                        payResultBuilder.append("交易状态:失败\n").append("错误码:" + errCodeString).append("原因:" + errRespMsg);
                    }
                    if (payResult.equals("03")) {
                        payResultBuilder.append("交易状态:未知\n").append("错误码:" + errCodeString).append("原因:" + errRespMsg);
                    }
                    // With an unlisted respCode the message is empty, so MSG_RECHARGE_PAY_F may
                    // replace it with ff_string_pay_f when StringUtils.isNull treats it as empty.
                    rechargeResultMsg = payResultBuilder.toString() + "";
                    if (payResult.equals("00")) {
                        rechargeResultCode = "0";
                        sendMessage(MSG_RECHARGE_PAY_S);
                    } else {
                        rechargeResultCode = "-1";
                        sendMessage(MSG_RECHARGE_PAY_F);
                    }
                    isRechargeing = false;
                }
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
        case MSG_RECHARGE_GET_MSG_S:
            // isRechargeing is set here, on the main thread, before a payment starts, so a
            // repeated message cannot launch a second one.
            if (!isRechargeing) {
                isRechargeing = true;
                if ("0".equals(rechargePayType)) {
                    doAliPay();
                } else if ("13".equals(rechargePayType) || "11".equals(rechargePayType)) {
                    IpaynowPlugin.setPayLoading(new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT));
                    IpaynowPlugin.pay(this, rechargeOrderInfo);
                }

            }
            break;
        case MSG_RECHARGE_PAY_S:
            rechargeResultCode = "0";
            if (StringUtils.isNull(rechargeResultMsg)) {
                rechargeResultMsg = getString(getStringId("ff_string_pay_s"));
            }
            ToastUtil.showToast(mContext, rechargeResultMsg);
            // The code, message and orderData go to the page's rechargeCallback in single quotes,
            // message and data passed through EncoderUtil.encode.
            if (mWebView != null) {
                mWebView.loadUrl("javascript:rechargeCallback('" + rechargeResultCode + "','"
                        + EncoderUtil.encode(rechargeResultMsg) + "','" + EncoderUtil.encode(rechargeOrderData) + "');");
            }
            break;
        case MSG_RECHARGE_PAY_F:
            rechargeResultCode = "-1";
            if (StringUtils.isNull(rechargeResultMsg)) {
                rechargeResultMsg = getString(getStringId("ff_string_pay_f"));
            }
            ToastUtil.showToast(mContext, rechargeResultMsg);
            // Failure only shows a toast; the page gets no rechargeCallback.
            break;
        case MSG_RECHARGE_GET_MSG_F:
            // A failed order request becomes a payment failure with the network-error text.
            rechargeResultMsg = mContext.getString(ResourceUtil.getStringId(this, "ff_string_networkerrorinfo"));
            sendMessage(MSG_RECHARGE_PAY_F);
            break;
        default:
            break;
        }
    }

    private void doAliPay() {
        new Thread() {
            public void run() {
                try {
                    // PayTask.pay blocks until the user finishes, which is why it runs on its own
                    // thread; the results return through sendMessage to the main-thread Handler.
                    PayTask alipay = new PayTask(FFBasePayWebActivity.this);
                    String result = alipay.pay(rechargeOrderInfo);
                    LogDebugger.info("doPay", "result " + result);
                    // An empty result clears the flag and resends MSG_RECHARGE_GET_MSG_S, so the
                    // handler starts the payment again with the same orderInfo.
                    if (StringUtils.isNull(result)) {
                        isRechargeing = false;
                        sendMessage(MSG_RECHARGE_GET_MSG_S);
                        return;
                    }
                    String resultStatus = "";
                    String memo = "";
                    String res = "";
                    // Each value is the text between "key={" and the next "}":
                    // "resultStatus={9000};memo={ok}" gives resultStatus "9000" and memo "ok"; a
                    // missing key leaves it empty.
                    int is = result.indexOf("resultStatus={");
                    int ie = result.indexOf("}", is);
                    if (is >= 0 && ie > is) {
                        resultStatus = result.substring(is + "resultStatus={".length(), ie);
                    }
                    is = result.indexOf("memo={");
                    ie = result.indexOf("}", is);
                    if (is >= 0 && ie > is) {
                        memo = result.substring(is + "memo={".length(), ie);
                    }
                    is = result.indexOf("result={");
                    ie = result.indexOf("}", is);
                    if (is >= 0 && ie > is) {
                        res = result.substring(is + "result={".length(), ie);
                    }
                    LogDebugger.info("doPay", "resultStatus " + resultStatus + " memo " + memo + " res " + res);

                    // Only resultStatus "9000" counts as success; in both branches memo becomes
                    // the message.
                    if ("9000".equals(resultStatus)) {
                        rechargeResultCode = "0";
                        rechargeResultMsg = memo;
                        sendMessage(MSG_RECHARGE_PAY_S);
                    } else {
                        rechargeResultCode = "-1";
                        rechargeResultMsg = memo;
                        sendMessage(MSG_RECHARGE_PAY_F);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    rechargeResultCode = "-1";
                    rechargeResultMsg = mContext.getString(ResourceUtil.getStringId(mContext, "ff_string_timeout"));
                    sendMessage(MSG_RECHARGE_PAY_F);
                }
                // Reached after success, failure or exception, but not after an empty result,
                // which has already cleared the flag before returning.
                isRechargeing = false;
            }
        }.start();
    }

    @JavascriptInterface
    public void ff_pay(String out_trade_id, String ff_pname, String charge_num, String extrainfo, String type) {
        doRecharge(out_trade_id, ff_pname, charge_num, extrainfo, type);
    }

    @Override
    @JavascriptInterface
    public void ff_closeWeb() {
        // Closing the page counts as a cancelled payment: code "-1", with extInfo as the extra
        // info.
        if (mFFPayCallback != null) {
            String error_msg = getString(getStringId("ff_string_pay_fail_cancel"));
            mFFPayCallback.onPayFailed(getApplicationContext(), "-1", error_msg, extInfo);
        }
        finish();
    }

    @JavascriptInterface
    public void onPaySuccess(String code, String msg, String extrainfo) {
        if (mFFPayCallback != null) {
            // Falls back to extInfo when the page passes no extra info; the callback gets a null
            // context.
            if (StringUtils.isNull(extrainfo)) {
                extrainfo = extInfo;
            }
            mFFPayCallback.onPaySuccess(null, code, msg, extrainfo);
        }
        finish();
    }

    @JavascriptInterface
    public void onPayFailed(String code, String msg, String extrainfo) {
        if (mFFPayCallback != null) {
            if (StringUtils.isNull(extrainfo)) {
                extrainfo = extInfo;
            }
            mFFPayCallback.onPayFailed(null, code, msg, extrainfo);
        }
        finish();
    }

}
