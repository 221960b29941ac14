package com.baidu.duer.botsdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int register_fail = 2131427380;
        public static final int app_name = 2131427369;
        public static final int bind_to_master_fail = 2131427370;
        public static final int close_request = 2131427373;

        private string() {
        }
    }
}
