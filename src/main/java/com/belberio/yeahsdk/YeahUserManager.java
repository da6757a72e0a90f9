/*
 * Keeps one shared session with the SDK gateway and runs account, payment, anti-addiction,
 * telemetry and share requests through it. Gateway calls other than the token request itself go
 * through requestWithToken, which fetches or renews an app access token, appends it to the URL and
 * passes the request to sendRequest, an AsyncTask that shows a blocking progress dialog and
 * delivers a parsed JSON object, or null, on the UI thread. Successful sign-ins fill shared fields
 * (account, password, uid, username, session id, user type, guest flag) that later calls such as
 * resetPassword, bindAccount and the anti-addiction requests read. WeChat and Weibo sign-in first
 * run their own OAuth steps, store the tokens through AccountHelper, then call the gateway's
 * connect login; WeChat replies come back through onResp, which also finishes WeChat payments and
 * shares. Share data sits in static fields that setShareData fills before shareTo sends it to
 * WeChat, QQ or Weibo.
 */
package com.belberio.yeahsdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.a.a.a;
import com.sina.weibo.sdk.a.c;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.d;
import com.belberio.yeahsdk.agency.YeahPayAgency;
import com.belberio.yeahsdk.agency.YeahShareAgency;
import com.belberio.yeahsdk.handler.ActivityCallbackHandler;
import com.belberio.yeahsdk.handler.BoolResultHandler;
import com.belberio.yeahsdk.handler.IntCallbackHandler;
import com.belberio.yeahsdk.handler.JsonCallbackHandler;
import com.belberio.yeahsdk.handler.JsonDataHandler;
import com.belberio.yeahsdk.handler.LoginCallbackHandler;
import com.belberio.yeahsdk.handler.OrderCallbackHandler;
import com.belberio.yeahsdk.handler.PairCallbackHandler;
import com.belberio.yeahsdk.handler.ShareCallbackHandler;
import com.belberio.yeahsdk.handler.ShouldUsePayCenterCallbackHandler;
import com.belberio.yeahsdk.handler.StringCallbackHandler;
import com.belberio.yeahsdk.handler.StringIntCallbackHandler;
import com.belberio.yeahsdk.handler.ToggleCallbackHandler;
import com.belberio.yeahsdk.handler.TwoWayCallbackHandler;
import com.belberio.yeahsdk.handler.VoidCallbackHandler;
import com.belberio.yeahsdk.itools.YeahLog;
import com.belberio.yeahsdk.param.PayParam;
import com.belberio.yeahsdk.param.ShareParam;
import com.belberio.yeahsdk.param.UserParam;
import com.belberio.yeahsdk.share.SharePlatformType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements IWXAPIEventHandler so that WeChat replies to auth, payment and share requests reach
 * onResp on the shared instance.
 */
@SuppressWarnings("deprecation")
public class YeahUserManager implements IWXAPIEventHandler {

	public static String registerPath = "register";

	public static String loginPath = "login";

	public static String bindAccountPath = "bind_account";

	public static String unbindAccountPath = "unbind_account";

	public static String forgotPasswordPath = "forgotpassword";

	public static int successCode = 200;

	public static int pendingCode = 170;

	public static int expiredCode = 172;

	/**
	 * Connect and read timeouts in milliseconds, both applied to every sendRequest connection.
	 */
	private static int connectTimeout = 5000;

	private static int readTimeout = 5000;

	/**
	 * Chunk size in bytes used when copying the response stream into memory.
	 */
	private static int bufferSize = 1024;

	/**
	 * Created lazily by getInstance; the constructor's stored-credential reads happen on that
	 * first call.
	 */
	private static YeahUserManager instance;

	/**
	 * Gateway access token appended as the access_token query parameter; null until the first
	 * requestToken succeeds.
	 */
	private String accessToken;

	/**
	 * Seconds since the epoch, kept 300 seconds ahead of the server's expiry; the starting 0 makes
	 * the first request fetch a token.
	 */
	private long tokenExpireTime = 0;

	private String account;

	/**
	 * Kept in memory so bindAccount can send it as the old password for a guest and so profiles
	 * can be saved with it after login.
	 */
	private String password;

	private int uid;

	private String username;

	private int userType; // 0 - user name; 1 - guest; 2 - wechat; 3 - weibo

	/**
	 * Sent as session_id by the anti-addiction requests, so those need a prior successful login.
	 */
	private String sessionId;

	private boolean isGuest;

	/**
	 * Cache for getPrepaidCards; filled by the first successful response and then served without a
	 * network call.
	 */
	private JSONObject prepaidCards = null;

	private String wechatOpenId;

	private String wechatRefreshToken;

	private String wechatAccessToken;

	/**
	 * Seconds since the epoch minus a 300-second margin, as computed in fetchWechatToken and
	 * refreshWechatToken and stored with saveOauth.
	 */
	private int wechatExpireTime;

	/**
	 * Null until restored from storage or set by a completed Weibo auth; loginConnect sets it back
	 * to null when the gateway answers 196 for Weibo.
	 */
	private com.sina.weibo.sdk.a.b weiboToken;

	/**
	 * Bind request and callback held while the WeChat app is open: authWechat sets them, onResp
	 * and loginWechatBound read them, and every finished outcome clears both.
	 */
	private HashMap<String, String> wechatBindParams;

	private LoginCallbackHandler wechatCallback;

	/**
	 * Static, so the share data outlives any one call and is shared by all code that reads it;
	 * setShareData writes these and shareTo reads them.
	 */
	private static String shareTitle;

	private static String shareContent;

	private static String shareUrl;

	private static String shareImageUrl;
	/**
	 * Recycled by the WeChat share paths after the thumbnail is made, so a second WeChat share
	 * needs a new bitmap from setShareData.
	 */
	private static Bitmap shareBitmap;

	private HashSet loginTypesA = null;

	private HashSet loginTypesB = null;

	/**
	 * Reports each QQ Zone share outcome to the share agency's callback handler and also shows it
	 * as a toast.
	 */
	private com.tencent.tauth.b qqZoneListener = new com.tencent.tauth.b(){

		// Completion: reports success with "OK" and shows the result object's text.
		@Override
		public void a(Object arg0) {
			YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(
					SharePlatformType.PlatformTypeQqZone.getValue(), true, "OK");
			Toast.makeText(YeahSDK.getActivity(),
					"qqZone" + " onComplete: " + arg0.toString(),
					Toast.LENGTH_LONG).show();
		}

		// Cancel: reports failure with "onCancel".
		@Override
		public void a() {
			YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(
					SharePlatformType.PlatformTypeQqZone.getValue(), false, "onCancel");
			Toast.makeText(YeahSDK.getActivity(),
					"qqZone" + " onCancel", Toast.LENGTH_LONG).show();

		}

		// Error: reports failure with the error object's b and c fields joined into one message.
		@Override
		public void a(d arg0) {
			YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(
					SharePlatformType.PlatformTypeQqZone.getValue(), false,
					"errorMsg: " + arg0.b + "|errorDetail:" + arg0.c);
			Toast.makeText(YeahSDK.getActivity(),
					"qqZone" + " errorMsg: "+arg0.b+ "|errorDetail:"+arg0.c,
					Toast.LENGTH_LONG).show();
		}

	};
	
