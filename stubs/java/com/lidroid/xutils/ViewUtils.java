/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.ViewUtils, written for this project from its callers:
 * sets every @ViewInject field (private ones and those declared in superclasses included) to the
 * view with that id.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Looks the ids up in the activity's window, as Activity.findViewById does; call it after
	 * setContentView.
	 */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Looks the ids up under root, e.g. a list row's holder and its inflated row.
	 */
	public static void inject(Object holder, View root) {
		// Framework and library superclasses carry no @ViewInject fields.
		for (Class<?> cls = holder.getClass(); cls != null && !cls.getName().startsWith("android.")
				&& !cls.getName().startsWith("java."); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null)
					continue;
				field.setAccessible(true);
				try {
					// The library sets the field only when the view is found and logs any failure;
					// this stub stores null for a missing id and throws.
					field.set(holder, root.findViewById(viewInject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
