/*
 * Shows one private product's detail page in a WebView and offers consulting and appointment
 * actions for it. onCreate reads the product id from the launching Intent. init then binds the
 * views, shows the loading dialog and posts a detail request. The network callbacks never touch
 * views themselves; they send DETAIL_MESSAGE or CONSULTING_MESSAGE to the handler, which loads the
 * page or opens the chat screen and then hides the dialog. The consulting button repeats the same
 * dialog, request and handler cycle, while the appointment button only forwards product_id to the
 * appointment screen.
 */
package com.mivira.happyprofit.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.dialog.LoadingProgressDialog;
import com.mivira.happyprofit.model.ChatInfo;
import com.mivira.happyprofit.strategy.StrategyFragment_CustomerChatActivity;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialFragment_PrivateDeatilActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "FinancialFragment_PrivateDeatilActivity";
    ImageView image_back;
    WebView webView;
    Button btn_consulting;
    Button btn_appointment;
    /**
     * Relative page path from the last successful detail reply; it is set only on the handler's
     * non-null branch.
     */
    private String html;
    /**
     * Comes from the launching Intent's "product_id" extra and is 0 when that extra is absent. It
     * is sent as the "product" parameter of both requests and passed on to the appointment screen.
     */
    private int product_id;
    /**
     * Each request sends exactly one message with its code, whatever the outcome. A null obj
     * stands for failure, so the handler always gets a chance to dismiss the dialog.
     */
    private static final int DETAIL_MESSAGE = 0x0;
    private static final int CONSULTING_MESSAGE = 0x11;
    /**
     * Created lazily by startProgressDialog and set back to null once dismissed, so a show after a
     * dismiss builds a new dialog.
     */
    LoadingProgressDialog mProgressDialog = null;

    /**
     * This is created with the Activity on the main thread, so handleMessage runs there and may
     * touch the WebView and start activities. The requests' callbacks run on worker threads.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DETAIL_MESSAGE:
                    // A non-null obj is the page path from a "0" reply. A null obj covers a
                    // non-"0" code, unparseable JSON and a failed call alike.
                    if (msg.obj != null) {
                        html = (String) msg.obj;
                        webView.loadUrl(NetworkHelper.resolve("http://www.profit-api.example/app/" + html));
                    } else {
                        Log.e(TAG, "链接为null");
                        Toast.makeText(FinancialFragment_PrivateDeatilActivity.this, "网络已中断,请重新连接", 500).show();
                    }
                    // Dismissed on both branches, so the dialog shown by init does not stay up
                    // after a reply arrives.
                    stopProgressDialog();
                    break;
                case CONSULTING_MESSAGE:
                    // Null when the consulting request failed, its code was not "0", or its JSON
                    // did not parse.
                    ChatInfo chatInfo = (ChatInfo) msg.obj;
                    if (chatInfo != null) {
                        Intent intent = new Intent(FinancialFragment_PrivateDeatilActivity.this, StrategyFragment_CustomerChatActivity.class);
                        // The chat screen receives the chat user's name as "phone" and the
                        // nickname as "name". The head image and ids parsed into ChatInfo are not
                        // passed on.
                        intent.putExtra("ischat", true);
                        intent.putExtra("phone", chatInfo.getChatusername());
                        intent.putExtra("name", chatInfo.getChatusernickname());
                        startActivity(intent);
                    } else {
                        Toast.makeText(FinancialFragment_PrivateDeatilActivity.this, "网络已中断,请重新连接", 500).show();
                    }
                    stopProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.financialfragment_privatedetail);
        Intent intent_product_id = getIntent();
        product_id = intent_product_id.getIntExtra("product_id",0);
        // init both wires the views and starts the first request, so the page begins loading as
        // soon as the Activity is created.
        init();
    }

    public void init(){
        image_back = (ImageView) findViewById(R.id.financialfragment_privatedetail_back);
        image_back.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.financialfragment_privatedetail_webview);
        btn_consulting = (Button)findViewById(R.id.financialfragment_privatedetail_consulting);
        btn_consulting.setOnClickListener(this);
        btn_appointment = (Button)findViewById(R.id.financialfragment_privatedetail_appointment);
        btn_appointment.setOnClickListener(this);
        // The dialog must be shown before the request, because the handler or the offline branch
        // of RequestProductDetail dismisses it.
        startProgressDialog();
        RequestProductDetail();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.financialfragment_privatedetail_back:
                finish();
                break;
            case  R.id.financialfragment_privatedetail_consulting:
                // The dialog is shown first for the same reason as in init: the CONSULTING_MESSAGE
                // branch, or the offline branch, dismisses it.
                startProgressDialog();
                RequestConsulting();
                break;
            case  R.id.financialfragment_privatedetail_appointment:
                Intent intent_appointment = new Intent(FinancialFragment_PrivateDeatilActivity.this,FinancialFragment_AppointmentActivity.class);
                intent_appointment.putExtra("product_id",product_id);
                // A negative request code makes startActivityForResult behave like startActivity,
                // so no result comes back to this Activity.
                startActivityForResult(intent_appointment,-1);
                break;
        }
    }

    /**
     * Posts the stored login token and the product id, and reports the outcome only through
     * DETAIL_MESSAGE. Connectivity is checked before anything is sent.
     */
    public void RequestProductDetail() {
        final Map<String, String> params = new HashMap<>();
        params.put("logintoken", SharedPreferencesUtil.getString(FinancialFragment_PrivateDeatilActivity.this, "logintoken"));
        params.put("product", String.valueOf(product_id));
        if (IsNetworkAvailableUtil.isNetworkAvailable(FinancialFragment_PrivateDeatilActivity.this)) {
            try {
                // The OkHttp callbacks run off the main thread, which is why both of them only
                // send handler messages.
                NetworkHelper.PostParam("https://www.profit-api.example/app/api/product/product", params, new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject jsonObjects = new JSONObject(response.body().string());
                            String result_code = jsonObjects.getString("result_code");
                            // This is read before the code is checked. A reply without
                            // "result_content" therefore throws JSONException even when its code
                            // is not "0", and it ends in the same empty message through the catch.
                            String html = jsonObjects.getString("result_content");
                            if (result_code.equals("0")) {
                                Message message = handler.obtainMessage();
                                message.what = DETAIL_MESSAGE;
                                message.obj = html;
                                handler.sendMessage(message);
                            } else {
                                // An empty message carries a null obj, which the handler treats as
                                // failure.
                                handler.sendEmptyMessage(DETAIL_MESSAGE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(DETAIL_MESSAGE);
                        }
                    }
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(DETAIL_MESSAGE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // This branch already runs on the main thread, so the dialog is dismissed and the
            // toast shown directly rather than through the handler.
            stopProgressDialog();
            Toast.makeText(FinancialFragment_PrivateDeatilActivity.this, "网络已中断,请重新连接", 500).show();
        }
    }

    /**
     * Same shape as RequestProductDetail, but against the chat endpoint. On code "0" it builds a
     * ChatInfo from the camel-case keys of the result_content object.
     */
    public void RequestConsulting(){
        final Map<String, String> params = new HashMap<>();
        params.put("logintoken", SharedPreferencesUtil.getString(FinancialFragment_PrivateDeatilActivity.this,"logintoken"));
        params.put("product", String.valueOf(product_id));
        if (IsNetworkAvailableUtil.isNetworkAvailable(FinancialFragment_PrivateDeatilActivity.this)) {
            try {
                NetworkHelper.PostParam("https://www.profit-api.example/app/api/chat/chatbyproduct", params, new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject jsonObjects = new JSONObject(response.body().string());
                            String result_code = jsonObjects.getString("result_code");
                            // Always created, but sent only when the code is "0"; otherwise the
                            // message carries null.
                            ChatInfo chatInfo = new ChatInfo();
                            int id;
                            String chatusername;
                            String chatuserheadimg;
                            String chatusernickname;
                            int chatuserid;
                            if(result_code.equals("0")){
                                JSONObject resultObject = jsonObjects.getJSONObject("result_content");
                                // ChatInfo.ID doubles as the JSON key "id". A missing key or a
                                // non-numeric value throws JSONException, which sends an empty
                                // CONSULTING_MESSAGE.
                                id = resultObject.getInt(ChatInfo.ID);
                                chatusername = resultObject.getString("chatUserName");
                                chatuserheadimg = resultObject.getString("chatUserHeadImg");
                                chatusernickname = resultObject.getString("chatUserNickName");
                                chatuserid = resultObject.getInt("chatUserId");
                                chatInfo.setId(id);
                                chatInfo.setChatusername(chatusername);
                                chatInfo.setChatuserheadimg(chatuserheadimg);
                                chatInfo.setChatusernickname(chatusernickname);
                                chatInfo.setChatuserid(chatuserid);
                            }
                            Message message = handler.obtainMessage();
                            message.what = CONSULTING_MESSAGE;
                            message.obj = result_code.equals("0") ? chatInfo : null;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(CONSULTING_MESSAGE);
                        }
                    }
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(CONSULTING_MESSAGE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            stopProgressDialog();
            Toast.makeText(FinancialFragment_PrivateDeatilActivity.this, "网络已中断,请重新连接", 500).show();
        }
    }
    /**
     * Reuses the dialog when one exists, otherwise makes a new one, then shows it.
     */
    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingProgressDialog(this);
        }
        mProgressDialog.show();
    }
    /**
     * The field is cleared only when a showing dialog is dismissed. A dialog that exists but is
     * not showing is kept and reused by the next startProgressDialog.
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
