package se.elvivel.android;

public final class R {

    public static final class anim {
    }
    public static final class animator {
    }
    public static final class array {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
    }
    public static final class font {
    }
    public static final class id {
    }
    public static final class integer {
    }
    public static final class interpolator {
    }
    public static final class layout {
    }
    public static final class menu {
    }
    public static final class mipmap {
    }
    public static final class plurals {
    }
    public static final class raw {
    }
    public static final class string {
    }
    public static final class style {
    }
    public static final class styleable {
        public static final int[] attrsGroup1 = {
            2130968731
        };
        public static final int[] attrsGroup2 = {
            2130968851
        };
        public static final int[] attrsGroup3 = {
            2130969051,
            2130969052,
            2130969053,
            2130969054
        };
        public static final int[] attrsGroup4 = {
            2130970123,
            2130970124
        };
        public static final int[] attrsGroup5 = {
            2130969029,
            2130969128
        };
        public static final int[] attrsGroup6 = {
            2130969719,
            2130969720,
            2130969721
        };
        public static final int[] attrsGroup7 = {
            2130969055
        };
        public static final int[] attrsGroup8 = {
            2130970197,
            2130970198
        };
        public static final int[] attrsGroup9 = {
            2130969093,
            2130969094,
            2130969306,
            2130970096
        };
        public static final int[] attrsGroup10 = {
            2130969758,
            2130969759,
            2130969760,
            2130969761,
            2130969762,
            2130969763,
            2130969764,
            2130969765,
            2130969766
        };
        public static final int[] attrsGroup11 = {
            2130968626,
            2130968672,
            2130968682,
            2130969297,
            2130969299,
            2130969319,
            2130969322,
            2130969323,
            2130969325,
            2130969327,
            2130969341,
            2130969562,
            2130970044,
            2130970046,
            2130970063
        };
        public static final int[] attrsGroup12 = {
            2130969914,
            2130969915
        };
        public static final int[] attrsGroup13 = {
            2130969735
        };
        public static final int[] attrsGroup14 = {
            2130969732,
            2130969733,
            2130969736,
            2130969737
        };
        public static final int[] attrsGroup15 = {
            2130969337
        };
        public static final int[] attrsGroup16 = {
            2130969798,
            2130969799,
            2130969800,
            2130969801
        };
        public static final int[] attrsGroup17 = {
            2130969780,
            2130969781,
            2130969782,
            2130969783,
            2130969784,
            2130969785,
            2130969786
        };
        public static final int[] attrsGroup18 = {
            2130970066
        };
        public static final int[] attrsGroup19 = {
            2130969844
        };
        public static final int[] attrsGroup20 = {
            2130969845,
            2130969846,
            2130969847
        };
        public static final int[] attrsGroup21 = {
            2130969839,
            2130969840,
            2130969841,
            2130969842,
            2130969843
        };
        public static final int[] attrsGroup22 = {
            2130970121,
            2130970122
        };
        public static final int[] attrsGroup23 = {
            2130969465
        };
        public static final int[] attrsGroup24 = {
            2130970068
        };
        public static final int[] attrsGroup25 = {
            2130969073,
            2130969269
        };
        public static final int[] attrsGroup26 = {
            2130968620,
            2130968621,
            2130968622,
            2130968623,
            2130968624
        };
        public static final int[] attrsGroup27 = {
            2130969083,
            2130969131,
            2130969304,
            2130969878
        };

    }
    public static final class xml {
    }
}
