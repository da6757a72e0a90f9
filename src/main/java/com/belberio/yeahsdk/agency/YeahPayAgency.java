/*
 * Runs an in-app payment flow: a pay-center screen lists payment methods, and each choice either
 * creates an order and opens its pay URL (in an embedded WebView or through an ACTION_VIEW
 * intent), or checks the user's coin balance and routes to a prepaid-card recharge screen or a
 * coin-balance screen. Screens are pushed and popped through AccountHelper, and the recharge,
 * picker and balance screens share data through the singleton's fields: the picker stores the
 * chosen gateway, face value and validation patterns that the recharge button reads, and the
 * recharge stores the balance before recharge that the balance screen compares against. Completed
 * payments are reported to the registered PayAgencyCallbackHandler with transcationFinished(true).
 */
package com.belberio.yeahsdk.agency;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.yeahsdk.AccountHelper;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.agency.adapter.PickCardAdapter;
import com.belberio.yeahsdk.handler.ActivityCallbackHandler;
import com.belberio.yeahsdk.handler.IntCallbackHandler;
import com.belberio.yeahsdk.handler.JsonCallbackHandler;
import com.belberio.yeahsdk.handler.PairCallbackHandler;
import com.belberio.yeahsdk.handler.PayAgencyCallbackHandler;
import com.belberio.yeahsdk.handler.ShouldUsePayCenterCallbackHandler;
import com.belberio.yeahsdk.handler.VoidCallbackHandler;
import com.belberio.yeahsdk.itools.YeahLog;
import com.belberio.yeahsdk.param.PayParam;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton whose fields carry state between screens, so a second flow started before
 * the first ends reads and overwrites the same card selection and balance values.
 */
public class YeahPayAgency {
	/**
	 * Created lazily in getInstance, which is synchronized so concurrent first calls still get one
	 * instance.
	 */
	private static  YeahPayAgency _instance = null;
	/**
	 * Set by setCallbackHandler and may stay null; each place in this class that reports a
	 * finished payment checks it before calling.
	 */
	private PayAgencyCallbackHandler _payAgencyCallbackHandler;
	private YeahPayAgency(){
		
	}

	public static synchronized YeahPayAgency getInstance(){
		if(_instance == null){
			_instance = new YeahPayAgency();
		}
		return _instance;
	}

	/**
	 * Gateway of the card chosen in the picker, sent to payByCard as the card type.
	 */
	private String _cardType = "";
	/**
	 * Face value string taken from the selected card's price_list, for example "50", and sent to
	 * payByCard.
	 */
	private String _cardValue = "";
	/**
	 * Taken from card_regular[0]; the whole trimmed card number must match it.
	 */
	private String _numberRegExp = "";
	/**
	 * Taken from card_regular[1]; the whole trimmed card password must match it.
	 */
	private String _passwordRegExp = "";
	/**
	 * Label of the form name + " - " + value + unit, which the picker's OK button writes into the
	 * recharge screen's value field; reset to "" each time the picker opens.
	 */
	private String _cardTitle = "";
	/**
	 * Card object chosen in the picker; the price-list click handler reads price_list, name, unit
	 * and ratio from it.
	 */
	private JSONObject _selectedCard = null;
	/**
	 * Cards of the requested type from the latest getPrepaidCards reply; card-list row ids are
	 * indexes into it.
	 */
	private JSONArray _prepaidCards = null;
	/**
	 * Balance saved when a card recharge is submitted; a balance fetched later that is above it
	 * counts as the recharge having been credited.
	 */
	private int _curYCoin = 0;
	/**
	 * True while the balance screen should show the recharge-pending tip; cleared once a fetched
	 * balance exceeds _curYCoin.
	 */
	private boolean _afterRecharge = false;
	
