/*
 * Singleton that runs the account screens of the SDK: the user center, login, registration by name
 * or phone, forgotten and changed passwords, binding and unbinding a phone or email, the agreement
 * text, the user detail page and real-name verification. Most screens are built by inflating a
 * named layout through AccountHelper, looking up views by name and attaching listeners. Those
 * listeners check the input and call YeahUserManager, whose callbacks close the dialog, open the
 * next screen or report to the UserAgencyCallbackHandler. The public entry points are
 * showUserCenterDialog, showUserDetailDialog, setCallbackHandler, transferUserInfo, submitUserData
 * and submitStartData. Verification-code countdowns keep their state in shared instance fields and
 * run on daemon Timer threads, and each tick is posted back to the UI thread.
 */
package com.belberio.yeahsdk.agency;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.yeahsdk.AccountHelper;
import com.belberio.yeahsdk.YeahSDK;
import com.belberio.yeahsdk.YeahUserManager;
import com.belberio.yeahsdk.agency.adapter.UserListAdapter;
import com.belberio.yeahsdk.handler.LoginCallbackHandler;
import com.belberio.yeahsdk.handler.OrderCallbackHandler;
import com.belberio.yeahsdk.handler.ShareCallbackHandler;
import com.belberio.yeahsdk.handler.StringCallbackHandler;
import com.belberio.yeahsdk.handler.ToggleCallbackHandler;
import com.belberio.yeahsdk.handler.TwoWayCallbackHandler;
import com.belberio.yeahsdk.handler.UserAgencyCallbackHandler;
import com.belberio.yeahsdk.handler.VoidCallbackHandler;
import com.belberio.yeahsdk.itools.YeahLog;
import com.belberio.yeahsdk.param.LoginParam;
import com.belberio.yeahsdk.param.UserParam;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户代理
 */

public class YeahUserAgency {

    /**
     * Created lazily by getInstance. It is never cleared, so all state below, including the
     * one-time auto-login flag, lasts as long as the class does.
     */
    private static YeahUserAgency _instance = null;
    /**
     * Gets login and registration results and is asked before switching user. When it is null,
     * those notices are skipped and switching account goes ahead without asking.
     */
    private UserAgencyCallbackHandler _userAgencyCallbackHandler = null;

    /**
     * Set when the profile lookup in showPickWayDialog returns a phone. It decides whether tapping
     * the phone row opens the unbind screen or the bind screen. It is cleared each time the pick
     * screen opens.
     */
    private Boolean unbind_phone = false;
    /**
     * Email counterpart of unbind_phone. It decides whether tapping the email row opens the unbind
     * screen or the bind screen.
     */
    private Boolean unbind_mail = false;

    // for bind account
    private Timer _timerBindAccount = null;
    /**
     * Seconds left before the bind screen's get-code button is enabled again. It starts at 60, and
     * each timer tick lowers it by one on the UI thread.
     */
    private int _counterBindAccount = 0;
    // for unbind account
    private Timer _timerUnbindAccount = null;
    /**
     * Seconds left on the unbind screen's get-code countdown. It follows the same 60-to-0 cycle as
     * the bind counter but uses its own timer.
     */
    private int _counterUnbindAccount = 0;
    // for reset password
    private Timer _timerResetPass = null;
    /**
     * Seconds left on the reset-password countdown. Only startResetPassTimer and its tick task
     * change it.
     */
    private int _counterResetPass = 0;
    // for phone reg
    private Timer _timerRegByPhone = null;
    /**
     * Seconds left on the phone-registration countdown. The back button on that screen also sets
     * it to 0 when it cancels the running timer.
     */
    private int _counterRegByPhone = 0;
    // for auto login
    private boolean _autoLogin = true;


    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private YeahUserAgency() {

    }

    /**
     * Synchronized so that two threads calling it for the first time cannot each create their own
     * instance.
     */
    public synchronized static YeahUserAgency getInstance() {

        if (_instance == null) {
            _instance = new YeahUserAgency();
        }

        return _instance;
    }

