/*
 * Collects a name, phone number and amount for an appointment on one product and posts them with
 * the saved login token. The product id comes from the launching intent, and the amount is echoed
 * in Chinese form as it is typed. The confirm button validates the input, shows the loading dialog
 * and sends the request. The network callback hands its result code to the handler on the main
 * thread. The handler shows a toast and dismisses the dialog, and on code 0 it returns RESULT_OK
 * to the caller and closes.
 */
package com.mivira.happyprofit.financial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.MoneyUtil;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialFragment_AppointmentActivity extends Activity implements
	View.OnClickListener {

    ImageView image_back;
    Button btn_confirm;
    EditText et_name, et_phone, et_money;
    TextView text_show_money;

    String str_name, str_phone, str_money;

    LoadingProgressDialog mProgressDialog = null;
    private static final String TAG = "FinancialFragment_AppointmentActivity";
    private static final int APPOINTMENT_MESSAGE = 0;
    // 私信息id
    int product_id;

    /**
     * Created on the main thread, so handleMessage runs there; the OkHttp callbacks run elsewhere
     * and reach the UI only through this handler.
     */
    Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case APPOINTMENT_MESSAGE:
		// msg.obj is the server's result_code string, or an empty string from the failure and
		// parse-error paths, so only an exact "0" counts as success.
		if (msg.obj.equals("0")) {
		    Toast.makeText(FinancialFragment_AppointmentActivity.this,
			    "预约成功", Toast.LENGTH_SHORT).show();

		    // 将需要的数据传到上一个Activity的onActivitiResult里
		    Intent intent = new Intent();
		    setResult(Activity.RESULT_OK, intent);
		    FinancialFragment_AppointmentActivity.this.finish();
		} else {
		    Toast.makeText(FinancialFragment_AppointmentActivity.this,
			    "预约失败", Toast.LENGTH_SHORT).show();
		}
		stopProgressDialog();
		break;
	    default:
		break;
	    }
	};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 隐藏标题
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.financialfragment_appointment);

	Intent intent = getIntent();
	// Defaults to 0 when the caller passed no product_id; the value is sent as the product
	// parameter.
	product_id = intent.getIntExtra("product_id", 0);

	init();
    }

    public void init() {
	image_back = (ImageView) findViewById(R.id.financialfragment_appointment_back);
	image_back.setOnClickListener(this);
	text_show_money = (TextView) findViewById(R.id.financialfragment_appointment_moneyshow);

	et_name = (EditText) findViewById(R.id.financialfragment_appointment_name);
	et_phone = (EditText) findViewById(R.id.financialfragment_appointment_phone);
	et_money = (EditText) findViewById(R.id.financialfragment_appointment_money);
	et_money.setInputType(InputType.TYPE_CLASS_NUMBER);
	et_money.addTextChangedListener(textwatcher);

	btn_confirm = (Button) findViewById(R.id.financialfragment_appointment_confirm);
	btn_confirm.setOnClickListener(this);
    }

    /**
     * onTextChanged fires before afterTextChanged, so str_money already holds the current text
     * when it is converted.
     */
    TextWatcher textwatcher = new TextWatcher() {
	public void onTextChanged(CharSequence arg0, int arg1, int arg2,
		int arg3) {
	    str_money = et_money.getText().toString();
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
		int arg3) {

	}

	public void afterTextChanged(Editable edit) {
	    // MoneyUtil.toChinese turns the typed digits into the label shown for the amount; init
	    // limits the field to numeric input.
	    text_show_money.setText(MoneyUtil.toChinese(str_money));
	}
    };

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    public void onClick(View v) {
	// All three fields are read on every click, including the back button.
	str_name = et_name.getText().toString();
	str_phone = et_phone.getText().toString();
	str_money = et_money.getText().toString();
	switch (v.getId()) {
	case R.id.financialfragment_appointment_back:
	    finish();
	    break;

	case R.id.financialfragment_appointment_confirm:
	    if (str_name.length() > 0 && str_phone.length() > 0
		    && str_money.length() > 0) {
		// 判断是否全是数字
		Pattern pattern = Pattern.compile("^[0-9]+");
		Matcher matcher = pattern.matcher(str_money);
		// matches() requires the whole string to be digits, so text with any other character
		// leaves is_num false and is not submitted.
		boolean is_num = matcher.matches();

		if (is_num) {
		    // The amount must be a whole multiple of 1000000: 3000000 leaves remainder 0 and is
		    // submitted, while 1500000 leaves 500000 and shows the error toast. BigInteger handles
		    // digit strings too long for int or long.
		    if (new BigInteger(str_money).remainder(BigInteger.valueOf(1000000)).signum() == 0) {
			// The dialog is shown before the request so that the handler's stopProgressDialog has
			// something to dismiss.
			startProgressDialog();
			RequestAppointment();
		    } else {
			Toast.makeText(
				FinancialFragment_AppointmentActivity.this,
				"输入有误,请重新输入", 500).show();
		    }
		}
	    } else {
		Toast.makeText(FinancialFragment_AppointmentActivity.this,
			"请输入", 500).show();
	    }

	    break;

	default:
	    break;
	}
    }

    // 预约
    public void RequestAppointment() {
	// The login token comes from shared preferences; the other values are the fields captured in
	// onClick.
	Map<String, String> params = new HashMap<String, String>();
	params.put(
		"logintoken",
		SharedPreferencesUtil.getString(
			FinancialFragment_AppointmentActivity.this,
			"logintoken"));
	params.put("username", str_name);
	params.put("phone", str_phone);
	params.put("money", str_money);
	params.put("product", String.valueOf(product_id));
	// With no network the request is skipped, and the dialog is dismissed here instead of in the
	// handler.
	if (IsNetworkAvailableUtil
		.isNetworkAvailable(FinancialFragment_AppointmentActivity.this)) {
	    try {
		NetworkHelper.PostParam("https://www.appserver.example/app/api/product/order", params,
			new Callback() {

			    @Override
			    public void onFailure(Request request, IOException e) {
				handler.sendMessage(handler.obtainMessage(APPOINTMENT_MESSAGE, ""));
			    }

			    @Override
			    public void onResponse(Response response)
				    throws IOException {
				JSONObject mJsonObject;
				try {
				    // A body that is not JSON or that lacks result_code throws JSONException,
				    // which is reported to the handler as a failure.
				    mJsonObject = new JSONObject(response
					    .body().string());
				    Log.e(TAG, "" + mJsonObject);
				    String result_code = mJsonObject
					    .getString("result_code");

				    Message msg = handler.obtainMessage();
				    msg.what = APPOINTMENT_MESSAGE;
				    msg.obj = result_code;
				    handler.sendMessage(msg);

				} catch (JSONException e) {
				    e.printStackTrace();
				    handler.sendMessage(handler.obtainMessage(APPOINTMENT_MESSAGE, ""));
				}
			    }
			});
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	} else {
	    stopProgressDialog();
	    Toast.makeText(FinancialFragment_AppointmentActivity.this,
		    "网络已断开,请重新连接", 500).show();
	}
    }

    /**
     * 显示ProgressDialog
     */
    private void startProgressDialog() {
	if (mProgressDialog == null) {
	    mProgressDialog = new LoadingProgressDialog(this);
	}
	mProgressDialog.show();
    }

    /**
     * 隐藏ProgressDialog
     */
    private void stopProgressDialog() {
	// Dropping the reference after dismissing means the next startProgressDialog builds a new
	// dialog.
	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    mProgressDialog.dismiss();
	    mProgressDialog = null;
	}
    }

}
