/*
 * Stand-in for the PlugPDF SDK's entry point. init is its licence check: this stand-in holds no
 * key and refuses every key with InvalidLicense.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {

	public static void init(Context context, String licenseKey) throws PlugPDFException.InvalidLicense {
		throw new PlugPDFException.InvalidLicense("Invalid license key");
	}

	/**
	 * The stand-in checks for no updates.
	 */
	public static void setUpdateCheckEnabled(boolean enabled) {
	}
}
