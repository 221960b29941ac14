/*
 * Serializable record of one activity lifecycle step, holding the activity name, which of six
 * states it reached, and a timestamp supplied by the caller.
 */
package com.baidu.duer.bot.model;

import java.io.Serializable;

public class PageStateModel implements Serializable {

    public enum PageState {
        PAGE_CREATE, PAGE_START, PAGE_RESUME, PAGE_PAUSE, PAGE_STOP, PAGE_DESTROY
    }

    public String activityName;
    public PageState pageState;
    public long systemElapseTime;

    public PageStateModel(String name, PageState pageState, long time) {
        this.activityName = name;
        this.pageState = pageState;
        this.systemElapseTime = time;
    }
}
