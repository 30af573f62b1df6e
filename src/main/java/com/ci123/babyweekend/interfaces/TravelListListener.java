/*
 * Callbacks for a traveler list: selecting passes the Traveler itself, confirm and delete pass the
 * view and an id string, and edit passes only the position.
 */
package com.ci123.babyweekend.interfaces;

import android.view.View;

import com.ci123.babyweekend.model.Traveler;

public interface TravelListListener {
	void onSelectTraveler(View view, Traveler traveler, int position);

	void onOkClick(View view, String id, int position);

	void onEditClick(int position);

	void onDelClick(View view, String id, int position);
}
