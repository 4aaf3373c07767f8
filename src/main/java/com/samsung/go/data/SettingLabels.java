/*
 * Order matters: stored codes map to their position in these arrays, and the region position also
 * sets the disclaimer mode.
 */
package com.samsung.go.data;

/** The codes behind the language and region settings; the preferences store the code itself. */
public class SettingLabels {
    public static final String[] LANGUAGE_CODES = {"nl", "en"};
    public static final String[] REGION_CODES = {"NL", "BE", "LU", "DE"};
}
