package com.baidu.operationsdk;

import com.baidu.operationsdk.command.OperationCommand;

import java.util.Map;

/**
 * Stand-in (see OperationManager): receives the commands the cloud side sends to the app.
 */
public interface ActionProcessor {
    void processAction(OperationCommand command, Map<String, String> data);
}
