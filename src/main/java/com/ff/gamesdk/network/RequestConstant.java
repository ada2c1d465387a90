/*
 * Builds the address of each server endpoint and web page the SDK requests, by joining a domain
 * taken from Config with a path. Nearly every method uses Config.WEB_DOMAIN. getC2CUserUrl uses
 * Config.FAFA_DOMAIN instead, and the two upload methods use Config.IMG_DOMAIN. The class keeps no
 * state, so each result depends only on Config, ManifestUtil, SDKConfig and the arguments at the
 * moment of the call. The web-page builders put caller values straight into the path.
 * getCustomerUrl is the only one that passes any argument through EncoderUtil.encode.
 */
package com.ff.gamesdk.network;

import android.content.Context;

import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.StringUtils;

/**
 * 接口地址 相关 Constant 类
 */
public class RequestConstant {
	
	/*****************注销   请求  接口******************************/
	public final static String getLogoutUrl() {
		// The path sits under /v1/ffsdk, the prefix shared with the other account calls here such
		// as autologin, login, unlocklogin and tryplay, so a change to WEB_DOMAIN moves all of
		// them together.
		return Config.WEB_DOMAIN + "/v1/ffsdk/logout";
	}
	/*****************自动登陆   请求  接口******************************/
	public final static String getAutoLoginUrl() {
		return Config.WEB_DOMAIN + "/v1/ffsdk/autologin";
	}
	/*****************登陆   请求  接口******************************/
	public final static String getLoginUrl() {
		return Config.WEB_DOMAIN + "/v1/ffsdk/login";
	}
	
	/*****************解锁登陆   请求  接口******************************/
	public final static String getUnlockLoginUrl() {
		return Config.WEB_DOMAIN + "/v1/ffsdk/unlocklogin";
	}
	
	/*******************注册  接口**********************************/
	public final static String getRegisterUrl() {
		// Registration lives under /v1/auth, while fast registration in getFregisterUrl lives
		// under /v1/ffsdk, so these are two separate routes on the server.
		return Config.WEB_DOMAIN + "/v1/auth/register";
	}
	/****************手机快速注册  接口********************************/
	public final static String getLoginCodeUrl() {
		return Config.WEB_DOMAIN + "/v1/ffsdk/phone";
	}
	/****************推广加入  接口********************************/
	public final static String getC2CJoinUrl() {
		// This is a plain WEB_DOMAIN API path that needs no token, unlike the user page built just
		// below.
		return Config.WEB_DOMAIN + "/v1/tui/join";
	}
	// 未登录（无 token）时返回空串
	public final static String getC2CUserUrl() {
		// The token is checked first because it becomes a path segment; without the check, a null
		// token would be joined in as the text "null". Callers must treat the empty result as
		// logged out, not as a URL.
		if (StringUtils.isNull(Config.TOKEN)){
			return "";
		}
		// With token "abc" and app id 100, this gives FAFA_DOMAIN +
		// "/auth/gate/token/abc/gid/100". The token is inserted as given, with no encoding, and
		// this call uses the no-argument Config.getAPPID().
		return Config.FAFA_DOMAIN + "/auth/gate/token/" + Config.TOKEN + "/gid/" + Config.getAPPID();
	}
	/*****************快速注册   请求  接口******************************/
	public final static String getFregisterUrl() {
		return Config.WEB_DOMAIN + "/v1/ffsdk/fregister";
	}
	/*****************账号登陆自动绑定  接口******************************/
	public final static String getLoginAutoBindUrl() {
		// Auto-bind, setpass, loginverify, bind, loginbyfriend and lead all sit under /v1/auth
		// rather than /v1/ffsdk.
		return Config.WEB_DOMAIN + "/v1/auth/autobind";
	}
	
