/*
 * Holds integer resource identifiers, grouped by resource kind into static nested classes. Every
 * field is a mutable static int set from a decimal literal, and there are no methods. The values
 * follow the Android resource ID layout. The top byte 0x7f marks the app's own package, the next
 * byte is the resource type named by the field's nested class, and the low 16 bits are the entry
 * number. Code elsewhere only reads these fields. The JVM initialises each nested class on its
 * own, on first use of that class.
 */
package com.obmevia.babycam;

/**
 * The outer class declares no fields or methods of its own and serves only as a namespace for the
 * nested classes. Being final, it cannot be subclassed. Java still gives it an implicit public
 * no-argument constructor, but an instance would carry no state.
 */
public final class Resources {

    /**
     * Animation entries, whose names carry the type byte 0x01 after the 0x7f package byte. The
     * class is initialised only when one of its fields is first touched, separately from the other
     * nested classes.
     */
    public final static class Anim {

        /**
         * The hex in the name and the decimal initializer are the same number: 0x7f000000 is
         * 2130706432, 0x010000 adds 65536 and entry 0x23 adds 35, giving 2130772003. A change to
         * one without the other breaks the link a reader uses to match a name with its value.
         */
        public static int anim_7f010023 = 2130772003;

        public static int anim_7f010024 = 2130772004;

        /**
         * Entries need not be consecutive. The previous field holds entry 0x24 (2130772004) and
         * this one holds entry 0x27 (2130772007), and the decimal gap of 3 matches the gap in the
         * hex suffix.
         */
        public static int anim_7f010027 = 2130772007;

        public static int anim_7f010028 = 2130772008;

    }

    /**
     * Array entries with type byte 0x03. The class base is 0x7f030000, that is 2130706432 plus 3 ×
     * 65536 (196608), which gives 2130903040, and entry 2 lands on 2130903042.
     */
    public final static class ArrayRes {

        public static int array_7f030002 = 2130903042;

        /**
         * Entry 3 is one above the previous field, so the pair is 2130903042 and 2130903043.
         * Adjacent hex suffixes always mean decimal values one apart, because the entry sits in
         * the lowest bits.
         */
        public static int array_7f030003 = 2130903043;

    }

    /**
     * Boolean entries with type byte 0x05. The base is 2130706432 + 327680 = 2131034112. Entry 2
     * gives 2131034114 and entry 7 gives 2131034119.
     */
    public final static class BoolRes {

        public static int bool_7f050002 = 2131034114;

        public static int bool_7f050007 = 2131034119;

    }

    /**
     * Colour entries with type byte 0x06 and base 2131099648. As a worked case, entry 0x38 is 56,
     * so the value is 2131099648 + 56 = 2131099704.
     */
    public final static class ColorRes {

        /**
         * The field is not declared final, so it is not a compile-time constant. Readers fetch its
         * current value at run time, it cannot appear as a switch case label or an annotation
         * argument, and an assignment made anywhere changes it for every reader in the process.
         */
        public static int color_7f060038 = 2131099704;

        public static int color_7f06009d = 2131099805;

        /**
         * Entry 0x2fc is 764, so the value is 2131099648 + 764 = 2131100412. Entries in this class
         * run upward in declaration order, although nothing in the code depends on that ordering.
         */
        public static int color_7f0602fc = 2131100412;

        public static int color_7f0602fd = 2131100413;

        /**
         * Entries 0x3ed and 0x3ee (1005 and 1006) give 2131100653 and 2131100654. The decimal pair
         * differs by one, just as the hex pair does.
         */
        public static int color_7f0603ed = 2131100653;

        public static int color_7f0603ee = 2131100654;

        public static int color_7f0603fe = 2131100670;

        public static int color_7f0603ff = 2131100671;

        public static int color_7f060400 = 2131100672;

        public static int color_7f060401 = 2131100673;

        /**
         * Entry 0x40a is 1034, giving 2131100682, the highest colour value here. Any 16-bit entry
         * stays below the next type's base of 0x7f070000.
         */
        public static int color_7f06040a = 2131100682;

    }

    /**
     * Dimension entries with type byte 0x07 and base 2131165184. Entry 0x51 (81) gives 2131165265,
     * the first field below.
     */
    public final static class DimenRes {

        public static int dimen_7f070051 = 2131165265;

        /**
         * A run of eight consecutive entries from 0x44c to 0x453 starts here. Their values go from
         * 2131166284 to 2131166291, since 0x44c is 1100 and 2131165184 + 1100 = 2131166284.
         */
        public static int dimen_7f07044c = 2131166284;

        public static int dimen_7f07044d = 2131166285;

        public static int dimen_7f07044e = 2131166286;

        public static int dimen_7f07044f = 2131166287;

        public static int dimen_7f070450 = 2131166288;

        public static int dimen_7f070451 = 2131166289;

        public static int dimen_7f070452 = 2131166290;

        public static int dimen_7f070453 = 2131166291;

    }

    /**
     * Drawable entries with type byte 0x08 and base 2131230720. There are more fields here than in
     * any other class apart from ids and strings. Entry 0xb6 (182) gives 2131230902.
     */
    public final static class DrawableRes {

        public static int drawable_7f0800b6 = 2131230902;

        public static int drawable_7f0800b7 = 2131230903;

        public static int drawable_7f0800b8 = 2131230904;

        public static int drawable_7f0800b9 = 2131230905;

        public static int drawable_7f0800ba = 2131230906;

        public static int drawable_7f0800bb = 2131230907;

        public static int drawable_7f0800bc = 2131230908;

        public static int drawable_7f0800bd = 2131230909;

        public static int drawable_7f0800be = 2131230910;

        public static int drawable_7f0800bf = 2131230911;

        public static int drawable_7f0800c0 = 2131230912;

        public static int drawable_7f0800c1 = 2131230913;

        public static int drawable_7f0800c2 = 2131230914;

        public static int drawable_7f0800c3 = 2131230915;

        public static int drawable_7f0800c4 = 2131230916;

        public static int drawable_7f0800c5 = 2131230917;

        public static int drawable_7f0800c6 = 2131230918;

        public static int drawable_7f0800c7 = 2131230919;

        public static int drawable_7f0800c8 = 2131230920;

        public static int drawable_7f0800c9 = 2131230921;

        /**
         * This closes a consecutive run from 0xb6 to 0xca, 21 entries whose values end at
         * 2131230922 (0xca is 202).
         */
        public static int drawable_7f0800ca = 2131230922;

        /**
         * The entries jump from 0xca to 0x125 (293), so the value moves from 2131230922 to
         * 2131231013, a gap of 91 that matches 293 − 202.
         */
        public static int drawable_7f080125 = 2131231013;

        public static int drawable_7f080126 = 2131231014;

