/*
 * Lets the user publish an investment strategy by filling in a title, reason and content, choosing
 * a target option and optionally a product, then posting them to the release endpoint. onCreate
 * builds the views and clears the stored product id. The shared text watcher and the radio
 * listener keep the create buttons and option styling in step with input. The advertising bar
 * opens a product picker whose result fills the product name. onClick gathers the field values and
 * calls ReleaseStrategy, whose network callback switches back to the UI thread through the handler
 * to broadcast and close on success.
 */
package com.mivira.happyprofit.strategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.mivira.happyprofit.R;
import com.mivira.happyprofit.financial.FinancialFragment_PrivateActivity;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.JsonUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:发布投资策略
 */
public class StrategyFragment_InvestmentStrategyActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = "StrategyFragment_InvestmentStrategyActivity";


    public static final String STRATEGY_DATA = "strategy_data";

    ImageView image_back;//返回

    EditText et_title;//标题
    EditText et_reason;//理由
    EditText et_content;//策略内容
    TextView text_product_name;//产品

    RelativeLayout layout_advertising;//广告条

    RadioGroup radioGroup;//目标

    RadioButton more;
    RadioButton empty;
    RadioButton ming;

    Button btn_create;//创建按钮
    Button btn_create_on;//创建按钮点亮

    String str_title;//标题字符串
    String str_reason;//理由字符串
    String str_content;//策略内容字符串
    String str_product_name;
    String str_target;

    String result_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.strategyfragment_investmentstrategy);
        init();
        // Resets the stored product id so a submit sends "0" for product unless the key is written
        // again while the picker is open; a selection from an earlier visit does not carry over.
        SharedPreferencesUtil.setInt(this, "product_id", 0);
        // The product picker bar appears only when the stored isAuthentication flag is true, so
        // unauthenticated users cannot attach a product.
        if (SharedPreferencesUtil.getBoolean(this, "isAuthentication")) {
            layout_advertising.setVisibility(View.VISIBLE);
        } else {
            layout_advertising.setVisibility(View.GONE);

        }
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.strategyfragment_investmentstrategy_back);
        image_back.setOnClickListener(this);

        et_title = (EditText) findViewById(R.id.strategyfragment_investmentstrategy_title);
        // One watcher serves all three fields, so each edit re-decides the create buttons from the
        // edited field alone.
        et_title.addTextChangedListener(watcher);

        et_reason = (EditText) findViewById(R.id.strategyfragment_investmentstrategy_reason);
        et_reason.addTextChangedListener(watcher);

        et_content = (EditText) findViewById(R.id.strategyfragment_investmentstrategy_strategy);
        et_content.addTextChangedListener(watcher);

        layout_advertising = (RelativeLayout) findViewById(R.id.strategyfragment_investmentstrategy_advertising);
        layout_advertising.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.radio);
        radioGroup.setOnCheckedChangeListener(this);

        more = (RadioButton) findViewById(R.id.strategyfragment_investmentstrategy_more);

        empty = (RadioButton) findViewById(R.id.strategyfragment_investmentstrategy_null);

        ming = (RadioButton) findViewById(R.id.strategyfragment_investmentstrategy_ming);

        // btn_create is the dimmed button and gets no click listener; btn_create_on is the active
        // one, and the watcher shows exactly one of them at a time.
        btn_create = (Button) findViewById(R.id.strategyfragment_investmentstrategy_create);

        btn_create_on = (Button) findViewById(R.id.strategyfragment_investmentstrategy_create_on);
        btn_create_on.setOnClickListener(this);

        text_product_name = (TextView) findViewById(R.id.strategyfragment_investmentstrategy_product_name);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Snapshots every field on any click, so the create branch checks the values as they are
        // at the moment of the tap.
        str_title = et_title.getText().toString();
        str_reason = et_reason.getText().toString();
        str_content = et_content.getText().toString();
        str_product_name = text_product_name.getText().toString();
        switch (v.getId()) {
            case R.id.strategyfragment_investmentstrategy_back://返回
                finish();
                break;
            case R.id.strategyfragment_investmentstrategy_advertising://广告条
                // Set before opening the picker and cleared in onActivityResult.
                SharedPreferencesUtil.setBoolean(this, "isDetail", true);
                Intent intent = new Intent(this, FinancialFragment_PrivateActivity.class);
                // Request code 0 is what onActivityResult matches to recognise the picker result.
                startActivityForResult(intent, 0);
                break;

            case R.id.strategyfragment_investmentstrategy_create_on://创建策略
                // Rechecks all three fields because the watcher looks only at the field just
                // edited: typing into the title alone shows btn_create_on while the reason and
                // content are still empty.
                if (str_title.length() > 0 && str_reason.length() > 0 && str_content.length() > 0) {

                    // If no option is checked, str_target keeps whatever it held before, which is
                    // null on the first submit.
                    if (more.isChecked()) {
                        str_target = more.getText().toString();
                    } else if (empty.isChecked()) {
                        str_target = empty.getText().toString();
                    } else if (ming.isChecked()) {
                        str_target = ming.getText().toString();
                    }
                    ReleaseStrategy();


                } else {
                    Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 发布投资策略
     */
    public void ReleaseStrategy() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reason", str_reason);
        params.put("title", str_title);
        params.put("content", str_content);
        params.put("target", str_target);
        // The product id is stored as an int and sent as text, so the default 0 is sent as "0".
        params.put("product", String.valueOf(SharedPreferencesUtil.getInt(this, "product_id")));
        params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
        if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
            try {
                // The callback below may run off the main thread, which is why UI work inside it
                // is posted through handler.
                NetworkHelper.PostParam("https://www.sample-host.example/app/api/theme/release", params, new Callback() {


                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A transport failure only shows the disconnected toast; the activity
                        // stays open so the user can retry.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(StrategyFragment_InvestmentStrategyActivity.this, "网络已断开，请重新连接", 500).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        try {
                            // The reply must be a JSON object with a result_code string and a
                            // result_content object; if either is missing, JSONException is
                            // printed and nothing visible happens.
                            JSONObject json = new JSONObject(response.body().string());
                            result_code = json.getString("result_code");
                            JSONObject jsonObject = json.getJSONObject("result_content");
                            // result_content is handed to JsonUtil.getStrategy with this activity
                            // as context before the result code is checked, so that call runs for
                            // failure codes too.
                            JsonUtil.getStrategy(jsonObject, StrategyFragment_InvestmentStrategyActivity.this);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the code "0" counts as success; any other code leaves
                                    // the form open with no message.
                                    if (result_code.equals("0")) {
                                        Intent intent = new Intent();
                                        // Broadcasts the action "data" so other screens listening
                                        // for it can react to the new strategy before this screen
                                        // finishes.
                                        intent.setAction("data");
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            } catch (IOException e) {
                // Catches an IOException thrown by PostParam itself, separate from failures
                // reported later through onFailure.
                e.printStackTrace();
            }
        } else {
            // With no network the request is never sent, and the same message as onFailure is
            // shown.
            Toast.makeText(this, "网络已断开，请重新连接", 500).show();
        }

    }

    //监听文本框
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty edited field shows the dimmed btn_create; any non-empty one shows
            // btn_create_on. Clearing the reason after typing a title therefore hides the active
            // button even though the title still has text.
            if (s.length() == 0) {
                btn_create.setVisibility(View.VISIBLE);
                btn_create.setFocusable(false);
                btn_create_on.setVisibility(View.GONE);
            } else if (s.length() > 0) {
                btn_create.setVisibility(View.GONE);
                btn_create_on.setVisibility(View.VISIBLE);
                btn_create_on.setFocusable(true);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                // Shows the product name the picker returned; the product id used for the request
                // still comes from shared preferences.
                text_product_name.setText(data.getExtras().getString("product_name"));

            }
            // Clears isDetail whenever the picker returns, including a return with no data, such
            // as pressing back.
            SharedPreferencesUtil.setBoolean(this, "isDetail", false);

        }


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Styles the checked option with celuekuang_on and white text and resets the other two to
        // celuekuang_off and gray_four, so exactly one option looks selected.
        switch (checkedId) {
            case R.id.strategyfragment_investmentstrategy_more:
                more.setBackgroundResource(R.drawable.celuekuang_on);
                more.setTextColor(getResources().getColor(R.color.white));
                empty.setBackgroundResource(R.drawable.celuekuang_off);
                empty.setTextColor(getResources().getColor(R.color.gray_four));
                ming.setBackgroundResource(R.drawable.celuekuang_off);
                ming.setTextColor(getResources().getColor(R.color.gray_four));
                break;
            case R.id.strategyfragment_investmentstrategy_null:

                empty.setBackgroundResource(R.drawable.celuekuang_on);
                empty.setTextColor(getResources().getColor(R.color.white));
                more.setBackgroundResource(R.drawable.celuekuang_off);
                more.setTextColor(getResources().getColor(R.color.gray_four));
                ming.setBackgroundResource(R.drawable.celuekuang_off);
                ming.setTextColor(getResources().getColor(R.color.gray_four));
                break;
            case R.id.strategyfragment_investmentstrategy_ming:

                ming.setBackgroundResource(R.drawable.celuekuang_on);
                ming.setTextColor(getResources().getColor(R.color.white));
                empty.setBackgroundResource(R.drawable.celuekuang_off);
                empty.setTextColor(getResources().getColor(R.color.gray_four));
                more.setTextColor(getResources().getColor(R.color.gray_four));
                more.setBackgroundResource(R.drawable.celuekuang_off);
                break;
        }
    }

    /**
     * The handler is created while the activity instance is being constructed, which Android does
     * on the main thread, so it uses the main looper and its posted runnables can safely touch
     * views and call finish.
     */
    Handler handler = new Handler(Looper.myLooper()) {
    };
}
