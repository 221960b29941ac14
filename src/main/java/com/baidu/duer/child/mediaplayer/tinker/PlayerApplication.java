package com.baidu.duer.child.mediaplayer.tinker;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * The app's Application: Tinker's loader, which delegates to TinkerApplicationLike.
 */
public class PlayerApplication extends TinkerApplication {
    public PlayerApplication() {
        // The delegate is named as a string, so Tinker loads it itself and it can be patched.
        super(TINKER_ENABLE_ALL, "com.baidu.duer.child.mediaplayer.tinker.TinkerApplicationLike");
    }
}
