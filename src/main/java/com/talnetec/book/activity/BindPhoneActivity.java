/*
 * First step of binding a phone number: the user enters a number, which may be prefilled from the
 * "phone" extra, and a locally drawn image code. Both must be valid before BindPhoneNextActivity
 * is started for a result with the number and the code. When that step reports RESULT_OK, this
 * screen closes too.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.CodeUtils;
import com.talnetec.book.tool.PhoneCheck;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;

public class BindPhoneActivity extends BaseActivity {
    EditText etphone, etcode;
    ImageView ivcode;
    TextView tvnext;
    /**
     * Holds the image code currently shown; it is replaced on each refresh, so the check in
     * onClick compares against the code on screen.
     */
    private CodeUtils codeUtils;
    String phone = "";

    @Override
    protected void initData() {
        // Draws the first image code into ivcode.
        changeCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_phone);
        setTitle(getString(R.string.MINE_BIND_PHONE));
        phone = getIntent().getStringExtra("phone");
        etphone = (EditText) findViewById(R.id.et_phone);
        etcode = (EditText) findViewById(R.id.et_code);
        ivcode = (ImageView) findViewById(R.id.iv_code);
        tvnext = (TextView) findViewById(R.id.tv_next);
        etphone.setText(phone);
        registerBtn(ivcode, tvnext);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_code://修改验证码
                changeCode();
                break;
            case R.id.tv_next://下一步
                String phone = etphone.getText().toString();
                if (TextUtils.isEmpty(phone) || !PhoneCheck.isPhone(phone)) {
                    T.showShort(getString(R.string.ERROR_MOBILEPHONE));
                    return;
                }
                String imgCode = etcode.getText().toString();
                if (TextUtils.isEmpty(imgCode) ||
                        !imgCode.equals(codeUtils.getCode())) {
                    T.showShort(getString(R.string.ERROR_IMAGE_CODE));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                intent.putExtra("editCode", imgCode);
                intent.setClass(this, BindPhoneNextActivity.class);
                // Request code 2; onActivityResult reacts only to the result code, not to this
                // request code.
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    private void changeCode() {
        codeUtils = UtilTool.setCode(ivcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is set by the next step after a successful bind, so this screen closes too
        // and passes 0 back; going back from the next step (RESULT_CANCELED) keeps it open.
        if (resultCode == RESULT_OK) {
            setResult(0);
            finish();
        }
    }
}
