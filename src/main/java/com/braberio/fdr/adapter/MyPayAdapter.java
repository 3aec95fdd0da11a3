/*
 * Builds list rows for MyPay items, each showing a photo, a building name, a payment time and
 * three prices. As in MyActionAdapter, getView fills a row only the first time its position is
 * requested, caches it in lmap by position and afterwards returns the cached view; convertView is
 * not used. New rows register their ImageView in the shared FDRApplication.views4 list that
 * distoryBitMap empties.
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
import com.braberio.fdr.model.MyPay;
import com.braberio.fdr.utils.Utils;
import com.braberio.fdr.widget.Imageloader;

import java.util.HashMap;
import java.util.List;

public class MyPayAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<MyPay> actions;
	/**
	 * Maps a position to its built row; entries are added and never removed in this class.
	 */
	private HashMap<Integer, View> lmap;

	@SuppressLint("UseSparseArrays")
	public MyPayAdapter(Context context, List<MyPay> actions) {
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View v;
		if (null == lmap.get(position)) {
			holder = new Holder();
			v = inflater.inflate(R.layout.item_my_pay, parent, false);
			holder.iv = (ImageView) v.findViewById(R.id.iv_top);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			holder.tv_datetime = (TextView) v.findViewById(R.id.tv_datetime);
			holder.tv_deduction_price = (TextView) v
					.findViewById(R.id.tv_deduction_price);
			holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
			holder.tv_pay_price = (TextView) v.findViewById(R.id.tv_pay_price);
			v.setTag(holder);
			lmap.put(position, v);
			MyPay action = actions.get(position);

			// Same request size as the action list: screen width by Utils.dip2px(context, 220).
			Imageloader.loadMyActionListImage(
					FDRApplication.getImageUrl(action.getAction().getPhoto(),
							FDRApplication.winWidth,
							Utils.dip2px(context, 220)), context, holder.iv);
			// Each optional field arrives as a String in which the literal text "null" means
			// absent; all five fields become empty text in that case.
			String BuildingName;
			if (action.getBuildingName().equals("null")) {
				BuildingName = "";
			} else {
				BuildingName = action.getBuildingName();
			}

			String paymentTime;
			if (action.getPaymentTime().equals("null")) {
				paymentTime = "";
			} else {
				paymentTime = action.getPaymentTime();
			}

			String activityPrice;
			if (action.getActivityPrice().equals("null")) {
				activityPrice = "";
			} else {
				activityPrice = action.getActivityPrice();
			}

			String activityDiscountPrice;
			if (action.getActivityDiscountPrice().equals("null")) {
				activityDiscountPrice = "";
			} else {
				activityDiscountPrice = action.getActivityDiscountPrice();
			}

			String price;
			if (action.getPrice().equals("null")) {
				price = "";
			} else {
				price = action.getPrice();
			}

			holder.tv_title.setText(BuildingName);
			holder.tv_datetime.setText(paymentTime);
			// tv_deduction_price shows the discount price, tv_price the activity price and
			// tv_pay_price the price field; the yen sign is added even to an empty value, so an
			// absent price shows "￥" alone.
			holder.tv_deduction_price.setText("￥" + activityDiscountPrice);
			holder.tv_price.setText("￥" + activityPrice);
			holder.tv_pay_price.setText("￥" + price);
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
		private TextView tv_deduction_price;
		private TextView tv_price;
		private TextView tv_pay_price;
	}

	/**
	 * Same release routine as MyActionAdapter.distoryBitMap over the same views4 list, so a call
	 * here also clears the images of action rows.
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
