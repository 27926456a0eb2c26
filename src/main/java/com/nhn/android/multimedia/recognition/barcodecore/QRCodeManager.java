/*
 * Turns the decoded text of a QR code into a list of typed QRCodeData items, and opens links
 * through view intents. parse(String) looks for vCard blocks first, then MECard blocks only if no
 * vCard was found. Each block's span is recorded, and its fields are split out with key patterns
 * from the vCard and MECard pattern classes. When neither kind is present, the generic parse
 * helper runs a fixed sequence of passes: mailto, bare e-mail, market link, web URL, geo, sms/mms
 * and tel. All passes share one list of consumed index ranges, so a later pass cannot claim text
 * an earlier pass took. A MEMO item holding the whole text is appended when nothing was found, or
 * when the single item found is not the whole text.
 */
package com.nhn.android.multimedia.recognition.barcodecore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.nhn.android.baseapi.NPair;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static; the only state is what callers pass in, chiefly the result list and
 * range list threaded through the parse methods.
 */
public class QRCodeManager {
    
    /**
     * Type codes stored in QRCodeData.mType. Of these, only TYPE_NAME and TYPE_URL change how a
     * field value is cleaned, and TYPE_MEMO marks the whole-text fallback item.
     */
    public static final int TYPE_URL = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_NAME = 3;
    public static final int TYPE_ORGANIZATION = 4;
    public static final int TYPE_TITLE = 5;
    public static final int TYPE_TEL_CELL = 6;
    public static final int TYPE_TEL_WORK = 7;
    public static final int TYPE_TEL_HOME = 8;
    public static final int TYPE_TEL = 9;
    public static final int TYPE_MEMO = 10;
    public static final int TYPE_GEO = 11;
    public static final int TYPE_MARKET = 12;

    /**
     * Returns the text after the first colon with trailing unescaped semicolons removed, or null
     * when nothing is left. Semicolons are dropped one at a time while another semicolon precedes
     * them; then the last one is dropped and the loop stops. So "N:Doe;;" (start 2, end 7) goes to
     * end 6, then end 5, giving "Doe". With no colon, indexOf gives -1 and the value starts at
     * index 0.
     */
    static String getMECardFieldValue(final String s) {
        int start = 1 + s.indexOf(':');
        int end = s.length();
        // The start + 1 < end guard keeps end - 2 at or after the value's first character. A
        // semicolon preceded by a backslash ends the loop and stays in the value.
        while (start + 1 < end && s.charAt(end - 1) == ';' && s.charAt(end - 2) != '\\') {
            if (s.charAt(end - 2) != ';') {
                --end;
                break;
            }
            --end;
        }
        String ret = null;
        if (start < end)
            ret = s.substring(start, end);
        return ret;
    }

