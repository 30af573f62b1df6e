/*
 * Callback contract with select, edit and delete events, each identified by a group position and a
 * child position.
 */
package com.ci123.babyweekend.interfaces;

public interface AddressListListener {
	void onSelectClick(int groupPosition, int childPosition);

	void onEditClick(int groupPosition, int childPosition);

	void onDelClick(int groupPosition, int childPosition);
}
