/*
 * Shows a hand-swiped banner of seven bundled images on the music tab and turns a banner click
 * into a page switch in HomeActivity. It follows the same build-once pattern as the home fragment:
 * onCreate inflates the view and fills the banner, and onCreateView returns that view. Page
 * changes move the highlighted dot, and a click at position i sends page i - 1 to the activity.
 */
package com.talnetec.book.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.tool.GlideBannerLoader;
import com.talnetec.book.tool.UtilTool;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.Arrays;
import java.util.List;

public class MusicFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OnBannerClickListener {

	private View view;
	private HomeActivity activity;
	private Banner bannerHome;
	private List<ImageView> imageViews;// 圆点集合
	private int imagesLength;// banner图片数量
	private LinearLayout dots;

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
		if (view == null) {
			activity = (HomeActivity) getActivity();
			initView();
			initData();
		}
	}

	private void initView() {
		view = View.inflate(activity, R.layout.frag_music, null);
		bannerHome = (Banner) view.findViewById(R.id.banner_home);
		dots = (LinearLayout) view.findViewById(R.id.ll_dot);// 底部点
		bannerHome.setOnPageChangeListener(this);
		bannerHome.setOnBannerClickListener(this);// 注册监听
	}
	
	private void initData() {
		initPage();
	}

	private void initPage() {
		// The order of this list fixes which page number each image sends on click.
		List<Integer> list = Arrays.asList(R.mipmap.img_fojiaofanyin, R.mipmap.img_ningma,R.mipmap.img_gelu,R.mipmap.img_gaju,R.mipmap.img_sajia,R.mipmap.img_juenang,R.mipmap.img_benjiao);
		setBanner(list);
	}
	
	private void setBanner(List<Integer> list) {
		imagesLength = list.size();// 数据长度
		// With the seven images listed above, this branch always runs, so the dots are built.
		if (imagesLength>1){
			imageViews = UtilTool.setPointData(imagesLength,getActivity(), dots);
		} else {
			dots.setVisibility(View.GONE);
		}
		bannerHome.setBannerStyle(5);
		// Auto-play is off, so pages change only on swipe, and onPageSelected then moves the dot.
		bannerHome.isAutoPlay(false);
		bannerHome.setImages(list)//设置资源
				.setImageLoader(new GlideBannerLoader())//设置图片加载器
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
		UtilTool.changePoint(imageViews, arg0, imagesLength);
	}

	@Override
	public void OnBannerClick(int i) {
		// setPageNumber runs before showFragment(1), so the page number is already set when the
		// activity switches fragments; position 1 sends page 0.
		activity.setPageNumber(i - 1);
		activity.showFragment(1);
	}
}
