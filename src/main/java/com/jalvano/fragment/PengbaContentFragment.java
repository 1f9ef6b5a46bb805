/*
 * Shows the current user's profile summary, with head image, name or code, description and post,
 * idol and fan counts. It reads these from the ReturnMe object held by the application, and each
 * of five rows opens its matching screen. The data is fetched in onCreate and written into the
 * views in onCreateView. onClick then chooses the target activity from the tapped view's id.
 */
package com.jalvano.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvano.activity.BaseFragment;
import com.jalvano.activity.R;
import com.jalvano.activity.peng.PengbaMyCareActivity;
import com.jalvano.activity.peng.PengbaMyCollectionActivity;
import com.jalvano.activity.peng.PengbaMyFansActivity;
import com.jalvano.activity.peng.PengbaMyFriendActivity;
import com.jalvano.activity.peng.PengbaMyHeartActivity;
import com.jalvano.application.BaBaApplication;
import com.jalvano.model.ReturnMe;
import com.jalvano.utils.widget.CircularImage;

public class PengbaContentFragment extends BaseFragment implements View.OnClickListener {

	private ReturnMe returnMe;
	private CircularImage pengba_head;
	private TextView nickname;
	private TextView use_desc;
	private TextView pengba_tiezi_num;
	private TextView pengba_care_num;
	private TextView pengba_friend_num;
	private RelativeLayout pengba_friend;
	private RelativeLayout pengba_care;
	private RelativeLayout pengba_collection;
	private RelativeLayout pengba_heart;
	private RelativeLayout pengba_fans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The object is fetched only while the field is unset, so a fragment instance keeps the
		// first object it got.
		if (returnMe == null) {
			returnMe = BaBaApplication.getInstance().getReturnMe();
		}
		// These options, with the default head drawable, are used when the head image is loaded
		// below.
		constructOptions(R.drawable.sn_head_default);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_pengba_content, null);
		pengba_head = (CircularImage) v.findViewById(R.id.pengba_head);
		nickname = (TextView) v.findViewById(R.id.nickname);
		use_desc = (TextView) v.findViewById(R.id.use_desc);
		pengba_tiezi_num = (TextView) v.findViewById(R.id.pengba_tiezi_num);
		pengba_care_num = (TextView) v.findViewById(R.id.pengba_care_num);
		pengba_friend_num = (TextView) v.findViewById(R.id.pengba_friend_num);
		pengba_friend = (RelativeLayout) v.findViewById(R.id.pengba_friend);
		pengba_care = (RelativeLayout) v.findViewById(R.id.pengba_care);
		pengba_collection = (RelativeLayout) v.findViewById(R.id.pengba_collection);
		pengba_heart = (RelativeLayout) v.findViewById(R.id.pengba_heart);
		pengba_fans = (RelativeLayout) v.findViewById(R.id.pengba_fans);

		// All five rows share this fragment as their listener, and onClick tells them apart by
		// view id.
		pengba_friend.setOnClickListener(this);
		pengba_care.setOnClickListener(this);
		pengba_collection.setOnClickListener(this);
		pengba_heart.setOnClickListener(this);
		pengba_fans.setOnClickListener(this);
		
		// Any non-null head picture value, an empty one included, goes to the image loader. With a
		// null value the inner test is false, so the default drawable is set.
		if (returnMe.getHeadPic() != null) {
			imageLoader.displayImage(returnMe.getHeadPic(), pengba_head, options);
		} else {
			if (!(returnMe.getHeadPic() == null) && !returnMe.getHeadPic().equals("")) {
				imageLoader.displayImage(getImageUri().toString(), pengba_head, options);
			} else {
				pengba_head.setImageResource(R.drawable.sn_head_default);
			}
		}

		// Concatenating with an empty string turns the value into text before it is passed to
		// setText.
		pengba_tiezi_num.setText("" + returnMe.getNumberForumTopic());

		// For a user who is not identified, the name shows the BBCODE value and the description is
		// left as the layout had it.
		if (!BaBaApplication.getInstance().getIsIdentified()) {
			nickname.setText(returnMe.getBBCODE());
		} else {
			nickname.setText(returnMe.getNickname());
			use_desc.setText(returnMe.getUserDescription());
		}

		pengba_care_num.setText("" + returnMe.getNumberIdol());
		// The friend count view is filled from getNumberFans.
		pengba_friend_num.setText("" + returnMe.getNumberFans());

		return v;
	}

	@Override
	public void onClick(View v) {

		Intent intent_pengba_friend;
		Intent intent_pengba_care;
		Intent intent_pengba_fans;
		Intent intent_pengba_collection;
		Intent intent_pengba_heart;

		// Any other id falls through to the default branch and starts nothing.
		switch (v.getId()) {
		case R.id.pengba_friend:
			intent_pengba_friend = new Intent(getActivity(), PengbaMyFriendActivity.class);
			startActivity(intent_pengba_friend);
			break;
		case R.id.pengba_care:
			intent_pengba_care = new Intent(getActivity(), PengbaMyCareActivity.class);
			startActivity(intent_pengba_care);
			break;
		case R.id.pengba_fans:
			intent_pengba_fans = new Intent(getActivity(), PengbaMyFansActivity.class);
			startActivity(intent_pengba_fans);
			break;
		case R.id.pengba_collection:
			intent_pengba_collection = new Intent(getActivity(), PengbaMyCollectionActivity.class);
			startActivity(intent_pengba_collection);
			break;
		case R.id.pengba_heart:
			intent_pengba_heart = new Intent(getActivity(), PengbaMyHeartActivity.class);
			startActivity(intent_pengba_heart);
			break;
		default:
			break;
		}
	}
}