	/*****************账号设置密码 接口  请求  接口******************************/
	public final static String getSetPassUrl() {
		return Config.WEB_DOMAIN + "/v1/auth/setpass";
	}
	/*****************检查登陆状态 接口  请求  接口******************************/
    public final static String getLoginVerifyUrl() {
        return Config.WEB_DOMAIN + "/v1/auth/loginverify";
    }
    /*****************检查登陆历史 接口  请求  接口******************************/
    public final static String getLoginhistoryUrl() {
        return Config.WEB_DOMAIN + "/v1/ffsdk/accounts";
    }
    /*****************试玩账号登陆 接口  请求  接口******************************/
	public final static String getTryPlayUrl() {
	    return Config.WEB_DOMAIN + "/v1/ffsdk/tryplay";
	}
	
	/*****************登陆账号绑定  接口******************************/
	public final static String getLoginBindUrl() {
		return Config.WEB_DOMAIN + "/v1/auth/bind";
	}
	
	/*****************好友登陆  请求  接口******************************/
	public final static String getLoginbyfriendUrl() {
		return Config.WEB_DOMAIN + "/v1/auth/loginbyfriend";
	}
	/*****************引导登陆  请求  接口******************************/
	public final static String getLoginbylandUrl() {
		return Config.WEB_DOMAIN + "/v1/auth/lead";
	}
	
	/*******************发送短信 接口******************************/
	public final static String getSendSmsUrl() {
		// Sending an SMS is an ffsdk route, while fetching a code in getGetCodeUrl is an auth
		// route, so the two reach different endpoints.
		return Config.WEB_DOMAIN + "/v1/ffsdk/sendsms";
	}
	/*******************获取验证码 接口******************************/
	public final static String getGetCodeUrl() {
		return Config.WEB_DOMAIN + "/v1/auth/getcode";
	}
	
	/*****************获取 MsgNum   请求  接口******************************/
	public final static String getMsgNumUrl() {
		// The message count lives under /v1/message/activity, beside the notice list at
		// /v1/message/notice/list.
		return Config.WEB_DOMAIN + "/v1/message/activity/num";
	}
	
	/*********************首页信息 接口******************************/
	public final static String getHomeIndexUrl() {
		// The home endpoints index, sns, message, discovery and rank all share the /v1/home
		// prefix.
		return Config.WEB_DOMAIN +"/v1/home/index";
	}
	/*********************首页社交信息 接口******************************/
	public final static String getHomeSNSUrl() {
		return Config.WEB_DOMAIN +"/v1/home/sns";
	}
	/*****************获取FindNum   请求  接口******************************/
	public final static String getFindNumUrl() {
		// Find counts and player lists share /v1/find/player, while contact upload and contact
		// list use /v1/find/contact.
		return Config.WEB_DOMAIN +"/v1/find/player/num";
	}
	/*********************首页公告 接口******************************/
	public final static String getHomeMessageUrl() {
		return Config.WEB_DOMAIN +"/v1/home/message";
	}
	/*********************首页发现 接口******************************/
	public final static String getHomeDiscoveryUrl() {
		return Config.WEB_DOMAIN +"/v1/home/discovery";
	}
	/*********************排行榜 接口******************************/
	public final static String getHomeRankUrl() {
		return Config.WEB_DOMAIN +"/v1/home/rank";
	}
	
	/*********************求助列表接口******************************/
	public final static String getQTListActionUrl() {
		// The /v1/sns routes in this class fall into four groups: question threads with a qt
		// prefix, own posts with a cc prefix, answers, and plain comments. Each is a separate
		// route.
		return Config.WEB_DOMAIN +"/v1/sns/qtlist";
	}
	
	/*********************本人动态列表接口******************************/
	public final static String getCCListActionUrl() {
		return Config.WEB_DOMAIN +"/v1/sns/cclist";
	}

	/*********************评论列表接口******************************/
	public final static String getCCCommentListUrl() {
		// This is the comment list for cc posts. The plain comment list from getCommentListUrl is
		// a different route, /v1/sns/commentlist.
		return Config.WEB_DOMAIN +"/v1/sns/cccommentlist";
	}
	
	/*********************评论发布接口******************************/
	public final static String getCCCommentAddUrl() {
		return Config.WEB_DOMAIN +"/v1/sns/cccommentadd";
	}
	
