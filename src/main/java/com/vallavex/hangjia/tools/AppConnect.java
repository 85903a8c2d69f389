/*
 * Gathers device, network and app details into one query string, sends it to the server's connect
 * endpoint on a background AsyncTask and, if the JSON reply offers a newer version code, shows a
 * dialog that can start UpdateService. A static AppConnect instance and a static AppURLConnection
 * are shared by every caller; getInstance and getInstance(context, user) build the instance, which
 * fills its fields through getParams and initMetaData and then starts ConnectTask at once.
 * ConnectTask's background step stores the reply's fields through handleConnectResponse, and its
 * post-execute step reads them to decide on the dialog, so those fields must be set before
 * onPostExecute runs.
 */
package com.vallavex.hangjia.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vallavex.hangjia.model.ApkUpdateInfo;
import com.vallavex.hangjia.service.UpdateService;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AppConnect {
	static final String BASE_REDIRECT_DOMAIN = "appserver.example";
	static final String APP_SERVICE_URL = "http://" + BASE_REDIRECT_DOMAIN
			+ "/";
	
	static final String APP_UPDATE_URL_PATH = "appupdate.do?";
	static final String CONNECT_URL_PATH = "appconnect.do?";
	static final String PREFERENCE = "appPrefrences";
    static final String PRIMARY_COLOR = "PrimaryColor";
    
	static final String CONNECT = "AppConnect";
	static final String DEVICE_PLATFORM_TYPE = "android";

	final String MAC_ADDRESS = "mac";
	// 手机网络类型
	final String NET_TYPE = "net";
	final String DEVICE_SIM_IMSI = "imsi";
	// 终端唯一标识
	final String DEVICE_ID_NAME = "udid";
	
	// 终端名称
	final String DEVICE_NAME = "device_name";
	// 终端类型
	final String DEVICE_TYPE_NAME = "device_type";
	// 操作系统上版本
	final String DEVICE_OS_VERSION_NAME = "os_version";
	// 国家代码
	final String DEVICE_COUNTRY_CODE = "country_code";
	// 语言
	final String DEVICE_LANGUAGE = "language";
	// 版本
	final String APP_VERSION_NAME = "app_version";
	
	final String APP_ACT = "act";
	// 用户ID
	final String USER_STR = "userid";
	
	// 渠道
	final String APP_CHANNEL = "channel";
	
	// 包名
	final String PACKAGE_NAME = "package_name";
	
	// 应用名
	final String APP_NAME = "appname";
	
	// 百科ID
	final String BAIKE_ID = "baike_id";
	
	// 版本号
    final String APP_VERSION_CODE = "version_code";
    
    static final String NOTIFY_ID = "nyid";
    
    // 模拟器DeviceId的存储键
    static final String EMULATOR_DEVICE_ID = "emulatorDeviceId";
    
    static final String CURRENT_TIME = "at";
    
    
    final String DEVICE_SCREEN_WIDTH = "device_width";
    final String DEVICE_SCREEN_HEIGHT = "device_height";
    
    /**
     * Shared across all callers; finalize and getInstance(context, user) are the only places that
     * replace it.
     */
    private static AppConnect appConnectInstance = null;
    private static AppURLConnection appURLConnection = null;
    /**
     * Sends the parameter string once and, on the UI thread afterwards, decides whether to offer
     * an update.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Boolean> {
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		boolean returnValue = false;
    		// Taken as it stood when the constructor finished, so later edits to urlParams do not
    		// affect a running task.
    		String connectURLParams = AppConnect.this.urlParams.toString();
    		
    		// A null result skips parsing, leaving server_version_code at 0 so no dialog can
    		// follow.
    		String result = appURLConnection.connectToURL(APP_SERVICE_URL + CONNECT_URL_PATH, connectURLParams);
    		if (result != null) {
    			returnValue = AppConnect.this.handleConnectResponse(result);
    		}
    		return returnValue;
    	}
    	
        @Override 
        protected void onPostExecute(Boolean result) {
        	try {
    			// The Boolean result is not used; the decision rests on fields set in the
    			// background step. Example: server 12 against local 10 shows the dialog, while a
    			// failed reply keeps the server code at 0, which never exceeds the local code. Any
    			// exception from the dialog is swallowed.
    			if (AppConnect.this.isUpdate
    					&& AppConnect.this.server_version_code > AppConnect.this.appVersionCode)
    				AppConnect.this.UpdateDialog();
    		} catch (Exception e) {
    		}
        }
    }
    private ConnectTask connectTask = null;
    

    private Context context = null;
    private String appName = "小百科";
    private String deviceID = "";
    private String deviceName = "";
    private String deviceType = "";
    private String deviceOSVersion = "";
    private String deviceCountryCode = "";
    private String deviceLanguage = "";
    private String appVersion = "";

    private int appVersionCode = 0;


    private String channel = "";

    private String baike_id = "hangjia";

    private String clientPackage = "";
    private StringBuffer urlParams = new StringBuffer("");
    private int deviceScreenWidth = 0;
    private int deviceScreenHeight = 0;
    private String update_message = "";
       

    
    	private String server_version = "";
	private String download_url = "";
	private String filesize = "";
	private int server_version_code = 0;
	private boolean isUpdate = true;
	
	private String simIMSI = "";
	private String netType = "";
	private String mac_address = "";
    
	/**
	 * Matches "wap" in the lower-cased extra info of the active network and sets the flag only to
	 * true, never back to false; with no active network nothing changes.
	 */
	public static void setCmwapConnected(Context context,AppURLConnection appURLConnection) {
		ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.getExtraInfo() != null) {
			if (mNetworkInfo.getExtraInfo().toLowerCase().contains("wap")) {
				appURLConnection.setCmwap(true);
			}
		}
	}
	/**
	 * The connection is made once per process, but the instance is created only while the network
	 * check passes; without network this returns the existing instance or null. Creating the
	 * instance also starts the connect task, so only the first successful call triggers an update
	 * check.
	 */
	public static AppConnect getInstance(Context context) {
		if (appURLConnection == null) {
			appURLConnection = new AppURLConnection();
			setCmwapConnected(context,appURLConnection);
		}
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(context)) {
			if (null == appConnectInstance) {
				appConnectInstance = new AppConnect(context);
			}
		}
		return appConnectInstance;
	}
	/**
	 * Always replaces both the connection and the instance, so each call with network starts
	 * another connect request carrying the user id; without network the old instance, or null, is
	 * returned.
	 */
	public static AppConnect getInstance(Context context, String user_str) {
		appURLConnection = new AppURLConnection();
		setCmwapConnected(context,appURLConnection);
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(context)) {
			appConnectInstance = new AppConnect(context, user_str);
		}
		return appConnectInstance;
	}
	
	/**
	 * Skips the network check and uses the constructor that builds parameters without starting
	 * ConnectTask, so no update check happens.
	 */
	public static AppConnect getInstanceNoConnect(Context context) {
		if (appURLConnection == null) {
			appURLConnection = new AppURLConnection();
			setCmwapConnected(context,appURLConnection);
		}
		if (null == appConnectInstance) {
			appConnectInstance = new AppConnect(context, 0);
		}
		return appConnectInstance;
	}
	



	/**
	 * Gives the calling thread a Looper when it has none before the AsyncTask is created and
	 * executed.
	 */
	private AppConnect(Context ctx){
		// getParams appends to the current urlParams field and returns its text with spaces
		// encoded; that text then replaces the field in a new buffer.
		urlParams = new StringBuffer(getParams(ctx));

		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		connectTask = new ConnectTask();
		connectTask.execute();
	}
	public AppConnect(Context ctx, int ad) {
		urlParams = new StringBuffer(getParams(ctx));
	}

	private AppConnect(Context ctx, String user_str) {
		this.context = ctx;
		urlParams = new StringBuffer(getParams(ctx));
		// 将baike userId
		urlParams.append("&").append(USER_STR).append("=").append(user_str);
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		connectTask = new ConnectTask();
		connectTask.execute();
	}

	/**
	 * Fills the fields through initMetaData, then writes key=value pairs each followed by "&";
	 * channel and screen size are added only when set. Only spaces are encoded, as "%20" (a model
	 * of "Nexus 5" becomes "Nexus%205"); other characters pass unchanged. Calling it again on the
	 * same instance appends a second copy to urlParams.
	 */
	public String getParams(Context ctx) {
		
		this.context = ctx;
		initMetaData();

		urlParams.append(DEVICE_ID_NAME).append("=").append(deviceID)
				.append("&");
		urlParams.append(DEVICE_SIM_IMSI).append("=").append(simIMSI).append("&");
		urlParams.append(NET_TYPE).append("=").append(netType).append("&");
		urlParams.append(APP_VERSION_NAME).append("=").append(appVersion).append("&");
		urlParams.append(APP_VERSION_CODE).append("=").append(appVersionCode).append("&");
		urlParams.append(DEVICE_NAME).append("=").append(deviceName).append("&");
		urlParams.append(PACKAGE_NAME).append("=").append(clientPackage).append("&");
		urlParams.append(BAIKE_ID).append("=").append(baike_id).append("&");
	
		urlParams.append(DEVICE_TYPE_NAME).append("=").append(deviceType)
				.append("&");
		urlParams.append(DEVICE_OS_VERSION_NAME).append("=")
				.append(deviceOSVersion).append("&");
		urlParams.append(DEVICE_COUNTRY_CODE).append("=")
				.append(deviceCountryCode).append("&");
		urlParams.append(DEVICE_LANGUAGE).append("=").append(deviceLanguage)
				.append("&");
		urlParams.append(MAC_ADDRESS).append("=").append(mac_address).append("&");
		if (channel != null && !"".equals(channel)) {
			urlParams.append("&");
			urlParams.append(APP_CHANNEL).append("=").append(channel);
		}
		// Both sizes must be positive, so a failed metrics read leaves them at 0 and omits the
		// pair.
		if (deviceScreenWidth > 0 && deviceScreenHeight > 0) {
			urlParams.append("&");
			urlParams.append(DEVICE_SCREEN_WIDTH).append("=")
					.append(deviceScreenWidth).append("&");
			urlParams.append(DEVICE_SCREEN_HEIGHT).append("=")
					.append(deviceScreenHeight);
		}
		
		return  urlParams.toString().replaceAll(" ", "%20");
	}
	
	/**
	 * The whole body sits in one try with an empty catch, so the first exception stops the filling
	 * and leaves later fields at their empty or zero defaults. Nothing is filled when
	 * getApplicationInfo returns null.
	 */
	public void initMetaData() {
        PackageManager manager = context.getPackageManager();
        try {
                ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info != null) {
                        clientPackage = context.getPackageName();
                        channel = context.getString(R.string.channel);
                        PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                        this.appVersion = packageInfo.versionName;
                        this.appVersionCode = packageInfo.versionCode;
                        
                        
                        
                        deviceType = AppConnect.DEVICE_PLATFORM_TYPE;
                        deviceName = Build.MODEL;
                        deviceOSVersion = Build.VERSION.RELEASE;
                        deviceCountryCode = Locale.getDefault().getCountry();
                        deviceLanguage = Locale.getDefault().getLanguage();
                        
                        // 获取IMSI号
                		TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                		simIMSI = phoneMgr.getSubscriberId();
                		
                		// 取mac 地址
                        
                        try {
                    		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    		// Stores "mac" plus the address without colons, e.g.
                    		// "00:1a:2b:3c:4d:5e" gives "mac001a2b3c4d5e"; on any failure
                    		// mac_address stays "".
                    		mac_address = MAC_ADDRESS + wifiInfo.getMacAddress().replaceAll(":", "");
                        }
            			catch(Exception e)
            			{
            				AppLog.w(CONNECT, "Permission.ACCESS_WIFI_STATE is not found or the device is Emulator, Please check it!");
            			}
                		
                		
             		// 手机网络类型wifi 或 mobile
                		try{
                		// Non-mobile networks report their lower-cased type name, such as "wifi";
                		// mobile ones report their lower-cased extra info. With no active network
                		// the previous netType is kept.
                		String mType = netType;
                		ConnectivityManager mConnctivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            			NetworkInfo netWInfo = mConnctivityManager.getActiveNetworkInfo();
            			if(netWInfo != null){
	                			if(! netWInfo.getTypeName().toLowerCase().equals("mobile"))
	                				mType = netWInfo.getTypeName().toLowerCase()	;
	                			else
	                				mType = netWInfo.getExtraInfo().toLowerCase();
            			}
            			
            			Log.d(CONNECT, "The net is: " + mType);
            			netType = mType;
                		}catch(Exception e)
                		{
                			e.printStackTrace();
                		}
                		
                		
                		
                SharedPreferences settings = context.getSharedPreferences(AppConnect.PREFERENCE, Context.MODE_PRIVATE);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                	// 取 device ID
                	deviceID = telephonyManager.getDeviceId();
                
                	
                	// An absent id becomes "0", which routes it into the emulator or MAC fallback
                	// below.
                	if (deviceID == null || deviceID.length() == 0) {
                		deviceID = "0";
                	}
                	try {
                		deviceID = deviceID.toLowerCase();
                		// Only ids that parse as an int reach the checks; a 15-digit id exceeds
                		// 2147483647 and an id with letters is not a number, so both throw
                		// NumberFormatException and keep their lower-cased value.
                		Integer devTag = Integer.parseInt(deviceID);
                		// mac 地址为空时使用模拟器DeviceId
                		if (0 == devTag&&mac_address.equals("")) {
                			StringBuffer buff = new StringBuffer();
                			buff.append("EMULATOR");
                			String deviceId = settings.getString(EMULATOR_DEVICE_ID, null);
                			if (deviceId == null || deviceId.equals("")) {
	                			String constantChars = "1234567890abcdefghijklmnopqrstuvw";
	                			for (int i = 0; i < 32; i++) {
	                				// The random value is 0 to 99, and % 30 gives 0 to 29, so only
	                				// the first 30 characters of constantChars are picked. The
	                				// result is "emulator" plus 32 characters once lower-cased, 40
	                				// in all.
	                				int randomChar = (int) (Math.random() * 100);
									int ch = randomChar % 30;
	                				buff.append(constantChars.charAt(ch));
	                			}
	                			deviceID = buff.toString().toLowerCase();
	                			SharedPreferences.Editor editor = settings.edit();
	                			editor.putString(EMULATOR_DEVICE_ID, deviceID);
	                			editor.commit();
                			} else {
                				deviceID = deviceId;
                			}
                			
                		}
                		// mac 地址不为空时使用 mac 地址
                		else if (0 == devTag&&(mac_address!=null )&& !"".equals(mac_address.trim())){
                			deviceID = mac_address;
                		}
                	} catch (NumberFormatException e) { }
                } else {
                	// StringBuffer appends a null String as the text "null", so the parameter then
                	// reads "udid=null".
                	deviceID = null;
                }

            	DisplayMetrics metrics = new DisplayMetrics();
        		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        		windowManager.getDefaultDisplay().getMetrics(metrics);
        		deviceScreenWidth = metrics.widthPixels;
        		deviceScreenHeight = metrics.heightPixels;
                }
        } catch (Exception e) {
        }
}
	
	/**
	 * Accepts only a reply whose status is 1 and whose "value" is itself a JSON string holding
	 * versioncode, updatecontent, appversion, downloadurl, filesize and appname. A missing key or
	 * a non-numeric versioncode throws, and the result is false, yet fields assigned before the
	 * failure keep their new values.
	 */
	private boolean handleConnectResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				if (json.getString("status") != null
						&& json.getInt("status") == 1) {
					String value = json.getString("value");
					JSONObject valueJson = new JSONObject(value);
					this.server_version_code = Integer.parseInt(valueJson
							.getString("versioncode"));
					this.update_message = valueJson.getString("updatecontent");
					this.server_version = valueJson.getString("appversion");
					this.download_url = valueJson.getString("downloadurl");
					this.filesize = valueJson.getString("filesize");
					this.appName = valueJson.getString("appname");
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Adds the update notes after the version line only when they are non-blank. Download copies
	 * the server details into ApkUpdateInfo's static fields before starting UpdateService, which
	 * reads them from there. Both buttons clear isUpdate, so this instance will not offer the
	 * dialog again.
	 */
	private void UpdateDialog() {
		try {

			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("新版提示");
			if (this.update_message == null
					|| "".equals(this.update_message.trim())) {
				ad.setMessage("有新版本(" + server_version + ")，是否下载？");
			} else {
				ad.setMessage("有新版本(" + server_version + ")，是否下载？" + "\n"
						+ this.update_message);
			}

			ad.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					ApkUpdateInfo.downloadURL = download_url;
					ApkUpdateInfo.packageName = clientPackage;
					ApkUpdateInfo.serverVersionName = server_version;
					ApkUpdateInfo.appName = AppConnect.this.appName;
					ApkUpdateInfo.downloadDir = "/temp/";
					ApkUpdateInfo.updateIntent = new Intent(context,
							UpdateService.class);
					context.startService(ApkUpdateInfo.updateIntent);
					isUpdate = false;
				}
			});

			ad.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							isUpdate = false;
						}
					});
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Parses the string as UTF-8 bytes and returns null on any failure.
	 */
	private Document buildDocument(String xml) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			DocumentBuilder documentBuilder;
			documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.parse(is);
		} catch (Exception e) {
		}

		return document;
	}

	/**
	 * Joins the node values of the first element's children and trims them; returns null when
	 * there is no such element or the joined text is empty.
	 */
	private String getNodeTrimValue(NodeList nodeList) {
		Element item = (Element) nodeList.item(0);
		String returnStr = null;
		if (item != null) {
			String ret = "";
			NodeList itemNodeList = item.getChildNodes();
			int length = itemNodeList.getLength();
			for (int i = 0; i < length; i++) {
				Node node = itemNodeList.item(i);
				if (node != null)
					ret += node.getNodeValue();
			}
			if (ret != null && !ret.equals(""))
				returnStr = ret.trim();
		}
		return returnStr;
	}

	/**
	 * Clearing the static reference lets the next getInstance build a fresh instance.
	 */
	@Override
	public void finalize() {
		appConnectInstance = null;
	}

	/**
	 * Returns the MD5 digest as 32 lower-case hex characters, or an empty string if the digest
	 * cannot be made.
	 */
	private String toMD5(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bytes);
			ret.append(toHexString(md.digest(), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

	private String toHexString(byte[] b, String s) {
		StringBuilder ret = new StringBuilder();
		for (byte aB : b) {
			// Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
			// "ffffffff"; one-digit results are zero-padded, so 10 gives "0a". The separator s
			// follows every byte, the last one included.
			String hex = Integer.toHexString(aB & 0xFF);
			if (hex.length() == 1) {
				ret.append("0");
			}
			ret.append(hex).append(s);
		}
		return ret.toString();
	}

}
