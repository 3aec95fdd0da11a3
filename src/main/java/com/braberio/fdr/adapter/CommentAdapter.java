/*
 * Feeds a list with one row per Comment, showing its creation time, its content and the
 * commenter's avatar in a RoundImageView. Row views are inflated once per position and cached in
 * lmap. Later getView calls return the cached view without rebinding, and convertView is not used.
 * Each avatar view is appended to the shared FDRApplication.views4 list, and distoryBitMap clears
 * those images and then empties the list.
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
import com.braberio.fdr.model.Comment;
import com.braberio.fdr.widget.Imageloader;
import com.braberio.fdr.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Comment> comments;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap;

	@SuppressLint("UseSparseArrays")
	public CommentAdapter(Context context, List<Comment> comments) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.comments = comments;
		this.lmap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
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
			view = inflater.inflate(R.layout.item_comment, parent, false);
			holder.iv_head = (RoundImageView) view.findViewById(R.id.iv_head);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
			lmap.put(position, view);

			Comment comment = comments.get(position);
			// The creation time is shown as the Comment supplies it; no formatting happens here.
			holder.tv_date.setText(comment.getCreationTime());
			holder.tv_content.setText(comment.getContent());
			// The avatar value goes straight to the loader, with no empty or null check in this
			// adapter.
			Imageloader.loadDetilListImage(comment.getClientUserAvatar(),
					context, holder.iv_head);
			// Added only when a position is first inflated, so each avatar view enters views4 once
			// per adapter.
			FDRApplication.views4.add(holder.iv_head);
		} else {
			// Cached rows are returned unchanged, so edits to the comments list do not reach rows
			// already built.
			view = lmap.get(position);
			holder = (Holder) view.getTag();
		}
		return view;
	}

	public void distoryBitMap() {
		if (FDRApplication.views4.size() > 0) {
			for (int i = 0; i < FDRApplication.views4.size(); i++) {
				ImageView iv = FDRApplication.views4.get(i);
				iv.setBackgroundResource(0);
				iv.setImageBitmap(null);
				iv.setImageDrawable(null);
			}
		}
		// Runs outside the size check, so the list is emptied and System.gc is requested even when
		// it held nothing.
		FDRApplication.views4.clear();
		System.gc();
	}

	class Holder {
		private RoundImageView iv_head;
		private TextView tv_date;
		private TextView tv_content;
	}
}
