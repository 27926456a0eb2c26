/*
 * Looks a country up by scanning TABLE in order and wraps the found two-letter code in a new
 * MobileNetworkCode, or gives null. Only the first three characters of the operator string are
 * used.
 */
package com.nhn.android.search.stats.abroadlogging;

/**
 * The country of a mobile network, found by the mobile country code (the first three digits of
 * the network operator, e.g. "45005" is "kr").
 */
class MobileNetworkCode {

    /** MCC followed by the lower-case ISO country code. */
    private static final String[] TABLE = {
            "202gr", "204nl", "206be", "208fr", "212mc", "213ad", "214es", "216hu", "218ba",
            "219hr", "220rs", "222it", "226ro", "228ch", "230cz", "231sk", "232at", "234gb",
            "235gb", "238dk", "240se", "242no", "244fi", "246lt", "247lv", "248ee", "250ru",
            "255ua", "257by", "259md", "260pl", "262de", "266gi", "268pt", "270lu", "272ie",
            "274is", "276al", "278mt", "280cy", "282ge", "283am", "284bg", "286tr", "288fo",
            "290gl", "293si", "294mk", "295li", "297me", "302ca", "310us", "311us", "312us",
            "313us", "316us", "330pr", "334mx", "338jm", "342bb", "344ag", "346ky", "348vg",
            "350bm", "352gd", "356kn", "358lc", "360vc", "364bs", "366dm", "368cu", "370do",
            "372ht", "374tt", "400az", "401kz", "402bt", "404in", "405in", "410pk", "412af",
            "413lk", "414mm", "415lb", "416jo", "417sy", "418iq", "419kw", "420sa", "421ye",
            "422om", "424ae", "425il", "426bh", "427qa", "428mn", "429np", "430ae", "431ae",
            "432ir", "434uz", "436tj", "437kg", "438tm", "440jp", "441jp", "450kr", "452vn",
            "454hk", "455mo", "456kh", "457la", "460cn", "461cn", "466tw", "467kp", "470bd",
            "472mv", "502my", "505au", "510id", "514tl", "515ph", "520th", "525sg", "528bn",
            "530nz", "537pg", "539to", "540sb", "541vu", "542fj", "602eg", "603dz", "604ma",
            "605tn", "606ly", "607gm", "608sn", "609mr", "610ml", "611gn", "612ci", "613bf",
            "614ne", "615tg", "616bj", "617mu", "618lr", "619sl", "620gh", "621ng", "622td",
            "623cf", "624cm", "625cv", "626st", "627gq", "628ga", "629cg", "630cd", "631ao",
            "633sc", "634sd", "635rw", "636et", "637so", "638dj", "639ke", "640tz", "641ug",
            "642bi", "643mz", "645zm", "646mg", "647re", "648zw", "649na", "650mw", "651ls",
            "652bw", "653sz", "654km", "655za", "702bz", "704gt", "706sv", "708hn", "710ni",
            "712cr", "714pa", "716pe", "722ar", "724br", "730cl", "732co", "734ve", "736bo",
            "738gy", "740ec", "744py", "746sr", "748uy"
    };

    /**
     * The letters after the three-digit prefix of the matched entry.
     */
    private final String countryCode;

    private MobileNetworkCode(String countryCode) {
        this.countryCode = countryCode;
    }

    String getCountryCode() {
        return countryCode;
    }

    /**
     * Null when the operator is empty, too short or of an unlisted country.
     */
    static MobileNetworkCode find(String networkOperator) {
        // Fewer than three characters cannot hold a country prefix.
        if (networkOperator == null || networkOperator.length() < 3) {
            return null;
        }
        // "45005" gives "450" and "310260" gives "310".
        String mcc = networkOperator.substring(0, 3);
        for (String entry : TABLE) {
            // Each entry's digits run into letters, so a three-character prefix only matches an
            // entry with that exact prefix; a non-numeric prefix matches none.
            if (entry.startsWith(mcc)) {
                // For the entry "450kr" this gives "kr".
                return new MobileNetworkCode(entry.substring(3));
            }
        }
        return null;
    }
}
