/*
 * Supplies a six-week block of days to a calendar grid. The constructor that takes a Calendar
 * rewinds it to the Sunday on or before the 1st of its month, then captures 42 consecutive dates.
 * Each cell view shows that date's day-of-month number and the CalendarUtil text built from the
 * same date.
 */
package com.talnetec.book.tool.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.tool.caler.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class CalendarGridViewAdapter extends BaseAdapter {

	// 本地Calendar类，记录当前一个月第一天的值
	private Calendar calStartDate = Calendar.getInstance();
	// 本地Calendar类，记录当前选择的日期
	private Calendar calSelected = Calendar.getInstance();
	// 记录真实当天日期
	private Calendar calToday = Calendar.getInstance();
	private List<Date> markDates;

	// 将一个月中的每一天的值添加入数组titles中
	private ArrayList<Date> titles;

	// 控件ID默认值
	private static final int DEFAULT_ID = 0xFF0000;

	private Context mContext;

	public CalendarGridViewAdapter(Context context) { // 构造函数
		this.mContext = context;
	}

	public CalendarGridViewAdapter(Context context, Calendar cal, List<Date> markDates) {
		calStartDate = cal;
		this.mContext = context;
		titles = getDates();
		this.markDates = markDates;
	}

	/**
	 * Builds 42 consecutive dates (six weeks, enough for any month) from the Sunday found below.
	 * This advances calStartDate, which is the Calendar passed to the constructor, to 42 days past
	 * that Sunday.
	 */
	private ArrayList<Date> getDates() {
		UpdateStartDateForMonth();
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		for (int i = 1; i <= 42; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}

	public int getCount() {
		return titles.size();
	}

	public Date getItem(int position) {
		return titles.get(position);
	}

	/**
	 * The position serves as the id because the date list does not change once the constructor
	 * builds it.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param 每个日期view初始化#item_day.xml#，第一个日期tv_day、第二个日期tv_old_day、第三个日期zang_day
	 *
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused. The date is kept
		// as the tag so the cell's day can be read back from the view.
		convertView = View.inflate(mContext, R.layout.item_day, null);
		TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
		/* 返回农历 */
		TextView tv_old_day = (TextView) convertView.findViewById(R.id.tv_old_day);
		TextView tv_zang_day = (TextView) convertView.findViewById(R.id.zang_day);
		Date date = getItem(position);
		convertView.setTag(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Date.getDate returns the day of the month, from 1 to 31.
		tv_day.setText(String.valueOf(date.getDate()));
		CalendarUtil calendarUtil = new CalendarUtil(cal);
		tv_old_day.setText(calendarUtil.toString());

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 *
	 * @Description: 判断日期是否相等
	 * @param d1
	 * @param d2
	 * @return
	 */
	private Boolean equalsDate(Date d1, Date d2) {
		// Only year, month and day-of-month are compared, so two times on the same day count as
		// equal.
		if (d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth() && d1.getDate() == d2.getDate()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 更新startDate日期为当月第一个周的周日
	 */
	private void UpdateStartDateForMonth() {
		// Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and the date moves back 3 days; a
		// 1st that falls on Sunday stays where it is.
		calStartDate.set(Calendar.DATE, 1); // 当月第一天
		// 退到一号所在周的周日（DAY_OF_WEEK 的周日为 1），周日为西方习俗
		calStartDate.add(Calendar.DATE, 1 - calStartDate.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 *
	 * @Description: 设置选中的日期
	 * @param calSelected
	 */
	public void setSelectedDate(Calendar calSelected) {
		this.calSelected = calSelected;
	}

}
