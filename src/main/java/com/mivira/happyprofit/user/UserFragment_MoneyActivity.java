/*
 * Shows the stored balance and routes the user to the detail, bank card and withdrawal screens.
 * The card list is fetched from MyApplication in onCreate. The pay-password flag and the balance
 * are re-read from preferences in every onResume, so changes made on other screens show up on
 * return. A withdrawal tap either opens the withdrawal screen or first sends the user to bind a
 * card or set a pay password.
 */
package com.mivira.happyprofit.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivira.happyprofit.R;
import com.mivira.happyprofit.model.UserBankCard;
import com.mivira.happyprofit.tools.MyApplication;
import com.mivira.happyprofit.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**    提现界面
 */
public class UserFragment_MoneyActivity extends Activity implements View.OnClickListener{

    TextView tv_money;
    ImageView image_back;
    RelativeLayout layout_detail;
    RelativeLayout layout_withdrawal;
    RelativeLayout layout_mybankcard;
    /**
     * Filled only once, through init and initData during onCreate; onResume does not fetch it
     * again.
     */
    List<UserBankCard> mList;
    /**
     * Refreshed in each onResume, so coming back from the pay-password screen changes which
     * withdrawal branch runs.
     */
    boolean existpaypwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userfragment_money);

         init();
    }
    public void init(){
        image_back= (ImageView) findViewById(R.id.userfragment_money_back);
         image_back.setOnClickListener(this);

        tv_money= (TextView) findViewById(R.id.userfragment_money_money);

        layout_detail= (RelativeLayout) findViewById(R.id.userfragment_money_detail);
        layout_detail.setOnClickListener(this);

        layout_withdrawal= (RelativeLayout) findViewById(R.id.userfragment_money_withdrawal);
        layout_withdrawal.setOnClickListener(this);

        layout_mybankcard= (RelativeLayout) findViewById(R.id.userfragment_money_mybankcard);
        layout_mybankcard.setOnClickListener(this);

        initData();
    }
    public void initData() {
        // The empty list created here is replaced at once by the application's list on the next
        // line.
        mList = new ArrayList<UserBankCard>();

        MyApplication application = (MyApplication) getApplicationContext();
        mList = application.getData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // 支付密码判断
        existpaypwd = SharedPreferencesUtil.getBoolean(this, "existpaypwd");
        // The int balance gets a fixed ".00" suffix, so a stored 120 shows as "￥  120.00" and
        // cents are never displayed.
        tv_money.setText("￥  " + SharedPreferencesUtil.getInt(this, "balance") + ".00");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.userfragment_money_back:
                finish();
                break;
            case R.id.userfragment_money_detail:
                Intent intent=new Intent( UserFragment_MoneyActivity.this, UserFragment_DetailActivity.class);
                startActivity(intent);
                break;
            case R.id.userfragment_money_withdrawal:
                // Decision table: cards and a password open the withdrawal screen. Cards without a
                // password ask to go to the password screen. A password without cards asks to go
                // to card binding. Neither goes straight to card binding with no dialog.
                if (mList.size() > 0 && existpaypwd) {
                    Intent intent2 = new Intent(this, UserFragment_BalanceWithdrawalActivity.class);
                    startActivity(intent2);
                } else if(mList.size() > 0 && !existpaypwd) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您还没设置支付密码,前往吗?");
                    builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent3 = new Intent(UserFragment_MoneyActivity.this, UserFragment_SetPayPasswordActivity.class);
                            startActivity(intent3);
                            // The dialog is dismissed after startActivity, and this screen stays
                            // on the back stack behind the new one.
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else if (mList.size() == 0 && existpaypwd) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您还没绑定银行卡,前往吗?");
                    builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent4 = new Intent(UserFragment_MoneyActivity.this, UserFragment_BankNumberActivity.class);
                            startActivity(intent4);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else{
                    Intent intent5=new Intent( UserFragment_MoneyActivity.this, UserFragment_BankNumberActivity.class);
                    startActivity(intent5);
                }
                break;

            case R.id.userfragment_money_mybankcard:
                Intent intent6=new Intent( UserFragment_MoneyActivity.this, UserFragment_UserBankCardActivity.class);
                startActivity(intent6);
                break;
            default:
                break;
        }
    }
}
