/*
 * Runs one of three JsonParseUtil login or registration calls off the main thread, chosen by
 * params[2]. onPostExecute then hands the ReturnMe to the handler on the main thread.
 */
package com.jalvano.thread.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalvano.model.ReturnMe;
import com.jalvano.utils.JsonParseUtil;

/**
 * 登录异步任务。参数 (p0, p1, mode)：mode "1" 以 (手机号, 设备号) 注册，"2" 以 bb_code 登录，
 * "3" 以 (手机号, 密码) 登录。结果 ReturnMe 放在 Message.obj 里，失败时为 null。
 */
public class LoginAsyncTask extends AsyncTask<String, Integer, ReturnMe> {

	private Context context;
	private Handler handler;

	public LoginAsyncTask(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected ReturnMe doInBackground(String... params) {
		// Any exception yields null, including one from passing fewer than three params, and an
		// unknown mode also yields null.
		try {
			if ("1".equals(params[2])) {
				return JsonParseUtil.getInstance().registerLBBCustomer(context,
						params[0], params[1]);
			} else if ("2".equals(params[2])) {
				return JsonParseUtil.getInstance().bbcodeLogin(context, params[0]);
			} else if ("3".equals(params[2])) {
				return JsonParseUtil.getInstance().phoneLogin(context, params[0],
						params[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ReturnMe result) {
		// A new Message leaves what at 0, so the handler can tell success from failure only by
		// whether obj is null.
		Message msg = new Message();
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
