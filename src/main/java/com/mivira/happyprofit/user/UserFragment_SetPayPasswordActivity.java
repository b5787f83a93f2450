/*
 * Collects a six-digit pay password through six single-character boxes and submits it as soon as
 * all six are filled. One shared TextWatcher reacts to every box. It joins the boxes through
 * getPassword and submits through RequestSetPayPwd when the joined text reaches six characters;
 * otherwise it moves focus to the first empty box. The network callback always posts the
 * result_code, or an empty string on failure, to handler. On "0" handler records that a pay
 * password exists and closes; on anything else it clears the boxes so the user can start over.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;
import com.mivira.happyprofit.tools.StringHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置支付密码界面: 输满六位数字即提交 */
public class UserFragment_SetPayPasswordActivity extends Activity implements View.OnClickListener {
    private static final int SETPAYPWD_MESSAGE = 0;
    /**
     * Box ids in entry order; getPassword and the focus moves both follow this order, so index 0
     * holds the first digit.
     */
    private static final int[] PWD_IDS = {R.id.userfragment_setpaypassword_one, R.id.userfragment_setpaypassword_two,
            R.id.userfragment_setpaypassword_three, R.id.userfragment_setpaypassword_four,
            R.id.userfragment_setpaypassword_five, R.id.userfragment_setpaypassword_six};

    ImageView image_back;
    /**
     * Filled in init from PWD_IDS, and sized to match that array.
     */
    EditText[] et_pwd = new EditText[6];
    LoadingProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_setpaypassword);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_setpaypassword_back);
        image_back.setOnClickListener(this);
        // The same watcher instance is attached to all six boxes, so it cannot tell which box
        // changed and works only from the joined text.
        for (int i = 0; i < 6; i++) {
            et_pwd[i] = (EditText) findViewById(PWD_IDS[i]);
            et_pwd[i].addTextChangedListener(watcher);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_setpaypassword_back:
                finish();
                break;
            default:
                break;
        }
    }

    /** 六格拼成的密码 */
    private String getPassword() {
        // Joins the boxes in order, and empty boxes add nothing: "1", "2", an empty box and then
        // "3" give "123".
        StringBuilder sb = new StringBuilder();
        for (EditText et : et_pwd) {
            sb.append(et.getText().toString());
        }
        return sb.toString();
    }

    /** 输入一位后跳到下一个空格，六位输满后提交 */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String pwd = getPassword();
            // Only the total length is checked, so six characters across the boxes trigger the
            // submit.
            if (pwd.length() == 6) {
                startProgressDialog();
                RequestSetPayPwd(pwd);
            } else if (s.length() > 0) {
                for (EditText et : et_pwd) {
                    if (et.getText().length() == 0) {
                        et.requestFocus();
                        break;
                    }
                }
            }
        }
    };

    public void RequestSetPayPwd(String pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
        // StringHelper.MD5 is applied once to the six digits before they are sent.
        params.put("paypwd", StringHelper.MD5(pwd));
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.app-server.example/app/api/user/setpaypwd", params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A failed call sends an empty string, which handler treats like any code
                        // other than "0".
                        Message msg = handler.obtainMessage(SETPAYPWD_MESSAGE, "");
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Stays null if the body is not valid JSON; "0".equals(null) is false, so
                        // that case also ends in handler's failure branch.
                        String result_code = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            result_code = jsonObject.getString("result_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = handler.obtainMessage(SETPAYPWD_MESSAGE, result_code);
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
                case SETPAYPWD_MESSAGE:
                    stopProgressDialog();
                    // The strings are compared, so a null or empty obj is never taken as success.
                    if ("0".equals(msg.obj)) {
                        Toast.makeText(UserFragment_SetPayPasswordActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        // Records under "existpaypwd", the key the WeChat registration screen also
                        // fills, that a pay password now exists.
                        SharedPreferencesUtil.setBoolean(UserFragment_SetPayPasswordActivity.this, "existpaypwd", true);
                        finish();
                    } else {
                        Toast.makeText(UserFragment_SetPayPasswordActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                        // Each setText("") fires the watcher, but the joined text is shorter than
                        // six and the changed box is empty, so it neither submits again nor moves
                        // focus.
                        for (EditText et : et_pwd) {
                            et.setText("");
                        }
                        et_pwd[0].requestFocus();
                    }
                    break;
            }
        }
    };

    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(this);
        }
        mProgressDialog.show();
    }

    /**
     * Nulling the field lets the next submit create a new dialog.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
