package com.qs10000.jls.yz.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps an amount field to digits with one decimal point and at most a set number of decimals
 * (2 unless setDigits changes it). A leading point becomes "0.".
 */
public class MoneyValueInputFilter implements InputFilter {

    private Pattern pattern = buildPattern(2);

    /**
     * The number of decimals allowed, e.g. 1 accepts "50.5" but not "50.55".
     */
    public MoneyValueInputFilter setDigits(int digits) {
        this.pattern = buildPattern(digits);
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions are always allowed.
        if (start == end) {
            return null;
        }
        String insert = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart) + insert + dest.subSequence(dend, dest.length());
        // A bare leading point is no number, so "0" is put before it.
        if (result.startsWith(".")) {
            return dstart == 0 && pattern.matcher("0" + result).matches() ? "0" + insert : "";
        }
        return pattern.matcher(result).matches() ? null : "";
    }

    private static Pattern buildPattern(int digits) {
        return Pattern.compile(digits > 0 ? "^\\d*(\\.\\d{0," + digits + "})?$" : "^\\d*$");
    }
}
