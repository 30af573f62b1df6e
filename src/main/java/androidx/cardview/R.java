package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static final int cardview_dark_background = 2131034181;

        public static final int cardview_light_background = 2131034182;

        public static final int cardview_shadow_end_color = 2131034183;

        public static final int cardview_shadow_start_color = 2131034184;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 2131099741;

        public static final int cardview_default_elevation = 2131099742;

        public static final int cardview_default_radius = 2131099743;
    }

    public static final class style {

        private style() {
        }

        public static final int Base_CardView = 2131755033;

        public static final int CardView = 2131755251;

        public static final int CardView_Dark = 2131755252;

        public static final int CardView_Light = 2131755253;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int CardView_android_minHeight = 1;

        public static final int CardView_android_minWidth = 0;

        public static final int CardView_cardBackgroundColor = 2;

        public static final int CardView_cardCornerRadius = 3;

        public static final int CardView_cardElevation = 4;

        public static final int CardView_cardMaxElevation = 5;

        public static final int CardView_cardPreventCornerOverlap = 6;

        public static final int CardView_cardUseCompatPadding = 7;

        public static final int CardView_contentPadding = 8;

        public static final int CardView_contentPaddingBottom = 9;

        public static final int CardView_contentPaddingLeft = 10;

        public static final int CardView_contentPaddingRight = 11;

        public static final int CardView_contentPaddingTop = 12;

        public static final int[] CardView = {
                16843071, 16843072, 2130903199, 2130903200, 2130903201,
                2130903203, 2130903204, 2130903205, 2130903310, 2130903311,
                2130903313, 2130903314, 2130903316
        };
    }

    public static final class attr {

        private attr() {
        }

        public static final int cardBackgroundColor = 2130903199;

        public static final int cardCornerRadius = 2130903200;

        public static final int cardElevation = 2130903201;

        public static final int cardMaxElevation = 2130903203;

        public static final int cardPreventCornerOverlap = 2130903204;

        public static final int cardUseCompatPadding = 2130903205;

        public static final int cardViewStyle = 2130903206;

        public static final int contentPadding = 2130903310;

        public static final int contentPaddingBottom = 2130903311;

        public static final int contentPaddingLeft = 2130903313;

        public static final int contentPaddingRight = 2130903314;

        public static final int contentPaddingTop = 2130903316;
    }
}
