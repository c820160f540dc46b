/*
 * Background job that posts a reward notification at set hours of the day. It reads the
 * notification strings, picks a message by the current hour, and passes it to NotificationHelper
 * before creating the notification.
 */
package com.norrivex.hero.immortal.blade;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

public class FCMWorker extends Worker
{
	public FCMWorker(@NonNull Context context,@NonNull WorkerParameters params)
	{
		super(context,params);
	}
	@Override
	@NonNull
	public Result doWork()
	{
		try{		
			Calendar cal=Calendar.getInstance();
			int hour=cal.get(Calendar.HOUR_OF_DAY);
			
			// Outside the hours 9 to 21 the run reports failure and posts nothing.
			if(hour<9||hour>21) return Result.failure();
						
			String[] notificationStr=getApplicationContext().getResources().getStringArray(R.array.strNotification);
				
			int msgType=-1;
			// Only hours 10, 12, 18 and 21 post a message; other hours in range end in success
			// with no notification.
			if(hour==12||hour==18) msgType=0;
			else if(hour==10||hour==21) msgType=1;
						
			// The helper is built with the strings before its static setters and create are
			// called.
			new NotificationHelper(notificationStr);
			if(msgType==0)
			{
				NotificationHelper.setRewardMessage(hour==12?notificationStr[5]:notificationStr[6],notificationStr[7]);
			}else if(msgType==1)
			{
				NotificationHelper.setRewardMessage(notificationStr[8],notificationStr[9]);
			}
			if(msgType!=-1)
				NotificationHelper.create(getApplicationContext());
		}catch (Exception e){			
			return Result.success();
		}
		return Result.success();
	}
}