    static String getVCardFieldURLValue(final String s) {

        String ret = null;
        String ss = s.toLowerCase();
        String rePattern_VCard_URL = "<[^<>]*value=\"?((https?|ftp):\\/\\/([0-9a-zA-Z-]+(:[0-9a-zA-Z-]*)?@)?"
                + "[\uac00-\ud7a30-9a-zA-Z-]+(\\.[\uac00-\ud7a30-9a-zA-Z-]+)*:?[0-9]*"
                + "((/|\\?)[^ \n\r]*)*)|(((www|WWW)\\.)"
                + "[\uac00-\ud7a30-9a-zA-Z-]+(\\.[\uac00-\ud7a30-9a-zA-Z-]+)*:?[0-9]*"
                + "((/|\\?)[^ \n\r]*)*)|(([0-9a-zA-Z-]+\\.)+"
                + "(biz|com|info|name|net|org|pro|aero|asia|cat|coop|edu|gov|int|jobs|mil|mobi|museum|tel|travel|ero|gov|post|geo|cym|arpa|ac|ad|ae|af|ag|ai|al|am|an|ao|aq|ar|as|at|au|aw|ax|az|ba|bb|bd|be|bf|bg|bh|bi|bj|bm|bn|bo|br|bs|bt|bw|by|bz|ca|cc|cd|cf|cg|ch|ci|ck|cl|cm|cn|co|cr|cu|cv|cx|cy|cz|de|dj|dk|dm|do|dz|ec|ee|eg|er|es|et|eu|fi|fj|fk|fm|fo|fr|ga|gd|ge|gf|gg|gh|gi|gl|gm|gn|gp|gq|gr|gs|gt|gu|gwgy|hk|hm|hn|hr|ht|hu|id|ie|il|im|in|io|iq|ir|is|it|je|jm|jo|jp|ke|kg|kh|ki|km|kn|kr|kw|ky|kz|la|lb|lc|li|lk|lr|ls|lt|lu|lv|ly|ma|mc|me|md|mg|mh|mk|ml|mm|mn|mo|mp|mq|mr|ms|mt|mu|mv|mw|mx|mt|mz|na|nc|ne|nf|ng|ni|nl|no|np|nr|nu|nz|om|mpa|pe|pf|pg|p|pk|pl|pn|pr|ps|pt|pw|py|qa|re|ro|rs|ru|rw|sa|sb|sc|sd|se|sg|sh|sk|sl|sm|sn|sr|st|sv|sy|sz|tc|td|tf|tg|th|tj|tk|tl|tm|tn|to|tr|tt|tv|tw|tz|ua|ug|uk|us|uy|uz|va|vc|ve|vg|vi|vn|wf|ws|ye|za|zm|zw)"
                + "((/|\\?)[^ \n\r]*)*)";
        Pattern p_vcard_value = Pattern.compile(rePattern_VCard_URL);
        Matcher m = p_vcard_value.matcher(ss);
        if (m != null && m.find()) {
            // Indices from the lowercase copy are applied to the original, which relies on
            // lowering keeping every character in place.
            String value = s.substring(m.start(), m.end());
            int valuestart = value.toLowerCase().indexOf("value=");
            if (valuestart >= 0) {
                value = value.substring(value.toLowerCase().indexOf("value="));

                String valueUrl_without_quote = null;
                String rePattern_VCard_value = ""

                        + "((https?|ftp):\\/\\/([0-9a-zA-Z-]+(:[0-9a-zA-Z-]*)?@)?"
                        + "[\uac00-\ud7a30-9a-zA-Z-]+(\\.[\uac00-\ud7a30-9a-zA-Z-]+)*:?[0-9]*"
                        + "((/|\\?)[^ \n\r]*)*)" + "|"

                        + "(((www|WWW)\\.)"
                        + "[\uac00-\ud7a30-9a-zA-Z-]+(\\.[\uac00-\ud7a30-9a-zA-Z-]+)*:?[0-9]*"
                        + "((/|\\?)[^ \n\r]*)*)" + "|"

                        + "(([0-9a-zA-Z-]+\\.)+"
                        + "(biz|com|info|name|net|org|pro|aero|asia|cat|coop|edu|gov|int|jobs|mil|mobi|museum|tel|travel|ero|gov|post|geo|cym|arpa|ac|ad|ae|af|ag|ai|al|am|an|ao|aq|ar|as|at|au|aw|ax|az|ba|bb|bd|be|bf|bg|bh|bi|bj|bm|bn|bo|br|bs|bt|bw|by|bz|ca|cc|cd|cf|cg|ch|ci|ck|cl|cm|cn|co|cr|cu|cv|cx|cy|cz|de|dj|dk|dm|do|dz|ec|ee|eg|er|es|et|eu|fi|fj|fk|fm|fo|fr|ga|gd|ge|gf|gg|gh|gi|gl|gm|gn|gp|gq|gr|gs|gt|gu|gwgy|hk|hm|hn|hr|ht|hu|id|ie|il|im|in|io|iq|ir|is|it|je|jm|jo|jp|ke|kg|kh|ki|km|kn|kr|kw|ky|kz|la|lb|lc|li|lk|lr|ls|lt|lu|lv|ly|ma|mc|me|md|mg|mh|mk|ml|mm|mn|mo|mp|mq|mr|ms|mt|mu|mv|mw|mx|mt|mz|na|nc|ne|nf|ng|ni|nl|no|np|nr|nu|nz|om|mpa|pe|pf|pg|p|pk|pl|pn|pr|ps|pt|pw|py|qa|re|ro|rs|ru|rw|sa|sb|sc|sd|se|sg|sh|sk|sl|sm|sn|sr|st|sv|sy|sz|tc|td|tf|tg|th|tj|tk|tl|tm|tn|to|tr|tt|tv|tw|tz|ua|ug|uk|us|uy|uz|va|vc|ve|vg|vi|vn|wf|ws|ye|za|zm|zw)"
                        + "((/|\\?)[^ \n\r]*)*)";


                Pattern p = Pattern.compile(rePattern_VCard_value);

                m = p.matcher(value.toLowerCase());
                if (m != null && m.find())
                    valueUrl_without_quote = value.substring(m.start(), m.end());
                ret = valueUrl_without_quote;
            }
        }

        return ret;
    }

