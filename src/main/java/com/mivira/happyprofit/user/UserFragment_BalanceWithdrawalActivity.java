/*
 * Activity for withdrawing balance to the user's first bank card. init fills the card line and
 * balance from application data and shared preferences, and a watcher shows the active confirm
 * button once an amount is typed. Confirm parses the amount and opens a dialog of six single-digit
 * password boxes that advance focus as they fill; its confirm joins the digits, MD5-hashes them
 * and posts money, hash and login token. The OkHttp callback stores the returned balance on
 * success and forwards result_code, or -1, to the main-thread handler, which maps each code to a
 * toast.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.tools.StringHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 余额提现界面: 到账银行卡、可转金额、转出金额，确认后输入支付密码 */
public class UserFragment_BalanceWithdrawalActivity extends Activity implements View.OnClickListener {
    private static final int WITHDRAW_MESSAGE = 0;
    /**
     * View ids of the six password boxes in entry order; et_pwd[i] holds the view for PWD_IDS[i],
     * and the joined password follows this order.
     */
    private static final int[] PWD_IDS = {R.id.dialog_balanwithdrawal_et1, R.id.dialog_balanwithdrawal_et2,
            R.id.dialog_balanwithdrawal_et3, R.id.dialog_balanwithdrawal_et4,
            R.id.dialog_balanwithdrawal_et5, R.id.dialog_balanwithdrawal_et6};

    ImageView image_back;
    TextView tv_type;
    TextView tv_money;
    EditText et_money;
    Button btn_confirm;
    Button btn_confirm_on;
    /**
     * Refilled from the newest dialog's layout each time showPayPasswordDialog runs, so it always
     * refers to the last dialog opened.
     */
    EditText[] et_pwd = new EditText[6];
    /**
     * Whole-yuan amount parsed at confirm time; used both in the dialog label and as the money
     * parameter.
     */
    int money;
    LoadingProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_balancewithdrawal);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_balancewithdrawal_back);
        image_back.setOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.userfragment_balancewithdrawal_type);
        tv_money = (TextView) findViewById(R.id.userfragment_balancewithdrawal_money);
        et_money = (EditText) findViewById(R.id.userfragment_balancewithdrawal_money_et);
        et_money.addTextChangedListener(watcher);
        btn_confirm = (Button) findViewById(R.id.userfragment_balancewithdrawal_confirm);
        btn_confirm_on = (Button) findViewById(R.id.userfragment_balancewithdrawal_confirm_on);
        btn_confirm_on.setOnClickListener(this);

        // 到账银行卡: 登录时得到的第一张卡
        UserBankCard card = ((MyApplication) getApplicationContext()).getData().get(0);
        String code = card.getCardCode();
        // Shows the last four characters of the card code, e.g. "12345678" gives 尾数5678; codes
        // must be at least four characters long.
        tv_type.setText(card.getCardType() + " 尾数" + code.substring(code.length() - 4) + "储蓄卡");
        // Balance is an int in shared preferences; a successful withdrawal overwrites it in
        // RequestWithdraw.
        tv_money.setText(SharedPreferencesUtil.getInt(this, "balance") + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_balancewithdrawal_back:
                finish();
                break;
            case R.id.userfragment_balancewithdrawal_confirm_on:
                try {
                    // Non-numeric or out-of-int-range input, e.g. "12.5" or "abc", falls back to 0
                    // and the dialog still opens showing 0.
                    money = Integer.parseInt(et_money.getText().toString());
                } catch (NumberFormatException e) {
                    money = 0;
                }
                showPayPasswordDialog();
                break;
            default:
                break;
        }
    }

    /** 输入六位支付密码的对话框 */
    public void showPayPasswordDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_balancewithdrawal, null);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when shown and would overwrite an earlier setContentView.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // 自定义内容里的输入框需要软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tv_dialog_money = (TextView) layout.findViewById(R.id.dialog_balanwithdrawal_money);
        // The label always ends in .00 because money is whole yuan, e.g. 150 shows ￥150.00.
        tv_dialog_money.setText("￥" + money + ".00");
        // Rebinds the shared array to this dialog's boxes and attaches the focus-advancing watcher
        // to each.
        for (int i = 0; i < 6; i++) {
            et_pwd[i] = (EditText) layout.findViewById(PWD_IDS[i]);
            et_pwd[i].addTextChangedListener(pwdWatcher);
        }
        layout.findViewById(R.id.dialog_balanwithdrawal_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_balanwithdrawal_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();
                // Concatenates boxes in PWD_IDS order; an empty box adds nothing, so fewer than
                // six digits can be sent.
                for (EditText et : et_pwd) {
                    sb.append(et.getText().toString());
                }
                // The dialog closes before the request, so a failed attempt needs a new dialog and
                // fresh digits.
                dialog.dismiss();
                startProgressDialog();
                RequestWithdraw(sb.toString());
            }
        });
    }

    public void RequestWithdraw(String pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
        params.put("money", money + "");
        // Only the MD5 hex of the password is sent.
        params.put("paypwd", StringHelper.MD5(pwd));
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.app-server.example/app/api/user/withdraw", params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A network failure is reported as code -1, which falls to the handler's
                        // default failure toast and still closes the progress dialog.
                        Message msg = handler.obtainMessage(WITHDRAW_MESSAGE, -1, 0);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Stays -1 if the body is not JSON or lacks result_code, so the handler
                        // always gets a message and closes the dialog.
                        int result_code = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            result_code = Integer.parseInt(jsonObject.getString("result_code"));
                            if (result_code == 0) {
                                // result_content: 提现后的余额
                                SharedPreferencesUtil.setInt(UserFragment_BalanceWithdrawalActivity.this, "balance", jsonObject.getInt("result_content"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage(WITHDRAW_MESSAGE, result_code, 0);
                        handler.sendMessage(msg);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            stopProgressDialog();
            Toast.makeText(this, "网络已中断,请重新连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch the
     * UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WITHDRAW_MESSAGE:
                    stopProgressDialog();
                    // Known codes: 0 success and close, 1 wrong pay password, 4 bad amount, 5
                    // insufficient balance; anything else, including -1, shows a generic failure.
                    switch (msg.arg1) {
                        case 0:
                            Toast.makeText(UserFragment_BalanceWithdrawalActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        case 1:
                            Toast.makeText(UserFragment_BalanceWithdrawalActivity.this, "支付密码错误", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(UserFragment_BalanceWithdrawalActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(UserFragment_BalanceWithdrawalActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(UserFragment_BalanceWithdrawalActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };

    /** 转出金额不为空时显示橙色按钮 */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only emptiness is tested here; the number itself is parsed on click.
            if (s.length() == 0) {
                btn_confirm.setVisibility(View.VISIBLE);
                btn_confirm_on.setVisibility(View.GONE);
            } else {
                btn_confirm.setVisibility(View.GONE);
                btn_confirm_on.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /** 输入一位后跳到下一个空格 */
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any box gaining a character moves focus to the first empty box in order: with boxes
            // 1 to 3 filled and 4 empty, focus goes to 4, and if box 1 is empty it goes back
            // there. When all six are full focus stays put; deleting never moves focus.
            if (s.length() > 0) {
                for (EditText et : et_pwd) {
                    if (et.getText().length() == 0) {
                        et.requestFocus();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Reuses the dialog while the field is non-null, otherwise builds a new one.
     */
    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(this);
        }
        mProgressDialog.show();
    }

    /**
     * Nulls the field so the next start builds a fresh dialog; a second call does nothing.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
