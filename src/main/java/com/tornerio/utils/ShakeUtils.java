/*
 * Detects shaking from accelerometer readings and reports when a shake starts and when it has
 * stopped. shake() registers one sensor listener and stores the callback; each reading over the
 * threshold vibrates and calls shakIng, and the first calm reading after a shake posts a delayed
 * check on the supplied Handler that calls shakeStop if no strong reading came in the meantime.
 * State is held in boolean flags on one shared instance, and unShake() unregisters the sensor.
 */
package com.tornerio.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class ShakeUtils {
	private Context context;
	private Handler handler;
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private Timer timer;
	/**
	 * False from the first strong reading until a delayed check confirms the shake has ended.
	 */
	private boolean sendShake = true;
	/**
	 * Cleared when the delayed check is scheduled and set again by any strong reading, so the
	 * check can tell whether the shake went on.
	 */
	private boolean isShake = false;
	/**
	 * Guards against scheduling more than one delayed check at a time.
	 */
	private boolean isSetShakeEnd = true;
	/**
	 * True while the sensor listener is not registered; it keeps repeated shake() or unShake()
	 * calls from registering or unregistering twice.
	 */
	private boolean unShake = true;
	private static ShakeUtils shakeUtils;
	private ShakeListener shakeListener;
	private ShakeListener listener;
	private ShakeUtils(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Lazy singleton; the Context and Handler from the first call are kept, so later arguments are
	 * ignored and delayed checks always run on the first Handler's looper.
	 */
	public static ShakeUtils instance(Context context,Handler handler){
		if(shakeUtils == null) {
			shakeUtils = new ShakeUtils(context, handler);
		}
		return shakeUtils;
	}
	
	/**
	 * The listener is replaced on every call, but the sensor is registered only when not already
	 * registered.
	 */
	public void shake(ShakeListener listener){
		this.listener =listener;
		if(unShake) {
			mSensorManager.registerListener(sensorEventListener, 
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			unShake = false;
		}
	}
	
	public void unShake(){
		if(!unShake) {
			mSensorManager.unregisterListener(sensorEventListener);
			unShake = true;
		}
	}
	
	SensorEventListener sensorEventListener = new SensorEventListener() {  
	    @Override  
	    public void onSensorChanged(SensorEvent event) {  
	            //从 x、y、z 轴的加速度  
	            float[] values = event.values;  
	            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
	                // Any single axis over 14 m/s² counts as a shake; a device at rest reads about
	                // 9.8 on one axis from gravity, so it stays below the threshold. Every such
	                // reading vibrates for 500 ms and calls shakIng again.
	                if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {  
	                    sendShake = false;  
	                    isShake = true;  
	                    vibrator.vibrate(500);  
	                    listener.shakIng();
	                }else{  
	                    if(!sendShake){  
	                        if(isSetShakeEnd){  
	                            isShake = false;  
	                            isSetShakeEnd = false;  
	                            // Example: strong reading at 0 s, calm at 0.2 s schedules a check
	                            // for 2.2 s; a strong reading at 1 s sets isShake, so at 2.2 s the
	                            // check skips shakeStop and re-arms, and the next calm reading
	                            // schedules again.
	                            handler.postDelayed(setShakeRunnable, 2000);  
	                        }  
	                    }  
	                }  
	            }  
	    }  
	    @Override  
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {  
	    }  
	};  
	/**
	 * Used as a plain Runnable by handler.postDelayed, so it runs on the handler's looper and not
	 * on a Timer.
	 */
	TimerTask setShakeRunnable = new TimerTask() {  
	    @Override
	    public void run() {  
	        if(!isShake){  
	            sendShake = true;  
	            listener.shakeStop();
	            }  
	        isSetShakeEnd = true;  
	        }  
	};  
	public interface ShakeListener{
		void shakIng();
		void shakeStop();
	}
}
