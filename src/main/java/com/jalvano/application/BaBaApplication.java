/*
 * Holds process-wide state for the app: the current user as a ReturnMe, the home data, a customer
 * list, some flags, a static list of open activities and a static praise callback. onCreate
 * publishes the instance, opens the default preferences and sets up the image loader that the list
 * adapters rely on. getSharedReturnMe rebuilds the user from those preferences, so it must run
 * after onCreate. On an uncaught exception the app schedules HomeActivity to open again and then
 * ends the process through exit.
 */
package com.jalvano.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvano.activity.HomeActivity;
import com.jalvano.model.CustomerVO;
import com.jalvano.model.HomeVO;
import com.jalvano.model.ReturnMe;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalvador.utils.StringUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 爸爸的Application
 * 
 */
@SuppressWarnings("deprecation")
public class BaBaApplication extends Application implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "BaBaApplication";

	public static Map<String, Long> map;

	private static BaBaApplication application;

	/**
	 * This is a boxed Boolean that starts as false, so getIsIdentified returns a non-null value
	 * unless null is passed to the setter.
	 */
	private Boolean isIdentified = false;

	
	private ReturnMe returnMe;

	private HomeVO homeVo;

	
	private List<CustomerVO> listCustomerVo;
	
	private boolean is_QuanPing = false;

	/**
	 * pk
	 */
	private static final String SERVICE_PK = "2c9280ea4f0633fe014f07414ca70005";
	private static final String EXPERT_PK = "402881e649cd962f0149cda2616b0003";
	private static final String EXPERT_NAME = "粑粑君";
	/**
	 * The list is static, so every caller shares it. addActivity, deleteActivity, getActivityList
	 * and exit all work on this same LinkedList, which has no locking of its own.
	 */
	private static List<Activity> activityList = new LinkedList<Activity>();

	public static String getExpertName() {
		return EXPERT_NAME;
	}

	public static String getExpertPk() {
		return EXPERT_PK;
	}

	public static String getServicePk() {
		return SERVICE_PK;
	}
	
	public Boolean getIsIdentified() {
		return isIdentified;
	}

	public void setIsIdentified(Boolean isIdentified) {
		this.isIdentified = isIdentified;
	}

	public ReturnMe getReturnMe() {
		return returnMe;
	}

	public void setReturnMe(ReturnMe returnMe) {
		this.returnMe = returnMe;
	}

	public static BaBaApplication getInstance() {
		
		while(application == null){

		      synchronized (BaBaApplication.class) {

		          if(application == null){

		        	  application = new BaBaApplication();

		          }

		      }

		  }

		return application;

	}

	/**
	 * Returns the live shared list, not a copy, so changes made through it also change what exit
	 * will finish.
	 */
	public List<Activity> getActivityList() {
        return activityList;
   }

	/**
	 * 首选项
	 */
	public SharedPreferences sharedPreferences;

	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		// getInstance and getApplication answer this application from here on.
		application = this;
		// The preferences are assigned before super.onCreate, so they are ready before any other
		// startup work runs.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			
		super.onCreate();

		// 图片缓存
		initImageLoader(getApplicationContext());

	}

	/**
	 * This writes the static field through an instance, so it replaces the list for every caller,
	 * including exit.
	 */
	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}
	/**
	 * 初始化universal-image-loader
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static void initImageLoader(Context context) {
		// The loader runs below normal thread priority and keeps only one decoded size of each
		// image in memory. Disk cache files are named by the MD5 of their URL. With a LIFO queue,
		// the most recently requested image loads first, which suits fast list scrolling. Debug
		// logs are turned on.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// This must run before any displayImage call, such as the one in
		// SearchFriendAdapter.getView.
		ImageLoader.getInstance().init(config);
	}


	/**
	 * 添加Activity到Activity列表中*/
	public void addActivity (Activity activity)  {
		activityList.add(activity);
	}
	// 删除
	public void deleteActivity(Activity activity){
		// Removes only the first matching entry, so an activity added twice needs two removes.
		activityList.remove(activity);
	}
	// 遍历所有Activity并finish
	public void exit() {
     // Both branches end the process with status 0. Only a non-empty list first gets finish called
     // on each of its activities.
     if(!StringUtil.isListEmpty(activityList)){
		 for(Activity activity : activityList)
			 activity.finish();
		 System.exit(0);
     }else
 		 System.exit(0);
       
	}

	protected void onPreCreateApplication() {
	}

	protected void onAfterCreateApplication() {
	}

	/**
	 * Gives the same result as getInstance.
	 */
	public static BaBaApplication getApplication() {
		return BaBaApplication.getInstance();
	}

	public HomeVO getHomeVo() {
		return homeVo;
	}

	public void setHomeVo(HomeVO homeVo) {
		this.homeVo = homeVo;
	}
	
	/**
  	 * 从首选项读取用户实体
  	 * */
	public void getSharedReturnMe(){
		// Each call builds a new ReturnMe. Keys that are missing fall back to an empty string or
		// 0, and the sex falls back to "男". Some keys differ from their setters: dynamicNum fills
		// the idol count, lastlababaTime fills the last-baba time and useDescription fills the
		// user description.
		ReturnMe sreturnMe = new ReturnMe();
		sreturnMe.setBBCODE(sharedPreferences.getString("bb_code", ""));//爸爸号
		sreturnMe.setPK(sharedPreferences.getString("pk", ""));//爸爸pk
		sreturnMe.setNickname(sharedPreferences.getString("nickName", ""));//用户昵称
		sreturnMe.setGender(sharedPreferences.getString("sex","男"));//用户性别
		sreturnMe.setMobile(sharedPreferences.getString("mobile", ""));//用户手机
		sreturnMe.setTokenID(sharedPreferences.getString("TokenID", ""));
		sreturnMe.setEMEI(sharedPreferences.getString("emei", ""));
		sreturnMe.setEmail(sharedPreferences.getString("email", ""));
		sreturnMe.setTouXian(sharedPreferences.getLong("touXian", 0));
		sreturnMe.setTickLastBaba(sharedPreferences.getLong("lastlababaTime", 0));
		sreturnMe.setDaynumBaba(sharedPreferences.getLong("continuousLababaDays", 0));
		sreturnMe.setDaynumLogin(sharedPreferences.getLong("continuousLoginDays", 0));
		sreturnMe.setUserDescription(sharedPreferences.getString("useDescription", ""));
		sreturnMe.setNumberIdol(sharedPreferences.getLong("dynamicNum", 0));
		sreturnMe.setNumberFans(sharedPreferences.getLong("fans", 0));
		sreturnMe.setNumberForumTopic(sharedPreferences.getLong("NumberForumTopic", 0));
		sreturnMe.setNumberForumReply(sharedPreferences.getLong("NumberForumReply", 0));
		sreturnMe.setNumberFriends(sharedPreferences.getLong("NumberFriends", 0));
		setReturnMe(sreturnMe);
	}

	public boolean isIs_QuanPing() {
		return is_QuanPing;
	}

	public void setIs_QuanPing(boolean is_QuanPing) {
		this.is_QuanPing = is_QuanPing;
	}

	public List<CustomerVO> getListCustomerVo() {
		return listCustomerVo;
	}

	public void setListCustomerVo(List<CustomerVO> listCustomerVo) {
		this.listCustomerVo = listCustomerVo;
	}
	
	//设置点赞的回调接口
	public interface DoPraiseBlack{
		void newDoPraiseBlack(Object object);
	}
	
	/**
	 * A single static slot holds the callback, so a later setDoPraiseBlack replaces the earlier
	 * listener for the whole process.
	 */
	public static DoPraiseBlack doPraiseBlack;

	public static void doPraise(Object object){
		// When no callback is registered, the praise event is silently dropped.
		if(BaBaApplication.doPraiseBlack != null)
			BaBaApplication.doPraiseBlack.newDoPraiseBlack(object);
	}

	public DoPraiseBlack getDoPraiseBlack() {
		return doPraiseBlack;
	}

	public void setDoPraiseBlack(DoPraiseBlack doPraiseBlack) {
		BaBaApplication.doPraiseBlack = doPraiseBlack;
	}
	
	/**
	 * 获取错误信息
	 * 
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// String.valueOf turns a null exception message into the text "null" before it is logged.
		Log.d(TAG, String.valueOf(ex.getMessage()));
	    System.out.println("uncaughtException");
	
	    Intent intent = new Intent(BaBaApplication.this,HomeActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent restartIntent = PendingIntent.getActivity(
	    	    application.getApplicationContext(),
	    	    0,
	    	    intent,
	    	    Intent.FLAG_ACTIVITY_NEW_TASK);

	    AlarmManager mgr = (AlarmManager)application.getSystemService(Context.ALARM_SERVICE);
	    // RTC uses wall-clock time, so the restart fires about 1000 ms (one second) after the
	    // crash and does not wake a sleeping device.
	    mgr.set(AlarmManager.RTC,System.currentTimeMillis()+1000, restartIntent); 
	    BaBaApplication.this.startActivity(intent);
	    // exit ends the process, so it comes after the restart is set up.
	    BaBaApplication.getInstance().exit();
	}
	

}
