package app.resources;

/**
 * Holds integer IDs as public static fields. Each name ends in the hexadecimal form of its own
 * value. For example, 0x7f0800ab is 2130706432 + 524288 + 171 = 2131230891. If a value is edited,
 * rename the field to match, or the name will no longer tell you the number. The class is abstract
 * only so it is never instantiated; it has no instance state.
 */
public abstract class ResourceIds {
    /**
     * The fields are not final. They are therefore not compile-time constants: the compiler does
     * not inline them into callers, and they cannot be used as case labels in a switch. Any code
     * may also reassign them at run time, and every reader will then see the new value.
     */
    public static int resourceId7f0800ab = 2131230891;
    /**
     * Every value here lies between 0x7f080000 and 0x7f08ffff, so the upper sixteen bits are
     * always 0x7f08. In the usual Android layout that prefix names the package and resource type,
     * and the low sixteen bits are the entry index. For example, 0x7f0800fe has entry 0x00fe,
     * which is 254.
     */
    public static int resourceId7f0800fe = 2131230974;
    public static int resourceId7f080235 = 2131231285;
    public static int resourceId7f08030b = 2131231499;
    public static int resourceId7f0803b5 = 2131231669;
    public static int resourceId7f08043b = 2131231803;
    /**
     * Declaration order follows no numeric sequence. Java initialises these fields in text order,
     * but no field reads another, so reordering lines changes nothing.
     */
    public static int resourceId7f0804c8 = 2131231944;
    /**
     * A field name can appear only once in a class, so adding an ID that already exists fails to
     * compile. Two different names holding the same number would compile, and nothing here would
     * catch it.
     */
    public static int resourceId7f0800ad = 2131230893;
    public static int resourceId7f080100 = 2131230976;
    public static int resourceId7f08023a = 2131231290;
    public static int resourceId7f08030d = 2131231501;
    public static int resourceId7f0803b9 = 2131231673;
    public static int resourceId7f08043c = 2131231804;
    public static int resourceId7f0804c9 = 2131231945;
    public static int resourceId7f0800ae = 2131230894;
    public static int resourceId7f080101 = 2131230977;
    public static int resourceId7f08023c = 2131231292;
    public static int resourceId7f08030e = 2131231502;
    public static int resourceId7f0803ba = 2131231674;
    public static int resourceId7f08043d = 2131231805;
    public static int resourceId7f0804cb = 2131231947;
    public static int resourceId7f0800af = 2131230895;
    public static int resourceId7f080104 = 2131230980;
    public static int resourceId7f080247 = 2131231303;
    public static int resourceId7f08032b = 2131231531;
    public static int resourceId7f0803bb = 2131231675;
    public static int resourceId7f08043e = 2131231806;
    public static int resourceId7f0804cc = 2131231948;
    public static int resourceId7f0800b0 = 2131230896;
    public static int resourceId7f080105 = 2131230981;
    public static int resourceId7f080248 = 2131231304;
    public static int resourceId7f080331 = 2131231537;
    public static int resourceId7f0803bc = 2131231676;
    public static int resourceId7f080440 = 2131231808;
    public static int resourceId7f0804d2 = 2131231954;
    public static int resourceId7f0800b2 = 2131230898;
    /**
     * Entries are sparse: 0x7f080105 is followed in value by 0x7f080132, with nothing in between.
     * Gaps in the numbering are expected and do not mean a field was lost.
     */
    public static int resourceId7f080132 = 2131231026;
    public static int resourceId7f08024f = 2131231311;
    public static int resourceId7f080332 = 2131231538;
    public static int resourceId7f0803be = 2131231678;
    public static int resourceId7f080441 = 2131231809;
    public static int resourceId7f0804e3 = 2131231971;
    public static int resourceId7f0800b3 = 2131230899;
    public static int resourceId7f080134 = 2131231028;
    public static int resourceId7f080250 = 2131231312;
    public static int resourceId7f080337 = 2131231543;
    public static int resourceId7f0803bf = 2131231679;
    public static int resourceId7f080442 = 2131231810;
    public static int resourceId7f0804e4 = 2131231972;
    public static int resourceId7f0800b4 = 2131230900;
    public static int resourceId7f080160 = 2131231072;
    public static int resourceId7f080251 = 2131231313;
    public static int resourceId7f080339 = 2131231545;
    public static int resourceId7f0803c4 = 2131231684;
    public static int resourceId7f080444 = 2131231812;
    public static int resourceId7f0804e6 = 2131231974;
    public static int resourceId7f0800b5 = 2131230901;
    public static int resourceId7f080162 = 2131231074;
    public static int resourceId7f080252 = 2131231314;
    public static int resourceId7f08033a = 2131231546;
    public static int resourceId7f0803cd = 2131231693;
    public static int resourceId7f080445 = 2131231813;
    public static int resourceId7f0804e7 = 2131231975;
    public static int resourceId7f0800b6 = 2131230902;
    public static int resourceId7f080163 = 2131231075;
    public static int resourceId7f080253 = 2131231315;
    public static int resourceId7f08033b = 2131231547;
    public static int resourceId7f0803d4 = 2131231700;
    public static int resourceId7f080446 = 2131231814;
    public static int resourceId7f0804e9 = 2131231977;
    public static int resourceId7f0800bb = 2131230907;
    public static int resourceId7f080165 = 2131231077;
    public static int resourceId7f080254 = 2131231316;
    public static int resourceId7f08033c = 2131231548;
    public static int resourceId7f0803d6 = 2131231702;
    public static int resourceId7f08044f = 2131231823;
    public static int resourceId7f0804eb = 2131231979;
    public static int resourceId7f0800be = 2131230910;
    public static int resourceId7f08019e = 2131231134;
    public static int resourceId7f080256 = 2131231318;
    public static int resourceId7f08033e = 2131231550;
    public static int resourceId7f0803ef = 2131231727;
    public static int resourceId7f080452 = 2131231826;
    public static int resourceId7f0804ef = 2131231983;
    public static int resourceId7f0800bf = 2131230911;
    public static int resourceId7f0801a0 = 2131231136;
    public static int resourceId7f080257 = 2131231319;
    public static int resourceId7f080341 = 2131231553;
    public static int resourceId7f0803f0 = 2131231728;
    public static int resourceId7f080453 = 2131231827;
    public static int resourceId7f0804f0 = 2131231984;
    public static int resourceId7f0800c0 = 2131230912;
    public static int resourceId7f0801a2 = 2131231138;
    public static int resourceId7f080258 = 2131231320;
    public static int resourceId7f080342 = 2131231554;
    public static int resourceId7f0803f1 = 2131231729;
    public static int resourceId7f080457 = 2131231831;
    public static int resourceId7f0804f4 = 2131231988;
    public static int resourceId7f0800c1 = 2131230913;
    public static int resourceId7f0801a4 = 2131231140;
    public static int resourceId7f080259 = 2131231321;
    public static int resourceId7f080343 = 2131231555;
    public static int resourceId7f0803f2 = 2131231730;
    public static int resourceId7f080458 = 2131231832;
    public static int resourceId7f0804f5 = 2131231989;
    public static int resourceId7f0800c2 = 2131230914;
    public static int resourceId7f0801a5 = 2131231141;
    public static int resourceId7f08025a = 2131231322;
    public static int resourceId7f080345 = 2131231557;
    public static int resourceId7f0803f3 = 2131231731;
    public static int resourceId7f08045a = 2131231834;
    public static int resourceId7f0804f6 = 2131231990;
    public static int resourceId7f0800c3 = 2131230915;
    public static int resourceId7f0801a8 = 2131231144;
    public static int resourceId7f08025b = 2131231323;
    public static int resourceId7f080346 = 2131231558;
    public static int resourceId7f0803f4 = 2131231732;
    public static int resourceId7f08045f = 2131231839;
    public static int resourceId7f0804f7 = 2131231991;
    public static int resourceId7f0800c4 = 2131230916;
    public static int resourceId7f0801a9 = 2131231145;
    public static int resourceId7f080262 = 2131231330;
    public static int resourceId7f080347 = 2131231559;
    public static int resourceId7f0803f5 = 2131231733;
    public static int resourceId7f080460 = 2131231840;
    public static int resourceId7f0804f8 = 2131231992;
    public static int resourceId7f0800c5 = 2131230917;
    public static int resourceId7f0801af = 2131231151;
    public static int resourceId7f080264 = 2131231332;
    public static int resourceId7f08034a = 2131231562;
    public static int resourceId7f0803f6 = 2131231734;
    public static int resourceId7f080461 = 2131231841;
    public static int resourceId7f0804f9 = 2131231993;
    public static int resourceId7f0800c6 = 2131230918;
    public static int resourceId7f0801b6 = 2131231158;
    public static int resourceId7f080265 = 2131231333;
    public static int resourceId7f08034b = 2131231563;
    public static int resourceId7f0803f7 = 2131231735;
    public static int resourceId7f080466 = 2131231846;
    public static int resourceId7f0804fa = 2131231994;
    public static int resourceId7f0800c7 = 2131230919;
    public static int resourceId7f0801f3 = 2131231219;
    public static int resourceId7f080268 = 2131231336;
    public static int resourceId7f08034c = 2131231564;
    public static int resourceId7f0803f8 = 2131231736;
    public static int resourceId7f080467 = 2131231847;
    public static int resourceId7f0804fb = 2131231995;
    public static int resourceId7f0800c8 = 2131230920;
    public static int resourceId7f080204 = 2131231236;
    public static int resourceId7f080269 = 2131231337;
    public static int resourceId7f08034d = 2131231565;
    public static int resourceId7f0803f9 = 2131231737;
    public static int resourceId7f080479 = 2131231865;
    public static int resourceId7f0804fe = 2131231998;
    public static int resourceId7f0800c9 = 2131230921;
    public static int resourceId7f080205 = 2131231237;
    public static int resourceId7f08026c = 2131231340;
    public static int resourceId7f08034e = 2131231566;
    public static int resourceId7f0803fa = 2131231738;
    public static int resourceId7f08047a = 2131231866;
    public static int resourceId7f0800ca = 2131230922;
    public static int resourceId7f080207 = 2131231239;
    public static int resourceId7f08026d = 2131231341;
    public static int resourceId7f08034f = 2131231567;
    public static int resourceId7f0803fb = 2131231739;
    public static int resourceId7f08047d = 2131231869;
    public static int resourceId7f0800cb = 2131230923;
    public static int resourceId7f080208 = 2131231240;
    public static int resourceId7f08026e = 2131231342;
    public static int resourceId7f080350 = 2131231568;
    public static int resourceId7f0803fc = 2131231740;
    public static int resourceId7f080482 = 2131231874;
    public static int resourceId7f0800cc = 2131230924;
    public static int resourceId7f08020c = 2131231244;
    public static int resourceId7f080270 = 2131231344;
    public static int resourceId7f080351 = 2131231569;
    public static int resourceId7f0803ff = 2131231743;
    public static int resourceId7f080484 = 2131231876;
    /**
     * The smallest value in the table is 0x7f08007c, which is 2131230844. It is declared here
     * rather than at the top, which confirms that position in the file carries no meaning.
     */
    public static int resourceId7f08007c = 2131230844;
    /**
     * Because the names encode the values, sorting the hexadecimal suffixes gives the same order
     * as sorting the decimal values. A search by either form will find the same field.
     */
    public static int resourceId7f0800cd = 2131230925;
    public static int resourceId7f08020d = 2131231245;
    public static int resourceId7f080271 = 2131231345;
    public static int resourceId7f080352 = 2131231570;
    public static int resourceId7f080400 = 2131231744;
    public static int resourceId7f080485 = 2131231877;
    public static int resourceId7f08007d = 2131230845;
    public static int resourceId7f0800ce = 2131230926;
    public static int resourceId7f08020e = 2131231246;
    public static int resourceId7f080273 = 2131231347;
    public static int resourceId7f080353 = 2131231571;
    public static int resourceId7f080403 = 2131231747;
    public static int resourceId7f080486 = 2131231878;
    public static int resourceId7f08007e = 2131230846;
    public static int resourceId7f0800cf = 2131230927;
    public static int resourceId7f08020f = 2131231247;
    public static int resourceId7f080274 = 2131231348;
    public static int resourceId7f080354 = 2131231572;
    public static int resourceId7f080404 = 2131231748;
    public static int resourceId7f080488 = 2131231880;
    public static int resourceId7f08007f = 2131230847;
    public static int resourceId7f0800d0 = 2131230928;
    public static int resourceId7f080210 = 2131231248;
    public static int resourceId7f080278 = 2131231352;
    public static int resourceId7f080355 = 2131231573;
    public static int resourceId7f080405 = 2131231749;
    public static int resourceId7f08048c = 2131231884;
    public static int resourceId7f080080 = 2131230848;
    public static int resourceId7f0800d1 = 2131230929;
    public static int resourceId7f080211 = 2131231249;
    public static int resourceId7f080279 = 2131231353;
    public static int resourceId7f080356 = 2131231574;
    public static int resourceId7f080408 = 2131231752;
    public static int resourceId7f080491 = 2131231889;
    public static int resourceId7f080081 = 2131230849;
    public static int resourceId7f0800d2 = 2131230930;
    public static int resourceId7f080212 = 2131231250;
    public static int resourceId7f08027a = 2131231354;
    public static int resourceId7f080357 = 2131231575;
    public static int resourceId7f080409 = 2131231753;
    public static int resourceId7f080493 = 2131231891;
    public static int resourceId7f08008d = 2131230861;
    public static int resourceId7f0800d3 = 2131230931;
    public static int resourceId7f080213 = 2131231251;
    public static int resourceId7f08027b = 2131231355;
    public static int resourceId7f080358 = 2131231576;
    public static int resourceId7f08040d = 2131231757;
    public static int resourceId7f080495 = 2131231893;
    public static int resourceId7f080094 = 2131230868;
    public static int resourceId7f0800d4 = 2131230932;
    public static int resourceId7f080214 = 2131231252;
    public static int resourceId7f080286 = 2131231366;
    public static int resourceId7f080359 = 2131231577;
    public static int resourceId7f080410 = 2131231760;
    public static int resourceId7f080498 = 2131231896;
    public static int resourceId7f080096 = 2131230870;
    public static int resourceId7f0800d5 = 2131230933;
    public static int resourceId7f080215 = 2131231253;
    public static int resourceId7f080288 = 2131231368;
    public static int resourceId7f08035d = 2131231581;
    public static int resourceId7f080411 = 2131231761;
    public static int resourceId7f080499 = 2131231897;
    public static int resourceId7f080097 = 2131230871;
    public static int resourceId7f0800d6 = 2131230934;
    public static int resourceId7f080216 = 2131231254;
    public static int resourceId7f080289 = 2131231369;
    public static int resourceId7f080369 = 2131231593;
    public static int resourceId7f080413 = 2131231763;
    public static int resourceId7f08049a = 2131231898;
    public static int resourceId7f08009a = 2131230874;
    public static int resourceId7f0800e1 = 2131230945;
    public static int resourceId7f080217 = 2131231255;
    public static int resourceId7f08028a = 2131231370;
    public static int resourceId7f080379 = 2131231609;
    public static int resourceId7f080416 = 2131231766;
    public static int resourceId7f0804a2 = 2131231906;
    public static int resourceId7f08009c = 2131230876;
    public static int resourceId7f0800e2 = 2131230946;
    public static int resourceId7f08021b = 2131231259;
    public static int resourceId7f08028d = 2131231373;
    public static int resourceId7f08037a = 2131231610;
    public static int resourceId7f080418 = 2131231768;
    public static int resourceId7f0804a3 = 2131231907;
    public static int resourceId7f08009d = 2131230877;
    public static int resourceId7f0800e3 = 2131230947;
    public static int resourceId7f08021c = 2131231260;
    public static int resourceId7f08028e = 2131231374;
    public static int resourceId7f08037b = 2131231611;
    public static int resourceId7f080419 = 2131231769;
    public static int resourceId7f0804a6 = 2131231910;
    public static int resourceId7f08009e = 2131230878;
    public static int resourceId7f0800e4 = 2131230948;
    public static int resourceId7f080225 = 2131231269;
    public static int resourceId7f0802e3 = 2131231459;
    public static int resourceId7f08037d = 2131231613;
    public static int resourceId7f08041a = 2131231770;
    public static int resourceId7f0804a7 = 2131231911;
    public static int resourceId7f08009f = 2131230879;
    public static int resourceId7f0800e5 = 2131230949;
    public static int resourceId7f080226 = 2131231270;
    public static int resourceId7f0802e4 = 2131231460;
    public static int resourceId7f08037e = 2131231614;
    public static int resourceId7f08041f = 2131231775;
    public static int resourceId7f0804a8 = 2131231912;
    public static int resourceId7f0800a0 = 2131230880;
    public static int resourceId7f0800e6 = 2131230950;
    public static int resourceId7f080227 = 2131231271;
    public static int resourceId7f0802e6 = 2131231462;
    public static int resourceId7f08037f = 2131231615;
    public static int resourceId7f080420 = 2131231776;
    public static int resourceId7f0804a9 = 2131231913;
    public static int resourceId7f0800a1 = 2131230881;
    public static int resourceId7f0800e7 = 2131230951;
    public static int resourceId7f080228 = 2131231272;
    public static int resourceId7f0802e7 = 2131231463;
    public static int resourceId7f080380 = 2131231616;
    public static int resourceId7f080422 = 2131231778;
    public static int resourceId7f0804ae = 2131231918;
    public static int resourceId7f0800a2 = 2131230882;
    public static int resourceId7f0800e8 = 2131230952;
    public static int resourceId7f080229 = 2131231273;
    public static int resourceId7f0802e8 = 2131231464;
    public static int resourceId7f080382 = 2131231618;
    public static int resourceId7f080423 = 2131231779;
    public static int resourceId7f0804b0 = 2131231920;
    public static int resourceId7f0800a3 = 2131230883;
    public static int resourceId7f0800e9 = 2131230953;
    public static int resourceId7f08022a = 2131231274;
    public static int resourceId7f0802ed = 2131231469;
    public static int resourceId7f080385 = 2131231621;
    public static int resourceId7f080424 = 2131231780;
    public static int resourceId7f0804b6 = 2131231926;
    public static int resourceId7f0800a4 = 2131230884;
    public static int resourceId7f0800ea = 2131230954;
    public static int resourceId7f08022b = 2131231275;
    public static int resourceId7f0802ef = 2131231471;
    public static int resourceId7f080386 = 2131231622;
    public static int resourceId7f080425 = 2131231781;
    public static int resourceId7f0804b7 = 2131231927;
    public static int resourceId7f0800a5 = 2131230885;
    public static int resourceId7f0800eb = 2131230955;
    public static int resourceId7f08022c = 2131231276;
    public static int resourceId7f0802f3 = 2131231475;
    public static int resourceId7f080387 = 2131231623;
    public static int resourceId7f08042b = 2131231787;
    public static int resourceId7f0804b8 = 2131231928;
    public static int resourceId7f0800a6 = 2131230886;
    public static int resourceId7f0800ec = 2131230956;
    public static int resourceId7f08022d = 2131231277;
    public static int resourceId7f0802f4 = 2131231476;
    public static int resourceId7f080388 = 2131231624;
    public static int resourceId7f080430 = 2131231792;
    public static int resourceId7f0804b9 = 2131231929;
    public static int resourceId7f0800a7 = 2131230887;
    public static int resourceId7f0800ed = 2131230957;
    public static int resourceId7f080230 = 2131231280;
    public static int resourceId7f0802f5 = 2131231477;
    public static int resourceId7f080389 = 2131231625;
    public static int resourceId7f080431 = 2131231793;
    public static int resourceId7f0804ba = 2131231930;
    public static int resourceId7f0800a8 = 2131230888;
    public static int resourceId7f0800f8 = 2131230968;
    public static int resourceId7f080231 = 2131231281;
    public static int resourceId7f0802fb = 2131231483;
    public static int resourceId7f08038a = 2131231626;
    public static int resourceId7f080432 = 2131231794;
    public static int resourceId7f0804c5 = 2131231941;
    public static int resourceId7f0800a9 = 2131230889;
    public static int resourceId7f0800f9 = 2131230969;
    public static int resourceId7f080232 = 2131231282;
    public static int resourceId7f0802fd = 2131231485;
    public static int resourceId7f08038d = 2131231629;
    public static int resourceId7f080433 = 2131231795;
    public static int resourceId7f0804c6 = 2131231942;
    public static int resourceId7f0800aa = 2131230890;
    public static int resourceId7f0800fc = 2131230972;
    public static int resourceId7f080233 = 2131231283;
    public static int resourceId7f080304 = 2131231492;
    public static int resourceId7f0803b3 = 2131231667;
    public static int resourceId7f080436 = 2131231798;
    /**
     * The largest value is 0x7f0804fe, declared earlier, which is 2131231998, or entry 1278.
     * Nothing here enforces a bound, but an entry above 0xffff would carry into the type byte and
     * change the 0x7f08 prefix.
     */
    public static int resourceId7f0804c7 = 2131231943;
}
