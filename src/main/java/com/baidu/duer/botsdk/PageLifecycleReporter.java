/*
 * Application-wide activity lifecycle listener that turns each callback into a PageStateModel and
 * passes it to BotSdkImpl.updatePageState. Each model is stamped with SystemClock.elapsedRealtime.
 * While the master is not connected, states are buffered in a FIFO queue. setMasterConnected(true)
 * then flushes them in arrival order, and later states go straight through. Save-instance-state
 * callbacks are not recorded.
 */
package com.baidu.duer.botsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.baidu.duer.bot.model.PageStateModel;

import java.util.LinkedList;
import java.util.Queue;

public class PageLifecycleReporter implements Application.ActivityLifecycleCallbacks {

    private BotSdkImpl impl = null;
    private boolean masterConnected = false;
    /**
     * Unbounded FIFO of states recorded while disconnected, emptied only by
     * setMasterConnected(true).
     */
    private Queue<PageStateModel> pendingStates = new LinkedList<>();

    public PageLifecycleReporter(BotSdkImpl impl) {
        this.impl = impl;
    }

    private void recordPageState(Activity activity, PageStateModel.PageState state) {
        // The activity's fully qualified class name identifies the page; elapsedRealtime counts
        // from boot including sleep, so timestamps stay ordered even if wall-clock time changes.
        PageStateModel pageStateModel = new PageStateModel(activity.getComponentName().getClassName(),
                state, SystemClock.elapsedRealtime());
        Log.i("sync state and isconnected:" + masterConnected + "is botsdk impl is :" + impl);
        if (masterConnected) {
            // When connected but impl is null, the state is dropped rather than queued.
            if (impl != null) {
                impl.updatePageState(pageStateModel);
            }
        } else {
            pendingStates.add(pageStateModel);
        }
    }

    public void setMasterConnected(boolean isConnected) {
        Log.i("set master connected:" + isConnected + " and queue length:" + pendingStates.size());
        masterConnected = isConnected;
        // Disconnecting only clears the flag; queued states wait for the next connect, when poll
        // drains them oldest first until it returns null, removing them even if impl is null.
        if (isConnected) {
            while (true) {
                PageStateModel pageStateModel = pendingStates.poll();
                if (pageStateModel == null) {
                    break;
                }
                if (impl != null) {
                    impl.updatePageState(pageStateModel);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        recordPageState(activity, PageStateModel.PageState.PAGE_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        recordPageState(activity, PageStateModel.PageState.PAGE_START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        recordPageState(activity, PageStateModel.PageState.PAGE_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        recordPageState(activity, PageStateModel.PageState.PAGE_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        recordPageState(activity, PageStateModel.PageState.PAGE_STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        recordPageState(activity, PageStateModel.PageState.PAGE_DESTROY);
    }
}
