package com.rennodor.libzxing;

public final class R {

    private R() {
    }


    public static final class id {
        private id() {
        }

        public static final int back = 2131361982;
        public static final int capture_crop_view = 2131362071;
        public static final int capture_mask_bottom = 2131362072;
        public static final int capture_mask_left = 2131362073;
        public static final int capture_mask_right = 2131362074;
        public static final int capture_mask_top = 2131362075;
        public static final int capture_preview = 2131362076;
        public static final int capture_scan_line = 2131362077;
        public static final int return_scan_result = 2131363533;
        public static final int restart_preview = 2131363529;
        public static final int quit = 2131363478;
        public static final int decode = 2131362270;
        public static final int decode_failed = 2131362271;
        public static final int decode_image = 2131362272;
        public static final int decode_succeeded = 2131362273;
    }


    public static final class drawable {
        private drawable() {
        }

        public static final int back = 2131230930;
        public static final int album = 2131230880;
        public static final int qr_code_bg = 2131233970;
        public static final int scan_line = 2131234058;

    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_capture = 2131558441;

    }

    public static final class color {

        private color() {
        }

        public static final int scan_bg = 2131100615;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131951774;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme=2132017177;
        public static final int AppTheme=2132017178;
    }

    public static final class raw {
        private raw() {
        }

        public static final int beep = 2131886080;
    }

}