        public static int drawable_7f080127 = 2131231015;

        public static int drawable_7f08012a = 2131231018;

        public static int drawable_7f08012d = 2131231021;

        public static int drawable_7f08012e = 2131231022;

        public static int drawable_7f080138 = 2131231032;

        public static int drawable_7f08015d = 2131231069;

        public static int drawable_7f08015f = 2131231071;

        /**
         * Entry 0x1fb is 507, giving 2131231227. The fields in this class stay in ascending order
         * even across gaps.
         */
        public static int drawable_7f0801fb = 2131231227;

        public static int drawable_7f080213 = 2131231251;

        public static int drawable_7f080214 = 2131231252;

        public static int drawable_7f080268 = 2131231336;

        public static int drawable_7f08026a = 2131231338;

        /**
         * A long consecutive run begins at 0x294 (660, value 2131231380) and continues one entry
         * per field up to 0x2cf.
         */
        public static int drawable_7f080294 = 2131231380;

        public static int drawable_7f080295 = 2131231381;

        public static int drawable_7f080296 = 2131231382;

        public static int drawable_7f080297 = 2131231383;

        public static int drawable_7f080298 = 2131231384;

        public static int drawable_7f080299 = 2131231385;

        public static int drawable_7f08029a = 2131231386;

        public static int drawable_7f08029b = 2131231387;

        public static int drawable_7f08029c = 2131231388;

        public static int drawable_7f08029d = 2131231389;

        public static int drawable_7f08029e = 2131231390;

        public static int drawable_7f08029f = 2131231391;

        public static int drawable_7f0802a0 = 2131231392;

        public static int drawable_7f0802a1 = 2131231393;

        public static int drawable_7f0802a2 = 2131231394;

        public static int drawable_7f0802a3 = 2131231395;

        public static int drawable_7f0802a4 = 2131231396;

        public static int drawable_7f0802a5 = 2131231397;

        public static int drawable_7f0802a6 = 2131231398;

        public static int drawable_7f0802a7 = 2131231399;

        public static int drawable_7f0802a8 = 2131231400;

        public static int drawable_7f0802a9 = 2131231401;

        public static int drawable_7f0802aa = 2131231402;

        public static int drawable_7f0802ab = 2131231403;

        public static int drawable_7f0802ac = 2131231404;

        public static int drawable_7f0802ad = 2131231405;

        public static int drawable_7f0802ae = 2131231406;

        public static int drawable_7f0802af = 2131231407;

        public static int drawable_7f0802b0 = 2131231408;

        public static int drawable_7f0802b1 = 2131231409;

        public static int drawable_7f0802b2 = 2131231410;

        public static int drawable_7f0802b3 = 2131231411;

        public static int drawable_7f0802b4 = 2131231412;

        public static int drawable_7f0802b5 = 2131231413;

        public static int drawable_7f0802b6 = 2131231414;

        public static int drawable_7f0802b7 = 2131231415;

        public static int drawable_7f0802b8 = 2131231416;

        public static int drawable_7f0802b9 = 2131231417;

        public static int drawable_7f0802ba = 2131231418;

        public static int drawable_7f0802bb = 2131231419;

        public static int drawable_7f0802bc = 2131231420;

        public static int drawable_7f0802bd = 2131231421;

        public static int drawable_7f0802be = 2131231422;

        public static int drawable_7f0802bf = 2131231423;

        public static int drawable_7f0802c0 = 2131231424;

        public static int drawable_7f0802c1 = 2131231425;

        public static int drawable_7f0802c2 = 2131231426;

        public static int drawable_7f0802c3 = 2131231427;

        public static int drawable_7f0802c4 = 2131231428;

        public static int drawable_7f0802c5 = 2131231429;

        public static int drawable_7f0802c6 = 2131231430;

        public static int drawable_7f0802c7 = 2131231431;

        public static int drawable_7f0802c8 = 2131231432;

        public static int drawable_7f0802c9 = 2131231433;

        public static int drawable_7f0802ca = 2131231434;

        public static int drawable_7f0802cb = 2131231435;

        public static int drawable_7f0802cc = 2131231436;

        public static int drawable_7f0802cd = 2131231437;

        public static int drawable_7f0802ce = 2131231438;

        /**
         * The run ends at 0x2cf, which is 719, giving 2131231439. Counting from 0x294, that is 60
         * consecutive fields.
         */
        public static int drawable_7f0802cf = 2131231439;

        /**
         * The next entry is 0x2d3 (723), so the value is 2131231443, four above the previous field
         * rather than one.
         */
        public static int drawable_7f0802d3 = 2131231443;

        public static int drawable_7f0802d4 = 2131231444;

        public static int drawable_7f0802d5 = 2131231445;

        public static int drawable_7f0802d6 = 2131231446;

        public static int drawable_7f0802d7 = 2131231447;

        public static int drawable_7f0802d8 = 2131231448;

        public static int drawable_7f0802d9 = 2131231449;

        public static int drawable_7f0802da = 2131231450;

        /**
         * The last drawable is entry 0x2db (731), giving 2131231451. It is far below the next
         * type's base 0x7f090000 (2131296256), because an entry can add at most 65535.
         */
        public static int drawable_7f0802db = 2131231451;

    }

    /**
     * Fraction entries with type byte 0x09. The base is 2131296256, and entry 0 equals the base
     * itself, so the first field's value is exactly 0x7f090000.
     */
    public final static class FractionRes {

        public static int fraction_7f090000 = 2131296256;

        public static int fraction_7f090001 = 2131296257;

        public static int fraction_7f090002 = 2131296258;

        /**
         * Entries 0 to 3 are consecutive, so the four values are 2131296256 to 2131296259.
         */
        public static int fraction_7f090003 = 2131296259;

    }

    /**
     * View and other id entries with type byte 0x0a and base 2131361792. Entry 0x49 (73) gives
     * 2131361865. This class has the most fields apart from strings.
     */
    public final static class Id {

        public static int id_7f0a0049 = 2131361865;

        public static int id_7f0a004a = 2131361866;

        public static int id_7f0a004b = 2131361867;

        public static int id_7f0a004c = 2131361868;

        /**
         * The entries jump from 0x4c to 0x84 (132), giving 2131361924. Declaration order follows
         * the entry numbers, but no value depends on any other field.
         */
        public static int id_7f0a0084 = 2131361924;

        public static int id_7f0a009d = 2131361949;

        public static int id_7f0a009e = 2131361950;

        public static int id_7f0a009f = 2131361951;

        public static int id_7f0a00a0 = 2131361952;

        public static int id_7f0a00a1 = 2131361953;

        public static int id_7f0a00a2 = 2131361954;

        public static int id_7f0a00a3 = 2131361955;

        public static int id_7f0a00a4 = 2131361956;

