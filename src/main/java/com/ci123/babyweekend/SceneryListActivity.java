/*
 * Shows the scenery list layout, with no behavior beyond inflating it.
 */
package com.ci123.babyweekend;

import android.os.Bundle;

public class SceneryListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenery_list);

    }

}
