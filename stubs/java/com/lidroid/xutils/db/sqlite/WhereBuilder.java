/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.db.sqlite.WhereBuilder, written for this project from
 * its callers: conditions "column op ?" joined with AND; the values are bound by DbUtils as SQL
 * parameters, never pasted into the SQL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/**
	 * First condition, e.g. b("mac", "=", bssid).
	 */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0)
			sql.append(" AND ");
		sql.append('"').append(columnName).append('"');
		// A bound NULL never equals anything, so "= null" and "!= null" become IS (NOT) NULL.
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
			sql.append(" IS NOT NULL");
		} else {
			// The library writes values into the SQL as literals and expands IN and BETWEEN; here
			// every value binds to one ?.
			sql.append(' ').append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	/** The conditions with one ? per value, without the WHERE keyword. */
	public String getSql() {
		return sql.toString();
	}

	/** The values of the ? placeholders, in order. */
	public List<Object> getArgs() {
		return args;
	}
}
