package com.ci123.babyweekend.home_vicinity;

public final class HomeVicinityState {

    public static final int STATE_READY = 0;// Data loading ready. Text "滑动查看更多".
    public static final int STATE_LOADING = 1;// Data loading. Text "正在加载".
    public static final int STATE_LOADING_COMPLETE = 2;// Data loading end. Text "没有更多数据".

}
