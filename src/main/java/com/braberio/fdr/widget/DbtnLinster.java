/*
 * Callback that receives the view of a clicked dialog button.
 */
package com.braberio.fdr.widget;

import android.view.View;

public interface DbtnLinster{
	public void onClick(View view);
}
