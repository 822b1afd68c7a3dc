/*
 * Stand-in for the Locale/Tasker plug-in library's breadcrumb helper: builds the title that shows
 * where the host's screens lead to this plug-in.
 */
package com.twofortyfouram.locale;

import android.content.Context;

import com.fenlatec.rice.volume.master.lite.R;

public final class BreadCrumber {

	/**
	 * The host's breadcrumb joined to currentCrumb with the app's format and separator, or
	 * currentCrumb alone when the host sent none.
	 */
	public static CharSequence generateBreadcrumb(Context context, android.content.Intent intent, String currentCrumb) {
		String breadcrumb = intent == null ? null : intent.getStringExtra(Intent.EXTRA_STRING_BREADCRUMB);
		if (breadcrumb == null || breadcrumb.length() == 0) {
			return currentCrumb;
		}
		return context.getString(R.string.twofortyfouram_locale_breadcrumb_format, breadcrumb,
				context.getString(R.string.twofortyfouram_locale_breadcrumb_separator), currentCrumb);
	}

	private BreadCrumber() {
	}
}
