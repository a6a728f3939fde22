/*
 * Home tab that shows a banner of ten bundled images with a row of dot indicators and requests the
 * first page of home books. onCreate inflates the layout once, points the banner's page and click
 * listeners at this fragment, then starts the banner and sends the request. Page changes move the
 * highlighted dot through UtilTool.changePoint. A banner tap opens SearchHomeBookActivity with the
 * tapped position as "classifyId". A successful response is parsed into bookList.
 */
package com.talnetec.book.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.activity.SearchHomeBookActivity;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.bean.BookListBean;
import com.talnetec.book.bean.BookListData;
import com.talnetec.book.tool.GlideBannerLoader;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OnBannerClickListener {
    private HomeActivity activity;
    private View view;
    private List<BookListData> bookList;
    private Banner bannerHome;
    private LinearLayout dots;
    private List<ImageView> imageViews;
    private int imagesLength;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the view and loads data only once; the cast requires the host to be HomeActivity.
        if (view == null) {
            activity = (HomeActivity) getActivity();
            initView();
            initData();
        }
    }

    private void initView() {
        view = View.inflate(activity, R.layout.frag_music, null);
        bannerHome = view.findViewById(R.id.banner_home);
        dots = view.findViewById(R.id.ll_dot);
        // Listeners are attached here, before setBanner calls start, so the first page events
        // already reach this fragment.
        bannerHome.setOnPageChangeListener(this);
        bannerHome.setOnBannerClickListener(this);
    }

    private void initData() {
        initPage();
        getBookList();
    }

    /**
     * 获取首页图书
     */
    private void getBookList() {
        // Asks for classify "1", page 1 with 10 rows. The callback runs when the response arrives,
        // and only code 0 replaces bookList, so any other code leaves it unchanged (null before
        // the first success).
        Map<String, Object> params = new HashMap<>();
        params.put("ClassifyId", "1");
        params.put("page", 1);
        params.put("rows", 10);
        WebService.doRequest(WebService.POST, WebInterface.HOME_BOOK, params, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    BookListBean bookListBean = JSONObject.parseObject(data, BookListBean.class);
                    bookList = bookListBean.getEbookList();
                }
            }
        });
    }

    /**
     * 加载Banner数据
     */
    private void initPage() {
        // The order of this list fixes which image sits at each banner position that OnBannerClick
        // later reports.
        List<Integer> mList = Arrays.asList(
                R.mipmap.img_ganzhuer, R.mipmap.img_ningma, R.mipmap.img_gelu,
                R.mipmap.img_gaju, R.mipmap.img_sajia, R.mipmap.img_juenang,
                R.mipmap.img_benjiao, R.mipmap.img_bodong, R.mipmap.img_gesaerwenhua, R.mipmap.img_wenhai);
        setBanner(mList);
    }

    private void setBanner(List<Integer> mList) {
        imagesLength = mList.size();
        // With one image or none, no dots are made and the dot row is hidden, so imageViews stays
        // null.
        if (imagesLength > 1) {
            imageViews = UtilTool.setPointData(imagesLength, getActivity(), dots);
        } else {
            dots.setVisibility(View.GONE);
        }
        bannerHome.setBannerStyle(5);
        // With auto play off, pages change only when the user swipes.
        bannerHome.isAutoPlay(false);
        bannerHome.setImages(mList).setImageLoader(new GlideBannerLoader()).start();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        UtilTool.changePoint(imageViews, i, imagesLength);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void OnBannerClick(int position) {
        // The reported position is passed unchanged as a string extra.
        startActivity(SearchHomeBookActivity.class, "classifyId", String.valueOf(position));
    }
}
