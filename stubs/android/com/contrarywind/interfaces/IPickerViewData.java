/* Stand-in for Android-PickerView 4.x's IPickerViewData (com.contrarywind, not served by any registry):
   an item that gives the text a WheelView shows for it. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
