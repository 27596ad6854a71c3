/*
 * Static helpers around one activity stored by init, which the carrier, storage, notification,
 * clipboard and deep-link methods all read. Local notifications are packed as a JSON string for
 * Cocos2dxAlarmManager, and clearing them also resets the app badge on the UI thread. Deep links
 * move through two static fields. setAppLink stores a link, getAppLink moves it (or the launch
 * intent's data URI) into AppLinking_URL, and post2luaAppLink hands that value to a Lua global
 * function on the GL thread and then empties it.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import com.ixriza.ctk.R;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.util.SamsungNotificationUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaUtils {
	/**
	 * Set by init; any method that reads it throws NullPointerException if init has not run first.
	 */
	public static Cocos2dxActivity instance = null;
	public static String JAVAUTILS = "JAVAUTILS";
	/**
	 * Link waiting to be delivered to Lua; filled by getAppLink and emptied by post2luaAppLink
	 * once the Lua call has been made.
	 */
	public static String AppLinking_URL = "";

	/**
	 * Link handed in through setAppLink; when non-empty, getAppLink prefers it over the launch
	 * intent and then clears it, so it is used once.
	 */
	public static String First_Setup_Applinking_URL = "";
	public static void init(Cocos2dxActivity activity) {
		instance = activity;
	}
	
	public static String getDeviceModel() {
		String ret = Build.MODEL;
		return ret;
	}

	public static String getSystemVersion() {
		String ret = Build.VERSION.RELEASE;
		return ret;
	}
	
	public static String getCarrier() {
		TelephonyManager telManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the SIM operator code; a null or empty result is replaced by a
		// placeholder, so callers always get a non-empty string.
		String name = telManager.getSimOperator();;
		if (null == name || 0 >= name.length())
			name = "[no Carrier]";
		return name;
	}
	
	public static String getExternalStorageDirectory(){
		String ret = instance.getExternalFilesDir(null).getAbsolutePath();
		return ret;
	}

	@SuppressLint("NewApi")
	public static boolean is64BitCPU() {
		// The three API bands use different sources: before Lollipop the single CPU_ABI field,
		// from Lollipop up to M the first SUPPORTED_ABIS entry, and from M on the process's own
		// bitness.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return (android.os.Build.CPU_ABI != null && android.os.Build.CPU_ABI.contains(""));
		} else {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				// only the primary ABI is checked
				String cpuAbi = null;
				if (android.os.Build.SUPPORTED_ABIS.length > 0) {
					cpuAbi = android.os.Build.SUPPORTED_ABIS[0];
				}
				return cpuAbi != null && cpuAbi.contains("");
			} else {
				// Process.is64Bit reports whether this process runs as 64-bit, which can differ
				// from the CPU when a 64-bit device runs the app in 32-bit mode.
				return android.os.Process.is64Bit();
			}
		}
	}
	
	/**获取当前磁盘剩余空间
	 * @return the space
	 */
	public static long getSystemFreeMem() {
		String path = Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long currentBlock = stat.getAvailableBlocks();
		// Free bytes on the data partition are the block size times the blocks available to the
		// app, multiplied as long; for example, 4096-byte blocks × 500000 free blocks = 2048000000
		// bytes.
		return blockSize * currentBlock;
	}
	
	
	public static void addNotify(String name, String content, String triggerOffset, int notifyID, int intervalAtMillis) {
		// TargetConfigure.init must have set a channel first, or compareTo on a null channel
		// throws.
		String appChannel = TargetConfigure.getChannel();
		String titleName = "";
		if (appChannel.compareTo("") == 0) {
			titleName = JavaUtils.instance.getResources().getString(R.string.app_name);
		}else if (appChannel.compareTo("") == 0) {
			titleName = JavaUtils.instance.getResources().getString(and.onemt.pp.en.R.string.app_name_ir);
		} else if (appChannel.compareTo("ko_android") == 0 || appChannel.compareTo("ko_onestore") == 0) {
			titleName = "";
		}else{
			titleName = JavaUtils.instance.getResources().getString(and.onemt.pp.en.R.string.app_name_en);
		}
		
		// 此处直接转换成long型数据，请使用long作为传输参数
		long triggerOffsetLong = Long.parseLong(triggerOffset);

		// 闹铃数据信息
		JSONObject data = new JSONObject();
		try {
			data.put("ticker", content);
			data.put("title", titleName);
			data.put("text", content);
			// A positive interval makes the alarm repeat with that period, while zero or a
			// negative value marks it as one-shot.
			if (intervalAtMillis > 0) {
				data.put("intervalAtMillis", intervalAtMillis); // 循环周期
			}else{
				data.put("tag", "once"); // 仅一次
			}
			
			data.put("triggerOffset", triggerOffsetLong);

			data.put("", notifyID);

			data.put("packageName", instance.getPackageName());
			// If any put throws, the exception is printed and nothing is scheduled.
			Cocos2dxAlarmManager.alarmNotify(instance, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void removeNotify(int notifyID) {
		Cocos2dxAlarmManager.cancelNotify(instance, notifyID);
	}
	
	public static void removeAllServerAndClientNotify() {
		Cocos2dxAlarmManager.cancelAllNotify(instance);
		
		// Alarms are cancelled on the calling thread first, then the badge reset to 0 is posted to
		// the UI thread.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SamsungNotificationUtil.setBadge(instance,0);
			}
		});
	}
	public static void copy(final String str)  
	{
		// Clipboard access is posted to the UI thread, and str is captured as final so the
		// runnable sees the value that was passed in.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager)instance.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(str);
			}
		});
    }  
	
	public static void removeAllNotify(String notifyName) {
		// Cancels by name rather than by ID, then clears the badge the same way
		// removeAllServerAndClientNotify does.
		Cocos2dxAlarmManager.cancelNotify(instance, notifyName);
		
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SamsungNotificationUtil.setBadge(instance,0);
			}
		});
	}
	
	public static void setAppLink(final String str) {
		First_Setup_Applinking_URL = str;
	}
	
	public static String getFileMD5(File file) {  
		  // Returns null for directories or missing paths, and also for any exception during
		  // digest setup or reading.
		  if (!file.isFile()) {  
			   return null;  
			  }  
			  MessageDigest digest = null;  
			  FileInputStream in = null;  
			  byte buffer[] = new byte[1024];  
			  int len;  
			  try {  
			   digest = MessageDigest.getInstance("");  
			   in = new FileInputStream(file);  
			   // Reads in 1024-byte chunks and feeds only the len bytes actually read, so a short
			   // final chunk adds no stale bytes.
			   while ((len = in.read(buffer, 0, 1024)) != -1) {  
			    digest.update(buffer, 0, len);  
			   }  
			   in.close();  
			   
			  } catch (Exception e) {  
				  e.printStackTrace();
			   return null;  
			  }  
			  byte[] bytes = digest.digest();
			  String result = "";
			  for(int i = 0; i < bytes.length; i++){
				  // & 0xFF turns a signed byte into 0..255, so byte -1 becomes 255 and prints
				  // "ff". Values up to 0x0f get a leading "0", so 10 prints "0a" and every byte
				  // yields exactly two hex digits.
				  int con = bytes[i] & 0xFF;
				  if (con <= 0x0f) {
					  result += "0";
				  }
				  result += Integer.toHexString(con);
			  }
			  return result;
			 }

	/*
	（1）action是要执行的操作，例如ACTION_VIEW浏览网页，ACTION_DIAL拨打电话界面。
	（2）data是要操作的数据，例如显示网页对应一个网址，拨打电话对应一个手机号码。
	（3）type跟data相关联，表示URI指向的资源类型，即MIME Type。
	 * */
	public static void getAppLink() {
		Intent intent = instance.getIntent();
		if (intent != null) {
			String action = intent.getAction();
			Uri intentData = intent.getData();
			// A stored link wins over the intent and is cleared after copying. Otherwise the
			// intent's data URI becomes the pending link, and a null URI leaves AppLinking_URL
			// unchanged.
			if (First_Setup_Applinking_URL.compareTo("") == 0) {
				if (intentData != null) {
					String scheme = intentData.getHost();   
					AppLinking_URL = intentData.toString();
				}	
			} else {
				AppLinking_URL = First_Setup_Applinking_URL;
				First_Setup_Applinking_URL = "";
			}
		}
	}
	
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.isFile()) {
			file.delete();
		}
	}
	
	public static void deleteDirWihtFile(File dir) {
		// Null, missing or non-directory input is ignored without deleting anything.
		if (dir == null || !dir.exists() || !dir.isDirectory())
		{
			return;
		}
		 
		for (File file : dir.listFiles()) // 便历当前目录下的文件和文件夹
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if (file.isDirectory())
			{
				// Subdirectories are emptied recursively before the final delete, because
				// File.delete removes a directory only when it is empty.
				deleteDirWihtFile(file);  // 若是文件夹则递归执行删除文件夹的方法
			}
		}
		 
		dir.delete();    // 删除空文件夹
	}
	
	public static void deleteDir(String path) {
		File file = new File(path);
		deleteDirWihtFile(file);
	}
	
	public static void post2luaAppLink(){
		// AppLinking_URL is read when the runnable runs on the GL thread, not when it is posted,
		// and is reset afterwards so the same link is not sent twice.
		instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
        		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("DeepLinking_Android_CallBackisDeepLinking",AppLinking_URL);	
        		AppLinking_URL = "";
            }
        });
		
	}
}
