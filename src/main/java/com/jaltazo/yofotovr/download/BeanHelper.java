package com.jaltazo.yofotovr.download;

import android.content.Context;

import net.tsz.afinal.FinalDb;

/**
 * Stores download tasks in the app database through FinalDb.
 */
public class BeanHelper {

	/** Writes the bean's fields to the row with its id. */
	public static void update(Context context, Bean bean) {
		// The "VR.db" database is opened on every call. Tasks must be read from the same database
		// name.
		FinalDb.create(context, "VR.db").update(bean);
	}

	/** Removes the bean's row. */
	public static void delete(Context context, Bean bean) {
		FinalDb.create(context, "VR.db").delete(bean);
	}
}
