/*
 * Opens the pay center by registering a user and calling Sdk.pay for a price of 6. Each test then
 * works one payment way against the gateway on loopback port 18088. Results are read from the
 * dialog's views, toasts, started intents and WebView URLs. payResults installs a handler on the
 * pay agency that records each transcationFinished value, so it must be called before the purchase
 * it observes. gateway.setBalance changes the balance that the next refresh or card screen reads.
 */
package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belberio.plugin.Sdk;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.handler.PairCallbackHandler;
import com.belberio.yeahsdk.param.PayParam;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sdk.pay, the pay center and the card screens, with the gateway's billing answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayCenterTest extends GameTestSupport {

    private void openPayCenter(String user) {
        // Registering first gives the gateway the account the pay center displays; the center
        // counts as open once the Alipay button shows.
        register(user, "pw");
        Sdk.pay(6, 101, "钻石", "z1", user, "r1", "hero", "o1", "sign");
        waitForView("imgAlipay");
    }

    @Test
    public void payCenterShowsTheOrder() {
        openPayCenter("gina");
        assertEquals("钻石", text("textProductName"));
        // The price 6 is shown with two decimals followed by the unit string.
        assertEquals("6.00" + string("price_unit"), text("textPrice"));
        assertEquals("gina", text("textUserName"));
        assertEquals("客服qq: 123456789", text("textCustomerService2"));

        com.belberio.yeahsdk.AccountHelper.closeDialog();
        // With an empty user name the pay center never opens, and the latest dialog closes by
        // itself.
        Sdk.pay(6, 101, "钻石", "z1", "", "r1", "hero", "o1", "sign");
        waitFor("payment_detect", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(view("imgAlipay"));
    }

    @Test
    public void alipayAnswersUnpaid() {
        openPayCenter("hank");
        click("imgAlipay");
        // An unpaid Alipay answer shows the pay-error toast and leaves the pay center on screen.
        waitForToast(string("tip_pay_error"));
        assertTrue(view("imgAlipay").isShown());
    }

    @Test
    public void wechatOpensThePayPageAndChecksIt() {
        openPayCenter("ivy");
        click("imgWechat");
        waitForView("btnCheck");
        // WeChat pay starts a view intent for the gateway's pay page and shows a check button; its
        // unpaid answer returns to the center.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http://127.0.0.1:18088/pay/"));
        click("btnCheck");
        waitForToast(string("tip_pay_error"));
        waitForView("imgWechat");
    }

    @Test
    public void tenpayAndUnionpayOpenTheBrowserView() throws Exception {
        openPayCenter("jack");
        // Both ways load the gateway's pay page in the dialog's WebView, and back returns to the
        // center.
        for (String way : new String[] {"imgTenpay", "imgUnionPay"}) {
            click(way);
            waitForView("webView");
            WebView web = view("webView");
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18088/pay/"));
            click("imgBack");
            assertTrue(view(way).isShown());
        }

        // The pay page ends the payment through the bridge; a page it leads to elsewhere cannot.
        List<Boolean> finished = payResults();
        click("imgTenpay");
        waitForView("webView");
        WebView web = view("webView");
        String payPage = shadowOf(web).getLastLoadedUrl();
        Object bridge = shadowOf(web).getJavascriptInterface("YeahSDK");
        // The bridge method is fetched by reflection and made accessible so the test can call it
        // as the page's script would.
        Method dismissDialog = bridge.getClass().getMethod("dismissDialog", boolean.class);
        dismissDialog.setAccessible(true);
        // After the client is told of a move to a foreign host the bridge call records nothing
        // ("[]"); once the pay page is loaded again, the same call records true ("[true]").
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.elsewhere.example/done");
        dismissDialog.invoke(bridge, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", finished.toString());
        web.loadUrl(payPage);
        dismissDialog.invoke(bridge, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", finished.toString());
    }

    @Test
    public void orderWithoutAttachStillSendsItsAmount() {
        register("nora", "pw");
        // The order is built without an attach value and with the price as the string "600";
        // createOrder must still hand a pay-page URL to the pair callback.
        PayParam param = new PayParam();
        param.userName = "nora";
        param.serverId = "z1";
        param.roleId = "r1";
        param.roleName = "hero";
        param.productName = "钻石";
        param.orderType = "101";
        param.price = "600";
        String[] page = {null};
        YeahUserManager.getInstance().createOrder(YeahSDK.THIRD_PARTY_TENPAY, param, new PairCallbackHandler() {
            public void onPairResult(String order, String url) {
                page[0] = url;
            }
        });
        waitFor("order", () -> page[0] != null);
        assertTrue(page[0].startsWith("http://127.0.0.1:18088/pay/"));
    }

    @Test
    public void phoneCardRecharge() {
        openPayCenter("kate");
        click("imgPhone");
        waitForView("editConsumeValue");
        assertEquals(string("title_iphone_card_recharge"), text("textTitle"));
        assertEquals(String.format(string("tip_cur_price"), 0f, 6f), text("textPriceTip"));

        click("editConsumeValue");
        // Tapping the value field loads the card and price lists, so the wait covers their
        // adapters arriving.
        waitFor("cards", () -> view("listViewCards") != null
                && this.<ListView>view("listViewCards").getAdapter() != null);
        ListView cards = view("listViewCards");
        assertEquals(2, cards.getAdapter().getCount());
        ListView prices = view("listViewPrice");
        assertEquals(4, prices.getAdapter().getCount());
        assertEquals(String.format(string("tip_get_money"), 10.0), text("textRechargePriceTip"));
        // OK keeps the preselected card and price, the 10 that the get-money tip shows.
        click("btnOK");
        assertEquals("移动充值卡 - 10元", text("editConsumeValue"));

        type("editCardNumber", "123");
        type("editCardPassword", "123456789012345678");
        // A three-digit card number is refused with the card-number toast; seventeen digits are
        // accepted.
        click("btnOK");
        assertEquals(string("tip_card_number"), toast());
        type("editCardNumber", "12345678901234567");
        click("btnOK");
        waitForView("btnContinueRecharge");
        assertEquals(string("tips_recharge_later"), text("textAfterRechargeTip"));
        // After the card is submitted, the single-purchase button is hidden and the recharge-later
        // tip shows.
        assertEquals(View.GONE, view("btnSinglePurchase").getVisibility());
        // The handler goes in before the purchase so its true is captured.
        List<Boolean> finished = payResults();
        gateway.setBalance("kate", 10);
        // Refreshing rereads the balance of 10, which turns the tip to full-balance and lets the
        // purchase go ahead.
        click("textRefreshYCoin");
        waitFor("balance again", () -> string("tip_balance_full").equals(text("textAfterRechargeTip")));
        // The status tip is now filled with 10 and 0 instead of the 0 and 6 seen before
        // recharging.
        assertEquals(String.format(string("tip_cur_price"), 10f, 0f), text("textBalanceStatusTip"));
        click("btnSinglePurchase");
        waitFor("purchase", () -> !finished.isEmpty());
        assertEquals("[true]", finished.toString());
    }

    @Test
    public void gameCardScreenIsTitledForGameCards() {
        openPayCenter("liam");
        // The game-card button opens the same card screen under its own title.
        click("imgGame");
        waitForView("editConsumeValue");
        assertEquals(string("title_game_card_recharge"), text("textTitle"));
    }

    @Test
    public void balanceThatCoversThePriceBuysAtOnce() {
        openPayCenter("mona");
        List<Boolean> finished = payResults();
        // A balance of 10 set before the card screen opens lets the screen start with the purchase
        // button ready; after buying, the dialog no longer holds that button.
        gateway.setBalance("mona", 10);
        click("imgPhone");
        waitForView("btnSinglePurchase");
        assertEquals(string("tip_balance_full"), text("textAfterRechargeTip"));
        click("btnSinglePurchase");
        waitFor("purchase", () -> !finished.isEmpty());
        assertEquals("[true]", finished.toString());
        assertNull(view("btnSinglePurchase"));
    }
}