    /**
     * Returns the text after the first colon, with trailing line breaks removed and repeated
     * trailing ; or : separators trimmed, or null when empty. A separator is dropped only when the
     * character before it is ;, : or a space, so at least one trailing separator stays. For
     * example, "N:Doe;John;;;" (start 2, end 13) stops at end 11 and yields "Doe;John;".
     */
    static String getVCardFieldValue(final String s) {
        int start = 1 + s.indexOf(':');
        int end = s.length();
        while (start + 1 < end) {
            char tmp = s.charAt(end - 1);
            if (tmp == '\n' || tmp == '\r'){
                --end;
            } else if (tmp == ';' || tmp == ':'){
                if (s.charAt(end - 2) == ';' || s.charAt(end - 2) == ':' || s.charAt(end - 2) == ' ') {
                    --end;
                } else  {
                    break;
                }
            } else {
                break;
            }
        }
        String ret = null;
        if (start < end)
            ret = s.substring(start, end);
        return ret;
    }

    /**
     * Runs one pattern over the lowercase text srcStr and turns each accepted match into a
     * QRCodeData of the given type. The value is sliced from sourceStr at the same indices, so the
     * two strings must line up index for index. Matches that overlap a recorded range are dropped,
     * and accepted ones are added to the range list so later passes skip them. Returns the number
     * of items added, which stays 0 when no range list is given.
     */
    static int parse(ArrayList<QRCodeData> result, ArrayList<NPair<Integer, Integer>> alreadyParsedRanges, int type,
            Pattern pattern, String sourceStr, String srcStr, boolean check_white, String pre_regex) {
        int count = 0;

        Matcher m = pattern.matcher(srcStr);

        if (m != null) {
            while (m.find()) {
                if (check_white) {
                    // The match must be delimited by whitespace or punctuation on both sides
                    if (m.start() != 0 && !" \t\r\n:;,.()".contains(sourceStr.subSequence(m.start() - 1, m.start())))
                        continue;
                    // A match reaching the end of the text needs no following delimiter; otherwise
                    // the single character after it is tested.
                    if (m.end() != sourceStr.length()
                            && !" \t\r\n:;,.()".contains(sourceStr.subSequence(m.end(), m.end() + 1)))
                        continue;
                }

                String matcherStr = null;
                switch (type) {
                case TYPE_URL:
                    matcherStr = sourceStr.substring(m.start(), m.end());
                    break;
                case TYPE_TEL:
                    matcherStr = sourceStr.substring(m.start(), m.end());
                    break;
                case TYPE_EMAIL:
                    matcherStr = sourceStr.substring(m.start(), m.end());
                    break;
                default:
                    matcherStr = sourceStr.substring(m.start(), m.end());
                    break;
                }

                if (pre_regex != null) {
                    Matcher mm = Pattern.compile(pre_regex).matcher(matcherStr.toLowerCase());
                    if (mm != null && mm.find()) {
                        matcherStr = matcherStr.substring(mm.end());
                    }
                }
                // Check pos.
                boolean posValid = true;
                if (alreadyParsedRanges != null) {
                    for (final NPair<Integer, Integer> nr : alreadyParsedRanges) {
                        // Ranges are half-open [first, second); two spans overlap when each starts
                        // before the other ends, so [0,5) and [5,9) do not clash.
                        if (nr.first < m.end() && m.start() < nr.second) {
                            posValid = false;
                            break;
                        }
                    }
                }

                if (posValid) {
                    QRCodeData data = new QRCodeData(type, matcherStr);
                    result.add(data);

                    // Exclude this part from next parse target.
                    if (alreadyParsedRanges != null) {
                        // The full match span is recorded, including any prefix removed by
                        // pre_regex.
                        alreadyParsedRanges.add(new NPair<Integer, Integer>(m.start(), m.end()));
                        ++count;
                    }

                }
            }
        }

        return count;
    }

