/*
 * Payment screen for a recharge order. It shows the member, amount, product label and order number
 * from the intent extras, and lists one pay method. Tapping the row calls PayService.pay with the
 * app id, secret, order number and amount from the same intent. The returned boolean picks the
 * toast text; on success the screen closes and the main activity opens.
 */
package com.braneza.gzyeshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.gzyeshop.R;

import payservice.PayService;

/** Pays a recharge order through the payment service. */
public class P0_recharge_order_payActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p0_order_pay);

        // Final, so the click listener can read the payment extras when the row is tapped.
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.txtMerchantName)).setText(intent.getStringExtra("memberUsername"));
        ((TextView) findViewById(R.id.txtMoney)).setText(intent.getStringExtra("money"));
        ((TextView) findViewById(R.id.txtProduct)).setText("会员卡充值");
        ((TextView) findViewById(R.id.txtOrderSn)).setText(intent.getStringExtra("orderSn"));

        ListView payMethod = (ListView) findViewById(R.id.payMethod);
        // The three parallel arrays hold one element each, giving a single row. The second array
        // fills the row's body text and the third its head text.
        payMethod.setAdapter(new PayMethodListItem(this, new Integer[]{R.drawable.unionpay},
                new String[]{"银联在线支付"}, new String[]{"使用银行卡充值，以人民币CNY计费"}));
        payMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The returned boolean is the only outcome used here; the toast and the navigation
                // both follow from it.
                boolean paid = PayService.pay(intent.getStringExtra("bkpayappid"),
                        intent.getStringExtra("bkpayappsecret"), intent.getStringExtra("orderSn"),
                        intent.getStringExtra("money"));
                ToastView toast = new ToastView(P0_recharge_order_payActivity.this, paid ? "充值成功" : "支付未完成");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // finish is called before startActivity, but both take effect, leaving the main
                // activity in front.
                if (paid) {
                    finish();
                    startActivity(new Intent(P0_recharge_order_payActivity.this, EcmobileMainActivity.class));
                }
            }
        });
    }
}
