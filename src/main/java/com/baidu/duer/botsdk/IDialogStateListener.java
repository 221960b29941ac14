/*
 * Single callback that reports each change of the device's dialog state as one of the enum values
 * below.
 */
package com.baidu.duer.botsdk;

/**
 * The device's speech dialog state.
 */
public interface IDialogStateListener {
    void onDialogStateChanged(DialogState dialogState);

    enum DialogState {
        IDLE,
        LISTENING,
        THINKING,
        SPEAKING,
        TTS_START,
        TTS_FINISH,
        TTS_INTERRUPT
    }
}
