/*
 * Opens and closes the database, fades the logo, and after five seconds opens MainActivity when
 * the "First" flag is "true" or unset, otherwise ScanWifiActivity, finishing itself either way.
 */
package com.tornerio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tornerio.db.DBHelper;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SplishActivity extends Activity {
	@ViewInject(R.id.log_img)
	private ImageView log_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splish_activity);
		DBHelper dbHelper=new DBHelper(this);
		dbHelper.getWritableDatabase();
		dbHelper.close();
		// Fills log_img from its annotation; it has to follow setContentView and come before
		// startAnimation.
		ViewUtils.inject(this);
		Animation loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		log_img.startAnimation(loadAnimation);
		handler.postDelayed(statrt, 5000);
	}

	@Override
	protected void onDestroy() {
		// Clears the pending start so leaving within the five seconds opens no next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Utils.shareGet("First", "true").equals("true")) {
				startActivity(new Intent(SplishActivity.this, MainActivity.class));
				SplishActivity.this.finish();
			} else {
				startActivity(new Intent(SplishActivity.this,
						ScanWifiActivity.class));
				SplishActivity.this.finish();
			}
		};
	};
	Runnable statrt = new Runnable() {

		@Override
		public void run() {
			// The message's what value is not read; any message makes the handler choose the next
			// screen.
			handler.sendEmptyMessage(1);
		}
	};

}