    /**
     * Never returns an empty list: when nothing was found, including after an exception, the whole
     * source text comes back as one TYPE_MEMO item.
     */
    public static ArrayList<QRCodeData> parse(String srcBarcodeStr) {
        final ArrayList<QRCodeData> result = new ArrayList<QRCodeManager.QRCodeData>();
        final ArrayList<NPair<Integer, Integer>> alreadyParsedRanges = new ArrayList<NPair<Integer, Integer>>();

        boolean exactly1QRCodeDataAndSameWithSourceStr = true;
        try {
            final String lowerStr = srcBarcodeStr.toLowerCase();

            // VCard, MECard
            if (parseVCard(result, alreadyParsedRanges, srcBarcodeStr, lowerStr) <= 0
                    && parseMECard(result, alreadyParsedRanges, srcBarcodeStr, lowerStr) <= 0) {

                // TYPE_EMAIL
                parse(result, alreadyParsedRanges, TYPE_EMAIL, Pattern.compile("(mailto:)[^:; ]+"), srcBarcodeStr,
                        lowerStr, false, "mailto:");
                // Anchored with ^ and given no MULTILINE flag, so a bare address is found only at
                // the very start of the text.
                parse(result, alreadyParsedRanges, TYPE_EMAIL,
                        Pattern.compile("^([-0-9a-zA-Z.!#$%&'*+/=?_{|}^]|(\\\"[^\\\"]*\\\"))+@[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)*"),
                        srcBarcodeStr, lowerStr, true, null);
                // Market links and e-mail run before the WEB_URL pass, so any URL match inside
                // their recorded spans is dropped by the overlap check.
                parse(result, alreadyParsedRanges, TYPE_MARKET,
                        Pattern.compile("(market://(details|search|apps)\\?*\\S+)"), srcBarcodeStr, lowerStr, true, null);

                // TYPE_URL
                parse(result, alreadyParsedRanges, TYPE_URL, Patterns.WEB_URL, srcBarcodeStr, lowerStr, false, null);

                // Needs a geo: prefix followed by two signed decimals separated by a comma with
                // optional spaces, such as geo:37.5,127.0. The prefix stays in the stored text
                // because no pre_regex is given.
                parse(result, alreadyParsedRanges, TYPE_GEO, Pattern.compile("(geo):-?[0-9]+\\.?[0-9]* *, *-?[0-9]+\\.?[0-9]*"),
                        srcBarcodeStr, lowerStr, false, null);

                // TYPE_TEL
                parse(result, alreadyParsedRanges, TYPE_TEL, Pattern.compile("((sms|mms)(to)?:[0-9\\.-]+)"),
                        srcBarcodeStr, lowerStr, false, "(sms|mms)(to)?:");
                // tel: links must be bounded by delimiters; the value is everything up to the next
                // whitespace, with tel: removed.
                parse(result, alreadyParsedRanges, TYPE_TEL, Pattern.compile("tel:[^ \t\n\r]+"), srcBarcodeStr,
                        lowerStr, true, "tel:");

                if (result.size() == 1 && !result.get(0).mString.trim().equals(srcBarcodeStr.trim())) {
                    exactly1QRCodeDataAndSameWithSourceStr = false;
                }
            }
        } catch (final Exception e) {
            // An exception here leaves whatever was collected and falls through to the memo rule.
            // Examples are a null source, or text shorter than two characters reaching the MECard
            // suffix check.
            e.printStackTrace();
        }

        if (result.size() == 0 || !exactly1QRCodeDataAndSameWithSourceStr) {
            result.add(new QRCodeData(TYPE_MEMO, srcBarcodeStr));
        }

        return result;
    }