	/*********************本人动态详情接口******************************/
	public final static String getCCInfoUrl() {
		return Config.WEB_DOMAIN +"/v1/sns/ccinfo";
	}
	
	/*********************本人动态点赞接口******************************/
	public final static String getCCPraiseUrl() {
		return Config.WEB_DOMAIN +"/v1/sns/ccpraise";
	}
	/*********************本人动态发布接口******************************/
	public final static String geCCAskUrl() {
		// Publishing an own post goes to /v1/sns/ccadd, while posting a question for help goes to
		// qtask through getQTAskUrl.
		return Config.WEB_DOMAIN +"/v1/sns/ccadd";
	}
	
	/*********************用户信息下载 接口******************************/
	public final static String getUserInfoUrl() {
		return Config.WEB_DOMAIN +"/v1/user/info";
	}
	/*********************本人信息 接口******************************/
	public final static String getSelfUrl() {
		// info and self are separate user routes: /v1/user/info serves any user and this one
		// serves the current account.
		return Config.WEB_DOMAIN +"/v1/user/self";
	}
	/*********************内购 接口******************************/
	public final static String getPayList () {
		// The pay endpoints split across two prefixes. The product list, SMS config, prepay and
		// getAlipayMsg use /v1/pay. The alipay, zypay and lebipay send calls use /v1/sdkpay/send.
		return Config.WEB_DOMAIN + "/v1/pay/prod/list";
	}
	/*********************短信计费 接口******************************/
	public final static String getPaySMSConfigUrl () {
		return Config.WEB_DOMAIN + "/v1/pay/send/sms/sf";
	}
	/*********************预支付地址 接口******************************/
	public final static String getFaFaUrl () {
		return Config.WEB_DOMAIN + "/v1/pay/prepay/url";
	}
	/*********************支付宝手机充值接口******************************/
	public final static String getAlipayUrl () {
		// This uses the /v1/sdkpay prefix. getAlipayMsg targets the same alipay leaf under
		// /v1/pay, so swapping the two calls would reach a different endpoint.
		return Config.WEB_DOMAIN + "/v1/sdkpay/send/alipay";
	}
	/**
	 * Returns WEB_DOMAIN + "/v1/pay/send/alipay", which differs from getAlipayUrl only in the pay
	 * versus sdkpay segment.
	 */
	public final static String getAlipayMsg () {
		return Config.WEB_DOMAIN + "/v1/pay/send/alipay";
	}
	/*********************自娱充值接口******************************/
	public final static String getZYpayUrl () {
		return Config.WEB_DOMAIN + "/v1/sdkpay/send/zypay";
	}
	
	/*********************乐币充值接口******************************/
	public final static String getCustomPayUrl () {
		return Config.WEB_DOMAIN + "/v1/sdkpay/send/lebipay";
	}
		
	/*********************找朋友列表接口******************************/
	public final static String getFindListUrl() {
		// Returns exactly the same address as getFindPlayerListUrl, so callers of either method
		// reach one endpoint. Editing only one of the two paths would split them.
		return Config.WEB_DOMAIN +"/v1/find/player/list";
	}
	
	/*********************找玩家列表接口******************************/
	public final static String getFindPlayerListUrl() {
		return Config.WEB_DOMAIN +"/v1/find/player/list";
	}
	
	/*********************好友列表接口******************************/
	public final static String getFriendListUrl() {
		// Every friend action (list, request, delete, confirm, neglect, recommend/num and rlist)
		// uses the /v1/friend prefix.
		return Config.WEB_DOMAIN +"/v1/friend/list";
	}
	
	/*********************添加好友接口******************************/
	public final static String getFriendRequestUrl() {
		return Config.WEB_DOMAIN +"/v1/friend/request";
	}
	/*********************删除好友接口******************************/
	public final static String getFriendDeleteUrl() {
		return Config.WEB_DOMAIN +"/v1/friend/delete";
	}
	
	
	/*********************好友审核接口******************************/
	public final static String getFriendConfirmUrl() {
		return Config.WEB_DOMAIN +"/v1/friend/confirm";
	}
	
