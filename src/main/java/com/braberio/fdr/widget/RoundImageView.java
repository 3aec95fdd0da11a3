package com.braberio.fdr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;

/**
 * ImageView drawn as a circle, with up to two border rings (inside and outside colour) of
 * border_thickness each. A colour left unset draws no ring.
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness;
	private int mBorderInsideColor;
	private int mBorderOutsideColor;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = FDRApplication.getTypedArray(attrs);
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		// Each view gets its own array from FDRApplication, so it is recycled once read.
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float inner = radius;
		if (mBorderOutsideColor != 0) {
			inner -= mBorderThickness;
		}
		if (mBorderInsideColor != 0) {
			inner -= mBorderThickness;
		}
		// 图片只画在内圆里
		canvas.save();
		mPath.reset();
		mPath.addCircle(cx, cy, inner, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, inner + mBorderThickness / 2f, mPaint);
		}
		if (mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mPaint);
		}
	}
}