	/**
	 * Same three outcomes as qqZoneListener, but tagged with the QQ Friend platform value and with
	 * shorter toast text.
	 */
	private com.tencent.tauth.b qqFriendListener = new com.tencent.tauth.b(){

		@Override
		public void a(Object arg0) {
			YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(
					SharePlatformType.PlatformTypeQqFriend.getValue(), true, "OK");
			Toast.makeText(YeahSDK.getActivity(),
					"onComplete: " + arg0.toString(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void a(d arg0) {
			YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(
					SharePlatformType.PlatformTypeQqFriend.getValue(), false,
					"errorMsg: " + arg0.b + "|errorDetail:" + arg0.c);
			Toast.makeText(YeahSDK.getActivity(),
					"errorMsg: "+arg0.b+ "|errorDetail:"+arg0.c,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void a() {
			YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(
					SharePlatformType.PlatformTypeQqFriend.getValue(), false, "onCancel");
			Toast.makeText(YeahSDK.getActivity(),
					 "onCancel",
					Toast.LENGTH_LONG).show();
		}
		
	};
	
	

	/**
	 * Restores WeChat and Weibo credentials saved by earlier sign-ins so authWechat and authWeibo
	 * can log in again without a new OAuth prompt.
	 */
	private YeahUserManager() {
		HashMap<String, Object> oauth = AccountHelper
				.getOauth(YeahSDK.THIRD_PARTY_WECHAT);
		if (null != oauth) {
			wechatOpenId = (String) oauth.get("openId");
			wechatRefreshToken = (String) oauth.get("refreshToken");
			wechatAccessToken = (String) oauth.get("accessToken");
			// The stored expiry is already in seconds with the 300-second margin, so it can be
			// compared directly with the current time in authWechat.
			wechatExpireTime = (Integer) oauth.get("expiredTime");
		}

		HashMap<String, Object> oauth2 = AccountHelper
				.getOauth(YeahSDK.THIRD_PARTY_WEIBO);
		if (null != oauth2) {
			weiboToken = new com.sina.weibo.sdk.a.b();
			weiboToken.a((String) oauth2.get("openId"));
			weiboToken.b((String) oauth2.get("accessToken"));
			weiboToken.c((String) oauth2.get("refreshToken"));
			// authWeibo saves the expiry divided by 1000 less 300, so this multiplication by 1000
			// gives milliseconds again, ending 300 seconds early: a value of 1,700,000,600,000 is
			// saved as 1,700,000,300 and comes back as 1,700,000,300,000.
			weiboToken.a(((Number) oauth2.get("expiredTime")).longValue() * 1000);
		}
	}
	
	public com.tencent.tauth.b getQqZoneListener() {
		return qqZoneListener;
	}
	
	

	public com.tencent.tauth.b getQqFriendListener() {
		return qqFriendListener;
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances with separate session
	 * state.
	 */
	public synchronized static YeahUserManager getInstance() {
		if (instance == null) {
			instance = new YeahUserManager();
		}

		return instance;
	}

	/**
	 * Returns false only when the JSON has response, error_code and error_msg and error_code reads
	 * as "200"; every other case shows a toast and returns true. A null JSON or one missing any of
	 * the three keys gives the generic network error; a numeric error_code 200 also passes,
	 * because optString turns it into "200". For example
	 * {"response":{},"error_code":408,"error_msg":"x"} toasts "x" and returns true.
	 */
	private boolean isResponseError(JSONObject json) {
		if (json == null) {
			Toast.makeText(YeahSDK.getActivity(),
					AccountHelper.getStringId("network_error"),
					Toast.LENGTH_SHORT).show();
		} else if (json.has("response") && json.has("error_code")
				&& json.has("error_msg")) {
			String errorCode = json.optString("error_code");
			if (!errorCode.equals("200")) {
				String errorMessage = json.optString("error_msg");
				Toast.makeText(YeahSDK.getActivity(), errorMessage,
						Toast.LENGTH_SHORT).show();
			} else {
				return false;
			}
		} else {
			Toast.makeText(YeahSDK.getActivity(),
					AccountHelper.getStringId("network_error"),
					Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	/**
	 * Runs one HTTP request on an AsyncTask and hands the callback a JSONObject, or null on a
	 * connection error, a status other than 200, unparsable text or a top-level value that is not
	 * an object. The callback runs in onPostExecute on the UI thread, after the progress dialog is
	 * closed. YeahSDK.getActivity() must be set, since both the dialog and its text come from it.
	 */
	private void sendRequest(final String url, final String body,
			final String method, final JsonDataHandler callback) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			private ProgressDialog dialog;

			private HttpURLConnection connection;

			@Override
			protected void onPreExecute() {
				String message = YeahSDK.getActivity().getString(
						AccountHelper.getStringId("network_waiting"));
				// Indeterminate and not cancelable, so the user is held on the dialog until the
				// request ends.
				dialog = ProgressDialog.show(YeahSDK.getActivity(), "", message,
						true, false);
			}

			@Override
			protected String doInBackground(Void... params) {
				String responseBody = null;
				try {
					String targetUrl = url;
					if (method.equals("GET") && body != null) {
						targetUrl = targetUrl + (url.contains("?") ? "&" : "?")
								+ body;
					}

					connection = (HttpURLConnection) new URL(targetUrl)
							.openConnection();
					connection.setConnectTimeout(connectTimeout);
					connection.setReadTimeout(readTimeout);
					connection.setRequestMethod(method);
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.connect();

					// POST bodies are sent as the platform's default-charset bytes of the already
					// URL-encoded string.
					if (method.equals("POST") && body != null) {
						OutputStream outputStream = connection
								.getOutputStream();
						outputStream.write(body.getBytes());
						outputStream.flush();
					}

					// A status of 400 or above makes getInputStream throw, which the catch below
					// absorbs, leaving responseBody null; any other status except 200 also leaves
					// it null.
					InputStream inputStream = connection.getInputStream();
					int responseCode = connection.getResponseCode();

					if (responseCode == 200) {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[bufferSize];
						int readSize;
						while ((readSize = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, readSize);
						}

						// Decoded with the platform's default charset.
						responseBody = new String(outputStream.toByteArray());

						outputStream.close();
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike, so no connection stays open after the
					// task.
					if (connection != null) {
						connection.disconnect();
					}
				}

				return responseBody;
			}

			@Override
			protected void onPostExecute(String responseBody) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				if (responseBody == null) {
					callback.onJsonData(null);
				} else {
					try {
						// nextValue reads only the first JSON value; a top-level array or string
						// is treated like a failed request.
						JSONTokener tokener = new JSONTokener(responseBody);
						Object json = tokener.nextValue();
						if (json instanceof JSONObject) {
							callback.onJsonData((JSONObject) json);
						} else {
							callback.onJsonData(null);
						}
					} catch (JSONException exception) {
						callback.onJsonData(null);
					}
				}
			}

			@Override
			protected void onCancelled() {
				if (connection != null) {
					connection.disconnect();
				}
			}
		};

		task.execute();
	}

	/**
	 * Joins name/value pairs into a form-encoded string; values are URL-encoded as UTF-8 but names
	 * are not. For example ("a", "x y", "b", null) gives "a=x+y&b=". Arguments must come in pairs.
	 */
	private String buildParams(String... params) {
		StringBuilder paramBuilder = new StringBuilder();
		try {
			for (int i = 0; i < params.length; i += 2) {
				if (i != 0) {
					paramBuilder.append("&");
				}
				// An absent value is sent empty, so the parameters after it still go.
				paramBuilder.append(params[i]).append("=")
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return paramBuilder.toString();
	}

	/**
	 * Gets a fresh app access token from the gateway, signing the request with an MD5 digest of
	 * the app's identifiers and the secret. The callback gets the token and its lifetime in
	 * seconds only on success; on failure isResponseError shows a toast and the callback is never
	 * called, so the request that needed the token is dropped.
	 */
	private void requestToken(final StringIntCallbackHandler callback) {
		String version = YeahSDK.getSDKVersion();
		String platform = YeahSDK.getPlatform();
		String channel = YeahSDK.getChannel();
		String appId = YeahSDK.getAppId();
		String appSecret = YeahSDK.getAppSecret();
		String deviceId = YeahSDK.getDeviceId();
		String appVersion = AccountHelper
				.getAppVersion(YeahSDK.getActivity());
		String osInfo = AccountHelper.getDeviceInfo();
		// Whole seconds since the epoch, the same value signed and sent.
		String timestamp = String
				.valueOf(System.currentTimeMillis() / 1000);

		// The signed string lists keys in alphabetical order with raw values and the secret last,
		// while the body below is encoded and in another order; changing any value here or there
		// without the other breaks the match between them.
		String sign = AccountHelper.md5("app_id=" + appId + "&app_version="
				+ appVersion + "&chg=" + channel + "&os=" + osInfo
				+ "&phone_id=" + deviceId + "&platform=" + platform
				+ "&sdk_version=" + version + "&time=" + timestamp + "&"
				+ appSecret);

		String body = buildParams("app_id", appId, "platform", platform, "chg",
				channel, "phone_id", deviceId, "sdk_version", version,
				"app_version", appVersion, "os", osInfo, "time", timestamp,
				"sign", sign);

		sendRequest(YeahSDK.getGateway() + "api/sdk/token.html", body, "POST",
				new JsonDataHandler() {

					@Override
					public void onJsonData(JSONObject json) {
						if (!isResponseError(json)) {
							JSONObject response = json
									.optJSONObject("response");

							callback.onValue(response.optString("access_token"),
									response.optInt("expires_in"));
						}
					}
				});

	}

	protected void postWithToken(String path, String body,
			JsonDataHandler callback) {
		requestWithToken(path, body, "POST", callback);
	}

	/**
	 * Sends an authenticated gateway request, fetching a token first when none is held or the held
	 * one has expired. Example: a token fetched at now = 1000 with expires_in 7200 gets
	 * tokenExpireTime 1000 + 7200 - 300 = 7900, so a call at 7901 fetches a new token before
	 * sending.
	 */
	protected void requestWithToken(final String path, final String body,
			final String method, final JsonDataHandler callback) {
		// Captured before any token request, so the expiry is measured from when this call began,
		// not from when the token arrived.
		final long now = System.currentTimeMillis() / 1000;

		// The token is appended raw after access_token=, so path must not already carry a query
		// string.
		final String url = YeahSDK.getGateway() + path + "?access_token=";
		if (accessToken == null || now > tokenExpireTime) {
			requestToken(new StringIntCallbackHandler() {

				@Override
				public void onValue(String token, int expiresIn) {
					accessToken = token;
					tokenExpireTime = now + expiresIn - 300;
					sendRequest(url + accessToken, body, method, callback);
				}
			});
		} else {
			sendRequest(url + accessToken, body, method, new JsonDataHandler() {

				@Override
				public void onJsonData(JSONObject json) {
					// A refused token is renewed and the request sent again; any other answer,
					// a refusal too, goes to the caller, as on the path above.
					String errorCode = json == null ? "" : json.optString("error_code");
					// The resend after renewal passes the caller's handler straight to
					// sendRequest, so a second 408 reaches the caller instead of starting another
					// renewal.
					if (errorCode.equals("408")) {
						requestToken(new StringIntCallbackHandler() {

							@Override
							public void onValue(String token, int expiresIn) {
								accessToken = token;
								tokenExpireTime = now + expiresIn - 300;
								sendRequest(url + accessToken, body,
										method, callback);
							}
						});
					} else {
						callback.onJsonData(json);
					}
				}
			});
		}
	}

	/**
	 * Clears only the signed-in user's fields; the gateway token, WeChat and Weibo credentials and
	 * the prepaid card cache stay as they are.
	 */
	public void reset() {
		account = null;
		password = null;
		uid = 0;
		username = null;
		userType = 0;
		sessionId = null;
		isGuest = false;
	}

	/**
	 * Logs in with name and password. On success it fills the session fields, starts a profile
	 * fetch that saves the password under every non-empty form of the account (username, email,
	 * mobile), and reports success at once without waiting for that fetch. On failure the callback
	 * gets onToggle(false).
	 */
	public void login(final String userName, final String password,
			final LoginCallbackHandler callback) {
		String body = buildParams("username", userName, "password", password);

		postWithToken("api/sdk/login", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (isResponseError(json)) {
					callback.onToggle(false);
				} else {
					JSONObject response = json.optJSONObject("response");
					account = userName;
					YeahUserManager.this.password = password;
					uid = response.optInt("uid");
					YeahUserManager.this.username = response
							.optString("username");
					sessionId = response.optString("session_id");
					// userType comes from the is_guest field, and isGuest is true only when that
					// value is 1.
					userType = response.optInt("is_guest");
					isGuest = (userType == 1);
					// fetchCurrentUserProfile sends the username field, so it has to run after the
					// assignment above.
					fetchCurrentUserProfile(new ShareCallbackHandler()  {
						
						@Override
						public void onComplete(String userName, String mobile, String email) {
							if(userName != null && !userName.equals("")) {
								AccountHelper.upsertProfile(userName,YeahUserManager.this.password, uid);
							}
							if(email != null && !email.equals("")) {
								AccountHelper.upsertProfile(email,YeahUserManager.this.password, uid);
							}
							if(mobile != null && !mobile.equals("")) {
								AccountHelper.upsertProfile(mobile,YeahUserManager.this.password, uid);
							}
						} 
					});
					callback.onLoginSucceed(uid,
							YeahUserManager.this.username, sessionId,
							userType);
				}
			}
		});
	}

	/**
	 * Creates an account chosen by the server, with no request body, and saves its profile locally
	 * through saveProfile rather than upsertProfile.
	 */
	public void fastRegister(final LoginCallbackHandler callback) {
		String body = null;

		postWithToken("api/sdk/fast_register", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (isResponseError(json)) {
					callback.onToggle(false);
				} else {
					JSONObject response = json.optJSONObject("response");
					account = response.optString("username");
					password = response.optString("username");
					uid = response.optInt("uid");
					YeahUserManager.this.username = response
							.optString("username");
					sessionId = response.optString("session_id");
					userType = response.optInt("is_guest");
					isGuest = (userType == 1);
					AccountHelper.saveProfile(account, password, uid);
					callback.onLoginSucceed(uid,
							YeahUserManager.this.username, sessionId,
							userType);
				}
			}
		});

	}

	/**
	 * Calls onDone only when the gateway accepts the request; on failure only a toast is shown and
	 * the callback is not called.
	 */
	public void sendVerificationCode(final String account,
			final String verifyType, final VoidCallbackHandler callback) {
		String body = buildParams("account", account, "verify_type", verifyType);

		postWithToken("api/sdk/verification_code", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					callback.onDone();
				}
			}
		});
	}

	/**
	 * Unlike login, the stored account is the username the server returns rather than the name
	 * passed in.
	 */
	public void register(final String userName, final String password,
			final LoginCallbackHandler callback) {
		String body = buildParams("username", userName, "password", password);

		postWithToken("api/sdk/register", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (isResponseError(json)) {
					callback.onToggle(false);
				} else {
					JSONObject response = json.optJSONObject("response");
					account = response.optString("username");
					YeahUserManager.this.password = password;
					uid = response.optInt("uid");
					YeahUserManager.this.username = response
							.optString("username");
					sessionId = response.optString("session_id");
					userType = response.optInt("is_guest");
					isGuest = (userType == 1);
					AccountHelper.upsertProfile(account, password, uid);
					callback.onLoginSucceed(uid,
							YeahUserManager.this.username, sessionId,
							userType);
				}
			}
		});

	}

