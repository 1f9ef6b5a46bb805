/*
 * On every broadcast it receives, whatever the intent, starts two polling services through
 * PollingUtils, first the global notification service and then the LaBaBa one. Each call passes
 * the service class together with its action string.
 */
package com.jalvano.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvano.GlobalNotifyService;
import com.jalvano.LaBaBaNotifyService;
import com.jalvano.utils.PollingUtils;

/**
 * 
 * 启动消息通知轮询服务的广播
 * 
 * @ClassName: GlobalNoitifyReceiver
 */
public class GlobalNoitifyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 全局消息通知
		PollingUtils.startGlobalNotifyPollingService(context,
				GlobalNotifyService.class, "com.jalvano.GlobalNotifyService"); // 开始轮询任务
		// 如果有帮找拉-拉我开始
		PollingUtils.startHelpLaBaBaNotifyPollingService(context,
				LaBaBaNotifyService.class, "com.jalvano.LaBaBaNotifyService"); // 开始轮询任务
		
	}
}
