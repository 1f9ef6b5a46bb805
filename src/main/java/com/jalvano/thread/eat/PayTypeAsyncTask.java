/*
 * Loads the pay type list on a background thread through JsonParseUtil and hands the result to the
 * caller's Handler. onPostExecute runs on the main thread and sends the list as Message.obj, with
 * what left at 0.
 */
package com.jalvano.thread.eat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalvano.model.ParamVO;
import com.jalvano.utils.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取支付方式列表异步任务
 * 
 * 
 */
public class PayTypeAsyncTask extends AsyncTask<String, Integer, List> {

	private Context context;
	private Handler handler;

	public PayTypeAsyncTask(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected List doInBackground(String... params) {
		List<ParamVO> lstPayType = new ArrayList<ParamVO>();
		// If the fetch throws, the assignment never happens and the empty list created above is
		// returned instead.
		try {
			lstPayType = JsonParseUtil.getInstance().getPayTypeList(context);
		} catch (Exception e) {

		}
		return lstPayType;
	}

	@Override
	protected void onPostExecute(List result) {
		try {
			Message msg = new Message();
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
