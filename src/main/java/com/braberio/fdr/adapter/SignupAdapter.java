/*
 * Shows a single-choice list of SignupDate entries as radio rows. getView reuses convertView
 * through a Holder, draws the radio icon of each row from the entry's selected flag, and wires a
 * click handler that reports the position to SignupActivity, marks only that entry selected and
 * redraws the list. The static distoryBitMap releases the images held in FDRApplication.views1.
 */
package com.braberio.fdr.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.activity.SignupActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.SignupDate;

import java.util.List;

public class SignupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private SignupActivity context;
	/**
	 * Shared by all getView calls and reassigned on each, so it refers only to the row being
	 * bound.
	 */
	private Holder holder;
	private List<SignupDate> sds;

	public SignupAdapter(SignupActivity context, List<SignupDate> sds) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.sds = sds;
	}

	@Override
	public int getCount() {
		return sds.size();
	}

	@Override
	public Object getItem(int position) {
		return sds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.item_signup, parent, false);
			holder.iv_rb = (ImageView) view.findViewById(R.id.iv_rb);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
			holder.v_line = view.findViewById(R.id.v_line);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		SignupDate sd = sds.get(position);
		if (sd.isSelected()) {
			holder.iv_rb.setImageResource(R.drawable.radio_on);
		} else {
			holder.iv_rb.setImageResource(R.drawable.radio_off);
		}
		// The divider v_line is shown only under the last row; with 3 entries, only position 2
		// shows it.
		if (position == sds.size() - 1) {
			holder.v_line.setVisibility(View.VISIBLE);
		} else {
			holder.v_line.setVisibility(View.GONE);
		}

		// Only the text before the first space is shown, so a value "A B" displays "A"; a value
		// without a space is shown whole.
		String[] split = sd.getDate().split(" ");
		holder.tv_date.setText(split[0]);
		holder.rl_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.setPosition(position);
				for (int i = 0; i < sds.size(); i++) {
					if (i == position) {
						sds.get(position).setSelected(true);
					} else {
						sds.get(i).setSelected(false);
					}
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * For each ImageView in views1, the bitmap of a BitmapDrawable is recycled; when the view has
	 * no drawable, its background and image are cleared instead. The list is then emptied and a
	 * garbage collection requested.
	 */
	public static void distoryBitMap() {
		if (FDRApplication.views1.size() > 0) {
			for (int i = 0; i < FDRApplication.views1.size(); i++) {
				ImageView iv = FDRApplication.views1.get(i);
				Drawable d = iv.getDrawable();
				BitmapDrawable bd = (BitmapDrawable) d;

				if (bd != null) {
					Bitmap bitmap = bd.getBitmap();
					bitmap.recycle();
				} else {
					iv.setBackgroundResource(0);
					iv.setImageBitmap(null);
					iv.setImageDrawable(null);
				}
			}
		}

		FDRApplication.views1.clear();
		System.gc();
	}

	class Holder {
		private RelativeLayout rl_main;
		private ImageView iv_rb;
		private TextView tv_date;
		private View v_line;
	}

}
