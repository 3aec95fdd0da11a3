/*
 * Feeds a list with one row per Building, showing its name and its first photo. Each row view is
 * inflated once per position and kept in lmap. Later getView calls for that position return the
 * cached view without rebinding text or image, and convertView is not used. Every image view
 * created is appended to the shared FDRApplication.views2 list. HouseListAdapter uses the same
 * list, and distoryBitMap walks it to clear images and then empties it.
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

public class ActionListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Building> actions;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap;

	@SuppressLint("UseSparseArrays")
	public ActionListAdapter(Context context, List<Building> houses) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.actions = houses;
		this.lmap = new HashMap<Integer, View>();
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

			Building action = actions.get(position);
			holder.tv_house_name.setText(action.getName());
			if (action.getPhotos().size() > 0) {
				// The 125 by 120 dp target size is converted to pixels with Utils.dip2px before
				// the image URL is built.
				Imageloader
						.loadDetilListImage(
								FDRApplication.getImageUrl(action.getPhotos()
										.get(0).getPhoto(),
										Utils.dip2px(context, 125),
										Utils.dip2px(context, 120)), context,
								holder.iv_house);
			} else {
				// A building with no photos still goes through the loader, with an empty URL
				// rather than a skipped call.
				Imageloader.loadDetilListImage("", context, holder.iv_house);
			}
			// Runs only on a position's first inflation, so this adapter adds each row's image
			// view to views2 once.
			FDRApplication.views2.add(holder.iv_house);
		} else {
			// A cached row is returned as it is, without reloading its name or image.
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
		// Runs outside the size check, so the list is emptied and System.gc is requested even when
		// nothing was recorded.
		FDRApplication.views2.clear();
		System.gc();
	}

	class Holder {
		private ImageView iv_house;
		private TextView tv_house_name;
	}
}