    /**
     * Runs in two modes. When passReset is true, the rows offer getting the password back, and a
     * tap opens the reset screen for the phone or email passed in. When it is false, the rows
     * offer binding, and an asynchronous profile lookup of the current user can turn either row
     * into an unbind entry. In bind mode, phone and email are not read.
     */
    private void showPickWayDialog(boolean passReset, final String phone, final String email) {

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_pick_way"));
        // Both flags are cleared before the lookup starts, so a result from an earlier pick screen
        // cannot carry over. Until the lookup answers, taps open the bind screens.
        unbind_phone = false;
        unbind_mail = false;

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        final TextView textTitle = (TextView) layoutView.findViewById(AccountHelper.getViewId("textTitle"));
        final TextView textPhone = (TextView) layoutView.findViewById(AccountHelper.getViewId("textPhone"));
        final TextView textPhoneDetail = (TextView) layoutView.findViewById(AccountHelper.getViewId("textPhoneDetail"));
        final TextView textEmail = (TextView) layoutView.findViewById(AccountHelper.getViewId("textEmail"));
        final TextView textEmailDetail = (TextView) layoutView.findViewById(AccountHelper.getViewId("textEmailDetail"));

        ImageView imgByPhone = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgByPhone"));
        ImageView imgByEmail = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgByEmail"));

        // Chooses the label set. The reset mode needs no server call, because the caller already
        // knows both contacts.
        if (passReset) {
            textTitle.setText(AccountHelper.getStringId("title_get_back_pass"));
            textPhone.setText(AccountHelper.getStringId("title_get_back_by_phone"));
            textPhoneDetail.setText(AccountHelper.getStringId("reset_by_phone"));
            textEmail.setText(AccountHelper.getStringId("title_get_back_by_email"));
            textEmailDetail.setText(AccountHelper.getStringId("reset_by_email"));
        } else {
            textTitle.setText(AccountHelper.getStringId("title_bind_account"));
            textPhone.setText(AccountHelper.getStringId("title_bind_phone"));
            textPhoneDetail.setText(AccountHelper.getStringId("bind_phone"));
            textEmail.setText(AccountHelper.getStringId("title_bind_email"));
            textEmailDetail.setText(AccountHelper.getStringId("bind_email"));

            // The profile is looked up by the current username. The answer arrives in the callback
            // and changes the labels after the screen is already showing.
            final String userName = YeahUserManager.getInstance().getUsername();
            YeahUserManager.getInstance().getUserProfile(userName, new ShareCallbackHandler() {
                @Override
                public void onComplete(String username_dummy, String phone_dummy, String email_dummy) {
                    // A non-null phone counts as bound, whatever its length. The row label becomes
                    // the literal unbind text.
                    if (phone_dummy != null) {
                        unbind_phone = true;
                        textPhone.setText("解绑手机号");
                        // Only an 11-character value is masked, keeping the first three and last
                        // three characters, for example "12345678901" becomes "123***901" under
                        // the already_bound line. Any other length keeps the detail text from the
                        // layout.
                        if (phone_dummy.length() == 11) {
                            textPhoneDetail.setText(String.format("%s\n%s***%s", AccountHelper.getString2("already_bound"), phone_dummy.substring(0, 3), phone_dummy.substring(8, 11)));
                        }
                    }
                    // A non-null email counts as bound. The row switches to the literal unbind
                    // label, and the flag sends the next tap to the unbind screen.
                    if (email_dummy != null) {
                        unbind_mail = true;
                        textEmail.setText("解绑邮箱");
                        String[] parts = email_dummy.split("@");
                        if (parts.length == 2) {
                            textEmailDetail.setText(String.format("%s\n%s**@%s", AccountHelper.getString2("already_bound"), parts[0].substring(0, Math.min(3, parts[0].length())), parts[1]));
                        }
                    }
                }
            });
        }

        // Back pops this view off AccountHelper's view stack and goes back to the screen that
        // opened it.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });
        // The flags are read at tap time, not when the screen is built, so a tap made after the
        // profile lookup answers picks the unbind screen.
        imgByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In reset mode the phone passed in becomes the account that the reset screen
                // sends its code to.
                if (passReset) {
                    showResetPassDialog(phone);
                } else if (unbind_phone) {
                    showUnbindAccountDialog(true);
                } else {
                    showBindAccountDialog(true);
                }
            }
        });
        // Email row: it is routed the same way as the phone row, using unbind_mail and the email
        // argument.
        imgByEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passReset) {
                    showResetPassDialog(email);
                } else if (unbind_mail) {
                    showUnbindAccountDialog(false);
                } else {
                    showBindAccountDialog(false);
                }
            }
        });
    }

    /**
     * bindPhone only chooses the title, hint and empty-field message. The same account text goes
     * to sendVerificationCode and bindAccount whether it is a phone or an email.
     */
    private void showBindAccountDialog(final boolean bindPhone) {

        // 绑定账号

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_bind_account"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        TextView textTitle = (TextView) layoutView.findViewById(AccountHelper.getViewId("textTitle"));
        final EditText editAccount = (EditText) layoutView.findViewById(AccountHelper.getViewId("editAccount"));
        final EditText editValidCode = (EditText) layoutView.findViewById(AccountHelper.getViewId("editValidCode"));
        final EditText editPassword = (EditText) layoutView.findViewById(AccountHelper.getViewId("editPassword"));
        final Button btnGetCode = (Button) layoutView.findViewById(AccountHelper.getViewId("btnGetCode"));
        final Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));
        CheckBox checkSee = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkSee"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });

        // Phone mode uses the phone title and hint. The else branch uses the email title and hint.
        if (bindPhone) {
            textTitle.setText(AccountHelper.getStringId("title_bind_phone"));
            editAccount.setHint(AccountHelper.getStringId("hint_fill_phone"));
        } else {
            textTitle.setText(AccountHelper.getStringId("title_bind_email"));
            editAccount.setHint(AccountHelper.getStringId("hint_fill_email"));
        }

        // 游客绑定的时候，需要设置新密码
        if (YeahUserManager.getInstance().isGuest()) {
            editPassword.setHint(AccountHelper.getStringId("hint_fill_new_password"));
        } else {
            // Users who are not guests are asked for their existing password. The field is still
            // sent as the password argument of bindAccount in both cases.
            editPassword.setHint(AccountHelper.getStringId("hint_fill_old_password"));
        }

        // Sends a bind code to the typed account and, once the server confirms, locks this button
        // for 60 seconds.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = editAccount.getText().toString().trim();

                // An empty account gets focus and a tip, and no request is sent, so the countdown
                // does not start.
                if (account.isEmpty()) {
                    editAccount.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId(bindPhone ? "tip_need_phone" : "tip_need_email"), Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts only in onDone, so a failed send leaves the button
                    // enabled for another try.
                    YeahUserManager.getInstance().sendVerificationCode(account, YeahUserManager.bindAccountPath, new VoidCallbackHandler() {
                        @Override
                        public void onDone() {
                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_sent_valid_code"), Toast.LENGTH_SHORT).show();

                            // The label shows 60 at once and the button is disabled, so no second
                            // code can be requested until the countdown ends.
                            _counterBindAccount = 60;
                            btnGetCode.setText(String.format(AccountHelper.getString2("retry_counter"), _counterBindAccount));
                            btnGetCode.setEnabled(false);

                            // Daemon timer, so a countdown never keeps the process alive. The
                            // first tick comes 1000 ms after start, then one tick every 1000 ms.
                            // A countdown still running from an earlier bind view stops here.
                            if (_timerBindAccount != null) {
                                _timerBindAccount.cancel();
                            }
                            _timerBindAccount = new Timer(true);
                            _timerBindAccount.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the label
                                    // update and the decrement are posted to the activity's UI
                                    // thread.
                                    YeahSDK.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Trace: the first tick at 1 s leaves 59. The 60th
                                            // tick, 60 s after the send, brings the counter to 0
                                            // and takes the else branch.
                                            _counterBindAccount--;

                                            if (_counterBindAccount > 0) {
                                                btnGetCode.setText(String.format(AccountHelper.getString2("retry_counter"), _counterBindAccount));
                                            } else {
                                                // Cancelling stops further ticks. Setting the field
                                                // to null lets the next start see that no countdown
                                                // is running.
                                                if (_timerBindAccount != null) {
                                                    _timerBindAccount.cancel();
                                                    _timerBindAccount = null;
                                                }
                                                // Restores the normal get-code label and enables the
                                                // button, so a new code can be requested.
                                                btnGetCode.setText(AccountHelper.getStringId("title_get_code"));
                                                btnGetCode.setEnabled(true);
                                            }
                                        }
                                    });
                                }
                            }, 1000, 1000);
                        }
                    });
                }
            }
        });
        // Checks the account, then the code, then the password. The first empty one gets focus and
        // a tip, and the rest are not checked.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = editAccount.getText().toString().trim();

                if (account.isEmpty()) {
                    editAccount.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId(bindPhone ? "tip_need_phone" : "tip_need_email"), Toast.LENGTH_SHORT).show();
                } else {
                    String validCode = editValidCode.getText().toString().trim();

                    if (validCode.isEmpty()) {
                        editValidCode.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_valid_code"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The password is trimmed like the other fields, so leading and trailing
                        // spaces are never sent.
                        String password = editPassword.getText().toString().trim();

                        if (password.isEmpty()) {
                            editPassword.requestFocus();
                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_password"), Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the dialog is closed and the user detail page is rebuilt,
                            // so the newly bound contact shows in its account line. The
                            // UserAgencyCallbackHandler is not notified here.
                            YeahUserManager.getInstance().bindAccount(account, password, validCode, new LoginCallbackHandler() {
                                @Override
                                public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {
                                    AccountHelper.closeDialog();

                                    showUserDetailDialog();

                                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_bind_account"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
        // Switches the password field between hidden and plain text. Then it puts the cursor at
        // the end of the field, because the input type has just changed.
        checkSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                editPassword.setSelection(editPassword.length());
            }
        });
    }

    /**
     * Same flow as binding, but without a password. bindPhone only chooses the title, hint and
     * tip, and both kinds of contact go through unbindAccount.
     */
    private void showUnbindAccountDialog(final boolean bindPhone) {
        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_unbind_account"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        TextView textTitle = (TextView) layoutView.findViewById(AccountHelper.getViewId("textTitle"));
        final EditText editAccount = (EditText) layoutView.findViewById(AccountHelper.getViewId("editAccount"));
        final EditText editValidCode = (EditText) layoutView.findViewById(AccountHelper.getViewId("editValidCode"));
        final Button btnGetCode = (Button) layoutView.findViewById(AccountHelper.getViewId("btnGetCode"));
        final Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });

        // Phone mode uses the phone title and hint. The else branch uses the email title and hint.
        if (bindPhone) {
            textTitle.setText(AccountHelper.getStringId("title_unbind_phone"));
            editAccount.setHint(AccountHelper.getStringId("hint_fill_phone"));
        } else {
            textTitle.setText(AccountHelper.getStringId("title_unbind_email"));
            editAccount.setHint(AccountHelper.getStringId("hint_fill_email"));
        }


        // Sends a code using the unbind path and starts this screen's own 60-second lock, separate
        // from the bind countdown.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = editAccount.getText().toString().trim();

                if (account.isEmpty()) {
                    editAccount.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId(bindPhone ? "tip_need_phone" : "tip_need_email"), Toast.LENGTH_SHORT).show();
                } else {
                    YeahUserManager.getInstance().sendVerificationCode(account, YeahUserManager.unbindAccountPath, new VoidCallbackHandler() {
                        @Override
                        public void onDone() {
                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_sent_valid_code"), Toast.LENGTH_SHORT).show();

                            // Starts at 60 and disables the button. The ticks below count down to
                            // 0 the same way as on the bind screen.
                            _counterUnbindAccount = 60;
                            btnGetCode.setText(String.format(AccountHelper.getString2("retry_counter"), _counterUnbindAccount));
                            btnGetCode.setEnabled(false);

                            // Any earlier unbind countdown is stopped before a new timer replaces
                            // it, so only one timer changes the counter.
                            if (_timerUnbindAccount != null) {
                                _timerUnbindAccount.cancel();
                            }
                            _timerUnbindAccount = new Timer(true);
                            _timerUnbindAccount.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Each tick is posted to the UI thread, where the counter is
                                    // lowered and the button label is rewritten.
                                    YeahSDK.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            _counterUnbindAccount--;

                                            if (_counterUnbindAccount > 0) {
                                                btnGetCode.setText(String.format(AccountHelper.getString2("retry_counter"), _counterUnbindAccount));
                                            } else {
                                                // At 0 the timer is cancelled and cleared, and the
                                                // get-code button becomes usable again.
                                                if (_timerUnbindAccount != null) {
                                                    _timerUnbindAccount.cancel();
                                                    _timerUnbindAccount = null;
                                                }
                                                btnGetCode.setText(AccountHelper.getStringId("title_get_code"));
                                                btnGetCode.setEnabled(true);
                                            }
                                        }
                                    });
                                }
                            }, 1000, 1000);

                        }
                    });
                }
            }
        });
        // Needs a non-empty account and code. The server's reply text, not a local string, becomes
        // the toast.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = editAccount.getText().toString().trim();

                if (account.isEmpty()) {
                    editAccount.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId(bindPhone ? "tip_need_phone" : "tip_need_email"), Toast.LENGTH_SHORT).show();
                } else {
                    String validCode = editValidCode.getText().toString().trim();

                    if (validCode.isEmpty()) {
                        editValidCode.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_valid_code"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Success and error both close the dialog and reopen the user detail page.
                        // They differ only in the message shown.
                        YeahUserManager.getInstance().unbindAccount(account, validCode, new TwoWayCallbackHandler() {
                            @Override
                            public void onSuccess(String text) {
                                AccountHelper.closeDialog();
                                showUserDetailDialog();
                                Toast.makeText(YeahSDK.getActivity(), text, Toast.LENGTH_SHORT).show();
                            }

                            // After a failure the detail page is rebuilt as well, so the user sees
                            // the binding state the server now reports.
                            @Override
                            public void onError(String error) {
                                AccountHelper.closeDialog();
                                showUserDetailDialog();
                                Toast.makeText(YeahSDK.getActivity(), error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shared 60-tick countdown for the reset-password code button. It disables the button, updates
     * its label once a second on the UI thread, and restores it when the counter reaches 0. Every
     * call cancels and replaces _timerResetPass and restarts _counterResetPass at 60.
     */
    private void startResetPassTimer(final Button button) {

        // Resetting the counter here means a resend always starts a full 60 seconds again, even if
        // the old countdown was halfway through.
        _counterResetPass = 60;
        button.setText(String.format(AccountHelper.getString2("retry_counter"), _counterResetPass));
        button.setEnabled(false);

        // Any countdown still running is cancelled before the field is replaced, so two timers
        // never lower the same counter.
        if (_timerResetPass != null) {
            _timerResetPass.cancel();
        }
        _timerResetPass = new Timer(true);
        _timerResetPass.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks come from the daemon timer thread and are posted to the UI thread before
                // the button is touched.
                YeahSDK.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _counterResetPass--;

                        // Trace: labels 59 down to 1 appear on ticks 1 to 59. Tick 60, 60 s after
                        // the start, reaches 0 and restores the button.
                        if (_counterResetPass > 0) {
                            button.setText(String.format(AccountHelper.getString2("retry_counter"), _counterResetPass));
                        } else {
                            _timerResetPass.cancel();
                            _timerResetPass = null;
                            button.setText(AccountHelper.getStringId("title_get_code"));
                            button.setEnabled(true);
                        }
                    }
                });
            }
        }, 1000, 1000);

    }

    /**
     * account is the phone or email the code goes to. It is shown in the tip, and both the resend
     * and forgotPassword reuse it. The countdown is started when the screen opens, so the get-code
     * button starts out disabled.
     */
    private void showResetPassDialog(String account) {

        // 重置密码

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_reset_pass"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        TextView textTip = (TextView) layoutView.findViewById(AccountHelper.getViewId("textTip"));
        final Button btnGetCode = (Button) layoutView.findViewById(AccountHelper.getViewId("btnGetCode"));
        final Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));
        final EditText editValidCode = (EditText) layoutView.findViewById(AccountHelper.getViewId("editValidCode"));
        final EditText editPassword = (EditText) layoutView.findViewById(AccountHelper.getViewId("editPassword"));
        CheckBox checkSee = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkSee"));

        // The parameter is copied into a final local so that the listeners below can capture it.
        final String accountVar = account;
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });

        // Link clicks are turned off for the tip. The tip shows the account inserted into the
        // sending_valid_code format string.
        textTip.setLinksClickable(false);
        textTip.setText(String.format(AccountHelper.getString2("sending_valid_code"), account));

        // There is no account field to check here. The resend always goes to the account given
        // when the screen was opened, using the forgot-password path.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YeahUserManager.getInstance().sendVerificationCode(accountVar, YeahUserManager.forgotPasswordPath, new VoidCallbackHandler() {
                    @Override
                    public void onDone() {
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_sent_valid_code"), Toast.LENGTH_SHORT).show();

                        // Restarts the shared reset countdown on this screen's button. Any
                        // countdown already running is cancelled first.
                        startResetPassTimer(btnGetCode);
                    }
                });
            }
        });
        // Checks the code, then the new password. Both are trimmed before being sent with the
        // fixed account.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String validCode = editValidCode.getText().toString().trim();

                if (validCode.isEmpty()) {
                    editValidCode.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_valid_code"), Toast.LENGTH_SHORT).show();
                } else {
                    String password = editPassword.getText().toString().trim();
                    if (password.isEmpty()) {
                        editPassword.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_password"), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the user gets a tip, and AccountHelper.trimViewStack is
                        // called instead of closing the dialog, unlike the bind flows.
                        YeahUserManager.getInstance().forgotPassword(accountVar, password, validCode, new VoidCallbackHandler() {
                            @Override
                            public void onDone() {
                                Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_change_password"), Toast.LENGTH_SHORT).show();

                                AccountHelper.trimViewStack();
                            }
                        });
                    }
                }
            }
        });
        // Shows or hides the new password and keeps the cursor at the end after the change.
        checkSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                editPassword.setSelection(editPassword.length());
            }
        });

        // 启动倒计时
        startResetPassTimer(btnGetCode);
    }

    /**
     * Has two lookup modes chosen by the radio buttons. By binding, a code is sent straight to the
     * typed phone or email. By name, the profile is fetched and the user is routed by which
     * contacts are bound.
     */
    private void showForgetPassDialog() {

        // 忘记密码

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_forget_pass"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        final EditText editUserName = (EditText) layoutView.findViewById(AccountHelper.getViewId("editUserName"));
        final RadioButton radioByPhone = (RadioButton) layoutView.findViewById(AccountHelper.getViewId("radioByPhone"));
        final RadioButton radioByName = (RadioButton) layoutView.findViewById(AccountHelper.getViewId("radioByName"));
        final Button btnSubmit = (Button) layoutView.findViewById(AccountHelper.getViewId("btnSubmit"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });
        // The radios only change the hint. The mode is read from radioByPhone when submit is
        // pressed.
        radioByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editUserName.setHint(AccountHelper.getStringId("hint_fill_binding"));
            }
        });
        // Switches the hint back to asking for a username. The submit handler then takes the
        // lookup branch.
        radioByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editUserName.setHint(AccountHelper.getStringId("hint_fill_name"));
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed once and captured as final, so the asynchronous callbacks below use the
                // value from when submit was pressed.
                final String userName = editUserName.getText().toString().trim();

                if (radioByPhone.isChecked()) {
                    if (userName.isEmpty()) {
                        editUserName.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_binding"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The code is sent before the reset screen opens. That screen starts its
                        // countdown on open, which then matches the code just sent.
                        YeahUserManager.getInstance().sendVerificationCode(userName, YeahUserManager.forgotPasswordPath, new VoidCallbackHandler() {
                            @Override
                            public void onDone() {
                                Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_sent_valid_code"), Toast.LENGTH_SHORT).show();

                                showResetPassDialog(userName);
                            }
                        });
                    }
                } else {
                    if (userName.isEmpty()) {
                        editUserName.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_name"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Name mode: no code is sent here. The reset screen opened below starts
                        // its own countdown.
                        YeahUserManager.getInstance().getUserProfile(userName, new ShareCallbackHandler() {
                            @Override
                            public void onComplete(String username_dummy, final String phone_dummy, final String email_dummy) {
                                // With neither a phone nor an email bound there is no way to
                                // reset, so only an alert with an OK button is shown.
                                if (phone_dummy == null && email_dummy == null) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(YeahSDK.getActivity()).setMessage(AccountHelper.getStringId("no_binding"))
                                            .setNegativeButton(AccountHelper.getStringId("title_ok"), null)
                                            .create();
                                    alertDialog.show();

                                } else {
                                    // With exactly one contact bound, the reset screen opens
                                    // straight for it. With both bound, the pick screen lets the
                                    // user choose.
                                    if (phone_dummy == null) {
                                        showResetPassDialog(email_dummy);
                                    } else {
                                        if (email_dummy == null) {
                                            showResetPassDialog(phone_dummy);
                                        } else {
                                            showPickWayDialog(true, phone_dummy, email_dummy);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the licence text. A null key listener stops typing into the EditText, so it only
     * displays what getLicense returns.
     */
    private void showAgreementDialog() {

        // 游戏协议

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_agreement"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        final EditText editAgreement = (EditText) layoutView.findViewById(AccountHelper.getViewId("editAgreement"));
        TextView textTitle = (TextView) layoutView.findViewById(AccountHelper.getViewId("title_agressment_label"));

        // When the SDK's display flag is set, the alternative agreement title replaces the default
        // one.
        if(YeahSDK.getYWDisplayValue()){
            // 显示其他协议标题
            textTitle.setText(AccountHelper.getStringId("title_other_agreement"));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });

        editAgreement.setKeyListener(null);

        // The text arrives asynchronously. The field stays as the layout left it until onText
        // runs.
        YeahUserManager.getInstance().getLicense(new StringCallbackHandler() {
            @Override
            public void onText(String text) {
                editAgreement.setText(text);
            }
        });
    }

    /**
     * Registers with a phone number, a code and a password, after the agreement box is checked.
     * Success reports both a registration and a login to the callback handler.
     */
    private void showRegByPhoneDialog() {

        // 手机号注册

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_reg_by_phone"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        Button btnAgreement = (Button) layoutView.findViewById(AccountHelper.getViewId("btnAgreement"));
        final Button btnGetCode = (Button) layoutView.findViewById(AccountHelper.getViewId("btnGetCode"));
        final Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));
        CheckBox checkSee = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkSee"));
        final CheckBox checkAgree = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkAgree"));
        final EditText editPhoneNumber = (EditText) layoutView.findViewById(AccountHelper.getViewId("editPhoneNumber"));
        final EditText editValidCode = (EditText) layoutView.findViewById(AccountHelper.getViewId("editValidCode"));
        final EditText editPassword = (EditText) layoutView.findViewById(AccountHelper.getViewId("editPassword"));

        // 显示其他协议按钮文字
        if(YeahSDK.getYWDisplayValue()){
            // Same display flag as on the agreement screen. It changes the agreement button's
            // label here.
            btnAgreement.setText(AccountHelper.getStringId("title_other_btn_agreement"));
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the screen stops a running countdown and sets the counter to 0, so the
                // timer stops updating a button on a view that has been popped.
                if (_timerRegByPhone != null) {
                    _counterRegByPhone = 0;
                    _timerRegByPhone.cancel();
                    _timerRegByPhone = null;
                }

                AccountHelper.popView();
            }
        });
        btnAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAgreementDialog();
            }
        });
        // Requests a code only for input of 11 or more characters after trimming. For example, a
        // 10-character entry gets the tip, and no request is sent.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = editPhoneNumber.getText().toString().trim();

                if (phoneNum.isEmpty() || (phoneNum.length() < 11)) {
                    editPhoneNumber.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_phone"), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the registration path. As with the other screens, the lock starts only
                    // after the server confirms the send.
                    YeahUserManager.getInstance().sendVerificationCode(phoneNum, YeahUserManager.registerPath, new VoidCallbackHandler() {
                        @Override
                        public void onDone() {
                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_sent_valid_code"), Toast.LENGTH_SHORT).show();

                            _counterRegByPhone = 60;
                            btnGetCode.setText(String.format(AccountHelper.getString2("retry_counter"), _counterRegByPhone));
                            btnGetCode.setEnabled(false);

                            // A new daemon timer is created and stored, with a first tick after 1
                            // s and then one tick each second.
                            _timerRegByPhone = new Timer(true);
                            _timerRegByPhone.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    YeahSDK.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            _counterRegByPhone--;

                                            if (_counterRegByPhone > 0) {
                                                btnGetCode.setText(String.format(AccountHelper.getString2("retry_counter"), _counterRegByPhone));
                                            } else {
                                                // At 0 this timer is cancelled, the field is cleared
                                                // and the get-code button is enabled again.
                                                _timerRegByPhone.cancel();
                                                _timerRegByPhone = null;
                                                btnGetCode.setText(AccountHelper.getStringId("title_get_code"));
                                                btnGetCode.setEnabled(true);
                                            }
                                        }
                                    });
                                }
                            }, 1000, 1000);
                        }
                    });
                }
            }
        });
        // The agreement checkbox is checked before any field. Then come the same 11-character
        // phone rule, the code and the password.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkAgree.isChecked()) {
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_agree"), Toast.LENGTH_SHORT).show();
                } else {
                    String phoneNum = editPhoneNumber.getText().toString().trim();

                    if (phoneNum.isEmpty() || (phoneNum.length() < 11)) {
                        editPhoneNumber.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_phone"), Toast.LENGTH_SHORT).show();
                    } else {
                        String validCode = editValidCode.getText().toString().trim();

                        if (validCode.isEmpty()) {
                            editValidCode.requestFocus();
                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_valid_code"), Toast.LENGTH_SHORT).show();
                        } else {
                            String password = editPassword.getText().toString().trim();

                            if (password.isEmpty()) {
                                editPassword.requestFocus();
                                Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_password"), Toast.LENGTH_SHORT).show();
                            } else {
                                YeahUserManager.getInstance().verificationRegister(phoneNum, password, validCode, new LoginCallbackHandler() {
                                    @Override
                                    public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                                        // The handler gets userRegister(true) before
                                        // userLoginSucceed. The dialog closes whether or not a
                                        // handler is set.
                                        if (_userAgencyCallbackHandler != null) {
                                            _userAgencyCallbackHandler.userRegister(true);
                                            _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                                        }

                                        AccountHelper.closeDialog();
                                    }

                                    // The toggle callback reports a failed registration only. Its
                                    // isOn value is ignored, and the screen stays open for another
                                    // try.
                                    @Override
                                    public void onToggle(boolean isOn) {
                                        if (_userAgencyCallbackHandler != null) {
                                            _userAgencyCallbackHandler.userRegister(false);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });


        // Shows or hides the password and keeps the cursor at the end of the field.
        checkSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                editPassword.setSelection(editPassword.length());
            }
        });

    }

    /**
     * Registers with a username and password, needing no code. Otherwise it follows the same
     * agreement check, the same order of field checks and the same callbacks as phone
     * registration.
     */
    private void showRegByNameDialog() {

        // 用户名注册

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_reg_by_name"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        Button btnAgreement = (Button) layoutView.findViewById(AccountHelper.getViewId("btnAgreement"));
        final Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));
        CheckBox checkSee = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkSee"));
        final CheckBox checkAgree = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkAgree"));
        final EditText editUserName = (EditText) layoutView.findViewById(AccountHelper.getViewId("editUserName"));
        final EditText editPassword = (EditText) layoutView.findViewById(AccountHelper.getViewId("editPassword"));

        // 显示其他协议按钮文字
        if(YeahSDK.getYWDisplayValue()){
            btnAgreement.setText(AccountHelper.getStringId("title_other_btn_agreement"));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });
        btnAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAgreementDialog();
            }
        });
        // Checks, in order, the agreement checkbox, the username and the password. Each failure
        // shows a tip and stops.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkAgree.isChecked()) {
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_agree"), Toast.LENGTH_SHORT).show();
                } else {
                    String userName = editUserName.getText().toString().trim();

                    if (userName.isEmpty()) {
                        editUserName.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_name"), Toast.LENGTH_SHORT).show();
                    } else {
                        String password = editPassword.getText().toString().trim();

                        if (password.isEmpty()) {
                            editPassword.requestFocus();
                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_password"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Success reports the registration and then the login to the handler,
                            // and closes the dialog. The toggle callback reports a failed
                            // registration.
                            YeahUserManager.getInstance().register(userName, password, new LoginCallbackHandler() {
                                @Override
                                public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                                    if (_userAgencyCallbackHandler != null) {
                                        _userAgencyCallbackHandler.userRegister(true);
                                        _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                                    }

                                    AccountHelper.closeDialog();
                                }

                                @Override
                                public void onToggle(boolean isOn) {
                                    if (_userAgencyCallbackHandler != null) {
                                        _userAgencyCallbackHandler.userRegister(false);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        checkSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                editPassword.setSelection(editPassword.length());
            }
        });
    }

    /**
     * Username and password login, prefilled from the last saved profile. It also links to
     * registration and the forgot-password screen, and offers a dropdown of saved profiles.
     */
    private void showLoginDialog() {

        // 登录界面

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_user_login"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        Button btnRegByPhone = (Button) layoutView.findViewById(AccountHelper.getViewId("btnRegByPhone"));
        Button btnRegByName = (Button) layoutView.findViewById(AccountHelper.getViewId("btnRegByName"));
        final Button btnForgetPass = (Button) layoutView.findViewById(AccountHelper.getViewId("btnForgetPass"));
        final EditText editUserName = (EditText) layoutView.findViewById(AccountHelper.getViewId("editUserName"));
        final EditText editPassword = (EditText) layoutView.findViewById(AccountHelper.getViewId("editPassword"));
        final ImageView imgClear = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgClear"));
        ImageView imgSelectUser = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgSelectUser"));
        Button btnLogin = (Button) layoutView.findViewById(AccountHelper.getViewId("btnLogin"));

        // getLatestProfile(false) returns null when nothing is saved. The fields then stay empty.
        HashMap<String, Object> lastAccount = AccountHelper.getLatestProfile(false);

        if (lastAccount != null) {
            // These setText calls run before the text watcher below is attached, so they do not
            // change which of the forget button and the clear icon is shown. The layout decides
            // that at first.
            editUserName.setText((String) lastAccount.get("account"));
            editPassword.setText((String) lastAccount.get("password"));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });
        btnRegByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegByPhoneDialog();
            }
        });
        btnRegByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegByNameDialog();
            }
        });
        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgetPassDialog();
            }
        });
        // Clearing the password also fires the watcher, which shows the forget-password button
        // again.
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPassword.setText("");
            }
        });
        // Only afterTextChanged does work. The forget-password button shows only while the
        // password is empty, and the clear icon shows only while it is not.
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editPassword.getText().toString().isEmpty()) {
                    btnForgetPass.setVisibility(View.VISIBLE);
                    imgClear.setVisibility(View.GONE);
                } else {
                    btnForgetPass.setVisibility(View.GONE);
                    imgClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens a dropdown below the username field, as wide as the field, listing
        // listProfiles(false). The last argument of the PopupWindow constructor makes the popup
        // focusable.
        imgSelectUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ListView listView = (ListView) LayoutInflater.from(YeahSDK.getActivity()).inflate(AccountHelper.getLayoutId("yw_layout_select_user"), null);
                final PopupWindow window = new PopupWindow(listView, editUserName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

                // ColorDrawable(0) is fully transparent. Returning false from the touch
                // interceptor lets every touch through to the list.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setTouchable(true);
                window.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                window.showAsDropDown(editUserName);

                // The adapter is also given the window, so it can act on the popup itself.
                listView.setAdapter(new UserListAdapter(YeahSDK.getActivity(), window, AccountHelper.listProfiles(false)));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Each item is a map whose "account" and "password" entries fill the two
                        // fields. The popup then closes.
                        HashMap<String, Object> account = (HashMap<String, Object>) adapterView.getItemAtPosition(i);

                        editUserName.setText((CharSequence) account.get("account"));
                        editPassword.setText((CharSequence) account.get("password"));

                        window.dismiss();
                    }
                });
            }
        });
        // Checks the username first and then the password, both trimmed. Success is passed to the
        // handler and the dialog closes.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = editUserName.getText().toString().trim();

                if (userName.isEmpty()) {
                    editUserName.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_user_name"), Toast.LENGTH_SHORT).show();
                } else {
                    String password = editPassword.getText().toString().trim();

                    if (password.isEmpty()) {
                        editPassword.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_password"), Toast.LENGTH_SHORT).show();
                    } else {
                        YeahUserManager.getInstance().login(userName, password, new LoginCallbackHandler() {
                            @Override
                            public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                                if (_userAgencyCallbackHandler != null) {
                                    _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                                }

                                AccountHelper.closeDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Closes whatever dialog is open and builds the user center. loginParam can hide the Wechat
     * and Weibo rows. Each option's success passes the result to the handler and closes the
     * dialog.
     */
    private void showUserCenterDialogInside(final LoginParam loginParam) {

        // 用户中心界面
        AccountHelper.closeDialog();
        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_user_center"));

        LinearLayout layoutLoginWechat = (LinearLayout) layoutView.findViewById(AccountHelper.getViewId("layoutLoginWechat"));
        LinearLayout layoutLoginWeibo = (LinearLayout) layoutView.findViewById(AccountHelper.getViewId("layoutLoginWeibo"));
        ImageView imgLoginGuest = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgLoginGuest"));
        ImageView imgLoginWechat = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgLoginWechat"));
        ImageView imgLoginWeibo = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgLoginWeibo"));
        ImageView imgLoginUser = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgLoginUser"));
        ImageView imgYWLogo = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgYWLogo"));

        // INVISIBLE keeps the logo's space in the layout, unlike GONE on the login rows.
        if (YeahSDK.getYWDisplayValue()) {
            imgYWLogo.setVisibility(View.INVISIBLE);
        }

        if (loginParam.isHideLoginWechat) {
            layoutLoginWechat.setVisibility(View.GONE);
        }
        if (loginParam.isHideLoginWeibo) {
            layoutLoginWeibo.setVisibility(View.GONE);
        }

        // A saved guest profile is reused with a normal login. Only when none exists does
        // fastRegister create a new account.
        imgLoginGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HashMap<String, String> account = AccountHelper.getGuestProfile();

                if (account != null) {
                    YeahLog.i("last guset" + account.get("account"));
                    YeahUserManager.getInstance().login((String) account.get("account"), (String) account.get("password"), new LoginCallbackHandler() {
                        @Override
                        public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                            if (_userAgencyCallbackHandler != null) {
                                _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                            }

                            AccountHelper.closeDialog();
                        }
                    });
                } else {
                    YeahUserManager.getInstance().fastRegister(new LoginCallbackHandler() {
                        @Override
                        public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                            if (_userAgencyCallbackHandler != null) {
                                _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                            }

                            AccountHelper.closeDialog();
                        }
                    });
                }
            }
        });
        // The saved guest profile, which may be null, is passed into Wechat authorization, so it
        // can be taken into account there.
        imgLoginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HashMap<String, String> account = AccountHelper.getGuestProfile();
                YeahUserManager.getInstance().authWechat(account, new LoginCallbackHandler() {
                    @Override
                    public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                        if (_userAgencyCallbackHandler != null) {
                            _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                        }

                        AccountHelper.closeDialog();
                    }
                });
            }
        });
        // Weibo works the same way: the guest profile, or null, goes to authWeibo, and success
        // closes the dialog.
        imgLoginWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HashMap<String, String> account = AccountHelper.getGuestProfile();
                YeahUserManager.getInstance().authWeibo(account, new LoginCallbackHandler() {
                    @Override
                    public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                        if (_userAgencyCallbackHandler != null) {
                            _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                        }

                        AccountHelper.closeDialog();
                    }
                });
            }
        });
        // Opens the account and password login screen on top of the user center.
        imgLoginUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginDialog();
            }
        });
    }

    /**
     * Nothing is shown when loginParam.checkParam() fails. On the first valid call for this
     * instance, it may try an automatic login instead of showing the center.
     */
    public void showUserCenterDialog(final LoginParam loginParam) {

        if (loginParam.checkParam()) {

            if (_autoLogin) {
                // The flag is cleared before the attempt, so a later call goes straight to the
                // center even if this attempt fails.
                _autoLogin = false;

                HashMap<String, Object> lastAccount = AccountHelper.getLatestProfile(true);
                HashMap<String, Object> lastOauth = AccountHelper.getLatestOauth();
                // Each stays 0 when its profile is missing. Only a positive "lastLogin" value
                // counts as a previous login.
                int ts1 = 0, ts2 = 0;

                if (lastAccount != null) {
                    ts1 = (Integer) lastAccount.get("lastLogin");
                }
                if (lastOauth != null) {
                    ts2 = (Integer) lastOauth.get("lastLogin");
                }

                if ((ts1 > 0) || (ts2 > 0)) {
                    // Shared by all three auto-login routes. Success tells the handler and shows a
                    // tip without opening any screen. The toggle callback falls back to the user
                    // center.
                    LoginCallbackHandler callback = new LoginCallbackHandler() {
                        @Override
                        public void onLoginSucceed(int type, String userId, String accountId, int sdkPurchasePackageId) {

                            if (_userAgencyCallbackHandler != null) {
                                _userAgencyCallbackHandler.userLoginSucceed(type, userId, accountId, sdkPurchasePackageId);
                            }

                            Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_auto_login"), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onToggle(boolean isOn) {
                            // 自动登录不成功的时候，显示用户中心界面
                            showUserCenterDialogInside(loginParam);
                        }
                    };

                    // The newer login wins, and a tie goes to the OAuth route. For example, ts1 =
                    // 200 and ts2 = 100 uses the password, while 100 and 100 uses OAuth. Here one
                    // value is positive, so ts2 >= ts1 means ts2 > 0, and lastOauth cannot be
                    // null.
                    if (ts2 >= ts1) {
                        String type = (String) lastOauth.get("type");

                        // Chooses the provider by the saved type. A type that matches neither
                        // makes no call, and the method still returns without showing the center.
                        if (type.equals(YeahSDK.THIRD_PARTY_WECHAT)) {
                            YeahUserManager.getInstance().authWechat(null, callback);
                        } else {
                            if (type.equals(YeahSDK.THIRD_PARTY_WEIBO)) {
                                YeahUserManager.getInstance().authWeibo(null, callback);
                            }
                        }
                    } else {
                        // Reached only when ts1 > ts2 >= 0, so lastAccount is not null here.
                        YeahUserManager.getInstance().login((String) lastAccount.get("account"), (String) lastAccount.get("password"), callback);
                    }

                    // Returns so that the center is not shown on top of the attempt. Only the
                    // toggle callback shows it after a failure.
                    return;
                }
            }

            showUserCenterDialogInside(loginParam);
        }
    }

    /**
     * Changes the password of the logged-in user. Both fields must be non-empty after trimming.
     * The eye checkbox affects only the new-password field.
     */
    private void showChangePassDialog() {

        // 修改密码

        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_change_pass"));

        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
        final EditText editOldPass = (EditText) layoutView.findViewById(AccountHelper.getViewId("editOldPass"));
        final EditText editNewPass = (EditText) layoutView.findViewById(AccountHelper.getViewId("editNewPass"));
        CheckBox checkSee = (CheckBox) layoutView.findViewById(AccountHelper.getViewId("checkSee"));
        Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountHelper.popView();
            }
        });
        checkSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                editNewPass.setSelection(editNewPass.length());
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPass = editOldPass.getText().toString().trim();

                if (oldPass.isEmpty()) {
                    editOldPass.requestFocus();
                    Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_old_password"), Toast.LENGTH_SHORT).show();
                } else {
                    String newPass = editNewPass.getText().toString().trim();

                    if (newPass.isEmpty()) {
                        editNewPass.requestFocus();
                        Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_need_password"), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the whole dialog is closed before the tip appears. No screen
                        // is reopened.
                        YeahUserManager.getInstance().resetPassword(oldPass, newPass, new VoidCallbackHandler() {
                            @Override
                            public void onDone() {
                                AccountHelper.closeDialog();

                                Toast.makeText(YeahSDK.getActivity(), AccountHelper.getStringId("tip_change_password"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless a user is logged in. Otherwise it replaces any open dialog with the
     * detail page.
     */
    public void showUserDetailDialog() {
        if (YeahUserManager.getInstance().isLoggedIn()) {

            // 用户信息界面
            AccountHelper.closeDialog();
            View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_user_detail"));

            ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
            Button btnSwitchAccount = (Button) layoutView.findViewById(AccountHelper.getViewId("btnSwitchAccount"));
            Button btnChangePass = (Button) layoutView.findViewById(AccountHelper.getViewId("btnChangePass"));
            Button btnBindAccount = (Button) layoutView.findViewById(AccountHelper.getViewId("btnBindAccount"));
            final Button btnAuth = (Button) layoutView.findViewById(AccountHelper.getViewId("btnAuth"));
            final TextView textAccount = (TextView) layoutView.findViewById(AccountHelper.getViewId("textAccount"));

            // 获取当前用户信息（用户名）
            YeahUserManager.getInstance().fetchCurrentUserProfile(new ShareCallbackHandler() {
                @Override
                public void onComplete(String s, String s1, String s2) {
                    if (s1 != null && !s1.equals("")) {
                        textAccount.setText(s1);
                    } else if (s2 != null && !s2.equals("")) {
                        textAccount.setText(s2);
                    } else if (s != null && !s.equals("")) {
                        textAccount.setText(s);
                    }
                }
            });
            // Hidden first. The anti-addiction check at the end of this method shows it again only
            // when its callback runs.
            btnAuth.setVisibility(View.GONE);
            int userType = YeahUserManager.getInstance().getUserType();
            // User types 1 and 3 hide the change-password button. Case 2 has no break and falls
            // into case 3, so it hides it too. Any other type keeps it.
            switch (userType) {
                case 1:
                    btnChangePass.setVisibility(View.GONE);
                    break;
                case 2:

                case 3:
                    btnChangePass.setVisibility(View.GONE);
                default:
                    break;
            }

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountHelper.popView();
                }
            });
            btnSwitchAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching goes ahead when no handler is set or the handler agrees. It then
                    // resets the user manager and closes the dialog.
                    if ((_userAgencyCallbackHandler == null) || (_userAgencyCallbackHandler.shouldSwitchUser())) {
                        YeahUserManager.getInstance().reset();
                        AccountHelper.closeDialog();
                    }
                }
            });
            btnChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChangePassDialog();
                }
            });
            btnBindAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the pick screen in bind mode. The null contacts are not read in that
                    // mode.
                    showPickWayDialog(false, null, null);
                }
            });
            btnAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAuthRealNameInfoDialog();
                }
            });

            // detectAntiAddiction calls onDone only when verification is needed. onDone makes the
            // real-name button visible.
            VoidCallbackHandler voidCallback = new VoidCallbackHandler() {
                @Override
                public void onDone() {
                    btnAuth.setVisibility(View.VISIBLE);
                }
            };
            YeahUserManager.getInstance().detectAntiAddiction(voidCallback);
        }
    }

    /**
     * Replaces any earlier handler. Passing null turns off the notices, and account switching then
     * goes ahead without asking.
     */
    public void setCallbackHandler(UserAgencyCallbackHandler callbackHandler) {
        _userAgencyCallbackHandler = callbackHandler;
    }

    /**
     * Stores the account and password with AccountHelper, passing 0 as the third argument. Guests
     * use saveProfile and other users use upsertProfile.
     */
    public void transferUserInfo(String account, String password, Boolean isGuest) {
        if (isGuest) {
            AccountHelper.saveProfile(account, password, 0);
        } else {
            AccountHelper.upsertProfile(account, password, 0);

        }
    }

    /**
     * Does nothing when logged out. getAntiAddictionInfo answers either onResult, which shows
     * saved verification details, or onMessage, which shows a form. Each callback checks the login
     * again, because it arrives after the request.
     */
    private void showAuthRealNameInfoDialog() {
        if (YeahUserManager.getInstance().isLoggedIn()) {
            OrderCallbackHandler orderCallbackHandler = new OrderCallbackHandler() {
                @Override
                public void onResult(final String s, String s1, String s2) {
                    if (YeahUserManager.getInstance().isLoggedIn()) {
                        View resutlLayout = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_auth_result"));
                        ImageView imgBack = (ImageView) resutlLayout.findViewById(AccountHelper.getViewId("imgBack"));
                        TextView textAuthUserName = (TextView) resutlLayout.findViewById(AccountHelper.getViewId("textAuthUserName"));
                        TextView textAuthRealName = (TextView) resutlLayout.findViewById(AccountHelper.getViewId("textAuthRealName"));
                        TextView textAuthIDCard = (TextView) resutlLayout.findViewById(AccountHelper.getViewId("textAuthIDCard"));
                        imgBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AccountHelper.popView();
                            }
                        });
                        // Only the username is coloured black. For example, a 5-character prefix
                        // with s = "bob" builds prefix + "bob:", and the span covers indices 5 to
                        // 8.
                        final String originalText = AccountHelper.getString2("title_text_pre_username") + s + ":";
                        int start = originalText.indexOf(s);
                        int end = start + s.length();
                        SpannableStringBuilder style = new SpannableStringBuilder(originalText);
                        style.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        textAuthUserName.setText(style);
                        // The real name and the ID value from the callback are each shown after
                        // their label, separated by a space.
                        textAuthRealName.setText(AccountHelper.getString2("title_text_real_name_auth") + " " + s1);
                        textAuthIDCard.setText(AccountHelper.getString2("title_text_id_card") + " " + s2);
                    }
                }

                // This branch shows the verification form. s is the username, shown the same way
                // as on the result screen.
                @Override
                public void onMessage(final String s) {
                    if (YeahUserManager.getInstance().isLoggedIn()) {
                        View layoutView = AccountHelper.inflateView(AccountHelper.getLayoutId("yw_layout_auth_reg"));
                        ImageView imgBack = (ImageView) layoutView.findViewById(AccountHelper.getViewId("imgBack"));
                        TextView textAuthUserName = (TextView) layoutView.findViewById(AccountHelper.getViewId("textAuthUserName"));
                        TextView textAuthTips = (TextView) layoutView.findViewById(AccountHelper.getViewId("textAuthTips"));
                        final EditText editAuthRealName = (EditText) layoutView.findViewById(AccountHelper.getViewId("editAuthRealName"));
                        final EditText editAuthIDCard = (EditText) layoutView.findViewById(AccountHelper.getViewId("editAuthIDCard"));
                        Button btnOK = (Button) layoutView.findViewById(AccountHelper.getViewId("btnOK"));
                        imgBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AccountHelper.popView();
                            }
                        });
                        // The username is highlighted in the form header the same way as on the
                        // result screen.
                        final String originalText = AccountHelper.getString2("title_text_pre_username") + s + ":";
                        int start = originalText.indexOf(s);
                        int end = start + s.length();
                        SpannableStringBuilder style = new SpannableStringBuilder(originalText);
                        style.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        textAuthUserName.setText(style);

                        YeahLog.i("textAuthTips:" + textAuthTips.getText().length());
                        // Colours the title_text_select_protocol phrase, where it appears inside
                        // the title_real_name_auth text, in orange (235, 156, 46).
                        final String authSpanage = AccountHelper.getString2("title_real_name_auth");
                        int spanstart = authSpanage.indexOf(AccountHelper.getString2("title_text_select_protocol"));
                        int spanEnd = spanstart + AccountHelper.getString2("title_text_select_protocol").length();
                        Spannable sp = new SpannableString(authSpanage);
                        sp.setSpan(new ForegroundColorSpan(Color.rgb(235, 156, 46)), spanstart, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        textAuthTips.setText(sp);

                        // Both fields must be non-empty, but they are not trimmed, so a value of
                        // only spaces passes. The raw text is sent to createAntiAddiction.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //提交验证
                                if (editAuthIDCard.getText().toString().equals("") || editAuthRealName.getText().toString().equals("")) {
                                    Toast.makeText(YeahSDK.getActivity(), "认证信息不完整，请检查", Toast.LENGTH_SHORT).show();
                                } else {
                                    // onOpen reports success and pops the form. onClose reports
                                    // failure and leaves the form open for another try.
                                    ToggleCallbackHandler authCallBack = new ToggleCallbackHandler() {
                                        @Override
                                        public void onOpen() {
                                            Toast.makeText(YeahSDK.getActivity(), "实名认证成功!", Toast.LENGTH_SHORT).show();
                                            AccountHelper.popView();
                                        }

                                        @Override
                                        public void onClose() {
                                            Toast.makeText(YeahSDK.getActivity(), "实名认证失败!", Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    YeahUserManager.getInstance().createAntiAddiction(editAuthRealName.getText().toString(), editAuthIDCard.getText().toString(), authCallBack);
                                }
                            }
                        });
                    }
                }
            };
            YeahUserManager.getInstance().getAntiAddictionInfo(orderCallbackHandler);
        }

    }

    /**
     * Sends nothing when userParam.checkParam() fails. The server's reply or error is only written
     * to the log.
     */
    public void submitUserData(UserParam userParam) {
        if (userParam.checkParam()) {
            YeahUserManager.getInstance().submitUserData(userParam, new TwoWayCallbackHandler() {
                @Override
                public void onSuccess(String msg) {
                    YeahLog.i(msg);
                }

                @Override
                public void onError(String error) {
                    YeahLog.e(error);
                }
            });
        }

    }

    /**
     * Passes the call straight to YeahUserManager.submitStartData, with no check and no callback.
     */
    public void submitStartData() {
        YeahUserManager.getInstance().submitStartData();
    }
}
