/*
 * Shows search results as list rows, one per CustomerVO: a round head picture, the nickname, the
 * fan count and a sex icon. setList supplies the data and setDisplayImageOptions supplies the
 * image options that every load uses. Pictures load through the shared universal-image-loader
 * instance. Rows are recycled, and each row view keeps a ViewHolder in its tag to hold its child
 * views.
 */
package com.jalvano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvano.activity.R;
import com.jalvano.model.CustomerVO;
import com.jalvano.utils.AnimateFirstDisplayListener;
import com.jalvano.utils.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvador.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
	/**
	 * This is null until setDisplayImageOptions is called, and it is passed to every displayImage
	 * call as it stands.
	 */
	private   DisplayImageOptions options;
	private Context context;
	private ArrayList<CustomerVO>  listCustomerVo;
	/**
	 * One listener instance is shared by every row's image load.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The shared loader must be set up first, which BaBaApplication.initImageLoader does at
	 * startup; otherwise displayImage cannot run.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public SearchFriendAdapter(Context context) {
		super();
		this.context = context;
	}
	public void setDisplayImageOptions(DisplayImageOptions options) {
		this.options = options;
	}
	/**
	 * A null list becomes an empty one, so getCount returns 0. Any other list is kept by
	 * reference, not copied. This method does not call notifyDataSetChanged, so the caller must
	 * refresh the view after setting a new list.
	 */
	public void setList(ArrayList<CustomerVO> voList) {
		if (voList == null) {
			this.listCustomerVo = new ArrayList<CustomerVO>();
		} else {
			this.listCustomerVo = voList;
		}
	}
	@Override
	public int getCount() {
		return StringUtils.isListEmpty(listCustomerVo)?0:listCustomerVo.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isListEmpty(listCustomerVo)?null:listCustomerVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with no parent and is not attached here; the list view attaches
			// it after getView returns.
			convertView = View.inflate(context, R.layout.search_friend_listview_item, null);
			holder = new ViewHolder();
			holder.iv_search_friends_image = (CircularImage) convertView.findViewById(R.id.iv_search_friends_image);
			holder.tv_nick=(TextView) convertView.findViewById(R.id.tv_nick);
			holder.tv_juli=(TextView) convertView.findViewById(R.id.tv_juli);
			holder.iv_sex=(ImageView) convertView.findViewById(R.id.iv_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<String> listurl=listCustomerVo.get(position).getLstCoverPic();
		// A recycled row first gets back the layout's default head, and a load still pending for it
		// is dropped. Only the first cover picture is shown. When there is none or its URL is
		// empty, no image is loaded and the default head stays.
		imageLoader.cancelDisplayTask(holder.iv_search_friends_image);
		holder.iv_search_friends_image.setImageResource(R.drawable.sn_head_default);
		if(listurl!=null&&listurl.size()>0){
			String url = listurl.get(0);
			if(!StringUtils.isEmpty(url)){
				imageLoader.displayImage(url, holder.iv_search_friends_image, options,animateFirstListener);		
			}
		}
		holder.tv_nick.setText(listCustomerVo.get(position).getNickName());
		// Appending "" turns the int into text. Passing the int alone would make setText treat it
		// as a string resource id. For example, a fan count of 12 shows as "12".
		holder.tv_juli.setText(listCustomerVo.get(position).getFans()+"");
		// Only a sex value of 0 shows the man icon; every other value, including 1, shows the
		// woman icon.
		int sex_s = listCustomerVo.get(position).getSex();
		if(sex_s==0){
			holder.iv_sex.setImageResource(R.drawable.img_man);	
		}else{
			holder.iv_sex.setImageResource(R.drawable.img_woman);	
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row for reuse when the row is recycled.
	 */
	private class ViewHolder {
		CircularImage iv_search_friends_image;
		TextView tv_nick;
		TextView tv_juli;
		ImageView iv_sex;
	}


}
