/*
 * Holds two kinds of mutable static int: several hundred fields whose literal values equal the hex
 * number in their names, and a closing block of layout ids copied from the generated R. Every
 * initializer runs once, top to bottom, when the class is first initialized, so the first read of
 * any field also reads every R.layout value in the last block. The literal fields never consult R,
 * so if a rebuild gives R different numbers they keep the values written here, while the last
 * block follows R. Nothing in the class computes or checks anything; it only stores numbers for
 * other code to read by field name.
 */
package app.resources;

import com.norvotix.R;

/**
 * Resource identifiers, named after their numeric values.
 */
public abstract class ResourceIds3 {

	/**
	 * Each field name is the hex form of its own value, for example 0x7f0d0037 = 0x7f0d0000 + 0x37
	 * = 2131558400 + 55 = 2131558455. If a value changes, rename the field to match, or the name
	 * will point at the wrong number. The fields are public static but not final. Any code can
	 * reassign them at run time. They are also not compile-time constants, so they cannot be used
	 * as switch case labels or annotation arguments. Making them final would change that, and
	 * would also let the compiler copy the values into calling classes.
	 */
	public static int resourceId7f0d0037 = 2131558455;
	/**
	 * Not every number in the range has a field: 0x7f0d0038 is skipped here, and 0x7f0d0041 and
	 * 0x7f0d0026 are skipped further down. Do not assume a field exists for a value just because
	 * its neighbours do.
	 */
	public static int resourceId7f0d0039 = 2131558457;
	/**
	 * From here to 0x7f0d0052 each name and value rise by one per line, for example 0x7f0d003a =
	 * 2131558400 + 58 = 2131558458, one above the 2131558457 on the line before.
	 */
	public static int resourceId7f0d003a = 2131558458;
	public static int resourceId7f0d003b = 2131558459;
	public static int resourceId7f0d003c = 2131558460;
	public static int resourceId7f0d003d = 2131558461;
	public static int resourceId7f0d003e = 2131558462;
	public static int resourceId7f0d003f = 2131558463;
	public static int resourceId7f0d0040 = 2131558464;
	/**
	 * After 0x7f0d0040 = 2131558464 the next value is 2131558466, a step of 2, so working out a
	 * field's value from its position in this run would be off by one from here on.
	 */
	public static int resourceId7f0d0042 = 2131558466;
	public static int resourceId7f0d0043 = 2131558467;
	public static int resourceId7f0d0044 = 2131558468;
	public static int resourceId7f0d0045 = 2131558469;
	public static int resourceId7f0d0046 = 2131558470;
	public static int resourceId7f0d0047 = 2131558471;
	public static int resourceId7f0d0048 = 2131558472;
	public static int resourceId7f0d0049 = 2131558473;
	public static int resourceId7f0d004a = 2131558474;
	public static int resourceId7f0d004b = 2131558475;
	public static int resourceId7f0d004c = 2131558476;
	public static int resourceId7f0d004d = 2131558477;
	public static int resourceId7f0d004e = 2131558478;
	public static int resourceId7f0d004f = 2131558479;
	public static int resourceId7f0d0050 = 2131558480;
	public static int resourceId7f0d0051 = 2131558481;
	/**
	 * Counting 0x7f0d0037 through 0x7f0d0052 gives 28 numbers, of which 26 have fields, because
	 * 0x7f0d0038 and 0x7f0d0041 are absent.
	 */
	public static int resourceId7f0d0052 = 2131558482;
	/**
	 * Declaration order is not numeric. This run drops back from 0x7f0d0052 to 0x7f0d001c. Code
	 * that walks these fields by reflection gets them in declaration order, not sorted by value.
	 */
	public static int resourceId7f0d001c = 2131558428;
	/**
	 * This run climbs by one from 0x7f0d001c = 2131558428 to 0x7f0d0036 = 2131558454, which is 27
	 * numbers holding 26 fields.
	 */
	public static int resourceId7f0d001d = 2131558429;
	public static int resourceId7f0d001e = 2131558430;
	public static int resourceId7f0d001f = 2131558431;
	public static int resourceId7f0d0020 = 2131558432;
	public static int resourceId7f0d0021 = 2131558433;
	public static int resourceId7f0d0022 = 2131558434;
	public static int resourceId7f0d0023 = 2131558435;
	public static int resourceId7f0d0024 = 2131558436;
	public static int resourceId7f0d0025 = 2131558437;
	/**
	 * 0x7f0d0026 has no field, so this step is 2 (2131558437 to 2131558439).
	 */
	public static int resourceId7f0d0027 = 2131558439;
	public static int resourceId7f0d0028 = 2131558440;
	public static int resourceId7f0d0029 = 2131558441;
	public static int resourceId7f0d002a = 2131558442;
	public static int resourceId7f0d002b = 2131558443;
	public static int resourceId7f0d002c = 2131558444;
	public static int resourceId7f0d002d = 2131558445;
	public static int resourceId7f0d002e = 2131558446;
	public static int resourceId7f0d002f = 2131558447;
	public static int resourceId7f0d0030 = 2131558448;
	public static int resourceId7f0d0031 = 2131558449;
	public static int resourceId7f0d0032 = 2131558450;
	public static int resourceId7f0d0033 = 2131558451;
	public static int resourceId7f0d0034 = 2131558452;
	public static int resourceId7f0d0035 = 2131558453;
	/**
	 * 0x7f0d0036 = 2131558454 is one below 0x7f0d0037 = 2131558455, the first field declared, so
	 * the two leading runs together cover 0x7f0d001c to 0x7f0d0052 with only 0x7f0d0026,
	 * 0x7f0d0038 and 0x7f0d0041 missing.
	 */
	public static int resourceId7f0d0036 = 2131558454;
	/**
	 * From here on, fields come in interleaved runs of seven or eight values spread across the
	 * 0x7f0d range rather than in consecutive order. Each value still equals its name read as hex,
	 * for example 0x7f0d007e = 2131558400 + 126 = 2131558526.
	 */
	public static int resourceId7f0d007e = 2131558526;
	/**
	 * Within a run the values rise: 0x7f0d007e, 0x7f0d00c4, 0x7f0d00ff, 0x7f0d0153, 0x7f0d01bc,
	 * 0x7f0d01f5, 0x7f0d0230, so the gap from 2131558526 to 2131558596 on this line is 70.
	 */
	public static int resourceId7f0d00c4 = 2131558596;
	public static int resourceId7f0d00ff = 2131558655;
	public static int resourceId7f0d0153 = 2131558739;
	public static int resourceId7f0d01bc = 2131558844;
	public static int resourceId7f0d01f5 = 2131558901;
	public static int resourceId7f0d0230 = 2131558960;
	/**
	 * Each field of this run is exactly one below the field seven lines above it: 0x7f0d007d =
	 * 2131558525 against 2131558526, 0x7f0d00c3 against 0x7f0d00c4, and so on down to 0x7f0d022f
	 * against 0x7f0d0230.
	 */
	public static int resourceId7f0d007d = 2131558525;
	public static int resourceId7f0d00c3 = 2131558595;
	public static int resourceId7f0d00fe = 2131558654;
	public static int resourceId7f0d0152 = 2131558738;
	public static int resourceId7f0d01bb = 2131558843;
	public static int resourceId7f0d01f4 = 2131558900;
	public static int resourceId7f0d022f = 2131558959;
	/**
	 * The same one-step descent repeats, so this run runs from 0x7f0d007c = 2131558524 to
	 * 0x7f0d022e = 2131558958.
	 */
	public static int resourceId7f0d007c = 2131558524;
	public static int resourceId7f0d00c2 = 2131558594;
	public static int resourceId7f0d00fd = 2131558653;
	public static int resourceId7f0d0151 = 2131558737;
	public static int resourceId7f0d01ba = 2131558842;
	public static int resourceId7f0d01f3 = 2131558899;
	public static int resourceId7f0d022e = 2131558958;
	/**
	 * Here the first column drops by 3, from 0x7f0d007c to 0x7f0d0079 = 2131558521, so 0x7f0d007a
	 * and 0x7f0d007b have no field, and 0x7f0d00c0 on the next line follows 0x7f0d00c2 with
	 * 0x7f0d00c1 absent.
	 */
	public static int resourceId7f0d0079 = 2131558521;
	public static int resourceId7f0d00c0 = 2131558592;
	public static int resourceId7f0d00fc = 2131558652;
	public static int resourceId7f0d0150 = 2131558736;
	public static int resourceId7f0d01b9 = 2131558841;
	public static int resourceId7f0d01f2 = 2131558898;
	public static int resourceId7f0d022d = 2131558957;
	/**
	 * 0x7f0d0274 = 2131558400 + 628 = 2131559028, the highest value in this class.
	 */
	public static int resourceId7f0d0274 = 2131559028;
	/**
	 * This run holds eight fields, from 0x7f0d0078 up to 0x7f0d0273 = 2131559027, which is one
	 * below the 0x7f0d0274 that closes the run before.
	 */
	public static int resourceId7f0d0078 = 2131558520;
	public static int resourceId7f0d00bf = 2131558591;
	/**
	 * 0x7f0d00fa = 2131558650 is two below 0x7f0d00fc, so 0x7f0d00fb is another value with no
	 * field.
	 */
	public static int resourceId7f0d00fa = 2131558650;
	public static int resourceId7f0d014f = 2131558735;
	public static int resourceId7f0d01b8 = 2131558840;
	public static int resourceId7f0d01f1 = 2131558897;
	public static int resourceId7f0d022c = 2131558956;
	public static int resourceId7f0d0273 = 2131559027;
	public static int resourceId7f0d0077 = 2131558519;
	public static int resourceId7f0d00be = 2131558590;
	/**
	 * 0x7f0d00f8 = 2131558648 skips 0x7f0d00f9, and 0x7f0d01b6 two lines on skips 0x7f0d01b7.
	 */
	public static int resourceId7f0d00f8 = 2131558648;
	public static int resourceId7f0d014e = 2131558734;
	public static int resourceId7f0d01b6 = 2131558838;
	public static int resourceId7f0d01f0 = 2131558896;
	/**
	 * 0x7f0d0228 = 2131558952 sits four below 0x7f0d022c = 2131558956, leaving 0x7f0d0229 to
	 * 0x7f0d022b undeclared, and 0x7f0d0271 on the next line likewise skips 0x7f0d0272.
	 */
	public static int resourceId7f0d0228 = 2131558952;
	public static int resourceId7f0d0271 = 2131559025;
	public static int resourceId7f0d0076 = 2131558518;
	public static int resourceId7f0d00bd = 2131558589;
	public static int resourceId7f0d00f7 = 2131558647;
	public static int resourceId7f0d014d = 2131558733;
	public static int resourceId7f0d01b5 = 2131558837;
	public static int resourceId7f0d01ef = 2131558895;
	public static int resourceId7f0d0227 = 2131558951;
	public static int resourceId7f0d0270 = 2131559024;
	/**
	 * This run stops after seven fields at 0x7f0d0226 = 2131558950 and has no eighth field, unlike
	 * the runs ending at 0x7f0d0273, 0x7f0d0271 and 0x7f0d0270.
	 */
	public static int resourceId7f0d0075 = 2131558517;
	public static int resourceId7f0d00bc = 2131558588;
	public static int resourceId7f0d00f6 = 2131558646;
	public static int resourceId7f0d014c = 2131558732;
	public static int resourceId7f0d01b4 = 2131558836;
	public static int resourceId7f0d01ee = 2131558894;
	public static int resourceId7f0d0226 = 2131558950;
	/**
	 * This run has only six fields, 0x7f0d0074 up to 0x7f0d01ed = 2131558893, and its 0x7f0d00f4
	 * skips 0x7f0d00f5.
	 */
	public static int resourceId7f0d0074 = 2131558516;
	public static int resourceId7f0d00bb = 2131558587;
	public static int resourceId7f0d00f4 = 2131558644;
	public static int resourceId7f0d014b = 2131558731;
	public static int resourceId7f0d01b3 = 2131558835;
	public static int resourceId7f0d01ed = 2131558893;
	/**
	 * 0x7f0d0072 = 2131558514 is two below 0x7f0d0074, so 0x7f0d0073 has no field; this run goes
	 * on for ten fields and ends at 0x7f0d026f = 2131559023.
	 */
	public static int resourceId7f0d0072 = 2131558514;
	public static int resourceId7f0d00ba = 2131558586;
	public static int resourceId7f0d00f3 = 2131558643;
	public static int resourceId7f0d014a = 2131558730;
	public static int resourceId7f0d01b2 = 2131558834;
	public static int resourceId7f0d01ec = 2131558892;
	/**
	 * 0x7f0d0223 and 0x7f0d0225 are both present but 0x7f0d0224 is not.
	 */
	public static int resourceId7f0d0223 = 2131558947;
	public static int resourceId7f0d0225 = 2131558949;
	/**
	 * 0x7f0d026b = 2131559019 and 0x7f0d026f = 2131559023 differ by 4, so 0x7f0d026c to 0x7f0d026e
	 * are absent.
	 */
	public static int resourceId7f0d026b = 2131559019;
	public static int resourceId7f0d026f = 2131559023;
	/**
	 * From here the runs shrink to four fields each, ending at 0x7f0d0149 = 2131558729 here, then
	 * at 0x7f0d0148, 0x7f0d0147 and 0x7f0d0146.
	 */
	public static int resourceId7f0d0071 = 2131558513;
	public static int resourceId7f0d00b9 = 2131558585;
	public static int resourceId7f0d00f2 = 2131558642;
	public static int resourceId7f0d0149 = 2131558729;
	/**
	 * The first column jumps from 0x7f0d0071 to 0x7f0d006b = 2131558507, a drop of 6, so
	 * 0x7f0d006c to 0x7f0d0070 are not declared.
	 */
	public static int resourceId7f0d006b = 2131558507;
	public static int resourceId7f0d00b8 = 2131558584;
	public static int resourceId7f0d00f1 = 2131558641;
	public static int resourceId7f0d0148 = 2131558728;
	public static int resourceId7f0d006a = 2131558506;
	public static int resourceId7f0d00b7 = 2131558583;
	public static int resourceId7f0d00f0 = 2131558640;
	public static int resourceId7f0d0147 = 2131558727;
	public static int resourceId7f0d0069 = 2131558505;
	public static int resourceId7f0d00b6 = 2131558582;
	public static int resourceId7f0d00ef = 2131558639;
	public static int resourceId7f0d0146 = 2131558726;
	/**
	 * This block breaks the run pattern and lists values such as 0x7f0d01ad and 0x7f0d01e6 in
	 * pairs. Order still does not follow value.
	 */
	public static int resourceId7f0d01ad = 2131558829;
	public static int resourceId7f0d01e6 = 2131558886;
	/**
	 * Read as rising runs, this block splits into 0x7f0d01ad to 0x7f0d01e6, 0x7f0d01ae to
	 * 0x7f0d0265, 0x7f0d01b0 to 0x7f0d0268, 0x7f0d01b1 to 0x7f0d026a, and 0x7f0d021f to
	 * 0x7f0d0263, each starting lower than the one before ends.
	 */
	public static int resourceId7f0d01ae = 2131558830;
	public static int resourceId7f0d01e7 = 2131558887;
	public static int resourceId7f0d0220 = 2131558944;
	public static int resourceId7f0d0265 = 2131559013;
	/**
	 * 0x7f0d01b0 = 2131558832 follows 0x7f0d01ae with 0x7f0d01af absent, and 0x7f0d01e9 follows
	 * 0x7f0d01e7 with 0x7f0d01e8 absent.
	 */
	public static int resourceId7f0d01b0 = 2131558832;
	public static int resourceId7f0d01e9 = 2131558889;
	public static int resourceId7f0d0221 = 2131558945;
	public static int resourceId7f0d0268 = 2131559016;
	public static int resourceId7f0d01b1 = 2131558833;
	public static int resourceId7f0d01eb = 2131558891;
	public static int resourceId7f0d0222 = 2131558946;
	public static int resourceId7f0d0269 = 2131559017;
	public static int resourceId7f0d026a = 2131559018;
	public static int resourceId7f0d021f = 2131558943;
	public static int resourceId7f0d0263 = 2131559011;
	/**
	 * The regular pattern resumes here with eight-field runs, this one going from 0x7f0d0068 =
	 * 2131558504 up to 0x7f0d0262 = 2131559010.
	 */
	public static int resourceId7f0d0068 = 2131558504;
	public static int resourceId7f0d00b5 = 2131558581;
	public static int resourceId7f0d00ee = 2131558638;
	public static int resourceId7f0d0145 = 2131558725;
	public static int resourceId7f0d01ac = 2131558828;
	public static int resourceId7f0d01e5 = 2131558885;
	public static int resourceId7f0d021e = 2131558942;
	public static int resourceId7f0d0262 = 2131559010;
	public static int resourceId7f0d0067 = 2131558503;
	public static int resourceId7f0d00b4 = 2131558580;
	public static int resourceId7f0d00ed = 2131558637;
	/**
	 * 0x7f0d0142 = 2131558722 is three below 0x7f0d0145, so 0x7f0d0143 and 0x7f0d0144 have no
	 * field.
	 */
	public static int resourceId7f0d0142 = 2131558722;
	public static int resourceId7f0d01ab = 2131558827;
	public static int resourceId7f0d01e4 = 2131558884;
	public static int resourceId7f0d021d = 2131558941;
	public static int resourceId7f0d0261 = 2131559009;
	public static int resourceId7f0d0066 = 2131558502;
	/**
	 * 0x7f0d00b2 skips 0x7f0d00b3, and 0x7f0d021b five lines on skips 0x7f0d021c.
	 */
	public static int resourceId7f0d00b2 = 2131558578;
	public static int resourceId7f0d00ec = 2131558636;
	public static int resourceId7f0d0141 = 2131558721;
	public static int resourceId7f0d01aa = 2131558826;
	public static int resourceId7f0d01e3 = 2131558883;
	public static int resourceId7f0d021b = 2131558939;
	public static int resourceId7f0d0260 = 2131559008;
	public static int resourceId7f0d0065 = 2131558501;
	public static int resourceId7f0d00b1 = 2131558577;
	public static int resourceId7f0d00eb = 2131558635;
	public static int resourceId7f0d0140 = 2131558720;
	public static int resourceId7f0d01a9 = 2131558825;
	public static int resourceId7f0d01e2 = 2131558882;
	public static int resourceId7f0d021a = 2131558938;
	public static int resourceId7f0d025f = 2131559007;
	public static int resourceId7f0d0064 = 2131558500;
	public static int resourceId7f0d00b0 = 2131558576;
	public static int resourceId7f0d00ea = 2131558634;
	public static int resourceId7f0d013f = 2131558719;
	public static int resourceId7f0d01a8 = 2131558824;
	public static int resourceId7f0d01e1 = 2131558881;
	public static int resourceId7f0d0219 = 2131558937;
	public static int resourceId7f0d025e = 2131559006;
	public static int resourceId7f0d0063 = 2131558499;
	public static int resourceId7f0d00af = 2131558575;
	public static int resourceId7f0d00e9 = 2131558633;
	/**
	 * 0x7f0d012e = 2131558702 is 17 below 0x7f0d013f = 2131558719, so the sixteen values from
	 * 0x7f0d012f to 0x7f0d013e have no field.
	 */
	public static int resourceId7f0d012e = 2131558702;
	public static int resourceId7f0d01a7 = 2131558823;
	public static int resourceId7f0d01e0 = 2131558880;
	public static int resourceId7f0d0218 = 2131558936;
	public static int resourceId7f0d025d = 2131559005;
	/**
	 * The step from 0x7f0d0063 to 0x7f0d005f is 4, so several values in between have no field.
	 */
	public static int resourceId7f0d005f = 2131558495;
	public static int resourceId7f0d00ae = 2131558574;
	public static int resourceId7f0d00e6 = 2131558630;
	public static int resourceId7f0d012d = 2131558701;
	public static int resourceId7f0d01a6 = 2131558822;
	public static int resourceId7f0d01df = 2131558879;
	public static int resourceId7f0d0217 = 2131558935;
	public static int resourceId7f0d025c = 2131559004;
	public static int resourceId7f0d005e = 2131558494;
	public static int resourceId7f0d00ad = 2131558573;
	public static int resourceId7f0d00e5 = 2131558629;
	public static int resourceId7f0d012c = 2131558700;
	/**
	 * 0x7f0d0198 = 2131558808 sits 14 below 0x7f0d01a6 = 2131558822, and 0x7f0d0214 two lines on
	 * sits 3 below 0x7f0d0217.
	 */
	public static int resourceId7f0d0198 = 2131558808;
	public static int resourceId7f0d01de = 2131558878;
	public static int resourceId7f0d0214 = 2131558932;
	public static int resourceId7f0d025b = 2131559003;
	/**
	 * 0x7f0d005a = 2131558490 is four below 0x7f0d005e, so 0x7f0d005b to 0x7f0d005d are
	 * undeclared.
	 */
	public static int resourceId7f0d005a = 2131558490;
	public static int resourceId7f0d00ac = 2131558572;
	public static int resourceId7f0d00e4 = 2131558628;
	public static int resourceId7f0d012b = 2131558699;
	public static int resourceId7f0d0197 = 2131558807;
	public static int resourceId7f0d01dd = 2131558877;
	public static int resourceId7f0d0213 = 2131558931;
	/**
	 * 0x7f0d0253 = 2131558995 is 8 below 0x7f0d025b = 2131559003.
	 */
	public static int resourceId7f0d0253 = 2131558995;
	public static int resourceId7f0d0059 = 2131558489;
	public static int resourceId7f0d00ab = 2131558571;
	public static int resourceId7f0d00e2 = 2131558626;
	/**
	 * Two wide steps occur here: from 0x7f0d012b = 2131558699 down to 0x7f0d0122 = 2131558690 is
	 * 9, and from 0x7f0d0197 = 2131558807 down to 0x7f0d0174 = 2131558772 on the next line is 35.
	 */
	public static int resourceId7f0d0122 = 2131558690;
	public static int resourceId7f0d0174 = 2131558772;
	/**
	 * 0x7f0d01db = 2131558875 skips 0x7f0d01dc, and 0x7f0d0250 two lines on sits three below
	 * 0x7f0d0253.
	 */
	public static int resourceId7f0d01db = 2131558875;
	public static int resourceId7f0d0212 = 2131558930;
	public static int resourceId7f0d0250 = 2131558992;
	/**
	 * 0x7f0d0054 = 2131558400 + 84 = 2131558484. The values 0x7f0d0055 to 0x7f0d0059 are not all
	 * declared.
	 */
	public static int resourceId7f0d0054 = 2131558484;
	public static int resourceId7f0d00aa = 2131558570;
	public static int resourceId7f0d00e1 = 2131558625;
	public static int resourceId7f0d0121 = 2131558689;
	public static int resourceId7f0d0173 = 2131558771;
	public static int resourceId7f0d01da = 2131558874;
	public static int resourceId7f0d0211 = 2131558929;
	public static int resourceId7f0d024f = 2131558991;
	/**
	 * 0x7f0d0053 = 2131558483 is, in declaration order, the last field with a value under
	 * 0x7f0d0060.
	 */
	public static int resourceId7f0d0053 = 2131558483;
	public static int resourceId7f0d00a9 = 2131558569;
	public static int resourceId7f0d00e0 = 2131558624;
	public static int resourceId7f0d0120 = 2131558688;
	/**
	 * 0x7f0d0171 skips 0x7f0d0172, which lies one below the 0x7f0d0173 of the run above.
	 */
	public static int resourceId7f0d0171 = 2131558769;
	public static int resourceId7f0d01d9 = 2131558873;
	public static int resourceId7f0d0210 = 2131558928;
	public static int resourceId7f0d024e = 2131558990;
	/**
	 * From this line the runs have seven fields, starting at the 0x7f0d00a8 series. The lowest
	 * member of each earlier run is not repeated here.
	 */
	public static int resourceId7f0d00a8 = 2131558568;
	public static int resourceId7f0d00df = 2131558623;
	public static int resourceId7f0d011f = 2131558687;
	public static int resourceId7f0d0170 = 2131558768;
	public static int resourceId7f0d01d8 = 2131558872;
	public static int resourceId7f0d020f = 2131558927;
	public static int resourceId7f0d024d = 2131558989;
	/**
	 * Each seven-field run from here is one below the run before it in every column, for example
	 * 0x7f0d00a7 = 2131558567 against 0x7f0d00a8 = 2131558568, except where a column skips a
	 * value.
	 */
	public static int resourceId7f0d00a7 = 2131558567;
	public static int resourceId7f0d00de = 2131558622;
	public static int resourceId7f0d011e = 2131558686;
	public static int resourceId7f0d016f = 2131558767;
	public static int resourceId7f0d01d7 = 2131558871;
	public static int resourceId7f0d020e = 2131558926;
	public static int resourceId7f0d024c = 2131558988;
	public static int resourceId7f0d00a6 = 2131558566;
	public static int resourceId7f0d00dd = 2131558621;
	public static int resourceId7f0d011d = 2131558685;
	public static int resourceId7f0d016e = 2131558766;
	public static int resourceId7f0d01d6 = 2131558870;
	public static int resourceId7f0d020d = 2131558925;
	public static int resourceId7f0d024b = 2131558987;
	public static int resourceId7f0d00a5 = 2131558565;
	public static int resourceId7f0d00dc = 2131558620;
	public static int resourceId7f0d011c = 2131558684;
	public static int resourceId7f0d016d = 2131558765;
	public static int resourceId7f0d01d5 = 2131558869;
	public static int resourceId7f0d020c = 2131558924;
	public static int resourceId7f0d024a = 2131558986;
	public static int resourceId7f0d00a4 = 2131558564;
	public static int resourceId7f0d00db = 2131558619;
	public static int resourceId7f0d011b = 2131558683;
	public static int resourceId7f0d016c = 2131558764;
	public static int resourceId7f0d01d4 = 2131558868;
	public static int resourceId7f0d020b = 2131558923;
	public static int resourceId7f0d0249 = 2131558985;
	public static int resourceId7f0d00a3 = 2131558563;
	public static int resourceId7f0d00da = 2131558618;
	public static int resourceId7f0d011a = 2131558682;
	public static int resourceId7f0d016b = 2131558763;
	public static int resourceId7f0d01d3 = 2131558867;
	public static int resourceId7f0d020a = 2131558922;
	public static int resourceId7f0d0248 = 2131558984;
	public static int resourceId7f0d00a2 = 2131558562;
	public static int resourceId7f0d00d9 = 2131558617;
	public static int resourceId7f0d0119 = 2131558681;
	public static int resourceId7f0d016a = 2131558762;
	public static int resourceId7f0d01d2 = 2131558866;
	public static int resourceId7f0d0209 = 2131558921;
	public static int resourceId7f0d0247 = 2131558983;
	public static int resourceId7f0d00a1 = 2131558561;
	public static int resourceId7f0d00d8 = 2131558616;
	public static int resourceId7f0d0118 = 2131558680;
	public static int resourceId7f0d0169 = 2131558761;
	public static int resourceId7f0d01d1 = 2131558865;
	public static int resourceId7f0d0208 = 2131558920;
	public static int resourceId7f0d0246 = 2131558982;
	public static int resourceId7f0d00a0 = 2131558560;
	public static int resourceId7f0d00d7 = 2131558615;
	public static int resourceId7f0d0117 = 2131558679;
	public static int resourceId7f0d0168 = 2131558760;
	public static int resourceId7f0d01d0 = 2131558864;
	public static int resourceId7f0d0207 = 2131558919;
	public static int resourceId7f0d0245 = 2131558981;
	public static int resourceId7f0d009f = 2131558559;
	public static int resourceId7f0d00d6 = 2131558614;
	/**
	 * 0x7f0d0115 = 2131558677 is two below 0x7f0d0117, and 0x7f0d0166 on the next line is two
	 * below 0x7f0d0168, so 0x7f0d0116 and 0x7f0d0167 have no field.
	 */
	public static int resourceId7f0d0115 = 2131558677;
	public static int resourceId7f0d0166 = 2131558758;
	public static int resourceId7f0d01cf = 2131558863;
	public static int resourceId7f0d0206 = 2131558918;
	public static int resourceId7f0d0244 = 2131558980;
	public static int resourceId7f0d009e = 2131558558;
	public static int resourceId7f0d00d5 = 2131558613;
	public static int resourceId7f0d0114 = 2131558676;
	public static int resourceId7f0d0165 = 2131558757;
	/**
	 * 0x7f0d01cd = 2131558861 skips 0x7f0d01ce.
	 */
	public static int resourceId7f0d01cd = 2131558861;
	public static int resourceId7f0d0205 = 2131558917;
	public static int resourceId7f0d0243 = 2131558979;
	public static int resourceId7f0d009d = 2131558557;
	public static int resourceId7f0d00d4 = 2131558612;
	public static int resourceId7f0d0113 = 2131558675;
	public static int resourceId7f0d0164 = 2131558756;
	public static int resourceId7f0d01cc = 2131558860;
	public static int resourceId7f0d0204 = 2131558916;
	public static int resourceId7f0d0242 = 2131558978;
	public static int resourceId7f0d009c = 2131558556;
	public static int resourceId7f0d00d3 = 2131558611;
	public static int resourceId7f0d0112 = 2131558674;
	public static int resourceId7f0d0163 = 2131558755;
	public static int resourceId7f0d01cb = 2131558859;
	public static int resourceId7f0d0203 = 2131558915;
	public static int resourceId7f0d0241 = 2131558977;
	public static int resourceId7f0d009b = 2131558555;
	public static int resourceId7f0d00d2 = 2131558610;
	public static int resourceId7f0d0111 = 2131558673;
	public static int resourceId7f0d0162 = 2131558754;
	public static int resourceId7f0d01ca = 2131558858;
	public static int resourceId7f0d0202 = 2131558914;
	public static int resourceId7f0d0240 = 2131558976;
	public static int resourceId7f0d009a = 2131558554;
	public static int resourceId7f0d00d1 = 2131558609;
	public static int resourceId7f0d0110 = 2131558672;
	public static int resourceId7f0d0161 = 2131558753;
	public static int resourceId7f0d01c9 = 2131558857;
	public static int resourceId7f0d0201 = 2131558913;
	public static int resourceId7f0d023f = 2131558975;
	public static int resourceId7f0d0099 = 2131558553;
	public static int resourceId7f0d00d0 = 2131558608;
	public static int resourceId7f0d010f = 2131558671;
	public static int resourceId7f0d0160 = 2131558752;
	public static int resourceId7f0d01c8 = 2131558856;
	public static int resourceId7f0d0200 = 2131558912;
	/**
	 * 0x7f0d023b = 2131558971 is four below 0x7f0d023f = 2131558975, leaving 0x7f0d023c to
	 * 0x7f0d023e undeclared.
	 */
	public static int resourceId7f0d023b = 2131558971;
	public static int resourceId7f0d0098 = 2131558552;
	public static int resourceId7f0d00cf = 2131558607;
	public static int resourceId7f0d010e = 2131558670;
	public static int resourceId7f0d015f = 2131558751;
	public static int resourceId7f0d01c7 = 2131558855;
	public static int resourceId7f0d01ff = 2131558911;
	public static int resourceId7f0d023a = 2131558970;
	public static int resourceId7f0d0097 = 2131558551;
	public static int resourceId7f0d00ce = 2131558606;
	public static int resourceId7f0d010d = 2131558669;
	public static int resourceId7f0d015e = 2131558750;
	public static int resourceId7f0d01c6 = 2131558854;
	public static int resourceId7f0d01fe = 2131558910;
	public static int resourceId7f0d0239 = 2131558969;
	/**
	 * The first column drops from 0x7f0d0097 = 2131558551 to 0x7f0d0086 = 2131558534, a step of
	 * 17, so the sixteen values 0x7f0d0087 to 0x7f0d0096 have no field, while the other six
	 * columns still fall by one.
	 */
	public static int resourceId7f0d0086 = 2131558534;
	public static int resourceId7f0d00cd = 2131558605;
	public static int resourceId7f0d010c = 2131558668;
	public static int resourceId7f0d015d = 2131558749;
	public static int resourceId7f0d01c5 = 2131558853;
	public static int resourceId7f0d01fd = 2131558909;
	public static int resourceId7f0d0238 = 2131558968;
	public static int resourceId7f0d0085 = 2131558533;
	public static int resourceId7f0d00cc = 2131558604;
	/**
	 * 0x7f0d0107 = 2131558663 is five below 0x7f0d010c, so 0x7f0d0108 to 0x7f0d010b are absent,
	 * and 0x7f0d0105 in the next run then skips 0x7f0d0106.
	 */
	public static int resourceId7f0d0107 = 2131558663;
	public static int resourceId7f0d015c = 2131558748;
	public static int resourceId7f0d01c4 = 2131558852;
	public static int resourceId7f0d01fc = 2131558908;
	public static int resourceId7f0d0237 = 2131558967;
	public static int resourceId7f0d0084 = 2131558532;
	public static int resourceId7f0d00cb = 2131558603;
	public static int resourceId7f0d0105 = 2131558661;
	/**
	 * 0x7f0d015a = 2131558746 skips 0x7f0d015b.
	 */
	public static int resourceId7f0d015a = 2131558746;
	public static int resourceId7f0d01c3 = 2131558851;
	public static int resourceId7f0d01fb = 2131558907;
	public static int resourceId7f0d0236 = 2131558966;
	public static int resourceId7f0d0083 = 2131558531;
	public static int resourceId7f0d00ca = 2131558602;
	public static int resourceId7f0d0104 = 2131558660;
	public static int resourceId7f0d0159 = 2131558745;
	/**
	 * 0x7f0d01c1 = 2131558849 skips 0x7f0d01c2.
	 */
	public static int resourceId7f0d01c1 = 2131558849;
	public static int resourceId7f0d01fa = 2131558906;
	public static int resourceId7f0d0235 = 2131558965;
	public static int resourceId7f0d0082 = 2131558530;
	public static int resourceId7f0d00c9 = 2131558601;
	public static int resourceId7f0d0103 = 2131558659;
	public static int resourceId7f0d0158 = 2131558744;
	public static int resourceId7f0d01c0 = 2131558848;
	public static int resourceId7f0d01f9 = 2131558905;
	public static int resourceId7f0d0234 = 2131558964;
	public static int resourceId7f0d0081 = 2131558529;
	public static int resourceId7f0d00c8 = 2131558600;
	public static int resourceId7f0d0102 = 2131558658;
	public static int resourceId7f0d0157 = 2131558743;
	public static int resourceId7f0d01bf = 2131558847;
	public static int resourceId7f0d01f8 = 2131558904;
	public static int resourceId7f0d0233 = 2131558963;
	/**
	 * 0x7f0d00c6 and 0x7f0d0155 in this run skip 0x7f0d00c7 and 0x7f0d0156.
	 */
	public static int resourceId7f0d0080 = 2131558528;
	public static int resourceId7f0d00c6 = 2131558598;
	public static int resourceId7f0d0101 = 2131558657;
	public static int resourceId7f0d0155 = 2131558741;
	public static int resourceId7f0d01be = 2131558846;
	public static int resourceId7f0d01f7 = 2131558903;
	public static int resourceId7f0d0232 = 2131558962;
	/**
	 * 0x7f0d007f = 2131558400 + 127 = 2131558527. This is the last declared field. Values
	 * elsewhere in the class are both higher and lower.
	 */
	public static int resourceId7f0d007f = 2131558527;
	/**
	 * Every field of this final run is one above its counterpart in the run that opens the
	 * interleaved section and one below its counterpart in the run just above, for example
	 * 0x7f0d00c5 = 2131558597, which sits between 0x7f0d00c4 = 2131558596 and 0x7f0d00c6 =
	 * 2131558598.
	 */
	public static int resourceId7f0d00c5 = 2131558597;
	public static int resourceId7f0d0100 = 2131558656;
	public static int resourceId7f0d0154 = 2131558740;
	public static int resourceId7f0d01bd = 2131558845;
	public static int resourceId7f0d01f6 = 2131558902;
	public static int resourceId7f0d0231 = 2131558961;

