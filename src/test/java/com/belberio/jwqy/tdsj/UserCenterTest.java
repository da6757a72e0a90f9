/*
 * Opens the user center for a freshly registered account and walks its screens: password change,
 * account switch, phone bind and unbind, and real-name auth, checked through toasts, view text and
 * Lua messages. openUserCenter sets handle 3, registers through the test gateway and waits until
 * the account name is shown, so every flow starts logged in. Verification codes are read back from
 * the gateway with sentCode.
 */
package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.belberio.plugin.Sdk;
import com.belberio.yeahsdk.YeahUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sdk.UserCenter and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends GameTestSupport {

    private void openUserCenter(String name, String password) {
        Sdk.setCallback(3);
        register(name, password);
        Sdk.UserCenter();
        // Waits until textAccount shows the registered name, which proves the user center opened
        // for that account.
        waitFor("account shown", () -> name.equals(text("textAccount")));
    }

    @Test
    public void nothingOpensWithoutLogin() {
        // With no user logged in, UserCenter opens no dialog at all.
        Sdk.UserCenter();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordThenSwitchAccount() {
        openUserCenter("dave", "pw");
        click("btnChangePass");
        // Typing only the new password is refused with a toast, which is read at once without
        // waiting for any request.
        type("editNewPass", "pw9");
        click("btnOK");
        assertEquals(string("tip_need_old_password"), toast());
        type("editOldPass", "pw");
        click("btnOK");
        waitForToast(string("tip_change_password"));
        // After the password change, the switch-account button is absent from the screen shown;
        // reopening UserCenter brings it back.
        assertNull(view("btnSwitchAccount"));
        assertTrue(loginWorks("dave", "pw9"));

        Sdk.UserCenter();
        waitForView("btnSwitchAccount");
        click("btnSwitchAccount");
        // Switching account logs out: Lua hears "3|LOGOUT" and the manager no longer reports a
        // login.
        waitForLua("3|LOGOUT");
        assertFalse(YeahUserManager.getInstance().isLoggedIn());
    }

    /** Asks for a code by phone, leaves the screen, comes back and asks again: one countdown runs. */
    private void askForCodeTwice() throws InterruptedException {
        click("imgByPhone");
        type("editAccount", "13700137000");
        click("btnGetCode");
        waitForToast(string("tip_sent_valid_code"));
        click("imgBack");
        click("imgByPhone");
        type("editAccount", "13700137000");
        click("btnGetCode");
        countsDownOnceASecond();
    }

    @Test
    public void bindAndUnbindPhone() throws Exception {
        openUserCenter("erin", "pw");
        click("btnBindAccount");
        assertEquals(string("title_bind_phone"), text("textPhone"));
        askForCodeTwice();
        // The code is taken from what the gateway sent to this number.
        type("editValidCode", gateway.sentCode("13700137000"));
        type("editPassword", "pw");
        click("btnOK");
        waitForToast(string("tip_bind_account"));

        waitForView("btnBindAccount");
        click("btnBindAccount");
        // Once the phone is bound, the same button opens the unbind screen, which masks the number
        // to its first and last three digits, so 13700137000 shows as 137***000.
        waitFor("bound phone shown", () -> "解绑手机号".equals(text("textPhone")));
        assertEquals(string("already_bound") + "\n137***000", text("textPhoneDetail"));
        askForCodeTwice();
        type("editValidCode", gateway.sentCode("13700137000"));
        click("btnOK");
        waitForToast("解绑成功");
        click("btnBindAccount");
        // Waits for the profile to load, then checks that the title has gone back to bind after
        // the unbind.
        waitFor("profile read", () -> text("textPhone") != null);
        assertEquals(string("title_bind_phone"), text("textPhone"));
    }

    @Test
    public void realNameAuth() {
        openUserCenter("finn", "pw");
        waitForView("btnAuth");
        click("btnAuth");
        waitForView("editAuthRealName");
        assertTrue(text("textAuthTips").contains(string("title_text_select_protocol")));
        type("editAuthRealName", "张三");
        click("btnOK");
        // A name without an ID number is refused on the spot with the incomplete-information
        // toast.
        assertEquals("认证信息不完整，请检查", toast());
        type("editAuthIDCard", "11010519491231002X");
        click("btnOK");
        waitForToast("实名认证成功!");

        // After the auth succeeds, the same button shows the stored details: the title followed by
        // the real name, and the account name.
        click("btnAuth");
        waitForView("textAuthRealName");
        assertEquals(string("title_text_real_name_auth") + " 张三", text("textAuthRealName"));
        assertTrue(text("textAuthUserName").contains("finn"));
    }
}
