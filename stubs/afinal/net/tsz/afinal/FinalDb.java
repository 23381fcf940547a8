/*
 * Keeps objects in a SQLite file through reflection, one table per class. Unlike Afinal, whose
 * FinalDb also reads its @Id and @Table annotations and stores float, double and Date fields, this
 * stub finds the key only by the names id and _id. It also leaves out every field that is not an
 * int, long, String or boolean.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import net.tsz.afinal.db.sqlite.DbModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Afinal FinalDb: a small SQLite ORM. One table per class, named after the class
 * with '.' replaced by '_', created when first used; one column per stored field, named as the
 * field; the field "id" (or "_id") is the key, an autoincrement INTEGER key for int ids.
 * where and orderBy strings go into the SQL as the callers write them; null or "" means none.
 */
public class FinalDb {

	private static final String TAG = "FinalDb";

	private static final HashMap<String, FinalDb> daoMap = new HashMap<String, FinalDb>();

	private final String path;
	private final SQLiteDatabase db;
	private final boolean debug;

	private FinalDb(String path, boolean isDebug) {
		this.path = path;
		this.db = SQLiteDatabase.openOrCreateDatabase(path, null);
		this.debug = isDebug;
	}

	public static FinalDb create(Context context, String dbName) {
		return create(context, dbName, false);
	}

	/** One instance per database name (and database file). */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb dao = daoMap.get(dbName);
		if (dao == null || !dao.path.equals(path) || !dao.db.isOpen()) {
			context.getDatabasePath(dbName).getParentFile().mkdirs();
			dao = new FinalDb(path, isDebug);
			daoMap.put(dbName, dao);
		}
		return dao;
	}

	/** Inserts the object; an int id is assigned by the database and set back on the object. */
	public void save(Object entity) {
		Class<?> cls = entity.getClass();
		checkTable(cls);
		Field key = keyField(cls);
		boolean autoKey = key != null && isIntType(key.getType());
		ContentValues values = toValues(entity, autoKey ? key : null);
		long rowId = db.insert(tableName(cls), null, values);
		if (autoKey && rowId != -1) {
			try {
				key.set(entity, key.getType() == Long.class || key.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Updates the row with the object's id. */
	public void update(Object entity) {
		Class<?> cls = entity.getClass();
		checkTable(cls);
		Field key = keyField(cls);
		ContentValues values = toValues(entity, key);
		db.update(tableName(cls), values, key.getName() + "=?", new String[] { String.valueOf(get(key, entity)) });
	}

	/** Deletes the row with the object's id. */
	public void delete(Object entity) {
		Class<?> cls = entity.getClass();
		checkTable(cls);
		Field key = keyField(cls);
		db.delete(tableName(cls), key.getName() + "=?", new String[] { String.valueOf(get(key, entity)) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return findAllByWhere(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		checkTable(clazz);
		String sql = "SELECT * FROM " + tableName(clazz) + where(strWhere);
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql += " ORDER BY " + orderBy;
		}
		debugSql(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor, clazz));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		String sql = "DELETE FROM " + tableName(clazz) + where(strWhere);
		debugSql(sql);
		db.execSQL(sql);
	}

	/** Runs the query as given and returns its rows; creates nothing. A missing table gives no rows. */
	public List<DbModel> findDbModelListBySQL(String strSQL) {
		debugSql(strSQL);
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor;
		try {
			cursor = db.rawQuery(strSQL, null);
		} catch (SQLiteException e) {
			if (String.valueOf(e.getMessage()).contains("no such table")) {
				return list;
			}
			throw e;
		}
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					model.set(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
				}
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String tableName(Class<?> cls) {
		return cls.getName().replace('.', '_');
	}

	private static String where(String strWhere) {
		return strWhere == null || strWhere.trim().length() == 0 ? "" : " WHERE " + strWhere;
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private void checkTable(Class<?> cls) {
		Field key = keyField(cls);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(cls)).append(" (");
		boolean first = true;
		for (Field f : columns(cls)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f.equals(key)) {
				sql.append(isIntType(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}

	/** The stored fields: declared, not static, not transient, of a type a column can hold. */
	private static List<Field> columns(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static Field keyField(Class<?> cls) {
		Field key = null;
		for (Field f : columns(cls)) {
			if ("id".equals(f.getName())) {
				return f;
			}
			if ("_id".equals(f.getName())) {
				key = f;
			}
		}
		return key;
	}

	private static boolean isIntType(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (isIntType(t)) {
			return "INTEGER";
		}
		if (t == String.class || t == boolean.class || t == Boolean.class) {
			return "TEXT";
		}
		return null;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The object's field values, leaving out the given key field. Booleans are stored as "true"/"false". */
	private static ContentValues toValues(Object entity, Field skip) {
		ContentValues values = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			if (f.equals(skip)) {
				continue;
			}
			Object v = get(f, entity);
			String name = f.getName();
			if (v == null) {
				values.putNull(name);
			} else if (v instanceof Number) {
				values.put(name, ((Number) v).longValue());
			} else {
				values.put(name, v.toString());
			}
		}
		return values;
	}

	private static <T> T fromCursor(Cursor cursor, Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			T entity = c.newInstance();
			for (Field f : columns(clazz)) {
				int i = cursor.getColumnIndex(f.getName());
				if (i == -1 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				Object v;
				if (t == int.class || t == Integer.class) {
					v = cursor.getInt(i);
				} else if (t == long.class || t == Long.class) {
					v = cursor.getLong(i);
				} else if (t == boolean.class || t == Boolean.class) {
					String s = cursor.getString(i);
					v = "true".equalsIgnoreCase(s) || "1".equals(s);
				} else {
					v = cursor.getString(i);
				}
				f.set(entity, v);
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
