/*
 * Lists the user's collected items in two tabs, audio (type 0) and e-books (type 1), fetched from
 * the collection endpoint. The type field is shared state: selecting a tab sets it before each
 * fetch, the response handler rebuilds the adapter for whichever type is current, and the search
 * watcher filters on the Chinese name field that matches that type. beanList holds the most
 * recently fetched result, and search results are derived from it without replacing it. Tapping
 * the star on an audio row removes that item from the collection and fetches the audio list again.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.CollectionBean;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends BaseActivity {

    TabLayout tabLayout;
    ListView ivListview;
    ImageView ivreturn;
    EditText tvsearch;
    ImageView imDelete;

    /**
     * Adapter for the list view. initList replaces it on every call, so the search watcher and the
     * clear button act on whichever adapter is currently shown.
     */
    BaseBean baseBean;

    /**
     * Result of the last successful fetch, starting empty; the search filter reads from it to
     * build its subsets.
     */
    List<CollectionBean> beanList =new ArrayList<>();

    /**
     * Current tab: 0 for audio, 1 for e-books. It is sent as the request's type and also chooses
     * the row layout in initList.
     */
    int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_collection);
        ivreturn=findViewById(R.id.iv_return);
        tabLayout=findViewById(R.id.tabLayout);
        tvsearch=findViewById(R.id.tv_search);
        imDelete=findViewById(R.id.im_delete);
        registerBtn(ivreturn,imDelete);
        ivListview=findViewById(R.id.iv_listview);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.COMMON_AUDIO)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.COMMON_EBOOK)));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Child 0 of the TabLayout is cast to a LinearLayout, the tab strip, so its divider
        // drawable can be cleared.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(null);
        // Tab 0 is selected before the listener is attached, so this selection triggers no fetch;
        // the first load comes from initData and onResume.
        tabLayout.getTabAt(0).select();

        // Posted so the indicator is adjusted after initView has finished adding and configuring
        // the tabs, not during it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                UtilTool.setIndicator(tabLayout,20,20);
            }
        });
        // An empty list until the first request succeeds, so the search box has an adapter.
        initList();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // type is set before myCollection because both the request parameter and the
                // adapter built on the response read it.
                if(tab.getPosition()==0){
                    type=0;
                    myCollection();
                }else if (tab.getPosition()==1){
                    type=1;
                    myCollection();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tvsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                List<CollectionBean> list=new ArrayList<>();
                if (TextUtils.isEmpty(charSequence)){
                    list=beanList;
                    imDelete.setVisibility(View.GONE);

                }else{
                    imDelete.setVisibility(View.VISIBLE);
                    // Each keystroke filters afresh from the full beanList rather than from the
                    // previous result, so deleting a character widens the match again.
                    for (CollectionBean bean:beanList){
                        if(type==0){
                            // Matching always uses the Chinese name field for the tab's type,
                            // whatever language the rows display, and is a case-sensitive
                            // substring test.
                            if(bean.getChinese_name().contains(charSequence)){
                                list.add(bean);
                            }
                        }else if(type==1){
                            if(bean.getEbook_chinese_name().contains(charSequence)){
                                list.add(bean);
                            }
                        }
                    }
                }
                baseBean.refreshData(list);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initData() {
        myCollection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
                finish();
                break;
            case R.id.im_delete:
                // Clearing the text also fires onTextChanged, which hides this icon and shows the
                // full list; the refresh that follows repeats that.
                tvsearch.setText("");
                baseBean.refreshData(beanList);
                break;
        }
    }

    /**
     * Fetches the collection for the current type. Each successful call replaces beanList and
     * rebuilds the adapter; an empty "collects" gives an empty list.
     */
    private void myCollection(){
        Map<String,Object> map =new HashMap<>();
        map.put("token",ShareData.getStrData("token"));
        /**0  声音 1电子书*/
        map.put("type",type);
        WebService.doRequest(WebService.POST,WebInterface.COLLECTION,map,new BaseHandlerCallBack(){
            @Override
            public void success(int resultCode, String result, String data) {
                // Only code 0 replaces the list; any other code leaves the current list and
                // adapter as they are.
                if(resultCode==0){
                    JSONObject object=JSON.parseObject(data);
                    String string = object.getString("collects");
                    // A missing or empty collects value becomes an empty list instead of being
                    // parsed.
                    beanList= TextUtils.isEmpty(string) ? new ArrayList<>() : JSON.parseArray(string,CollectionBean.class);
                    // initList reads type when the response arrives, so the layout follows the tab
                    // selected at that moment. A new fetch shows the full list even if the search
                    // box still holds text.
                    initList();
                }
            }
        });
    }

    private void initList(){
        // The old adapter is detached first, then a new adapter with the right layout is built
        // over the current beanList.
        ivListview.setAdapter(null);
        // The stored language defaults to zh. Values other than zh, en and zang set no title or
        // description text.
        String language = TextUtils.isEmpty(ShareData.getStrData("language"))?"zh":ShareData.getStrData("language");
        if(type==0){
            baseBean=new BaseBean<CollectionBean>(this,beanList,R.layout.video_item_layout) {
                @Override
                public void setData(BaseViewHolder holder, final CollectionBean item, int position) {
                    TextView title=holder.getView(R.id.video_title);
                    TextView author=holder.getView(R.id.video_author);
                    RelativeLayout relativeLayout=holder.getView(R.id.video_relative);
                    ImageView imStat=holder.getView(R.id.im_star);
                    if(language.equals("zh")){
                        title.setText(item.getChinese_name());
                        author.setText(item.getChinese_synopsis());
                    }else if(language.equals("en")){
                        title.setText(item.getEnglish_name());
                        author.setText(item.getEnglise_synopsis());
                    }else if(language.equals("zang")){
                        title.setText(item.getTibetan_name());
                        author.setText(item.getTibetan_synopsis());
                    }

                    // Only audio rows carry this star, and it removes the item from the
                    // collection.
                    imStat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消收藏
                            cancleCollection(item.getId());
                        }
                    });


                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            };
        }else if(type==1){
            baseBean=new BaseBean<CollectionBean>(this,beanList,R.layout.book_item_layout) {
                @Override
                public void setData(BaseViewHolder holder, final CollectionBean item, int position) {
                    ImageView book_img=holder.getView(R.id.im_book);
                    TextView book_title=holder.getView(R.id.book_title);
                    TextView book_content=holder.getView(R.id.book_author);
                    TextView book_number=holder.getView(R.id.book_number);
                    RelativeLayout book_relative=holder.getView(R.id.book_relative);
                    // The cover image address is a fixed base followed by the item's cover path.
                    ImageUtil.loadImage(MyCollectionActivity.this,"http://cdjxfr-ebook.oss-cn-shenzhen.aliyuncs.com/"+item.getEbook_cover_pics(),book_img);
                    if(language.equals("zh")){
                        book_title.setText(item.getEbook_chinese_name());
                        book_content.setText(item.getEbook_chinese_content());
                    }else if(language.equals("en")){
                        book_title.setText(item.getEbook_english_name());
                        book_content.setText(item.getEbook_english_content());
                    }else if(language.equals("zang")){
                        book_title.setText(item.getEbook_tibetan_name());
                        book_content.setText(item.getEbook_tibetan_content());
                    }
                    // Concatenated with an empty string so setText receives a CharSequence; an int
                    // argument would be treated as a string resource id.
                    book_number.setText(""+item.getDownload_num());

                    book_relative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen receives the item's id as ebookId and always the
                            // Chinese name as title.
                            startActivity(BooksDetailActivity.class,"ebookId",item.getId(),"title",item.getEbook_chinese_name());
                        }
                    });
                }
            };
        }

        ivListview.setAdapter(baseBean);
    }

    /**
     * Sends the item id as aimsId, with aimsType and type both fixed at 0. On success it sets type
     * back to 0 and refetches, whatever tab is showing.
     */
    private void cancleCollection(String id){
        Map<String,Object> map =new HashMap<>();
        map.put("token",ShareData.getStrData("token"));
        map.put("aimsId",id);
        map.put("aimsType",0);
        /**0  声音 1电子书*/
        map.put("type",0);
        WebService.doRequest(WebService.POST,WebInterface.COLLECTIONS,map,new BaseHandlerCallBack(){
            @Override
            public void success(int resultCode, String result, String data) {
                if (resultCode==0){
                    //刷新数据
                    type=0;
                    myCollection();
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time this screen comes back to the front, so collection changes made
        // elsewhere appear here.
        myCollection();
    }
}
