package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

/**
 * Stand-in for the Afinal DbModel: one row of a query, its values by column name, as text.
 */
public class DbModel {

	private final HashMap<String, String> values = new HashMap<String, String>();

	/** The column's value as text, or null when the column is missing or NULL. */
	public String getString(String column) {
		return values.get(column);
	}

	public void set(String column, String value) {
		values.put(column, value);
	}
}