        public static int id_7f0a00a5 = 2131361957;

        public static int id_7f0a00a6 = 2131361958;

        public static int id_7f0a00a7 = 2131361959;

        public static int id_7f0a00a8 = 2131361960;

        public static int id_7f0a00a9 = 2131361961;

        public static int id_7f0a00ab = 2131361963;

        public static int id_7f0a00ac = 2131361964;

        public static int id_7f0a00ad = 2131361965;

        public static int id_7f0a00ae = 2131361966;

        public static int id_7f0a00af = 2131361967;

        public static int id_7f0a00b0 = 2131361968;

        public static int id_7f0a00b1 = 2131361969;

        public static int id_7f0a00b2 = 2131361970;

        public static int id_7f0a00b3 = 2131361971;

        public static int id_7f0a00b4 = 2131361972;

        public static int id_7f0a00b5 = 2131361973;

        public static int id_7f0a00b6 = 2131361974;

        public static int id_7f0a00b7 = 2131361975;

        public static int id_7f0a00b8 = 2131361976;

        /**
         * After 0xb8 (2131361976) the next entry is 0xbd (189), giving 2131361981. Decimal and hex
         * gaps agree at 5.
         */
        public static int id_7f0a00bd = 2131361981;

        public static int id_7f0a00be = 2131361982;

        public static int id_7f0a00bf = 2131361983;

        public static int id_7f0a00c0 = 2131361984;

        public static int id_7f0a00c1 = 2131361985;

        public static int id_7f0a00c2 = 2131361986;

        public static int id_7f0a00c3 = 2131361987;

        public static int id_7f0a00c4 = 2131361988;

        public static int id_7f0a00c5 = 2131361989;

        public static int id_7f0a00c6 = 2131361990;

        public static int id_7f0a00c7 = 2131361991;

        public static int id_7f0a00c8 = 2131361992;

        public static int id_7f0a00c9 = 2131361993;

        public static int id_7f0a00ca = 2131361994;

        public static int id_7f0a00cb = 2131361995;

        public static int id_7f0a00cc = 2131361996;

        public static int id_7f0a00ce = 2131361998;

        public static int id_7f0a00cf = 2131361999;

        public static int id_7f0a00d0 = 2131362000;

        public static int id_7f0a00d1 = 2131362001;

        public static int id_7f0a00d2 = 2131362002;

        public static int id_7f0a00d3 = 2131362003;

        public static int id_7f0a00d4 = 2131362004;

        public static int id_7f0a00d5 = 2131362005;

        public static int id_7f0a00d6 = 2131362006;

        public static int id_7f0a00d7 = 2131362007;

        public static int id_7f0a00d8 = 2131362008;

        public static int id_7f0a00d9 = 2131362009;

        public static int id_7f0a00da = 2131362010;

        public static int id_7f0a00db = 2131362011;

        public static int id_7f0a00dc = 2131362012;

        public static int id_7f0a00dd = 2131362013;

        public static int id_7f0a00df = 2131362015;

        public static int id_7f0a00e0 = 2131362016;

        public static int id_7f0a00e1 = 2131362017;

        public static int id_7f0a00fa = 2131362042;

        public static int id_7f0a00fb = 2131362043;

        public static int id_7f0a00fe = 2131362046;

        public static int id_7f0a010f = 2131362063;

        public static int id_7f0a011c = 2131362076;

        public static int id_7f0a012a = 2131362090;

        public static int id_7f0a012b = 2131362091;

        public static int id_7f0a012d = 2131362093;

        public static int id_7f0a0136 = 2131362102;

        public static int id_7f0a013f = 2131362111;

        public static int id_7f0a0147 = 2131362119;

        public static int id_7f0a0167 = 2131362151;

        public static int id_7f0a0168 = 2131362152;

        public static int id_7f0a016b = 2131362155;

        public static int id_7f0a016c = 2131362156;

        public static int id_7f0a016d = 2131362157;

        public static int id_7f0a016e = 2131362158;

        public static int id_7f0a016f = 2131362159;

        public static int id_7f0a0170 = 2131362160;

        public static int id_7f0a0171 = 2131362161;

        public static int id_7f0a0172 = 2131362162;

        public static int id_7f0a0173 = 2131362163;

        public static int id_7f0a017f = 2131362175;

        public static int id_7f0a0181 = 2131362177;

        public static int id_7f0a0182 = 2131362178;

        public static int id_7f0a0183 = 2131362179;

        public static int id_7f0a0184 = 2131362180;

        public static int id_7f0a018d = 2131362189;

        public static int id_7f0a018e = 2131362190;

        public static int id_7f0a0198 = 2131362200;

        public static int id_7f0a0199 = 2131362201;

        public static int id_7f0a019a = 2131362202;

        public static int id_7f0a019b = 2131362203;

        public static int id_7f0a019d = 2131362205;

        public static int id_7f0a01ae = 2131362222;

        public static int id_7f0a01af = 2131362223;

        public static int id_7f0a01b0 = 2131362224;

        public static int id_7f0a01b1 = 2131362225;

        public static int id_7f0a01b2 = 2131362226;

        public static int id_7f0a01b3 = 2131362227;

        public static int id_7f0a01b4 = 2131362228;

        public static int id_7f0a01b5 = 2131362229;

        public static int id_7f0a01ba = 2131362234;

        public static int id_7f0a01be = 2131362238;

        public static int id_7f0a01bf = 2131362239;

        public static int id_7f0a01c0 = 2131362240;

        public static int id_7f0a01c1 = 2131362241;

        public static int id_7f0a01c2 = 2131362242;

        public static int id_7f0a01c3 = 2131362243;

        public static int id_7f0a01c4 = 2131362244;

        public static int id_7f0a01c5 = 2131362245;

        public static int id_7f0a01c6 = 2131362246;

        public static int id_7f0a01c7 = 2131362247;

        public static int id_7f0a01c8 = 2131362248;

        public static int id_7f0a01c9 = 2131362249;

        public static int id_7f0a01ca = 2131362250;

        public static int id_7f0a01cb = 2131362251;

        public static int id_7f0a01cc = 2131362252;

        public static int id_7f0a01ce = 2131362254;

        public static int id_7f0a01d5 = 2131362261;

        public static int id_7f0a01d6 = 2131362262;

        /**
         * The entries jump from 0x1d6 (470) to 0x269 (617), giving 2131362409.
         */
        public static int id_7f0a0269 = 2131362409;

        public static int id_7f0a026a = 2131362410;

        public static int id_7f0a02a0 = 2131362464;

        public static int id_7f0a02a1 = 2131362465;

        public static int id_7f0a02a2 = 2131362466;

        public static int id_7f0a02a4 = 2131362468;

        public static int id_7f0a02a6 = 2131362470;

