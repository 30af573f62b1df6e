/*
 * Callback receiving a JSON array of tabs with a checked id, and a right-button name with a URL.
 */
package com.ci123.babyweekend.interfaces;

import org.json.JSONArray;

public interface WebListener {
    void initTopTab(JSONArray tab_array, int checkedId);

    void initRightBtn(String rbName, String url);
}
