package com.belmelin.kmu_abookn;

import android.content.Context;
import android.preference.PreferenceManager;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

/** Where the app keeps its server address and the cookies that its requests share. */
public class Xidstory_main {
	public static CookieStore myCookieStoremain = new BasicCookieStore();

	/** The server's base address, ending in "/": the setting "main_url", else the string main_url. */
	public static String MainURL(Context context, String path) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("main_url", context.getString(R.string.main_url)) + path;
	}
}
