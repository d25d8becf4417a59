/*
 * Builds a full-screen popup of five numeric wheels (year, month, day, hour and minute), all
 * starting at the current date and time. Every wheel change is reported to the optional time
 * listener, and a year or month change first rebuilds the day wheel for that month's length. The
 * confirm button reports the selection and closes the popup. Each value comes from a wheel index:
 * the year is START_YEAR plus the index, and the others are the index plus their minimum.
 */
package com.dornezo.yuege;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dornezo.R;
import com.dornezo.whellview.OnWheelChangedListener;
import com.dornezo.whellview.WheelView;
import com.dornezo.whellview.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 从屏幕底部弹出的日期选择，mode 2 选日期，mode 3 选日期和时间，点击空白处关闭
 * 年为四位数，月、日、时、分为两位数（如"08"）
 */
public class BottomDateSelectPopWindow {

	public interface ConfirmSelectListener {
		public void confirm(String year, String month, String day, String hour, String min);
	}

	public interface OnTimeChangedListener {
		public void onChange(String year, String month, String day, String hour, String min);
	}

	/**
	 * Year wheel index 0 stands for this year, so each shown year is START_YEAR plus the index.
	 */
	private static final int START_YEAR = 1950;

	private PopupWindow popupWindow;
	private Activity context;
	private WheelView wv_year, wv_month, wv_day, wv_hour, wv_min;
	private ConfirmSelectListener confirmListener;
	private OnTimeChangedListener onTimeChangedListener;

	/**
	 * Only mode 2 hides hour and minute; any other value shows all five wheels.
	 */
	public BottomDateSelectPopWindow(Activity context, int mode) {
		this.context = context;
		initPopWindow(mode);
	}

	public void setConfirmListener(ConfirmSelectListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		this.onTimeChangedListener = onTimeChangedListener;
	}

	@SuppressLint("InflateParams")
	private void initPopWindow(int mode) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		Calendar now = Calendar.getInstance();
		// Years run non-cyclically from START_YEAR up to next year.
		wv_year = initWheel(contentView, R.id.year, START_YEAR, now.get(Calendar.YEAR) + 1, "%d",
				now.get(Calendar.YEAR), false);
		// Calendar months are 0-based, so one is added to match the 1 to 12 range.
		wv_month = initWheel(contentView, R.id.month, 1, 12, "%02d", now.get(Calendar.MONTH) + 1, true);
		wv_day = initWheel(contentView, R.id.day, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH),
				"%02d", now.get(Calendar.DAY_OF_MONTH), true);
		wv_hour = initWheel(contentView, R.id.hour, 0, 23, "%02d", now.get(Calendar.HOUR_OF_DAY), true);
		wv_min = initWheel(contentView, R.id.min, 0, 59, "%02d", now.get(Calendar.MINUTE), true);
		// Hidden wheels still keep a value, and that value is still reported.
		if (mode == 2) {
			wv_hour.setVisibility(View.GONE);
			wv_min.setVisibility(View.GONE);
		}

		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == wv_year || wheel == wv_month) {
					updateDays();
				}
				if (onTimeChangedListener != null) {
					onTimeChangedListener.onChange(getYear(), format(wv_month, 1), format(wv_day, 1),
							format(wv_hour, 0), format(wv_min, 0));
				}
			}
		};
		// Listeners are added after initWheel, so the starting positions notify nobody.
		wv_year.addChangingListener(changedListener);
		wv_month.addChangingListener(changedListener);
		wv_day.addChangingListener(changedListener);
		wv_hour.addChangingListener(changedListener);
		wv_min.addChangingListener(changedListener);

		contentView.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirm(getYear(), format(wv_month, 1), format(wv_day, 1),
							format(wv_hour, 0), format(wv_min, 0));
				}
				popupWindow.dismiss();
			}
		});
		OnClickListener dismissListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		};
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(dismissListener);
		// Clicks on blank space in the popup dismiss it; the wheels take their own touches.
		contentView.setOnClickListener(dismissListener);
	}

	private WheelView initWheel(View contentView, int id, int min, int max, String format,
			int value, boolean cyclic) {
		WheelView wheel = (WheelView) contentView.findViewById(id);
		wheel.setViewAdapter(new NumericWheelAdapter(context, min, max, format));
		wheel.setCyclic(cyclic);
		// Turns a value into an index: month 8 with min 1 is index 7.
		wheel.setCurrentItem(value - min);
		return wheel;
	}

	/** 年或月变化后，日的范围换成该月的天数 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 shape the
		// result.
		c.clear();
		// The month wheel's 0-based index is exactly Calendar's month number, so no adjustment is
		// made.
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps the day inside the new month: index 30 (the 31st) in a 28-day month becomes 27,
		// shown as "28".
		int day = Math.min(wv_day.getCurrentItem(), days - 1);
		wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, days, "%02d"));
		// This runs inside onChanged before the outer report, so the listener sees the clamped
		// day.
		wv_day.setCurrentItem(day);
	}

	private String getYear() {
		return String.valueOf(START_YEAR + wv_year.getCurrentItem());
	}

	private static String format(WheelView wheel, int min) {
		// Hour index 9 with min 0 gives "09".
		return String.format("%02d", wheel.getCurrentItem() + min);
	}

	public void show(View v) {
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
