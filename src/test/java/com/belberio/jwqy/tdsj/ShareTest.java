/*
 * Exercises sharing through Sdk.share and the share agency, and the answers that come back from
 * QQ, WeChat and Weibo, checked as Lua lines of the form "handle|SHARE|target|finished|detail".
 * Images are real PNG bytes, written to the cache dir or served by a local HttpServer, so image
 * decoding really runs. Results from activity results and from WeChat and Weibo responses reach
 * Lua on the engine's GL thread, so several tests drain that thread before asserting. shared()
 * narrows the Lua log to share lines, so counts and indexes refer only to those.
 */
package com.belberio.jwqy.tdsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.belberio.jwqy.tdsj.weiboshare.WBShareActivity;
import com.belberio.jwqy.tdsj.wxapi.WXEntryActivity;
import com.belberio.plugin.Sdk;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.agency.YeahShareAgency;
import com.belberio.yeahsdk.param.ShareParam;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Sharing, and the results that come back to Lua. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GameTestSupport {

    /**
     * Fills a 40x20 ARGB bitmap with one colour and compresses it as PNG; the quality of 100 has
     * no effect on the lossless PNG codec. The bytes decode as a real image both from a file and
     * over HTTP.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2e7d32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the PNG to shot.png in the cache dir and returns its path; each call overwrites that
     * same file.
     */
    private String localImage() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        return file.getPath();
    }

    /**
     * Keeps only the Lua messages that contain "|SHARE|", in arrival order, so login or push lines
     * never shift the indexes a test checks.
     */
    private List<String> shared() {
        List<String> results = new ArrayList<>();
        for (String message : lua()) {
            if (message.contains("|SHARE|")) {
                results.add(message);
            }
        }
        return results;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded for real, so a text file is none
    public void qqSharesOfALocalImage() throws Exception {
        String image = localImage();
        // Type 1 ends as a qqFriend share and type 3 as a qqZone share; the last argument, 8, is
        // the handle that prefixes the reply.
        Sdk.share(1, "local", "http://game.example", image, 8);
        waitFor("qq friend", () -> shared().contains("8|SHARE|qqFriend|true|OK"));

        Sdk.share(3, "local", "http://game.example", image, 8);
        waitFor("qq zone", () -> shared().contains("8|SHARE|qqZone|true|OK"));

        // Three bad cases follow: text saved as .png, a path that does not exist, and type 5. None
        // of them may add a share line, so after idling, the count must still equal this one.
        int before = shared().size();
        File notAnImage = new File(activity.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        Sdk.share(1, "local", "http://game.example", notAnImage.getPath(), 8);
        Sdk.share(1, "local", "http://game.example", image + ".missing", 8);
        Sdk.share(5, "local", "http://game.example", image, 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shared().size());

        // Type 2 targets WeChat; here it ends in the toast checked on the next line.
        Sdk.share(2, "local", "http://game.example", image, 8);
        assertEquals("未安装微信或微信版本过低", toast());
    }

    @Test
    public void webImageIsDownloadedSavedAndShared() throws Exception {
        byte[] image = png();
        // Port 0 lets the system pick a free port, which is read back through getAddress. The
        // handler answers every path with the PNG bytes and their exact length.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        images.start();
        try {
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/shot.png";
            // Image type "web" makes the share download the URL first; the file it saved at
            // _imgPath plus _imgName must not be empty.
            Sdk.share(1, "web", "http://game.example", url, 9);
            waitFor("qq friend", () -> shared().contains("9|SHARE|qqFriend|true|OK"));
            YeahShareAgency agency = YeahShareAgency.getInstance();
            assertTrue(new File(agency._imgPath + agency._imgName).length() > 0);
        } finally {
            // The server is stopped in finally, so a failed wait does not leave it bound to its
            // port.
            images.stop(0);
        }
    }

    @Test
    public void shareCenterForLibraryCallers() throws Exception {
        List<String> results = new ArrayList<>();
        // Library callers get their results through this handler instead of Lua; here it records
        // each type and its finished flag.
        YeahShareAgency.getInstance().setCallbackHandler(new com.belberio.yeahsdk.handler.ShareAgencyCallbackHandler() {
            public void userShareSucceed(String type, Boolean finished, String result) {
                results.add(type + "|" + finished);
            }
        });
        ShareParam param = new ShareParam();
        param.imgUrl = localImage();
        param.imgType = "local";
        param.shareTitle = "标题";
        param.shareContent = "内容";
        param.shareUrl = "http://game.example";
        // With shareType "all" the share center dialog opens with a layout for each target. The
        // states checked below are QQ zone, Weibo zone and Weibo friend GONE, and WeChat zone
        // shown.
        param.shareType = "all";
        param.isHideWechatFriend = false;
        param.isHideWechatZone = false;
        param.isHideQQFriend = false;
        param.isHideQQZone = true;
        param.isHideWeiboFriend = false;
        param.isHideWeiboZone = true;
        YeahShareAgency.getInstance().showShareCenterDialog(param);
        assertEquals(View.GONE, view("qqZoneLayout").getVisibility());
        assertEquals(View.GONE, view("weiboZoneLayout").getVisibility());
        assertEquals(View.GONE, view("weiboFriendLayout").getVisibility());
        assertTrue(view("wechatZoneLayout").isShown());
        click("imgShareQqFriend");
        waitFor("qq friend", () -> results.contains("qqFriend|true"));

        // With the single target weiboZone, the share goes to Weibo, and its completion is written
        // to the log.
        param.shareType = "weiboZone";
        YeahShareAgency.getInstance().showShareCenterDialog(param);
        assertTrue(StartTest.logged("WeiboShareonComplete"));
    }

    @Test
    public void activityResultsReachTheirListeners() throws Exception {
        Sdk.share(1, "local", "http://game.example", localImage(), 7);
        waitFor("share", () -> !shared().isEmpty());
        // Lua hears the results on the engine's GL thread, once it is free.
        CountDownLatch engineBusy = new CountDownLatch(1);
        // Parks the GL thread on a latch so the two results below queue behind it. The cancel line
        // stays absent until the latch opens and the thread is drained, which shows that delivery
        // goes through that thread.
        activity.runOnGLThread(() -> {
            try {
                engineBusy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // These two request codes, both cancelled with no data, must produce the qqFriend and
        // qqZone cancel lines for handle 7.
        Sdk.onActivityResult(10103, Activity.RESULT_CANCELED, null);
        Sdk.onActivityResult(10104, Activity.RESULT_CANCELED, null);
        assertFalse(shared().contains("7|SHARE|qqFriend|false|onCancel"));
        engineBusy.countDown();
        drainGLThread();
        assertTrue(shared().contains("7|SHARE|qqFriend|false|onCancel"));
        assertTrue(shared().contains("7|SHARE|qqZone|false|onCancel"));

        Sdk.setCallback(7);
        showUserCenterWith(false, true);
        click("imgLoginWeibo");
        waitFor("weibo login", () -> lua().toString().contains("7|LOGIN|"));
        // A cancelled result for the Weibo sign-in request code, 32973, reaches the app's sign-in
        // listener, which shows the weibo_auth_error toast.
        Sdk.onActivityResult(32973, Activity.RESULT_CANCELED, null);
        assertEquals(string("weibo_auth_error"), toast());
    }

    @Test
    public void wechatResponses() throws Exception {
        // An intent that carries only an unrelated extra makes the WeChat entry activity finish at
        // once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(activity, WXEntryActivity.class).putExtra("not", "wechat")).setup().get();
        assertTrue(entry.isFinishing());

        Sdk.share(2, "local", "http://game.example", localImage(), 6);
        shadowOf(Looper.getMainLooper()).idle();
        SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp();
        // The transaction is "img", a timestamp, a bar and the target; the part after the bar
        // names the target in the Lua line.
        shareResp.transaction = "img" + System.currentTimeMillis() + "|wechatFriend";
        shareResp.errCode = BaseResp.ErrCode.ERR_OK;
        YeahUserManager.getInstance().onResp(shareResp);
        shareResp.transaction = "img" + System.currentTimeMillis() + "|wechatZone";
        // A user cancel gives finished false and a detail starting with "-2:", the cancel error
        // code, so only that prefix is checked.
        shareResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        YeahUserManager.getInstance().onResp(shareResp);
        drainGLThread();
        List<String> results = shared();
        assertTrue(results.get(0).startsWith("6|SHARE|wechatFriend|true|OK"));
        assertTrue(results.get(1).startsWith("6|SHARE|wechatZone|false|-2:"));

        // payResults() is taken before the response arrives; errCode 0 is recorded as true.
        List<Boolean> paid = payResults();
        PayResp payResp = new PayResp();
        payResp.errCode = 0;
        YeahUserManager.getInstance().onResp(payResp);
        assertEquals("[true]", paid.toString());

        SendAuth.Resp authResp = new SendAuth.Resp();
        authResp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied auth response shows the wechat_auth_error toast.
        YeahUserManager.getInstance().onResp(authResp);
        assertEquals(string("wechat_auth_error"), toast());
    }

    @Test
    public void weiboShareResponses() throws Exception {
        Sdk.share(1, "local", "http://game.example", localImage(), 5);
        waitFor("share", () -> !shared().isEmpty());
        // WBShareActivity reads the error code from its start intent and finishes. Code 0 becomes
        // "weiboZone|true|OK", and code 1 with EXTRA_ERRSTR becomes false with the detail
        // "1:cancelled".
        WBShareActivity done = Robolectric.buildActivity(WBShareActivity.class,
                new Intent(activity, WBShareActivity.class).putExtra(WeiboShareSDK.EXTRA_ERRCODE, 0)).setup().get();
        assertTrue(done.isFinishing());
        Robolectric.buildActivity(WBShareActivity.class, new Intent(activity, WBShareActivity.class)
                .putExtra(WeiboShareSDK.EXTRA_ERRCODE, 1).putExtra(WeiboShareSDK.EXTRA_ERRSTR, "cancelled")).setup();
        drainGLThread();
        assertTrue(shared().contains("5|SHARE|weiboZone|true|OK"));
        assertTrue(shared().contains("5|SHARE|weiboZone|false|1:cancelled"));
        // Neither answer may carry the "Unkown" text, so both must map to the weiboZone target.
        assertFalse(shared().toString().contains("Unkown"));
    }
}
