/*
 * Runs the SDK's account screens and its local store of logins, all through static state. One half
 * keeps a single dialog whose FrameLayout shows the top view of a stack. inflateView pushes a
 * layout, popView and the Back key step back one view, switchView replaces the top view,
 * trimViewStack cuts the stack back to its second view, and closeDialog resets everything. The
 * other half keeps saved accounts and third-party sign-in tokens in a private SQLite file: each
 * call opens it through openProfileDatabase, which builds the tables on first use, and closes it
 * when done. Where several accounts share a user id, classifyAccount ranks them so that a mobile
 * number beats an e-mail address, which beats any other name.
 */
package com.belberio.yeahsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.belberio.yeahsdk.handler.VoidCallbackHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountHelper {
    /**
     * Content view of the dialog. It holds only the top entry of viewStack, is created together
     * with dialog, and closeDialog clears both.
     */
    private static FrameLayout container = null;
    /**
     * Views pushed by inflateView, oldest first. The last entry is the one on screen, and Back
     * walks down from it.
     */
    private static ArrayList<View> viewStack = new ArrayList<>();
    /**
     * Null means no dialog has been built yet. inflateView then builds one, and switchView falls
     * back to a plain push.
     */
    private static AlertDialog dialog = null;

    protected static String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();

        // Gives a string of the form android_<release>_<model>, joining the OS release and the
        // device model with underscores.
        builder.append("android_")
                .append(Build.VERSION.RELEASE)
                .append("_")
                .append(Build.MODEL);

        return builder.toString();
    }

    /**
     * Tries the telephony device id first, then the Wi-Fi MAC address with its colons removed, and
     * returns the literal unknown when neither one is available.
     */
    protected static String getDeviceId(Context context) {
        TelephonyManager telephonyManager =  ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            String dev = telephonyManager.getDeviceId();
            if (dev != null) {
                return dev;
            }
        }

        WifiManager wifiManager = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
        if (wifiManager != null) {
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            if (mac != null) {
                return mac.replaceAll(":", "").trim();
            }
        }

        return "unknown";
    }

    /**
     * Returns the host package's versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    protected static String getAppVersion(Context context) {
        String versionName = "";

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Hex-encodes the MD5 digest of the text's bytes in the platform default charset, which gives
     * 32 lowercase hex digits. It returns an empty string if MD5 is unavailable.
     */
    protected static String md5(String text) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String md5 = "";

        try {
            byte[] result = MessageDigest.getInstance("md5").digest(text.getBytes());
            // Each byte becomes two hex digits, so the capacity is the length doubled: 16 digest
            // bytes give 32 characters.
            StringBuilder sb = new StringBuilder(result.length << 1);
            for (byte b : result) {
                // Prints the high nibble first. The mask drops the sign extension of a negative
                // byte: 0xA7 widens to 0xFFFFFFA7, masks to 0xA0 and shifts to 10, which prints a,
                // and then 0x7 prints 7.
                sb.append(hex[(b & 0xf0) >>> 4]);
                sb.append(hex[b & 0xf]);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * Looks up a resource id by name in the activity's package at run time. getIdentifier yields 0
     * when no resource has that name. The two methods below work the same way.
     */
    public static int getLayoutId(String layoutName) {
        return YeahSDK.getActivity().getResources().getIdentifier(layoutName, "layout", YeahSDK.getActivity().getPackageName());
    }

    public static int getStringId(String stringName) {
        return YeahSDK.getActivity().getResources().getIdentifier(stringName, "string", YeahSDK.getActivity().getPackageName());
    }

    public static int getViewId(String viewName) {
        return YeahSDK.getActivity().getResources().getIdentifier(viewName, "id", YeahSDK.getActivity().getPackageName());
    }

    /**
     * If getStringId returns 0, getString throws Resources.NotFoundException.
     */
    public static String getString2(String name) {
        return YeahSDK.getActivity().getString(getStringId(name));
    }

    /**
     * Builds the dialog on first use, then pushes a view inflated from layoutId and shows it in
     * place of the current one. The view is returned so the caller can bind its widgets.
     */
    public static View inflateView(int layoutId) {
        WindowManager windowManager = (WindowManager) YeahSDK.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // In landscape the dialog uses 85% of the screen, capped at 540 dp wide and 340 dp tall.
        // For example, a screen 1920 px wide at density 3 gives min(1632, 1620) = 1620 px.
        int width = (int)Math.min(dm.widthPixels * 0.85, 540 * dm.density);
        int height = (int)Math.min(dm.heightPixels * 0.85, 340 * dm.density);

        // In portrait the width is 95% with no cap, and the height rule is the same. Both sizes
        // are applied only when the dialog is first built, so a later rotation does not resize it.
        if (YeahSDK.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int)(dm.widthPixels * 0.95);
            height = (int)Math.min(dm.heightPixels * 0.85, 340 * dm.density);
        }

        if (dialog == null) {
            container = new FrameLayout(YeahSDK.getActivity());

            dialog = new AlertDialog.Builder(YeahSDK.getActivity()).create();
            dialog.show();
            // This must come before container.getLayoutParams() below. That call returns null
            // until setContentView attaches the container.
            dialog.setContentView(container);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The window gets the computed width but wraps its content vertically. The height
            // limit goes on the container instead.
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            // Stops the activity behind from being dimmed. Clearing ALT_FOCUSABLE_IM lets text
            // fields in the sheets bring up the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            ViewGroup.LayoutParams frameLayoutParams = container.getLayoutParams();
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayoutParams.height = height;
            container.setLayoutParams(frameLayoutParams);
            // On key-down, Back steps back one view through popView, and the dialog is dismissed
            // when the last view goes. Every other key is left unconsumed.
            container.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                popView();
                                consumed = true;
                                break;
                        }
                    }

                    return consumed;
                }
            });
        }

        // Inflated with no parent, so the inflater does not apply the layout params from the XML
        // root.
        View sheet = LayoutInflater.from(YeahSDK.getActivity()).inflate(layoutId, null);
        InputMethodManager inputManager = (InputMethodManager)YeahSDK.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard opened for the previous sheet before that sheet is swapped out.
        inputManager.hideSoftInputFromWindow(container.getWindowToken(), 0);
        // The stack keeps every pushed view, while the container holds only the newest one.
        viewStack.add(sheet);
        container.removeAllViews();
        container.addView(sheet);

        return sheet;
    }

    /**
     * Drops the top view and shows the one beneath it. When the last view goes, the dialog is
     * dismissed, but dialog and container stay set; only closeDialog clears them.
     */
    public static void popView() {
        if (dialog == null || viewStack.size() == 0) {
            return;
        }

        View sheet = viewStack.remove(viewStack.size() - 1);
        InputMethodManager inputManager = (InputMethodManager)YeahSDK.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the removed sheet, which is still attached to the container
        // at this point.
        inputManager.hideSoftInputFromWindow(sheet.getWindowToken(), 0);

        if (viewStack.size() > 0) {
            sheet = viewStack.get(viewStack.size() - 1);
            container.removeAllViews();
            container.addView(sheet);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Replaces the top view with one inflated from layoutId. Back then returns to the view below,
     * not to the replaced one. With no dialog or an empty stack this is a plain push.
     */
    public static View switchView(int layoutId) {
        View view;

        if (dialog == null || viewStack.size() == 0) {
            view = inflateView(layoutId);
        } else {
            // Only the stack entry is removed here. inflateView then clears the container and adds
            // the new view.
            viewStack.remove(viewStack.size() - 1);
            view = inflateView(layoutId);
        }

        return view;
    }

    /**
     * Cuts the stack back to its first two views and shows the second one. Stacks of two or fewer
     * are left alone; for example, [A,B,C,D] becomes [A,B] with B shown.
     */
    public static void trimViewStack() {
        if (dialog == null || viewStack.size() == 0 || viewStack.size() <= 2) {
            return;
        }

        View sheet = viewStack.remove(viewStack.size() - 1);
        InputMethodManager inputManager = (InputMethodManager)YeahSDK.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(sheet.getWindowToken(), 0);

        // Removes indexes from the end down to 2, which leaves only indexes 0 and 1.
        for (int i = viewStack.size() - 1; i > 1; i--) {
            viewStack.remove(i);
        }

        sheet = viewStack.get(viewStack.size() - 1);
        container.removeAllViews();
        container.addView(sheet);
    }

    /**
     * Dismisses the dialog if it is showing. The finally block resets the stack, container and
     * dialog even if dismiss throws, so the next inflateView builds a fresh dialog.
     */
    public static void closeDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            viewStack.clear();
            container = null;
            dialog = null;
        }
    }

    /**
     * Opens or creates the private file yw_profiles.dat and returns null if building the schema
     * fails. The caller owns the handle it gets back and must close it.
     */
    private static SQLiteDatabase openProfileDatabase() {
        SQLiteDatabase db = YeahSDK.getActivity().openOrCreateDatabase("yw_profiles.dat", Context.MODE_PRIVATE, null);
        // The db_info table marks a built schema. Checking it first means the version row is
        // inserted only once, which IF NOT EXISTS alone would not ensure.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='db_info'", null);
        boolean hasTables = false;

        if (cursor.moveToNext()) {
            hasTables = cursor.getInt(0) > 0;
        }
        cursor.close();
        if (!hasTables) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS db_info(version INTEGER)");
                db.execSQL("INSERT INTO db_info(version) VALUES(1)");
                // account and type are UNIQUE. The REPLACE statements below rely on this to
                // overwrite the existing row instead of adding a second one.
                db.execSQL("CREATE TABLE IF NOT EXISTS profiles(account NCHAR(64) UNIQUE,password NCHAR(64),userid INTEGER,regasguest INTEGER,lastlogin INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS oauths(type NCHAR(64) UNIQUE,openid NCHAR(128),refreshtoken NCHAR(128),accesstoken NCHAR(128),expired INTEGER,lastlogin INTEGER)");
            } catch (Exception e) {
                // Returning null makes every caller skip its work and return early.
                db.close();
                db = null;
            }
        }

        return db;
    }

    /**
     * Stores the account with regasguest=1 and lastlogin in Unix seconds. REPLACE on the UNIQUE
     * account removes any earlier row for it first, so an account written earlier by upsertProfile
     * becomes a guest row.
     */
    public static void saveProfile(String account, String password, int userId) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        try {
            String lastLogin = String.valueOf(System.currentTimeMillis() / 1000);
            db.execSQL("REPLACE INTO profiles(account,password,userid,regasguest,lastlogin) VALUES(?,?,?,1,?)", new Object[]{account, password, userId, lastLogin});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * For an existing account, this updates the password, user id and lastlogin but keeps its
     * regasguest flag. A new account is inserted with the flag set to 0.
     */
    public static void upsertProfile(String account, String password, int userId) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        boolean exists = false;
        // String.valueOf keeps a null account from reaching rawQuery, which rejects null bind
        // values. A null account is then matched as the text null.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM profiles WHERE account=?", new String[]{String.valueOf(account)});

        if (cursor.moveToNext()) {
            exists = cursor.getInt(0) > 0;
        }
        cursor.close();

        String lastLogin = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            if (exists) {
                db.execSQL("UPDATE profiles SET password=?,userid=?,lastlogin=? WHERE account=?", new Object[]{password, userId, lastLogin, account});
            } else {
                db.execSQL("INSERT INTO profiles(account,password,userid,regasguest,lastlogin) VALUES(?,?,?,0,?)", new Object[]{account, password, userId, lastLogin});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Changes the password on every row with this user id, since several accounts can share one.
     * The name userId matches the userid column because SQLite column names are case-insensitive.
     */
    protected static void updatePassword(int userId, String password) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        try {
            db.execSQL("UPDATE profiles SET password=? WHERE userId=?", new Object[]{password, userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static void deleteProfile(String account) {
        deleteProfileAndNotify(account, null);
    }

    /**
     * The callback runs in finally, so it fires whether or not the delete succeeds. It does not
     * fire when the database cannot be opened.
     */
    protected static void deleteProfileAndNotify(String account, VoidCallbackHandler callback) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        try {
            db.execSQL("DELETE FROM profiles WHERE account=?", new Object[]{account});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.onDone();
            }
            db.close();
        }
    }

    /**
     * Keeps one token row per sign-in type. REPLACE on the UNIQUE type overwrites the earlier row
     * and stamps lastlogin with the current Unix seconds.
     */
    protected static void saveOauth(String type, String openId, String refreshToken, String accessToken, int expiredTime) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        try {
            String lastLogin = String.valueOf(System.currentTimeMillis() / 1000);
            db.execSQL("REPLACE INTO oauths(type,openid,refreshtoken,accesstoken,expired,lastlogin) VALUES(?,?,?,?,?,?)", new Object[]{type, openId, refreshToken, accessToken, expiredTime, lastLogin});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Stamps only lastlogin, so that getLatestOauth picks this type. If no row exists for the
     * type, nothing changes.
     */
    protected static void updateOauthLastLogin(String type) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        try {
            String lastLogin = String.valueOf(System.currentTimeMillis() / 1000);
            db.execSQL("UPDATE oauths SET lastlogin=? WHERE type=?", new Object[]{lastLogin, type});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns openId, refreshToken, accessToken and expiredTime for the type. It returns null when
     * there is no such row or the database cannot be opened.
     */
    protected static HashMap<String, Object> getOauth(String type) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return null;
        }

        HashMap<String, Object> oauth = null;
        Cursor cursor = db.rawQuery("SELECT openid,refreshtoken,accesstoken,expired FROM oauths WHERE type=?", new String[]{String.valueOf(type)});

        if (cursor.moveToNext()) {
            oauth = new HashMap<>();
            oauth.put("openId", cursor.getString(0));
            oauth.put("refreshToken", cursor.getString(1));
            oauth.put("accessToken", cursor.getString(2));
            oauth.put("expiredTime", cursor.getInt(3));
        }
        cursor.close();
        db.close();

        return oauth;
    }

    protected static void deleteOauth(String type) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return;
        }

        try {
            db.execSQL("DELETE FROM oauths WHERE type=?", new Object[]{type});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns maps of account and password, newest login first, with at most one entry per user
     * id. Guest rows are left out unless includeGuest is true.
     */
    public static ArrayList<HashMap<String, String>> listProfiles(boolean includeGuest) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return null;
        }

        Cursor cursor = db.rawQuery(includeGuest ? "SELECT account,password,userid FROM profiles ORDER BY lastlogin DESC" : "SELECT account,password,userid FROM profiles WHERE regasguest=0 ORDER BY lastlogin DESC", null);
        ArrayList<HashMap<String, String>> profiles = new ArrayList<>();
        // Runs parallel to profiles: entry i here holds the account and user id for profiles entry
        // i, so removing index i from both keeps them in step.
        ArrayList<HashMap<String, String>> uniqueAccounts = new ArrayList<>();

        while (cursor.moveToNext()) {
            boolean exists = false;
            String userId = String.valueOf(cursor.getInt(2));
            // Keep one account per user id, preferring the higher-ranked account kind
            for (int i = 0; i < uniqueAccounts.size(); i++) {
                if (uniqueAccounts.get(i).get("userid").equals(userId)) {
                    // A higher-ranked kind replaces the kept entry, and the new one is appended at
                    // the end rather than at the old position. For example, if a user's e-mail row
                    // comes first and a mobile-number row comes later, the mobile number is kept.
                    if (classifyAccount(cursor.getString(0)) > classifyAccount(uniqueAccounts.get(i).get("account"))) {
                        Log.i("delete readProfiles", uniqueAccounts.get(i).get("account"));

                        profiles.remove(i);
                        uniqueAccounts.remove(i);

                    } else {
                        // An equal or lower-ranked kind loses, so among equal kinds the most
                        // recent login wins.
                        exists = true;
                    }

                    break;
                }
            }

            if (exists) {
                continue;
            }

            HashMap<String, String> profile = new HashMap<>();
            HashMap<String, String> uniqueAccount = new HashMap<>();
            profile.put("account", cursor.getString(0));
            profile.put("password", cursor.getString(1));
            profiles.add(profile);

            uniqueAccount.put("account", cursor.getString(0));
            uniqueAccount.put("userid", String.valueOf(cursor.getInt(2)));
            Log.i("add readProfiles", cursor.getString(0));
            uniqueAccounts.add(uniqueAccount);
        }
        cursor.close();
        db.close();

        return profiles;
    }

    /**
     * Returns the most recently used guest row, or null if there is none.
     */
    public static HashMap<String, String> getGuestProfile() {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return null;
        }

        HashMap<String, String> profile = null;
        Cursor cursor = db.rawQuery("SELECT account,password,userid FROM profiles WHERE regasguest=1 ORDER BY lastlogin DESC LIMIT 1", null);

        if (cursor.moveToNext()) {
            profile = new HashMap<>();
            profile.put("account", cursor.getString(0));
            profile.put("password", cursor.getString(1));
        }
        cursor.close();
        db.close();

        return profile;
    }

    /**
     * Takes the row with the latest login. Without guests, it then re-reads that row's user id
     * through getProfileByUserId. The result is that user's highest-ranked account, chosen from
     * all of its rows including guest rows, and it may not be the account that logged in last.
     */
    public static HashMap<String, Object> getLatestProfile(boolean includeGuest) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return null;
        }

        HashMap<String, Object> profile = null;
        Cursor cursor = db.rawQuery(includeGuest ? "SELECT account,password,userid,lastlogin FROM profiles ORDER BY lastlogin DESC LIMIT 1" : "SELECT account,password,userid,lastlogin FROM profiles WHERE regasguest=0 ORDER BY lastlogin DESC LIMIT 1", null);

        if (cursor.moveToNext()) {
            profile = new HashMap<>();
            profile.put("account", cursor.getString(0));
            profile.put("password", cursor.getString(1));
            profile.put("userId", cursor.getInt(2));
            profile.put("lastLogin", cursor.getInt(3));
        }
        cursor.close();
        db.close();

        if (!includeGuest && profile != null && profile.get("userId") != null) {
            return getProfileByUserId((Integer) profile.get("userId"));
        }

        return profile;
    }

    /**
     * Picks the highest-ranked account among the rows with this user id. On a tie, the first row
     * returned is kept, and the query has no ORDER BY.
     */
    protected static  HashMap<String, Object> getProfileByUserId(int userId) {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return null;
        }

        HashMap<String, Object> profile = null;
        Cursor cursor = db.rawQuery("SELECT account,password,userid,lastlogin FROM profiles WHERE userid=" + userId, null);

        while (cursor.moveToNext()) {
            if (profile == null) {
                profile = new HashMap<>();
                profile.put("account", cursor.getString(0));
                profile.put("password", cursor.getString(1));
                profile.put("userId", cursor.getInt(2));
                profile.put("lastLogin", cursor.getInt(3));
            } else if (classifyAccount(cursor.getString(0)) > classifyAccount(profile.get("account").toString())) {
                profile.put("account", cursor.getString(0));
                profile.put("password", cursor.getString(1));
                profile.put("userId", cursor.getInt(2));
                profile.put("lastLogin", cursor.getInt(3));
            }
        }
        cursor.close();
        db.close();

        return profile;
    }

    /**
     * Returns only the type and lastLogin of the most recent sign-in; getOauth fetches the tokens
     * for that type.
     */
    public static HashMap<String, Object> getLatestOauth() {
        SQLiteDatabase db = openProfileDatabase();
        if (db == null) {
            return null;
        }

        HashMap<String, Object> oauth = null;
        Cursor cursor = db.rawQuery("SELECT type,lastlogin FROM oauths ORDER BY lastlogin DESC LIMIT 1", null);

        if (cursor.moveToNext()) {
            oauth = new HashMap<>();
            oauth.put("type", cursor.getString(0));
            oauth.put("lastLogin", cursor.getInt(1));
        }
        cursor.close();
        db.close();

        return oauth;
    }

    // 3 for a mobile number, 2 for an e-mail address, 1 for anything else
    private static int classifyAccount(String account) {
        int tag = 1;
        // A mobile number here is exactly 11 digits beginning with 1. matches() requires the whole
        // string to fit the pattern.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        Matcher matcher = pattern.matcher(account);

        if (!account.equals("") && matcher.matches()) {
            tag = 3;
        } else {
            pattern = Pattern.compile("[a-zA-Z0-9]+[a-zA-Z0-9_\\-\\.\\+]+@[a-zA-Z0-9]+[a-zA-Z0-9_\\-\\.]+");
            matcher = pattern.matcher(account);
            if (!account.equals("") && matcher.matches()) {
                tag = 2;
            }
        }

        return tag;
    }
}
