/*
 * Parses the raw payment result once, in the constructor, keeping only resultStatus and result.
 * valueOf cuts each value out: indexOfPart finds where a part starts, and the nearest following
 * part bounds it, so the getters just return stored strings.
 */
package com.ci123.babyweekend.zfbapi;

import android.text.TextUtils;

/**
 * The result string Alipay's PayTask.pay returns, split into its parts:
 * "resultStatus={9000};memo={...};result={...}". resultStatus 9000 means paid, 8000 still being
 * processed, anything else failed or cancelled; result is the signed data the server verifies.
 * A part that is missing reads as "".
 */
public class PayResult {

    private static final String KEY_RESULT_STATUS = "resultStatus";
    private static final String KEY_RESULT = "result";
    private static final String KEY_MEMO = "memo";
    /**
     * Every part name is listed so valueOf can find where the next part begins; memo serves only
     * as such a boundary and is never extracted.
     */
    private static final String[] KEYS = {KEY_RESULT_STATUS, KEY_RESULT, KEY_MEMO};

    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        // Null or empty input leaves both fields as "", which matches no success status.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = valueOf(rawResult, KEY_RESULT_STATUS);
        result = valueOf(rawResult, KEY_RESULT);
    }

    /**
     * The text between "key={" and the "}" that closes it: the last "}" before the next part
     * starts, so braces inside the value (the signed JSON of result) stay in it.
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = indexOfPart(raw, prefix, 0);
        if (start < 0) {
            return "";
        }
        int valueStart = start + prefix.length();
        int nextPart = raw.length();
        for (String other : KEYS) {
            int idx = indexOfPart(raw, other + "={", valueStart);
            if (idx >= 0 && idx < nextPart) {
                nextPart = idx;
            }
        }
        // Trace for "resultStatus={9000};memo={ok}": valueStart is 14, memo starts at 20, and the
        // last '}' before 20 is at 18, giving "9000". Without any closing brace, end is -1, which
        // is below valueStart, so "" is returned.
        int end = raw.lastIndexOf('}', nextPart - 1);
        if (end < valueStart) {
            return "";
        }
        return raw.substring(valueStart, end);
    }

    /**
     * Finds prefix at the start of the string or right after a ';', so "result={" is not found
     * inside "resultStatus={".
     */
    private static int indexOfPart(String raw, String prefix, int from) {
        int idx = raw.indexOf(prefix, from);
        // Index 0 is accepted as is; a hit preceded by anything other than ';', for instance a key
        // quoted inside another value, is skipped and the search goes on.
        while (idx > 0 && raw.charAt(idx - 1) != ';') {
            idx = raw.indexOf(prefix, idx + 1);
        }
        return idx;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
