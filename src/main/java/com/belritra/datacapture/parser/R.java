package com.belritra.datacapture.parser;

public final class R {

    private R() { }

    public static final class drawable {

        private drawable() { }

        public static final int flashlight_icon = 0x7f060078;
        public static final int flashlight_turn_off_icon = 0x7f060079;
        public static final int flashlight_turn_on_icon = 0x7f06007a;

    }

    public static final class raw {

        private raw() { }

        public static final int beep = 0x7f0c0000;

    }
}
