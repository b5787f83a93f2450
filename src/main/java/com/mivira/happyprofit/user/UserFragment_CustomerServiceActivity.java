/*
 * Shows a contact screen whose back icon closes it and whose button starts a phone call to a fixed
 * number; the label text is set in code rather than in the layout.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivira.happyprofit.R;

/***
 * 联系客服界面
 */
public class UserFragment_CustomerServiceActivity extends Activity implements View.OnClickListener {
    ImageView image_back;
    Button button;
    TextView tv_zhuanle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_customerservice);
        init();

    }


    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_customerservice_back);
        image_back.setOnClickListener(this);

        tv_zhuanle = (TextView) findViewById(R.id.userfragment_customerservice_zhuanle);
        tv_zhuanle.setText("@示例客服");

        button = (Button) findViewById(R.id.userfragment_customerservice_btn);
        button.setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.userfragment_customerservice_back:

                finish();

                break;

            case R.id.userfragment_customerservice_btn:

             // The fixed number gets the tel scheme in front of it to form the URI for the call
             // intent.
             String phone = "0000-12345678";
                // The CALL action places the call without the dialer's confirmation step. Android
                // requires the CALL_PHONE permission for it, and startActivity throws a
                // SecurityException without it.
                Intent i = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));//直接拨打
              startActivity(i);

                break;
        }
    }
}
