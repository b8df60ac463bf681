/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.db.sqlite.Selector, written for this project from its
 * callers: the entity class, one WhereBuilder and the ORDER BY terms of a DbUtils query.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Sets the condition. A second where replaces the first one; use and() to add conditions.
	 */
	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	/**
	 * Adds a condition with AND (the first condition when there is none yet).
	 */
	public Selector and(String columnName, String op, Object value) {
		// The library's and() calls the missing WhereBuilder without this check and throws
		// NullPointerException; here it starts the first condition instead.
		if (whereBuilder == null)
			return where(columnName, op, value);
		whereBuilder.and(columnName, op, value);
		return this;
	}

	/**
	 * Sorts by the column, descending when desc is true; later calls add further sort keys.
	 */
	public Selector orderBy(String columnName, boolean desc) {
		if (orderBy.length() > 0)
			orderBy.append(", ");
		orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** null when no condition was set. */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/** The ORDER BY terms without the keyword; empty when none. */
	public String getOrderBy() {
		return orderBy.toString();
	}
}