	/*********************忽略好友接口******************************/
	public final static String getFriendNeglectUrl() {
		return Config.WEB_DOMAIN +"/v1/friend/neglect";
	}
	
	/*********************手机通讯录上传接口******************************/
	public final static String getContactUploadUrl() {
		// Contact upload posts to /v1/find/contact/upload, next to getContactListUrl, and not
		// under /v1/friend.
		return Config.WEB_DOMAIN +"/v1/find/contact/upload";
	}
	/*********************推荐好友个数接口******************************/
	public final static String getRecommendNumUrl() {
		return Config.WEB_DOMAIN +"/v1/friend/recommend/num";
	}
	/*********************通讯录好友列表接口******************************/
	public final static String getContactListUrl() {
		return Config.WEB_DOMAIN +"/v1/find/contact/list";
	}
	
	/*********************分享统计******************************/
	public final static String getTrackShareUrl() {
		// The tracking endpoints share /v1/track: share here, and error and active near the end of
		// the class.
		return Config.WEB_DOMAIN +"/v1/track/share";
	}
	
	/**********************PK创建 接口******************************/
	public final static String getPkCreateUrl() {
		
		// The PK create, share, result and select methods, along with getPkListUrl, all sit under
		// /v1/fight.
		return Config.WEB_DOMAIN + "/v1/fight/pkcreate";
	}
	/********************PK分享 接口******************************/
	public final static String getPKShareUrl() {
		
		return Config.WEB_DOMAIN + "/v1/fight/pkshare";
	}
	/********************PK结果 接口******************************/
	public final static String getPkResultUrl() {
		
		return Config.WEB_DOMAIN + "/v1/fight/pkresult";
	}
	/**********************PK选择 接口******************************/
	public final static String getPkselectUrl() {
		
		return Config.WEB_DOMAIN + "/v1/fight/pkselect";
	}
	
	/**********************举报 接口******************************/
	public final static String getReportUrl() {
		
		return Config.WEB_DOMAIN + "/v1/user/report";
	}
	
	/**********************区域绑定 接口******************************/
	public final static String getAreaBindUrl() {
		
		// Area binding and coin both sit under /v1/api, not under /v1/user or /v1/pay.
		return Config.WEB_DOMAIN + "/v1/api/areabind";
	}
	/**********************乐币 接口******************************/
	public final static String getCoinUrl() {
		
		return Config.WEB_DOMAIN + "/v1/api/coin";
	}
	
	/**********************用户排行 接口******************************/
	public final static String getUserRankUrl() {
		
		return Config.WEB_DOMAIN + "/v1/user/rank";
	}
	
