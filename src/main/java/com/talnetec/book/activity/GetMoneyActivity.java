/*
 * Withdrawal form: initView reads the minimum and the balance extras into fields and shows them,
 * and a tap on the submit button runs submit. submit parses the typed amount and checks it against
 * both bounds. It then posts the token, the amount in fen and the payout type to WITHDRAW. On the
 * success callback it opens RenderActivity with a result flag and closes this screen.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现: String extras "minMoney" and "balance" in yuan ("#.00"). An amount between them goes to
 * WITHDRAW in fen with type 0 Alipay / 1 WeChat; RenderActivity then shows the result ("flag").
 */
public class GetMoneyActivity extends BaseActivity {

    private EditText etMoney;
    private RadioGroup rgType;
    /**
     * Kept as the raw extra text; the hint shows it unchanged and submit parses it again on each
     * tap.
     */
    private String minMoney;
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_get_money);
        setTitle(getString(R.string.COMMON_WITHDRAW));
        minMoney = getIntent().getStringExtra("minMoney");
        balance = getIntent().getStringExtra("balance");
        TextView tvBalance = findViewById(R.id.tv_money_balance);
        etMoney = findViewById(R.id.et_money);
        rgType = findViewById(R.id.rg_money_type);
        TextView tvSubmit = findViewById(R.id.tv_money_submit);
        tvBalance.setText(getString(R.string.PAGE_MONEY_BALANCE, balance));
        etMoney.setHint(getString(R.string.PAGE_MONEY_HINT, minMoney));
        registerBtn(tvSubmit);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_money_submit) {
            submit();
        }
    }

    private void submit() {
        double money;
        try {
            // Empty or non-numeric input lands in the catch, which only shows a prompt and sends
            // nothing.
            money = Double.parseDouble(etMoney.getText().toString().trim());
        } catch (NumberFormatException e) {
            T.showShort(getString(R.string.PAGE_MONEY_INPUT));
            return;
        }
        // money <= 0 rejects zero and negatives even when minMoney is 0; for example, with
        // minMoney "10.00" an input of 9.5 is refused here.
        if (money <= 0 || money < Double.parseDouble(minMoney)) {
            T.showShort(getString(R.string.PAGE_MONEY_TOO_LOW, minMoney));
            return;
        }
        // An amount equal to the balance passes; only a larger one is refused.
        if (money > Double.parseDouble(balance)) {
            T.showShort(getString(R.string.PAGE_MONEY_TOO_HIGH));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        // Yuan to fen, rounded: 12.5 becomes 1250 and is sent as the string "1250".
        map.put("money", Math.round(money * 100) + "");
        // Any checked button other than rb_wechat, or none checked, sends type 0.
        map.put("type", rgType.getCheckedRadioButtonId() == R.id.rb_wechat ? 1 : 0);
        WebService.doRequest(WebService.POST, WebInterface.WITHDRAW, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                Intent intent = new Intent(GetMoneyActivity.this, RenderActivity.class);
                // Code 0 passes "1" to RenderActivity; any other code passes "0".
                intent.putExtra("flag", code == 0 ? "1" : "0");
                startActivity(intent);
                finish();
            }
        });
    }
}
