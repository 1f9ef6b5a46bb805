/*
 * Lets the user add or edit a delivery receiver (name, phone, province, city and street address),
 * checks the form and saves it to the server on a worker thread before returning the result to the
 * caller. onCreate reads the intent extras, init wires the views, and initView fills them in when
 * editing. The province spinner's listener rebuilds the city spinner from
 * constants.mapProvinceCity, and both spinner listeners keep the province and city fields that the
 * save sends. Each network call runs on its own thread and posts a Message to a Handler created on
 * the UI thread. A successful save then ends in returnReceiver, either directly or after a
 * set-default or cancel-default request, whatever that request's outcome.
 */
package com.jalvano.activity.eat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.model.ReceiverVO;
import com.jalvano.utils.AndroidUtils;
import com.jalvano.utils.JsonParseUtil;
import com.jalvano.utils.NetWorkUtil;
import com.jalvano.utils.PhoneEmailUtils;
import com.zalvador.utils.StringUtil;

public class ReceiverInfoActivity extends BaseActivity{
	private String TAG=ReceiverInfoActivity.class.getSimpleName();
	private LinearLayout iv_action;
	private EditText et_receiver_name;
	private EditText et_receiver_phone;
	private EditText et_receiver_address;
	private Spinner sp_province;
	private Spinner sp_city;
	private ToggleButton tgb_set_default_receiver;
	private String realName;
	private String phone;
	private String zipCode;
	private String province;
	private String city;
	private String address;
	private LinearLayout img_back_layout;
	private ReceiverVO receiverVo;
	/**
	 * ERROR and FAIL are the markers the worker threads put in Message.obj: ERROR when the call
	 * throws, FAIL when it returns false, and an empty string when it succeeds.
	 */
	private final String ERROR="error";
    private final String FAIL="failure";
    private TextView tv_head_title;
    private ArrayAdapter<String> provinceAdapter;
    private boolean haveAddress=false;
    private ArrayAdapter cityAdapter;
    /**
     * Empty when no receiver is passed in, until the save gives the new address its pk, which
     * the default-receiver requests then send.
     */
    private String receiverPk="";
    /**
     * Whether the receiver was the default when the screen opened; after the save it is compared
     * with the toggle to decide whether a default request is needed.
     */
    private boolean defaultAddress=false;
    /**
     * Read once in onCreate and sent with every server request.
     */
    private String customerPK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiverinfo);
		
		BaBaApplication.getInstance().addActivity(this);
		customerPK=getCustomerPK();
		img_back_layout = (LinearLayout) findViewById(R.id.img_back_layout);		
		img_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// When the extra is absent this defaults to true, so the screen runs in edit mode with the
		// edit title unless the caller passes false.
		haveAddress=getIntent().getBooleanExtra("haveAddress", true);
		
		tv_head_title=(TextView)findViewById(R.id.tv_head_title);
		
		if(haveAddress)
		{
			tv_head_title.setText("修改地址");
		}
		else
		{
			tv_head_title.setText("新增地址");
		}
		
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			receiverVo=bundle.getParcelable("receiver");
			defaultAddress=bundle.getBoolean("defaultAddress",false);
		}
		if(receiverVo!=null)
		{
			receiverPk=receiverVo.getPk();
		}
		
		
		// init must run before initView, because initView writes into the views that init looks
		// up.
		init();
		
		if (haveAddress) {
			initView();
		}
	}
	
	/**
	 * Copies the passed receiver into the form. Null fields are shown as empty text through
	 * object2StringNotNull.
	 */
	private void initView() {
		et_receiver_name.setText(StringUtil.object2StringNotNull(receiverVo.getRealName()));
		et_receiver_phone.setText(StringUtil.object2StringNotNull(receiverVo.getPhone()));
		et_receiver_address.setText(StringUtil.object2StringNotNull(receiverVo.getAddress()));
		
		province=StringUtil.object2StringNotNull(receiverVo.getProvince());
		city=StringUtil.object2StringNotNull(receiverVo.getCity());
		
		// A receiver with no province falls back to the first entry of constants.PROVINCE, so the
		// city list below is always built for a real province.
		if(StringUtil.isEmpty(province))
		{
			province=constants.PROVINCE[0];
			sp_province.setSelection(0);
		}
		else
		{
			sp_province.setSelection(constants.getArrayIndex(constants.PROVINCE, province));
		}
		
		// The city adapter is built for this province so that the index chosen on the next line
		// refers to that province's list. The province spinner's listener rebuilds the list again
		// later, and it reselects by the same city field, so the stored city is kept.
		cityAdapter = new ArrayAdapter(this,R.layout.listview_simple_item,R.id.tv_name,constants.mapProvinceCity.get(province));
		sp_city.setAdapter(cityAdapter);
		sp_city.setSelection(constants.getArrayIndex(constants.mapProvinceCity.get(province), city));
	}
	private void init() {
		iv_action = (LinearLayout) findViewById(R.id.iv_action);
		et_receiver_name = (EditText) findViewById(R.id.et_receiver_name);
		et_receiver_phone = (EditText) findViewById(R.id.et_receiver_phone);
		sp_province=(Spinner)findViewById(R.id.sp_province);
		sp_city=(Spinner)findViewById(R.id.sp_city);		
		et_receiver_address = (EditText) findViewById(R.id.et_receiver_address);		
		tgb_set_default_receiver = (ToggleButton) findViewById(R.id.tgb_set_default_receiver);
		iv_action.setOnClickListener(onClickListener);
		provinceAdapter=new ArrayAdapter<String>(ReceiverInfoActivity.this,R.layout.listview_simple_item,R.id.tv_name,constants.PROVINCE);
		sp_province.setAdapter(provinceAdapter);
		sp_province.setOnItemSelectedListener(new OnProvinceItemSelectedListenerImpl());
		sp_city.setOnItemSelectedListener(new OnCityItemSelectedListenerImpl());
		// The toggle starts in the passed default state, so leaving it untouched causes no default
		// request after the save.
		if (defaultAddress) {
			tgb_set_default_receiver.setChecked(true);
		}
	}
	
	/**
	 * Asks the server to clear the default flag on receiverPk. With no network it only shows a
	 * toast and leaves the screen open; otherwise the handler toasts the outcome and calls
	 * returnReceiver in all three cases.
	 */
	private void cancleDefaultReceiver()
	{
		if(NetWorkUtil.isNetworkConnected(ReceiverInfoActivity.this))
		{
			// A Handler made with no arguments binds to the current thread's Looper, here the UI
			// thread, so the toasts and finish in handleMessage run there.
			final Handler cancleDefaultReceiverHandler=new Handler()
			{
				public void handleMessage(Message msg) {					
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR))
					{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this,R.string.error_server_connect);
					}
					else if(StringUtil.equalsIgnoreCase(msg.obj, FAIL))
					{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_cancle_default_receiver);
					}
					else{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.ok_cancle_default_receiver);
						// Only the success path updates the local copy, so the returned receiver
						// matches what the server accepted.
						receiverVo.setIsDefault(0);
					}
					returnReceiver();
				};
			};
			
			Thread cancleDefaultReceiver=new Thread()
			{
				
				public void run() {
					Message msg=new Message();
					msg.obj="";
					
					try {
						boolean isSuccess=JsonParseUtil.getInstance().cancleDefaultReceiverByPK(ReceiverInfoActivity.this, customerPK, receiverPk);
						if (!isSuccess) {
							msg.obj=FAIL;
						}
					} catch (Exception e) {
						msg.obj=ERROR;
					}
					
					cancleDefaultReceiverHandler.sendMessage(msg);
				};
			};			
			cancleDefaultReceiver.start();
			
		}
		else
		{
			AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_network);
		}
	}
	
	/**
	 * Mirrors cancleDefaultReceiver but calls setDefaultReceiverByPK and marks the local copy with
	 * isDefault 1 on success.
	 */
	private void setDefaultReceiver()
	{
		if(NetWorkUtil.isNetworkConnected(ReceiverInfoActivity.this))
		{
			final Handler setDefaultReceiverHandler=new Handler()
			{
				public void handleMessage(Message msg) {					
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR))
					{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this,R.string.error_server_connect);
					}
					else if(StringUtil.equalsIgnoreCase(msg.obj, FAIL))
					{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_set_default_receiver);
					}
					else{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.ok_set_default_receiver);
						receiverVo.setIsDefault(1);
					}
					returnReceiver();
				};
			};
			
			Thread setDefaultReceiver=new Thread()
			{
				
				public void run() {
					Message msg=new Message();
					msg.obj="";
					
					try {
						boolean isSuccess=JsonParseUtil.getInstance().setDefaultReceiverByPK(ReceiverInfoActivity.this, customerPK, receiverPk);
						if (!isSuccess) {
							msg.obj=FAIL;
						}
					} catch (Exception e) {
						msg.obj=ERROR;
					}
					
					setDefaultReceiverHandler.sendMessage(msg);
				};
			};			
			setDefaultReceiver.start();			
		}
		else
		{
			AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_network);
		}
	}
	
	
	/**
	 * Checks run in a fixed order and the first failing one shows its toast and stops; save is
	 * reached only when all pass. Province and city are not read from the views here but from the
	 * fields that the spinner listeners keep.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if(view.getId()==R.id.iv_action)
			{
				realName = StringUtil.object2StringNotNull(et_receiver_name.getText());
				phone = StringUtil.object2StringNotNull(et_receiver_phone.getText());
				address = StringUtil.object2StringNotNull(et_receiver_address.getText());
				// The zip code is not a form field; every save sends this fixed two-space value.
				zipCode="  ";
				if(StringUtil.isEmpty(realName))
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_receiver_name);
				}
				else if(StringUtil.isEmpty(phone))
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_receiver_phone);
				}
				else if(StringUtil.isEmpty(province))
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_receiver_province);
				}
				else if(StringUtil.isEmpty(city))
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_receiver_city);
				}
				else if(StringUtil.isEmpty(address))
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_receiver_address);
				}				
				else if(!phone.matches("^\\d+$") && phone.length() == 11)
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.error_receiver_phone_format);
				}

				else if(!PhoneEmailUtils.isMobileNO(phone))
				{
					AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.mobile_not_true);
				}
				else
				{
					save();
										
				}
			}
		}};
	/**
	 * With no connection it only shows the network error. Otherwise the worker replaces receiverVo
	 * with the object the server returns, so a new address gains its pk before any default
	 * request.
	 */
	private void save() {
		if(isConnected())
		{
			final Handler saveHandler=new Handler()
			{
				public void handleMessage(Message msg) {					
					if(StringUtil.equalsIgnoreCase(msg.obj, ERROR))
					{
						// On a save error the screen stays open with the form intact, so the user
						// can retry.
						showNetServerError();
					}
					else
					{
						AndroidUtils.showLongToaster(ReceiverInfoActivity.this, R.string.action_succcess);						
						// Only a change against the default state passed in sends a request, once
						// the save has given the address its pk: checking the toggle on a
						// non-default address sets it, and clearing it on the default address
						// cancels it.
						if (tgb_set_default_receiver.isChecked()&&!defaultAddress) {
							setDefaultReceiver();
						}
						else if(defaultAddress&&!tgb_set_default_receiver.isChecked())
						{
							cancleDefaultReceiver();
						}
						else
						{
							returnReceiver();
						}
					}
					// Runs after both the error branch and the success branch.
					dismissProgressDialog();
				};
			};
			
			Thread saveThread=new Thread()
			{
				
				public void run() {
					Message msg=new Message();
					try {
						receiverVo=JsonParseUtil.getInstance().saveReceiverInfo(ReceiverInfoActivity.this,
								receiverPk, customerPK, realName, phone, province, city, address, zipCode);
						// receiverPk must be set before the message is sent, because the handler
						// may start setDefaultReceiver or cancleDefaultReceiver, and both send
						// receiverPk.
						receiverPk=receiverVo.getPk();
						msg.obj="";
					} catch (Exception e) {
						msg.obj=ERROR;
						Log.e(TAG, String.valueOf(e.getMessage()));
					}
					
					saveHandler.sendMessage(msg);
				};
			};
			saveThread.start();
		}
		else
		{
			showNetWorkError();
		}
		
	}
	
	/**
	 * Returns the current receiverVo with "modify" set from haveAddress and "fromHead" set from
	 * defaultAddress, under result code constants.RECEIVER_RESULT, and then closes the screen.
	 */
	private void returnReceiver() {
		Intent intent=new Intent(ReceiverInfoActivity.this,ReceiverInfoListActivity.class);											
		intent.putExtra("receiver", receiverVo);
		intent.putExtra("modify", haveAddress);
		intent.putExtra("fromHead",defaultAddress);
		setResult(constants.RECEIVER_RESULT, intent);
		ReceiverInfoActivity.this.finish();																
	}
	