        public static int id_7f0a02a7 = 2131362471;

        public static int id_7f0a02a8 = 2131362472;

        public static int id_7f0a02a9 = 2131362473;

        public static int id_7f0a02aa = 2131362474;

        public static int id_7f0a02ad = 2131362477;

        public static int id_7f0a02b1 = 2131362481;

        public static int id_7f0a02b2 = 2131362482;

        public static int id_7f0a02b3 = 2131362483;

        public static int id_7f0a02b4 = 2131362484;

        public static int id_7f0a02b5 = 2131362485;

        public static int id_7f0a02b6 = 2131362486;

        public static int id_7f0a02b7 = 2131362487;

        public static int id_7f0a02b8 = 2131362488;

        public static int id_7f0a02b9 = 2131362489;

        public static int id_7f0a02ba = 2131362490;

        public static int id_7f0a02bb = 2131362491;

        public static int id_7f0a02bc = 2131362492;

        public static int id_7f0a02bd = 2131362493;

        public static int id_7f0a02be = 2131362494;

        public static int id_7f0a02bf = 2131362495;

        public static int id_7f0a02c0 = 2131362496;

        public static int id_7f0a02c1 = 2131362497;

        public static int id_7f0a02c2 = 2131362498;

        public static int id_7f0a02c3 = 2131362499;

        public static int id_7f0a02c4 = 2131362500;

        public static int id_7f0a02c5 = 2131362501;

        public static int id_7f0a02c6 = 2131362502;

        public static int id_7f0a02c7 = 2131362503;

        public static int id_7f0a02c8 = 2131362504;

        public static int id_7f0a02d5 = 2131362517;

        public static int id_7f0a02d9 = 2131362521;

        public static int id_7f0a02e3 = 2131362531;

        public static int id_7f0a02f0 = 2131362544;

        public static int id_7f0a02f1 = 2131362545;

        public static int id_7f0a02f2 = 2131362546;

        public static int id_7f0a02f3 = 2131362547;

        public static int id_7f0a02f4 = 2131362548;

        public static int id_7f0a02f5 = 2131362549;

        public static int id_7f0a02f6 = 2131362550;

        public static int id_7f0a02f7 = 2131362551;

        public static int id_7f0a02f8 = 2131362552;

        public static int id_7f0a02f9 = 2131362553;

        public static int id_7f0a0301 = 2131362561;

        public static int id_7f0a0313 = 2131362579;

        public static int id_7f0a0319 = 2131362585;

        public static int id_7f0a031c = 2131362588;

        public static int id_7f0a031d = 2131362589;

        public static int id_7f0a031e = 2131362590;

        public static int id_7f0a0339 = 2131362617;

        public static int id_7f0a033a = 2131362618;

        public static int id_7f0a033b = 2131362619;

        public static int id_7f0a034d = 2131362637;

        public static int id_7f0a034e = 2131362638;

        public static int id_7f0a0350 = 2131362640;

        public static int id_7f0a0351 = 2131362641;

        /**
         * A consecutive run starts at 0x358 (856, value 2131362648) and ends at 0x398. That is 65
         * fields, because 0x398 − 0x358 = 64.
         */
        public static int id_7f0a0358 = 2131362648;

        public static int id_7f0a0359 = 2131362649;

        public static int id_7f0a035a = 2131362650;

        public static int id_7f0a035b = 2131362651;

        public static int id_7f0a035c = 2131362652;

        public static int id_7f0a035d = 2131362653;

        public static int id_7f0a035e = 2131362654;

        public static int id_7f0a035f = 2131362655;

        public static int id_7f0a0360 = 2131362656;

        public static int id_7f0a0361 = 2131362657;

        public static int id_7f0a0362 = 2131362658;

        public static int id_7f0a0363 = 2131362659;

        public static int id_7f0a0364 = 2131362660;

        public static int id_7f0a0365 = 2131362661;

        public static int id_7f0a0366 = 2131362662;

        public static int id_7f0a0367 = 2131362663;

        public static int id_7f0a0368 = 2131362664;

        public static int id_7f0a0369 = 2131362665;

        public static int id_7f0a036a = 2131362666;

        public static int id_7f0a036b = 2131362667;

        public static int id_7f0a036c = 2131362668;

        public static int id_7f0a036d = 2131362669;

        public static int id_7f0a036e = 2131362670;

        public static int id_7f0a036f = 2131362671;

        public static int id_7f0a0370 = 2131362672;

        public static int id_7f0a0371 = 2131362673;

        public static int id_7f0a0372 = 2131362674;

        public static int id_7f0a0373 = 2131362675;

        public static int id_7f0a0374 = 2131362676;

        public static int id_7f0a0375 = 2131362677;

        public static int id_7f0a0376 = 2131362678;

        public static int id_7f0a0377 = 2131362679;

        public static int id_7f0a0378 = 2131362680;

        public static int id_7f0a0379 = 2131362681;

        public static int id_7f0a037a = 2131362682;

        public static int id_7f0a037b = 2131362683;

        public static int id_7f0a037c = 2131362684;

        public static int id_7f0a037d = 2131362685;

        public static int id_7f0a037e = 2131362686;

        public static int id_7f0a037f = 2131362687;

        public static int id_7f0a0380 = 2131362688;

        public static int id_7f0a0381 = 2131362689;

        public static int id_7f0a0382 = 2131362690;

        public static int id_7f0a0383 = 2131362691;

        public static int id_7f0a0384 = 2131362692;

        public static int id_7f0a0385 = 2131362693;

        public static int id_7f0a0386 = 2131362694;

        public static int id_7f0a0387 = 2131362695;

        public static int id_7f0a0388 = 2131362696;

        public static int id_7f0a0389 = 2131362697;

        public static int id_7f0a038a = 2131362698;

        public static int id_7f0a038b = 2131362699;

        public static int id_7f0a038c = 2131362700;

        public static int id_7f0a038d = 2131362701;

        public static int id_7f0a038e = 2131362702;

        public static int id_7f0a038f = 2131362703;

        public static int id_7f0a0390 = 2131362704;

        public static int id_7f0a0391 = 2131362705;

        public static int id_7f0a0392 = 2131362706;

        public static int id_7f0a0393 = 2131362707;

        public static int id_7f0a0394 = 2131362708;

        public static int id_7f0a0395 = 2131362709;

        public static int id_7f0a0396 = 2131362710;

        public static int id_7f0a0397 = 2131362711;

        public static int id_7f0a0398 = 2131362712;

        public static int id_7f0a039b = 2131362715;

        public static int id_7f0a03bc = 2131362748;

        public static int id_7f0a03bd = 2131362749;

        /**
         * The last id is entry 0x3d0, which is 976, so the value is 2131361792 + 976 = 2131362768.
         */
        public static int id_7f0a03d0 = 2131362768;

    }

