/*
 * Feeds a list with one row per Coupon, showing the price after a currency prefix, the description
 * and a fixed validity text over one of three rotating backgrounds. Unlike the cached-row adapters
 * here, it reuses convertView through a holder and rebinds the text on every call. Its static
 * distoryBitMap works on the shared FDRApplication.views1 list, which MainAdapter fills and this
 * adapter does not.
 */
package com.braberio.fdr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Coupon> coupons;
	/**
	 * Index into bg for the next newly inflated row. It advances per inflation, not per position,
	 * so a recycled row keeps the background it was first given. Example: the first three
	 * inflations get bg_coupon01, 02 and 03, and the fourth wraps back to 01.
	 */
	private int i = 0;
	private int[] bg = { R.drawable.bg_coupon01, R.drawable.bg_coupon02,
			R.drawable.bg_coupon03 };

	public CouponAdapter(Context context, List<Coupon> coupons) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.item_coupon, parent, false);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
			view.setTag(holder);
			holder.ll_left.setBackgroundResource(bg[i]);
			i++;
			// Wraps after index 2 so the index stays inside the three-entry bg array.
			if (i > 2) {
				i = 0;
			}
		} else {
			holder = (Holder) view.getTag();
		}
		Coupon coupon = coupons.get(position);
		String desc = "";
		// A literal "null" string means no description and is shown as empty. getDescription must
		// not return a real null, since equals is called on it.
		if (coupon.getDescription().equals("null")) {
			desc = "";
		} else {
			desc = coupon.getDescription();
		}
		// The text is set on every call, so a recycled row shows the coupon at its current
		// position.
		holder.tv_price.setText("￥ " + coupon.getPrice());
		holder.tv_name.setText(desc);
		holder.tv_date.setText("永久有效");
		return view;
	}

	class Holder {
		private LinearLayout ll_left;
		private TextView tv_name;
		private TextView tv_price;
		private TextView tv_date;
	}

	public static void distoryBitMap() {
		if (FDRApplication.views1.size() > 0) {
			for (int i = 0; i < FDRApplication.views1.size(); i++) {
				ImageView iv = FDRApplication.views1.get(i);
				Drawable drawable = iv.getDrawable();
				BitmapDrawable bd = (BitmapDrawable) drawable;

				// If the view holds a BitmapDrawable, its bitmap is recycled and the view keeps
				// the drawable. Only when no drawable is set are the background and image cleared
				// instead.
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
		// Runs outside the size check, so the list is emptied and System.gc is requested even when
		// nothing was recorded.
		FDRApplication.views1.clear();
		System.gc();
	}
}