/**
 * On each province choice, stores the province name and swaps in that province's city list. It
 * then tries to keep the current city; the city field is updated when the city spinner reports its
 * own selection.
 */
private class OnProvinceItemSelectedListenerImpl implements
		AdapterView.OnItemSelectedListener{

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long id) {
		province = provinceAdapter.getItem(position).toString();
		cityAdapter=new ArrayAdapter(ReceiverInfoActivity.this,R.layout.listview_simple_item,R.id.tv_name,constants.mapProvinceCity.get(province));
		sp_city.setAdapter(cityAdapter);
		sp_city.setSelection(constants.getArrayIndex(constants.mapProvinceCity.get(province),city));
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
}

private class OnCityItemSelectedListenerImpl implements
AdapterView.OnItemSelectedListener{

@Override
public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
		long id) {
	// Keeps the chosen city for validation and for the save request.
	city = cityAdapter.getItem(position).toString();
}

@Override
public void onNothingSelected(AdapterView<?> arg0) {
	
}

}
	/**
	 * Leaving through doBack always just closes this screen, with no result set.
	 */
	@Override
	protected void doBack(Class clazz) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The first back press only closes a visible progress dialog, and a second press is needed
		// to leave. Back is consumed; other keys get the default handling.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			if(progressDialog!=null&&progressDialog.isShowing())
			{
				dismissProgressDialog();
			}
			else
			{
				finish();
			}
		}		
		// Returns true for back so the event counts as handled; any other key goes to the default
		// handling.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
