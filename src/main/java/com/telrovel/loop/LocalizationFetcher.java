/*
 * Returns the default locale as a string such as en_US.
 */
package com.telrovel.loop;

import android.app.Activity;

import java.util.Locale;

public class LocalizationFetcher extends Activity
{
	public static String GetLocalization()
	{
		return Locale.getDefault().toString();
	}
}