	// GEN-START names read by callers, valued from the generated R
	public static int Y2 = R.layout.y2;
	/**
	 * Snake_case resource names become camelCase fields here, so achievementItem holds
	 * R.layout.achievement_item, while other entries such as dialog_confirm keep the resource name
	 * unchanged.
	 */
	public static int achievementItem = R.layout.achievement_item;
	public static int badgeItemLayout = R.layout.badge_item_layout;
	public static int bubbleLayout = R.layout.bubble_layout;
	public static int courseHeaderItem = R.layout.course_header_item;
	public static int courseListItem = R.layout.course_list_item;
	public static int daily_goal_graph_fragment = R.layout.daily_goal_graph_fragment;
	public static int dayItem = R.layout.day_item;
	public static int dialog_action = R.layout.dialog_action;
	public static int dialog_action_image_land = R.layout.dialog_action_image_land;
	public static int dialog_animated = R.layout.dialog_animated;
	/**
	 * Layouts.dialog_confirm holds the same R.layout.dialog_confirm in its own field, so
	 * reassigning one leaves the other unchanged.
	 */
	public static int dialog_confirm = R.layout.dialog_confirm;
	public static int dialog_html_page = R.layout.dialog_html_page;
	public static int dialog_loading = R.layout.dialog_loading;
	public static int dialog_simple = R.layout.dialog_simple;
	public static int downloadLoadingLayout = R.layout.download_loading_layout;
	public static int downloadProgressLayout = R.layout.download_progress_layout;
	public static int filterChoiceLayout = R.layout.filter_choice_layout;
	public static int findPairsCard = R.layout.find_pairs_card;
	public static int findPairsGame = R.layout.find_pairs_game;
	/**
	 * ASCII order puts fragmentExceptionsLearn ahead of fragment_exit_layout because the capital E
	 * sorts before the underscore.
	 */
	public static int fragmentExceptionsLearn = R.layout.fragment_exceptions_learn;
	public static int fragment_exit_layout = R.layout.fragment_exit_layout;
	public static int fragment_pltest_intro_layout = R.layout.fragment_pltest_intro_layout;
	public static int fragment_review = R.layout.fragment_review;
	public static int fragment_you = R.layout.fragment_you;
	public static int groupFragment = R.layout.group_fragment;
	public static int groupItem = R.layout.group_item;
	public static int groupOptionsDialog = R.layout.group_options_dialog;
	public static int item_letter = R.layout.item_letter;
	public static int item_review_subtopic = R.layout.item_review_subtopic;
	public static int item_review_topic = R.layout.item_review_topic;
	public static int k1 = R.layout.k1;
	public static int layout_first_or_current = R.layout.layout_first_or_current;
	public static int n = R.layout.n;
	/**
	 * nameEditDialog follows the shorter name above it, because a name that is a prefix of another
	 * sorts first.
	 */
	public static int nameEditDialog = R.layout.name_edit_dialog;
	public static int o1 = R.layout.o1;
	public static int optionItemLayout = R.layout.option_item_layout;
	public static int photoPickerDialog = R.layout.photo_picker_dialog;
	public static int profilePhotoLayout = R.layout.profile_photo_layout;
	public static int registerLayout = R.layout.register_layout;
	public static int resultDialogLayout = R.layout.result_dialog_layout;
	public static int shareChallengeLayout = R.layout.share_challenge_layout;
	public static int signInOptionsLayout = R.layout.sign_in_options_layout;
	public static int signUpOptionsLayout = R.layout.sign_up_options_layout;
	public static int stepItem = R.layout.step_item;
	/**
	 * writeArticleKeyboardLayout and writeArticleLayout hold two separate layouts,
	 * write_article_keyboard_layout and write_article_layout.
	 */
	public static int writeArticleKeyboardLayout = R.layout.write_article_keyboard_layout;
	public static int writeArticleLayout = R.layout.write_article_layout;
	// GEN-END
}
