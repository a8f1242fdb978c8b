/*
 * Posts a pregnancy-week notification on each broadcast when a due date is saved. The due date
 * becomes days left, then days of pregnancy, then a week index, and only weeks 1 to 40 get a
 * notification. Its text comes from a bundled JSON resource read through Notification, and tapping
 * it opens WeeklyTipsActivity for that week.
 */
package com.ralnetra.haoyun.content;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.WeeklyTipsActivity;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.bean.Notification;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.PregnancyUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = NotificationBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Mom mom = SettingsUtils.getMom(context.getApplicationContext());
		Date dueDate = mom.getDueDate();
		if (dueDate != null) {
			int days = PregnancyUtils.getLeftDays(dueDate);
			int babyDays = PregnancyUtils.getBabyDays(days);
			int weekIndex = PregnancyUtils.getBabyWeeks(babyDays);
			// Title and body start as the same "week N" text and keep it when the resource has no
			// message for the week or fails to parse.
			if (weekIndex >= 1 && weekIndex <= 40) {
				String message1 = "您已进入孕期第" + String.valueOf(weekIndex) + "周";
				String message2 = "您已进入孕期第" + String.valueOf(weekIndex) + "周";
				
				InputStream input = context.getResources().openRawResource(R.raw.notifications);
				try {
					String jsonString = FileUtils.readAsString(input);
					JSONObject jsonObject = new JSONObject(jsonString);
					// load must run before getMessage, and it is redone on every broadcast.
					Notification.load(jsonObject);
					
					String msg = Notification.getMessage(weekIndex);
					if (!StringUtils.isNullOrEmpty(msg)) {
						// Splits on the full-width comma: "A，B，C" gives title A and body B, while
						// text without a comma replaces only the title.
						String[] messages = msg.split("，");
						if (messages.length > 0) {
							message1 = messages[0];
						}
						if (messages.length > 1) {
							message2 = messages[1];
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
				}
				
				// 取得推送管理器对象
		        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        // 实例化通知
		        android.app.Notification notification = new android.app.Notification(R.drawable.icon,
		        		message1 + "，" + message2, System.currentTimeMillis());
		        // 标记自动消失
		        notification.flags = android.app.Notification.FLAG_SHOW_LIGHTS | android.app.Notification.FLAG_INSISTENT | android.app.Notification.FLAG_AUTO_CANCEL;
		        
		        Intent intent2 = new Intent(context, WeeklyTipsActivity.class);
		        // 在新任务中启动Activity
		        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        Bundle extras = new Bundle();
		        extras.putInt("week_index", weekIndex);
		        extras.putBoolean("notification_week_index", true);
		        intent2.putExtras(extras);
		        
		        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites
		        // its extras, so a tap carries the latest week.
		        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		                intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		        // The fixed id 9998 in the notify call below makes each new notification replace
		        // the previous one instead of stacking.
		        notification.setLatestEventInfo(context, message1,
		                message2, contentIntent);
		        // 发送通知
		        notificationManager.notify(9998, notification);
			}
		}
	}
}
