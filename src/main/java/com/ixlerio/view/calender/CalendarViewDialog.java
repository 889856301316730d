/*
 * Lays the shown month out as a list of Dates, one per grid cell, which the adapter draws. Blank
 * cells come first so that the 1st falls under its weekday, then one midnight Date per day. The
 * arrows move month by one and rebuild both that list and the set of measured days for the stored
 * uid. A tap on an allowed day sets the result and finishes the activity.
 */
package com.ixlerio.view.calender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.provider.DBProvider;
import com.ixlerio.standard.bt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month of days in a dialog, with the arrows to the months beside it; the days with
 * measurements are marked. A tap on a day ends it with RESULT_CODE_CALENDAR_SELECTED and the
 * Date under "time".
 * Unless the extra "isafter" is true, days after today can't be picked.
 */
public class CalendarViewDialog extends Activity {

	private Calendar month;
	private boolean isAfter;
	private TextView monthTextView;
	private GridView gridView;
	/** The shown month's cells: null for the places before its first day. */
	private final List<Date> days = new ArrayList<Date>();
	/**
	 * Lookups use Date.equals, so a cell is marked only when a stored Date equals its midnight
	 * Date to the millisecond.
	 */
	private final Set<Date> measured = new HashSet<Date>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarmain);
		isAfter = getIntent().getBooleanExtra("isafter", false);
		monthTextView = (TextView) findViewById(R.id.day_message);
		gridView = (GridView) findViewById(R.id.calendar_main);
		month = Calendar.getInstance();
		// Holding month on the 1st at midnight keeps every cell at local midnight, and add(MONTH)
		// from a 1st always lands on a 1st. From January 31 it would land on February's last day,
		// and showMonth would start the grid there.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		gridView.setAdapter(adapter);

		findViewById(R.id.left_mouth_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		findViewById(R.id.right_mouth_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank positions hold null and are ignored, as are days canPick refuses.
				Date day = days.get(position);
				if (day != null && canPick(day)) {
					Intent intent = new Intent();
					intent.putExtra("time", day);
					setResult(Constants.RESULT_CODE_CALENDAR_SELECTED, intent);
					finish();
				}
			}
		});
		showMonth();
	}

	private void showMonth() {
		monthTextView.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
		days.clear();
		// Calendar.SUNDAY is 1, so this adds DAY_OF_WEEK - 1 blanks: a month that starts on a
		// Wednesday (4) gets three, and one that starts on a Sunday gets none.
		for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			days.add(null);
		}
		// A copy walks the days so month stays on the 1st; the loop ends once the copy rolls into
		// the next month.
		Calendar day = (Calendar) month.clone();
		while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
			days.add(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// getDayByMonth gives the days of the month before the one it is handed, so it gets the
		// next month.
		measured.clear();
		measured.addAll(DBProvider.getinstance(this).getDayByMonth(day, PreferenceHelper.getString("uid", "")));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Because cells are midnight Dates, today stays pickable all day (its midnight is not after
	 * now), while tomorrow is refused unless isAfter is set.
	 */
	private boolean canPick(Date day) {
		return isAfter || !day.after(new Date());
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps the gravity and height it was made with; everything that
			// depends on the day is set again below.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(CalendarViewDialog.this);
				textView.setGravity(Gravity.CENTER);
				textView.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
			}
			Date day = days.get(position);
			Calendar calendar = Calendar.getInstance();
			textView.setText(day == null ? "" : String.valueOf(day.getDate()));
			boolean today = day != null && new SimpleDateFormat("yyyyMMdd").format(day)
					.equals(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
			textView.setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
			textView.setTextColor(getResources().getColor(day != null && !canPick(day) ? R.color.custom_text_inactive
					: today ? R.color.ToDayText : R.color.Text));
			// A background of 0 clears a mark that a recycled cell may still carry from another
			// day.
			textView.setBackgroundResource(measured.contains(day) ? R.drawable.circle_calender_back : 0);
			return textView;
		}
	};
}