    /**
     * Integer entries with type byte 0x0b and base 2131427328. The single field uses entry 0x4e
     * (78), which gives 2131427406.
     */
    public final static class IntegerRes {

        public static int integer_7f0b004e = 2131427406;

    }

    /**
     * Layout entries with type byte 0x0d and base 2131558400. Entry 0x1c (28) gives 2131558428.
     * The type byte of each class is independent of its neighbours' bytes.
     */
    public final static class Layout {

        public static int layout_7f0d001c = 2131558428;

        public static int layout_7f0d001d = 2131558429;

        public static int layout_7f0d001e = 2131558430;

        public static int layout_7f0d001f = 2131558431;

        public static int layout_7f0d0020 = 2131558432;

        public static int layout_7f0d0021 = 2131558433;

        public static int layout_7f0d0022 = 2131558434;

        public static int layout_7f0d0023 = 2131558435;

        public static int layout_7f0d0024 = 2131558436;

        public static int layout_7f0d0025 = 2131558437;

        public static int layout_7f0d0026 = 2131558438;

        public static int layout_7f0d0027 = 2131558439;

        public static int layout_7f0d0028 = 2131558440;

        public static int layout_7f0d0029 = 2131558441;

        public static int layout_7f0d002a = 2131558442;

        public static int layout_7f0d002b = 2131558443;

        public static int layout_7f0d002c = 2131558444;

        public static int layout_7f0d002d = 2131558445;

        public static int layout_7f0d002e = 2131558446;

        /**
         * After the run ending at 0x2e (2131558446), the next entry is 0x32 (50), giving
         * 2131558450.
         */
        public static int layout_7f0d0032 = 2131558450;

        public static int layout_7f0d003b = 2131558459;

        public static int layout_7f0d004e = 2131558478;

        public static int layout_7f0d004f = 2131558479;

        public static int layout_7f0d0050 = 2131558480;

        public static int layout_7f0d0051 = 2131558481;

        public static int layout_7f0d0052 = 2131558482;

        public static int layout_7f0d0053 = 2131558483;

        public static int layout_7f0d0054 = 2131558484;

        public static int layout_7f0d0055 = 2131558485;

        public static int layout_7f0d0056 = 2131558486;

        public static int layout_7f0d0057 = 2131558487;

        public static int layout_7f0d0058 = 2131558488;

        public static int layout_7f0d0059 = 2131558489;

        public static int layout_7f0d005a = 2131558490;

        public static int layout_7f0d005b = 2131558491;

        public static int layout_7f0d005c = 2131558492;

        public static int layout_7f0d005d = 2131558493;

        public static int layout_7f0d005e = 2131558494;

        public static int layout_7f0d005f = 2131558495;

        public static int layout_7f0d0060 = 2131558496;

        public static int layout_7f0d0061 = 2131558497;

        public static int layout_7f0d0062 = 2131558498;

        public static int layout_7f0d0063 = 2131558499;

        public static int layout_7f0d0064 = 2131558500;

        public static int layout_7f0d0065 = 2131558501;

        public static int layout_7f0d0066 = 2131558502;

        public static int layout_7f0d0067 = 2131558503;

        public static int layout_7f0d0068 = 2131558504;

        public static int layout_7f0d006e = 2131558510;

        public static int layout_7f0d006f = 2131558511;

        public static int layout_7f0d0070 = 2131558512;

        public static int layout_7f0d0071 = 2131558513;

        public static int layout_7f0d0072 = 2131558514;

        public static int layout_7f0d0073 = 2131558515;

        /**
         * Entry 0xda is 218, giving 2131558618. The final layout field is entry 0xe4 (228), giving
         * 2131558628.
         */
        public static int layout_7f0d00da = 2131558618;

        public static int layout_7f0d00e4 = 2131558628;

    }

    /**
     * Mipmap entries with type byte 0x10 (16). The base is 2130706432 + 16 × 65536 = 2131755008,
     * so entry 0 equals the base and entry 1 is one above it.
     */
    public final static class Mipmap {

        public static int mipmap_7f100000 = 2131755008;

        public static int mipmap_7f100001 = 2131755009;

    }

    /**
     * Plurals entries with type byte 0x11. The base is 2131820544, and entries 0, 1, 3 and 4 are
     * offsets from it, giving 2131820544, 2131820545, 2131820547 and 2131820548.
     */
    public final static class Plurals {

        public static int plurals_7f110000 = 2131820544;

        public static int plurals_7f110001 = 2131820545;

        public static int plurals_7f110003 = 2131820547;

        public static int plurals_7f110004 = 2131820548;

    }

    /**
     * Raw entries with type byte 0x12 and base 2131886080. As an example, entry 0x17 (23) gives
     * 2131886103, the last field.
     */
    public final static class RawRes {

        public static int raw_7f120000 = 2131886080;

        public static int raw_7f120001 = 2131886081;

        public static int raw_7f120003 = 2131886083;

        public static int raw_7f120006 = 2131886086;

        /**
         * The entries skip from 6 to 9 here, giving 2131886086 and then 2131886089. The decimal
         * gap of 3 again mirrors the hex gap.
         */
        public static int raw_7f120009 = 2131886089;

        public static int raw_7f12000a = 2131886090;

        public static int raw_7f12000b = 2131886091;

        public static int raw_7f12000c = 2131886092;

        public static int raw_7f12000d = 2131886093;

        public static int raw_7f12000e = 2131886094;

        public static int raw_7f12000f = 2131886095;

        public static int raw_7f120011 = 2131886097;

        public static int raw_7f120012 = 2131886098;

        public static int raw_7f120013 = 2131886099;

        public static int raw_7f120014 = 2131886100;

        public static int raw_7f120015 = 2131886101;

        public static int raw_7f120016 = 2131886102;

        public static int raw_7f120017 = 2131886103;

    }

    /**
     * String entries with type byte 0x13 and base 2131951616. This is the largest nested class.
     * The first field uses entry 0x1b (27), which gives 2131951643.
     */
    public final static class StringRes {

        public static int string_7f13001b = 2131951643;

        public static int string_7f13001c = 2131951644;

        public static int string_7f13001d = 2131951645;

        public static int string_7f13001e = 2131951646;

        public static int string_7f13001f = 2131951647;

        public static int string_7f130020 = 2131951648;

        public static int string_7f130021 = 2131951649;

        public static int string_7f130022 = 2131951650;

        public static int string_7f130023 = 2131951651;

        public static int string_7f130024 = 2131951652;

        public static int string_7f130025 = 2131951653;

        public static int string_7f130026 = 2131951654;

        public static int string_7f130027 = 2131951655;

        public static int string_7f130028 = 2131951656;