	/**********************回答列表 接口******************************/
	public final static String getAnsListActionUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtanswers";
	}
	/**********************收藏列表动作列表 接口******************************/
	public final static String getQTFavListActionUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtfav";
	}
	/**********************求助收藏 接口******************************/
	public final static String getQTFavoriteUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtfavorite";
	}
	
	/**********************回答点赞 接口******************************/
	public final static String getAnsPraiseUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/answerpraise";
	}
	/**********************回答发布 接口******************************/
	public final static String getAnsAddUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/answeradd";
	}
	
	/**********************更新接口******************************/
	public final static String getUserUpdateUrl() {
		
		// User update shares /v1/user with info, self, report, rank, score, scoreb, msglist,
		// msgsend and data.
		return Config.WEB_DOMAIN + "/v1/user/update";
	}
	/**********************邀请求助接口******************************/
	public final static String getQTInviteUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtinvite";
	}
	
	/********************回答详情 接口******************************/
	public final static String getAnsDetailUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/answerdetail";
	}
	/********************PK列表 接口******************************/
	public final static String getPkListUrl() {
		
		return Config.WEB_DOMAIN + "/v1/fight/pklist";
	}
	/********************用户评分接口 ******************************/
	public final static String getUserScoreUrl() {
		
		return Config.WEB_DOMAIN + "/v1/user/score";
	}
	/********************用户评分接口 ******************************/
	public final static String getUserScoresUrl() {
		
		// This shares its header with getUserScoreUrl but ends in scoreb rather than score, so the
		// two reach different endpoints.
		return Config.WEB_DOMAIN + "/v1/user/scoreb";
	}
	/********************求助结单 接口******************************/
	public final static String getQTSolveUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtsolve";
	}
	/********************消息列表******************************/
	public final static String getMsgListUrl() {
		
		return Config.WEB_DOMAIN + "/v1/user/msglist";
	}
	
	/********************消息发送******************************/
	public final static String getMsgSendUrl() {
		
		return Config.WEB_DOMAIN + "/v1/user/msgsend";
	}
	/********************删除账号 网络请求******************************/
	public final static String getDelAccoutUrl() {
		
		return Config.WEB_DOMAIN + "/v1/ffsdk/delaccout";
	}
	
	/********************推送初始化 网络请求******************************/
	public final static String getPushInitUrl() {
		
		return Config.WEB_DOMAIN + "/v1/push/init";
	}
	
	/********************推送心跳 网络请求******************************/
	public final static String getPushBeatUrl() {
		
		// The route segment is heartbeat. It shares /v1/push with init and feedback.
		return Config.WEB_DOMAIN + "/v1/push/heartbeat";
	}
	
	/********************推送反馈 网络请求******************************/
	public final static String getPushFeedbackUrl() {
		
		return Config.WEB_DOMAIN + "/v1/push/feedback";
	}
	
	/********************发帖求助 网络请求******************************/
	public final static String getQTAskUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtask";
	}
	
	/********************求助详情 网络请求******************************/
	public final static String getQTInfoUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtinfo";
	}
	/********************求助描述 网络请求******************************/
	public final static String getQTDescUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/qtdesc";
	}
	/********************公告列表 网络请求******************************/
	public final static String getNoticeListUrl() {
		
		return Config.WEB_DOMAIN + "/v1/message/notice/list";
	}
	
	
	/********************评论提交 网络请求******************************/
	public final static String getCommentAddUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/commentadd";
	}
	/********************评论列表 网络请求******************************/
	public final static String getCommentListUrl() {
		
		return Config.WEB_DOMAIN + "/v1/sns/commentlist";
	}
	
	/*********************获取手机所用国家接口************************/
	public final static String getCountryCodesUrl() {
		
		return Config.WEB_DOMAIN +"/v1/basic/phonearea";
	}
	
	/*********************初始化接口************************/
	public final static String getSdkConfigsUrl() {
		
		// The configs fetch shares the /v1/basic prefix with phonearea, handshake, pubkey and
		// upgrade.
		return Config.WEB_DOMAIN +"/v1/basic/configs";
	}
	
	/****************************数据上传接口************************/
	public final static String getUserDataUrl() {
		
		return Config.WEB_DOMAIN +"/v1/user/data";
	}
	/****************************网页 地址************************/
	// 单个 游戏 网页
	public final static String getGameUrl(String gameId,String cid) {
		// gameId and cid go into the path without encoding, and a null argument becomes the text
		// "null" through string concatenation. With gameId "12" and cid "3", the result is
		// WEB_DOMAIN + "/web/game/g/12/c/3".
		return Config.WEB_DOMAIN + "/web/game/g/"+gameId+"/c/"+cid;
	}
	// 资讯 网页
	public final static String getWebNewsUrl(String newsId) {
		// newsId is appended as the last path segment and nothing here escapes it, so callers must
		// pass an id that is already valid in a URL path.
		return Config.WEB_DOMAIN + "/web/news/n/"+newsId;
	}
	// 更新 网页
	public final static String getWebUpdateUrl(Context context,String version) {
		// The sdk segment is SDKConfig.SDK_VERSION, not read from the build. With app id 100,
		// market code 7 and version "2.0" this gives WEB_DOMAIN +
		// "/web/update/g/100/c/7/v/2.0/sdk/1.1.3".
		return Config.WEB_DOMAIN + "/web/update/g/"+Config.getAPPID(context)+ "/c/"+ManifestUtil.getMarketCode()+"/v/"+version + "/sdk/" + SDKConfig.SDK_VERSION;
	}
	// 用户 网页
	public final static String getUserUrl(String appid,String chl,String platformId) {
		// All three arguments become raw path segments, in the order g, c, u. With appid "100",
		// chl "7" and platformId "u1", this gives WEB_DOMAIN + "/web/user/g/100/c/7/u/u1".
		return Config.WEB_DOMAIN + "/web/user/g/"+appid+ "/c/"+chl+"/u/"+platformId;
	}
	
	
	// 客服 网页
	public final static String getCustomerUrl(String appid,String chl,String roleName,String serverName,String extInfo) {
		// appid and chl go into the path as given. roleName, serverName and extInfo each pass
		// through EncoderUtil.encode before they fill the role, server and ext query parameters,
		// since free-form text may hold characters such as '&' that would break the query. With
		// appid "100" and chl "7", the string starts WEB_DOMAIN + "/web/customer/g/100/c/7?role="
		// followed by the encoded role name.
		return Config.WEB_DOMAIN + "/web/customer/g/"+appid+ "/c/"+chl+"?role="+EncoderUtil.encode(roleName)+"&server="+EncoderUtil.encode(serverName)+"&ext="+EncoderUtil.encode(extInfo);
	}
	
	
	/****************************握手接口************************/
	public final static String getHandShakeUrl() {
		
		return Config.WEB_DOMAIN +"/v1/basic/handshake";
	}
	/****************************公钥接口************************/
	public final static String getPublickeyUrl() {
		return Config.WEB_DOMAIN +"/v1/basic/pubkey";
	}
	
	/****************************更新接口************************/
	public final static String getUpgradeUrl() {
		return Config.WEB_DOMAIN +"/v1/basic/upgrade";
	}
	
	
	/****************************导流接口************************/
	public final static String getGameLoadUrl() {
		// Game load and save share /v1/game with the popup route in getGamePopUrl.
		return Config.WEB_DOMAIN +"/v1/game/load";
	}
	/****************************游戏保存接口************************/
	public final static String getGameSaveUrl() {
		return Config.WEB_DOMAIN +"/v1/game/save";
	}
	
	
	/****************************好友列表接口************************/
	public final static String getfriendRListUrl() {
		// This is a second friend-list route, rlist, separate from the /v1/friend/list route in
		// getFriendListUrl.
		return Config.WEB_DOMAIN +"/v1/friend/rlist";
	}
	
	/****************************推广弹窗接口************************/
	public final static String getGamePopUrl() {
		return Config.WEB_DOMAIN +"/v1/game/popup";
	}
	
	/****************************报错接口************************/
	public final static String getErrorUrl() {
		return Config.WEB_DOMAIN +"/v1/track/error";
	}
	/****************************激活接口************************/
	public final static String getActivatedUrl() {
		return Config.WEB_DOMAIN +"/v1/track/active";
	}
	/****************************签到接口************************/
	public final static String getSigninUrl() {
		// Sign-in is the only /v1/act route in the class.
		return Config.WEB_DOMAIN +"/v1/act/signin";
	}
	
	
	/****************************图片上传接口************************/
	public final static String getUploadPicUrl() {
		// Image uploads go to Config.IMG_DOMAIN, not WEB_DOMAIN, so they follow that host even
		// when the API host differs.
		return Config.IMG_DOMAIN +"/v1/upload/pics";
	}
	/****************************头像上传接口************************/
	public final static String getUploadFaceUrl() {
		// Uses the same IMG_DOMAIN base as getUploadPicUrl; only the final segment, face instead
		// of pics, differs.
		return Config.IMG_DOMAIN +"/v1/upload/face";
	}
	
}
