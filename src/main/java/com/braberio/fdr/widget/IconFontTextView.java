/*
 * TextView whose typeface is replaced, in every constructor, by the one FDRApplication.getIconFont
 * returns.
 */
package com.braberio.fdr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braberio.fdr.application.FDRApplication;

public class IconFontTextView extends TextView {

    /**
     * Each constructor sets the typeface after super, so views inflated from XML (with or without
     * a style) and views built in code all get it.
     */
    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FDRApplication.getIconFont());
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FDRApplication.getIconFont());
    }

    public IconFontTextView(Context context) {
        super(context);
        setTypeface(FDRApplication.getIconFont());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
