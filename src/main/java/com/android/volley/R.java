package com.android.volley;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int center = 0x7f090077;
        public static final int centerCrop = 0x7f090078;
        public static final int centerInside = 0x7f090079;
        public static final int fitCenter = 0x7f0900f2;
        public static final int fitEnd = 0x7f0900f3;
        public static final int fitStart = 0x7f0900f4;
        public static final int fitXY = 0x7f0900f6;
        public static final int matrix = 0x7f09017f;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ProgressNetworkImageView = {
                R.attr.pnivAdjustViewBounds,
                R.attr.pnivFadeIn,
                R.attr.pnivProgressBarStyleSmall,
                R.attr.pnivScaleType};

        public static final int ProgressNetworkImageView_pnivAdjustViewBounds = 0;
        public static final int ProgressNetworkImageView_pnivFadeIn           = 1;
        public static final int ProgressNetworkImageView_pnivProgressBarStyleSmall
                                                                              = 2;
        public static final int ProgressNetworkImageView_pnivScaleType        = 3;
    }

    public static final class attr {
        private attr() {}

        public static final int pnivAdjustViewBounds = 0x7f04026f;
        public static final int pnivFadeIn           = 0x7f040270;
        public static final int pnivProgressBarStyleSmall
                                                     = 0x7f040271;
        public static final int pnivScaleType        = 0x7f040272;
    }
}
