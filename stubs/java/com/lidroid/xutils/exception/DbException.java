/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.exception.DbException, written for this project:
 * the checked exception every DbUtils call throws when SQLite or the entity mapping fails.
 */
package com.lidroid.xutils.exception;

/**
 * The library's DbException extends its BaseException, not Exception directly.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
