/*
 * One-method callback that passes an Android Message along to refresh something.
 */
package com.tornerio.common;

import android.os.Message;

public interface RefreshInterface {
	public void refresh(Message msg);
}
