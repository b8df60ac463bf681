/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.view.annotation.ViewInject, written for this project:
 * marks a field that ViewUtils.inject fills with the view of the given id.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike the library's ViewInject, this one has no parentId element.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** The view id, e.g. R.id.log_img. */
	int value();
}
