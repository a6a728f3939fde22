/*
 * Edits the nickname: the field is prefilled with the name stored in ShareData, a clear icon shows
 * only while there is text, and Save posts the trimmed name and closes the screen on success.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ModifyUserNameActivity extends BaseActivity {
    ImageView imgcha;
    EditText txname;
    TextView txtsave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_user_name);
        setTitle("修改昵称");
        txname = (EditText) findViewById(R.id.tx_name);
        imgcha = (ImageView) findViewById(R.id.img_cha);
        txtsave = (TextView) findViewById(R.id.txt_save);
        txname.setText(ShareData.getStrData("name"));
        Editable name = txname.getText();
        // Puts the cursor after the prefilled name so typing appends to it.
        txname.setSelection(name.length());
        // Sets the icon's starting state, because the watcher below reacts only to later edits.
        if (!TextUtils.isEmpty(txname.getText().toString())) {
            imgcha.setVisibility(View.VISIBLE);
        } else {
            imgcha.setVisibility(View.GONE);
        }
        txname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the clear icon in step with the text, hiding it at length 0; this also
                // covers the icon's own setText(""), which fires this callback.
                if (charSequence.length() == 0) {
                    imgcha.setVisibility(View.GONE);
                } else {
                    imgcha.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        imgcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txname.setText("");
            }
        });
        txtsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims before checking, so a name of only spaces counts as empty and gets a toast
                // instead of a request.
                String s = txname.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    T.showShort("请输入名字");
                    return;
                }
                updateName(s);
            }
        });
    }

    @Override
    protected void initData() {

    }

    //修改昵称
    public void updateName(String s) {
        // Sends the token and the new name; only code 0 shows the success toast and finishes with
        // result 0, and any other code leaves the screen open.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("token", ShareData.getStrData("token"));
        objectMap.put("name", s);
        WebService.doRequest(WebService.POST, WebInterface.UPDATE_Name, objectMap, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    T.showShort(getString(R.string.COMMON_CHANGE_SUCCESS));
                    setResult(0);
                    finish();
                }
            }
        });
    }
}
