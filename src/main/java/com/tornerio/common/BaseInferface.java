/*
 * Contract for a host that adds fragments into a container id, removes or shows them, and takes an
 * int with an activity object.
 */
package com.tornerio.common;

import android.support.v4.app.Fragment;

public interface BaseInferface
{
	public void addFragement(int view_id,Fragment fragment);
	public void removeFragement(Fragment fragment);
	public void showFragement(Fragment fragment);
	public void setBaseActivity(int count,Object activity);
	
}
