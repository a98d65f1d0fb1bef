/* Stand-in for woozzu's IndexableListView helper (com.woozzu.android.util.StringMatcher), which no registry serves. */
package com.woozzu.android.util;

public class StringMatcher {

    /** Whether value begins with keyword, ignoring case: a name's index initial against a section letter. */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
