/*
 * Shows one month as a weekday header grid above a 42-cell day grid, and marks today and any dates
 * found in mapData. updateMouth moves calStartDate back to the Monday on or before the 1st,
 * getDates then walks it forward 42 days, and initDayGride binds those dates to a fresh adapter.
 * setLeft and setRight change the month and year fields, rewrite calStartDate from them, and
 * rebuild the day grid. Tapping a marked date's image opens a dialog whose buttons pass the
 * CalendarData to HomeActivity.
 */
package com.talnetec.book.tool.caler;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.CalendarData;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.TimeTool;
import com.talnetec.book.view.NxDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month view: a weekday header grid above a 42-cell day grid that starts on the Monday on or
 * before the 1st of the shown month.
 */
public class MyCalendarView extends LinearLayout {
	private Context context;
	/**
	 * Zero-based month of the shown page, as Calendar.MONTH returns it.
	 */
	private int mouth;
	private int year;
	private CalendarGridView gridDay;// 每月的天数GridView控件
	private LinearLayout mMainLayout;
	/**
	 * Indexed by the values of mapData. A key is a date string in TimeTool.dateToTime format, and
	 * its value is the position of that date's entry here.
	 */
	public List<CalendarData> calendars;
	/**
	 * Same string format as the mapData keys, so a cell is marked today by plain string equality.
	 */
	private String today;
	
	/**
	 * The 42 dates bound to the day grid, kept so initDayGride(false) can rebind them without
	 * recomputing.
	 */
	private List<Date> listData;
	private NxDialog nxDialog;

	public MyCalendarView(Context context) {
		super(context);
	}

	// 表格的起始最早日期(前一个月的最后一周的日期)
	private Calendar calStartDate = Calendar.getInstance();
	public Map<String,Integer> mapData = new HashMap<>();

