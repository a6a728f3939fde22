/*
 * Changes the password after three local checks and a server call, and on success updates the
 * cached password so the next old-password check uses the new value.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.PhoneCheck;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {
    EditText oldpass;
    EditText newpass;
    EditText aginpass;
    TextView txtsave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_modify_password);
        setTitle(getString(R.string.MINE_CHANGE_PASSWORD));
        oldpass = (EditText) findViewById(R.id.old_pass);
        newpass = (EditText) findViewById(R.id.new_pass);
        aginpass = (EditText) findViewById(R.id.agin_pass);
        txtsave = (TextView) findViewById(R.id.txt_save);
        txtsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldpassword = oldpass.getText().toString();
                String newpassword = newpass.getText().toString();
                String again = aginpass.getText().toString();
                // The old password is checked locally only when one was cached by a phone login or
                // an earlier change; with nothing cached, any old value passes here and is sent as
                // typed.
                if (!TextUtils.isEmpty(ShareData.getStrData("password")) && !ShareData.getStrData("password").equals(oldpassword)) {
                    T.showShort("原密码错误");
                    return;
                }
                // The new password must be non-empty, pass the same codeCheck rule as the login
                // screen, and then match the confirmation exactly.
                if (TextUtils.isEmpty(newpassword) || !PhoneCheck.codeCheck(newpassword)) {
                    T.showShort(getString(R.string.ERROR_PASSWORD));
                    return;
                }
                if (!newpassword.equals(again)) {
                    T.showShort(getString(R.string.ERROR_PASSWORD_UNEQUAL));
                    return;
                }
                updatePaw(newpassword,oldpassword);
            }
        });

    }

    @Override
    protected void initData() {

    }

    //修改密码
    public void updatePaw(String newPassword,String oldPassword) {
        // Sends token, old and new password. Only on code 0 is the cached password replaced and
        // the screen finished with result 0; other codes show nothing and keep the screen open.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("token", ShareData.getStrData("token"));
        objectMap.put("oldPwd",oldPassword);
        objectMap.put("newPwd",newPassword);
        WebService.doRequest(WebService.POST, WebInterface.UPDATE_PWD, objectMap, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    T.showShort(getString(R.string.COMMON_CHANGE_SUCCESS));
                    ShareData.addStrData("password", newPassword);
                    setResult(0);
                    finish();
                }

            }

        });
    }
}
