/*
 * Opens a screen that inflates the game list layout and adds no behaviour of its own.
 */
package com.ci123.babyweekend;

import android.os.Bundle;

/**
 * 游戏列表
 */
public class GameListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
    }
}
