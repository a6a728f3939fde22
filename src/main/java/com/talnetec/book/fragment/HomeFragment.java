/*
 * Hosts the home screen: an auto-playing banner fed by a home-data request, plus three tabs whose
 * child fragments are swapped inside R.id.rl_home. onCreate builds the whole view once and
 * onCreateView only hands it back. initData then opens tab 0 and fires the request. The request
 * callback stores the banner entries in BookApplication, and OnBannerClick reads them back from
 * there by position, so banner clicks only lead anywhere after a successful load. Tab clicks call
 * showFragment and changeLine together to keep the content and the underline in step.
 */
package com.talnetec.book.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.activity.BooksDetailActivity;
import com.talnetec.book.activity.DownloadActivity;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.activity.SearchBookActivity;
import com.talnetec.book.activity.UserActivity;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.bean.Home;
import com.talnetec.book.bean.HomeBean;
import com.talnetec.book.tool.GlideImageLoader;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OnBannerClickListener {

	private View view;
	private HomeActivity activity;
	/**
	 * The three tab fragments are created with this fragment and reused; after the first add,
	 * showFragment only hides and shows them.
	 */
	MusicFragment musicFragment = new MusicFragment();
	BookFragment bookFragment = new BookFragment();
	CalendarFragment calendarFragment = new CalendarFragment();
	/**
	 * Tab fragment now shown; null until the first showFragment call, which is why the add branch
	 * checks it before hiding.
	 */
	private BaseFragment currentFragment;
	private List<ImageView> imageViews;// 圆点集合
	private int imagesLength;// banner图片数量
	private LinearLayout dots;
	private Banner ivBanner;
	private View viewLine1,viewLine2,viewLine3;
    /**
     * Raw index passed to the last showFragment call (0 music, 1 book, 2 calendar), stored even
     * when an unknown index falls back to the music tab.
     */
    public int whichFrag;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view built in onCreate rather than inflating here, so the layout is built
		// only once per instance.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps initView and initData from running a second time on this instance.
		if (view == null) {
			activity = (HomeActivity) getActivity();
			initView();
			initData();
		}
	}

	private void initData() {
		showFragment(0);
		getHomeData(1);
    }

	private void initView() {
		view = View.inflate(activity, R.layout.activity_home_frag, null);
		ImageView iv_user = (ImageView) view.findViewById(R.id.iv_user);
		ImageView download_img = (ImageView) view.findViewById(R.id.download_img);
		ivBanner = (Banner) view.findViewById(R.id.iv_banner);
		dots = (LinearLayout) view.findViewById(R.id.ll_dot);// 底部点
		ivBanner.setOnPageChangeListener(this);
		ivBanner.setOnBannerClickListener(this);// 注册监听
		registerBtn(iv_user,download_img);
		initLine();
	}

	private void initLine() {
		RelativeLayout rl_music = (RelativeLayout) view.findViewById(R.id.rl_music);
		RelativeLayout rl_book = (RelativeLayout) view.findViewById(R.id.rl_book);
		RelativeLayout rl_calendar = (RelativeLayout) view.findViewById(R.id.rl_calendar);
		viewLine1 = view.findViewById(R.id.line1);
		viewLine2 = view.findViewById(R.id.line2);
		viewLine3 = view.findViewById(R.id.line3);
		registerBtn(rl_book,rl_music,rl_calendar);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_user:
			startActivity(UserActivity.class);
			break;
		case R.id.rl_music:
			showFragment(0);
			changeLine(R.id.line1);
			break;
		case R.id.rl_book:
			showFragment(1);
			changeLine(R.id.line2);
			break;
		case R.id.rl_calendar:
			showFragment(2);
			changeLine(R.id.line3);
			break;
		case R.id.download_img:
			startActivity(DownloadActivity.class);
			break;
		}
	}

	private void changeLine(int id) {
		viewLine1.setVisibility(View.INVISIBLE);
		viewLine2.setVisibility(View.INVISIBLE);
		viewLine3.setVisibility(View.INVISIBLE);
		// Hides all three underlines first, then shows the view with the given id, so at most one
		// underline stays visible.
		view.findViewById(id).setVisibility(View.VISIBLE);
	}

	/**
	 * Maps 1 to the book tab, 2 to calendar and any other value to music. A fragment not yet added
	 * is added into R.id.rl_home after hiding the current one. An added fragment is shown while
	 * the current one is hidden, so calling this for the tab already shown hides and re-shows it
	 * in one transaction.
	 */
	public void showFragment(int i) {
		BaseFragment fragment = musicFragment;
		whichFrag = i;
		switch (i) {
		case 1:
			fragment = bookFragment;
			break;
		case 2:
			fragment = calendarFragment;
			break;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}
			ft.add(R.id.rl_home, fragment);
		} else {
			ft.hide(currentFragment).show(fragment);
		}
		// Set before commit so the next call hides this fragment, even though the transaction
		// itself runs later.
		currentFragment = fragment;
		ft.commit();
	}

	private void getHomeData(int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		WebService.doRequest(WebService.POST, WebInterface.HOME_AUDIO, map, new BaseHandlerCallBack() {
			@Override
			public void success(int state, String msg, String jsonString) {
				T.log(jsonString);
				// Only state 0 is handled; any other state leaves the banner unset.
				if (state == 0) {
					HomeBean homeBean = JSONObject.parseObject(jsonString, HomeBean.class);
					if (homeBean != null) {
						List<Home> homes = homeBean.getBanner();
						// Stored application-wide so OnBannerClick can map a clicked position back
						// to its Home entry.
						BookApplication.getInstance().setHomes(homes);
						List<String> list = new ArrayList<>();
						if (homes != null){
							for (Home h:homes){
								// Each picUrl is given the same prefix in order, so image i in the
								// banner matches homes entry i.
								list.add("http://ebook-assets.example/"+h.getPicUrl());
							}
							setBanner(list);
						}
					}
				}
			}
		});
	}

	private void setBanner(List<String> list) {
		imagesLength = list.size();// 数据长度
		// Dots are drawn only for two or more images; with one or zero the dot row is hidden and
		// imageViews stays unset.
		if (imagesLength>1){
			imageViews = UtilTool.setPointData(imagesLength,getActivity(), dots);
		} else {
			dots.setVisibility(View.GONE);
		}
		ivBanner.setBannerStyle(5);
		ivBanner.isAutoPlay(true);//自动轮播
		// Auto-play advances every 4000 ms.
		ivBanner.setDelayTime(4000);
		ivBanner.setIndicatorGravity(6);//指示器位置
		ivBanner.setImages(list)//设置资源
				.setImageLoader(new GlideImageLoader())//设置图片加载器
		        .start();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Moves the highlighted dot to the selected page, using the dot views made in setBanner.
		UtilTool.changePoint(imageViews, arg0, imagesLength);
	}

	@Override
	public void OnBannerClick(int position) {
		// The position is shifted down by one before indexing, so position 1 opens homes.get(0);
		// the size check stops positions past the end of the list.
		position-=1;
		List<Home> homes = BookApplication.getInstance().getHomes();
		if (homes!=null&&homes.size()>position){
			Home home = homes.get(position);
			String linkPage = home.getLinkPage();
			// Entries without a linkPage do nothing. Type 2 opens the book detail with linkId as
			// ebookId, type 3 opens search with linkId as ids, and other types are ignored.
			if (!TextUtils.isEmpty(linkPage)){
				String linkId = home.getLinkId();
				switch (home.getType()){
					case 2:
						startActivity(BooksDetailActivity.class,"ebookId",home.getLinkId());
						break;
					case 3:
						startActivity(SearchBookActivity.class,"ids",linkId);
						break;
				}
			}
		}

	}
}
