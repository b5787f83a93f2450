/*
 * First step of adding a bank card: it collects holder name and card number and, once both fields
 * have text, shows the active next button. That button forwards the two values as name and
 * cardcode extras to the bank-details screen and closes this one. Nothing beyond non-emptiness is
 * checked here.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivira.happyprofit.R;

/** 添加银行卡第一步: 持卡人和银行卡号 */
public class UserFragment_BankNumberActivity extends Activity implements View.OnClickListener {

    ImageView image_back;
    EditText et_name;
    EditText et_cardnumber;
    Button btn_next;
    Button btn_next_on;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_banknumber);
        init();
    }

    public void init() {
        image_back = (ImageView) findViewById(R.id.userfragment_banknumber_back);
        image_back.setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.userfragment_banknumber_name);
        et_name.addTextChangedListener(watcher);
        et_cardnumber = (EditText) findViewById(R.id.userfragment_banknumber_cardnumber);
        et_cardnumber.addTextChangedListener(watcher);
        btn_next = (Button) findViewById(R.id.userfragment_banknumber_next);
        btn_next_on = (Button) findViewById(R.id.userfragment_banknumber_next_on);
        btn_next_on.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfragment_banknumber_back:
                finish();
                break;
            case R.id.userfragment_banknumber_next_on:
                // Extra keys must match what UserFragment_BankMessageActivity reads in onCreate:
                // name and cardcode.
                Intent intent = new Intent(this, UserFragment_BankMessageActivity.class);
                intent.putExtra("name", et_name.getText().toString());
                intent.putExtra("cardcode", et_cardnumber.getText().toString());
                startActivity(intent);
                // Finishing takes this step off the back stack, so leaving the next screen does
                // not return here.
                finish();
                break;
            default:
                break;
        }
    }

    /** 持卡人和卡号都填了才显示橙色按钮 */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields share this one watcher, so editing either re-checks the pair; clearing
            // the name, for example, hides next again.
            if (et_name.getText().length() > 0 && et_cardnumber.getText().length() > 0) {
                btn_next.setVisibility(View.GONE);
                btn_next_on.setVisibility(View.VISIBLE);
            } else {
                btn_next.setVisibility(View.VISIBLE);
                btn_next_on.setVisibility(View.GONE);
            }
        }
    };
}
