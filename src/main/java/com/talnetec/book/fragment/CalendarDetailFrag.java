/*
 * Shows the calendar entry that HomeActivity holds: day, weekday, calendar-day text, content and a
 * picture, plus a share action through DialogShared. The view is built once in onCreate. initData
 * re-reads activity.getCalendarData() then and each time the fragment is shown again, so the
 * screen follows whichever entry the activity holds. The back button asks the activity to show
 * fragment 0. The two share options send the entry's page link with its id, the content and the
 * app logo through UtilTool.sendToWeiXin, with WXSceneSession for the friend option and
 * WXSceneTimeline for the friend-circle option.
 */
package com.talnetec.book.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.tool.CommonData;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.view.DialogShared;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class CalendarDetailFrag extends BaseFragment {
    private HomeActivity activity;
    private View view;
    private TextView tvAppTitle;
    TextView tvShare;
    TextView tvDay;
    TextView tvXingqi;
    TextView tvZangDay;
    TextView tvContent;
    ImageView ivPic;
    CalendarData calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            // Takes the activity from HomeActivity's static instance rather than getActivity().
            activity = HomeActivity.getInstance();
            initView();
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing triggers a refresh; hiding leaves the views and the last entry as they are.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_app_return:
                if (activity != null) {
                    activity.showFragment(0);
                }
                break;
            case R.id.tv_share:
                DialogShared.showDialog(getActivity(), new DialogShared.SharedListener() {
                    @Override
                    public void sharedToWXFriend() {
                        // Sharing does nothing until an entry has been loaded. The calendar-day
                        // text is sent as the title and the entry id is appended to the page link.
                        if (calendar != null) {
                            UtilTool.sendToWeiXin(calendar.getZangDay(),
                                    "http://app.example/TibetanCalendar/index.html?id=" + calendar.getId(),
                                    calendar.getDateContent(), BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.ic_logo), SendMessageToWX.Req.WXSceneSession);
                        }
                    }

                    @Override
                    public void sharedToWXFriendCircle() {
                        if (calendar != null) {
                            UtilTool.sendToWeiXin(calendar.getZangDay(),
                                    "http://app.example/TibetanCalendar/index.html?id=" + calendar.getId(),
                                    calendar.getDateContent(), BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.ic_logo), SendMessageToWX.Req.WXSceneTimeline);
                        }
                    }
                });
                break;
        }
    }

    protected void initView() {
        view = View.inflate(getActivity(), R.layout.activity_calender_detail, null);
        tvAppTitle = view.findViewById(R.id.tv_app_title);
        tvShare = view.findViewById(R.id.tv_share);
        tvDay = view.findViewById(R.id.tv_day);
        tvXingqi = view.findViewById(R.id.tv_xingqi);
        tvZangDay = view.findViewById(R.id.tv_zang_day);
        tvContent = view.findViewById(R.id.tv_content);
        ivPic = view.findViewById(R.id.iv_pic);
        ImageView ivBack = view.findViewById(R.id.iv_app_return);
        registerBtn(ivBack, tvShare);
        tvShare.setVisibility(View.VISIBLE);
    }

    protected void initData() {
        calendar = activity.getCalendarData();
        // With no entry, every view keeps its previous content, such as that of the last entry
        // shown.
        if (calendar != null) {
            tvAppTitle.setText(calendar.getZangDay());
            tvDay.setText(calendar.getDay());
            tvXingqi.setText(calendar.getXingQi());
            tvZangDay.setText(calendar.getZangDay());
            tvContent.setText(calendar.getDateContent());
            int width = CommonData.WindowWidth;
            // The height is 1.2 times the stored window width, truncated to int, so a width of
            // 1080 gives 1296.
            int height = (int) (width * 1.2);
            ImageUtil.loadImage(activity, "http://ebook-assets.example/" + calendar.getPics(),
                    ivPic, width, height);
        }
    }
}