	/**
	 * Here the stored account is the value the user typed, which is sent as account rather than
	 * username.
	 */
	public void verificationRegister(final String userName,
			final String password, final String verificationCode,
			final LoginCallbackHandler callback) {
		String body = buildParams("account", userName, "password", password,
				"verification_code", verificationCode);

		postWithToken("api/sdk/verification_register", body,
				new JsonDataHandler() {

					@Override
					public void onJsonData(JSONObject json) {
						if (isResponseError(json)) {
							callback.onToggle(false);
						} else {
							JSONObject response = json.optJSONObject("response");
							account = userName;
							YeahUserManager.this.password = password;
							uid = response.optInt("uid");
							YeahUserManager.this.username = response
									.optString("username");
							sessionId = response.optString("session_id");
							userType = response.optInt("is_guest");
							isGuest = (userType == 1);
							AccountHelper.upsertProfile(account,
									YeahUserManager.this.password, uid);
							callback.onLoginSucceed(uid,
									YeahUserManager.this.username, sessionId,
									userType);
						}
					}
				});
	}

	/**
	 * Does nothing, and never calls back, unless a user is signed in with a stored password. The
	 * request sends the signed-in username, not the account used to log in, and on success the new
	 * password replaces the one in memory and in the stored profile.
	 */
	public void resetPassword(final String oldPassword,
			final String newPassword, final VoidCallbackHandler callback) {
		if (username != null && password != null) {
			String body = buildParams("username", username, "oldpassword",
					oldPassword, "newpassword", newPassword);

			postWithToken("api/sdk/reset_password", body, new JsonDataHandler() {

				@Override
				public void onJsonData(JSONObject json) {
					if (!isResponseError(json)) {
						password = newPassword;
						AccountHelper.updatePassword(uid, newPassword);
						callback.onDone();
					}
				}
			});
		}
	}

