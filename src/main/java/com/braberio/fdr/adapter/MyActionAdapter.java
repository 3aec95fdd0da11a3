/*
 * Builds list rows for MyAction items, each showing a photo, the activity name and a start-end
 * date range. getView inflates and fills a row only the first time a position is asked for and
 * stores it in lmap; later calls return that stored view as is, and convertView is not used. The
 * ImageView of every new row is added to the shared FDRApplication.views4, which distoryBitMap
 * later empties.
 */
package com.braberio.fdr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.MyAction;
import com.braberio.fdr.utils.Utils;
import com.braberio.fdr.widget.Imageloader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyActionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<MyAction> actions;
	private HashMap<Integer, View> lmap;

	@SuppressLint("UseSparseArrays")
	public MyActionAdapter(Context context, List<MyAction> actions) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.actions = actions;
		lmap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View v;
		if (null == lmap.get(position)) {
			holder = new Holder();
			v = inflater.inflate(R.layout.item_my_action, parent, false);
			holder.iv = (ImageView) v.findViewById(R.id.iv_top);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			holder.tv_datetime = (TextView) v.findViewById(R.id.tv_datetime);
			v.setTag(holder);
			lmap.put(position, v);
			MyAction action = actions.get(position);

			// The photo is requested at the screen width and a height of Utils.dip2px(context,
			// 220); FDRApplication.getImageUrl appends both to the photo id.
			Imageloader.loadMyActionListImage(
					FDRApplication.getImageUrl(action.getAction().getPhoto(),
							FDRApplication.winWidth,
							Utils.dip2px(context, 220)), context, holder.iv);
			String activityName;
			// The literal text "null" marks a missing name and is shown as empty text.
			if (action.getActivityName().equals("null")) {
				activityName = "";
			} else {
				activityName = action.getActivityName();
			}

			String startTime = action.getAction().getStartTime();
			String endTime = action.getAction().getEndTime();
			// The range is shown only when both ends are present; a value that fails to parse
			// leaves the date field as inflated and logs the stack trace.
			if (!startTime.equals("null") && !endTime.equals("null")) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				SimpleDateFormat format2 = new SimpleDateFormat("MM.dd");
				try {
					Date stime = format.parse(startTime);
					Date etime = format.parse(endTime);
					String start = format2.format(stime);
					String end = format2.format(etime);
					// Both ends are reformatted to month.day and joined with a dash, so the year
					// and time of day are dropped.
					holder.tv_datetime.setText(start + "-" + end);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			holder.tv_title.setText(activityName);
			FDRApplication.views4.add(holder.iv);
		} else {
			v = lmap.get(position);
			holder = (Holder) v.getTag();
		}

		return v;
	}

	class Holder {
		private ImageView iv;
		private TextView tv_title;
		private TextView tv_datetime;
	}

	/**
	 * Clears every ImageView in views4, empties the list and requests garbage collection; because
	 * MyPayAdapter adds to the same list, a call on either adapter clears the rows of both.
	 */
	public void distoryBitMap() {
		if (FDRApplication.views4.size() > 0) {
			for (int i = 0; i < FDRApplication.views4.size(); i++) {
				ImageView iv = FDRApplication.views4.get(i);
				iv.setBackgroundResource(0);
				iv.setImageBitmap(null);
				iv.setImageDrawable(null);
			}
		}
		FDRApplication.views4.clear();
		System.gc();
	}

}
