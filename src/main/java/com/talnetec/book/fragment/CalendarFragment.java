/*
 * Calendar tab built on MyCalendarView, with left/right arrows and two labels for the date and the
 * year name. onCreate builds the view once, starts the CALENDAR request and fills the labels at
 * once from the view's current state. Arrow taps move the view through setLeft or setRight, then
 * refresh the labels. When the response arrives, its entries go to the view with a map from each
 * Gregorian date to its list index, and the grid is rebuilt.
 */
package com.talnetec.book.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.base.BaseFragment;
import com.talnetec.book.bean.CalendarBean;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.tool.caler.MyCalendarView;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.List;

public class CalendarFragment extends BaseFragment {
    private HomeActivity activity;
    private View view;
    private MyCalendarView calendarView;
    private TextView tvYear;
    private TextView tvDate;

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
        View my = View.inflate(activity, R.layout.frag_calendar, null);
        calendarView = my.findViewById(R.id.calendar);
        tvYear = my.findViewById(R.id.tv_year);
        tvDate = my.findViewById(R.id.tv_date);
        ImageView imageView1 = my.findViewById(R.id.iv_left);
        ImageView imageView2 = my.findViewById(R.id.iv_right);
        registerBtn(imageView1, imageView2);
        // The field is set only after every lookup has succeeded.
        view = my;
    }

    private void initData() {
        // The request is asynchronous, so freshView reads the view's own state before any data
        // arrives; the labels never depend on the response.
        getCalendar();
        freshView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                calendarView.setLeft();
                freshView();
                break;
            case R.id.iv_right:
                calendarView.setRight();
                freshView();
                break;
        }
    }

    private void freshView() {
        tvDate.setText(calendarView.getDate());
        tvYear.setText(calendarView.animalsYear());
    }

    private void getCalendar() {
        // Passes null as params, so no request parameters are given.
        WebService.doRequest(WebService.POST, WebInterface.CALENDAR, null, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    CalendarBean calendarBean = JSONObject.parseObject(data, CalendarBean.class);
                    if (calendarBean != null) {
                        List<CalendarData> calendars = calendarBean.getCalendar();
                        // The view's list is replaced even when it is null, but the map is filled
                        // and the grid rebuilt only for a non-null list. Old map entries are not
                        // cleared, and a repeated date keeps the last index: if entries 2 and 5
                        // share a date, the map holds 5.
                        calendarView.calendars = calendars;
                        if (calendars != null) {
                            for (int i = 0; i < calendars.size(); i++) {
                                CalendarData calendar = calendars.get(i);
                                calendarView.mapData.put(calendar.getGregorianDate(), i);
                            }
                            calendarView.initDayGride(false);
                        }
                    }
                }
            }
        });
    }
}
