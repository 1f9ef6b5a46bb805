/*
 * Holds app-wide values in mutable static fields: the page size, a payment status label, request
 * and result codes, the answer choices for the daily questions, and a province-to-city table built
 * once when the class loads. getArrayIndex maps a stored answer or name back to its position in
 * one of these arrays.
 */
package com.jalvano;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量
 */
public class constants {

	/** 每页条数 */
	public static Integer PAGESIZE = 5;
	/** 付款状态：待付款 */
	public static String PAYSTATUS_NOPAY = "待付款";

	/** 请求码 / 结果码 (0..65535) */
	public static int RECEIVER_REQUEST = 1;
	public static int RECEIVER_RESULT = 2;
	public static int USER_DESCRIPTIONS_CODE = 3;
	public static int CUSTOM_HEADPIC_REQUEST_CODE = 4;
	public static int CHANGE_USER_INFO_CODE_NICKNAME = 5;
	public static int CHANGE_USER_INFO_CODE_EMAIL = 6;
	public static int CHANGE_USER_INFO_CODE_MOBIL = 7;

	/** 每日问题的选项，与今日记录的单选按钮文字一致 */
	public static String[] Answer_one = { "10分钟", "20分钟", "30分钟" };
	public static String[] Answer_two = { "是", "否" };
	public static String[] Answer_three = { "是", "否" };
	public static String[] Answer_four = { "香蕉状", "乒乓球状", "稀水状" };
	public static String[] Answer_five = { "黑色", "棕色", "黄色" };

	/** 省级行政区 */
	public static String[] PROVINCE = { "北京市", "天津市", "上海市", "重庆市", "河北省", "山西省", "辽宁省",
			"吉林省", "黑龙江省", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省",
			"湖南省", "广东省", "海南省", "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省", "台湾省",
			"内蒙古自治区", "广西壮族自治区", "西藏自治区", "宁夏回族自治区", "新疆维吾尔自治区", "香港特别行政区",
			"澳门特别行政区" };

	/**
	 * Row i lists the cities of PROVINCE[i]. Both arrays have 34 entries and must keep the same
	 * length and order.
	 */
	private static String[][] CITY = {
			{ "东城区", "西城区", "朝阳区", "海淀区", "丰台区" },
			{ "和平区", "河西区", "南开区", "滨海新区" },
			{ "黄浦区", "徐汇区", "静安区", "浦东新区" },
			{ "渝中区", "江北区", "沙坪坝区", "万州区" },
			{ "石家庄市", "唐山市", "保定市", "邯郸市" },
			{ "太原市", "大同市", "运城市" },
			{ "沈阳市", "大连市", "鞍山市" },
			{ "长春市", "吉林市", "延边朝鲜族自治州" },
			{ "哈尔滨市", "齐齐哈尔市", "大庆市" },
			{ "南京市", "苏州市", "无锡市", "徐州市" },
			{ "杭州市", "宁波市", "温州市", "绍兴市" },
			{ "合肥市", "芜湖市", "安庆市" },
			{ "福州市", "厦门市", "泉州市" },
			{ "南昌市", "赣州市", "九江市" },
			{ "济南市", "青岛市", "烟台市", "潍坊市" },
			{ "郑州市", "洛阳市", "开封市" },
			{ "武汉市", "宜昌市", "襄阳市" },
			{ "长沙市", "株洲市", "岳阳市" },
			{ "广州市", "深圳市", "珠海市", "佛山市", "东莞市" },
			{ "海口市", "三亚市" },
			{ "成都市", "绵阳市", "宜宾市" },
			{ "贵阳市", "遵义市" },
			{ "昆明市", "大理白族自治州", "丽江市" },
			{ "西安市", "宝鸡市", "延安市" },
			{ "兰州市", "天水市" },
			{ "西宁市", "海东市" },
			{ "台北市", "高雄市", "台中市" },
			{ "呼和浩特市", "包头市", "鄂尔多斯市" },
			{ "南宁市", "桂林市", "柳州市" },
			{ "拉萨市", "日喀则市" },
			{ "银川市", "石嘴山市" },
			{ "乌鲁木齐市", "喀什地区", "伊犁哈萨克自治州" },
			{ "中西区", "湾仔区", "九龙城区", "沙田区" },
			{ "澳门半岛", "氹仔", "路环" } };

	/** 省份 → 城市 */
	public static Map<String, String[]> mapProvinceCity = new HashMap<String, String[]>();

	static {
		// Pairs the two arrays by index. A CITY shorter than PROVINCE would throw during class
		// initialization.
		for (int i = 0; i < PROVINCE.length; i++) {
			mapProvinceCity.put(PROVINCE[i], CITY[i]);
		}
	}

	/**
	 * 取值在数组中的下标，找不到时为0
	 */
	public static int getArrayIndex(String[] arr, String value) {
		// Linear search using equals, so getArrayIndex(Answer_two, "否") gives 1.
		if (arr != null && value != null) {
			for (int i = 0; i < arr.length; i++) {
				if (value.equals(arr[i])) {
					return i;
				}
			}
		}
		// Not found, a null array and a null value all give 0, the same result as a match on the
		// first element.
		return 0;
	}
}
