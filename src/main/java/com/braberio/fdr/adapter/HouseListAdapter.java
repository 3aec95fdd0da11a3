/*
 * Feeds a list with one row per Building, showing its name and its first photo. Each position's
 * row is inflated once and cached in lmap. Later getView calls return that cached view without
 * rebinding, and convertView is not used. Image views are appended to the shared
 * FDRApplication.views2 list. ActionListAdapter fills the same list, so distoryBitMap here clears
 * images from both adapters' rows and then empties it.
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
import com.braberio.fdr.model.Building;
import com.braberio.fdr.utils.Utils;
import com.braberio.fdr.widget.Imageloader;

import java.util.HashMap;
import java.util.List;

public class HouseListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Building> buildings;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap;

	@SuppressLint("UseSparseArrays")
	public HouseListAdapter(Context context, List<Building> houses) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.buildings = houses;
		this.lmap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return buildings.size();
	}

	@Override
	public Object getItem(int position) {
		return buildings.get(position);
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
			holder = new Holder();
			view = inflater.inflate(R.layout.item_house_list, parent, false);
			holder.iv_house = (ImageView) view.findViewById(R.id.iv_house);
			holder.tv_house_name = (TextView) view
					.findViewById(R.id.tv_house_name);
			view.setTag(holder);
			lmap.put(position, view);

			Building building = buildings.get(position);
			holder.tv_house_name.setText(building.getName());
			if (building.getPhotos().size() > 0) {
				// The target size of 125 by 120 dp is converted to pixels with Utils.dip2px before
				// getImageUrl builds the URL.
				Imageloader.loadDetilListImage(
						FDRApplication.getImageUrl(building.getPhotos().get(0)
								.getPhoto(), Utils.dip2px(context, 125), Utils
								.dip2px(context, 120)), context,
						holder.iv_house);
			} else {
				// With no photos, the loader is still called, with an empty URL, instead of being
				// skipped.
				Imageloader.loadDetilListImage("", context, holder.iv_house);
			}
			// Runs only when a position is first inflated, so this adapter adds each row's image
			// view to views2 once.
			FDRApplication.views2.add(holder.iv_house);
		} else {
			// A cached row comes back as it is; its name and image are not reloaded.
			view = lmap.get(position);
			holder = (Holder) view.getTag();
		}
		return view;
	}

	public void distoryBitMap() {
		if (FDRApplication.views2.size() > 0) {
			for (int i = 0; i < FDRApplication.views2.size(); i++) {
				ImageView iv = FDRApplication.views2.get(i);
				iv.setBackgroundResource(0);
				iv.setImageBitmap(null);
				iv.setImageDrawable(null);
			}
		}
		// Sits outside the size check, so the list is emptied and System.gc is requested even when
		// it was empty.
		FDRApplication.views2.clear();
		System.gc();
	}

	class Holder {
		private ImageView iv_house;
		private TextView tv_house_name;
	}
}
