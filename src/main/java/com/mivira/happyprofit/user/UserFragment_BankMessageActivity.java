/*
 * Second step of adding a bank card. It receives holder name and card number as intent extras,
 * lets the user pick a bank from a fixed list and type a phone number, and posts all of them with
 * the login token. A watcher on both the bank label and the phone field swaps in the active next
 * button once both have text. On result_code "0" the handler opens the SMS binding screen with
 * phone, card code, bank name and the returned card id, then finishes.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.PhoneNumber;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 添加银行卡第二步: 选择银行、填写预留手机号，提交后去短信验证 */
public class UserFragment_BankMessageActivity extends Activity implements View.OnClickListener {
    private static final int ADDBANK_MESSAGE = 0;
    /**
     * Picker choices; the chosen name is shown in tv_bank and sent as cardtype, and a non-empty
     * tv_bank is what counts as a bank being selected.
     */
    private static final String[] BANKS = {"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行"};

    ImageView image_back;
    RelativeLayout layout_bank;
    ImageView image_spinner;
    TextView tv_bank;
    EditText et_phone;
    Button btn_next;
    Button btn_next_on;
    /**
     * name and cardcode come from the card-number step's extras; phone is captured at click time
     * and reused when starting the next screen.
     */
    String name;
    String cardcode;
    String phone;
    LoadingProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_bankmessage);
        name = getIntent().getStringExtra("name");
        cardcode = getIntent().getStringExtra("cardcode");
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_bankmessage_back);
        image_back.setOnClickListener(this);
        layout_bank = (RelativeLayout) findViewById(R.id.userfragment_bankmessage_rl1);
        layout_bank.setOnClickListener(this);
        image_spinner = (ImageView) findViewById(R.id.userfragment_bankmessage_spinner);
        tv_bank = (TextView) findViewById(R.id.userfragment_bankmessage_bank);
        // Watching the TextView too means picking a bank re-runs the check that shows the next
        // button.
        tv_bank.addTextChangedListener(watcher);
        et_phone = (EditText) findViewById(R.id.userfragment_bankmessage_phonenumer);
        et_phone.addTextChangedListener(watcher);
        btn_next = (Button) findViewById(R.id.userfragment_bankmessage_next);
        btn_next_on = (Button) findViewById(R.id.userfragment_bankmessage_next_on);
        btn_next_on.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_bankmessage_back:
                finish();
                break;
            case R.id.userfragment_bankmessage_rl1:
                showBankDialog();
                break;
            case R.id.userfragment_bankmessage_next_on:
                phone = et_phone.getText().toString();
                // Posts only when isPhoneNumber accepts the text; otherwise a toast asks for a
                // valid number and nothing is sent.
                if (PhoneNumber.isPhoneNumber(phone)) {
                    startProgressDialog();
                    RequestAddBank();
                } else {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /** 下拉选择银行 */
    public void showBankDialog() {
        // The arrow switches to its open image while the list shows; the dismiss listener restores
        // it whether an item was chosen or the list was cancelled.
        image_spinner.setBackgroundResource(R.drawable.spinner_on);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(BANKS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, so BANKS[which] is its name.
                tv_bank.setText(BANKS[which]);
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                image_spinner.setBackgroundResource(R.drawable.spinner_off);
            }
        });
        builder.create().show();
    }

    public void RequestAddBank() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
        params.put("name", name);
        params.put("cardcode", cardcode);
        params.put("cardtype", tv_bank.getText().toString());
        params.put("phone", phone);
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.app-server.example/app/api/user/addbank", params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Failure sends an empty result string, which never equals "0", so the
                        // handler shows the failure toast and still closes the dialog.
                        Message msg = handler.obtainMessage(ADDBANK_MESSAGE, "");
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Defaults keep a parse error on the failure path: empty code and card id
                        // 0.
                        String result_code = "";
                        int card_id = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            result_code = jsonObject.getString("result_code");
                            // result_content: 新卡的ID
                            card_id = jsonObject.optInt("result_content");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The card id travels in arg1 and the code string in obj; the handler
                        // compares obj with "0".
                        Message msg = handler.obtainMessage(ADDBANK_MESSAGE, card_id, 0, result_code);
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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDBANK_MESSAGE:
                    stopProgressDialog();
                    if ("0".equals(msg.obj)) {
                        Intent intent = new Intent(UserFragment_BankMessageActivity.this, UserFragment_MessageBindingBankCardActivity.class);
                        intent.putExtra("isbool", true);
                        intent.putExtra("phone", phone);
                        intent.putExtra("cardcode", cardcode);
                        intent.putExtra("cardtype", tv_bank.getText().toString());
                        intent.putExtra("card_id", msg.arg1);
                        startActivity(intent);
                        // This screen closes once the next step starts, as the card-number step
                        // closed before it.
                        finish();
                    } else {
                        Toast.makeText(UserFragment_BankMessageActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /** 选了银行并填了手机号才显示橙色按钮 */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace counts as filled; only emptiness is tested.
            if (tv_bank.getText().length() > 0 && et_phone.getText().length() > 0) {
                btn_next.setVisibility(View.GONE);
                btn_next_on.setVisibility(View.VISIBLE);
            } else {
                btn_next.setVisibility(View.VISIBLE);
                btn_next_on.setVisibility(View.GONE);
            }
        }
    };

    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
