/*
 * Supplies a ViewPager with a caller-built list of ImageViews, loading each Photo at screen width
 * and height when its page is created and clearing the image when the page is destroyed. Each
 * instantiated view is also recorded in FDRApplication.views3. ActionDetailsAdapter uses the same
 * list, so calling distoryBitMap on either adapter clears views recorded by both. A tap on a page
 * flips flag and alternates between hide and show on the activity, starting with hide.
 */
package com.braberio.fdr.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.braberio.fdr.activity.HouseDetailsActivity;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.model.Photo;
import com.braberio.fdr.widget.Imageloader;

import java.util.List;

public class HouseDetailsAdapter extends PagerAdapter {
	/**
	 * Page views by position. getCount uses its size, while instantiateItem reads images at the
	 * same index, so images must be at least as long.
	 */
	private List<ImageView> views = null;
	private HouseDetailsActivity context;
	private List<Photo> images;
	/**
	 * True means the next tap calls hide. It is public, so other code can reset or read the
	 * toggle.
	 */
	public boolean flag = true;

	public HouseDetailsAdapter(HouseDetailsActivity context,
			List<Photo> objects, List<ImageView> list) {
		this.context = context;
		this.images = objects;
		this.views = list;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
		// The view stays in views and is reused if the page is created again; only its image and
		// background are released here.
		views.get(position).setBackgroundResource(0);
		views.get(position).setImageBitmap(null);
		views.get(position).setImageDrawable(null);
		System.gc();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		ImageView iv = views.get(position);
		Imageloader.loadImage(
				FDRApplication.getImageUrl(images.get(position).getPhoto(),
						FDRApplication.winWidth, FDRApplication.winHeight),
				context, iv);
		// Recorded on every instantiation, so a page shown again after being destroyed is added
		// again.
		FDRApplication.views3.add(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					context.hide();
				} else {
					context.show();
				}
				flag = !flag;
			}
		});
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity match holds because instantiateItem returns the page view as its key.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is kept, and restoreState matches this by ignoring its input.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	public void distoryBitMap() {
		// The list is cleared only when it has entries, while System.gc is requested in both
		// cases.
		if (FDRApplication.views3.size() > 0) {
			for (int i = 0; i < FDRApplication.views3.size(); i++) {
				ImageView iv = FDRApplication.views3.get(i);
				iv.setBackgroundResource(0);
				iv.setImageBitmap(null);
				iv.setImageDrawable(null);
			}
			FDRApplication.views3.clear();
		}
		System.gc();
	}
}
