/*
 * Base activity that passes itself to MyApplication.application's addActivity in onCreate and to
 * removeActivity in onDestroy, and answers true to createApplicationDialog.
 */
package com.tornerio.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tornerio.ui.MyApplication;

public abstract class BaseActivityImpl extends FragmentActivity implements BaseActivityDao{
	

	@Override
	public boolean createApplicationDialog() {
		return true;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		MyApplication.application.addActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.application.removeActivity(this);
	}
	
	
}
