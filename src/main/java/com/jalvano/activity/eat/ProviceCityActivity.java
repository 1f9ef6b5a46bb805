/*
 * Shows a list of provinces or, for one province, its cities, and returns the tapped name as the
 * activity result. The "isprovice" extra picks the mode: true lists constants.PROVINCE, while
 * false looks up the "province" extra in constants.mapProvinceCity. A tap puts the value under
 * "provinceName" or "cityName" in the result intent, sets RESULT_OK and closes the screen.
 */
package com.jalvano.activity.eat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.adapter.ArrayAdapter;
import com.jalvano.application.BaBaApplication;
import com.jalvano.constants;
import com.jalvano.utils.AndroidUtils;
import com.zalvador.utils.StringUtils;

public class ProviceCityActivity extends BaseActivity {
	
	private TextView tv_provincecity;
	private ListView lv_province_city_info;
	private ArrayAdapter adapter;
	private boolean isProvince;
	private String province;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provice_city);
		BaBaApplication.getInstance().addActivity(this);
		AndroidUtils.setCustomWinPosition(this, 1, 0.5);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, or without this key, the screen runs in city mode.
			isProvince = bundle.getBoolean("isprovice", false);
			province = bundle.getString("province");
		}
		initView();
	}
	
	private void initView() {
		tv_provincecity = (TextView) findViewById(R.id.tv_provincecity);
		lv_province_city_info = (ListView) findViewById(R.id.lv_province_city_info);
		
		if (isProvince) {
			tv_provincecity.setText(getString(R.string.province_title));
			adapter = new ArrayAdapter(ProviceCityActivity.this, constants.PROVINCE);
		} else {
			tv_provincecity.setText(getString(R.string.city_title));
			// In city mode, the list depends on province being an exact key of mapProvinceCity.
			adapter = new ArrayAdapter(ProviceCityActivity.this, constants.mapProvinceCity.get(province));
		}
		lv_province_city_info.setAdapter(adapter);
		lv_province_city_info.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped item is read back from the adapter at the clicked position and is then
			// carried in the result intent's extras.
			String value = (String) adapter.getItem(position);
			Intent intent = new Intent(ProviceCityActivity.this, ReceiverInfoActivity.class);
			if (isProvince) {
				intent.putExtra("provinceName", StringUtils.object2StringNotNull(value));
			} else {
				intent.putExtra("cityName", StringUtils.object2StringNotNull(value));
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
}
