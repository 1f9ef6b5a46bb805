/*
 * Fills a list view with one row per ReceiverVO, showing the name, the phone, and the province,
 * city and address joined into one line. Each row view keeps a ReceiverViewHolder in its tag, so a
 * recycled row reuses its text views instead of looking them up again.
 */
package com.jalvano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.model.ReceiverVO;
import com.zalvador.utils.StringUtils;

import java.util.List;

/**
 * 报名列表的适配器
 */
public class ReceiverInfoListAdapter extends BaseAdapter {
	private Activity activity;
	private List<ReceiverVO> receiverVo;
	/**
	 * This field is static, so each new adapter replaces it with an inflater from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;

	public ReceiverInfoListAdapter(Activity activity,List<ReceiverVO> receiverVo) {
		this.activity=activity;
		this.receiverVo=receiverVo;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list is held by reference and not copied, so any change to it shows up the next time
		// the list asks for the count.
		return StringUtils.isListEmpty(receiverVo) ? 0 : receiverVo.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isListEmpty(receiverVo) ? null : receiverVo
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReceiverViewHolder receiverViewHolder;
		if (convertView == null) {
			receiverViewHolder = new ReceiverViewHolder();
			// No parent is passed, so the row is not attached here; the list view adds the
			// returned view itself.
			convertView = inflater.inflate(R.layout.receiver_info_list_item,null);
			receiverViewHolder.receiver_name = (TextView) convertView.findViewById(R.id.receiver_name);
			receiverViewHolder.receiver_phone = (TextView) convertView.findViewById(R.id.receiver_phone);
			receiverViewHolder.receiver_address = (TextView) convertView.findViewById(R.id.receiver_address);
			
			convertView.setTag(receiverViewHolder);
		} else {
			receiverViewHolder = (ReceiverViewHolder) convertView.getTag();
		}
		// The position is always below getCount, so the list is non-empty here and needs no empty
		// check.
		ReceiverVO receiver=receiverVo.get(position);
		receiverViewHolder.receiver_name.setText(receiver.getRealName());
		receiverViewHolder.receiver_phone.setText(receiver.getPhone());
		// The three parts are joined with single spaces, so province "P", city "C" and address "A"
		// give "P C A". A null part prints as the text "null".
		receiverViewHolder.receiver_address.setText(receiver.getProvince()+" "+receiver.getCity()+" "+receiver.getAddress());
		return convertView;
	}


	/**
	 * Holds the three text views of one row so that recycled rows skip findViewById.
	 */
	public final class ReceiverViewHolder {
		/*报名人名称*/
		public TextView receiver_name; 
		/*报名人手机*/
		public TextView receiver_phone; 
		/*报名人地址*/
		public TextView receiver_address;
		
	}
}
