/*
 * Wraps the app's calls to its web service and parses each reply into model objects with Gson or
 * org.json. Every method builds its address by joining AppConstants.web_url with a path read from
 * string resources through the given Context. It then sends its arguments through HttpUtils, as a
 * JSON body, a form map or a query string. When the reply is not parseable JSON, single-object
 * calls return null and list calls return an empty list, while calls that read an "isOK" flag
 * throw the org.json exception instead. Apart from the shared instance no state is kept, each
 * parse makes its own Gson, and every exception except in saveCustomerHead reaches the caller.
 */
package com.jalvano.utils;

import android.content.Context;
import android.util.Log;

import com.jalvano.activity.R;
import com.jalvano.model.AppVersionsVO;
import com.jalvano.model.CustomerVO;
import com.jalvano.model.DailyQuestionVO;
import com.jalvano.model.ForumReplyVO;
import com.jalvano.model.ForumVO;
import com.jalvano.model.FriendVO;
import com.jalvano.model.HomeVO;
import com.jalvano.model.MessageVO;
import com.jalvano.model.OrderInfoVO;
import com.jalvano.model.OrderProductCancelVO;
import com.jalvano.model.OrderVO;
import com.jalvano.model.ParamVO;
import com.jalvano.model.ProductGroupVO;
import com.jalvano.model.ProductVO;
import com.jalvano.model.ReceiverVO;
import com.jalvano.model.ReturnBoolean;
import com.jalvano.model.ReturnMe;
import com.jalvano.model.ShopCartVO;
import com.jalvano.model.ViewMedia;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParseUtil {
	
	/**
	 * Set by getInstance on first use; the class has no other fields, so this object serves only
	 * as a common entry point.
	 */
	private static JsonParseUtil _instance;
	
	/**
	 * Returns the single shared instance, creating it the first time the field is still null.
	 */
	public static JsonParseUtil getInstance(){
		if(_instance==null){
			_instance=new JsonParseUtil();
		
		}
		return _instance;
	}
	
	/**
	 * Posts the customer and device fields to the home endpoint; the imei argument travels under
	 * the key "emei" and candosave is passed through as given. Returns null when the reply cannot
	 * be parsed as JSON.
	 */
	public HomeVO getHomeVo(Context context,String customerPK,String imei,String mobile,String candosave)throws Exception{
		HomeVO homeVo=null;
		String url=AppConstants.web_url+context.getString(R.string.method_home);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("emei", imei);
		jsonObject.put("mobile", mobile);
		jsonObject.put("candosave", candosave);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			homeVo=new Gson().fromJson(returnStr, HomeVO.class);
		}
		return homeVo;
	}
	
	/**
	 * Registers by mobile number and device id; the log line records only whether parsing produced
	 * an object, and the result is null for an unparseable reply.
	 */
	public ReturnMe registerLBBCustomer(Context context,String Mobile,String EMEI)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_registercustomer);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("Mobile", Mobile);
		jsonObject.put("EMEI", EMEI);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		Log.d("asd", "registerLBBCustomer:"+(returnMe!=null));
		return returnMe;
	}
	
	/**
	 * Sends all registration fields in one JSON body and maps the reply onto ReturnMe, returning
	 * null when the reply does not parse.
	 */
	public ReturnMe registerLBBReal(Context context,String BBCODE,String Mobile,String Token,String Password,String Gender,String Nickname)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_registercustomer_real);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("Mobile", Mobile);
		jsonObject.put("Token", Token);
		jsonObject.put("Password", Password);
		jsonObject.put("Gender", Gender);
		jsonObject.put("Nickname", Nickname);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		Log.d("asd", "registerLBBReal:"+(returnMe!=null));
		return returnMe;
	}
	
	/**
	 * Returns a CustomerVO only when the reply parses and carries a non-empty pk. A parsed object
	 * without a pk counts as a failed login and becomes null, so callers need only one null check.
	 */
	public CustomerVO login(Context context,String nickName,String password)throws Exception{
		CustomerVO customer=null;
		String url=AppConstants.web_url+context.getString(R.string.method_login);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("nickName", nickName);
		jsonObject.put("password", password);
		Log.i("url", url);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			customer=new Gson().fromJson( returnStr,CustomerVO.class);
			// Gson returns null for a reply that is the JSON literal null, so the object is
			// checked before its pk is read.
			if(customer!=null){
				if(StringUtil.isEmpty(customer.getPk())){
					customer=null;
				}
			}
		}
		return customer;
	}
	
	/**
	 * Same request shape as bbcodeLogin but identifies the user by mobile and password; null when
	 * the reply does not parse.
	 */
	public ReturnMe phoneLogin(Context context,String Mobile,String Password)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_phone_login);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("Mobile", Mobile);
		jsonObject.put("Password", Password);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Logs the address and whether parsing succeeded, then returns the parsed ReturnMe or null.
	 */
	public ReturnMe bbcodeLogin(Context context,String BBCODE)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_bbcode_login);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE",BBCODE);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		Log.d("asd", url);
		Log.d("asd", "bbcodeLogin:"+(returnMe!=null));
		return returnMe;
	}
	
	/**
	 * Asks the service to send a code to the given mobile; the ReturnBoolean result is null when
	 * the reply is not JSON.
	 */
	public ReturnBoolean getIdentifyCode(Context context,String Mobile)throws Exception{
		ReturnBoolean returnBoolean=null;
		String url=AppConstants.web_url+context.getString(R.string.method_get_identify);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("Mobile", Mobile);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnBoolean=new Gson().fromJson( returnStr,ReturnBoolean.class);
		}
		return returnBoolean;
	}
	
	/**
	 * Sends both the old and the new password alongside BBCODE and TokenID; the server reply alone
	 * decides the outcome.
	 */
	public ReturnMe changePassword(Context context,String BBCODE,String TokenID,String Mobile,String OldPassword,String Password)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_change_password);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("TokenID", TokenID);
		jsonObject.put("Mobile", Mobile);
		jsonObject.put("OldPassword", OldPassword);
		jsonObject.put("Password", Password);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Posts the new nickname with the BBCODE and TokenID that identify the session.
	 */
	public ReturnMe changeNickname(Context context,String BBCODE,String TokenID,String Nickname)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_change_nickname);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("TokenID", TokenID);
		jsonObject.put("Nickname", Nickname);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Resets a password by mobile and the token received earlier, with no BBCODE in the body.
	 */
	public ReturnMe resettingPassword(Context context,String Mobile,String Token,String Password)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_resetting_password);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("Mobile", Mobile);
		jsonObject.put("Token", Token);
		jsonObject.put("Password", Password);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Posts the description text together with BBCODE and TokenID and returns the parsed reply or
	 * null.
	 */
	public ReturnMe updateDescription(Context context,String BBCODE,String TokenID,String Description)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_updatecustomerdescrip);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("TokenID",TokenID);
		jsonObject.put("Description",Description);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Like getIdentifyCode, but the body also carries BBCODE.
	 */
	public ReturnBoolean getRegisterIdentifyCode(Context context,String BBCODE,String Mobile)throws Exception{
		ReturnBoolean returnBoolean=null;
		String url=AppConstants.web_url+context.getString(R.string.method_register_identify);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("Mobile", Mobile);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnBoolean=new Gson().fromJson( returnStr,ReturnBoolean.class);
		}
		return returnBoolean;
	}
	
	/**
	 * Applies the same empty-pk rule as login: a reply whose CustomerVO has no pk is reported as
	 * null.
	 */
	public CustomerVO changePwd(Context context,String nickName,String password)throws Exception{
		CustomerVO customer=null;
		String url=AppConstants.web_url+context.getString(R.string.method_changpwd);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("nickName", nickName);
		jsonObject.put("password", password);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			customer=new Gson().fromJson( returnStr,CustomerVO.class);
			if(customer!=null){
				if(StringUtil.isEmpty(customer.getPk())){
					customer=null;
				}
			}
		}
		return customer;
	}
	
	/**
	 * Reads "isOK" straight from the reply. If the reply is not a JSON object or lacks that key,
	 * org.json throws JSONException rather than the method returning false.
	 */
	public boolean updateCustomerInfo(Context context,String customerPK,String mobile,String email,String Token)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_updatecustomerinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("mobile", mobile);
		jsonObject.put("email", email);
		jsonObject.put("Token", Token);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	public ReturnBoolean getEmailIdentifyCode(Context context,String customerPK,String email)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_email_identify);
		// JSONObject.put returns the same object, so the chained calls build the same two-field
		// body as separate statements would.
		String returnStr=HttpUtils.postUrl(url, new JSONObject().put("customerPK", customerPK).put("email", email).toString());
		return isJsonObj(returnStr) ? new Gson().fromJson(returnStr, ReturnBoolean.class) : null;
	}
	
	/**
	 * Returns the raw reply text unparsed, leaving its meaning to the caller; the flag is sent as
	 * the string "true" or "false" rather than a JSON boolean.
	 */
	public String checkCustomerInfoforFndPwd(Context context,String nickname,String mobile,String email,boolean isMobile)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_checkcustomerforfndpwd);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("nickname", nickname);
		jsonObject.put("mobile", mobile);
		jsonObject.put("email", email);
		jsonObject.put("ismobile", isMobile?"true":"false");
		return HttpUtils.postUrl(url, jsonObject.toString());
	}
	
	/**
	 * isDone is converted to the text "true" or "false" before sending, and the result comes from
	 * the reply's "isOK" field.
	 */
	public boolean updateCustomerLaBa(Context context,String customerPK,String phoneNumber,String emei,boolean isDone,String lababaTime)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_updatecustomerlaba);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("phoneNumber", phoneNumber);
		jsonObject.put("emei", emei);
		jsonObject.put("isDone", isDone?"true":"false");
		jsonObject.put("lababaTime", lababaTime);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Plain GET with no parameters; null when the reply is not JSON.
	 */
	public ProductGroupVO getProductGroupVO(Context context)throws Exception{
		ProductGroupVO productGroupVo=null;
		String url=AppConstants.web_url+context.getString(R.string.method_eathomelist);
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			productGroupVo=new Gson().fromJson(returnStr, ProductGroupVO.class);
		}
		return productGroupVo;
	}
	
	public ProductVO getProductVOByPK(Context context,String pk)throws Exception{
		ProductVO productVo=null;
		// The pk is appended to the query string exactly as given, with no encoding.
		String url=AppConstants.web_url+context.getString(R.string.method_productdetail)+"?pk="+pk;
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			productVo=new Gson().fromJson(returnStr, ProductVO.class);
		}
		return productVo;
	}
	
	/**
	 * price and num are sent as strings built by concatenation, so a null Double or Integer
	 * arrives as the text "null" instead of being left out.
	 */
	public boolean saveToShopCart(Context context,String customerPK,String productPK,Double price,Integer num)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_saveshopcart);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("productPK", productPK);
		jsonObject.put("price", ""+price);
		jsonObject.put("num", ""+num);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	/**
	 * Every field goes through object2StringNotNull before being put. The raw reply is returned
	 * for the caller to interpret.
	 */
	public String saveMessageVo(Context context,String fromUser,String toUser,String msgContent,String relatedTo)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_savemessageinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("fromuser", StringUtil.object2StringNotNull(fromUser));
		jsonObject.put("touser", StringUtil.object2StringNotNull(toUser));
		jsonObject.put("msgcontent", StringUtil.object2StringNotNull(msgContent));
		jsonObject.put("relatedto", StringUtil.object2StringNotNull(relatedTo));
		Log.d("asd", jsonObject.toString());
		return HttpUtils.postUrl(url, jsonObject.toString());
	}
	
	/**
	 * Starts from an empty FriendVO, so an unparseable reply yields an object with no pk rather
	 * than null. saveFriendsVoBoolean uses that pk to detect success.
	 */
	public FriendVO saveFriendsVo(Context context,String customerPK,String friendPk)throws Exception{
		FriendVO friendVo=new FriendVO();
		String url=AppConstants.web_url+context.getString(R.string.method_savefriendsvo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", StringUtil.object2StringNotNull(customerPK));
		jsonObject.put("friendPk", StringUtil.object2StringNotNull(friendPk));
		Log.d("asd", jsonObject.toString());
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			friendVo=new Gson().fromJson(returnStr, FriendVO.class);
		}
		return friendVo;
	}
	
	/**
	 * Success means a non-null FriendVO with a non-empty pk. The null check still matters because
	 * Gson maps a JSON null reply to null.
	 */
	public boolean saveFriendsVoBoolean(Context context,String customerPK,String friendPk)throws Exception{
		boolean isSuccess = false;
		FriendVO friendVo = saveFriendsVo(context, customerPK, friendPk);
		if(friendVo!=null && StringUtil.isNotEmpty(friendVo.getPk())){
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Uses the same two keys as saveFriendsVo, but reads the outcome from "isOK".
	 */
	public boolean deleteFriendsVo(Context context,String customerPK,String friendPk)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_deletefriendsvo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", StringUtil.object2StringNotNull(customerPK));
		jsonObject.put("friendPk", StringUtil.object2StringNotNull(friendPk));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Returns the raw reply. Here the friend id goes under "friendPK", whereas the save and delete
	 * calls use "friendPk".
	 */
	public String getcustomerrootpk(Context context,String customerPK,String friendPk)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_getcustomerrootpk);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", StringUtil.object2StringNotNull(customerPK));
		jsonObject.put("friendPK", StringUtil.object2StringNotNull(friendPk));
		return HttpUtils.postUrl(url, jsonObject.toString());
	}
	
	/**
	 * Posts only a pk. doZan uses the same endpoint resource with different keys.
	 */
	public boolean saveUpPraise(Context context,String pk)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_saveuppraise);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("pk", StringUtil.object2StringNotNull(pk));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Removes one cart row by its own pk and throws JSONException if the reply has no "isOK".
	 */
	public boolean removeProductFromShopCart(Context context,String shopCartPk)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_removefromshopcart);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("shopCartPk", shopCartPk);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * The new quantity is sent as a string, so a null Integer arrives as "null".
	 */
	public boolean changeProductNumFromShopCart(Context context,String shopCartPk,Integer num)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_changenumfromshopcart);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("shopCartPk", shopCartPk);
		jsonObject.put("num", ""+num);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * The reply must be a JSON array. isJsonObj accepts any parseable JSON, so an object reply
	 * passes it and then makes new JSONArray throw JSONException.
	 */
	public List<ParamVO> getPayTypeList(Context context)throws Exception{
		List<ParamVO> lstParamVo=new ArrayList<ParamVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getpaytype);
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			// The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
			// ParamVO items rather than generic maps; the JSONArray round trip only re-serializes
			// the text.
			lstParamVo=new Gson().fromJson(arr.toString(),new TypeToken<ArrayList<ParamVO>>(){}.getType());
		}
		return lstParamVo;
	}
	
	/**
	 * GET with the customer pk in the query string, expecting a single object.
	 */
	public ReceiverVO getReceiverInfo(Context context,String customerPK)throws Exception{
		ReceiverVO receiverVo=null;
		String url=AppConstants.web_url+context.getString(R.string.method_getreceiverinfo)+"?customerPK="+customerPK;
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			receiverVo = new Gson().fromJson(returnStr,ReceiverVO.class);
		}
		return receiverVo;
	}
	
	/**
	 * Same endpoint resource as getReceiverInfo, but the pk travels in a POST body and the reply
	 * is read as an array.
	 */
	public List<ReceiverVO> getReceiverInfoList(Context context,String customerPK)throws Exception{
		List<ReceiverVO> receiverVo=new ArrayList<ReceiverVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getreceiverinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			receiverVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ReceiverVO>>(){}.getType());
		}
		return receiverVo;
	}
	
	/**
	 * Android's JSONObject.put with a null value removes the key, so a null pk leaves "PK" out of
	 * the body entirely instead of sending an empty field.
	 */
	public ReceiverVO saveReceiverInfo(Context context,String pk,String customerPK,String realName,String phone,String province,String city,String address,String zipCode)throws Exception{
		ReceiverVO receiverVo=null;
		String url=AppConstants.web_url+context.getString(R.string.method_savereceiverinifo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("PK", pk);
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("realName", realName);
		jsonObject.put("phone", phone);
		jsonObject.put("province", province);
		jsonObject.put("city", city);
		jsonObject.put("address", address);
		jsonObject.put("zipCode", zipCode);
		Log.d("asd", jsonObject.toString());
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			receiverVo = new Gson().fromJson(returnStr,ReceiverVO.class);
		}
		return receiverVo;
	}
	
	/**
	 * Serializes the whole OrderVO with Gson. When the reply does not parse, the caller gets its
	 * own orderVo back, so a failed save cannot be told apart by a null check.
	 */
	public OrderVO saveOrder(Context context,OrderVO orderVo)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_saveorder);
		String orderJson=new Gson().toJson(orderVo);
		String returnStr=HttpUtils.postUrl(url, orderJson);
		Log.d("asd", orderJson);
		return isJsonObj(returnStr)?new Gson().fromJson(returnStr, OrderVO.class):orderVo;
	}
	
	/**
	 * The cancel list is turned into JSON text first and stored as a string value. The server
	 * therefore receives the array escaped inside quotes, not as a nested array.
	 */
	public boolean saveOrderProductCancel(Context context,String orderPK,String reason,List<OrderProductCancelVO> lstOrderProductCancelVO)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_saveorderproductcancel);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("orderPK", orderPK);
		jsonObject.put("reason", reason);
		jsonObject.put("lstOrderProductCancelVO", new Gson().toJson(lstOrderProductCancelVO));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * The raw reply text goes straight to NumberUtils.toInteger.
	 */
	public int countOrderInfoVOByCustomerPK(Context context,String customerPK)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countorderlist)+"?customerPK="+customerPK;
		String returnStr=HttpUtils.getUrl(url);
		return NumberUtils.toInteger(returnStr);
	}
	
	/**
	 * Returns a fresh empty OrderInfoVO, not null, when the reply does not parse.
	 */
	public OrderInfoVO getOrderInfoVOByPk(Context context,String pk)throws Exception{
		OrderInfoVO orderInfoVo=new OrderInfoVO();
		String url=AppConstants.web_url+context.getString(R.string.method_getorderbypk);
		String returnStr=HttpUtils.getUrl(url+"?pk="+pk);
		if(isJsonObj(returnStr)){
			orderInfoVo=new Gson().fromJson(returnStr, OrderInfoVO.class);
		}
		return orderInfoVo;
	}
	
	/**
	 * GET with the customer pk in the query, mapped onto a list of ShopCartVO.
	 */
	public List<ShopCartVO> getShopCartByCustomerPK(Context context,String customerPK)throws Exception{
		List<ShopCartVO> lstShopCartVo=new ArrayList<ShopCartVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getshopcartlist)+"?customerPK="+customerPK;
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstShopCartVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ShopCartVO>>(){}.getType());
		}
		return lstShopCartVo;
	}
  
	/**
	 * Same endpoint and body as getViewMessageList. Numbers and the flag are sent as strings:
	 * firstResult 0 becomes "0" and a null createTime becomes "null".
	 */
	public List<MessageVO> getMessagesByCustomerPK(Context context,String customerPk,String friendPk,Integer firstResult,boolean showNewst,Long createTime)throws Exception{
		List<MessageVO> lstMessageVo=new ArrayList<MessageVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getmessagev2list);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPk);
		jsonObject.put("friendPK", friendPk);
		jsonObject.put("firstResult", ""+firstResult);
		jsonObject.put("showNewst", showNewst?"true":"false");
		jsonObject.put("createTime", ""+createTime);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstMessageVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<MessageVO>>(){}.getType());
		}
		// Lists of zero or one message are returned as received; longer ones are reversed and then
		// cut to one message per conversation pair.
		if(lstMessageVo.size()>1){
			List<MessageVO> list = new ArrayList<MessageVO>();
			// Copies the list back to front, so the last message in server order becomes the first
			// and is the one kept for its pair.
			for(int i=lstMessageVo.size()-1;i>=0;i--){
				list.add(lstMessageVo.get(i));
			}
			lstMessageVo.clear();
			lstMessageVo.addAll(list);
			
			// For each kept message i, removes every later message whose users match it in either
			// direction after trimming, and j-- re-checks the slot that removal shifted down.
			// Example: reversed [A→C, B→A, A→B] keeps A→C and B→A, then drops A→B as the same pair
			// swapped. Both fromUser and toUser must be non-null, since trim is called on them.
			for(int i=0;i<lstMessageVo.size()-1;i++){
				for(int j=i+1;j<lstMessageVo.size();j++){
					MessageVO v1 = lstMessageVo.get(i);
					MessageVO v2 = lstMessageVo.get(j);
					if((v1.getFromUser().trim().equals(v2.getFromUser().trim()) && v1.getToUser().trim().equals(v2.getToUser().trim())) ||
							(v1.getFromUser().trim().equals(v2.getToUser().trim()) && v1.getToUser().trim().equals(v2.getFromUser().trim()))){
						lstMessageVo.remove(j);
						j--;
					}
				}
			}
		}
		return lstMessageVo;
	}
	
	/**
	 * Counts messages between the two users by passing the raw reply to NumberUtils.toInteger.
	 */
	public int countViewMessage(Context context,String customerPk,String friendPk)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countmessagev2list);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPk);
		jsonObject.put("friendPK", friendPk);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		return NumberUtils.toInteger(returnStr);
	}
	/**
	 * Posts the same body to the same endpoint as getMessagesByCustomerPK, but returns the list in
	 * server order with no reversing or pair filtering.
	 */
	public List<MessageVO> getViewMessageList(Context context,String customerPk,String friendPk,Integer firstResult,boolean showNewst,Long createTime)throws Exception{
		List<MessageVO> lstMessageVo=new ArrayList<MessageVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getmessagev2list);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPk);
		jsonObject.put("friendPK", friendPk);
		jsonObject.put("firstResult", ""+firstResult);
		jsonObject.put("showNewst", showNewst?"true":"false");
		jsonObject.put("createTime", ""+createTime);
		Log.d("asd", jsonObject.toString());
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstMessageVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<MessageVO>>(){}.getType());
		}
		return lstMessageVo;
	}
	/**
	 * The message pk is normalised with object2StringNotNull; a reply without "isOK" throws
	 * JSONException.
	 */
	public boolean deleteViewMessageListByPK(Context context,String pk)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_deletemessageinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("pk", StringUtil.object2StringNotNull(pk));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * This and the next two methods differ only in endpoint: each sends the user and receiver pks
	 * and returns the reply's "isOK".
	 */
	public boolean deleteReceiverByPK(Context context,String UserPK,String ReceiverPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_deletereceiverinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("UserPK", StringUtil.object2StringNotNull(UserPK));
		jsonObject.put("ReceiverPK", StringUtil.object2StringNotNull(ReceiverPK));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	public boolean setDefaultReceiverByPK(Context context,String UserPK,String ReceiverPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_setdefaulteceiverinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("UserPK", StringUtil.object2StringNotNull(UserPK));
		jsonObject.put("ReceiverPK", StringUtil.object2StringNotNull(ReceiverPK));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	public boolean cancleDefaultReceiverByPK(Context context,String UserPK,String ReceiverPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_cancledefaulteceiverinfo);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("UserPK", StringUtil.object2StringNotNull(UserPK));
		jsonObject.put("ReceiverPK", StringUtil.object2StringNotNull(ReceiverPK));
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Fetches a message thread by its root pk, appended unencoded to the query string.
	 */
	public List<MessageVO> getViewMessageListByPK(Context context,String rootPk)throws Exception{
		List<MessageVO> lstMessageVo=new ArrayList<MessageVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getmessageinfo)+"?rootPk="+rootPk;
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstMessageVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<MessageVO>>(){}.getType());
		}
		return lstMessageVo;
	}
	/**
	 * Sends the pk by GET, whereas the follow and friend lists below post it in a JSON body.
	 */
	public List<FriendVO> getViewFriendsListByCustomerPK(Context context,String customerPK)throws Exception{
		List<FriendVO> lstFriendVo=new ArrayList<FriendVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getfriendlist)+"?customerPK="+customerPK;
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstFriendVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<FriendVO>>(){}.getType());
		}
		return lstFriendVo;
	}
	/**
	 * 我的关注list
	 * @param context
	 * @param customerPK
	 * @return
	 * @throws Exception
	 */
	public List<FriendVO> getMyCareListByCustomerPK(Context context,String customerPK)throws Exception{
		// Posts the customer pk and maps the array reply onto FriendVO; the result is empty if the
		// reply does not parse.
		List<FriendVO> lstFriendVo=new ArrayList<FriendVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getmycare);
		JSONObject json = new JSONObject();
		json.put("customerPK", customerPK);
		String returnStr=HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstFriendVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<FriendVO>>(){}.getType());
		}
		return lstFriendVo;
	}
	
	/**
	 * 我的粉丝list
	 * @param context
	 * @param customerPK
	 * @return
	 * @throws Exception
	 */
	public List<CustomerVO> getMyFansListByCustomerPK(Context context,String customerPK)throws Exception{
		// Same request as the follow list, but items are read as CustomerVO.
		List<CustomerVO> lstCustomerVo=new ArrayList<CustomerVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getmyfans);
		JSONObject json = new JSONObject();
		json.put("customerPK", customerPK);
		String returnStr=HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstCustomerVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<CustomerVO>>(){}.getType());
		}
		return lstCustomerVo;
	}
	
	/**
	 * 我的好友list
	 * @param context
	 * @param customerPK
	 * @return
	 * @throws Exception
	 */
	public List<FriendVO> getMyFriendsListByCustomerPK(Context context,String customerPK)throws Exception{
		// Same body shape as the two calls above, on the friends endpoint.
		List<FriendVO> lstFriendVo=new ArrayList<FriendVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getmyfriends);
		JSONObject json = new JSONObject();
		json.put("customerPK", customerPK);
		String returnStr=HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstFriendVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<FriendVO>>(){}.getType());
		}
		return lstFriendVo;
	}
	
	/**
	 * Searches customers by keyName on behalf of customerPK; the reply must be an array.
	 */
	public List<CustomerVO> getCustomerVOsByCnd(Context context,String customerPK,String keyName)throws Exception{
		List<CustomerVO> lstCustomerVo=new ArrayList<CustomerVO>();
		String url=AppConstants.web_url+context.getString(R.string.method_getcustomervosbyname);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("keyName", keyName);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstCustomerVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<CustomerVO>>(){}.getType());
		}
		return lstCustomerVo;
	}
	
	/**
	 * Plain GET whose whole body is read as an integer.
	 */
	public int countPenBarArticle(Context context)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countpenbaarticle);
		String returnStr=HttpUtils.getUrl(url);
		return NumberUtils.toInteger(returnStr);
	}
	
	/**
	 * Reports only whether Gson can parse the text, not whether it is an object. Arrays and bare
	 * values also pass, which is why array callers still build a JSONArray that may throw. The
	 * parse result is discarded; only the absence of JsonParseException matters.
	 */
	private boolean isJsonObj(String json){
		boolean isTrue=false;
		try {
			JsonParser parser = new JsonParser();
			parser.parse(json);
			isTrue=true;
		} catch (JsonParseException e) {
			isTrue=false;
		}
		return isTrue;
	}
	
	/**
	 * The customer pk is appended to the query, and the reply is read as a count.
	 */
	public int countForums(Context context,String customerPK)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countforum);
		String returnStr=HttpUtils.getUrl(url+"?customerPK="+customerPK);
		return NumberUtils.toInteger(returnStr);
	}
	
	/**
	 * Unlike the message calls, ShowNewest is put as a real JSON boolean, while FirstResult and
	 * CreateTime are passed through as strings.
	 */
	public List<ForumVO> getForumsList(Context context,String UserPK,String PosterPK,String firstResult,boolean showNewst,String createTime,String Keyword)throws Exception{
		List<ForumVO> lstForumVo=new ArrayList<ForumVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getforumlist);
		JSONObject json = new JSONObject();
		json.put("UserPK",UserPK);
		json.put("PosterPK",PosterPK);
		json.put("FirstResult",firstResult);
		json.put("ShowNewest",showNewst);
		json.put("CreateTime",createTime);
		json.put("Keyword",Keyword);
		Log.d("asd", json.toString());
		String returnStr = HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstForumVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ForumVO>>(){}.getType());
		}
		return lstForumVo;
	}
	
	/**
	 * 取我的收藏
	 * @param context
	 * @param CustomerPK
	 * @param firstResult
	 * @param PageSize
	 * @return
	 * @throws Exception
	 */
	public List<ForumVO> getMyCollectionList(Context context,String CustomerPK,String firstResult,int PageSize)throws Exception{
		// PageSize goes in as a JSON number and firstResult as a string; an unparseable reply
		// gives an empty list.
		List<ForumVO> lstForumVo=new ArrayList<ForumVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getcollection);
		JSONObject json = new JSONObject();
		json.put("CustomerPK",CustomerPK);
		json.put("firstResult",firstResult);
		json.put("PageSize",PageSize);
		Log.d("asd", json.toString());
		String returnStr = HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstForumVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ForumVO>>(){}.getType());
		}
		
		return lstForumVo;
	}
	
	/**
	 * GET with no parameters for the forum front page list.
	 */
	public List<ForumVO> getForumsHomeList(Context context)throws Exception{
		List<ForumVO> lstForumVo=new ArrayList<ForumVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getforumhome);
		String returnStr = HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstForumVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ForumVO>>(){}.getType());
		}
		return lstForumVo;
	}
	
	
	/**
	 * Counts replies for one forum pk from the raw reply text.
	 */
	public int countForumsReply(Context context,String forumPK)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countforumreply);
		String returnStr=HttpUtils.getUrl(url+"?forumPK="+forumPK);
		return NumberUtils.toInteger(returnStr);
	}
	
	/**
	 * All four values are joined into the query string unencoded; the boolean becomes "true" or
	 * "false" and a null string becomes "null".
	 */
	public List<ForumReplyVO> getForumReplysList(Context context,String firstResult,boolean showNewst,String forumPK,String createTime)throws Exception{
		List<ForumReplyVO> lstForumReplyVo=new ArrayList<ForumReplyVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getforumreplylist);
		String returnStr = HttpUtils.getUrl(url+"?firstResult="+firstResult
				+"&showNewst="+showNewst
				+"&forumPK="+forumPK
				+"&createTime="+createTime);
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstForumReplyVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ForumReplyVO>>(){}.getType());
		}
		return lstForumReplyVo;
	}
	
	/**
	 * Posts the map as a form with utf-8. The reply must be a JSON object holding "isOK"; the
	 * params are logged only after the request.
	 */
	public boolean saveFourm(Context context,Map<String,String> params)throws Exception{
		String returnStr=HttpUtils.postUrl(AppConstants.web_url+context.getString(R.string.method_saveforum), params,"utf-8");
		JSONObject json = new JSONObject(returnStr);
		Log.d("asd", params.toString());
		return json.getBoolean("isOK");
	}
	
	/**
	 * Sends a form map instead of a JSON body; HashMap gives no fixed field order.
	 */
	public ReturnBoolean forumTopicSubmit(Context context,String BBCODE,String Token,String ForumContent,String ForumImage)throws Exception{
		ReturnBoolean returnBoolean=null;
		String url=AppConstants.web_url+context.getString(R.string.method_forum_topic_submit);
		Map<String, String> params=new HashMap<String,String>();
		params.put("BBCODE", BBCODE);
		params.put("Token", Token);
		params.put("ForumContent", ForumContent);
		params.put("ForumImage", ForumImage);
		String returnStr=HttpUtils.postUrl(url, params,"utf-8");
		if(isJsonObj(returnStr)){
			returnBoolean=new Gson().fromJson( returnStr,ReturnBoolean.class);
		}
		return returnBoolean;
	}
	
	/**
	 * Same form-post pattern as forumTopicSubmit, with ForumPK and ReplyTo naming what is
	 * answered.
	 */
	public ReturnBoolean forumReplySubmit(Context context,String BBCODE,String Token,String ForumPK,String ReplyContents,String ReplyTo)throws Exception{
		ReturnBoolean returnBoolean=null;
		String url=AppConstants.web_url+context.getString(R.string.method_forum_reply_submit);
		Map<String, String> params=new HashMap<String,String>();
		params.put("BBCODE", BBCODE);
		params.put("Token", Token);
		params.put("ForumPK", ForumPK);
		params.put("ReplyContents", ReplyContents);
		params.put("ReplyTo", ReplyTo);
		Log.d("asd", "ForumPK="+ForumPK+", ReplyContents="+ReplyContents+", ReplyTo="+ReplyTo);
		String returnStr=HttpUtils.postUrl(url, params,"utf-8");
		if(isJsonObj(returnStr)){
			returnBoolean=new Gson().fromJson( returnStr,ReturnBoolean.class);
		}
		return returnBoolean;
	}
	
	
	/**
	 * Same shape as saveFourm on the reply endpoint; throws JSONException when "isOK" is missing.
	 */
	public boolean saveForumReply(Context context,Map<String,String> params)throws Exception{
		String returnStr=HttpUtils.postUrl(AppConstants.web_url+context.getString(R.string.method_saveforumreply), params,"utf-8");
		Log.d("asd", params.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * addCollection and deleteCollection send identical bodies and differ only in endpoint.
	 */
	public boolean addCollection(Context context,String CustomerPK,String ForumTopicPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_addcollection);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CustomerPK", CustomerPK);
		jsonObject.put("ForumTopicPK", ForumTopicPK);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	public boolean deleteCollection(Context context,String CustomerPK,String ForumTopicPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_deletecollection);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CustomerPK", CustomerPK);
		jsonObject.put("ForumTopicPK", ForumTopicPK);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * The customer pk is sent under the key "PosterPK".
	 */
	public boolean deleteFourm(Context context,String CustomerPK,String ForumTopicPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_deleteforum);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("PosterPK", CustomerPK);
		jsonObject.put("ForumTopicPK", ForumTopicPK);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Every exception from the upload is swallowed, so nothing from the request reaches the caller
	 * despite the throws clause. The result is the raw reply on success and the initial empty
	 * string otherwise.
	 */
	public String saveCustomerHead(Context context,Map<String,String> params)throws Exception{
		String picUrl="";
		try {
			picUrl=HttpUtils.postUrl(AppConstants.web_url+context.getString(R.string.method_savecustomhead), params,"utf-8");
		} catch (Exception e) {}
		return picUrl;
	}
	
	/**
	 * GET with no parameters; null when the reply is not JSON.
	 */
	public AppVersionsVO getLastAppVersions(Context context)throws Exception{
		AppVersionsVO appVersionsVo=null;
		String url=AppConstants.web_url+context.getString(R.string.method_getappversioninfo);
		String returnStr=HttpUtils.getUrl(url);
		if(isJsonObj(returnStr)){
			appVersionsVo=new Gson().fromJson( returnStr,AppVersionsVO.class);
		}
		return appVersionsVo;
	}
	
	/**
	 * Returns an empty map when the reply does not parse, otherwise both "history" and "days".
	 * jsonObject.get throws JSONException if either field is missing, so a partial reply raises an
	 * exception rather than producing a half-filled map.
	 */
	public Map<String,Object> getBaBaHistory(Context context,String customerPK)throws Exception{
		Map<String,Object> map = new HashMap<String,Object>();
		String url = AppConstants.web_url+context.getString(R.string.method_gethistoryinfo);
		JSONObject json = new JSONObject();
		json.put("CustomerPK", customerPK);
		String returnStr=HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONObject jsonObject = new JSONObject(returnStr);
			String history = StringUtil.object2StringNotNull(jsonObject.get("history"));
			int days=NumberUtils.toInteger(jsonObject.get("days"));
			map.put("history", history);
			map.put("days", days);
		}
		return map;
	}
	
	/**
	 * The three log lines repeat the address, body and parsed list under different tags; the list
	 * logic matches getNearbyFriendList.
	 */
	public List<CustomerVO> getShakeCustomerList(Context context,String customerPK)throws Exception{
		List<CustomerVO> lstCustomerVO = new ArrayList<CustomerVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_customer_list_waving);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstCustomerVO=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<CustomerVO>>(){}.getType());
			Log.d("url", url+"ln"+jsonObject.toString()+"ln"+lstCustomerVO.toString());
			Log.d("@param", url+"ln"+jsonObject.toString()+"ln"+lstCustomerVO.toString());
			Log.d("return", lstCustomerVO.toString());
		}
		return lstCustomerVO;
	}
	
	/**
	 * Posts the customer pk and returns the nearby customers, or an empty list when the reply does
	 * not parse.
	 */
	public List<CustomerVO> getNearbyFriendList(Context context,String customerPK)throws Exception{
		List<CustomerVO> lstCustomerVO = new ArrayList<CustomerVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_customer_list_nearby);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstCustomerVO=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<CustomerVO>>(){}.getType());
		}
		return lstCustomerVO;
	}
	
	/**
	 * Coordinates are put as JSON numbers under "Lon" and "LAT". Android's JSONObject.put rejects
	 * NaN or infinite doubles with JSONException before any request is made.
	 */
	public boolean uploadLocation(Context context,double lon,double lat,String customerPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_customer_pos_report);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Lon", lon);
		jsonObject.put("LAT", lat);
		jsonObject.put("CustomerPK", customerPK);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Same endpoint resource as saveUpPraise, but identifies the post by customerPK and forumPK.
	 */
	public boolean doZan(Context context,String customerPK,String forumPK)throws Exception{
		String url=AppConstants.web_url+context.getString(R.string.method_saveuppraise);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("forumPK", forumPK);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Posts an empty body and expects an array of CustomerVO.
	 */
	public List<CustomerVO> queryExpertN(Context context)throws Exception{
		List<CustomerVO> lstCustomerVO = new ArrayList<CustomerVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_query_expertn);
		String returnStr = HttpUtils.postUrl(url, "");
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstCustomerVO=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<CustomerVO>>(){}.getType());
		}
		return lstCustomerVO;
	}
	
	/**
	 * StartPos and ListSize go in as JSON numbers, for example 20 and 10 to ask for the third page
	 * of ten.
	 */
	public List<ViewMedia> getMediaList(Context context,String MediaType,int StartPos,int ListSize)throws Exception{
		List<ViewMedia> lstVideoVo = new ArrayList<ViewMedia>();
		String url = AppConstants.web_url+context.getString(R.string.method_getmedialist);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("MediaType", MediaType);
		jsonObject.put("StartPos", StartPos);
		jsonObject.put("ListSize", ListSize);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstVideoVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ViewMedia>>(){}.getType());
		}
		return lstVideoVo;
	}
	
	/**
	 * Counts media of one type from the raw reply text.
	 */
	public int countMediaNum(Context context,String MediaType)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countmedianum);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("MediaType", MediaType);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		return NumberUtils.toInteger(returnStr);
	}
	
	/**
	 * Paging ints go in as JSON numbers and the two status filters as strings; a null status drops
	 * its key from the body.
	 */
	public List<OrderInfoVO> getOrderList(Context context,String customerPK,int StartPos,int ListSize,String PayStatus,String OrderStatus)throws Exception{
		List<OrderInfoVO> lstOrderInfoVo = new ArrayList<OrderInfoVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_getorderlist);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("StartPos", StartPos);
		jsonObject.put("ListSize", ListSize);
		jsonObject.put("PayStatus", PayStatus);
		jsonObject.put("OrderStatus", OrderStatus);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstOrderInfoVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<OrderInfoVO>>(){}.getType());
		}
		return lstOrderInfoVo;
	}
	
	/**
	 * Takes the same filters as getOrderList without paging and reads the reply as a count.
	 */
	public int countOrderNum(Context context,String customerPK,String PayStatus,String OrderStatus)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_countordernum);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("customerPK", customerPK);
		jsonObject.put("PayStatus", PayStatus);
		jsonObject.put("OrderStatus", OrderStatus);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		return NumberUtils.toInteger(returnStr);
	}
	
	/**
	 * Returns a boxed Boolean, but getBoolean never yields null; a missing "isOK" throws instead.
	 */
	public Boolean updatePayStatus(Context context,String OrderPK,String PayStatus)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_updatepaystatus);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("OrderPK",  OrderPK);
		jsonObject.put("PayStatus", PayStatus);
		Log.d("asd", OrderPK);
		String returnStr = HttpUtils.postUrl(url, jsonObject.toString());
		return new JSONObject(returnStr).getBoolean("isOK");
	}
	
	/**
	 * Builds the JSON array text by hand rather than with JSONArray. Each value is wrapped by
	 * String.valueOf, so a null field is sent as the quoted text "null", and JSONObject.quote
	 * escapes quotes and control characters.
	 */
	public int upLababaQuestion(Context context,List<DailyQuestionVO> questions)throws Exception{
		String url = AppConstants.web_url+context.getString(R.string.method_up_lababa_question);
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int i = 0;
		for(DailyQuestionVO dq:questions){
			// i counts the items written so far: the last one closes with "}" and the others with
			// "},". Two questions give [{...},{...}] and an empty list gives "[]".
			i++;
				sb.append("{\"A\":"+JSONObject.quote(String.valueOf(dq.getA()))+",");
				sb.append("\"CustomerPK\":"+JSONObject.quote(String.valueOf(dq.getCustomerPK()))+",");
				sb.append("\"Q\":"+JSONObject.quote(String.valueOf(dq.getQ()))+",");
				if(i==questions.size()){
					sb.append("\"postDate\":"+JSONObject.quote(String.valueOf(dq.getDate()))+"}");
				}else{
					sb.append("\"postDate\":"+JSONObject.quote(String.valueOf(dq.getDate()))+"},");
				}

		}
		sb.append("]");
		Log.d("asd", sb.toString());
		String returnStr = HttpUtils.postUrl(url, sb.toString());
		// The result is the integer field "value"; a reply lacking it or not a JSON object throws
		// JSONException.
		return new JSONObject(returnStr).getInt("value");
	}
	
	/**
	 * Sends the customer and the two date bounds as given and maps the array reply onto
	 * DailyQuestionVO.
	 */
	public List<DailyQuestionVO> downLababaQuestion(Context context,String CustomerPK,String DateL,String DateR)throws Exception{
		List<DailyQuestionVO> list = new ArrayList<DailyQuestionVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_donw_lababa_question);
		JSONObject json = new JSONObject();
		json.put("CustomerPK", CustomerPK);
		json.put("DateL", DateL);
		json.put("DateR", DateR);
		String returnStr = HttpUtils.postUrl(url, json.toString());
		Log.d("asd", json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			list=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<DailyQuestionVO>>(){}.getType());
		}
		return list;
	}
	
	/**
	 * getForumReplysListDesc and getForumReplysListAsc send identical bodies; only the endpoint
	 * chooses the sort order.
	 */
	public List<ForumReplyVO> getForumReplysListDesc(Context context,String UserPK,String ForumPK,String FirstResult,String PageSize)throws Exception{
		List<ForumReplyVO> lstForumReplyVo=new ArrayList<ForumReplyVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_forum_reply_desc);
		JSONObject json = new JSONObject();
		json.put("UserPK",UserPK);
		json.put("ForumPK",ForumPK);
		json.put("FirstResult",FirstResult);
		json.put("PageSize",PageSize);
		String returnStr = HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstForumReplyVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ForumReplyVO>>(){}.getType());
		}
		return lstForumReplyVo;
	}
	
	public List<ForumReplyVO> getForumReplysListAsc(Context context,String UserPK,String ForumPK,String FirstResult,String PageSize)throws Exception{
		List<ForumReplyVO> lstForumReplyVo=new ArrayList<ForumReplyVO>();
		String url = AppConstants.web_url+context.getString(R.string.method_forum_reply_asc);
		JSONObject json = new JSONObject();
		json.put("UserPK",UserPK);
		json.put("ForumPK",ForumPK);
		json.put("FirstResult",FirstResult);
		json.put("PageSize",PageSize);
		String returnStr = HttpUtils.postUrl(url, json.toString());
		if(isJsonObj(returnStr)){
			JSONArray arr=new JSONArray(returnStr);
			lstForumReplyVo=new Gson().fromJson(arr.toString(), new TypeToken<ArrayList<ForumReplyVO>>(){}.getType());
		}
		return lstForumReplyVo;
	}
	
	/**
	 * Posts the target and opinion fields as strings, including OpinionNum, and returns the parsed
	 * ReturnBoolean or null.
	 */
	public ReturnBoolean forumUserOpinion(Context context,String BBCODE,String Token,String TargetType,String TargetPK,String OpinionType,String OpinionNum)throws Exception{
		ReturnBoolean returnBoolean=null;
		String url=AppConstants.web_url+context.getString(R.string.method_forum_opinion);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("Token",Token);
		jsonObject.put("TargetType",TargetType);
		jsonObject.put("TargetPK",TargetPK);
		jsonObject.put("OpinionType",OpinionType);
		jsonObject.put("OpinionNum",OpinionNum);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnBoolean=new Gson().fromJson( returnStr,ReturnBoolean.class);
		}
		return returnBoolean;
	}
	
	/**
	 * Starts unbinding with only the BBCODE; mobileUnbindCheck then confirms it with the token.
	 */
	public ReturnMe mobileUnbindApply(Context context,String BBCODE)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_unbinded_mobile);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Adds the Token to the BBCODE and returns the parsed ReturnMe, or null for an unparseable
	 * reply.
	 */
	public ReturnMe mobileUnbindCheck(Context context,String BBCODE,String Token)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_unbinded_check);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("Token",Token);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
	/**
	 * Sends gender and mobile together with the session pair BBCODE and TokenID.
	 */
	public ReturnMe updateUserInformation(Context context,String BBCODE,String TokenID,String Gender,String Mobile)throws Exception{
		ReturnMe returnMe=null;
		String url=AppConstants.web_url+context.getString(R.string.method_update_user_information);
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("BBCODE", BBCODE);
		jsonObject.put("TokenID", TokenID);
		jsonObject.put("Gender", Gender);
		jsonObject.put("Mobile", Mobile);
		String returnStr=HttpUtils.postUrl(url, jsonObject.toString());
		if(isJsonObj(returnStr)){
			returnMe=new Gson().fromJson( returnStr,ReturnMe.class);
		}
		return returnMe;
	}
	
}
