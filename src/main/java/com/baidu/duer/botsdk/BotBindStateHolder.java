/*
 * Tracks the bot binding state and holds work back until binding is reached. runWhenBound runs a
 * task at once if the state counts as bound and queues it otherwise. setState runs the queue in
 * order as soon as a bound state arrives. Both methods are synchronized, so queued tasks run on
 * the thread calling setState while it holds the lock.
 */
package com.baidu.duer.botsdk;

import java.util.ArrayList;
import java.util.List;

class BotBindStateHolder {
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private BotBindState state;

    public BotBindState getState() {
        return state;
    }

    /**
     * BOT_BIND_SUCCESS, BOT_LOCAL_VERIFY_PASS and BOT_READY count as bound; BOT_NONE, BOT_BINDING
     * and a null state do not.
     */
    private boolean isBound() {
        return BotBindState.BOT_BIND_SUCCESS.equals(state)
                || BotBindState.BOT_READY.equals(state)
                || BotBindState.BOT_LOCAL_VERIFY_PASS.equals(state);
    }

    public synchronized void setState(BotBindState newState) {
        state = newState;
        if (isBound()) {
            for (Runnable task : pendingTasks) {
                task.run();
            }
            pendingTasks.clear();
        }
    }

    public synchronized void runWhenBound(Runnable task) {
        Log.i("run on bind success and current task:" + task + " current state:" + state);
        if (isBound()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    public enum BotBindState {
        BOT_NONE,
        BOT_BINDING,
        BOT_BIND_SUCCESS,
        BOT_LOCAL_VERIFY_PASS,
        BOT_READY
    }
}