	public MyCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化日历的表格
	 */
	private void init() {
		// 整个表格的布局对象
		setOrientation(HORIZONTAL);// 设置方向
		mMainLayout = new LinearLayout(context);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mMainLayout.setLayoutParams(layout);
		mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);// 设置方向
		addView(mMainLayout);
		// 初始化表格表头（星期）
		initTopGride();
		// 初始化表格内容（天）
		initDayGride(true);
		// The adapter reads today only when cells are bound during layout, so it is set by the
		// time the grid built just above shows its cells.
		today = TimeTool.dateToTime(new Date());
	}

	/**
	 * Setting the date to the 1st before reading the month and year makes them describe the shown
	 * month, even though getDates later leaves calStartDate past it.
	 */
	private void updateMouth() {
		// 设置日期到当月一号
		calStartDate.set(Calendar.DATE, 1);
		// 获取当月的月份
		mouth = calStartDate.get(Calendar.MONTH);// Calendar.MONTH从0开始的
		year = calStartDate.get(Calendar.YEAR);
		// 获取当月一号为星期几
		int day = calStartDate.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, while the grid starts on Monday. A
		// Wednesday 1st (4) gives 2 leading days of the previous month, a Monday gives 0, and a
		// Sunday gives 6.
		if (day == Calendar.SUNDAY) {// 为星期天，前面空6格
			day = 6;
		} else {// 其他星期的话前面空格(day-2)
			day = day - 2;
		}
		// 设置上一个月的日期
		calStartDate.add(Calendar.DAY_OF_WEEK, -day);
	}

	/**
	 * 初始化表头对应的表格
	 */
	private void initTopGride() {
		CalendarGridView gridTop = new CalendarGridView(context);
		final String title_cn[] = {  "一", "二","三", "四", "五", "六", "日" };
		final String title_en[] = {  "Mon", "Tue","Wed","Thu","Fri","Sat","Sun"};
		// The Chinese labels are the adapter items, and the English labels come from title_en at
		// the same position, both in Monday-first order to match the day grid.
		final List<String> listData = Arrays.asList(title_cn);
		BaseBean<String> adapter = new BaseBean<String>(context, listData, R.layout.item_week) {
			@Override
			public void setData(BaseViewHolder holder, String obj, int position) {
				TextView tvWeek = holder.getView(R.id.tv_week);
				TextView tvEnWeek = holder.getView(R.id.tv_en_week);
				tvWeek.setText(getItem(position));
				tvEnWeek.setText(title_en[position]);
			}
		};
		gridTop.setAdapter(adapter);
		mMainLayout.addView(gridTop);
	}

	/**
	 * 初始化日历的天数部分
	 */
	public void initDayGride(boolean b) {

		// The old day grid is taken out before a new one is added, so repeated calls keep one day
		// grid under the header. With b false the existing gridDay and listData are reused, so a
		// call with true must come first.
		if (gridDay != null){
			mMainLayout.removeView(gridDay);
		}

		if (b){
			gridDay = new CalendarGridView(context);
			updateMouth();
			// 获取日历所有的天数
			listData = getDates();
		}

		BaseBean<Date> adapter = new BaseBean<Date>(context, listData, R.layout.item_day) {
			@Override
			public void setData(BaseViewHolder holder, Date obj, int position) {
				TextView tvDay = holder.getView(R.id.tv_day);//公历
				TextView tvOldDay = holder.getView(R.id.tv_old_day);//农历
				final ImageView ivBack = holder.getView(R.id.iv_back);
				TextView tvZangDay = holder.getView(R.id.zang_day);//藏历
				String date = TimeTool.dateToTime(obj);
				RelativeLayout rlToday = holder.getView(R.id.rl_today);
				View viewBack = holder.getView(R.id.view_back);

				// Views are recycled, so the today marker is set for every date; the festival image
				// is only switched on here and never reset for other dates.
				rlToday.setVisibility(date.equals(today) ? View.VISIBLE : View.GONE);
				viewBack.setVisibility(date.equals(today) ? VISIBLE : GONE);

				if (mapData != null && mapData.containsKey(date)){
					int num = mapData.get(date);
					// The index stored in mapData selects the festival entry whose image and
					// festival text fill this cell.
					final CalendarData data = calendars.get(num);
					ivBack.setBackgroundColor(T.getColorById(R.color.txt_833B0B));
					ImageUtil.loadImage(context,"http://ebook-assets.example/" + data.getPics(),ivBack);
					tvZangDay.setText(data.getFestivalDay());
				}

				tvDay.setText(String.valueOf(obj.getDate()));
				Calendar cal = Calendar.getInstance();
				cal.setTime(obj);
				final CalendarUtil calendarUtil = new CalendarUtil(cal);
				// Shows the string CalendarUtil builds for this date with its first two characters
				// dropped, while the dialog shows the full string.
				tvOldDay.setText(calendarUtil.toString().substring(2));



				// mapData is checked again at tap time, so the tap does nothing if the date is no
				// longer in the map.
				ivBack.setOnClickListener(view -> {
					if (mapData == null || !mapData.containsKey(date)) return;

					int num = mapData.get(date);
					final CalendarData calendarData = calendars.get(num);
					View dialogView = View.inflate(context,R.layout.dialog_calendar,null);
					TextView tvDaya = dialogView.findViewById(R.id.tv_day);
					TextView tvXingqi = dialogView.findViewById(R.id.tv_xingqi);
					TextView tvDayZang = dialogView.findViewById(R.id.tv_day_zang);
					TextView tvContent = dialogView.findViewById(R.id.tv_content);
					TextView tvMore = dialogView.findViewById(R.id.tv_more);
					TextView tvName = dialogView.findViewById(R.id.tv_name);
					ImageView ivClose = dialogView.findViewById(R.id.iv_close);
					ImageView iv = dialogView.findViewById(R.id.iv_day);
					RelativeLayout rlName = dialogView.findViewById(R.id.rl_name);

					tvDaya.setText(date);
					// position is the cell index in the Monday-first grid, which xingQi turns into
					// a weekday label.
					tvXingqi.setText(xingQi(position));
					tvDayZang.setText("藏历" + calendarUtil.toString());
					tvContent.setText(calendarData.getDateContent());
					if (!TextUtils.isEmpty(calendarData.getVideoName())){
						rlName.setVisibility(VISIBLE);
						tvName.setText(calendarData.getVideoName());
					}
					ImageUtil.loadImage(context,"http://ebook-assets.example/" + calendarData.getPics(),iv);

					tvMore.setOnClickListener(vie -> {
						calendarData.setDay(date);
						calendarData.setZangDay("藏历" + calendarUtil.toString());
						HomeActivity hActivity = HomeActivity.getInstance();
						calendarData.setXingQi(xingQi(position));
						if (hActivity != null){
							hActivity.setCalendarData(calendarData);
							// The "more" button opens fragment 4 and the name row opens fragment
							// 3, each after storing the same date, calendar string and weekday on
							// the CalendarData.
							hActivity.showFragment(4);
						}

						nxDialog.dismiss();
					});

					rlName.setOnClickListener(v -> {
						calendarData.setDay(date);
						calendarData.setZangDay("藏历" + calendarUtil.toString());
						calendarData.setXingQi(xingQi(position));
						HomeActivity hActivity = HomeActivity.getInstance();
						if (hActivity != null){
							hActivity.setCalendarData(calendarData);
							hActivity.showFragment(3);
						}

						nxDialog.dismiss();
					});

					// nxDialog is assigned before the dialog can be tapped, so the dismiss calls
					// in the listeners above act on this dialog.
					nxDialog = new NxDialog(context,dialogView,true);
					ivClose.setOnClickListener(v -> nxDialog.dismiss());
				});
			}
		};

		gridDay.setAdapter(adapter);
		mMainLayout.addView(gridDay);
	}

	/**得到月历表的天数*/
	private List<Date> getDates() {
		List<Date> listDate = new ArrayList<Date>();
		// 展示日历表的6行，容得下任何一个月
		for (int i = 1; i <= 42; i++) {
			listDate.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return listDate;
	}

	/**
	 * 月份减少项
	 * */
	public void setLeft() {
		// 当前月的前一个月
		mouth -= 1;
		// 跨年时回到上一年的十二月
		if (mouth < 0){
			mouth = 11;
			year -= 1;
		}
		
		// The day is set to 1 before the month so a day such as the 31st cannot roll over into the
		// following month. The fields are rewritten from mouth and year because getDates left
		// calStartDate 42 days after the grid start.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, mouth);
		calStartDate.set(Calendar.YEAR, year);
		initDayGride(true);
	}

	/**
	 * 月份增加项
	 * */
	public void setRight() {
		// 当前月的后一个月
		mouth += 1;
		if (mouth > 11){
			mouth = 0;
			year += 1;
		}
		// 设置请下一个年、下一个月的日期
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, mouth);
		calStartDate.set(Calendar.YEAR, year);
		initDayGride(true);
	}

	/**获取当前年的属相*/
	public String animalsYear() {
		final String[] Animals = new String[]{ "鼠", "牛", "虎","兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
		final int baseYear = 4;// 公元4年为鼠年
		// Counts years from year 4, which sits at index 0. For example, year 16 gives (16 - 4) %
		// 12 = 0 and so 鼠.
		return Animals[(year - baseYear) % 12] + "年";
	}

	/**获取当前日期*/
	public String getDate() {
		// The month is stored zero-based, so 1 is added before padding, and month 0 becomes "01".
		return String.valueOf(year) + "-"
				+ NumberHelper.LeftPad_Tow_Zero(mouth + 1);
	}
	
	/**
	 * 获得星期日 Sun/Mon/Tue/wed/thr/fri/sat
	 * */
	public String xingQi(int pos){
		String[] xingQiArr = new String[]{"星期日 Sun","星期一 Mon","星期二 Tue","星期三 Wed","星期四 Thu","星期五 Fri","星期六 Sat"};
		// Cell 0 is a Monday, while the array starts on Sunday, so the index shifts by one:
		// position 0 gives 1 (星期一) and position 6 gives 0 (星期日).
		pos = (pos+1) % 7;
		return xingQiArr[pos];
	}
}
