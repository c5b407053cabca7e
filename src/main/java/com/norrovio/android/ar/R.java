package com.norrovio.android.ar;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int marker_blue = 2131230933;

        private drawable() {}
    }

    public static final class id {
        public static final int cameraView = 2131296371;
        public static final int drawView = 2131296467;

        private id() {}
    }

    public static final class layout {
        public static final int activity_ar = 2131492892;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131820576;
        public static final int gps_error = 2131820751;
        public static final int hello = 2131820755;

        private string() {}
    }
}