	/**
	 * Builds the screen for confirming an order paid outside the app. Its button asks
	 * checkPaymentResult about orderId: the onStart branch closes the dialog and reports success,
	 * and the onStop branch shows the pay-error toast and pops one view.
	 */
	private void showCheckPaymentDialog(final String orderId) {
		View checkPaymentView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_check_payment"));
		Button btnCheck = (Button) checkPaymentView.findViewById(AccountHelper.getViewId("btnCheck"));
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YeahUserManager.getInstance().checkPaymentResult(orderId, new ActivityCallbackHandler() {
					@Override
					public void onStart() {
						AccountHelper.closeDialog();
						if (_payAgencyCallbackHandler != null) {
							_payAgencyCallbackHandler.transcationFinished(true);
						}
					}

					@Override
					public void onStop() {
						Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_pay_error"), Toast.LENGTH_SHORT).show();
						AccountHelper.popView();
					}
				});
			}
		});
	}
	private class JavascriptBridge {
		// Only a page of the pay page's own host may end the payment, not a page that it leads to.
		private final WebView webView;
		private final String payHost;

		JavascriptBridge(WebView webView, String payUrl) {
			this.webView = webView;
			// The host is fixed from the first pay URL; later navigations in the same WebView do
			// not change it.
			this.payHost = Uri.parse(payUrl).getHost();
		}

		/**
		 * When success is true, closes the whole dialog and reports success; otherwise pops only
		 * one view and does not notify the callback.
		 */
		@JavascriptInterface
		public void dismissDialog(final boolean success) {
			Log.d("yeahsdk", "dismissDialog: "+ success);
			YeahSDK.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// WebView.getUrl must be read on the UI thread, which is why this check sits
					// inside the Runnable; String.valueOf turns a null URL into the text "null" so
					// Uri.parse never receives null.
					if (!TextUtils.equals(payHost, Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
						return;
					}
					if (success) {
						AccountHelper.closeDialog();
						if (_payAgencyCallbackHandler != null) {
							_payAgencyCallbackHandler.transcationFinished(true);
						}
					}
					else AccountHelper.popView();
				}
			});
		}

		/**
		 * Lets the page step back one screen without ending the payment or notifying the callback.
		 */
		@JavascriptInterface
		public void popView() {
			YeahSDK.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AccountHelper.popView();
				}
			});
		}
	}

	/**
	 * Pushes a screen whose WebView loads the pay URL; the page itself ends the payment through
	 * the JavascriptBridge, not through any callback in this method.
	 */
	private void showBrowserDialog(String url) {
		Log.d("fuck -- ", "showBrowserDialog: "+ url);
		View browserView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_browser"));
		ImageView imgBack = (ImageView) browserView.findViewById(AccountHelper.getViewId("imgBack"));
		final WebView webView = (WebView) browserView.findViewById(AccountHelper.getViewId("webView"));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.popView();
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The bridge keeps the initial url so dismissDialog can compare the current page's host
		// against it.
		webView.addJavascriptInterface(new JavascriptBridge(webView, url), "YeahSDK");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Focus is requested again after each page load so form fields on the new page can
				// receive keyboard input.
				webView.requestFocus();
				webView.requestFocusFromTouch();
			}
		});
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.loadUrl(url);
	}
	/**
	 * Entry point of the flow. Returns at once when payParam.checkParam() fails; otherwise closes
	 * any open dialog, inflates the portrait or landscape layout, fills in product, price and
	 * account, hides the methods payParam disables and wires each method's button.
	 */
	public void showPayCenterDialog(final PayParam payParam) {
		Log.d("fuck", "showPayCenterDialog: fkk");
		if (!payParam.checkParam()) {
			return;
		}
		AccountHelper.closeDialog();
		View payCenterView;
		// 1 is Configuration.ORIENTATION_PORTRAIT; every other value, including undefined, uses
		// the landscape layout.
		if (YeahSDK.getActivity().getResources().getConfiguration().orientation == 1) {
			payCenterView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_pay_center_portrait"));
		} else {
			payCenterView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_pay_center_landscape"));
		}

		ImageView imgBack = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgBack"));
		TextView appNamePickCard = (TextView) payCenterView.findViewById(AccountHelper.getViewId("textProductName"));
		TextView productPrice = (TextView) payCenterView.findViewById(AccountHelper.getViewId("textPrice"));
		TextView username = (TextView) payCenterView.findViewById(AccountHelper.getViewId("textUserName"));
				
		ImageView imageUnionpay = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgUnionPay"));
		ImageView imgAlipay = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgAlipay"));
		ImageView imgWechat = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgWechat"));
		ImageView imgTenpay = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgTenpay"));
		ImageView imgPhone = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgPhone"));
		ImageView imgGame = (ImageView) payCenterView.findViewById(AccountHelper.getViewId("imgGame"));

		View alipayLayout = payCenterView.findViewById(AccountHelper.getViewId("alipayLayout"));
		View wechatLayout = payCenterView.findViewById(AccountHelper.getViewId("wechatLayout"));
		View tenpayLayout = payCenterView.findViewById(AccountHelper.getViewId("tenpayLayout"));
		View unionpayLayout = payCenterView.findViewById(AccountHelper.getViewId("unionpayLayout"));
		View phoneLayout = payCenterView.findViewById(AccountHelper.getViewId("phoneLayout"));
		View gameLayout = payCenterView.findViewById(AccountHelper.getViewId("gameLayout"));

		TextView tvCustomerService = (TextView) payCenterView.findViewById(AccountHelper.getViewId("textCustomerService2"));
		tvCustomerService.setText(YeahSDK.serviceDes);
		appNamePickCard.setText(payParam.productName);
		DecimalFormat df = new DecimalFormat("0.00");
		// price must be an integer string counted in hundredths of the shown amount, or
		// Integer.valueOf throws NumberFormatException. Example: "1999" / 100.0 = 19.99, shown as
		// "19.99" followed by the price_unit string.
		productPrice.setText(String.format("%s%s", df.format(Integer.valueOf(payParam.price)/100.0), AccountHelper.getString2("price_unit")));
		// When no one is logged in, the name field is removed from the layout rather than left
		// blank.
		if (YeahUserManager.getInstance().isLoggedIn()) {
			username.setText(YeahUserManager.getInstance().getAccount());
		} else {
			username.setVisibility(View.GONE);
		}
		// Each hide flag removes its method's whole row with GONE, so the remaining rows close up.
		if (payParam.isHideAlipay){
			alipayLayout.setVisibility(View.GONE);
		}
		if (payParam.isHideWechat){
			wechatLayout.setVisibility(View.GONE);
		}
		if (payParam.isHideTenpay){
			tenpayLayout.setVisibility(View.GONE);
		}
		if (payParam.isHideUnionpay){
			unionpayLayout.setVisibility(View.GONE);
		}
		if (payParam.isHidePhone){
			phoneLayout.setVisibility(View.GONE);
		}
		if (payParam.isHideCard){
			gameLayout.setVisibility(View.GONE);
		}

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.popView();
			}
		});

		imgAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null value the click does nothing; otherwise the URL opens in the in-app
				// browser, the same way as for THIRD_PARTY_TENPAY and THIRD_PARTY_UNIONPAY.
				YeahUserManager.getInstance().createOrder(YeahSDK.THIRD_PARTY_ALIPAY, payParam, new PairCallbackHandler() {
					@Override
					public void onPairResult(String key, String value) {
						if (value != null) {
							//key : orderId value : payUrl
							showBrowserDialog(value);
						}
					}
				});
			}
		});

		imgWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This method leaves the app instead of using the in-app browser: the
				// check-payment screen for the order id is built first, then the pay URL is handed
				// to whichever activity handles ACTION_VIEW.
				YeahUserManager.getInstance().createOrder(YeahSDK.THIRD_PARTY_WECHAT, payParam, new PairCallbackHandler() {
					@Override
					public void onPairResult(String key, String value) {
						if (value != null) {
							//key : orderId value : payUrl
							showCheckPaymentDialog(key);
							// startActivity throws ActivityNotFoundException when no installed app
							// handles the URL; the catch turns that into the wechat_unavailable
							// toast and leaves the check-payment screen in place.
							try {
								Intent action = new Intent(Intent.ACTION_VIEW);
								action.setData(Uri.parse(value));
								YeahSDK.getActivity().startActivity(action);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("wechat_unavailable"), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});

		imgTenpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YeahUserManager.getInstance().createOrder(YeahSDK.THIRD_PARTY_TENPAY, payParam, new PairCallbackHandler() {
					@Override
					public void onPairResult(String key, String value) {
						if (value != null) {
							//key : orderId value : payUrl
							showBrowserDialog(value);
						}
					}
				});
			}
		});

		imageUnionpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YeahUserManager.getInstance().createOrder(YeahSDK.THIRD_PARTY_UNIONPAY, payParam, new PairCallbackHandler() {
					@Override
					public void onPairResult(String key, String value) {
						if (value != null) {
							//key : orderId value : payUrl
							showBrowserDialog(value);
						}
					}
				});

			}
		});

		imgPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.print("imgPhone");
				// Balance and price are compared in the same integer units. Example: with price
				// "1000", a balance of 600 opens the recharge screen, and a balance of 1000 or
				// more opens the coin screen with single purchase shown.
				YeahUserManager.getInstance().getBalance(payParam.userName, new IntCallbackHandler() {
					@Override
					public void onCode(int code) {
						if (code < Integer.valueOf(payParam.price)) {
							showRechargeDialog(YeahSDK.THIRD_PARTY_YEEPAY, code, payParam, false);
						}else {
							showYCoinDailog(YeahSDK.THIRD_PARTY_YEEPAY, code, payParam, false);
						}
					}
				});
			}
		});

		imgGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.print("imgGame");
				// Same balance routing as the phone button, with THIRD_PARTY_YEEPAY_CARD as the
				// pay type, which later selects the game-card title and the card list keyed by
				// that type.
				YeahUserManager.getInstance().getBalance(payParam.userName, new IntCallbackHandler() {
					@Override
					public void onCode(int code) {
						if (code < Integer.valueOf(payParam.price)) {
							showRechargeDialog(YeahSDK.THIRD_PARTY_YEEPAY_CARD, code, payParam, false);
						}else {
							showYCoinDailog(YeahSDK.THIRD_PARTY_YEEPAY_CARD, code, payParam, false);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Recharge screen for a prepaid card of payType. rechargeLater is true when it is opened from
	 * the coin screen's continue button, in which case it is shown through switchView; from the
	 * pay center it is inflated. The value field opens the picker, and OK checks the inputs
	 * against the picker's stored patterns before calling payByCard.
	 */
	public void showRechargeDialog(final String payType, final int yCoin, final PayParam payParam, boolean rechargeLater) {
		View rechargeView;
		if (rechargeLater)
			rechargeView = AccountHelper.switchView(AccountHelper.getLayoutId("yw_layout_recharge"));
		else 
			rechargeView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_recharge"));
		
		ImageView imgBack = (ImageView) rechargeView.findViewById(AccountHelper.getViewId("imgBack"));
		Button btnOK = (Button) rechargeView.findViewById(AccountHelper.getViewId("btnOK"));
		final EditText editCardPassword = (EditText) rechargeView.findViewById(AccountHelper.getViewId("editCardPassword"));
		final EditText editCardNumber = (EditText) rechargeView.findViewById(AccountHelper.getViewId("editCardNumber"));
		final TextView editConsumeValue = (TextView) rechargeView.findViewById(AccountHelper.getViewId("editConsumeValue"));
    	TextView title = (TextView) rechargeView.findViewById(AccountHelper.getViewId("textTitle"));
		TextView priceTip = (TextView) rechargeView.findViewById(AccountHelper.getViewId("textPriceTip"));
		title.setText(payType.equals(YeahSDK.THIRD_PARTY_YEEPAY)
				? AccountHelper.getString2("title_iphone_card_recharge")
				: AccountHelper.getString2("title_game_card_recharge"));
		// Shows the current balance and the shortfall, never below zero. Example: price 1000 and
		// yCoin 300 give 3.0 and 7.0; yCoin 1500 gives 15.0 and max(0, -5.0) = 0.0.
		priceTip.setText(String.format(AccountHelper.getString2("tip_cur_price"), yCoin/100.0f, Math.max(0, (Integer.valueOf(payParam.price) - yCoin) /100.0f)));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.popView();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order value, number, password, and only the first failure is
				// toasted; the value field stays empty until the picker's OK button fills it.
				String cardValue = editConsumeValue.getText().toString();
				String cardNumber = editCardNumber.getText().toString().trim();
				String cardPass = editCardPassword.getText().toString().trim();
				if (cardValue.equals("")) {
					Toast.makeText(YeahSDK.getActivity(), AccountHelper.getString2("tip_card_type"), Toast.LENGTH_SHORT).show();
				} else {
					// The pattern is compiled at click time from _numberRegExp, so it follows the
					// last card picked; matches() requires the entire number to fit, not just part
					// of it.
					Pattern pattern = Pattern.compile(_numberRegExp);
					Matcher matcher  = pattern.matcher(cardNumber);
					if (cardNumber.equals("") || !matcher.matches()) {
						Toast.makeText(YeahSDK.getActivity(), AccountHelper.getString2("tip_card_number"), Toast.LENGTH_SHORT).show();
					} else {
						pattern = Pattern.compile(_passwordRegExp);
						matcher  = pattern.matcher(cardPass);
						if (cardPass.equals("") || !matcher.matches()) {
							Toast.makeText(YeahSDK.getActivity(), AccountHelper.getString2("tip_card_password"), Toast.LENGTH_SHORT).show();
						} else {
							// Saved before payByCard so the next coin screen can tell whether the
							// balance has grown since this recharge.
							_curYCoin = yCoin;
							// When payByCard completes, the balance is fetched again and the coin
							// screen opens with afterRecharge true.
							YeahUserManager.getInstance().payByCard(payType, _cardType, _cardValue, cardNumber, cardPass, payParam,  new VoidCallbackHandler() {
								@Override
								public void onDone() {
									YeahUserManager.getInstance().getBalance(payParam.userName, new IntCallbackHandler() {
										@Override
										public void onCode(int code) {
											showYCoinDailog(payType, code, payParam, true);
										}
									});
								}
							});
						}
					}
				}
			}
		});
		editConsumeValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored when payType is empty; otherwise the tapped field is passed as
				// the anchor so the picker's OK button can write the chosen label back into it.
				if(!payType.equals("")) {
					showPickerDialog(payType, v);
				}
			}
		});
	}
	
	/**
	 * Card picker: loads the card list for cardType; choosing a card fills the price list, and
	 * choosing a price stores the selection in the singleton fields and shows the credited amount.
	 * Both lists click their first row programmatically, so a card and a price are preselected
	 * once the data arrives.
	 */
	public void showPickerDialog(final String cardType, final View anchorView) {
		final View pickerView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_pick_card"));
		ImageView imgBack = (ImageView) pickerView.findViewById(AccountHelper.getViewId("imgBack"));
		Button btnOK = (Button) pickerView.findViewById(AccountHelper.getViewId("btnOK"));
		final TextView rechargePriceTip = (TextView) pickerView.findViewById(AccountHelper.getViewId("textRechargePriceTip"));
		final ListView listCards = (ListView) pickerView.findViewById(AccountHelper.getViewId("listViewCards"));
		final ListView listPrice = (ListView) pickerView.findViewById(AccountHelper.getViewId("listViewPrice"));
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.popView();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The anchor is the value field itself, and View.findViewById returns the view
				// itself when its id matches, so the label goes into that field.
				AccountHelper.popView();
				TextView cardValue = (TextView) anchorView.findViewById(AccountHelper.getViewId("editConsumeValue"));
				cardValue.setText(_cardTitle);
			}
		});
		// Cleared so a label from an earlier picker session is not written back if no price is
		// selected this time.
		_cardTitle = "";
		YeahUserManager.getInstance().getPrepaidCards(new JsonCallbackHandler() {
			@Override
			public void onData(JSONObject data) {
				// The reply maps each card type to an array of cards; a missing or empty array
				// leaves both lists empty and only logs.
				_prepaidCards = data.optJSONArray(cardType);
				if(_prepaidCards == null || _prepaidCards.length() <= 0) {
					YeahLog.i("PayAgencyxie lao keng wo|cardType is null");
				} else {
					ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
					for(int i=0; i<_prepaidCards.length(); i++) {
						JSONObject cardObj = _prepaidCards.optJSONObject(i);
						HashMap<String, String>map = new HashMap<String, String>();
						// The row id is the index into _prepaidCards and is read back on click to
						// find the card object.
						map.put("id", String.valueOf(i));
						map.put("name", cardObj.optString("name"));
						listData.add(map);
					}
					final PickCardAdapter adapter = new PickCardAdapter(YeahSDK.getActivity(), listData);
					listCards.setAdapter(adapter);
					listCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							adapter.setSelectedIndex(position);
							int count = parent.getCount();
							// ListView keeps child views only for visible rows, so adapter
							// position i maps to child i - firstVisible, and rows off screen give
							// null and are skipped. Example: with row 3 first visible, a click at
							// position 5 highlights child 2.
							int iVisiblePosition = listCards.getFirstVisiblePosition();
							for (int i = 0; i < count && count > 0; i++){
								View item = parent.getChildAt(i - iVisiblePosition );
								if (item != null) {
									if (i == position) {
										item.setBackgroundColor (Color.rgb(0xA5,0xD7,0x3C));
									} else {
										item.setBackgroundColor (Color.TRANSPARENT);
									}
								}
							}
							@SuppressWarnings("unchecked")
							HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(position); 
							// Copies the gateway and both validation patterns into the shared
							// fields that the recharge OK button reads; card_regular holds the
							// number pattern at index 0 and the password pattern at index 1.
							_selectedCard = _prepaidCards.optJSONObject(Integer.valueOf(data.get("id")));
							_cardType = _selectedCard.optString("gateway");
							_numberRegExp = _selectedCard.optJSONArray("card_regular").optString(0);
							_passwordRegExp = _selectedCard.optJSONArray("card_regular").optString(1);
							// Prices
							ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
							// Each price row's label is the face value followed by the card's
							// unit, and its id is the index into price_list.
							JSONArray priceList = _selectedCard.optJSONArray("price_list");
							for (int i = 0; i < priceList.length(); i++) {
								HashMap<String, String>map = new HashMap<String, String>();
								map.put("id", String.valueOf(i));
								map.put("name", priceList.optString(i) + _selectedCard.optString("unit"));
								listData.add(map);
							}
							final PickCardAdapter adapter = new PickCardAdapter(YeahSDK.getActivity(), listData);
							listPrice.setAdapter(adapter);
							listPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									adapter.setSelectedIndex(position);
									int count = parent.getCount();
									int iVisiblePosition = listPrice.getFirstVisiblePosition();
									for (int i = 0; i < count && count > 0; i++){
										View item = parent.getChildAt(i - iVisiblePosition );
										if (item != null) {
											if (i == position) {
												item.setBackgroundColor (Color.rgb(0xA5,0xD7,0x3C));
											} else {
												item.setBackgroundColor (Color.TRANSPARENT);
											}
										}
									}
									JSONArray priceList = _selectedCard.optJSONArray("price_list");
									@SuppressWarnings("unchecked")
									HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(position); 
									// Stores the face value string and the label that the picker's
									// OK button will copy.
									_cardValue = priceList.optString(Integer.valueOf(data.get("id")));
									_cardTitle = _selectedCard.optString("name") + " - " + _cardValue + _selectedCard.optString("unit"); 
									// get money
									double rechargePrice = _selectedCard.optDouble("ratio") * Double.valueOf(_cardValue);
									// The credited amount is ratio times face value. Example:
									// ratio 0.9 and value "50" give 45.0, formatted by
									// tip_get_money.
									rechargePriceTip.setText(String.format(AccountHelper.getString2("tip_get_money"), rechargePrice));
								}
							});
							// Clicking the first price at once gives each card choice a default
							// value, label and credited-amount tip.
							listPrice.performItemClick(listPrice.getChildAt(0), 0, listPrice.getItemIdAtPosition(0));
						}
					});
					// Preselects the first card, which in turn preselects its first price.
					listCards.performItemClick(listCards.getChildAt(0), 0, listCards.getItemIdAtPosition(0));
				}
			}
			
		});
	}
	
	/**
	 * Coin balance screen. It is shown through switchView only when the pending-recharge state
	 * survives the check below; otherwise it is inflated. Single purchase appears when the balance
	 * covers the price, continue recharge reopens the recharge screen, and refresh fetches the
	 * balance again and updates the texts in place.
	 */
	public void showYCoinDailog(final String payType, final int yCoin, final PayParam payParam, boolean afterRecharge) {
		_afterRecharge = afterRecharge;
		// A balance above the one saved at recharge time counts as the card already credited, so
		// the pending state is dropped. Example: _curYCoin 300 with yCoin 800 gives false; yCoin
		// 300 keeps the flag.
		if (yCoin > _curYCoin)
			_afterRecharge = false;
		View coinView;
		if (_afterRecharge)
			coinView = AccountHelper.switchView(AccountHelper.getLayoutId("yw_layout_ycoin"));
		else
			coinView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_ycoin"));
		final ImageView imgBack = (ImageView) coinView.findViewById(AccountHelper.getViewId("imgBack"));
		final TextView balanceStatusText = (TextView) coinView.findViewById(AccountHelper.getViewId("textBalanceStatusTip"));
		final TextView afterRechargeText = (TextView) coinView.findViewById(AccountHelper.getViewId("textAfterRechargeTip"));
		final Button singlePurchaseButton = (Button) coinView.findViewById(AccountHelper.getViewId("btnSinglePurchase"));
		final Button continueRechargeButton = (Button) coinView.findViewById(AccountHelper.getViewId("btnContinueRecharge"));
		final TextView refreshYCoinText = (TextView) coinView.findViewById(AccountHelper.getViewId("textRefreshYCoin"));
    	TextView titlePayCenter = (TextView) coinView.findViewById(AccountHelper.getViewId("rechargeResultTitle"));
		titlePayCenter.setText(payType.equals(YeahSDK.THIRD_PARTY_YEEPAY)
				? AccountHelper.getString2("title_iphone_card_recharge")
				: AccountHelper.getString2("title_game_card_recharge"));
		balanceStatusText.setText(String.format(AccountHelper.getString2("tip_cur_price"), yCoin/100.0f, Math.max(0, (Integer.valueOf(payParam.price) - yCoin) /100.0f)));
		// Reads the afterRecharge parameter, not the adjusted _afterRecharge field; the refresh
		// handler below reads the field.
		if (afterRecharge)
			afterRechargeText.setText(AccountHelper.getString2("tips_recharge_later"));
		else
			afterRechargeText.setText(yCoin >= Integer.valueOf(payParam.price)?AccountHelper.getString2("tip_balance_full"):AccountHelper.getString2("tip_balance_lack"));
		// The purchase button is hidden when the balance is short, for example 600 against a price
		// of 1000.
		if (yCoin < Integer.valueOf(payParam.price)) {
			singlePurchaseButton.setVisibility(View.GONE);
		}
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountHelper.popView();
			}
		});
		singlePurchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pays from the coin balance; the reply pair is not read, and the dialog closes
				// and success is reported whenever this callback runs.
				YeahUserManager.getInstance().createOrder(YeahSDK.THIRD_PARTY_YCOIN, payParam, new PairCallbackHandler() {
					@Override
					public void onPairResult(String key, String value) {
						//key : orderId value : payUrl
						AccountHelper.closeDialog();
						if (_payAgencyCallbackHandler != null) {
							_payAgencyCallbackHandler.transcationFinished(true);
						}
					}
				});
				
			}
		});
		continueRechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the balance this screen was built with, and true so the recharge screen
				// is shown through switchView.
				showRechargeDialog(payType, yCoin, payParam, true);
			}
		});
		refreshYCoinText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fetches the balance again and redraws this screen's texts and purchase button
				// without building a new screen.
				YeahUserManager.getInstance().getBalance(payParam.userName, new IntCallbackHandler() {
					@Override
					public void onCode(int code) {
						// Same credited check as on entry, against the balance saved at the last
						// recharge; here the flag can only be cleared, never set again.
						if (code > _curYCoin)
							_afterRecharge = false;
						balanceStatusText.setText(String.format(AccountHelper.getString2("tip_cur_price"), code/100.0f, Math.max(0, (Integer.valueOf(payParam.price) - code) /100.0f)));
						if (_afterRecharge)
							afterRechargeText.setText(AccountHelper.getString2("tips_recharge_later"));
						else
							afterRechargeText.setText(code >= Integer.valueOf(payParam.price)?AccountHelper.getString2("tip_balance_full"):AccountHelper.getString2("tip_balance_lack"));
						// Unlike the entry path, this also makes the button visible again once the
						// balance covers the price.
						if (code < Integer.valueOf(payParam.price)) {
							singlePurchaseButton.setVisibility(View.GONE);
						} else {
							singlePurchaseButton.setVisibility(View.VISIBLE);
						}
					}
				});
				
			}
		});
	}

	/**
	 * This handler receives transcationFinished(true) when a payment completes; null turns
	 * notifications off.
	 */
	public  void setCallbackHandler(PayAgencyCallbackHandler handler){
		_payAgencyCallbackHandler = handler;
	}

	public  PayAgencyCallbackHandler getCallbackHandler(){
		return _payAgencyCallbackHandler;
	}
	
	/**
	 * Delegates entirely to YeahUserManager.detectPayCenter with the same handler.
	 */
	public void shouldUsePayCenter(ShouldUsePayCenterCallbackHandler handler) {
		YeahUserManager.getInstance().detectPayCenter(handler);
	}

	protected void alipayFinishWebToPayAgency(String userName,  String nMRequestID, String tradeNO) {
	}
}
