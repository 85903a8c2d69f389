/*
 * Static helpers shared across an Android app. They cover relative-time labels, small key/value
 * storage in SharedPreferences files named "Config" and "User", network checks, HTTP GET and POST
 * through the HttpClient held by ApplicationEx, login and logout, and the followed-baike list. The
 * preference files are the shared state that ties the methods together: the "User"/"hduser" value
 * decides whether isLogin is true, and that result sends focus operations either to the server or
 * to the local JSON list under "Config". The network methods do not throw to callers; they return
 * the response body or one of the four sentinel strings, which callers screen with
 * judgeNetworkError or checkReturnValue before parsing JSON. After a login,
 * SyncNoLoginFocusBaike2Login pushes the local list to the server once, and logoff clears the user
 * keys and resets that once-only flag.
 */
package com.vallavex.hangjia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallavex.hangjia.dao.UserLasttimeService;
import com.vallavex.hangjia.model.BaikeTrendsUnreadMsg;
import com.vallavex.hangjia.model.MyBaikeNewsItem;
import com.vallavex.hangjia.model.SearchItem;
import com.vallavex.hangjia.model.UserLasttime;
import com.vallavex.hangjia.thirdpartylogin.F;
import com.welnetro.hangjia.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class has no fields besides the sentinel constants, so each call
 * reads and writes state only through the Context it is given and the app-wide HttpClient.
 */
public class CommonTool {
	
	/**
	 * Sentinel that getDataFromUrl and postDataToUrl start from and return for any failure not
	 * covered by the other three, including a non-200 status.
	 */
	public static final String NETWORK_ERROR_TIP="NETWORK_ERROR";
	/**
	 * Returned by the HTTP helpers when checkNetWorkStatusWithoutNetSetting reports no available
	 * network, in which case no request is attempted.
	 */
	public static final String NETWORK_NOT_CONNECT_TIP="NETWORK_NOT_CONNECT";
	/**
	 * Returned by getDataFromUrl when the connection attempt times out with
	 * ConnectTimeoutException; postDataToUrl never produces it.
	 */
	public static final String NETWORK_TIMEOUT_TIP="NETWORK_TIMEOUT";
	/**
	 * Returned by getDataFromUrl when reading the response times out with SocketTimeoutException;
	 * postDataToUrl never produces it.
	 */
	public static final String NETWORK_SOTIMEOUT_TIP="NETWORK_SOTIMEOUT";
	
