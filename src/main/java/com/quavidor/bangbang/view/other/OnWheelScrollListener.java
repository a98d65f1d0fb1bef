package com.quavidor.bangbang.view.other;

import com.quavidor.bangbang.view.WheelView;

/**
 * Wheel scrolled listener interface.<br/>
 * Notified when scrolling of a wheel view starts and when it finishes.
 */
public interface OnWheelScrollListener 
{
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
