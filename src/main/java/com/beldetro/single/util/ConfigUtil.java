/*
 * Loads the app's AppConfig from JSON, preferring a copy in the app's files directory over the one
 * bundled in assets. getAppConfig reads it and compares its stored version code with the installed
 * app's. When the copy is unreadable or older, it deletes the saved copy, reloads from assets,
 * stamps the current version and writes it back, so the next call reads the saved file. The static
 * appConfig is overwritten on every call.
 */
package com.beldetro.single.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.net.entity.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigUtil
{
	private static final String TAG = ConfigUtil.class.getName();

	private static final String FILENAME = "config.json";
	private static final int DEFAULT_VERSION = 3;
	private static AppConfig appConfig;

	public synchronized static AppConfig getAppConfig(Context context)
	{
		appConfig = readConfig(context);
		int currentVersion = getCurrentVersionCode(context);
		// A saved copy that can't be read or parsed gives null: it is replaced like an outdated one.
		if (appConfig == null || appConfig.getVersionCode() < currentVersion )
		{
			deleteBackupConfigFile(context);
			// With the saved file gone, this read comes from assets; if that copy is missing or
			// unparsable too, appConfig is null and setVersionCode throws. Example: saved version
			// 5, installed 6, so the asset config is loaded, set to 6 and saved.
			appConfig = readConfig(context);
			appConfig.setVersionCode(currentVersion);
			saveToFile(context, appConfig);
		}
		return appConfig;
	}

	private static void deleteBackupConfigFile(Context context)
	{
		File file = new File(getBackupConfigFilePath(context));
		if (file.exists())
		{
			if (file.delete())
			{
				AppLog.d(TAG + "file delete success");
			}
		}
	}

	/**
	 * 首先检查是否存在配置文件，如果存在就读取配置文件，否则就去Assets目录下读取。
	 * 
	 * @param context
	 */
	private static AppConfig readConfig(Context context)
	{
		// 先从存储取，再从assets取
		AppConfig mconfig = null;
		InputStream is = null;
		try
		{

			String filePath = getBackupConfigFilePath(context);
			File file = new File(filePath);
			if (file.exists())
			{
				AppLog.d(TAG + "get config from " + file.getAbsolutePath());
				is = new FileInputStream(file);
			}
			else
			{
				AppLog.d(TAG + "get config by assets  ");
				is = context.getAssets().open(FILENAME);
			}

			// Any failure from here on, such as a missing asset or malformed JSON, is caught below
			// and leaves null; Gson also gives null for an empty file.
			String content = getContent(is);
			Gson gson = new Gson();
			mconfig = gson.fromJson(content, new TypeToken<AppConfig>()
			{
			}.getType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return mconfig;
	}

	public static int getCurrentVersionCode(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Used when the package manager cannot find this app's own package.
			return DEFAULT_VERSION;
		}
	}

	public static String getContent(InputStream fis)
	{
		StringBuffer sb = new StringBuffer();
		// Uses the platform default charset, matching getBytes in saveToFile. Lines are joined
		// without their line breaks, which JSON tolerates, and the stream is left open for the
		// caller to close.
		BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		String content = "";
		try
		{
			while (true)
			{
				content = br.readLine();
				if (content == null)
				{
					break;
				}
				sb.append(content);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String getBackupConfigFilePath(Context context)
	{
		return context.getFilesDir() + File.separator + FILENAME;
	}

	public static void saveToFile(Context context, AppConfig appConfig)
	{
		Gson gson = new Gson();
		String content = gson.toJson(appConfig);
		String filePath = getBackupConfigFilePath(context);
		try
		{
			// Replaces any existing file in full.
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(content.getBytes());
			fos.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