        public static int string_7f130029 = 2131951657;

        public static int string_7f13002a = 2131951658;

        public static int string_7f13002b = 2131951659;

        public static int string_7f13002c = 2131951660;

        public static int string_7f13002d = 2131951661;

        public static int string_7f13002f = 2131951663;

        public static int string_7f130030 = 2131951664;

        public static int string_7f130031 = 2131951665;

        /**
         * The entries jump from 0x31 (2131951665) to 0x40 (64), giving 2131951680, a gap of 15 in
         * both forms.
         */
        public static int string_7f130040 = 2131951680;

        public static int string_7f130041 = 2131951681;

        public static int string_7f130042 = 2131951682;

        public static int string_7f130043 = 2131951683;

        public static int string_7f130044 = 2131951684;

        public static int string_7f130045 = 2131951685;

        public static int string_7f130046 = 2131951686;

        public static int string_7f130047 = 2131951687;

        public static int string_7f130048 = 2131951688;

        public static int string_7f130049 = 2131951689;

        public static int string_7f13004a = 2131951690;

        public static int string_7f13004b = 2131951691;

        public static int string_7f13004c = 2131951692;

        public static int string_7f13004d = 2131951693;

        public static int string_7f13004e = 2131951694;

        public static int string_7f13004f = 2131951695;

        public static int string_7f130055 = 2131951701;

        public static int string_7f13005d = 2131951709;

        public static int string_7f13005e = 2131951710;

        public static int string_7f13005f = 2131951711;

        public static int string_7f130060 = 2131951712;

        public static int string_7f130061 = 2131951713;

        public static int string_7f130062 = 2131951714;

        public static int string_7f130063 = 2131951715;

        public static int string_7f130064 = 2131951716;

        public static int string_7f130065 = 2131951717;

        public static int string_7f130066 = 2131951718;

        /**
         * Entry 0x94 is 148, so the value is 2131951616 + 148 = 2131951764.
         */
        public static int string_7f130094 = 2131951764;

        public static int string_7f130098 = 2131951768;

        public static int string_7f130099 = 2131951769;

        public static int string_7f13009a = 2131951770;

        public static int string_7f13009b = 2131951771;

        public static int string_7f13009d = 2131951773;

        public static int string_7f13009e = 2131951774;

        public static int string_7f1300b1 = 2131951793;

        public static int string_7f1300b2 = 2131951794;

        public static int string_7f1300b3 = 2131951795;

        public static int string_7f1300b4 = 2131951796;

        public static int string_7f1300b5 = 2131951797;

        public static int string_7f1300b6 = 2131951798;

        public static int string_7f1300b7 = 2131951799;

        public static int string_7f1300b8 = 2131951800;

        public static int string_7f1300b9 = 2131951801;

        public static int string_7f1300ba = 2131951802;

        public static int string_7f1300bb = 2131951803;

        public static int string_7f1300bc = 2131951804;

        public static int string_7f1300bd = 2131951805;

        public static int string_7f1300be = 2131951806;

        public static int string_7f1300bf = 2131951807;

        public static int string_7f1300c0 = 2131951808;

        public static int string_7f1300c1 = 2131951809;

        public static int string_7f1300c2 = 2131951810;

        public static int string_7f1300c3 = 2131951811;

        public static int string_7f1300c6 = 2131951814;

        public static int string_7f1300c7 = 2131951815;

        public static int string_7f1300c8 = 2131951816;

        public static int string_7f1300c9 = 2131951817;

        public static int string_7f1300ca = 2131951818;

        public static int string_7f1300cb = 2131951819;

        public static int string_7f1300cd = 2131951821;

        public static int string_7f1300ce = 2131951822;

        public static int string_7f1300cf = 2131951823;

        public static int string_7f1300d0 = 2131951824;

        public static int string_7f1300d1 = 2131951825;

        public static int string_7f1300d2 = 2131951826;

        public static int string_7f1300d3 = 2131951827;

        public static int string_7f1300d4 = 2131951828;

        public static int string_7f1300d6 = 2131951830;

        public static int string_7f1300d7 = 2131951831;

        public static int string_7f1300d8 = 2131951832;

        public static int string_7f1300d9 = 2131951833;

        public static int string_7f1300da = 2131951834;

        public static int string_7f1300db = 2131951835;

        public static int string_7f1300dc = 2131951836;

        public static int string_7f1300dd = 2131951837;

        public static int string_7f1300de = 2131951838;

        public static int string_7f1300df = 2131951839;

        public static int string_7f1300e0 = 2131951840;

        public static int string_7f1300e1 = 2131951841;

        public static int string_7f1300e2 = 2131951842;

        public static int string_7f1300e4 = 2131951844;

        public static int string_7f1300e5 = 2131951845;

        public static int string_7f1300e6 = 2131951846;

        public static int string_7f1300e7 = 2131951847;

        public static int string_7f1300e8 = 2131951848;

        public static int string_7f1300e9 = 2131951849;

        public static int string_7f1300ea = 2131951850;

        public static int string_7f1300eb = 2131951851;

        public static int string_7f1300ec = 2131951852;

        public static int string_7f1300ed = 2131951853;

        public static int string_7f1300ee = 2131951854;

        public static int string_7f1300f0 = 2131951856;

        public static int string_7f1300f1 = 2131951857;

        public static int string_7f1300f2 = 2131951858;

        public static int string_7f1300f3 = 2131951859;

        public static int string_7f1300f4 = 2131951860;

        public static int string_7f1300f5 = 2131951861;

        public static int string_7f1300fe = 2131951870;

        public static int string_7f1300ff = 2131951871;

        public static int string_7f130100 = 2131951872;

        public static int string_7f130101 = 2131951873;

        public static int string_7f130102 = 2131951874;

        public static int string_7f130103 = 2131951875;

        public static int string_7f130104 = 2131951876;

        public static int string_7f130105 = 2131951877;

        public static int string_7f130106 = 2131951878;

        public static int string_7f130107 = 2131951879;

        public static int string_7f130108 = 2131951880;

        public static int string_7f13010a = 2131951882;

        public static int string_7f13010b = 2131951883;

        public static int string_7f13010c = 2131951884;

        public static int string_7f13010d = 2131951885;

        public static int string_7f13010e = 2131951886;

        public static int string_7f13010f = 2131951887;

        public static int string_7f130110 = 2131951888;

        public static int string_7f130111 = 2131951889;

        public static int string_7f130112 = 2131951890;

        public static int string_7f130113 = 2131951891;

        public static int string_7f130114 = 2131951892;

        public static int string_7f130115 = 2131951893;

        public static int string_7f130116 = 2131951894;

        public static int string_7f130117 = 2131951895;

        public static int string_7f130118 = 2131951896;