	/**
	 * Attaches an account to the current user. For a guest the stored password goes as password
	 * and the given one as newpassword; for others the given password goes as password. On success
	 * the session fields are refreshed and the profile is saved under the new account name.
	 */
	public void bindAccount(final String userName, final String password,
			final String verificationCode, final LoginCallbackHandler callback) {

		String body;
		if (isGuest) {
			body = buildParams("account", userName, "username", username,
					"password", this.password, "newpassword", password,
					"verification_code", verificationCode);
		} else {
			body = buildParams("account", userName, "username", username,
					"password", password, "verification_code", verificationCode);
		}

		postWithToken("api/sdk/bind_account", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (isResponseError(json)) {
					callback.onToggle(false);
				} else {
					JSONObject response = json.optJSONObject("response");
					account = userName;
					uid = response.optInt("uid");
					YeahUserManager.this.username = response.optString("username");
					sessionId = response.optString("session_id");
					// isGuest still holds its value from before the request here, which is why it
					// is read before being replaced from the response.
					if (isGuest) {
						YeahUserManager.this.password = password;
						AccountHelper.updatePassword(uid, password);
					}
					isGuest = response.optInt("is_guest") == 1;
					// A user who was a guest (type 1) and is no longer one becomes a plain account
					// user (type 0); WeChat and Weibo types stay as they are.
					if (!isGuest && userType == 1) {
						userType = 0;
					}
					AccountHelper.upsertProfile(userName,
							YeahUserManager.this.password, uid);
					callback.onLoginSucceed(uid,
							YeahUserManager.this.username, sessionId,
							userType);
				}
			}
		});

	}

	/**
	 * On success forwards the server's error_msg text and deletes the local profile for that
	 * account; any failure sends the same fixed message, while isResponseError has already toasted
	 * the real cause.
	 */
	public void unbindAccount(final String userName,
			final String verificationCode,
			final TwoWayCallbackHandler callback) {
		String body = buildParams("account", userName, "verification_code",
				verificationCode);

		postWithToken("api/sdk/unbind_account", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (isResponseError(json)) {
					callback.onError("返回信息是空");
				} else {
					String errorMsg = json.optString("error_msg");
					AccountHelper.deleteProfile(userName);
					callback.onSuccess(errorMsg);
				}
			}
		});

	}

	/**
	 * Looks up a profile by name; empty mobile and email values are turned into null before the
	 * callback, which is not called on failure.
	 */
	public void getUserProfile(final String userName,
			final ShareCallbackHandler callback) {
		String body = buildParams("username", userName);

		postWithToken("api/sdk/user_profile", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					JSONObject response = json.optJSONObject("response");
					String mobile = response.optString("mobile");
					if (mobile != null && mobile.equals("")) {
						mobile = null;
					}

					String email = response.optString("email");
					if (email != null && email.equals("")) {
						email = null;
					}

					callback.onComplete(response.optString("username"),
							mobile, email);
				}
			}
		});

	}

	/**
	 * Sets a new password with a verification code. Only a uid greater than 0 counts as success:
	 * the stored profile for that uid is updated, the in-memory password too if it is the
	 * signed-in user, and then onDone is called.
	 */
	public void forgotPassword(final String userName, final String password,
			final String verificationCode, final VoidCallbackHandler callback) {
		String body = buildParams("account", userName, "password", password,
				"verification_code", verificationCode);

		postWithToken("api/sdk/forgot_password", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					JSONObject response = json.optJSONObject("response");
					int uid = response.optInt("uid");
					if (uid > 0) {
						if (YeahUserManager.this.uid == uid) {
							YeahUserManager.this.password = password;
						}
						AccountHelper.updatePassword(uid, password);
						callback.onDone();
					}
				}
			}
		});
	}

	/**
	 * Fetches license text; the ver parameter is sent only when YeahSDK.getYWDisplayValue() is
	 * true, otherwise the POST carries no body.
	 */
	public void getLicense(final StringCallbackHandler callback) {
		String body = null;

		if (YeahSDK.getYWDisplayValue()) {
			body = buildParams("ver", "license2.0");
		}
		requestWithToken("api/sdk/license", body, "POST",
				new JsonDataHandler() {

					@Override
					public void onJsonData(JSONObject json) {
						if (!isResponseError(json)) {
							JSONObject response = json.optJSONObject("response");

							callback.onText(response.optString("license"));
						}
					}
				});
	}

	/**
	 * Looks up the signed-in username; unlike getUserProfile, empty mobile and email stay as ""
	 * rather than null, which is what login and getAntiAddictionInfo test for.
	 */
	public void fetchCurrentUserProfile(final ShareCallbackHandler callback) {
		String body = buildParams("username", username);
		postWithToken("api/sdk/user_profile", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					JSONObject response = json.optJSONObject("response");
					String uid = response.optString("uid");
					String userName = response.optString("username");
					String mobile = response.optString("mobile");
					String email = response.optString("email");
					
					callback.onComplete(userName, mobile, email);
				}
			}
		});
	}

	/**
	 * Asks the gateway whether a third-party user id is already connected. The callback gets true
	 * for any answer whose error_code is not 200, a missing code included, and false when there is
	 * no response at all; callers then log in directly on true and offer binding only on false.
	 */
	private void checkConnect(String type, String userId,
			final BoolResultHandler callback) {
		String body = buildParams("user_type", type, "user_id", userId);

		postWithToken("api/sdk/check_connect", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (json == null) {
					callback.onChanged(false);
				} else {
					callback.onChanged(json.optInt("error_code") != 200);
				}
			}
		});
	}

	/**
	 * Logs in with a third-party id and token, sending account and password as well when
	 * boundParams is given. Codes: 200 fills the session and records the provider's last login;
	 * 197 gives onToggle(true); 196 erases that provider's stored credentials before
	 * onToggle(false); any other code, or a reply without response, gives onToggle(false) without
	 * a toast.
	 */
	private void loginConnect(final String type, String connectId,
			String connectToken, HashMap<String, String> boundParams,
			final LoginCallbackHandler callback) {
		String body;
		if (boundParams == null) {
			body = buildParams("user_type", type, "user_id", connectId,
					"session_id", connectToken);
		} else {
			body = buildParams("user_type", type, "user_id", connectId,
					"session_id", connectToken, "username",
					boundParams.get("account"), "password",
					boundParams.get("password"));
		}

		postWithToken("api/sdk/login_connect", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (json == null || !json.has("response")) {
					callback.onToggle(false);
				} else {
					int code = json.optInt("error_code");
					if (code == 200) {
						JSONObject response = json.optJSONObject("response");
						account = response.optString("username");
						password = response.optString("username");
						uid = response.optInt("uid");
						YeahUserManager.this.username = response
								.optString("username");
						sessionId = response.optString("session_id");
						isGuest = (response.optInt("is_guest") == 1);
						// User type 2 is set for WeChat, 3 for Weibo and 1 for any other provider,
						// matching the codes listed on the userType field.
						if (type.equals(YeahSDK.THIRD_PARTY_WECHAT)) {
							userType = 2;
						} else if (type.equals(YeahSDK.THIRD_PARTY_WEIBO)) {
							userType = 3;
						} else {
							userType = 1;
						}
						AccountHelper.updateOauthLastLogin(type);
						callback.onLoginSucceed(uid,
								YeahUserManager.this.username, sessionId,
								userType);
					} else if (code == 197) {
						callback.onToggle(true);
					} else {
						if (code == 196) {
							if (type.equals(YeahSDK.THIRD_PARTY_WECHAT)) {
								wechatOpenId = null;
								wechatRefreshToken = null;
								wechatAccessToken = null;
								wechatExpireTime = 0;
								wechatBindParams = null;
								wechatCallback = null;
							} else if (type.equals(YeahSDK.THIRD_PARTY_WEIBO)) {
								weiboToken = null;
							}
							AccountHelper.deleteOauth(type);
						}
						callback.onToggle(false);
					}
				}
			}
		});
	}

	/**
	 * Trades a WeChat auth code for tokens through WeChat's OAuth endpoint, then saves them. On an
	 * errcode the pending bind request is dropped; on a network failure only a toast appears and
	 * the pending request stays. In neither case is callback called.
	 */
	private void fetchWechatToken(String code, final VoidCallbackHandler callback) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
		String body = buildParams("appid", YeahSDK.getWechatAppId(), "secret",
				YeahSDK.getWechatAppSecret(), "code", code, "grant_type",
				"authorization_code");

		sendRequest(url, body, "GET", new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (json == null) {
					Toast.makeText(YeahSDK.getActivity(),
							AccountHelper.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
				} else if (json.has("errcode")) {
					wechatBindParams = null;
					wechatCallback = null;

					Toast.makeText(YeahSDK.getActivity(),
							AccountHelper.getStringId("wechat_auth_error"),
							Toast.LENGTH_SHORT).show();
				} else {
					long now = System.currentTimeMillis() / 1000;
					wechatAccessToken = json.optString("access_token");
					// Example: now = 1000 and expires_in 7200 give 1000 + 7200 - 300 = 7900, so
					// authWechat treats the token as expired 300 seconds early.
					wechatExpireTime = (int) now + json.optInt("expires_in")
							- 300;
					wechatRefreshToken = json.optString("refresh_token");
					wechatOpenId = json.optString("openid");
					AccountHelper.saveOauth(YeahSDK.THIRD_PARTY_WECHAT,
							wechatOpenId, wechatRefreshToken,
							wechatAccessToken, wechatExpireTime);
					callback.onDone();
				}
			}
		});
	}

	/**
	 * Renews the WeChat access token with the stored refresh token. An errcode wipes every WeChat
	 * credential in memory and in storage, so the next authWechat starts a full auth in the WeChat
	 * app; callback is called only on success.
	 */
	private void refreshWechatToken(final VoidCallbackHandler callback) {
		String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
		String body = buildParams("appid", YeahSDK.getWechatAppId(),
				"refresh_token", wechatRefreshToken, "grant_type",
				"refresh_token");

		sendRequest(url, body, "GET", new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (json == null) {
					Toast.makeText(YeahSDK.getActivity(),
							AccountHelper.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
				} else if (json.has("errcode")) {
					wechatOpenId = null;
					wechatRefreshToken = null;
					wechatAccessToken = null;
					wechatExpireTime = 0;
					wechatBindParams = null;
					wechatCallback = null;

					AccountHelper.deleteOauth(YeahSDK.THIRD_PARTY_WECHAT);
					Toast.makeText(YeahSDK.getActivity(),
							AccountHelper.getStringId("wechat_auth_error"),
							Toast.LENGTH_SHORT).show();
				} else {
					long now = System.currentTimeMillis() / 1000;
					wechatAccessToken = json.optString("access_token");
					wechatExpireTime = (int) now + json.optInt("expires_in")
							- 300;
					wechatRefreshToken = json.optString("refresh_token");
					wechatOpenId = json.optString("openid");
					AccountHelper.saveOauth(YeahSDK.THIRD_PARTY_WECHAT,
							wechatOpenId, wechatRefreshToken,
							wechatAccessToken, wechatExpireTime);
					callback.onDone();
				}
			}
		});
	}

	/**
	 * Finishes a WeChat login started from onResp, passing the outcome to the callback saved by
	 * authWechat and then clearing the pending state. When the login was a bind and the returned
	 * account equals the bound account, that account's stored local profile is deleted.
	 */
	private void loginWechatBound(final HashMap<String, String> boundParams) {
		loginConnect(YeahSDK.THIRD_PARTY_WECHAT, wechatOpenId,
				wechatAccessToken, boundParams, new LoginCallbackHandler() {

					@Override
					public void onToggle(boolean registered) {
						if (wechatCallback != null) {
							wechatCallback.onToggle(registered);
						}
						wechatBindParams = null;
						wechatCallback = null;

						Toast.makeText(YeahSDK.getActivity(),
								AccountHelper.getStringId("wechat_auth_error"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoginSucceed(int uid, String account,
							String sessionId, int userType) {
						if (boundParams != null
								&& account.equals(boundParams.get("account"))) {
							AccountHelper.deleteProfile(account);
						}

						if (wechatCallback != null) {
							wechatCallback.onLoginSucceed(uid, account,
									sessionId, userType);
						}
						wechatBindParams = null;
						wechatCallback = null;
					}
				});
	}

	/**
	 * Signs in with WeChat along one of three paths. With no refresh token it asks the WeChat app
	 * for auth and the answer continues in onResp. With an expired or missing access token it
	 * refreshes, then logs in. With a valid token it logs in, and on any failure refreshes once
	 * and tries again. boundParams is used only on the first path, and nothing happens when no
	 * WeChat API is set up.
	 */
	public void authWechat(HashMap<String, String> boundParams,
			final LoginCallbackHandler callback) {
		IWXAPI wechatAPI = YeahSDK.getWechatAPI();
		if (wechatAPI != null) {
			if (wechatRefreshToken == null) {
				// WeChat is treated as unavailable when the app is missing or its supported API
				// level is below Build.MIN_SDK_INT.
				boolean closed = !wechatAPI.isWXAppInstalled()
						|| wechatAPI.getWXAppSupportAPI() < Build.MIN_SDK_INT;
				if (!closed) {
					wechatBindParams = boundParams;
					wechatCallback = callback;

					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "yeahsdk";
					wechatAPI.sendReq(req);
				} else {
					callback.onToggle(false);
					Toast.makeText(YeahSDK.getActivity(),
							AccountHelper.getStringId("wechat_unavailable"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				long now = System.currentTimeMillis() / 1000;

				// wechatExpireTime already carries the 300-second margin, so a token is refreshed
				// somewhat before WeChat would refuse it.
				if (wechatAccessToken == null || now > wechatExpireTime) {
					refreshWechatToken(new VoidCallbackHandler() {

						@Override
						public void onDone() {
							loginConnect(YeahSDK.THIRD_PARTY_WECHAT,
									wechatOpenId, wechatAccessToken, null,
									new LoginCallbackHandler() {

										@Override
										public void onToggle(
												boolean registered) {
											callback.onToggle(registered);
											Toast.makeText(
													YeahSDK.getActivity(),
													AccountHelper
															.getStringId("wechat_auth_error"),
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onLoginSucceed(int uid,
												String account,
												String sessionId, int userType) {
											callback.onLoginSucceed(uid,
													account, sessionId,
													userType);
										}
									});
						}
					});
				} else {
					loginConnect(YeahSDK.THIRD_PARTY_WECHAT, this.wechatOpenId,
							this.wechatAccessToken, null,
							new LoginCallbackHandler() {

								@Override
								public void onToggle(boolean registered) {

									// Any failure here, a 197 answer included, triggers one
									// refresh and a second login; that second outcome goes
									// straight to the caller.
									refreshWechatToken(new VoidCallbackHandler() {

										@Override
										public void onDone() {
											loginConnect(
													YeahSDK.THIRD_PARTY_WECHAT,
													wechatOpenId,
													wechatAccessToken,
													null,
													new LoginCallbackHandler() {

														@Override
														public void onToggle(
																boolean registered) {
															callback.onToggle(registered);
															Toast.makeText(
																	YeahSDK.getActivity(),
																	AccountHelper
																			.getStringId("wechat_auth_error"),
																	Toast.LENGTH_SHORT)
																	.show();
														}

														@Override
														public void onLoginSucceed(
																int uid,
																String account,
																String sessionId,
																int userType) {
															callback.onLoginSucceed(
																	uid,
																	account,
																	sessionId,
																	userType);
														}
													});
										}
									});

								}

								@Override
								public void onLoginSucceed(int uid,
										String account, String sessionId,
										int userType) {
									callback.onLoginSucceed(uid, account,
											sessionId, userType);
								}
							});

				}
			}
		}
	}

	/**
	 * Logs in to the gateway with the held Weibo token, which must not be null. If boundParams was
	 * given and the returned account matches it, that account's local profile is deleted; callback
	 * may be null.
	 */
	private void authWeiboBound(final HashMap<String, String> boundParams,
			final LoginCallbackHandler callback) {
		loginConnect(YeahSDK.THIRD_PARTY_WEIBO,
				weiboToken.b(),
				weiboToken.c(), boundParams,
				new LoginCallbackHandler() {

					@Override
					public void onToggle(boolean registered) {
						if (callback != null) {
							callback.onToggle(registered);
						}

						Toast.makeText(
								YeahSDK.getActivity(),
								AccountHelper.getStringId("weibo_auth_error"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoginSucceed(int uid, String account,
							String sessionId, int userType) {
						if (boundParams != null
								&& account.equals(boundParams.get("account"))) {
							AccountHelper.deleteProfile(account);
						}

						if (callback != null) {
							callback.onLoginSucceed(uid, account, sessionId,
									userType);
						}
					}
				});
	}

	/**
	 * Signs in with Weibo: a missing or rejected token starts Weibo auth, whose result is saved,
	 * checked with checkConnect and, when binding was requested and the id is not yet connected,
	 * confirmed through a dialog; a usable token logs in at once. When no Weibo API is set up
	 * nothing happens.
	 */
	public void authWeibo(final HashMap<String, String> boundParams,
			final LoginCallbackHandler callback) {
		a weiboAPI = YeahSDK.getWeiboAPI();
		if (weiboAPI != null) {
			// 判断令牌是否有效
			if (weiboToken == null
					|| !weiboToken.a()) {
				weiboAPI.a(new c() {

					@Override
					public void a(Bundle arg0) {
						weiboToken = com.sina.weibo.sdk.a.b.a(arg0);
						// The expiry is saved in seconds less 300, the form the constructor
						// multiplies by 1000 when restoring it.
						AccountHelper
								.saveOauth(
										YeahSDK.THIRD_PARTY_WEIBO,
										weiboToken.b(),
										weiboToken.d(),
										weiboToken.c(),
										(int) (weiboToken
												.e()/1000) - 300);

						YeahUserManager.this.checkConnect(
								YeahSDK.THIRD_PARTY_WEIBO,
								weiboToken.b(),
								new BoolResultHandler() {

									@Override
									public void onChanged(boolean bind) {
										// Binding is offered only when the id is not yet connected
										// and the caller passed bind details; otherwise the login
										// goes ahead without them.
										if (bind || boundParams == null) {
											authWeiboBound(null, callback);
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													YeahSDK.getActivity());
											builder.setMessage(AccountHelper
													.getStringId("tip_bind_weibo"));
											builder.setPositiveButton(
													AccountHelper
															.getStringId("btn_bind_account_positive"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															authWeiboBound(
																	boundParams,
																	callback);
														}
													});
											builder.setNegativeButton(
													AccountHelper
															.getStringId("btn_bind_account_negative"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															authWeiboBound(
																	null,
																	callback);
														}
													});
											builder.show();
										}
									}
								});
					}

					// Auth errors and cancels only show a toast; the caller's callback is not
					// called in either case.
					@Override
					public void a(com.sina.weibo.sdk.c.c arg0) {
						Toast.makeText(
								YeahSDK.getActivity(),
								AccountHelper.getStringId("weibo_auth_error"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void a() {
						Toast.makeText(
								YeahSDK.getActivity(),
								AccountHelper.getStringId("weibo_auth_error"),
								Toast.LENGTH_SHORT).show();
					}

				});
			} else {
				authWeiboBound(null, callback);
			}
		}
		
	}

	/**
	 * Creates a payment order and reports the order number. For the WEB gateway the callback also
	 * gets the payment URL, or null without transaction_data. For other gateways the URL is null
	 * and the matching WeChat or Alipay payment is then started from transaction_data.
	 */
	public void createOrder(final String gateway, PayParam payParam,
			final PairCallbackHandler callback) {
		DecimalFormat format = new DecimalFormat("0.00");
		// price is a whole number of cents and must parse as an int, or NumberFormatException
		// escapes this method: "1999" gives 19.99 and "19.99", "5" gives "0.05".
		String priceFormat = format.format(Integer.valueOf(payParam.price)/100.0);

		String body = buildParams("trade_type", gateway, "username",
				payParam.userName, "platform", YeahSDK.getPlatform(), "sid",
				payParam.serverId, "rolename", payParam.roleName, "role_id",
				payParam.roleId, "subject", payParam.productName, "order_type",
				payParam.orderType, "attach", payParam.attach, "amount",
				priceFormat);

		postWithToken("api/sdk/payment/crtorder", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					JSONObject response = json.optJSONObject("response");
					String responseType = response.optString("gateway");
					if (responseType.equals("WEB")) {
						JSONObject transactionData = response
								.optJSONObject("transaction_data");

						String url = null;
						if (transactionData != null) {
							url = transactionData.optString("url");
						}
						
						
						callback.onPairResult(response.optString("order_num"),
									url);
						
						

					} else {
						// The order number is reported before the payment app is launched, so
						// callers learn it even if the launch fails.
						callback.onPairResult(response.optString("order_num"), null);

						JSONObject tradeData = response
								.optJSONObject("transaction_data");
						// The WeChat payment result comes back through onResp as a PayResp.
						if (gateway.equals(YeahSDK.THIRD_PARTY_WECHAT)) {
							IWXAPI wechatAPI = YeahSDK.getWechatAPI();
							if (wechatAPI != null) {
								boolean closed = !wechatAPI.isWXAppInstalled()
										|| wechatAPI.getWXAppSupportAPI() < Build.MIN_SDK_INT;
								if (!closed) {
									try {
										PayReq payReq = new PayReq();
										payReq.appId = tradeData
												.optString("appid");
										payReq.partnerId = tradeData
												.optString("partnerid");
										payReq.prepayId = tradeData
												.optString("prepayid");
										payReq.nonceStr = tradeData
												.optString("noncestr");
										payReq.timeStamp = tradeData
												.optString("timestamp");
										payReq.packageValue = tradeData
												.optString("package");
										payReq.sign = tradeData.optString("sign");

										wechatAPI.sendReq(payReq);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(
											YeahSDK.getActivity(),
											AccountHelper
													.getStringId("wechat_unavailable"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} else if (gateway.equals(YeahSDK.THIRD_PARTY_ALIPAY)) {

							// The sign is URL-encoded and quoted, giving a string of the form
							// <discription>&sign="<encoded sign>"&sign_type="<sign_type>".
							String orderInfo = tradeData.optString("sign");
							try {
								orderInfo = URLEncoder.encode(orderInfo, "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}

							final String payInfo = String.format("%s&sign=\"%s\"&sign_type=\"%s\"",
											tradeData.optString("discription"),
											orderInfo,
											tradeData.optString("sign_type"));

							// Created inside onJsonData, which runs on the UI thread, so the
							// result handling below also runs there and may show toasts and close
							// dialogs.
							final Handler mHandler = new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									String strRet = (String) msg.obj;

									String strRetCode = "";

									// The result string holds semicolon-separated items such as
									// resultStatus={9000}; the code is the text between
									// "resultStatus={" and the item's last "}". An empty result
									// string leads to no action.
									if (!strRet.isEmpty()) {
										String[] strArr = strRet.split(";");

										for (String strItem : strArr) {
											if (strItem.startsWith("resultStatus")) {
												int iStart = strItem.indexOf("resultStatus={")
														+ "resultStatus={"
																.length();
												int iEnd = strItem
														.lastIndexOf("}");
												strRetCode = strItem
														.substring(iStart,
																iEnd);
											}
											if (strItem.startsWith("result")) {
												int iStart = strItem
														.indexOf("result={")
														+ "result={".length();
												int iEnd = strItem
														.lastIndexOf("}");
												strItem.substring(iStart,
														iEnd);
											}
											if (strItem.startsWith("memo")) {
												int iStart = strItem
														.indexOf("memo={")
														+ "memo={".length();
												int iEnd = strItem
														.lastIndexOf("}");
												strItem.substring(iStart,
														iEnd);
											}
										}

										// 9000 closes the dialog and reports a finished
										// transaction; every other code trims the view stack, with
										// 8000 showing the processing tip and the rest the error
										// tip.
										if (strRetCode.equals("9000")) {
											AccountHelper.closeDialog();
											if (null != YeahPayAgency.getInstance()
													.getCallbackHandler())
												YeahPayAgency.getInstance()
														.getCallbackHandler()
														.transcationFinished(true);
										} else {
											AccountHelper.trimViewStack();
											if (strRetCode.equals("8000")) {
												Toast.makeText(
														YeahSDK.getActivity(),
														AccountHelper
																.getStringId("tip_pay_processing"),
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														YeahSDK.getActivity(),
														AccountHelper
																.getStringId("tip_pay_error"),
														Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
							};

							// The Alipay call returns its result string on this worker thread,
							// which posts it to mHandler.
							Runnable payRunnable = new Runnable() {

								public void run() {
									com.alipay.sdk.app.b alipay = new com.alipay.sdk.app.b(
											YeahSDK.getActivity());
									String strRet = alipay.a(payInfo, true);

									Message msg = new Message();
									msg.what = 1;
									msg.obj = strRet;
									mHandler.sendMessage(msg);
								}
							};
							new Thread(payRunnable).start();
						}
					}
				}
			}
		});
	}

	/**
	 * Reports true only when the response has show_payment equal to 1; a failed request or missing
	 * response gives false with no toast.
	 */
	public void detectPayCenter(final ShouldUsePayCenterCallbackHandler callback) {
		String body = buildParams("platform", YeahSDK.getPlatform());

		postWithToken("api/sdk/payment_detect", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (json == null) {
					callback.callback(false);
				} else {
					JSONObject response = json.optJSONObject("response");
					if (response != null) {
						callback.callback(response.optInt("show_payment", 0) == 1);
					} else {
						callback.callback(false);
					}
				}
			}
		});
	}

	/**
	 * Based on username alone, which login-type calls set and reset clears.
	 */
	public boolean isLoggedIn() {
		return username != null;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public int getUserType() {
		return userType;
	}

	public String getAccount() {
		return account;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Reports the balance times 100; optInt drops any fraction first, so a balance of 12.5 gives
	 * 1200.
	 */
	public void getBalance(final String userName,
			final IntCallbackHandler callback) {
		String body = buildParams("username", userName, "platform",
				YeahSDK.getPlatform());

		postWithToken("api/sdk/get_balance.html", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					JSONObject response = json.optJSONObject("response");
					callback.onCode(response.optInt("balance") * 100);
				}
			}
		});
	}

	/**
	 * Only a successful response is cached, so after a failure the next call asks the gateway
	 * again; a cached result is delivered synchronously, before this method returns.
	 */
	public void getPrepaidCards(final JsonCallbackHandler callback) {
		if (prepaidCards != null) {
			callback.onData(prepaidCards);
		} else {
			postWithToken("api/sdk/prepaid_cards", null, new JsonDataHandler() {

				@Override
				public void onJsonData(JSONObject json) {
					if (!isResponseError(json)) {
						prepaidCards = json.optJSONObject("response");
						callback.onData(prepaidCards);
					}
				}
			});
		}
	}

	/**
	 * Uses the same order endpoint as createOrder but sends card details with an empty subject,
	 * and passes amount exactly as given with no cents conversion.
	 */
	public void payByCard(final String cardType, final String cardName,
			final String amount, final String cardNo, final String cardPwd,
			PayParam payParam, final VoidCallbackHandler callback) {
		String body = buildParams("username", payParam.userName, "platform",
				YeahSDK.getPlatform(), "sid", payParam.serverId, "role_id",
				payParam.roleId, "rolename", payParam.roleName, "amount",
				amount, "subject", "", "order_type", payParam.orderType,
				"trade_type", cardType, "gateway", cardName, "card_no", cardNo,
				"card_pwd", cardPwd);

		postWithToken("api/sdk/payment/crtorder", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if (!isResponseError(json)) {
					callback.onDone();
				}
			}
		});
	}

	/***********************************************************************************************************************************************/

	@Override
	public void onReq(BaseReq req) {
		Log.d("kkkkk", "onReq: ");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("kkkkk2", "onResp: ");
		// Auth replies continue the sign-in that authWechat began; the pending callback and bind
		// details are read from fields because this call arrives separately from WeChat.
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp response = (SendAuth.Resp) resp;
			// errCode 0 is WeChat's success code; any other value fails and clears the pending
			// sign-in.
			if (response.errCode != 0) {
				if (wechatCallback != null) {
					wechatCallback.onToggle(false);
				}
				wechatBindParams = null;
				wechatCallback = null;

				Toast.makeText(YeahSDK.getActivity(),
						AccountHelper.getStringId("wechat_auth_error"),
						Toast.LENGTH_SHORT).show();
			} else {
				fetchWechatToken(response.code, new VoidCallbackHandler() {

					@Override
					public void onDone() {
						checkConnect(YeahSDK.THIRD_PARTY_WECHAT, wechatOpenId,
								new BoolResultHandler() {

									@Override
									public void onChanged(boolean bind) {
										// Same rule as authWeibo: binding is offered only for a
										// not-yet-connected id when bind details were supplied.
										if (bind || wechatBindParams == null) {
											loginWechatBound(null);
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													YeahSDK.getActivity());
											builder.setMessage(AccountHelper
													.getStringId("tip_bind_wechat"));
											builder.setPositiveButton(
													AccountHelper
															.getStringId("btn_bind_account_positive"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// wechatBindParams is read when the button is
															// pressed, so it must stay set until the user
															// decides.
															loginWechatBound(wechatBindParams);
														}
													});
											builder.setNegativeButton(
													AccountHelper
															.getStringId("btn_bind_account_negative"),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															loginWechatBound(null);
														}
													});
											builder.show();
										}
									}
								});
					}
				});
			}
		} else if (resp instanceof PayResp) { // wechat pay response
			int code = ((PayResp) resp).errCode;
			// On success the dialog is closed and a finished transaction is reported if a pay
			// callback is registered; any other code only trims the view stack.
			if (code == 0) {
				AccountHelper.closeDialog();
				if (null != YeahPayAgency.getInstance().getCallbackHandler())
					YeahPayAgency.getInstance().getCallbackHandler()
							.transcationFinished(true);
			} else {
				AccountHelper.trimViewStack();
			}
		} else if(resp instanceof SendMessageToWX.Resp){
			// The transaction was built in shareTo as "img<millis>|<platform value>", so the
			// second part picks the platform; any value other than WeChat Friend is reported as
			// WeChat Zone.
			String[] strArr =  resp.transaction.split("\\|");
			
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				if(strArr[1].equals(SharePlatformType.PlatformTypeWeChatFriend.getValue()))
					YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeChatFriend.getValue(), true, "OK" + resp.transaction +":"+strArr[1]);
				else
					YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeChatZone.getValue(), true, "OK" + resp.transaction +":"+strArr[1]);
				
			} else {
				if(strArr[1].equals(SharePlatformType.PlatformTypeWeChatFriend.getValue()))
					YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeChatFriend.getValue(), false, resp.errCode + ":" + resp.transaction +":"+strArr[1]);
				else
					YeahShareAgency.getInstance().getCallbackHandler().userShareSucceed(SharePlatformType.PlatformTypeWeChatZone.getValue(), false, resp.errCode + ":" + resp.transaction +":"+strArr[1]);
			}
		}
	}

	/***********************************************************************************************************************************************/
	public void setShareData(Bitmap bitmap, ShareParam shareParam) {
		// Must run before shareTo, which reads these static fields; the bitmap is not copied and
		// will be recycled by a WeChat share.
		shareBitmap = bitmap;
		shareTitle = shareParam.shareTitle;
		shareContent = shareParam.shareContent;
		shareUrl = shareParam.shareUrl;
		shareImageUrl = shareParam.imgUrl;
	}
	/**
	 * A bitmap counts as usable only when it is not null and not recycled.
	 */
	public boolean isBitmapValid(Bitmap b){
		if(b == null || b.isRecycled()){
			return false;
		}
		return true;
	}

	/**
	 * Sends the stored share data to one platform. WeChat shares send an image by path plus a
	 * small thumbnail and get their result in onResp. QQ shares send the local image with the QQ
	 * listeners above. Weibo shares send title, text, URL and the bitmap, falling back to text
	 * only where the checks require it.
	 */
	public void shareTo(final SharePlatformType platform) {
		
		switch (platform) {
			case PlatformTypeWeChatFriend:
			{
				//判断是否安装了微信客户端
				final IWXAPI msgApi =  YeahSDK.getWechatAPI();
				boolean closed = !msgApi.isWXAppInstalled() ||	 msgApi.getWXAppSupportAPI() < Build.MIN_SDK_INT;
				if (!closed) {
					// After an earlier WeChat share has recycled the bitmap, this share only logs
					// and sends nothing.
					if(!isBitmapValid(shareBitmap)){
						Log.d("yeahsdk", "bitmap has recycled ---");
					} else {
						WXImageObject imageObj = new WXImageObject();
						imageObj.setImagePath(shareImageUrl);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imageObj;
						
						// The 150×50 copy is cropped by compressBitmap to its top-left 50×50
						// square, since the shorter side sets the size.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 50, true);
						shareBitmap.recycle();
						msg.thumbData = compressBitmap(thumbBmp, false);
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Example transaction: "img1700000000000|" followed by the platform value
						// that onResp splits off.
						req.transaction = buildShareTransaction("img") + "|" + platform.getValue();
						req.message = msg;
						// WXSceneSession sends to a chat, while the Zone case below uses
						// WXSceneTimeline; otherwise the two cases build the same request.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						
						msgApi.sendReq(req);
					}
				} else {
					Toast.makeText(YeahSDK.getActivity(), "未安装微信或微信版本过低", Toast.LENGTH_LONG).show() ;
					return;
				}
			}
				
				break; 			
			case PlatformTypeWeChatZone:
			{
				//判断是否安装了微信客户端
				final IWXAPI msgApi =  YeahSDK.getWechatAPI();
				boolean closed = !msgApi.isWXAppInstalled() ||	 msgApi.getWXAppSupportAPI() < Build.MIN_SDK_INT;
				if (!closed) {
					if(!isBitmapValid(shareBitmap)){
						Log.d("yeahsdk", "bitmap has recycled ---");
					} else {
						WXImageObject imageObj = new WXImageObject();
						imageObj.setImagePath(shareImageUrl);
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imageObj;
						
						Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 50, true);
						shareBitmap.recycle();
						msg.thumbData = compressBitmap(thumbBmp, false);
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildShareTransaction("img") + "|" + platform.getValue();
						req.message = msg;
						
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						
						msgApi.sendReq(req);
					}
				} else {
					Toast.makeText(YeahSDK.getActivity(), "未安装微信或微信版本过低", Toast.LENGTH_LONG).show() ;
					return;
				}
			}
				
				break;
			case PlatformTypeQqFriend:
			case PlatformTypeQqZone:
			{			
				com.tencent.open.d.h.a().post(new Runnable() {
	                   public void run() {
	                      	Bundle params = new Bundle();
	                    	// Both QQ targets send req_type 5 and the local image path; Friend
	                    	// adds the app's package name and Zone adds cflag 1, and each gets its
	                    	// own listener.
	                    	switch (platform) {
	    						case PlatformTypeQqFriend:
	    							
					    			params.putInt("req_type", 5);
					    			params.putString("imageLocalUrl", shareImageUrl);
	    			            	params.putString("appName", YeahSDK.getActivity().getPackageName());
	    			            	
	    			            	YeahSDK.mTencent.a(YeahSDK.getActivity(),
					    						params, getQqFriendListener());
	    			            	
	    							break;
	    						case PlatformTypeQqZone:{
	    							ArrayList<String> fileList = new ArrayList<String>();
	    							fileList.add(shareImageUrl);
	    							
	    							params.putInt("req_type", 5);
	    							params.putInt("cflag", 1);
	    							Log.d("tttt", shareImageUrl);
	    							params.putString("imageLocalUrl", shareImageUrl);						
	    			               
	    							YeahSDK.mTencent.a(YeahSDK.getActivity(),
	    									params, getQqZoneListener());
	    	                        break;
	    						}
    							default:
	    							break;
	    					}
	                      	
                       }
	             });

	
			}
				break;		
			case PlatformTypeWeiboFriend:
			{
				com.sina.weibo.sdk.api.share.f mWeiboShareAPI= YeahSDK.getWeiboShareAPI();
				
				if (mWeiboShareAPI!=null) {
					// When this check fails only a toast appears; otherwise the image goes as JPEG
					// bytes, and a null bitmap gives null bytes from toJpegBytes.
					if (!mWeiboShareAPI.a()) {
						Toast.makeText(YeahSDK.getActivity(), "微博未安装", Toast.LENGTH_LONG).show();
					} else {
						Bundle param =new Bundle();
						
						Bitmap img = shareBitmap;
				        
						param.putString("shareTitle",shareTitle);
						param.putString("shareDesc", shareContent);
						param.putString("shareUrl", shareUrl);
						param.putString("share_from", "BelbeRio");
						param.putByteArray("shareImage", toJpegBytes(img));
				        mWeiboShareAPI.a(YeahSDK.getActivity(),param);	
					}
					 
				}
				
			}
				break;
			case PlatformTypeWeiboZone:
			{
				com.sina.weibo.sdk.api.share.f mWeiboShareAPI= YeahSDK.getWeiboShareAPI();
				
				if (mWeiboShareAPI!=null) {
					if (!mWeiboShareAPI.a()) {

					 
						TextObject mTextObject = new TextObject();
						// Title, content and URL are joined with two spaces, "T  C  U"; a null
						// field appears as the text "null".
						mTextObject.g = shareTitle+"  "+shareContent +"  "+shareUrl;
						 
						com.sina.weibo.sdk.api.b mWeiboMessage = new com.sina.weibo.sdk.api.b();
						mWeiboMessage.a = mTextObject;
						com.sina.weibo.sdk.api.share.i request = new com.sina.weibo.sdk.api.share.i();
				        // The current time in milliseconds is used as the request's a field.
				        request.a= String.valueOf(System.currentTimeMillis());
						request.c = mWeiboMessage;
						
						com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(YeahSDK.getActivity(), YeahSDK.getWeiboAppId(), YeahSDK.WEIBO_REDIRECT_URI, YeahSDK.WEIBO_SCOPE);
				         					         
				         mWeiboShareAPI.a(YeahSDK.getActivity(), request, authInfo, "", new c(){

								@Override
								public void a(com.sina.weibo.sdk.c.c arg0) {
									YeahLog.i("WeiboShareonWeiboException");
								}

								@Override
								public void a(Bundle arg0) {
									YeahLog.i("WeiboShareonComplete");
								}

								@Override
								public void a() {
									YeahLog.i("WeiboShareonCancel");
								}
			        			 
			        		 });
				         
					} else {
						 // These branches choose between text with image and text only; in the
						 // text-only case a toast explains that the client can share only text.
						 if (mWeiboShareAPI.b()) {
							/*微博客户端已经安装*/

							 if (mWeiboShareAPI.c() >= 10351) {
								/*微博客户端版本支持发送带多媒体的微博*/

								TextObject mTextObject = new TextObject();
								mTextObject.g = shareTitle+"  "+shareContent +"  "+shareUrl;
								
								ImageObject mImageObject = new ImageObject();
								mImageObject.a(shareBitmap);
								
								com.sina.weibo.sdk.api.b mWeiboMessage = new com.sina.weibo.sdk.api.b();
								mWeiboMessage.a = mTextObject;
								mWeiboMessage.b = mImageObject;
								
								com.sina.weibo.sdk.api.share.i request = new com.sina.weibo.sdk.api.share.i();
						        request.a= String.valueOf(System.currentTimeMillis());
								request.c = mWeiboMessage;
								mWeiboShareAPI.a(YeahSDK.getActivity(), request);
								
								
							} else {
								/*微博客户端版本不支持发送多媒体的微博*/
								Toast.makeText(YeahSDK.getActivity(), "您目前使用的微博app只能分享文本信息，如要分享图片+文本，请先升级微博app.", Toast.LENGTH_LONG).show();
								 
								TextObject mTextObject = new TextObject();
								mTextObject.g = shareTitle+"  "+shareContent +"  "+shareUrl;
								com.sina.weibo.sdk.api.a mWeiboMessage = new com.sina.weibo.sdk.api.a();
								mWeiboMessage.a = mTextObject;
								com.sina.weibo.sdk.api.share.g request = new com.sina.weibo.sdk.api.share.g();
						        request.a= String.valueOf(System.currentTimeMillis());
								request.c = mWeiboMessage;
								mWeiboShareAPI.a(YeahSDK.getActivity(), request);

		                     }
		                  } else {
			                  /*微博客户端不支持*/
			 				Toast.makeText(YeahSDK.getActivity(), "微博客户端不支持API", Toast.LENGTH_SHORT).show();
			                  }
		               }
					 
				}
				
			}
				break;
	
			default: 
				break;
		}
		
	}
    /**
     * Appends the current millisecond time to the type, "img1700000000000"; a null type gives just
     * the time.
     */
    private String buildShareTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    /**
     * Draws the top-left square whose side is the bitmap's shorter side onto an RGB_565 canvas
     * with no scaling and returns it as quality-100 JPEG bytes, recycling the source when cut is
     * true. Closing a ByteArrayOutputStream has no effect, so the loop returns on its first pass.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean cut) {
		int size;
		if (bitmap.getHeight() > bitmap.getWidth()) {
			size = bitmap.getWidth();
		} else {
			size = bitmap.getHeight();
		}
		while (true) {
			Bitmap bit = Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bit);
			canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), null);
			if (cut)
				bitmap.recycle();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bit.recycle();
			byte[] comPressedBmp = bos.toByteArray();
			try {
				bos.close();
				return comPressedBmp;
			} catch (Exception e) {
				size = bitmap.getHeight();
			}
		}
	}
    /**
     * Encodes the whole bitmap as quality-100 JPEG; it returns null when encoding throws, for
     * example on a null bitmap.
     */
    public  byte[] toJpegBytes(Bitmap bitmap) {
        byte[] bytes = null;

        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            bytes = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            com.sina.weibo.sdk.e.d.c("Weibo.ImageObject", "put thumb failed");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bytes;
    }

	/**************************************************************************************************************************************************/
	public void checkPaymentResult(final String orderNum,
			final ActivityCallbackHandler callback) {
		// Calls onStart when the result is 1 and onStop for any other value, a missing one (read
		// as 0) included; a failed request calls neither.
		String body = buildParams("order_num", orderNum);
		postWithToken("api/sdk/check_payment_result.html", body,
				new JsonDataHandler() {
					@Override
					public void onJsonData(JSONObject json) {
						if (!isResponseError(json)) {
							JSONObject response = json.optJSONObject("response");
							int result = response.optInt("result", 0);
							if (result == 1) {
								callback.onStart();
							} else {
								callback.onStop();
							}
						}
					}
				});
	}

	public void detectAntiAddiction(final VoidCallbackHandler callback) {
		// A null sessionId goes as an empty value, so without a login the gateway gets
		// session_id=.
		String body = buildParams("session_id", sessionId);

		postWithToken("api/sdk/anti_addiction/detect.html", body,
				new JsonDataHandler() {

					@Override
					public void onJsonData(JSONObject json) {
						if (!isResponseError(json)) {
							JSONObject response = json.optJSONObject("response");
							// onDone fires only when show is 1; otherwise, and on failure, nothing
							// is called.
							if (response.optInt("show") == 1) {
								callback.onDone();
							}
						}
					}
				});

	}

	/**
	 * Asks for the anti-addiction status, then fetches the profile to choose one contact value:
	 * mobile first, then email, then username, or null if all are empty. A passed check (is_pass
	 * 1) sends that value with the real name and ID card number; otherwise only the value is sent.
	 */
	public void getAntiAddictionInfo(final OrderCallbackHandler callback) {
		String body = buildParams("session_id", sessionId);

		postWithToken("api/sdk/anti_addiction/detect.html", body,
				new JsonDataHandler() {

					@Override
					public void onJsonData(JSONObject json) {
						if (!isResponseError(json)) {
							JSONObject response = json.optJSONObject("response");
							final int isPass = response.optInt("is_pass");
							
							final String realName = response.optString("realname");
							final String idCard = response.optString("identity_card");
							
							fetchCurrentUserProfile(new ShareCallbackHandler()  {
								
								@Override
								public void onComplete(String userName, String mobile, String email) {
									String mobileString = null;
									if(mobile == null ||mobile.equals("")) {
										if(email == null || email.equals("")) {
											if(userName == null || userName.equals("")) {
												mobileString = null;
											} else {
												mobileString = userName;
											}
										} else {
											mobileString = email;
										}
									} else {
										mobileString = mobile;
									}
									if (isPass == 1) {
										callback.onResult(mobileString, realName,idCard);
									} else {
										callback.onMessage(mobileString);
									}
								} 
							});
							
						}
					}
				});
	}

	public void createAntiAddiction(String realName, String ID,
			final ToggleCallbackHandler callback) {
		// Submits real-name details for the signed-in session; is_pass 1 leads to onOpen and any
		// other value to onClose, while a failed request calls neither.
		String body = buildParams("session_id", sessionId, "identity_card", ID,
				"realname", realName);

		postWithToken("api/sdk/anti_addiction/create.html", body,
				new JsonDataHandler() {

					@Override
					public void onJsonData(JSONObject json) {
						if (!isResponseError(json)) {
							JSONObject response = json.optJSONObject("response");
							if (response.optInt("is_pass") == 1) {
								callback.onOpen();
							} else {
								callback.onClose();
							}
						}
					}
				});
	}

	public void submitUserData(UserParam userParam,
			final TwoWayCallbackHandler callback) {
		// Posts the game role's details under the signed-in user; all values go as form fields,
		// with nulls sent empty.
		String body = buildParams("sid", userParam.serverId, "username",
				userParam.userName, "role_id", userParam.roleId, "rolename",
				userParam.roleName, "lv", userParam.roleLevel, "vip_flag",
				userParam.vipLevel, "power", userParam.power, "sex",
				userParam.sex, "realm", userParam.realm, "gold", userParam.gold);

		postWithToken("api/sdk/logingame", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				// isResponseError has already toasted a server message or network error, so the
				// caller gets a fixed text here.
				if(isResponseError(json)) {
					callback.onError("submitUserData msg error, network error");
				} else {
					int code = json.optInt("error_code");
					String msg = json.optString("error_msg");
					if (code == 200) {
						callback.onSuccess("submitUserData " + code + "|" + msg);
					} else {
						callback.onError("submitUserData " + code + "|" + msg);
					}
				}
			}
		});

	}
	
	/**
	 * Reports an app start to the gateway with no body; the outcome is only written to the log and
	 * nothing is returned to the caller.
	 */
	public void submitStartData() {
		String body = null;

		postWithToken("api/sdk/phone_connect", body, new JsonDataHandler() {

			@Override
			public void onJsonData(JSONObject json) {
				if(isResponseError(json)){
					YeahLog.e("submitStartData msg error, network error");
				} else {
					int code = json.optInt("error_code");
					String msg = json.optString("error_msg");
					if (code == 200) {
						YeahLog.i("submitStartData " + code + "|" + msg);
					} else {
						YeahLog.e("submitStartData " + code + "|" + msg);
					}
				}
			}
		});

	}

}