	/**
	 * Builds a coarse Chinese "time ago" label for a past moment, and returns an empty string for
	 * null. The elapsed time is split into whole days, leftover hours and leftover minutes, then
	 * checked against buckets from the largest down, and only the first bucket that matches is
	 * used. Example: 26 hours 10 minutes gives day 1 and hour 2, so the label is the one-day text
	 * plus the HH:mm of the time; 72 hours or more prints the full yyyy-MM-dd HH:mm date.
	 */
	public static String getTimePassed(Date time){
		String result="";
		
		if (time==null) {
			result="";
		} else {
			Date currentTime=new Date();
			long howlongpassedMillis=currentTime.getTime()-time.getTime();
			// Integer division truncates, so 47 hours 59 minutes is still day 1 and 2 days 23
			// hours is day 2.
			long howlongpassedDay=howlongpassedMillis/1000/3600/24;
			// Hours and minutes are the remainders left after the larger units are taken out: for
			// 90 minutes the hour is 1 and the minute is 90 - 60 = 30.
			long howlongpassedHour=howlongpassedMillis/1000/3600-howlongpassedDay*24;
			long howlongpassedMin=howlongpassedMillis/1000/60-howlongpassedDay*24*60-howlongpassedHour*60;
			
			StringBuffer resultTime=new StringBuffer("");
			
			// The test is strictly greater than 2, so day 2 (48 to under 72 hours) goes to the
			// next branch and only 72 hours or more reaches the full date.
			if (howlongpassedDay>2) {
				  result=(new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(time);
			} else if (howlongpassedDay>1) {
				resultTime.append("2天前  ");
				resultTime.append((new SimpleDateFormat("HH:mm")).format(time));
				result=resultTime.toString();
			} else if (howlongpassedDay>0) {
				resultTime.append("1天前  ");
				resultTime.append((new SimpleDateFormat("HH:mm")).format(time));
			    result=resultTime.toString();
			} else if (howlongpassedHour>0) {
				resultTime.append(howlongpassedHour);
			    resultTime.append("小时前");
			    result=resultTime.toString();
			} else if (howlongpassedMin>30) {
				resultTime.append("半小时前");
				result=resultTime.toString();
			} else if (howlongpassedMin>15) {
				resultTime.append("15分钟前");
				result=resultTime.toString();
			} else if (howlongpassedMin>8) {
				resultTime.append("8分钟前");
				result=resultTime.toString();
			} else if (howlongpassedMin>5) {
				resultTime.append("5分钟前");
				result=resultTime.toString();
			} else if (howlongpassedMin>1) {
				resultTime.append("2分钟前");
				result=resultTime.toString();
			} else {
				resultTime.append("刚刚更新");
				result=resultTime.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the same buckets as getTimePassed; the only difference is that 72 hours or more prints
	 * just the yyyy-MM-dd date, without the clock time.
	 */
	public static String getShortTimePassed(Date time){
		String result="";
		
		if (time==null) {
			result="";
		} else {
			Date currentTime=new Date();
			long howlongpassedMillis=currentTime.getTime()-time.getTime();
			long howlongpassedDay=howlongpassedMillis/1000/3600/24;
			long howlongpassedHour=howlongpassedMillis/1000/3600-howlongpassedDay*24;
			long howlongpassedMin=howlongpassedMillis/1000/60-howlongpassedDay*24*60-howlongpassedHour*60;
			
			StringBuffer resultTime=new StringBuffer("");
			
			if (howlongpassedDay>2) {
				  result=(new SimpleDateFormat("yyyy-MM-dd")).format(time);
			} else if (howlongpassedDay>1) {
				resultTime.append("2天前  ");
				resultTime.append((new SimpleDateFormat("HH:mm")).format(time));
				result=resultTime.toString();
			} else if (howlongpassedDay>0) {
				resultTime.append("1天前  ");
				resultTime.append((new SimpleDateFormat("HH:mm")).format(time));
			    result=resultTime.toString();
			} else if (howlongpassedHour>0) {
				resultTime.append(howlongpassedHour);
			    resultTime.append("小时前");
			    result=resultTime.toString();
			} else if (howlongpassedMin>30) {
				resultTime.append("半小时前");
				result=resultTime.toString();
			} else if (howlongpassedMin>15) {
				resultTime.append("15分钟前");
				result=resultTime.toString();
			} else if (howlongpassedMin>8) {
				resultTime.append("8分钟前");
				result=resultTime.toString();
			} else if (howlongpassedMin>5) {
				resultTime.append("5分钟前");
				result=resultTime.toString();
			} else if (howlongpassedMin>1) {
				resultTime.append("2分钟前");
				result=resultTime.toString();
			} else {
				resultTime.append("刚刚更新");
				result=resultTime.toString();
			}
		}
		
		return result;
	}
	
	public static void getScreenRes(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	}
  
	
	//检查网络,无网络时提示进行网络设置,requestCode为打开设置页面时使用的请求码
	public static boolean checkNetWorkStatus(final Context context,final int requestCode) {
		// Returns whether the active network is available. When it is not, a yes/no dialog appears
		// unless the context's class name equals one fixed class name. The "yes" button casts the
		// context to Activity, sets its result to RESULT_OK and opens the system wireless settings
		// with startActivityForResult using requestCode, so the caller can react in
		// onActivityResult. Any exception makes the method return true, so a failed check lets the
		// caller go on as if online.
		boolean netSataus = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager == null) {
				netSataus = false;
			} else {
				NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
				// A null active NetworkInfo means there is no network at all, so the status stays
				// false.
				if (cwjManager != null && networkInfo != null) {
					netSataus = networkInfo.isAvailable();
				}
				// The check compares the runtime class name as text, so only that exact class
				// skips the dialog; a subclass of it still gets the dialog.
				if ( !TextUtils.equals(context.getClass().getName(), "com.welnetro.androidbaike.TabWidget") && ! netSataus ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context)
												  .setTitle("没有可用的网络")
												  .setMessage("是否对网络进行设置?");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent mIntent = new Intent("/");
							((Activity) context).setResult(Activity.RESULT_OK, mIntent);
							// The settings screen is addressed by the explicit package and class
							// name of the system settings app, not resolved from an action alone.
							ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							mIntent.setComponent(comp);
							mIntent.setAction("android.intent.action.VIEW");
		                    ((Activity)context).startActivityForResult(mIntent, requestCode);
						}
					}).setNeutralButton("否", new DialogInterface.OnClickListener() {
						// Choosing "no" only closes the dialog; the method has already returned
						// false by then, because show() does not block.
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).show();
				}
			}
		} catch (Exception ex) {
			netSataus = true;
			Log.e(CommonTool.class.getName(), ex.getMessage());
		}
		return netSataus;
	}

	/*
	 * 参数：
	 * 类型
	 * 键
	 * 值
	 * 上下文
	 */
	public static void setGlobal(String type, String key, String value, Context context){
		// Stores a string under key in the private preference file named by type; this code uses
		// "Config" and "User". commit() writes synchronously before returning, so a getGlobal
		// called right after sees the value.
		SharedPreferences sharedata = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_editor = sharedata.edit();
		sharedata_editor.putString(key, value);
		sharedata_editor.commit();
	}

	/*
	 * 参数：
	 * 类型
	 * 键
	 * 上下文
	 * 
	 * 返回值：
	 * 值
	 */
	public static String getGlobal(String type, String key, Context context){
		// Returns null when the key was never set or was removed, and callers such as isLogin and
		// getUUID treat that null as "absent".
		SharedPreferences sharedata = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		String result = sharedata.getString(key, null);
		return result;
	}
	
	/**
	 * Deletes the key from the named preference file with a synchronous commit, after which
	 * getGlobal returns null for that key.
	 */
	public static void removeGlobal(String type, String key, Context context){
		SharedPreferences sharedata = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_editor = sharedata.edit();
		sharedata_editor.remove(key);
		sharedata_editor.commit();
	}
	 
	/**
	 * Converts dp to pixels by multiplying by the display density and adding 0.5 before the int
	 * cast truncates, which rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. If reading
	 * the density throws, the dp value is returned unchanged.
	 */
	public static int parsePx(Activity currentActivity,int dips){
		int pixs = 0;
		try {
		       float scale = currentActivity.getResources().getDisplayMetrics().density;
		       pixs = (int) (dips * scale + 0.5f);
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(),e);
			pixs = dips;
		}
		return pixs;
	}


	 /**
	  * Downloads and decodes an image synchronously with 10-second connect and read timeouts, and
	  * sets it on the ImageView only when decoding produced a bitmap. It returns true only in that
	  * case; a null bitmap, a malformed URL or any I/O error returns false and leaves the view
	  * unchanged.
	  */
	 public static boolean setImageViewRemotePic(String urlPic,ImageView iv){
			boolean result;
			try {
				URL url=new URL(urlPic);
		        URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
		        conn.connect();
	            InputStream in = conn.getInputStream();
	            BufferedInputStream bin = new BufferedInputStream(in);
	            Bitmap bm = BitmapFactory.decodeStream(bin);
	            in.close();
	            bin.close();
		        if (bm!=null) {
		        	iv.setImageBitmap(bm);
		        	result=true;
		        } else {
		        	result=false;
		        }
			} catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),e);
				result=false;
			}
			return result;
	 }
	 
	//判断密度:1-标准,2-高密度,3-超高密度 
	public static int getDensity(Activity currentActivity){
		// Classifies the screen by pixel count (width times height), not by the reported density:
		// 480x800 = 384000 gives 3, 320x480 = 153600 gives 2 and 240x320 = 76800 gives 1. Anything
		// smaller keeps the starting value 1, so the result is always 1, 2 or 3, and rotating the
		// screen does not change the product.
		Display display = currentActivity.getWindowManager().getDefaultDisplay();
		long screenDensity=display.getWidth()*display.getHeight();
		int result=1;
		if (screenDensity>=384000) {
			result=3;
		} else if (screenDensity<384000 && screenDensity>=153600) {
			result=2;
		} else if (screenDensity<153600 && screenDensity>=76800) {
			result=1;
		}
		return result;
	}
	
	/**
	 * 获取MD5值
	 * @param input 输入字符串 
	 * @return MD5值    */
	public static String getMD5Str(String input) {
		// Hashes the UTF-8 bytes of input with MD5 and returns 32 lowercase hex characters. On any
		// exception, including a null input, it logs the error and returns null.
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bDigests = md.digest(input.getBytes("UTF-8"));
			s = byte2hex(bDigests);
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(), e.getMessage(),e);
		}
		return s;
	}

	// 二进制转十六进制的辅助方法
	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns the signed byte into a value from 0 to 255 first; without
			// the mask, -1 would print as ffffffff.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			// Single-digit values get a leading zero, so 0x0A becomes "0a" and every byte produces
			// exactly two characters.
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs.toLowerCase();
	}
	
	/**
	 * Maps each sentinel to a Chinese message for the user. Any other input, including a real
	 * response body or null, returns null, so a null result means "not a network failure".
	 */
	public static String dealNetworkError(String info){
		String result=null;
		if (TextUtils.equals(info, NETWORK_ERROR_TIP)) {
			result=new String("网络连接错误，请设置好网络后，通过菜单键进行刷新");
		} else if (TextUtils.equals(info, NETWORK_NOT_CONNECT_TIP)) {
			result=new String("无网络连接，请稍后重试");
		} else if (TextUtils.equals(info, NETWORK_TIMEOUT_TIP)) {
			result=new String("网络连接超时，请稍后重试");
		} else if (TextUtils.equals(info, NETWORK_SOTIMEOUT_TIP)) {
			result=new String("网络读取超时，请稍后重试");
		}
		return result;
	}
	
	
	/**
	 * 检查网络错误
	 * @param info
	 * @return String 网络错误时返回info,否则返回null
	 */
	public static String judgeNetworkError(String info){
		// Returns info itself when it is one of the four sentinels and null otherwise; callers
		// test the result against null to decide whether their string is a response body worth
		// parsing.
		String result=null;
		if (TextUtils.equals(info, NETWORK_ERROR_TIP)||
			TextUtils.equals(info, NETWORK_NOT_CONNECT_TIP)||
			TextUtils.equals(info, NETWORK_TIMEOUT_TIP)||
			TextUtils.equals(info, NETWORK_SOTIMEOUT_TIP)) {
				result=info;
		}
		return result;
	}

	 /**
	  * Toast.makeText must be called on a thread with a Looper, normally the UI thread.
	  */
	 public static void showToastTip(final Context context,final String info){
		 Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	 }
	 
	 /**
	  * Works like showToastTip but uses the long display duration.
	  */
	 public static void showToastLongTip(final Context context,final String info){
		 Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	 }

	 /**
	  * 获取当前网络连接类型
      *
	  * @param context
	  *
	  * @return
	  */
	 public static String getNetConnectType(final Context context) {
	        // Returns "MOBILE", "WIFI" or "OTHER" for the active network type, and null when there
	        // is no active network or it is not available.
	        String netType;
	        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = cwjManager.getActiveNetworkInfo();
	        if (info == null || !info.isAvailable()) {
	            netType = null;
	        } else {
	            int nType = info.getType();
	            switch(nType) {
	            case ConnectivityManager.TYPE_MOBILE:
	            	netType = "MOBILE";
	            	break;  
	            case ConnectivityManager.TYPE_WIFI:
	            	netType = "WIFI";
	            	break;
	            default:
	            	netType = "OTHER";
	            	break;
	            }
	        }
	        return netType;
	    }
	 
	 /**
	  * 获取UUID
	  * @param context
	  * @return
	  */
	 public static String getUUID(final Context context){
		 // Returns the telephony device ID when it is available. Otherwise it returns a random
		 // UUID generated once and kept under "Config"/"uuid", so repeated calls on the same
		 // install give the same value. Only the first call without a device ID writes the
		 // preference; later calls just read it.
		 TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		 String imei = telephonyManager.getDeviceId();
		 if(imei == null){
			 String strUuid = getGlobal("Config","uuid",context);
			 if(strUuid == null){
				 UUID uuid = UUID.randomUUID();
				 strUuid = uuid.toString();
				 CommonTool.setGlobal("Config","uuid",strUuid,context);
			 }
			 imei = strUuid;
		 }
		 return imei;
	 }
	 
	 /**
	  * Shows a one-button dialog. The button does something only when its text equals the exit
	  * label checked below: it then sends the user to the home screen and kills the app's own
	  * process. With any other text the button just dismisses the dialog. Failures while building
	  * or showing the dialog are logged and swallowed.
	  */
	 public static void showAlertDlg(final Activity activity,
			 						 final String dlg_title,final String dlg_message,final String dlg_button_text){
		 try {
			AlertDialog dlg = new AlertDialog.Builder(activity).create();
			dlg.setTitle(dlg_title);
			dlg.setMessage(dlg_message);	
			dlg.setButton(dlg_button_text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (TextUtils.equals("退出",dlg_button_text)) {
						Intent intentLogout = new Intent(Intent.ACTION_MAIN);
						intentLogout.addCategory(Intent.CATEGORY_HOME);
						intentLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The home screen is started before killProcess because no code after
						// killProcess runs.
						activity.startActivity(intentLogout);
						android.os.Process.killProcess(android.os.Process.myPid());
					}	    						  
				}
			});
			dlg.show(); 
		} catch (Exception e) {
			Log.e(CommonTool.class.getName(),e.getMessage());
		}
	 }
	 
	 /**
	  * 检查网络
	  * @param context
	  * @return
	  */
	 public static boolean isNetworkConnected(Context context) {  
		        // Reports only whether an active network exists and is available, without showing
		        // any UI, unlike checkNetWorkStatus.
		        ConnectivityManager cm = (ConnectivityManager) context  
		                .getSystemService(Context.CONNECTIVITY_SERVICE);  
		        NetworkInfo network = cm.getActiveNetworkInfo();  
		        if (network != null) {  
		            return network.isAvailable();  
		        } else {  
		            return false;  
		        }  
	 }
	 //检查网络，如失败，不做进一步操作
	 public static boolean checkNetWorkStatusWithoutNetSetting(Context context) {
			// Runs the same test as checkNetWorkStatus, without the dialog or the exception
			// handling, and counts a null ConnectivityManager as offline. The HTTP helpers call
			// this first so they can return NETWORK_NOT_CONNECT without attempting a request.
			boolean netSataus = false;
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager == null) {
				netSataus = false;
			} else {
				NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
				if (cwjManager != null && networkInfo != null) {
					netSataus = networkInfo.isAvailable();
				}
			}
			return netSataus;
	 }
	 
	 /**
	  * Returns the first IPv4 address that is neither site-local nor loopback. If there is none,
	  * it returns the last site-local IPv4 address seen, or null. IPv6 addresses are skipped by
	  * rejecting any host address that contains a colon.
	  */
	 public static String getIp() {
		 	String localip=null;// 本地IP 
		 	String netip = null;// 网络IP 	 
		 	try {
		 		Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();   
                	boolean finded = false;// 是否找到外网IP 
				while (netInterfaces.hasMoreElements() && !finded) {
					NetworkInterface ni = netInterfaces.nextElement();
				    Enumeration<InetAddress> address = ni.getInetAddresses();  
				    while (address.hasMoreElements()) {
				    	InetAddress ip = address.nextElement();
				    	if (!ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1){  
				    		netip = ip.getHostAddress();  
				    		finded = true;  
				    		// The break only leaves the loop over addresses; the finded flag is
				    		// what stops the outer loop over interfaces.
				    		break;  
				            } else if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1){  
				            	localip = ip.getHostAddress();
				                }
				        }
			 	}
		    } catch (SocketException e) {  
		            Log.e(CommonTool.class.getName(), e.getMessage(),e);
		    }
		    	 
		    if (!TextUtils.isEmpty(netip)) {
		    	return netip;
		    } else {
		    	return localip;
		    }
	 }
	  
	 /**
	  * Sends a plain GET with 10-second timeouts and caching off, then decodes the whole body as
	  * UTF-8. Unlike getDataFromUrl, it asks for no compression, needs no Context, and returns
	  * null instead of a sentinel on a non-200 status or any failure.
	  */
	 public static String getDataFromUrlByNoGZip(String urlstr){
		 try {
		     URL url = new URL(urlstr);
		     HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		     conn.setConnectTimeout(10 * 1000);  
		     conn.setUseCaches(false);
		     conn.setReadTimeout(10*1000);
		     int rc = conn.getResponseCode();  
		     if (rc==200) {
				 byte[] data = readStream(conn.getInputStream());
				 String rt = new String(data,"UTF-8");
				 return rt;
            }
		 } catch (MalformedURLException e) {
			 Log.e(CommonTool.class.getName(), e.getMessage(),e);
		 } catch (IOException e) {
			 Log.e(CommonTool.class.getName(), e.getMessage(),e);
		 } catch (Exception ex) {
			 Log.e(CommonTool.class.getName(), ex.getMessage(),ex);
		 }
		 return null;
	}
	 
	/**
	 * 获取图片
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromUrl(String url,Activity activity){  
	    // Downloads an image through the app-wide HttpClient and decodes it as RGB_565, which
	    // stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888. It returns null on a
	    // non-200 status, a decode failure or any exception.
	    Bitmap bitmap = null;  
	    int timeoutConnection=10000;  
	    int timeoutSocket=10000;
	    HttpParams httpParameters = new BasicHttpParams();  
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpGet httpRequest = new HttpGet(url);
	    try {
    	  ApplicationEx app = (ApplicationEx) activity.getApplication();
		  HttpResponse httpResponse = app.getHttpClient().execute(httpRequest);  
		  // 请求结束------------ 解析响应信息  
		  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
		      InputStream in = httpResponse.getEntity().getContent();  
		  	  BitmapFactory.Options options = new BitmapFactory.Options();
		  	  options.inPreferredConfig = Bitmap.Config.RGB_565;
		  	  // inPurgeable together with inInputShareable let the system reclaim the pixel memory
		  	  // and decode again on demand, on platforms that honour these flags.
		  	  options.inPurgeable = true; 
		  	  options.inInputShareable = true;
		      bitmap=BitmapFactory.decodeStream(in,null,options);  
	          in.close();
		  }  
	    } catch (ClientProtocolException e) {  
			 Log.e(CommonTool.class.getName(), e.getMessage(),e);
	    } catch (Exception e) {  
			 Log.e(CommonTool.class.getName(), e.getMessage(),e);
	    }  
	    return bitmap;  
	}  

	/*
	 * 通过http以post提交数据，并返回字符串
	 * 输入：URL,上下文，名值对，cookie
	 * 输出：JSON格式的字符串
	 */
     public static String postDataToUrl(String url, Activity activity,List<NameValuePair> nvps,List<Cookie> CookieList){
    	 // POSTs the pairs as a UTF-8 form body and returns the raw response text when the status
    	 // is 200. The result starts as NETWORK_ERROR and stays that way on a non-200 status or
    	 // any exception, including a failed ApplicationEx cast inside the try. When offline it
    	 // returns NETWORK_NOT_CONNECT without sending a request. The timeout sentinels never come
    	 // from here, so every failure reaches callers as one of those two strings.
    	 String result_str="NETWORK_ERROR";
 	     boolean network_status = CommonTool.checkNetWorkStatusWithoutNetSetting(activity);
 	     if ( !network_status ) {
 	    	 result_str="NETWORK_NOT_CONNECT";
 	     } else {   
	 	     int timeoutConnection=10000;  
	 	     int timeoutSocket=10000;
	 	     HttpParams httpParameters = new BasicHttpParams();  
	 	     HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	 	     HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	 	     HttpPost httpPost = new HttpPost(url);
		     try { 
		 	     ApplicationEx app = (ApplicationEx) activity.getApplication();
		 	     HttpClient httpClient = app.getHttpClient();
		 	     // Turning off Expect: 100-continue sends the headers and body together instead of
		 	     // first waiting for the server's 100 Continue reply.
		 	     httpPost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		 	     httpPost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
		 	     HttpResponse httpResponse = null;
		 	     //是否需要cookie
		 	     if (CookieList != null) {
		 	    	CookieStore cookieStore = new BasicCookieStore(); 
		 	    	int cookieLength=CookieList.size();
		 	    	for (int i=0;i<cookieLength;i++) {
		 	    		Cookie cookie=CookieList.get(i);
		 	    		if (cookie!=null) {
		 	    			cookieStore.addCookie(cookie);
		 	    		}
		 	    	}
 	            	HttpContext httpContext = new BasicHttpContext(); 
 	            	httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore); 
		 	    	httpResponse = httpClient.execute(httpPost, httpContext);
		 		 } else {
		 			httpResponse = httpClient.execute(httpPost);
		 		 }
		 	    
		 	     // Only status 200 replaces the sentinel; a 4xx or 5xx body is thrown away and the
		 	     // caller gets NETWORK_ERROR.
		 	     if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
		 	    	  HttpEntity entity = httpResponse.getEntity();
		 	    	  // EntityUtils.toString decodes with the charset named in the response
		 	    	  // Content-Type and falls back to ISO-8859-1 when none is given.
		 	    	  result_str = EntityUtils.toString(entity);
				     }  
			    } catch (ClientProtocolException e) {  
				    	Log.e(CommonTool.class.getName(), e.getMessage(),e);
			    } catch (IOException e) {  
		 		     	Log.e(CommonTool.class.getName(), e.getMessage(),e);
			    } catch (Exception e) {
				    	Log.e(CommonTool.class.getName(), e.getMessage(),e);
			    }
 	      }
          return result_str;
     }
	
	/**
	 * 通过http以get获取数据
	 * @param url
	 * @return String:json格式的字符串
	 */
	public static String getDataFromUrl(String url,Activity activity){  
		// GETs url through the app-wide client, advertising gzip and deflate, and returns the body
		// decoded as UTF-8. Failures come back as sentinels: NETWORK_NOT_CONNECT when offline,
		// NETWORK_TIMEOUT on a connect timeout, NETWORK_SOTIMEOUT on a read timeout, and
		// NETWORK_ERROR for a non-200 status or anything else. This overload reaches ApplicationEx
		// through activity.getApplication().
		String result_str="NETWORK_ERROR";
	    //判断网络状态-----------------------------------------------------------      
        boolean network_status = CommonTool.checkNetWorkStatusWithoutNetSetting(activity);
        if ( !network_status ) {
        	result_str="NETWORK_NOT_CONNECT";
        } else {   
        	 int timeoutConnection=10000;  
        	 int timeoutSocket=10000;
		     HttpParams httpParameters = new BasicHttpParams();  
		     HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		     HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		     HttpGet httpRequest = new HttpGet(url);
		     httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		     try { 
		    	  ApplicationEx app = (ApplicationEx) activity.getApplication();
		    	  HttpResponse httpResponse = app.getHttpClient().execute(httpRequest);
		    	  int sc = httpResponse.getStatusLine().getStatusCode();   
			      if (sc == HttpStatus.SC_OK) {		
				         Header headerResponse=httpResponse.getLastHeader("Content-Encoding");
					     // The body is unzipped only when the last Content-Encoding header
					     // contains "gzip" in any letter case; any other encoding, deflate
					     // included, is read as raw bytes.
					     if ( headerResponse!=null && headerResponse.getValue()!=null && 
					          TextUtils.indexOf(headerResponse.getValue().toLowerCase(),"gzip")>=0 ) {     	
					          InputStream in = httpResponse.getEntity().getContent();
					          GZIPInputStream gzin=new GZIPInputStream(in); 
					          byte[] data = readStream(gzin);
					          in.close();
					          result_str = new String(data,"UTF-8");
					     } else {
					          InputStream in = httpResponse.getEntity().getContent();
					          byte[] data  = readStream(in);
					          in.close();
					          result_str = new String(data,"UTF-8");
					     }
				 }
		     } catch (ConnectTimeoutException e) {
					Log.e(CommonTool.class.getName(), e.getMessage()+"\n"+url,e);
					result_str=CommonTool.NETWORK_TIMEOUT_TIP;
			 } catch (SocketTimeoutException e) {
					Log.e(CommonTool.class.getName(), e.getMessage()+"\n"+url,e);
					result_str=CommonTool.NETWORK_SOTIMEOUT_TIP;
			 } catch (ClientProtocolException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),e);
			 } catch (IOException e) {
			    Log.e(CommonTool.class.getName(), e.getMessage(),e);
			 } catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),e);
			 }
        }
        return result_str;
	 }
	
	/**
	 * 通过http以get获取数据
	 * @param url
	 * @return String:json格式的字符串
	 */
	public static String getDataFromUrl(String url,Context context){  
		// Works like the Activity overload, but takes ApplicationEx from
		// context.getApplicationContext(), so any Context whose application context is
		// ApplicationEx can call it.
		String result_str="NETWORK_ERROR";
	    //判断网络状态-----------------------------------------------------------      
        boolean network_status = CommonTool.checkNetWorkStatusWithoutNetSetting(context);
        if ( !network_status ) {
        	result_str="NETWORK_NOT_CONNECT";
        } else {   
        	 int timeoutConnection=10000;  
        	 int timeoutSocket=10000;
		     HttpParams httpParameters = new BasicHttpParams();  
		     HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		     HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		     HttpGet httpRequest = new HttpGet(url);
		     httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		     try { 
		    	  ApplicationEx app = (ApplicationEx) context.getApplicationContext();
		    	  HttpResponse httpResponse = app.getHttpClient().execute(httpRequest);
		    	  int sc = httpResponse.getStatusLine().getStatusCode();   
			      if (sc == HttpStatus.SC_OK) {		
				         Header headerResponse=httpResponse.getLastHeader("Content-Encoding");
					     if ( headerResponse!=null && headerResponse.getValue()!=null && 
					          TextUtils.indexOf(headerResponse.getValue().toLowerCase(),"gzip")>=0 ) {     	
					          InputStream in = httpResponse.getEntity().getContent();
					          GZIPInputStream gzin=new GZIPInputStream(in); 
					          byte[] data = readStream(gzin);
					          in.close();
					          result_str = new String(data,"UTF-8");
					     } else {
					          InputStream in = httpResponse.getEntity().getContent();
					          byte[] data  = readStream(in);
					          in.close();
					          result_str = new String(data,"UTF-8");
					     }
				 }
		     } catch (ConnectTimeoutException e) {
					Log.e(CommonTool.class.getName(), e.getMessage()+"\n"+url,e);
					result_str=CommonTool.NETWORK_TIMEOUT_TIP;
			 } catch (SocketTimeoutException e) {
					Log.e(CommonTool.class.getName(), e.getMessage()+"\n"+url,e);
					result_str=CommonTool.NETWORK_SOTIMEOUT_TIP;
			 } catch (ClientProtocolException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),e);
			 } catch (IOException e) {
			    Log.e(CommonTool.class.getName(), e.getMessage(),e);
			 } catch (Exception e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),e);
			 }
        }
        return result_str;
	 }
	
	// 从InputStream中读取数据，转换成byte[]
    public static byte[] readStream(InputStream inStream) throws Exception {  
        // Reads the stream to its end in 1024-byte chunks and returns all the bytes; an empty
        // stream gives a zero-length array. It also closes inStream, so any close the caller makes
        // afterwards is a second close.
        byte[] buffer = new byte[1024];  
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
	    int len = -1;  
	    while ( (len = inStream.read(buffer)) != -1) {  
		    outStream.write(buffer, 0, len);  
	    }  
        byte[] data = outStream.toByteArray();// 网页的二进制数据  
	    outStream.flush(); 
	    outStream.close(); 
	    inStream.close(); 
        return data;  
    }
    
    /**
     * Fetches url with getDataFromUrl and parses the body as a JSON object, returning null only
     * for an empty body. A sentinel such as NETWORK_ERROR is not valid JSON, so in that case the
     * constructor throws JSONException to the caller.
     */
    public static JSONObject getJsonObj(String url,Activity activity) throws JSONException{
    	 String jsonData=getDataFromUrl(url,activity);
    	 JSONObject jsonObj=null;
    	 if (jsonData!=null && !TextUtils.isEmpty(jsonData)) {
    		 jsonObj = new JSONObject(jsonData);
    	 }
    	 return jsonObj;
    }

    /**
     * 检查用户是否已经登录
     * @param context
     * @return boolean true/false
     */
    public static boolean isLogin(final Context context){
    	// Login state is only the presence of a non-empty "User"/"hduser" preference; no server
    	// check is made.
    	String cookieUser=CommonTool.getGlobal("User", "hduser", context);
    	if (cookieUser==null || "".equals(cookieUser)) {
    		return false;
    	} else {
    		return true;
    	}
    }

    /**
     * 自动登录
     * @param context Context
     * @return boolean
     */
    public static boolean autoLogin(final Context context){
     	// Tries to refresh the session by posting the stored hduser with an empty sourceId, the id
     	// from getUUID and the platform name. It returns true only when the reply has status 1 and
     	// a value object containing hduser. The context must be an Activity because postDataToUrl
     	// needs one. The four values are written one after another, so if a later field is
     	// missing, JSONException is logged, false is returned, and the values already written
     	// stay.
     	String strHduser=getGlobal("User", "hduser", context);
    	if (strHduser!=null) {
    		String strSourceId="";
    		String strId=CommonTool.getUUID(context);
    		String strMobileType="android";
    		List<NameValuePair> nvps=new ArrayList<NameValuePair>();
    		nvps.add(new BasicNameValuePair("hduser",strHduser)); 
    		nvps.add(new BasicNameValuePair("sourceId",strSourceId)); 
    		nvps.add(new BasicNameValuePair("id",strId)); 
    		nvps.add(new BasicNameValuePair("mobileType",strMobileType)); 
    		String strRet=CommonTool.postDataToUrl("https://passport.portal.example/mobile/autoLogin.do", (Activity) context, nvps, null);
    		// A null from judgeNetworkError means strRet is not a sentinel, so it is parsed as the
    		// server's JSON reply.
    		if (CommonTool.judgeNetworkError(strRet)==null) {
    			JSONObject jsonobjAutologin=null;
    			try {
					jsonobjAutologin = new JSONObject(strRet);
					if (jsonobjAutologin!=null && !jsonobjAutologin.isNull("status")) {
						int intStatus=jsonobjAutologin.getInt("status");
						if (intStatus==1) {
							if (!jsonobjAutologin.isNull("value")) {
								JSONObject jsonobjValue=jsonobjAutologin.getJSONObject("value");
								if (jsonobjValue!=null && !jsonobjValue.isNull("hduser")) {
									setGlobal("User","hduser",jsonobjValue.getString("hduser"),context);
									setGlobal("User","userId",jsonobjValue.getString("userId"),context);
									setGlobal("User","userIden",jsonobjValue.getString("userIden"),context);
									setGlobal("User","userNick",jsonobjValue.getString("userNick"),context);
									
									return true;
								}
							}
						}
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(),e);
				}
    		}
    	}
    	return false;
    }
    
    /**
     * 注销登录
     * @param context
     * @return boolean true/false
     */
    public static boolean logoff(final Context context){
    	// Logs out on the server using the stored userId, with the baike_id string resource as
    	// sourceId. On status 1 it removes all four user keys, sets the index refresh flag, and
    	// resets is_syn_focus_baike to "0" so that SyncNoLoginFocusBaike2Login runs again after
    	// the next login. Any other status returns false and keeps local state, and so do a
    	// missing userId, a network sentinel or unparsable JSON.
    	String strUserId=getGlobal("User", "userId", context);
    	if (strUserId!=null) {
    		String strSourceId=context.getString(R.string.baike_id);
    		String strId=CommonTool.getUUID(context);
    		String strMobileType="android";
    		List<NameValuePair> nvps=new ArrayList<NameValuePair>();
    		nvps.add(new BasicNameValuePair("userId",strUserId)); 
    		nvps.add(new BasicNameValuePair("sourceId",strSourceId)); 
    		nvps.add(new BasicNameValuePair("id",strId)); 
    		nvps.add(new BasicNameValuePair("mobileType",strMobileType)); 
    		String strRet = CommonTool.postDataToUrl("http://passport.portal.example/mobile/logout.do",(Activity) context,nvps,null);
    		if (CommonTool.judgeNetworkError(strRet)==null) {
    			JSONObject jsonobjLogout=null;
    			try {
    				jsonobjLogout = new JSONObject(strRet);
					if (jsonobjLogout!=null && !jsonobjLogout.isNull("status")) {
						int intStatus=jsonobjLogout.getInt("status");
						if (intStatus==1) {
							removeGlobal("User","hduser",context);
							removeGlobal("User","userId",context);
							removeGlobal("User","userIden",context);
							removeGlobal("User","userNick",context);
							
							//注销登录时将首页刷新标志设置为true
							setIsRefreshIndex(true,(Activity)context);
							
							//注销时，重置我的关注同步标志
							setGlobal("Config","is_syn_focus_baike",String.valueOf("0"),context);
							return true;
						} else {
							return false;
						}
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), e.getMessage(), e);
				}
    		}
    	}
    	return false;
    }

    /**
     * 获取未登录用户本地保存的我的关注百科列表
     * @param context
     * @return JSONArray object
     */
    public static JSONArray getLocalFocusBaike(Context context){
		// Reads the logged-out user's followed ids, kept as JSON array text under
		// "Config"/"NOLOGIN_BAIKE_FOCUS_LIST". It returns null when nothing is stored or the text
		// is not a JSON array.
		JSONArray jsonarrayFocusList=null;
		String strFocusList=CommonTool.getGlobal("Config","NOLOGIN_BAIKE_FOCUS_LIST",context);
		if (strFocusList!=null) {
			try {
				jsonarrayFocusList=new JSONArray(strFocusList);
			} catch (JSONException e) {
				 Log.e(CommonTool.class.getName(), e.getMessage(),e);
			}
		}
		return jsonarrayFocusList;
    }

    /**
     * 根据页码获取未登录用户关注百科列表中指定页的数据
     * @param intPageNow
     * @param perPageCount
     * @param context
     * @param jsonarrayFocusList
     * @return List<Integer> 
     */
    public static List<Integer> getMyFocusBaikeIdDepartListForNoLogin(int intPageNow,int perPageCount,Context context,JSONArray jsonarrayFocusList){
    	// Returns one page of ids from the given array using MyPaginator. It returns null when the
    	// array is null or empty, when the requested page is past the last page, or when any
    	// element read is not an int.
    	int intFocusBaikeAllCount =(jsonarrayFocusList==null ? 0 : jsonarrayFocusList.length());
    	MyPaginator paginator=new MyPaginator();
		paginator.setItemsPerPage(perPageCount);
		paginator.setItems(intFocusBaikeAllCount);
		if ( jsonarrayFocusList!=null && intFocusBaikeAllCount>0 && intPageNow<=paginator.getPages()) {
			paginator.setPage(intPageNow);
			// The loop runs from getBeginIndex() - 1 up to but not including getEndIndex(), which
			// treats both as one-based inclusive positions: for begin 11 and end 20 it reads
			// zero-based indexes 10 to 19.
			int intFoucsBaikePageStart = paginator.getBeginIndex()-1;
			int intFocusBaikePageEnd=paginator.getEndIndex();
			List<Integer> listFoucsBaikeDepartId = new ArrayList<Integer>();
			for (int i=intFoucsBaikePageStart;i<intFocusBaikePageEnd;i++) {
				try {
					int intFocusBaikeId = jsonarrayFocusList.getInt(i);
					listFoucsBaikeDepartId.add(new Integer(intFocusBaikeId));
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(),"jsonarrayFocusList Parse Error: "+e.getMessage(), e);
					return null;
				}
			}	
			return listFoucsBaikeDepartId;
		}
		return null;	
    }
    
    /**
     * 根据lastId获取未登录用户关注百科列表中指定lastId之后的指定数目的数据
     * @param lastId
     * @param pageSize
     * @param context
     * @param jsonarrayFocusList
     * @return List<Integer>
     */
    public static List<Integer> getMyFocusBaikeIdLastIdListForNoLogin(int lastId,int pageSize,Context context,JSONArray jsonarrayFocusList){
    	// Returns up to pageSize ids that follow lastId in stored order, stopping as soon as
    	// pageSize are collected. Example: for [5, 9, 7, 3] with lastId 9 and pageSize 2, index 1
    	// matches, then 7 and 3 are added and [7, 3] is returned. When lastId is absent nothing is
    	// collected and an empty list comes back; a null or empty array, or a non-int element,
    	// gives null.
    	int intFocusBaikeAllCount =(jsonarrayFocusList==null ? 0 : jsonarrayFocusList.length());
		if ( jsonarrayFocusList!=null && intFocusBaikeAllCount>0) {
			int lastIdIndex=0;
			int count=0;
			List<Integer> listFoucsBaikeDepartId = new ArrayList<Integer>();
			for (int i=0;i<intFocusBaikeAllCount;i++) {
				try {
					int intFocusBaikeId = jsonarrayFocusList.getInt(i);
					if (intFocusBaikeId==lastId) {
						lastIdIndex=i;
					}
					if (i>lastIdIndex && lastIdIndex>0) {
						listFoucsBaikeDepartId.add(new Integer(intFocusBaikeId));
						count++;
						if (count==pageSize) {
						   return listFoucsBaikeDepartId;
						}
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(),"jsonarrayFocusList Parse Error: "+e.getMessage(), e);
					return null;
				}
			}
			return listFoucsBaikeDepartId;
		}
		return null;	
    }
    
    
    /**
     * 获取未登录用户关注百科列表中的全部数据
     * @param context
     * @return List<Integer>
     */
    public static List<Integer> getFocusBaikeIdAllListForNoLogin(Context context){
    	// Turns the whole stored focus array into a list of Integers in stored order, which is
    	// newest first because additions go to index 0. It returns null when nothing is stored,
    	// the array is empty, or any element is not an int.
    	JSONArray jsonarrayFocusBaikeIdList=getLocalFocusBaike(context);
    	int intFocusBaikeAllCount =(jsonarrayFocusBaikeIdList==null ? 0 : jsonarrayFocusBaikeIdList.length());
		if ( jsonarrayFocusBaikeIdList!=null && intFocusBaikeAllCount>0 ) {
			List<Integer> listFocusBaikeAllId = new ArrayList<Integer>();
			for (int i=0;i<intFocusBaikeAllCount;i++) {
				try {
					int intFocusBaikeId = jsonarrayFocusBaikeIdList.getInt(i);
					listFocusBaikeAllId.add(new Integer(intFocusBaikeId));
				} catch (JSONException e) {
					 Log.e(CommonTool.class.getName(),"jsonarrayFavList Parse Error: "+e.getMessage(), e);
					 return null;
				}
			}	
			return listFocusBaikeAllId;
		}
		return null;	
    }
    
    /**
     * 用于处理关注和取消关注，包括将登陆用户的关注情况保存到服务器；和未登录用户点击关注时，保存本地保存的关注百科ID列表。
     * 返回值 1:成功; -1:失败; -2:网络或数据错误; -3:重复请求 
     * @param baike_id
     * @param type: ('ADD','REMOVE')
     * @param activity
     * @return int
     */
    public static int dealBaikeFoucsOpt(int baike_id,String type,Activity activity){
    	// Follows or unfollows baike_id for type "ADD" or "REMOVE". For logged-in users it sends a
    	// signed POST and returns 1 on status 1; any other status returns -1 and toasts the
    	// server's message; a network sentinel, a reply missing status or msg, or bad JSON returns
    	// -2. For logged-out users it edits the local list: a duplicate ADD shows a toast and
    	// returns -3, and every other case saves the list and returns 1.
    	int result;
    	if (isLogin(activity)) {
    		// The URL-style text exists only to compute the signature; the request itself goes to
    		// the bare endpoint with the same values as form fields. Parts are appended in the
    		// fixed order m, a, id, userid, datatype, and the hash covers exactly that text, so
    		// changing the order or adding a part here changes the sign.
    		StringBuffer sbURL = new StringBuffer("");
        	sbURL.append("http://api.portal.example/api.php?");
        	sbURL.append("m=attention");
        	List<NameValuePair> nvps=new ArrayList<NameValuePair>();
        	nvps.add(new BasicNameValuePair("m","attention")); 
        	// ADD sends the id as "baikeids" and REMOVE sends it as "baikeid"; any other type adds
        	// neither the action nor the id.
        	if ( TextUtils.equals("ADD", type) ) {
        		String action="add";
        		sbURL.append("&a="+action);
        		sbURL.append("&baikeids="+baike_id);
        		nvps.add(new BasicNameValuePair("a",action)); 
        		nvps.add(new BasicNameValuePair("baikeids",String.valueOf(baike_id))); 
        	} else if ( TextUtils.equals("REMOVE", type) ) {
        		String action="remove";
        		sbURL.append("&a="+action);
        		sbURL.append("&baikeid="+baike_id);
        		nvps.add(new BasicNameValuePair("a",action)); 
        		nvps.add(new BasicNameValuePair("baikeid",String.valueOf(baike_id))); 
        	}
        	String strUserId=getGlobal("User", "userId", activity);
        	sbURL.append("&userid="+strUserId);
        	sbURL.append("&datatype=json");
        	// The sign is the MD5 of the query text followed by a fixed suffix string, and the
        	// form fields below must carry the same values that went into the hash.
        	String sign=getMD5Str(sbURL.toString()+"YOUR_SIGN_SALT");
        	nvps.add(new BasicNameValuePair("userid",strUserId)); 
        	nvps.add(new BasicNameValuePair("datatype","json")); 
        	nvps.add(new BasicNameValuePair("sign",sign)); 
        	String strRet=postDataToUrl("http://api.portal.example/api.php",activity,nvps,null);
        	if (judgeNetworkError(strRet)==null) {
        		JSONObject jsonobjSaveNoLogin=null;
        		try {
        			jsonobjSaveNoLogin=new JSONObject(strRet);
        			if (jsonobjSaveNoLogin!=null && !jsonobjSaveNoLogin.isNull("status") && !jsonobjSaveNoLogin.isNull("msg")){
        				String strMsg=jsonobjSaveNoLogin.getString("msg");
        				// The msg is read before the status check so it can be shown in a toast on
        				// failure; any status other than 1 gives -1.
        				if (jsonobjSaveNoLogin.getInt("status")==1) {
        					result=1;
        				} else {
	        				showToastLongTip(activity,strMsg);
	        				result=-1;
        				}
        			} else {
        				result=-2;
        			}
    			} catch (JSONException e) {
    				Log.e(CommonTool.class.getName(), e.getMessage(),e);
    				showToastLongTip(activity,"系统忙，请稍后再试！");
    				result=-2;
    			}
        	} else {
        		result=-2;
        	}
		} else {
				// A missing stored list and an empty one look the same here, because the helper
				// returns null for both. Only ADD creates a new list, so REMOVE on an empty list
				// saves null, which saveBaikeFoucsIdForNoLogin stores as "[]".
				List<Integer> lstFoucsBaikeId=getFocusBaikeIdAllListForNoLogin(activity);
				if (lstFoucsBaikeId!=null && !lstFoucsBaikeId.isEmpty()) {
					if ( TextUtils.equals("ADD", type) ) {
						// contains receives an autoboxed Integer, so this compares by value
						// against the stored ids.
						if ( lstFoucsBaikeId.contains(baike_id)) {
								if (lstFoucsBaikeId.size() > 1) {
									// Passing an Integer object selects List.remove(Object), which
									// removes the matching value; passing the plain int would call
									// remove(int) and drop the element at that index instead.
									lstFoucsBaikeId.remove(new Integer(baike_id));		
									lstFoucsBaikeId.add(0, (new Integer(baike_id)));
								}
								showToastLongTip(activity,"已经关注过");
							return -3;
						} else {
							// New ids go to the front, which keeps the stored order most recent
							// first.
							lstFoucsBaikeId.add(0, (new Integer(baike_id)));
						}
					} else if ( TextUtils.equals("REMOVE", type) ) {
						// Removing an id that is not in the list leaves the list unchanged, and
						// the method still saves it and returns 1.
						lstFoucsBaikeId.remove(new Integer(baike_id));			
					}
				} else {
					if ( TextUtils.equals("ADD", type) ) {
						lstFoucsBaikeId=new ArrayList<Integer>();
						lstFoucsBaikeId.add(0, Integer.valueOf(baike_id));
					}
				}
			saveBaikeFoucsIdForNoLogin(lstFoucsBaikeId,activity);
			result=1;
		}  
		return result;
	 }
    
    /**
     * 保存未登录用户本地的我的关注百科列表到本地
     * @param lstBaikeId List<Integer>
     * @param activity   Activity
     */
    public static void saveBaikeFoucsIdForNoLogin(List<Integer> lstBaikeId,Activity activity){
		// Overwrites the stored local focus list with the given ids as JSON array text. A null or
		// empty list stores "[]", which getLocalFocusBaike reads back as an empty array and
		// getFocusBaikeIdAllListForNoLogin turns into null.
		JSONArray jaFocusBaikeId=new JSONArray();
		int lstBaikeIdLen=(lstBaikeId==null ? 0 : lstBaikeId.size());
		if (lstBaikeIdLen>0) {
			for (int i=0 ; i<lstBaikeIdLen ; i++) {
				jaFocusBaikeId.put(lstBaikeId.get(i));
			}
		}
		setGlobal("Config","NOLOGIN_BAIKE_FOCUS_LIST",jaFocusBaikeId.toString(),activity);
	}

    /**
     * 将取到的baikeid列表转换为逗号分隔的字符串
     * @param objIds  Object[]
     * @return String
     */
	public static String convertBaikeIdList2String(Object[] objIds) {
		// Joins the array with commas and returns null for a null or empty array. An element that
		// is not an Integer adds nothing but keeps its separator: [3, "x", 7] gives "3,,7", while
		// [3, 7, 12] gives "3,7,12".
		String result;
		//转换为字符串 
		if (objIds != null && objIds.length > 0) {	
			StringBuffer sbIds=new StringBuffer();
			int n = objIds.length;
			for (int i = 0; i < n; i++) {
					Object obj = objIds[i];
					if (obj instanceof Integer) {
						sbIds.append(obj.toString());
					} 
					if (i < n-1) {
						sbIds.append(",");
					}
			}
			result= sbIds.toString();
		} else {
			result= null;
		}
		return result;
	}
	
	/**
	 * 从本地获取最近搜索的关键词列表
	 * @param context
	 * @return list
	 */
	public static List<SearchItem> getRecentSearchList(Context context){
		// Reads recent searches stored as a JSON array of objects with "key" and "type" under
		// "Config"/"recent_search_keywords_list". It returns null when nothing is stored, when the
		// array is empty, or when any entry is malformed, because getString throws on a missing
		// field and the whole list is then dropped.
		String strJsonArrayRecentSearchItem=getGlobal("Config","recent_search_keywords_list",context);
		if (strJsonArrayRecentSearchItem==null) {
			return null;
		} else {
			try {
				JSONArray jaRecentSearchItem=new JSONArray(strJsonArrayRecentSearchItem);
				if (jaRecentSearchItem!=null) {
					int jaRecentSearchItemLength=jaRecentSearchItem.length();
					if (jaRecentSearchItemLength>0) {
						List<SearchItem> lstRecentSearchItem=new ArrayList<SearchItem>();
						for (int i=0;i<jaRecentSearchItemLength;i++) {
							JSONObject joRecentSearchItem=jaRecentSearchItem.getJSONObject(i);
							if (joRecentSearchItem!=null) {
								SearchItem si= new SearchItem();
								si.key=joRecentSearchItem.getString("key");
								si.type=joRecentSearchItem.getString("type");
								lstRecentSearchItem.add(si);
							}
						}
						return lstRecentSearchItem;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(),e);
				return null;
			}
		}
	}
	
	
	/**
	 * 保存最近搜索的关键词列表到本地
	 * @param si -SearchItem Object
	 * @param context
	 */
	public static void saveRecentSearchList(SearchItem si,Context context){
		// Puts si at the front of the recent-search list and saves it, matching entries by si.key
		// only. An entry with the same key is removed and si is put at index 0, so the size stays
		// the same. A new key is inserted at index 0, and when the list held exactly 9 the last
		// entry is dropped first, so the list stays at most 9 long. Example: with 9 stored keys
		// and a new one, the oldest goes and the list still has 9.
		if (si==null) {
			Log.e(CommonTool.class.getName(), "BaikeItem is null");
		} else {
			List<SearchItem> lstRecentSearchItem=getRecentSearchList(context);
			int lstRecentSearchItemLength;
			if (lstRecentSearchItem==null) {
				lstRecentSearchItem=new ArrayList<SearchItem>();
				lstRecentSearchItem.add(si);
			} else {
				//判断是否存在此关键词
				boolean isExist=false;
				lstRecentSearchItemLength=lstRecentSearchItem.size();
				for (int i=0 ; i<lstRecentSearchItemLength ; i++) {
					SearchItem siTmp=lstRecentSearchItem.get(i);
					if (TextUtils.equals(siTmp.key, si.key)) {
						isExist=true;
						lstRecentSearchItem.remove(i);
						lstRecentSearchItem.add(0, si);
					}
				}
				//不存在，加入列表最前
				if (!isExist) {
					//如果列表已满，删除最后一项
					if (lstRecentSearchItemLength==9) {
						lstRecentSearchItem.remove(lstRecentSearchItemLength-1);
					}
					lstRecentSearchItem.add(0, si);
				}
			}
			// The JSON is rebuilt from the list and fully replaces the stored text; an entry that
			// fails to serialize is logged and skipped.
			lstRecentSearchItemLength=lstRecentSearchItem.size();
			if (lstRecentSearchItemLength>0) {
				JSONArray jaRecentSearchItem=new JSONArray();
				for (int i=0 ; i<lstRecentSearchItemLength ; i++) {
					JSONObject joRecentSearchBaikeItem=new JSONObject();
					try {
						joRecentSearchBaikeItem.put("key", lstRecentSearchItem.get(i).key);
						joRecentSearchBaikeItem.put("type", lstRecentSearchItem.get(i).type);
						jaRecentSearchItem.put(joRecentSearchBaikeItem);
					} catch (JSONException e) {
						Log.e(CommonTool.class.getName(), e.getMessage(),e);
					}
				}
				setGlobal("Config","recent_search_keywords_list",jaRecentSearchItem.toString(),context);
			}
		}
	}
	
	/**
	 * 共享功能
	 * @param action
	 * @param title
	 * @param activity
	 * @param subject
	 * @param content
	 */
	public static void startActivityAction(String action,String title,Activity activity,String subject, String content) {
		// Opens the system chooser for a plain-text intent with the given action, subject and
		// content; any exception is logged instead of thrown.
		try {
			Intent intent=new Intent(action);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			
			activity.startActivity(Intent.createChooser(intent, title));
			
	    } catch (Exception e) {
	    	Log.e(CommonTool.class.getName(),e.getMessage(),e);
	    }
	}

	public static void startActivityAction(String action,String title,Context context,String subject, String content,String type, String res_url) {
			Intent shareIntent=new Intent(action);
			shareIntent.setType("text/plain");//纯文本
			if (res_url != null && ! TextUtils.isEmpty(res_url)) {
				Object fileContent = FileTool.getUpdatedFileCache(res_url,720,1, context,1,1);
				F.out("fileContent"+fileContent);
				 File f = null;
				 if(fileContent != null){
					f = FileTool.getCacheFilePathName(res_url, 1, context, 1, null);
					F.out("f:"+f);
				 }
				 if (f!=null && f.exists()) {
		           	 StringBuffer urlSB=new StringBuffer("");
		             urlSB.append("file://");
		             urlSB.append(f.getAbsolutePath());
			         shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(urlSB.toString()));
			         F.out("Uri："+Uri.parse(urlSB.toString()));
			         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			         shareIntent.setType(type);
				 }
			}
			shareIntent.putExtra("sms_body", content);
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);	   
			context.startActivity(Intent.createChooser(shareIntent, title));
	}
	
	/**
	 * Works like startActivityAction with a file, but puts the content in a "body" extra instead
	 * of sms_body. The title and subject parameters come in a different order from that overload,
	 * so callers must pass them in this order.
	 */
	public static void startemailActivityAction(String action,String title,String subject,Context context, String content,String type, String res_url) {
			Intent shareIntent=new Intent(action);
			shareIntent.setType("text/plain");//纯文本
			if (res_url != null && ! TextUtils.isEmpty(res_url)) {
				Object fileContent = FileTool.getUpdatedFileCache(res_url,720,1, context,1,1);			
				 File f = null;
				 if(fileContent != null){
					f = FileTool.getCacheFilePathName(res_url, 1, context, 1, null);
				 }
				 if (f!=null && f.exists()) {
		           	 StringBuffer urlSB=new StringBuffer("");
		             urlSB.append("file://");
		             urlSB.append(f.getAbsolutePath());
			         shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(urlSB.toString()));
			         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			         shareIntent.setType(type);
				 }
			}
			
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);		
			shareIntent.putExtra("body", content);  	// 正文
			context.startActivity(Intent.createChooser(shareIntent, title));
		
	}
	
	/**
	 * 根据BaikeID检查此百科是否已被当前用户关注
	 * @param mBaikeId
	 * @param activity
	 * @return boolean true/false
	 */
	public static boolean checkIsFocusBaike(int mBaikeId,Activity activity) {
		// For logged-in users it sends a GET whose query carries userid and baikeid, and returns
		// true only when status is 1 and value.state is 1. For logged-out users it returns true
		// when the id is in the local list. Every failure returns false, including a network
		// sentinel, a reply without status or msg, or bad JSON, so false does not always mean "not
		// followed".
		if (isLogin(activity)) {
        	String strUserId=getGlobal("User", "userId", activity);
        	StringBuffer sbURL = new StringBuffer("");
        	sbURL.append("http://api.portal.example/api.php?");
        	sbURL.append("m=attention");
        	sbURL.append("&a=is_attented");
        	sbURL.append("&userid="+strUserId);
        	sbURL.append("&baikeid="+mBaikeId);
        	sbURL.append("&datatype=json");
        	String strRet=CommonTool.getDataFromUrl(sbURL.toString(),activity);
        	if ( CommonTool.judgeNetworkError(strRet)==null ) {
        		JSONObject jsonobjSaveLogin=null;
        		try {
        			jsonobjSaveLogin=new JSONObject(strRet);
        			if (jsonobjSaveLogin!=null && !jsonobjSaveLogin.isNull("status") && !jsonobjSaveLogin.isNull("msg")){
        				int status=jsonobjSaveLogin.getInt("status");
        				if (status==1) {
        					int state=jsonobjSaveLogin.getJSONObject("value").getInt("state");
        					if (state==1) {
        						return true;
        					} else {
        						return false;
        					}
        				} else {
        					return false;
        				}
        			} else {
        				return false;
        			}
    			} catch (JSONException e) {
    				Log.e(CommonTool.class.getName(), e.getMessage(),e);
    				showToastLongTip(activity,"系统忙，请稍后再试！");
    				return false;
    			}
        	} else {
        		 return false;
        	}
		} else {
			 List<Integer> lstMyFocusBaikeIds=CommonTool.getFocusBaikeIdAllListForNoLogin(activity);
			 if (lstMyFocusBaikeIds==null || lstMyFocusBaikeIds.isEmpty()) {
				 return false;
			 } else {
				 return lstMyFocusBaikeIds.contains( new Integer(mBaikeId) );
			 }
		}
	}
	
	/**
	 * Stores the flag as "1" or "0" text under "Config"/"is_refresh_index"; logoff sets it to
	 * true.
	 */
	public static void setIsRefreshIndex(boolean flag,Activity activity) {
		if (flag) {
			 setGlobal("Config","is_refresh_index","1",activity);
		 } else {
			 setGlobal("Config","is_refresh_index","0",activity);
		 }
	}
	 
	/**
	 * Writes the same value to the three "is_refresh_wenda_" keys ending in iask, askme and
	 * ianswer.
	 */
	public static void setIsRefreshAllMyWendaList(boolean flag,Activity activity) {
		if (flag) {
			 setGlobal("Config","is_refresh_wenda_iask","1",activity);
			 setGlobal("Config","is_refresh_wenda_askme","1",activity);
			 setGlobal("Config","is_refresh_wenda_ianswer","1",activity);
		 } else {
			 setGlobal("Config","is_refresh_wenda_iask","0",activity);
			 setGlobal("Config","is_refresh_wenda_askme","0",activity);
			 setGlobal("Config","is_refresh_wenda_ianswer","0",activity);
		 }
	}
	
	/**
	 * The key is "is_refresh_wenda_" plus type, so type "iask" addresses the same key that
	 * setIsRefreshAllMyWendaList writes.
	 */
	public static void setIsRefreshMyWendaList(String type,boolean flag,Activity activity) {
		if (flag) {
			 setGlobal("Config","is_refresh_wenda_"+type,"1",activity);
		 } else {
			 setGlobal("Config","is_refresh_wenda_"+type,"0",activity);
		 }
	}
	
	/**
	 * 对当前未登陆用户，判断当前取到的百科列表中哪些是关注的百科
	 * @param lstBaikeId
	 * @param context
	 * @return Set<Integer> or  如果匹配到有关注的百科,返回Set; 如果未匹配到,返回null; 如果参数错误或程序出错,返回null; 
	 */
	public static Set<Integer> getFocusBaikeIdForNoLogin(List<Integer> lstBaikeId,Context context){
		// Returns, as a set, the ids in lstBaikeId that are also in the local focus list, so
		// duplicates in the input collapse: local [4, 8] and input [1, 4, 8, 8] give {4, 8}. It
		// returns null, never an empty set, when either list is null or empty or nothing matches.
		List<Integer> lstFocusBaikeIdNoLogin=getFocusBaikeIdAllListForNoLogin(context);
		if (lstFocusBaikeIdNoLogin==null || lstFocusBaikeIdNoLogin.isEmpty()) {
			return null;
		} else {
			if (lstBaikeId==null || lstBaikeId.isEmpty()) {
				return null;
			} else {
				Set<Integer> setBaikeIdFocusIdReturn=new HashSet<Integer>();
				int n=lstBaikeId.size();
				for (int i=0;i<n;i++) {
					if (lstFocusBaikeIdNoLogin.contains(lstBaikeId.get(i))) {
						setBaikeIdFocusIdReturn.add(lstBaikeId.get(i));
					}
				}
				if (setBaikeIdFocusIdReturn.isEmpty()) {
					return null;
				} else {
					return setBaikeIdFocusIdReturn;
				}
			}
		}
	}
	
	/**
	 * 从登陆用户的返回数据中得到已关注的百科列表
	 * @param jsonData
	 * @return Set<Integer> or 如果匹配到有关注的百科,返回Set; 如果未匹配到,返回 null; 如果参数错误或程序出错,返回null; 
	 */
	public static Set<Integer> getFocusBaikeIdForLogin(String jsonData){
		// Parses a reply whose "value" object maps id strings to a state, and collects the ids
		// whose state is 1: {"status":1,"value":{"12":1,"15":0}} gives {12}. A status other than
		// 1, a missing field or bad JSON gives null, and an empty result is also turned into null,
		// so callers need only a null check.
		Set<Integer> setBaikeIdFocusIdReturn=null;
		if (jsonData!=null && !TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jo=new JSONObject(jsonData);
				if (jo!=null && jo.getInt("status")==1) {
					JSONObject joValue=jo.getJSONObject("value");
					if (joValue!=null) {
						setBaikeIdFocusIdReturn=new HashSet<Integer>();
						Iterator<String> iterator=joValue.keys();
						while (iterator.hasNext()) {
							String key=iterator.next();
			                int state=joValue.getInt(key);
			                if (state==1) {
			                	setBaikeIdFocusIdReturn.add(Integer.valueOf(key));
			                }
						}
					}
				}
			} catch (JSONException e) {
				setBaikeIdFocusIdReturn=null;
			}
		}
		if (setBaikeIdFocusIdReturn!=null) {
			if (setBaikeIdFocusIdReturn.isEmpty()) {
				setBaikeIdFocusIdReturn=null;
			}
		}
		return setBaikeIdFocusIdReturn;
	}

	/**
	 * 同步未登陆用户在未登陆时的关注百科列表同步到登陆用户;只同步一次
	 * @param activity
	 */
	public static void SyncNoLoginFocusBaike2Login(Activity activity){
		// Pushes the logged-out focus list to the logged-in account at most once. It runs only
		// when the user is logged in and the "is_syn_focus_baike" flag is "0" or unset, then sends
		// all ids comma-joined in one signed add request. The flag becomes "1" whenever the reply
		// has both status and msg, whatever the status value, and logoff resets it to "0". The
		// local list itself is not changed.
		String is_syn_focus_baike=getGlobal("Config","is_syn_focus_baike",activity);
		if (is_syn_focus_baike==null) {
			is_syn_focus_baike="0";
		}
		if ( isLogin(activity) && !TextUtils.isEmpty(is_syn_focus_baike) && TextUtils.equals("0", is_syn_focus_baike )) {
			List<Integer> lstFocusBaikeIds=getFocusBaikeIdAllListForNoLogin(activity);
			if (lstFocusBaikeIds!=null && !lstFocusBaikeIds.isEmpty()) {
				String baike_ids=CommonTool.convertBaikeIdList2String(lstFocusBaikeIds.toArray());
	        	String strUserId=getGlobal("User", "userId", activity);
	        	StringBuffer sbURL = new StringBuffer("");
	        	sbURL.append("http://api.portal.example/api.php?");
	        	sbURL.append("m=attention");
	        	String action="add";
        		sbURL.append("&a="+action);
        		sbURL.append("&baikeids="+baike_ids);
        		sbURL.append("&userid="+strUserId);
				sbURL.append("&datatype=json");
				// Uses the same signing scheme as dealBaikeFoucsOpt: the MD5 of the query text, in
				// the order m, a, baikeids, userid, datatype, followed by the fixed suffix.
				String sign=getMD5Str(sbURL.toString()+"YOUR_SIGN_SALT");
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
	        	nvps.add(new BasicNameValuePair("m","attention")); 
	        	nvps.add(new BasicNameValuePair("a",action)); 
        		nvps.add(new BasicNameValuePair("baikeids",baike_ids)); 
        		nvps.add(new BasicNameValuePair("userid",strUserId)); 
	        	nvps.add(new BasicNameValuePair("datatype","json")); 
	        	nvps.add(new BasicNameValuePair("sign",sign));
				String strRet=CommonTool.postDataToUrl("http://api.portal.example/api.php",activity,nvps,null);
				Log.d("baike","url="+sbURL);
				Log.d("baike","json="+strRet);
				if (judgeNetworkError(strRet)==null) {
					JSONObject jsonobjSaveNoLogin=null;
					  try {
				  		  jsonobjSaveNoLogin=new JSONObject(strRet);
				  		  if (jsonobjSaveNoLogin!=null && !jsonobjSaveNoLogin.isNull("status") && !jsonobjSaveNoLogin.isNull("msg")){
				  			setGlobal("Config","is_syn_focus_baike",String.valueOf("1"),activity);
				  		  }
				  	} catch (JSONException e) {
				  		Log.e(CommonTool.class.getName(), e.getMessage(),e);
				  	}
				}
			}
		}
	}

	/**
	 * Returns true only for a non-null, non-empty string that is none of the four sentinels;
	 * unlike judgeNetworkError, it also rejects empty text.
	 */
	public static boolean checkReturnValue(String returnValue){
		 boolean result=false;
		 if(returnValue != null && ! "".equals(returnValue) && ! NETWORK_ERROR_TIP.equals(returnValue)&&
						! NETWORK_NOT_CONNECT_TIP.equals(returnValue)&&
						! NETWORK_TIMEOUT_TIP.equals(returnValue)&&
						! NETWORK_SOTIMEOUT_TIP.equals(returnValue)){
			 result=true;
		 }
		 return result;
	}
	
	/**
	 * Returns the stored lasttime_index for the current userId, using user 0 when logged out. If
	 * no row exists, one is inserted with both lasttime_index and lasttime_notice set to the
	 * current Unix time in seconds minus the last_time_second resource; for example, 1,000,000
	 * minus 86,400 gives 913,600. A non-numeric userId or resource makes Long.parseLong throw
	 * NumberFormatException, which is not caught here.
	 */
	public static long getUserLasttimeIndex(Context context){
		long result = 0L;
		String uid=getGlobal("User", "userId", context);
		if (uid == null) {
			uid = "0";
		}
		UserLasttimeService uls=new UserLasttimeService(context);
		UserLasttime ul=uls.query(Long.parseLong(uid));
		if (ul == null) {
			ul = new UserLasttime();
			ul.user_id=Long.parseLong(uid);
			ul.lasttime_index = ul.lasttime_notice = System.currentTimeMillis()/1000-Long.parseLong(context.getString(R.string.last_time_second));
			uls.insert(ul);
		}
		result = ul.lasttime_index;
		return result;
	}
	
	/**
	 * Uses the same lookup and first-time insert as getUserLasttimeIndex, so whichever method runs
	 * first creates the row for both; this one returns lasttime_notice.
	 */
	public static long getUserLasttimeNotice(Context context){
		long result = 0L;
		String uid=getGlobal("User", "userId", context);
		if (uid == null) {
			uid = "0";
		}
		UserLasttimeService uls=new UserLasttimeService(context);
		UserLasttime ul=uls.query(Long.parseLong(uid));
		if (ul == null) {
			ul = new UserLasttime();
			ul.user_id = Long.parseLong(uid);
			ul.lasttime_index = ul.lasttime_notice = System.currentTimeMillis()/1000-Long.parseLong(context.getString(R.string.last_time_second));
			uls.insert(ul);
		}
		result = ul.lasttime_notice;
		return result;
	}
	
	/**
	 * Returns true when some MyBaikeNewsItem in lstData has the same baike_id as objData, which
	 * must be a BaikeTrendsUnreadMsg. Every other pairing, null entries included, is skipped, so
	 * any other objData type always gives false. A null lstData throws NullPointerException.
	 */
	public static boolean checkListContain(ArrayList<?> lstData,Object objData){
		boolean result=false;
		int n=lstData.size();
		for (int i=0 ; i<n ; i++) {
			Object obj=lstData.get(i);
			if (obj!=null) {
				if (obj instanceof MyBaikeNewsItem) {
					if (objData instanceof BaikeTrendsUnreadMsg) {
							MyBaikeNewsItem mbni=(MyBaikeNewsItem)obj;
							BaikeTrendsUnreadMsg btum=(BaikeTrendsUnreadMsg)objData;
							if (mbni.baike_id==btum.baike_id) {
								return true;
							}
					}
				}
			}
		}
		return result;
	}
	 
}
