package com.baidu.operationsdk;

import android.content.Context;

import com.baidu.operationsdk.command.OperationCommand;

import java.util.Map;

/**
 * Stand-in for the cloud-phone operation SDK's channel (the cloud phone and its SDK can't be had
 * here). It is ready only while a cloud side is connected to it, as a test does with connect():
 * report() hands each map to that side, and the side's send() reaches the registered processor.
 * With no cloud side it is never ready, so the bot SDK binds to the master service instead.
 */
public class OperationManager {
    private static OperationManager instance;

    private CloudSide cloudSide;
    private ActionProcessor processor;

    /**
     * The cloud phone's end of the channel.
     */
    public interface CloudSide {
        void onReport(Map<String, String> data);
    }

    private OperationManager() {
    }

    public static synchronized OperationManager getInstance(Context context) {
        if (instance == null) {
            instance = new OperationManager();
        }
        return instance;
    }

    public boolean isReady() {
        return cloudSide != null;
    }

    public void register(ActionProcessor actionProcessor) {
        processor = actionProcessor;
    }

    public void report(Map<String, String> data) {
        if (cloudSide != null) {
            cloudSide.onReport(data);
        }
    }

    /**
     * Connects the cloud side, or disconnects it with null.
     */
    public void connect(CloudSide side) {
        cloudSide = side;
        if (side == null) {
            processor = null;
        }
    }

    /**
     * Sends a command from the cloud side to the app's processor; false when none is registered.
     */
    public boolean send(OperationCommand command, Map<String, String> data) {
        if (cloudSide == null || processor == null) {
            return false;
        }
        processor.processAction(command, data);
        return true;
    }
}
