/*
 * Drives the SDK's account screens through Sdk.login with callback id 1 and judges each outcome by
 * the login messages that reach Lua, the latest toast and the views on the top dialog. The account
 * store outlives restartProcess while the singletons do not. Only the first Sdk.login of a process
 * may sign in by itself, so most tests spend that chance first. Tests reset YeahUserManager before
 * opening the screens a second time in one process.
 */
package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belberio.plugin.Sdk;
import com.belberio.yeahsdk.AccountHelper;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.handler.LoginCallbackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sdk.login and its screens, clicked as a person would. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends GameTestSupport {

    /**
     * Keeps the last Lua message with the login prefix, or null when none arrived; its fourth '|'
     * field is the account name, so a login as bob ends in "|bob".
     */
    private String lastLogin() {
        String last = null;
        for (String message : lua()) {
            if (message.startsWith("1|LOGIN|")) {
                last = message;
            }
        }
        return last;
    }

    /** Two accounts, bob signed in a second after alice. */
    private void aliceThenBob() throws InterruptedException {
        register("alice", "pw1");
        // More than a second between the two registrations makes bob the newer profile, which the
        // auto-login test expects to be picked.
        Thread.sleep(1100);
        register("bob", "pw2");
    }

    /** The one auto-login of this process is spent on an empty store: the user center shows. */
    private void spendAutoLogin() {
        Sdk.setCallback(1);
        Sdk.login();
        // The guest button being shown proves the user center opened instead of a silent sign-in;
        // closing it leaves the process with no automatic login left.
        assertTrue(view("imgLoginGuest").isShown());
        AccountHelper.closeDialog();
    }

    private void openLoginScreen() {
        Sdk.setCallback(1);
        Sdk.login();
        // The account screen opens from the user center's account button and is awaited, since it
        // may appear only after queued main-looper work.
        click("imgLoginUser");
        waitForView("btnLogin");
    }

    @Test
    public void guestRegistersOnceThenLogsInAgain() {
        spendAutoLogin();
        Sdk.login();
        click("imgLoginGuest");
        waitFor("guest login", () -> lastLogin() != null);
        // A first guest click creates an account whose name begins with "guest".
        String user = lastLogin().split("\\|")[3];
        assertTrue(user.startsWith("guest"));

        YeahUserManager.getInstance().reset();
        Sdk.login();
        click("imgLoginGuest");
        // After the reset a second guest click must sign in as the same guest; the wait ends at
        // the second Lua message overall, so no other message may reach Lua in between.
        waitFor("second login", () -> lua().size() == 2);
        assertEquals(user, lastLogin().split("\\|")[3]);
        // The stored guest profile keeps that same account, so the guest is registered once and
        // reused.
        assertEquals(user, AccountHelper.getGuestProfile().get("account"));
    }

    @Test
    public void newestProfileLogsInAutomaticallyOncePerProcess() throws Exception {
        aliceThenBob();
        // The new process keeps the stored profiles but has its auto-login chance again.
        restartProcess();
        Sdk.setCallback(1);
        Sdk.login();
        waitFor("auto login", () -> lastLogin() != null);
        assertTrue(lastLogin().endsWith("|bob"));
        assertEquals(string("tip_auto_login"), toast());

        // A second login in the same process no longer signs in by itself; the user center's
        // account button shows instead.
        Sdk.login();
        assertTrue(view("imgLoginUser").isShown());
    }

    @Test
    public void accountLogin() throws Exception {
        spendAutoLogin();
        aliceThenBob();
        YeahUserManager.getInstance().reset();
        openLoginScreen();
        // The login screen is prefilled with the newest profile's name and password.
        assertEquals("bob", text("editUserName"));
        assertEquals("pw2", text("editPassword"));

        // A name of just a space is refused with a toast that is checked right after the click,
        // while the wrong-password toast comes from a later answer and must be awaited.
        type("editUserName", " ");
        click("btnLogin");
        assertEquals(string("tip_need_user_name"), toast());
        type("editUserName", "alice");
        type("editPassword", "wrong");
        click("btnLogin");
        waitForToast("用户名或密码错误");

        // The drop-down lists both stored profiles; deleting the first row, whichever account it
        // holds, leaves one profile that is not the deleted one.
        click("imgSelectUser");
        ListView users = popupList();
        assertEquals(2, users.getAdapter().getCount());
        View first = users.getAdapter().getView(0, null, users);
        String deleted = ((TextView) first.findViewById(AccountHelper.getViewId("textUserName"))).getText().toString();
        first.findViewById(AccountHelper.getViewId("imgDelete")).performClick();
        assertEquals(1, AccountHelper.listProfiles(false).size());
        assertFalse(AccountHelper.listProfiles(false).get(0).get("account").equals(deleted));

        // The test expects alice to sign in even if her row was the one deleted.
        type("editUserName", "alice");
        type("editPassword", "pw1");
        // Counting messages before the click lets the wait end on any new Lua message, not on one
        // already present.
        int before = lua().size();
        click("btnLogin");
        waitFor("login", () -> lua().size() > before);
        assertTrue(lastLogin().endsWith("|alice"));
    }

    /**
     * The drop-down is not found among the dialog's views, so each shown window root is searched;
     * the first list found wins, or null if there is none.
     */
    private ListView popupList() {
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                ListView list = findList(root);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first: returns the view itself when it is a list, else the first list under its
     * children in order, else null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void registerByName() {
        spendAutoLogin();
        // An existing "taken" account lets the register screen report a duplicate name.
        register("taken", "pw");
        YeahUserManager.getInstance().reset();
        openLoginScreen();
        click("btnRegByName");
        // With the agreement unticked, OK is refused at once with the need-agree toast instead of
        // the duplicate-name answer.
        this.<CheckBox>view("checkAgree").setChecked(false);
        type("editUserName", "taken");
        type("editPassword", "pw");
        click("btnOK");
        assertEquals(string("tip_need_agree"), toast());
        this.<CheckBox>view("checkAgree").setChecked(true);
        click("btnOK");
        waitForToast("用户名已存在");

        // Only the name changes; the password typed earlier stays.
        type("editUserName", "carol");
        click("btnOK");
        waitFor("registered", () -> lastLogin() != null);
        assertTrue(lastLogin().endsWith("|carol"));
        assertTrue(StartTest.logged("userRegister: true"));
    }

    @Test
    public void registerByPhoneWithCode() {
        openLoginScreen();
        click("btnRegByPhone");
        // Ten digits are refused at once with the need-phone toast; the eleven-digit number below
        // is accepted and starts the countdown.
        type("editPhoneNumber", "1380013800");
        click("btnGetCode");
        assertEquals(string("tip_need_phone"), toast());

        type("editPhoneNumber", "13800138000");
        click("btnGetCode");
        waitForToast(string("tip_sent_valid_code"));
        Button getCode = view("btnGetCode");
        // After sending, the button shows a 60-second countdown and stays disabled.
        assertEquals("60秒后重试", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        // Picks a code sure to differ from the one sent: "111111" if the gateway sent "000000",
        // otherwise "000000".
        type("editValidCode", "000000".equals(gateway.sentCode("13800138000")) ? "111111" : "000000");
        type("editPassword", "pw");
        click("btnOK");
        waitForToast("验证码错误");
        type("editValidCode", gateway.sentCode("13800138000"));
        click("btnOK");
        waitFor("registered", () -> lastLogin() != null);
        // Phone registration makes the phone number the account name.
        assertTrue(lastLogin().endsWith("|13800138000"));
    }

    @Test
    public void agreementTextFollowsTheLogoFlag() {
        // With the logo flag at 1 the agreement text opens with its own heading; at 0 the button
        // and the title use the title_other_ strings.
        Sdk.setYWSDKLogoShow(1);
        openLoginScreen();
        click("btnRegByName");
        click("btnAgreement");
        // The licence text fills in after loading, so it is awaited rather than read at once.
        waitFor("license", () -> !text("editAgreement").isEmpty());
        assertTrue(text("editAgreement").startsWith("用户协议："));
        AccountHelper.closeDialog();

        Sdk.setYWSDKLogoShow(0);
        openLoginScreen();
        click("btnRegByName");
        assertEquals(string("title_other_btn_agreement"), text("btnAgreement"));
        click("btnAgreement");
        assertEquals(string("title_other_agreement"), text("title_agressment_label"));
        waitFor("license", () -> !text("editAgreement").isEmpty());
        assertTrue(text("editAgreement").contains("第三方"));
    }

    @Test
    public void forgotPasswordByNameOrByBinding() throws Exception {
        spendAutoLogin();
        // This account has no bound phone, so the by-name branch answers with the no-binding
        // alert.
        register("nobind", "pw");
        openLoginScreen();
        type("editPassword", "");
        click("btnForgetPass");
        click("radioByName");
        this.<RadioButton>view("radioByName").setChecked(true);
        type("editUserName", "nobind");
        click("btnSubmit");
        waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(string("no_binding"), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AccountHelper.closeDialog();

        // A one-element array lets the nested anonymous callbacks set the flag.
        boolean[] registered = {false};
        // The phone account is made directly through the manager: it requests a code on the
        // register path, then registers with the code the gateway recorded and the password "old".
        YeahUserManager.getInstance().sendVerificationCode("13900139000", YeahUserManager.registerPath,
                new com.belberio.yeahsdk.handler.VoidCallbackHandler() {
                    public void onDone() {
                        YeahUserManager.getInstance().verificationRegister("13900139000", "old",
                                gateway.sentCode("13900139000"), new LoginCallbackHandler() {
                                    public void onLoginSucceed(int uid, String user, String session, int type) {
                                        registered[0] = true;
                                    }
                                });
                    }
                });
        waitFor("phone account", () -> registered[0]);
        openLoginScreen();
        type("editPassword", "");
        click("btnForgetPass");
        // Entering the phone number reaches the code screen, whose tip names that number.
        type("editUserName", "13900139000");
        click("btnSubmit");
        waitForView("textTip");
        assertTrue(text("textTip").contains("13900139000"));
        // Going back and submitting again asks for a second code; the countdown check then
        // requires a single timer, at most one tick per elapsed second plus one.
        click("imgBack");
        click("btnSubmit");
        waitForView("textTip");
        countsDownOnceASecond();
        // sentCode now gives the latest code, which sets the password to "new"; a real login then
        // confirms it.
        type("editValidCode", gateway.sentCode("13900139000"));
        type("editPassword", "new");
        click("btnOK");
        waitForToast(string("tip_change_password"));
        assertTrue(loginWorks("13900139000", "new"));
    }

    @Test
    public void wechatLoginNeedsWechat() {
        Sdk.setCallback(1);
        // Only the WeChat row is requested, so the Weibo row is hidden. The WeChat click ends in
        // the unavailable toast, and no login reaches Lua.
        showUserCenterWith(true, false);
        assertEquals(View.GONE, view("layoutLoginWeibo").getVisibility());
        click("imgLoginWechat");
        assertEquals(string("wechat_unavailable"), toast());
        assertNull(lastLogin());
    }

    @Test
    public void weiboLoginSignsInThroughTheGateway() {
        Sdk.setCallback(1);
        // Only the Weibo row is shown; its sign-in reaches Lua with a field starting "weibo_wb"
        // and is stored as the latest OAuth record of type "weibo".
        showUserCenterWith(false, true);
        click("imgLoginWeibo");
        waitFor("weibo login", () -> lastLogin() != null);
        assertTrue(lastLogin().contains("|weibo_wb"));
        assertEquals("weibo", AccountHelper.getLatestOauth().get("type"));
    }
}
