/*
 * Unbinds one linked third-party account, whose kind arrives as the integer "flag" extra. Flag
 * values 0, 1 and 2 each select an icon. Tapping tv_unbind posts the stored token, with flag as
 * "type", to CANCELBINDING. On code 0 the screen finishes with result 0; any other code shows the
 * server's message.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.view.View;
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

public class UnBindActivity extends BaseActivity {

    ImageView ivimg;
    TextView tvunbind;
    /**
     * Set to -1 when the extra is missing. In that case no icon is set, and -1 is sent as the
     * type.
     */
    int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_un_bind);
        ivimg=findViewById(R.id.iv_img);
        tvunbind=findViewById(R.id.tv_unbind);
        flag=getIntent().getIntExtra("flag",-1);
        setTitle(getString(R.string.MINE_TITLE_UNBIND));
        if(flag==0){
            ivimg.setImageResource(R.mipmap.ic_weixin);
        }else if(flag==1){
            ivimg.setImageResource(R.mipmap.ic_qq);
        }else if(flag==2){
            ivimg.setImageResource(R.mipmap.zfb);
        }
        registerBtn(tvunbind);
    }

    @Override
    protected void initData() {

    }
    @Override
    public void onClick(View v){
        // super.onClick is not called, so only these two view ids do anything here.
        if(v.getId()==R.id.tv_unbind){
            unbind();
        }else if(v.getId()==R.id.iv_app_return){
            finish();
        }
    }

    public void unbind(){
        Map<String,Object> params = new HashMap<>();
        params.put("token", ShareData.getStrData("token"));
        params.put("type",flag);
        WebService.doRequest(WebService.POST, WebInterface.CANCELBINDING, params, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                if(code == 0){
                    // Result code 0 is the same value as RESULT_CANCELED, so a caller must test
                    // for 0 itself to see that the unbind succeeded.
                    setResult(0);
                    finish();
                    // finish only schedules closing, so this message is still shown.
                    T.showShort(getString(R.string.MINE_UNBIND_SUCCESS));
                }else{
                    T.showShort(msg);
                }
            }
        });
    }
}