        public static int string_7f130119 = 2131951897;

        public static int string_7f13011a = 2131951898;

        public static int string_7f13011b = 2131951899;

        public static int string_7f13011c = 2131951900;

        public static int string_7f13011d = 2131951901;

        public static int string_7f13011e = 2131951902;

        public static int string_7f13011f = 2131951903;

        public static int string_7f130122 = 2131951906;

        public static int string_7f130123 = 2131951907;

        public static int string_7f130124 = 2131951908;

        public static int string_7f130125 = 2131951909;

        public static int string_7f130126 = 2131951910;

        public static int string_7f130127 = 2131951911;

        public static int string_7f130128 = 2131951912;

        public static int string_7f130129 = 2131951913;

        public static int string_7f13012a = 2131951914;

        public static int string_7f13012b = 2131951915;

        public static int string_7f13012c = 2131951916;

        public static int string_7f13012e = 2131951918;

        public static int string_7f13012f = 2131951919;

        public static int string_7f130139 = 2131951929;

        public static int string_7f13013a = 2131951930;

        public static int string_7f13013b = 2131951931;

        public static int string_7f13013c = 2131951932;

        public static int string_7f13013d = 2131951933;

        public static int string_7f13013e = 2131951934;

        public static int string_7f13013f = 2131951935;

        public static int string_7f130151 = 2131951953;

        public static int string_7f130152 = 2131951954;

        public static int string_7f130153 = 2131951955;

        public static int string_7f13016b = 2131951979;

        public static int string_7f13016c = 2131951980;

        public static int string_7f13016d = 2131951981;

        /**
         * Entry 0x194 is 404, giving 2131952020, after a jump from 0x16d (365, value 2131951981).
         */
        public static int string_7f130194 = 2131952020;

        public static int string_7f130195 = 2131952021;

        public static int string_7f130196 = 2131952022;

        public static int string_7f130197 = 2131952023;

        public static int string_7f130198 = 2131952024;

        public static int string_7f1301db = 2131952091;

        public static int string_7f1301e1 = 2131952097;

        public static int string_7f1301e2 = 2131952098;

        public static int string_7f1301e3 = 2131952099;

        public static int string_7f1301e4 = 2131952100;

        public static int string_7f1301e5 = 2131952101;

        public static int string_7f1301e6 = 2131952102;

        public static int string_7f1301e7 = 2131952103;

        public static int string_7f1301e8 = 2131952104;

        public static int string_7f1301f5 = 2131952117;

        public static int string_7f1301f6 = 2131952118;

        public static int string_7f1301f7 = 2131952119;

        public static int string_7f1301f8 = 2131952120;

        public static int string_7f1301fe = 2131952126;

        public static int string_7f1301ff = 2131952127;

        /**
         * Entry 0x200 is 512, a convenient check: 2131951616 + 512 = 2131952128.
         */
        public static int string_7f130200 = 2131952128;

        public static int string_7f130201 = 2131952129;

        public static int string_7f130202 = 2131952130;

        public static int string_7f130203 = 2131952131;

        public static int string_7f130204 = 2131952132;

        public static int string_7f130205 = 2131952133;

        public static int string_7f130206 = 2131952134;

        public static int string_7f130207 = 2131952135;

        public static int string_7f130208 = 2131952136;

        public static int string_7f130209 = 2131952137;

        public static int string_7f13020a = 2131952138;

        public static int string_7f13020b = 2131952139;

        public static int string_7f13020c = 2131952140;

        public static int string_7f13020d = 2131952141;

        public static int string_7f13020e = 2131952142;

        public static int string_7f13020f = 2131952143;

        public static int string_7f130211 = 2131952145;

        public static int string_7f130212 = 2131952146;

        public static int string_7f130213 = 2131952147;

        public static int string_7f130214 = 2131952148;

        public static int string_7f130215 = 2131952149;

        public static int string_7f130216 = 2131952150;

        public static int string_7f130217 = 2131952151;

        public static int string_7f130218 = 2131952152;

        public static int string_7f130219 = 2131952153;

        public static int string_7f13021a = 2131952154;

        public static int string_7f13021b = 2131952155;

        public static int string_7f13021c = 2131952156;

        public static int string_7f13021d = 2131952157;

        public static int string_7f13021e = 2131952158;

        public static int string_7f13021f = 2131952159;

        public static int string_7f130220 = 2131952160;

        public static int string_7f130221 = 2131952161;

        public static int string_7f130222 = 2131952162;

        public static int string_7f130223 = 2131952163;

        public static int string_7f130224 = 2131952164;

        public static int string_7f130225 = 2131952165;

        public static int string_7f130226 = 2131952166;

        public static int string_7f130227 = 2131952167;

        public static int string_7f130228 = 2131952168;

        public static int string_7f130229 = 2131952169;

        public static int string_7f13022a = 2131952170;

        public static int string_7f13022b = 2131952171;

        public static int string_7f13022c = 2131952172;

        public static int string_7f13022d = 2131952173;

        public static int string_7f13022e = 2131952174;

        public static int string_7f13022f = 2131952175;

        public static int string_7f130237 = 2131952183;

        public static int string_7f130238 = 2131952184;

        public static int string_7f130239 = 2131952185;

        public static int string_7f13023a = 2131952186;

        public static int string_7f13023b = 2131952187;

        public static int string_7f13023c = 2131952188;

        public static int string_7f13023d = 2131952189;

        public static int string_7f13023e = 2131952190;

        public static int string_7f13023f = 2131952191;

        public static int string_7f130240 = 2131952192;

        public static int string_7f130241 = 2131952193;

        public static int string_7f130242 = 2131952194;

        public static int string_7f130243 = 2131952195;

        public static int string_7f130244 = 2131952196;

        public static int string_7f130245 = 2131952197;

        public static int string_7f130246 = 2131952198;

        public static int string_7f130247 = 2131952199;

        public static int string_7f13024a = 2131952202;

        public static int string_7f13024d = 2131952205;

        public static int string_7f13024e = 2131952206;

        public static int string_7f13024f = 2131952207;

        public static int string_7f130250 = 2131952208;

        public static int string_7f130251 = 2131952209;

        public static int string_7f130254 = 2131952212;

        public static int string_7f130255 = 2131952213;

        public static int string_7f130256 = 2131952214;

        public static int string_7f130257 = 2131952215;

        public static int string_7f130258 = 2131952216;

        public static int string_7f130259 = 2131952217;

        public static int string_7f13025a = 2131952218;

        public static int string_7f13025b = 2131952219;

        public static int string_7f13025c = 2131952220;

        public static int string_7f13025d = 2131952221;

        public static int string_7f13025e = 2131952222;

        public static int string_7f130261 = 2131952225;

        public static int string_7f130262 = 2131952226;

