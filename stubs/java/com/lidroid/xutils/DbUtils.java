/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.DbUtils, written for this project from its callers: a
 * small SQLite object store.
 * - create(Context) opens the app's database file neatc.db, the one db/DBHelper creates.
 * - An entity's table is the existing table whose name, without underscores, equals the class's
 *   simple name ignoring case (BackUp -> backup, LocalWifi -> local_wifi, TransferInfo ->
 *   transfer_info). Without one, a table named after the class in lower case with underscores
 *   (SmbTransferInfo -> smb_transfer_info) is created on first use.
 * - Columns are the entity's non-static, non-transient fields of type int, long, boolean, float,
 *   double (or their wrappers) and String, named like the fields. Columns an existing table lacks
 *   are added. The int or long field _id (or id) is the autoincrement key.
 * - All values are bound as SQL parameters. SQLite errors come back as DbException.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

	private static final String DB_NAME = "neatc.db";

	private final SQLiteDatabase db;
	private final Map<Class<?>, Table> tables = new ConcurrentHashMap<Class<?>, Table>();

	/** How one entity class maps onto its table. */
	private static class Table {
		String name;
		Field id;
		/** Every stored field except the id, in column order. */
		final List<Field> columns = new ArrayList<Field>();
	}

	private DbUtils(Context context) {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context);
	}

	// ---------------------------------------------------------------- save

	/** Inserts the entity as a new row; its id field is left as it is. */
	public void save(Object entity) throws DbException {
		insert(table(entity.getClass()), entity, false);
	}

	/** Inserts the entity as a new row and writes the new row id into its id field. */
	public void saveBindingId(Object entity) throws DbException {
		Table table = table(entity.getClass());
		setId(table, entity, insert(table, entity, false));
	}

	/** save for each entity, in one transaction. */
	public void saveAll(List<?> entities) throws DbException {
		prepare(entities);
		db.beginTransaction();
		try {
			for (Object entity : entities)
				save(entity);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** saveBindingId for each entity, in one transaction. */
	public void saveBindingIdAll(List<?> entities) throws DbException {
		prepare(entities);
		db.beginTransaction();
		try {
			for (Object entity : entities)
				saveBindingId(entity);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * An entity whose id is 0 is inserted and gets its new id. Otherwise every column of the row
	 * with that id is rewritten; when no such row exists, it is inserted under that id.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		long id = getId(table, entity);
		if (id == 0) {
			setId(table, entity, insert(table, entity, false));
		} else if (update(table, entity, table.columns) == 0) {
			insert(table, entity, true);
		}
	}

	/** saveOrUpdate for each entity, in one transaction. */
	public void saveOrUpdateAll(List<?> entities) throws DbException {
		prepare(entities);
		db.beginTransaction();
		try {
			for (Object entity : entities)
				saveOrUpdate(entity);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---------------------------------------------------------------- update

	/**
	 * Writes the named columns (all columns when none are named) of the row whose id equals the
	 * entity's id.
	 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		Table table = table(entity.getClass());
		List<Field> fields;
		if (updateColumnNames == null || updateColumnNames.length == 0) {
			fields = table.columns;
		} else {
			fields = new ArrayList<Field>();
			for (String name : updateColumnNames)
				fields.add(column(table, name));
		}
		update(table, entity, fields);
	}

	// ---------------------------------------------------------------- delete

	/** Deletes the row whose id equals the entity's id. */
	public void delete(Object entity) throws DbException {
		Table table = table(entity.getClass());
		execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.getName()) + " = ?",
				Arrays.<Object> asList(getId(table, entity)), false);
	}

	/** Deletes the rows that match the conditions (all rows when whereBuilder is null). */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		Table table = table(entityType);
		List<Object> args = new ArrayList<Object>();
		execute("DELETE FROM " + quote(table.name) + where(whereBuilder, args), args, false);
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table table = table(entityType);
		execute("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.getName()) + " = ?",
				Arrays.asList(idValue), false);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	// ---------------------------------------------------------------- find

	/** Every row of the entity's table, as new entities; an empty list when there are none. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, "", -1);
	}

	/** The rows that match the selector, in its order; an empty list when none match. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector.getEntityType(), selector.getWhereBuilder(),
				selector.getOrderBy(), -1);
	}

	/** The first row that matches the selector, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<?> list = query(selector.getEntityType(), selector.getWhereBuilder(),
				selector.getOrderBy(), 1);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/** How many rows match the selector's conditions. */
	public long count(Selector selector) throws DbException {
		Table table = table(selector.getEntityType());
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) FROM " + quote(table.name)
				+ where(selector.getWhereBuilder(), args);
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			try {
				bind(statement, args);
				return statement.simpleQueryForLong();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- mapping

	/**
	 * The mapping of an entity class; the first use finds or creates its table and adds missing
	 * columns. Lookups of known classes take no lock, so they never wait on a thread that is
	 * creating a table while a transaction holds the database.
	 */
	private Table table(Class<?> entityType) throws DbException {
		Table table = tables.get(entityType);
		if (table != null)
			return table;
		synchronized (this) {
			table = tables.get(entityType);
			if (table != null)
				return table;
			table = new Table();
			for (Class<?> cls = entityType; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
				for (Field field : cls.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
							|| field.isSynthetic() || sqlType(field.getType()) == null)
						continue;
					field.setAccessible(true);
					if (table.id == null && (field.getName().equals("_id") || field.getName().equals("id"))
							&& sqlType(field.getType()).equals("INTEGER"))
						table.id = field;
					else
						table.columns.add(field);
				}
			}
			if (table.id == null)
				throw new DbException(entityType.getName() + " has no int or long _id/id field");
			try {
				String simpleName = entityType.getSimpleName();
				Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
				try {
					while (cursor.moveToNext())
						if (cursor.getString(0).replace("_", "").equalsIgnoreCase(simpleName))
							table.name = cursor.getString(0);
				} finally {
					cursor.close();
				}
				if (table.name == null) {
					table.name = simpleName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
					StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table.name))
							.append(" (").append(quote(table.id.getName()))
							.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
					for (Field field : table.columns)
						sql.append(", ").append(quote(field.getName())).append(' ')
								.append(sqlType(field.getType()));
					db.execSQL(sql.append(')').toString());
				} else {
					// Column names are case-insensitive in SQLite (DBHelper's local_wifi key is _ID).
					Set<String> existing = new HashSet<String>();
					cursor = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
					try {
						int nameIndex = cursor.getColumnIndexOrThrow("name");
						while (cursor.moveToNext())
							existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
					} finally {
						cursor.close();
					}
					for (Field field : table.columns)
						if (!existing.contains(field.getName().toLowerCase(Locale.US)))
							db.execSQL("ALTER TABLE " + quote(table.name) + " ADD COLUMN "
									+ quote(field.getName()) + " " + sqlType(field.getType()));
				}
			} catch (SQLException e) {
				throw new DbException(e);
			}
			tables.put(entityType, table);
			return table;
		}
	}

	/** Maps every entity class of the list before a transaction starts (see table). */
	private void prepare(List<?> entities) throws DbException {
		for (Object entity : entities)
			table(entity.getClass());
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class)
			return "INTEGER";
		if (type == float.class || type == Float.class || type == double.class || type == Double.class)
			return "REAL";
		if (type == String.class)
			return "TEXT";
		return null;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static Field column(Table table, String name) throws DbException {
		for (Field field : table.columns)
			if (field.getName().equalsIgnoreCase(name))
				return field;
		throw new DbException("no column " + name + " in " + table.name);
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static long getId(Table table, Object entity) throws DbException {
		Number id = (Number) get(table.id, entity);
		return id == null ? 0 : id.longValue();
	}

	private static void setId(Table table, Object entity, long id) throws DbException {
		Class<?> type = table.id.getType();
		try {
			if (type == int.class || type == Integer.class)
				table.id.set(entity, Integer.valueOf((int) id));
			else
				table.id.set(entity, Long.valueOf(id));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- SQL

	/** Inserts all columns (and the id when withId) and returns the new row id. */
	private long insert(Table table, Object entity, boolean withId) throws DbException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		if (withId) {
			names.append(quote(table.id.getName()));
			marks.append('?');
			args.add(get(table.id, entity));
		}
		for (Field field : table.columns) {
			if (names.length() > 0) {
				names.append(", ");
				marks.append(", ");
			}
			names.append(quote(field.getName()));
			marks.append('?');
			args.add(get(field, entity));
		}
		return execute("INSERT INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")",
				args, true);
	}

	/** Writes the given fields of the row with the entity's id; returns the rows changed. */
	private long update(Table table, Object entity, List<Field> fields) throws DbException {
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(quote(fields.get(i).getName())).append(" = ?");
			args.add(get(fields.get(i), entity));
		}
		sql.append(" WHERE ").append(quote(table.id.getName())).append(" = ?");
		args.add(getId(table, entity));
		return execute(sql.toString(), args, false);
	}

	/** " WHERE ..." with its values added to args, or "" without conditions. */
	private static String where(WhereBuilder whereBuilder, List<Object> args) {
		if (whereBuilder == null || whereBuilder.getSql().length() == 0)
			return "";
		args.addAll(whereBuilder.getArgs());
		return " WHERE " + whereBuilder.getSql();
	}

	/** Runs an INSERT (returns the row id) or an UPDATE/DELETE (returns the rows changed). */
	private long execute(String sql, List<Object> args, boolean insert) throws DbException {
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			try {
				bind(statement, args);
				if (!insert)
					return statement.executeUpdateDelete();
				long rowId = statement.executeInsert();
				if (rowId == -1)
					throw new DbException("insert failed: " + sql);
				return rowId;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteStatement statement, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			int index = i + 1;
			if (value == null)
				statement.bindNull(index);
			else if (value instanceof Boolean)
				statement.bindLong(index, ((Boolean) value) ? 1 : 0);
			else if (value instanceof Float || value instanceof Double)
				statement.bindDouble(index, ((Number) value).doubleValue());
			else if (value instanceof Number)
				statement.bindLong(index, ((Number) value).longValue());
			else
				statement.bindString(index, value.toString());
		}
	}

	/**
	 * SELECT id and columns, with the conditions, ORDER BY terms and a LIMIT (none when limit is
	 * -1), and builds one new entity per row. Query parameters travel as text; SQLite converts
	 * them to numbers when compared with the numeric columns.
	 */
	private <T> List<T> query(Class<T> entityType, WhereBuilder whereBuilder, String orderBy, int limit)
			throws DbException {
		Table table = table(entityType);
		StringBuilder sql = new StringBuilder("SELECT ").append(quote(table.id.getName()));
		for (Field field : table.columns)
			sql.append(", ").append(quote(field.getName()));
		sql.append(" FROM ").append(quote(table.name));
		List<Object> args = new ArrayList<Object>();
		sql.append(where(whereBuilder, args));
		if (orderBy.length() > 0)
			sql.append(" ORDER BY ").append(orderBy);
		if (limit >= 0)
			sql.append(" LIMIT ").append(limit);
		String[] selectionArgs = new String[args.size()];
		for (int i = 0; i < selectionArgs.length; i++) {
			Object value = args.get(i);
			selectionArgs[i] = value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString();
		}
		List<T> result = new ArrayList<T>();
		try {
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
			try {
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					read(cursor, 0, table.id, entity);
					for (int i = 0; i < table.columns.size(); i++)
						read(cursor, i + 1, table.columns.get(i), entity);
					result.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			// An SQLite error, or the entity has no usable no-arg constructor.
			throw new DbException(e);
		}
		return result;
	}

	/** Copies one cursor column into the field; NULL leaves a wrapper or String field null. */
	private static void read(Cursor cursor, int index, Field field, Object entity)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index) && !type.isPrimitive()) {
			field.set(entity, null);
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}
}
