/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), which no registry serves: keeps entities in the
 * app's SQLite database, one table per class (named after the class), keyed by its "id" field,
 * with a column for each other field.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	private static String table(Object entity) {
		return entity.getClass().getName().replace('.', '_');
	}

	/** the entity's id and its other fields as column values; creates its table if missing */
	private ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		StringBuilder columns = new StringBuilder("id INTEGER PRIMARY KEY");
		try {
			for (Field field : entity.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : value.toString());
				if (!field.getName().equals("id")) {
					columns.append(", ").append(field.getName());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table(entity) + " (" + columns + ")");
		return values;
	}

	/** deletes the entity's row */
	public void delete(Object entity) {
		ContentValues values = values(entity);
		db.delete(table(entity), "id = ?", new String[] { values.getAsString("id") });
	}

	/** adds the entity's row */
	public void save(Object entity) {
		db.insert(table(entity), null, values(entity));
	}
}