        public static int string_7f130263 = 2131952227;

        public static int string_7f130264 = 2131952228;

        public static int string_7f130265 = 2131952229;

        public static int string_7f130266 = 2131952230;

        public static int string_7f130267 = 2131952231;

        public static int string_7f130268 = 2131952232;

        public static int string_7f130269 = 2131952233;

        public static int string_7f13026a = 2131952234;

        public static int string_7f13026b = 2131952235;

        public static int string_7f13026c = 2131952236;

        public static int string_7f13026d = 2131952237;

        public static int string_7f13026e = 2131952238;

        public static int string_7f13026f = 2131952239;

        public static int string_7f130270 = 2131952240;

        public static int string_7f130271 = 2131952241;

        public static int string_7f130272 = 2131952242;

        public static int string_7f130273 = 2131952243;

        public static int string_7f130274 = 2131952244;

        public static int string_7f130275 = 2131952245;

        public static int string_7f130276 = 2131952246;

        public static int string_7f130277 = 2131952247;

        public static int string_7f130278 = 2131952248;

        public static int string_7f130279 = 2131952249;

        public static int string_7f13027a = 2131952250;

        public static int string_7f13027b = 2131952251;

        public static int string_7f13027c = 2131952252;

        public static int string_7f13027d = 2131952253;

        public static int string_7f13027e = 2131952254;

        public static int string_7f13027f = 2131952255;

        public static int string_7f130280 = 2131952256;

        public static int string_7f130281 = 2131952257;

        public static int string_7f130282 = 2131952258;

        public static int string_7f130283 = 2131952259;

        public static int string_7f130284 = 2131952260;

        public static int string_7f130285 = 2131952261;

        public static int string_7f130286 = 2131952262;

        public static int string_7f130287 = 2131952263;

        public static int string_7f130288 = 2131952264;

        public static int string_7f130289 = 2131952265;

        public static int string_7f13028a = 2131952266;

        public static int string_7f13028b = 2131952267;

        public static int string_7f13028e = 2131952270;

        public static int string_7f13028f = 2131952271;

        public static int string_7f130290 = 2131952272;

        public static int string_7f130291 = 2131952273;

        public static int string_7f130292 = 2131952274;

        public static int string_7f130293 = 2131952275;

        public static int string_7f130294 = 2131952276;

        public static int string_7f130295 = 2131952277;

        public static int string_7f130296 = 2131952278;

        public static int string_7f130298 = 2131952280;

        public static int string_7f130299 = 2131952281;

        public static int string_7f13029a = 2131952282;

        public static int string_7f13029b = 2131952283;

        public static int string_7f13029c = 2131952284;

        public static int string_7f13029d = 2131952285;

        public static int string_7f13029e = 2131952286;

        public static int string_7f13029f = 2131952287;

        public static int string_7f1302a0 = 2131952288;

        public static int string_7f1302a1 = 2131952289;

        public static int string_7f1302a2 = 2131952290;

        public static int string_7f1302a3 = 2131952291;

        public static int string_7f1302a4 = 2131952292;

        public static int string_7f1302a5 = 2131952293;

        public static int string_7f1302a6 = 2131952294;

        public static int string_7f1302a7 = 2131952295;

        public static int string_7f1302a8 = 2131952296;

        public static int string_7f1302a9 = 2131952297;

        public static int string_7f1302aa = 2131952298;

        public static int string_7f1302ab = 2131952299;

        public static int string_7f1302ac = 2131952300;

        public static int string_7f1302ad = 2131952301;

        public static int string_7f1302ae = 2131952302;

        public static int string_7f1302af = 2131952303;

        public static int string_7f1302b0 = 2131952304;

        public static int string_7f1302b1 = 2131952305;

        public static int string_7f1302b2 = 2131952306;

        public static int string_7f1302b3 = 2131952307;

        public static int string_7f1302b4 = 2131952308;

        public static int string_7f1302b5 = 2131952309;

        public static int string_7f1302b6 = 2131952310;

        public static int string_7f1302b7 = 2131952311;

        public static int string_7f1302b8 = 2131952312;

        public static int string_7f1302b9 = 2131952313;

        public static int string_7f1302ba = 2131952314;

        public static int string_7f1302bb = 2131952315;

        public static int string_7f1302bc = 2131952316;

        /**
         * The last string is entry 0x2c0 (704), giving 2131952320, with a gap of four after 0x2bc
         * (2131952316).
         */
        public static int string_7f1302c0 = 2131952320;

    }

    /**
     * Style entries with type byte 0x14 and base 2132017152. Entry 0xb (11) gives 2132017163.
     */
    public final static class StyleRes {

        public static int style_7f14000b = 2132017163;

        public static int style_7f14000c = 2132017164;

        public static int style_7f14000d = 2132017165;

        public static int style_7f14000e = 2132017166;

        public static int style_7f14000f = 2132017167;

        /**
         * Entries 0x14 and 0x15 are declared before 0x10 to 0x13, even though their values are
         * higher. Each initializer is a literal and none reads another field, so this order
         * changes no value.
         */
        public static int style_7f140014 = 2132017172;

        public static int style_7f140015 = 2132017173;

        public static int style_7f140010 = 2132017168;

        public static int style_7f140011 = 2132017169;

        public static int style_7f140012 = 2132017170;

        public static int style_7f140013 = 2132017171;

        /**
         * Entry 0x134 is 308, so the value is 2132017152 + 308 = 2132017460.
         */
        public static int style_7f140134 = 2132017460;

        public static int style_7f140136 = 2132017462;

        public static int style_7f140152 = 2132017490;

        public static int style_7f140153 = 2132017491;

        public static int style_7f140178 = 2132017528;

        /**
         * Entry 0x383 is 899, giving 2132018051.
         */
        public static int style_7f140383 = 2132018051;

        public static int style_7f140384 = 2132018052;

        public static int style_7f14053f = 2132018495;

        public static int style_7f140540 = 2132018496;

        public static int style_7f140541 = 2132018497;

        public static int style_7f140542 = 2132018498;

        /**
         * The final style entry is 0x543 (1347), giving 2132018499.
         */
        public static int style_7f140543 = 2132018499;

    }

    /**
     * XML entries with type byte 0x16 (22). The base is 2130706432 + 22 × 65536 = 2132148224,
     * which equals the first field since its entry is 0.
     */
    public final static class XmlRes {

        public static int xml_7f160000 = 2132148224;

        public static int xml_7f160007 = 2132148231;

        /**
         * Entry 8 gives 2132148232, the highest value in the class set. It stays under
         * Integer.MAX_VALUE (2147483647), so every literal here is a positive int. A decimal int
         * literal above that limit would not compile without widening the field type.
         */
        public static int xml_7f160008 = 2132148232;

    }

}
