/*
 * Shows the user's withdrawal records. initData posts the stored token to the EXTRACTCASH
 * endpoint. On success, the "record" array in the response is parsed into ExtractCash items and
 * bound to the list by a BaseBean adapter, which shows each record's time, amount, status and
 * payment channel. Any other response leaves the list as it was.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.ExtractCash;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepositShareActivity extends BaseActivity {

/**
 * Gets a fresh adapter on each successful response.
 */
ListView moneyListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_deposit_share);

        setTitle(getString(R.string.WITHDRAW_RECORDS));
        moneyListView = (ListView) findViewById(R.id.money_listView);
    }

    @Override
    protected void initData() {
        getMoney();
    }
    
    
    private void getMoney(){
        Map<String,Object> params = new HashMap<String,Object>();
        // The token read from ShareData under "token" is the only request parameter.
        params.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.EXTRACTCASH, params, new BaseHandlerCallBack() {
            @Override
            public void success(int resultCode, String message, String rootData) {
                // Only result code 0 with a non-empty body touches the list; any other result
                // shows nothing new.
                if (resultCode==0 && !TextUtils.isEmpty(rootData)){
                    JSONObject data =JSON.parseObject(rootData);
                    // The "record" field holds JSON array text, which is parsed a second time into
                    // ExtractCash objects.
                    List<ExtractCash> list = JSON.parseArray(data.getString("record"), ExtractCash.class);
                    BaseBean baseBean = new BaseBean<ExtractCash>(DepositShareActivity.this,list,R.layout.desposit_item_layout) {
                        @Override
                        public void setData(BaseViewHolder viewHolder, ExtractCash o, int position) {
                             TextView getDate= (TextView) viewHolder.getView(R.id.get_date);
                             TextView getMoney= (TextView) viewHolder.getView(R.id.get_money);
                             TextView getPathWay= (TextView) viewHolder.getView(R.id.get_pathway);
                             TextView getFail= (TextView) viewHolder.getView(R.id.get_fail);

                            getDate.setText(o.getExtractTime());
                            // The amount arrives as a string in hundredths: "1250" becomes 12.5
                            // before UtilTool.saveNumber formats it, and a minus sign is prefixed.
                            // Text that is not a number makes parseDouble throw
                            // NumberFormatException.
                            getMoney.setText("-"+UtilTool.saveNumber(Double.parseDouble(o.getExtractMoney())/100));

                            int status=o.getStatus();
                            int type=o.getExtractTtype();
                            // A status other than 0 or 1 shows no label, and the same applies to
                            // the type below, so a recycled row keeps no earlier record's text.
                            if (status==0){
                                getFail.setText(getString(R.string.COMMON_FAILED));
                            }else if(status==1){
                                getFail.setText(getString(R.string.COMMON_SUCCESS));
                            }else{
                                getFail.setText("");
                            }

                            // Type 0 shows COMMON_ALIPAY and type 1 shows COMMON_WEIXIN.
                            if (type==0){
                                getPathWay.setText(getString(R.string.COMMON_ALIPAY));
                            }else if(type==1){
                                getPathWay.setText(getString(R.string.COMMON_WEIXIN));
                            }else{
                                getPathWay.setText("");
                            }

                        }
                    };
                    moneyListView.setAdapter(baseBean);
                }
            }
        });
    }
}
