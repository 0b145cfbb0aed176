/*
 * Joins the set's strings with commas in string order, so {"2","10"} gives "10,2".
 */
package com.renvirix.schools;

import android.text.TextUtils;

import java.util.Set;
import java.util.TreeSet;

public class Utils {
    public static String sortedToString(Set<String> values) {
        return TextUtils.join(",", new TreeSet<>(values));
    }
}
