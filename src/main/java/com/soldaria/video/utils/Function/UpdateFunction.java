/*
 * Shows a toast through the application object's toms method from any thread: a call on the main
 * thread shows it at once, other threads post it to the main looper, and empty strings are
 * dropped.
 */
package com.soldaria.video.utils.Function;

import android.os.Handler;
import android.os.Looper;

import com.soldaria.video.MyApp;

public class UpdateFunction {
	
	public static void ShowToastFromThread(String toastString){
		// Defaults to a short toast.
		ShowToastFromThread(toastString,false);
	}
	
	public static void ShowToastFromThread(String toastString,boolean isLong){
		if(!CommonFunction.isEmpty(toastString))
		{
			if(CommonFunction.IsInMainThread()){
				MyApp.getInstance().toms(toastString, isLong);
			}else{
				Handler handler = new Handler(Looper.getMainLooper());
		        handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	MyApp.getInstance().toms(toastString, isLong);
		            }
		        });
			}
		}
	}
}