    /**
     * Finds MECARD: blocks, records each block's span and emits one item per field match. The
     * greedy .*; runs to the last semicolon on the line, since . does not cross line breaks.
     * Returns the number of blocks recorded, which decides in parse(String) whether the generic
     * passes run.
     */
    static int parseMECard(ArrayList<QRCodeData> result, ArrayList<NPair<Integer, Integer>> alreadyParsedRanges,
            String orgStr, String lowerStr) {
        int count = 0;
        Pattern p_mecard = Pattern.compile("[ ;:]*mecard:.*;");

        // Unless the text already ends in ;;, one semicolon is appended to both copies so their
        // lengths stay equal. For example, "MECARD:N:Doe;" becomes "MECARD:N:Doe;;" and gains the
        // terminator the next step looks for.
        if (!lowerStr.substring(lowerStr.length() - 2, lowerStr.length()).equalsIgnoreCase(";;")) {
            lowerStr += ";";
            orgStr += ";";
        }

        Matcher m = p_mecard.matcher(lowerStr);
        if (m != null) {
            while (m.find()) {
                int start_end_index = m.start();
                int end_filed_index = m.end();
                String mecardStr = m.group();

                // A block counts only if it contains ;; after a character other than a backslash;
                // otherwise it is skipped with no range and no count.
                Pattern termination_patternFieldAlt = Pattern.compile("[^\\\\];;");

                Matcher mTerm = termination_patternFieldAlt.matcher(mecardStr);
                if (!mTerm.find()) {
                    continue;
                }

                String terminationPart = mTerm.group();

                // The second find succeeds only when the terminator occurs twice; the block is
                // then cut just after its first occurrence, and otherwise it keeps the greedy
                // match end.
                if (mTerm != null && mecardStr != null && terminationPart != null && mTerm.find()) {
                    int i = mecardStr.indexOf(terminationPart);
                    end_filed_index = start_end_index + i + terminationPart.length();
                }

                alreadyParsedRanges.add(new NPair<Integer, Integer>(start_end_index, end_filed_index));
                ++count;

                // sources of matched part
                String mecardStr_Source = orgStr.substring(start_end_index, end_filed_index);
                // Fields are located in the lowercase copy but read from the original-case slice,
                // so key case does not matter.
                String mecardStr_ToLow = mecardStr_Source.toLowerCase();

                // Parse Each Field
                for (final NPair<Integer, String> mecardParam : QRCodeDataMECardPattern.PARAMS) {
                    Pattern pattern = Pattern.compile(QRCodeDataMECardPattern.getFieldPattern(mecardParam.second));
                    Matcher mm = pattern.matcher(mecardStr_ToLow);
                    if (mm == null)
                        continue;
                    while (mm.find()) {
                        String matcherField = mecardStr_Source.substring(mm.start(), mm.end());
                        parseMECardFieldValue(result, mecardParam.first, matcherField);
                    }

                }

            }
        }

        return count;
    }

    /**
     * Cleans one matched field and adds it to result, returning whether an item was added; any
     * exception yields false with nothing added. The leading MECARD: or colon is removed first
     * because getMECardFieldValue takes the text after the first colon. Without this,
     * "MECARD:N:Doe;" would come out as "N:Doe".
     */
    static boolean parseMECardFieldValue(ArrayList<QRCodeData> result, int type, String part_of_MECard_URL_filed_value) {

        boolean bRet = false;
        try {
            if (part_of_MECard_URL_filed_value.toLowerCase().startsWith("mecard:")) {
                part_of_MECard_URL_filed_value = part_of_MECard_URL_filed_value.substring("mecard:".length());
            } else if (part_of_MECard_URL_filed_value.startsWith(":")) {
                part_of_MECard_URL_filed_value = part_of_MECard_URL_filed_value.substring(1);
            }

            String mecardStrFiledValue = getMECardFieldValue(part_of_MECard_URL_filed_value);
            if (mecardStrFiledValue != null && mecardStrFiledValue != null) {
                if (type == TYPE_NAME) {
                    // Commas in names become spaces, so "Doe,John" turns into "Doe John".
                    mecardStrFiledValue = mecardStrFiledValue.replace(',', ' ');
                }

                // Unescaping runs after the trailing separators are trimmed, so an escaped final
                // semicolon survives as a literal one.
                mecardStrFiledValue = mecardStrFiledValue.replace("\\;", ";");
                mecardStrFiledValue = mecardStrFiledValue.replace("\\:", ":");

                QRCodeData data = new QRCodeData(type, mecardStrFiledValue);
                result.add(data);
                bRet = true;
            }
        } catch (final Exception e) {

            bRet = false;
        }
        return bRet;
    }

