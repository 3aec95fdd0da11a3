/*
 * Feeds a list of Recommend entries. Each row shows its building's app photo at screen width by
 * 220 dp, the building name and the address, with the recommend badge frame visible only on row 0.
 * Rows are inflated once per position and cached in lmap. Later calls return the cached view
 * untouched, so convertView is ignored and data is bound only once per position. Each top image
 * view goes into the shared FDRApplication.views1 list. That list is cleared by distoryBitMap here
 * and by the static one in CouponAdapter.
 */
package com.braberio.fdr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Recommend;
import com.braberio.fdr.utils.Utils;
import com.braberio.fdr.widget.IconFontTextView;
import com.braberio.fdr.widget.Imageloader;

import java.util.HashMap;
import java.util.List;

public class MainAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Recommend> objects;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap;

	@SuppressLint("UseSparseArrays")
	public MainAdapter(Context context, List<Recommend> projects) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.objects = projects;
		this.lmap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View view = null;
		if (lmap.get(position) == null) {
			view = inflater.inflate(R.layout.item_main, parent, false);
			holder.iv = (ImageView) view.findViewById(R.id.iv_top);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			holder.tv_recommend = (IconFontTextView) view
					.findViewById(R.id.tv_recommend);
			holder.fl_recommend = (FrameLayout) view
					.findViewById(R.id.fl_recommend);
			view.setTag(holder);
			lmap.put(position, view);

			// 第一张的左上角为推荐
			if (position == 0) {
				holder.fl_recommend.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the frame takes no layout space on the other
				// rows.
				holder.fl_recommend.setVisibility(View.GONE);
			}
			Recommend recommend = objects.get(position);
			// A recommend without a building keeps the layout's default image and text, but its
			// image view is still added to views1 below.
			if (recommend.getBuilding() != null) {
				// The width is the screen width, and the height is 220 dp converted to pixels by
				// Utils.dip2px.
				Imageloader.loadMainImage(FDRApplication.getImageUrl(recommend
						.getBuilding().getAppPhoto(),
						FDRApplication.winWidth, Utils.dip2px(context, 220)),
						context, holder.iv);

				String name = "";
				// A literal "null" string counts as missing and is shown as empty. getName and
				// getAddress must not return a real null, since equals is called on them.
				if (recommend.getBuilding().getName().equals("null")) {
					name = "";
				} else {
					name = recommend.getBuilding().getName();
				}
				String address = "";
				if (recommend.getBuilding().getAddress().equals("null")) {
					address = "";
				} else {
					address = recommend.getBuilding().getAddress();
				}
				holder.tv_title.setText(name);
				holder.tv_address.setText(address);
			}
			// Runs only on a position's first inflation, so each row's top image enters views1
			// once per adapter.
			FDRApplication.views1.add(holder.iv);
		} else {
			// The cached row is returned as it is, with no rebinding of image, text or badge.
			view = lmap.get(position);
			holder = (Holder) view.getTag();
		}
		return view;
	}

	public void distoryBitMap() {
		if (FDRApplication.views1.size() > 0) {
			for (int i = 0; i < FDRApplication.views1.size(); i++) {
				ImageView iv = FDRApplication.views1.get(i);
				iv.setBackgroundResource(0);
				iv.setImageBitmap(null);
				iv.setImageDrawable(null);
			}
		}
		// Runs outside the size check, so the list is emptied and System.gc is requested even when
		// nothing was recorded.
		FDRApplication.views1.clear();
		System.gc();
	}

	class Holder {
		private ImageView iv;
		private TextView tv_title;
		private TextView tv_address;
		private IconFontTextView tv_recommend;
		private FrameLayout fl_recommend;
	}
}
