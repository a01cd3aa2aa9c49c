package com.alibaba.android.update4mtl;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165262;
        public static final int activity_vertical_margin = 2131165263;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 2131492952;
        public static final int main = 2131493415;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131624087;
        public static final int download_cancel = 2131624359;
        public static final int download_start = 2131624360;
        public static final int error_network = 2131624396;
        public static final int no_new_version = 2131625179;
    }
}
