/*
 * Verifies an SMS code sent to the stored phone before letting the user reset the withdrawal
 * password. If preferences hold a "phone", onCreate shows the content, starts a 60-second
 * AgainCodeThread and requests a code. The thread's per-second messages drive the resend label
 * through handler until it is clickable again at 0. RequestBankphone saves the server's reply into
 * callback_code from the network callback, and the complete button opens
 * UserFragment_SetPayPasswordActivity when the typed text equals it.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.PhoneNumber;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 忘记提现密码界面（短信验证页面）
 */
public class UserFragment_MessageForgetWithdrawalPassActivity extends Activity implements View.OnClickListener{
    private static final String TAG="UserFragment_MessageForgetWithdrawalPassActivity";

    ImageView image_back;
    RelativeLayout layout_content;
    TextView tv_show_phone;
    TextView tv_again;
    EditText et_code;
    Button btn_complete;
    Button btn_complete_on;

    String str_code;
    /**
     * Filled from the OkHttp callback thread. It is null until the first reply parses, so an early
     * submit always shows 输入有误 because the input string never equals null.
     */
    String callback_code;

    /**
     * Only the most recent countdown thread is held here, and it is the one that back and
     * onDestroy stop.
     */
    private AgainCodeThread againCodeThread;

    //根据倒数秒数更新重发验证码按钮
    private Handler handler = new Handler() {
        // Runs on the UI thread that created the handler. arg1 is the seconds left: 30 shows
        // "重发验证码(30)秒", and 0 restores the orange text and re-enables the label.
        public void handleMessage(Message msg) {
            if ((msg.arg1 ) == 0){
                tv_again.setText("重发验证码");
                tv_again.setTextColor(getResources().getColor(R.color.orange_one));
                tv_again.setEnabled(true);
            }else {
                tv_again.setText("重发验证码("+(msg.arg1 )+")秒");
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_messageforgetwithdrawalpass);

        init();
        // Without a stored phone there is no countdown and no request; layout_content keeps its
        // layout visibility and only a log line is written.
        if (SharedPreferencesUtil.getString(this, "phone") != null) {

            layout_content.setVisibility(View.VISIBLE);
            tv_show_phone.setText("手机" + SharedPreferencesUtil.getString(this, "phone") + "，请按提示操作");

            // The first label is written by hand because the thread's first message comes one
            // second after start.
            tv_again.setEnabled(false);
            tv_again.setText("重发验证码(60)秒");
            tv_again.setTextColor(getResources().getColor(R.color.gray_seven));
            againCodeThread = new AgainCodeThread();
            againCodeThread.start();

            RequestBankphone();

        } else {
            Log.e(TAG,"还没登录");
        }

    }

    /**
     * Looks up the views and wires the listeners. btn_complete has no listener, so submitting is
     * possible only through btn_complete_on, which watcher shows once text is entered.
     */
    public void init() {
        image_back= (ImageView) findViewById(R.id.userfragment_messageforgetwithdrawalpass_back);
        image_back.setOnClickListener(this);

        layout_content = (RelativeLayout) findViewById(R.id.userfragment_messageforgetwithdrawalpass_layout);
        tv_show_phone = (TextView) findViewById(R.id.userfragment_messageforgetwithdrawalpass_operation);

        tv_again = (TextView)findViewById(R.id.userfragment_messageforgetwithdrawalpass_again);
        tv_again.setOnClickListener(this);

        et_code= (EditText) findViewById(R.id.userfragment_messageforgetwithdrawalpass_code);
        et_code.addTextChangedListener(watcher);
        btn_complete= (Button) findViewById(R.id.userfragment_messageforgetwithdrawalpass_complete);
        btn_complete_on= (Button) findViewById(R.id.userfragment_messageforgetwithdrawalpass_complete_on);
        btn_complete_on.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop after its current sleep. The thread then sends a final message
        // with 0 before returning.
        if(againCodeThread != null){
            againCodeThread.setEnd(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The input is captured on every click, not just on submit.
        str_code=et_code.getText().toString();
        switch (v.getId()){
            case R.id.userfragment_messageforgetwithdrawalpass_back:
                finish();
                if(againCodeThread != null){
                    againCodeThread.setEnd(true);
                }
            break;
            case R.id.userfragment_messageforgetwithdrawalpass_again:
                // Resend is refused with a toast unless the stored phone passes
                // PhoneNumber.isPhoneNumber.
                if(PhoneNumber.isPhoneNumber(SharedPreferencesUtil.getString(this,"phone"))) {
                    tv_again.setEnabled(false);
                    tv_again.setText("重发验证码(60)秒");
                    tv_again.setTextColor(getResources().getColor(R.color.gray_seven));
                    // A new thread is needed because a finished Thread cannot be restarted. The
                    // label is clickable again only after a 0 message, which the previous thread
                    // sends just before returning.
                    againCodeThread = new AgainCodeThread();
                    againCodeThread.start();

                    RequestBankphone();
                }else{
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.userfragment_messageforgetwithdrawalpass_complete_on:
                // Exact string comparison with no trimming: typed "5678" matches a reply of
                // "5678", but "5678 " does not.
                if(str_code!=null&&str_code.equals(callback_code)){
                    // This screen is not finished, so backing out of the password screen returns
                    // here.
                    Intent intent =new Intent(this, UserFragment_SetPayPasswordActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"输入有误",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void RequestBankphone(){
        // Both the request and the resend check use the same stored "phone" preference.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", SharedPreferencesUtil.getString(this, "phone"));
        if(IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                NetworkHelper.PostParam("https://www.app-server.example/app/api/msg/paypwd", params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        JSONObject json;
                        try {
                            // The body is parsed on OkHttp's worker thread. If result_content is
                            // missing, the JSONException is printed and the old code stays.
                            json = new JSONObject(response.body().string());
                            callback_code = json.getString("result_content");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else{
            Toast.makeText(this, "网络已中断,请重新连接", 500).show();
        }

    }
    /**
     * 当内容有变化时,对button的状态做出改变
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Empty input shows the listener-less btn_complete, and any text shows
            // btn_complete_on; deleting the last character swaps them back.
            if(s.length() == 0){
                btn_complete.setVisibility(View.VISIBLE);
                btn_complete.setFocusable(false);
                btn_complete_on.setVisibility(View.GONE);
            }else if(s.length() > 0){
                btn_complete.setVisibility(View.GONE);
                btn_complete_on.setVisibility(View.VISIBLE);
                btn_complete_on.setFocusable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 获取重发短信验证码秒数
     */
    private class AgainCodeThread extends Thread {
        /**
         * Written by the UI thread through setEnd and polled at the top of each loop pass.
         */
        private boolean isEnd =false;
        /**
         * 60 matches the "(60)" label set before the thread starts.
         */
        private int current_second =60;

        public void setEnd(boolean isEnd) {
            this.isEnd = isEnd;
        }

        @Override
        public void run() {
            // Each pass sleeps one second, then decrements and posts. After 60 passes it posts 0
            // and returns. A setEnd(true) mid-count ends the loop after that pass and jumps to the
            // final 0 below.
            while(!isEnd){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt just shortens this sleep; the pass still decrements and posts.
                    e.printStackTrace();
                }
                current_second--;
                Message msg = new Message();
                msg.arg1 = current_second;
                handler.sendMessage(msg);

                // 如果是倒数秒结束,就不再循环，退出此线程
                if (current_second == 0 ){
                    return;
                }
            }
            // Reached only when stopped through setEnd. It sends 0 so the label is re-enabled even
            // if the count stopped at, say, 17.
            current_second=0;
            Message msg = new Message();
            msg.arg1 = current_second;
            handler.sendMessage(msg);
        }
    }
}
