/*
 * Stand-in for the Locale/Tasker host's plug-in API constants (an outside library that no
 * registry serves, kept here under its own package). The values are the host protocol's own
 * strings, so a real host can talk to the plug-in.
 */
package com.twofortyfouram.locale;

public final class Intent {
	public static final String ACTION_EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
	public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
	public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	public static final String EXTRA_STRING_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	public static final String EXTRA_STRING_BREADCRUMB = "com.twofortyfouram.locale.intent.extra.BREADCRUMB";

	private Intent() {
	}
}
