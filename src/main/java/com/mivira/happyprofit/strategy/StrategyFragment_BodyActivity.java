/*
 * Shows one strategy or opinion post and lets the user comment on it. onCreate takes the
 * StrategyInfo from the "strategyInfo" Intent extra, binds the views, and initLoadData fills them
 * according to the post's type, author status and product. Pressing send with non-empty text calls
 * RequestComment, which posts the comment on a background callback. The callback forwards the
 * server's result_code to the main-thread handler, which clears the input on "0" or reports a
 * failure.
 */
package com.mivira.happyprofit.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.tools.IsNetworkAvailableUtil;
import com.mivira.happyprofit.tools.LoadImgUtils;
import com.mivira.happyprofit.tools.NetworkHelper;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略正文: 作者、标题、方向、理由、内容、推荐产品，底部发表评论
 */
public class StrategyFragment_BodyActivity extends Activity implements View.OnClickListener {

	/**
	 * The only message this activity's handler reacts to.
	 */
	private static final int COMMENT_MESSAGE = 0x111;

	ImageView image_back, image_head, image_genius;
	TextView tv_name, tv_time, tv_identity, tv_title, tv_direction, tv_reason, tv_content, tv_product;
	EditText et_comment;
	Button btn_sure;

	StrategyInfo strategyInfo;
	String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.strategyfragment_body);
		// The launching Intent must carry a "strategyInfo" extra, since initLoadData and
		// RequestComment both read it.
		strategyInfo = getIntent().getParcelableExtra("strategyInfo");
		init();
		initLoadData();
	}

	public void init() {
		image_back = (ImageView) findViewById(R.id.strategyfragment_body_back);
		image_back.setOnClickListener(this);
		image_head = (ImageView) findViewById(R.id.strategyfragment_body_head);
		image_genius = (ImageView) findViewById(R.id.strategyfragment_body_genius);
		tv_name = (TextView) findViewById(R.id.strategyfragment_body_name);
		tv_time = (TextView) findViewById(R.id.strategyfragment_body_time);
		tv_identity = (TextView) findViewById(R.id.strategyfragment_body_identity);
		tv_title = (TextView) findViewById(R.id.strategyfragment_body_title);
		tv_direction = (TextView) findViewById(R.id.strategyfragment_body_direction);
		tv_reason = (TextView) findViewById(R.id.strategyfragment_body_reason);
		tv_content = (TextView) findViewById(R.id.strategyfragment_body_strategy);
		tv_product = (TextView) findViewById(R.id.strategyfragment_body_product);
		et_comment = (EditText) findViewById(R.id.strategyfragment_body_comment_content);
		btn_sure = (Button) findViewById(R.id.strategyfragment_body_sure);
		btn_sure.setOnClickListener(this);
	}

	// 显示策略内容
	public void initLoadData() {
		// The author's head field is a relative path, appended to the server's base address.
		LoadImgUtils.loadImage("http://www.sample-host.example/app/" + strategyInfo.getHead(), image_head, this);
		// A status of 0 hides the badge, 1 shows niutou_on, and 2 or any other value shows
		// niutou_off.
		if (strategyInfo.getAuthenticationStatus() == 0) {
			image_genius.setVisibility(View.GONE);
		} else if (strategyInfo.getAuthenticationStatus() == 1) {
			image_genius.setBackgroundResource(R.drawable.niutou_on);
		} else {
			image_genius.setBackgroundResource(R.drawable.niutou_off);
		}
		tv_name.setText(strategyInfo.getNickname());
		tv_time.setText(strategyInfo.getTime());
		tv_identity.setText(strategyInfo.getIdentity());
		// Type 1 gets labelled title, direction, reason and strategy lines. Any other type is
		// shown as an opinion, with the raw title and content and the direction and reason rows
		// hidden.
		if (strategyInfo.getType() == 1) {
			tv_title.setText("投资标的: " + strategyInfo.getTitle());
			tv_direction.setText("预测方向: " + strategyInfo.getTarget());
			tv_reason.setText("理由: " + strategyInfo.getReason());
			tv_content.setText("操作策略: " + strategyInfo.getContent());
		} else {
			tv_title.setText(strategyInfo.getTitle());
			tv_direction.setVisibility(View.GONE);
			tv_reason.setVisibility(View.GONE);
			tv_content.setText(strategyInfo.getContent());
		}
		// A productId of 0 means no recommended product, so the product row is hidden.
		if (strategyInfo.getProductId() != 0) {
			tv_product.setText("推荐产品: " + strategyInfo.getProductName());
		} else {
			tv_product.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.strategyfragment_body_back:
			finish();
			break;
		case R.id.strategyfragment_body_sure:
			content = et_comment.getText().toString();
			// Only empty input is rejected; text made only of spaces is still sent.
			if (content.length() > 0) {
				RequestComment();
			} else {
				Toast.makeText(this, "请输入内容", 500).show();
			}
			break;
		}
	}

	// 发表评论
	public void RequestComment() {
		Map<String, String> params = new HashMap<String, String>();
		// The saved login token identifies the commenter, and theme and byuserid name the post and
		// its author.
		params.put("logintoken", SharedPreferencesUtil.getString(this, "logintoken"));
		params.put("theme", strategyInfo.getStrategy_view_id() + "");
		params.put("byuserid", strategyInfo.getUserid() + "");
		params.put("content", content);
		if (IsNetworkAvailableUtil.isNetworkAvailable(this)) {
			try {
				// The callback runs off the main thread, so it touches no views and hands its
				// result to the handler.
				NetworkHelper.PostParam("https://www.app-server.example/app/api/theme/comment", params, new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						try {
							JSONObject result = new JSONObject(response.body().string());
							Message msg = handler.obtainMessage();
							msg.what = COMMENT_MESSAGE;
							// Only result_code is passed on, as a String; a body without it throws
							// JSONException and sends no message.
							msg.obj = result.getString("result_code");
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {

					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "网络已断开,请重新连接", 500).show();
		}
	}

	/**
	 * Created on the main thread, so handleMessage can update views and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMMENT_MESSAGE:
				// "0" means the comment was accepted: the input is cleared so the same text isn't
				// sent twice.
				if (msg.obj.equals("0")) {
					et_comment.setText("");
					Toast.makeText(StrategyFragment_BodyActivity.this, "评论成功", 500).show();
				} else {
					Toast.makeText(StrategyFragment_BodyActivity.this, "评论失败", 500).show();
				}
				break;
			}
		}
	};
}