    /**
     * Each BEGIN:VCARD to END:VCARD block found in the lowercase text is recorded as a consumed
     * range, and its fields are matched with the vCard key patterns. The repetition is greedy and
     * crosses line breaks, so several cards in one text form a single block from the first BEGIN
     * to the last END. Returns the number of blocks.
     */
    static int parseVCard(ArrayList<QRCodeData> result, ArrayList<NPair<Integer, Integer>> alreadyParsedRanges, String orgStr,
            String lowerStr) {
        int count = 0;
        Pattern p_vcard = Pattern.compile("begin:vcard(.|\n|\r)*(\n|\r)+end:vcard");
        Matcher mm = p_vcard.matcher(lowerStr);
        if (mm != null) {
            while (mm.find()) {
                alreadyParsedRanges.add(new NPair<Integer, Integer>(mm.start(), mm.end()));
                ++count;

                String vcardStrField = orgStr.substring(mm.start(), mm.end());
                String vcardStr = mm.group();

                // Each VCard Entry Field by Regex Search
                for (final NPair<Integer, String> vcardParam : QRCodeDataVCardPattern.PARAMS) {
                    Pattern pattern = Pattern.compile(QRCodeDataVCardPattern.getFieldPattern(vcardParam.second));
                    // Keys are matched on the lowercase block and values sliced from the original
                    // block; both start at mm.start(), so they share indices.
                    Matcher m = pattern.matcher(vcardStr);
                    if (m == null)
                        continue;
                    while (m.find()) {
                        String matcherStr = vcardStrField.substring(m.start(), m.end());

                        parseVCardFieldValue(result, vcardParam.first, matcherStr);
                    }

                }

            }
        }

        return count;
    }

    /**
     * URL fields try the value= extraction first and fall back to the plain field value when it
     * yields null; other types use the plain value directly. Names have ; turned into spaces, so
     * "Doe;John;" becomes "Doe John ". Returns whether an item was added; any exception yields
     * false.
     */
    static boolean parseVCardFieldValue(ArrayList<QRCodeData> result, int type, String vcard_field_value) {

        boolean bRet = false;

        try {
            String matcherField = null;

            if (type == TYPE_URL) {
                matcherField = getVCardFieldURLValue(vcard_field_value);
            }

            if (matcherField == null)
                matcherField = getVCardFieldValue(vcard_field_value);

            if (matcherField != null) {
                if (type == TYPE_NAME)
                    matcherField = matcherField.replace(';', ' ');

            }

            if (matcherField != null) {
                matcherField = matcherField.replace("\\;", ";");
                matcherField = matcherField.replace("\\:", ":");

                QRCodeData data = new QRCodeData(type, matcherField);
                result.add(data);

                bRet = true;
            }
        } catch (final Exception e) {
            bRet = false;
        }

        return bRet;
    }

    static final String KAKAO_PACKAGE = "com.kakao.talk";
    static final String LINE_PACKAGE = "jp.naver.line.android";

    /**
     * Opens the link in the app that takes it; false when none does.
     */
    static boolean launchApp(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Required when starting an activity from a context that is not an Activity, such as
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // This covers ActivityNotFoundException, for example, when no installed app handles
            // the URI.
            return false;
        }
    }

    /**
     * Opens the store details page for the package; the launch result is dropped, so callers
     * cannot tell whether a store app handled it.
     */
    static void installApp(Context context, String packageName) {
        launchApp(context, "market://details?id=" + packageName);
    }

    /**
     * The link is passed on unchanged; nothing here checks which app ends up handling it.
     */
    public static boolean launchKakao(Context context, String link) {
        return launchApp(context, link);
    }

    public static void installKakao(Context context) {
        installApp(context, KAKAO_PACKAGE);
    }

    /**
     * Same path as launchKakao; only the install method differs, through the package id in
     * LINE_PACKAGE.
     */
    public static boolean launchLINE(Context context, String link) {
        return launchApp(context, link);
    }

    public static void installLINE(Context context) {
        installApp(context, LINE_PACKAGE);
    }

    /**
     * Result holder in which mType is one of the outer TYPE_ codes set by the parsers and mString
     * is the cleaned text. The TEL to LINE codes reuse the numbers 1 to 8 but are action codes,
     * not TYPE_ values.
     */
    public static class QRCodeData {
        /** What a shown item does when tapped (QRCodeContentLinearLayout). */
        public static final int TEL = 1;
        public static final int MAIL = 2;
        public static final int SMS = 3;
        public static final int MMS = 4;
        public static final int WEB = 5;
        public static final int CONTENT = 6;
        public static final int KAKAO = 7;
        public static final int LINE = 8;

        public int mType = -1;
        /**
         * Null when the memo fallback wraps a null source.
         */
        public String mString = null;

        public QRCodeData(int type, String msg) {

            mType = type;
            mString = msg;
        }

    }

}
