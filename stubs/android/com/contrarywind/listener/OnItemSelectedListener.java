/* Stand-in for Android-PickerView 4.x's OnItemSelectedListener (com.contrarywind, not served by any
   registry): told the index a WheelView has settled on. */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
