package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belberio.yeahsdk.AccountHelper;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.agency.YeahPayAgency;
import com.belberio.yeahsdk.agency.YeahShareAgency;
import com.belberio.yeahsdk.agency.YeahUserAgency;
import com.belberio.yeahsdk.handler.LoginCallbackHandler;
import com.belberio.yeahsdk.handler.PayAgencyCallbackHandler;
import com.belberio.yeahsdk.param.LoginParam;

import gateway.PlatformGateway;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as Android would (MainActivity under Robolectric) with the gateway stand-in on
 * loopback, and reads what reaches Lua, the toasts and the SDK's dialog.
 */
public abstract class GameTestSupport {
    protected PlatformGateway gateway;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        newProcess();
        gateway = PlatformGateway.fromSettings(PlatformGateway.SETTINGS);
        gateway.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGame() {
        AccountHelper.closeDialog();
        gateway.stop();
    }

    /** A new process of the app: no singletons, the same database, the activity started anew. */
    protected void restartProcess() throws Exception {
        AccountHelper.closeDialog();
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Drops the SDK's singletons, as a new process of the app would start without them. */
    protected static void newProcess() throws Exception {
        clear(YeahUserManager.class, "instance");
        clear(YeahUserAgency.class, "_instance");
        clear(YeahPayAgency.class, "_instance");
        clear(YeahShareAgency.class, "_instance");
        clear(YeahSDK.class, "_wechatAPI");
        clear(YeahSDK.class, "_weiboAPI");
        clear(YeahSDK.class, "_weiboShareAPI");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the engine's GL thread has run all that was queued on it. */
    protected void drainGLThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Lua received, "<function id>|<string>" each. */
    protected static List<String> lua() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static void waitForLua(String message) {
        waitFor("Lua " + message, () -> lua().contains(message));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected String string(String name) {
        return AccountHelper.getString2(name);
    }

    /** A view of the SDK's dialog (the screen on top), found by its id name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(AccountHelper.getViewId(idName)) : null;
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    /** The text of a view of the SDK's dialog, or null when it isn't there. */
    protected String text(String idName) {
        TextView view = view(idName);
        return view == null ? null : view.getText().toString();
    }

    protected void type(String idName, String text) {
        this.<TextView>view(idName).setText(text);
    }

    /** An account made through the app's own manager, as the register screen makes it. */
    protected void register(String name, String password) {
        boolean[] done = {false};
        YeahUserManager.getInstance().register(name, password, new LoginCallbackHandler() {
            public void onLoginSucceed(int uid, String account, String session, int type) {
                done[0] = true;
            }
        });
        waitFor("register " + name, () -> done[0]);
    }

    protected void waitForView(String idName) {
        waitFor("view " + idName, () -> view(idName) != null && view(idName).isShown());
    }

    protected void click(String idName) {
        View target = view(idName);
        assertTrue(idName + " is shown", target != null && target.isShown());
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once a code was asked for again: the code button counts down once a second, one timer only. */
    protected void countsDownOnceASecond() throws InterruptedException {
        waitFor("countdown", () -> !view("btnGetCode").isEnabled());
        int before = Integer.parseInt(text("btnGetCode").replaceAll("\\D", ""));
        long start = System.currentTimeMillis();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        long seconds = (System.currentTimeMillis() - start) / 1000;
        int after = Integer.parseInt(text("btnGetCode").replaceAll("\\D", ""));
        assertTrue((before - after) + " ticks in " + seconds + " s", before - after <= seconds + 1);
    }

    /** What the pay agency reports to its caller, transcationFinished's answers in order. */
    protected static List<Boolean> payResults() {
        List<Boolean> finished = new ArrayList<>();
        YeahPayAgency.getInstance().setCallbackHandler(new PayAgencyCallbackHandler() {
            public void transcationFinished(boolean succeed) {
                finished.add(succeed);
            }
        });
        return finished;
    }

    /** The user center as a library caller shows it, with only the given third-party row. */
    protected void showUserCenterWith(boolean wechat, boolean weibo) {
        LoginParam param = new LoginParam();
        param.isHideLoginWechat = !wechat;
        param.isHideLoginWeibo = !weibo;
        YeahUserAgency.getInstance().showUserCenterDialog(param);
    }

    /** Whether the gateway takes this name and password (through the app's own login). */
    protected boolean loginWorks(String name, String password) {
        boolean[] answer = {false, false};
        YeahUserManager.getInstance().login(name, password, new LoginCallbackHandler() {
            public void onLoginSucceed(int uid, String account, String session, int type) {
                answer[0] = answer[1] = true;
            }

            public void onToggle(boolean on) {
                answer[1] = true;
            }
        });
        waitFor("login answer", () -> answer[1]);
        return answer[0];
    }
}
