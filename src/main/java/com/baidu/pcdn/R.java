package com.baidu.pcdn;

public final class R {
    private R() {
    }
}
