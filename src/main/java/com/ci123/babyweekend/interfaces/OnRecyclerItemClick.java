/*
 * Click callback that receives the clicked View along with its integer position.
 */
package com.ci123.babyweekend.interfaces;

import android.view.View;

public interface OnRecyclerItemClick {
	void onItemClick(View v, int position);
}
