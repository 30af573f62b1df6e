/*
 * Empty default implementation of BaseRecyclerTouchListener, so subclasses override only the
 * callbacks they need.
 */
package com.ci123.babyweekend.recycler;

public abstract class BaseRecyclerTouchImpl implements BaseRecyclerTouchListener {

    public BaseRecyclerTouchImpl(){
        // Runs during construction, before a subclass's own field initializers, so an override
        // must not rely on subclass fields.
        onInit();
    }

    protected void onInit(){

    }

    @Override
    public void onScrolled(int dx, int dy) {

    }

    @Override
    public void onCancelTouch() {

    }

    @Override
    public void onSlideToBottom(boolean slidedToBottom) {

    }

    @Override
    public void onSlideToEnd(boolean slidedToEnd) {

    }
}
