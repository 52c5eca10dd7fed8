/*
 * Gathers device, network, locale and screen details as strings or numeric codes for ad requests,
 * reads setup values from manifest meta-data, and offers small static helpers for dialogs, shared
 * preferences, dates and files. The only shared state is the publisher ID and the test-mode flag.
 * Each is filled from meta-data on first read through getPublisherId or readTestMode and then kept
 * for the life of the class. downloadImage fetches an image over URLConnection and mirrors it into
 * a cache file from getCacheFile. Later calls are served from that file while external storage is
 * mounted. Several lookups fall back to "", "0" or "unknow" instead of throwing.
 */
package com.solretix.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.solretix.offers.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 广告功能辅助类，用于获取广告所需的参数
 * 
 */
public class SolreTixHelper {

	/**
	 * Holds the ID once it is set through setPublisherId, which getPublisherId also calls. While
	 * it is null, getPublisherId looks the ID up in the manifest again on each call.
	 */
	static String publisherId;
	public static int apiVersion = 2;

	/**
	 * Starts true and can only become false, through readTestMode. Once false, the meta-data is no
	 * longer read.
	 */
	private static boolean testMode = true;// 是否为测试模式

	/**
	 * Returns the subscriber ID cut to its first 15 characters when longer, or "" when StringUtils
	 * reports it empty.
	 */
	public static String getImsi(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSubscriberId();

		if (StringUtils.isNotEmpty(imsi) && imsi.length() > 15) {
			imsi = imsi.substring(0, 15);
		}
		if (StringUtils.isEmpty(imsi)) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * Gives "wifi" for Wi-Fi and otherwise the lowercased extra info of the active network. No
	 * active network, or no extra info on a non-Wi-Fi network, throws inside the try and yields
	 * "unknow".
	 */
	public static String getNetworkType(Context context) {
		String networkType = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			networkType = info.getTypeName().toLowerCase(); // WIFI/MOBILE
			if (!"wifi".equals(networkType)) {
				String extraType = info.getExtraInfo();
				networkType = extraType.toLowerCase(); // cmwap/cmnet
			}
		} catch (Exception e) {
			networkType = "unknow";
		}
		return networkType;
	}

	/**
	 * Lists user-installed apps and updated system apps, each in single quotes and followed by a
	 * comma, e.g. "'com.a','com.b',". The trailing comma is kept. With no match the result is "".
	 */
	public static String getInstalledAppList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageList = pm.getInstalledPackages(0);
		StringBuffer sb = new StringBuffer();
		int size = packageList.size();
		for (int i = 0; i < size; i++) {
			PackageInfo pInfo = packageList.get(i);
			// 判断是否为已更新的系统应用
			boolean isUpdatedSysApp = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			// 判断是否为非系统应用
			boolean isUserApp = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
			if (isUpdatedSysApp || isUserApp) {
				sb.append("'").append(pInfo.packageName).append("'")
						.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * True when any one check hits: the device ID or subscriber ID equals its fixed value, or the
	 * model is "sdk" ignoring case.
	 */
	public static boolean isEmulator(Context context) {
		String imei = getDeviceId(context);
		String model = Build.MODEL;
		String imsi = getImsi(context);
		return "000000000000000".equals(imei) || "sdk".equalsIgnoreCase(model)
				|| "310260000000000".equals(imsi);
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The positive button is wired to SettingsClickListener and the negative to
	 * DismissDialogListener. The dialog is built and shown at once.
	 */
	static void showNetworkErrorDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("网络连接错误，请更改设置！")
				.setPositiveButton("设置", new SettingsClickListener(context))
				.setNegativeButton("取消", new DismissDialogListener()).create()
				.show();
	}

	/**
	 * Writes into a "system" folder at the external storage root, only when storage is mounted.
	 * append chooses between appending and overwriting, and any failure is dropped silently.
	 */
	public static void writeExternalFile(String name, String value,
			Boolean append) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = Environment.getExternalStorageDirectory();
				File df = new File(dir.getAbsolutePath() + File.separator
						+ "system");
				if (!df.exists()) {
					// mkdir creates a single level, which is enough because the storage root
					// already exists.
					df.mkdir();
				}
				File f = new File(df.getAbsolutePath() + File.separator + name);
				if (!f.exists()) {
					f.createNewFile();
				}
				FileWriter fw = new FileWriter(f, append);
				fw.write(value);
				fw.flush();
				fw.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Worked examples: en_US gives "enus", which contains "en", so the result is "3". zh_TW gives
	 * "2". fr_FR matches nothing and returns "FR".
	 */
	protected static String getLanguageCode() {
		String code = "";
		Locale locale = Locale.getDefault();
		if (locale.getLanguage() != null) {
			String country = locale.getCountry();
			if (country != null) {
				// Only "cn" is matched exactly, ignoring case; the other branches test substrings
				// of the language and country together, lowercased ("jajp" for ja_JP).
				// Any unmatched country code is returned unchanged, so the result is "1" to "6" or
				// the raw code.
				String place = (locale.getLanguage() + country).toLowerCase(Locale.ENGLISH);
				if (country.equalsIgnoreCase("cn")) {
					code = "1";
				} else if (place.indexOf("tw") != -1) {
					code = "2";
				} else if (place.indexOf("en") != -1) {
					code = "3";
				} else if (place.indexOf("jajp") != -1) {
					code = "4";
				} else if (place.indexOf("kokr") != -1) {
					code = "5";
				} else if (place.indexOf("dede") != -1) {
					code = "6";
				} else {
					code = country;
				}
			}
		}
		return code;
	}

	/**
	 * Maps the first three characters of the release string to a code. For example, "4.0.3" gives
	 * "4.0", which is 10. Any release not listed, such as "4.4.2" ("4.4") or "10", yields "0".
	 */
	protected static String getAndroidVersionCode(Context context) {
		String release = android.os.Build.VERSION.RELEASE;
		// 版本号可能短于三个字符（如 "10"）
		String v = release.length() >= 3 ? release.substring(0, 3) : release;
		int code = 0;
		if ("1.5".equals(v) || "Cup".equals(v)) {
			code = 1;
		} else if ("1.6".equals(v) || "Don".equals(v)) {
			code = 2;
		} else if ("2.0".equals(v)) {
			code = 3;
		} else if ("2.1".equals(v) || "Ecl".equals(v)) {
			code = 4;
		} else if ("2.2".equals(v) || "Fro".equals(v)) {
			code = 5;
		} else if ("2.3".equals(v) || "Gin".equals(v)) {
			code = 6;
		} else if ("3.0".equals(v)) {
			code = 7;
		} else if ("3.1".equals(v)) {
			code = 8;
		} else if ("3.2".equals(v)) {
			code = 9;
		} else if ("4.0".equals(v)) {
			code = 10; // ICE_CREAM_SANDWICH
		}
		return String.valueOf(code);
	}

	/**
	 * Joins width and height as "w|h" and checks both orientations of each listed size. For
	 * example, 800x480 gives "800|480", which is "10". Any unlisted size stays "0".
	 */
	protected static String getScreenSizeCode(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		String size = dm.widthPixels + "|" + dm.heightPixels;
		String code = "0";
		if ("320|240".equals(size) || "240|320".equals(size)) {
			code = "1";
		} else if ("220|176".equals(size) || "176|220".equals(size)) {
			code = "2";
		} else if ("960|640".equals(size) || "640|960".equals(size)) {
			code = "3";
		} else if ("480|854".equals(size) || "854|480".equals(size)) {
			code = "4";
		} else if ("320|480".equals(size) || "480|320".equals(size)) {
			code = "5";
		} else if ("400|800".equals(size) || "800|400".equals(size)) {
			code = "6";
		} else if ("1024|640".equals(size) || "640|1024".equals(size)) {
			code = "7";
		} else if ("240|400".equals(size) || "400|240".equals(size)) {
			code = "8";
		} else if ("720|480".equals(size) || "480|720".equals(size)) {
			code = "9";
		} else if ("480|800".equals(size) || "800|480".equals(size)) {
			code = "10";
		}

		else if ("208|176".equals(size) || "176|208".equals(size)) {
			code = "11";
		} else if ("1024|480".equals(size) || "480|1024".equals(size)) {
			code = "12";
		} else if ("640|360".equals(size) || "360|640".equals(size)) {
			code = "13";
		} else if ("160|128".equals(size) || "128|160".equals(size)) {
			code = "14";
		} else if ("416|352".equals(size) || "352|416".equals(size)) {
			code = "15";
		} else if ("800|352".equals(size) || "352|800".equals(size)) {
			code = "16";
		} else if ("432|240".equals(size) || "240|432".equals(size)) {
			code = "17";
		} else if ("132|176".equals(size) || "176|132".equals(size)) {
			code = "18";
		} else if ("208|208".equals(size)) {
			code = "19";
		} else if ("128|128".equals(size)) {
			code = "20";
		} else if ("1024|600".equals(size) || "600|1024".equals(size)) {
			code = "21";
		}
		return code;
	}

	/**
	 * Private so the flag can only change through readTestMode.
	 */
	private static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * Reads TESTMODE_OFFERS only while the flag is still true; a missing key keeps it true.
	 * Missing meta-data throws inside the try and is logged, and the flag is left unchanged.
	 */
	public static Boolean readTestMode(Context context) {
		if (testMode) {
			try {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (info != null) {
					setTestMode(info.metaData.getBoolean("TESTMODE_OFFERS", true));
				}
			} catch (Exception ex) {
				Log.e("solreTix",
						"Could not read TESTMODE_OFFERS meta-data from AndroidManifest.xml.",
						ex);
			}

		}
		return testMode;
	}

	/**
	 * With isScore the dialog has a positive button labelled "获取" plus the score unit from
	 * AdManager, next to a dismiss button. Otherwise it has a single dismiss button. Any exception
	 * while building or showing it is dropped.
	 */
	public static void showDialog(Context context, String title,
			String message, boolean isScore) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (isScore) {
				builder.setTitle(title)
						.setMessage(message)
						.setPositiveButton("获取" + AdManager.getScoreUnit(context),
								new PositiveClickListener())
						.setNegativeButton("取消", new DismissDialogListener())
						.create().show();
			} else {
				builder.setTitle(title).setMessage(message)
						.setNegativeButton("确定", new DismissDialogListener())
						.create().show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The sample ID is rejected ignoring case with an IllegalArgumentException. A null id throws
	 * NullPointerException at the comparison.
	 */
	public static void setPublisherId(String id) {
		if (id.equalsIgnoreCase("A92DE2001E8F59F19056121A14823")) {
			throwError("SETUP ERROR:  Cannot use the sample publisher ID (A92DE2001E8F59F19056121A14823).  Yours is available on www.publisher.example.");
		}
		publisherId = id;
	}

	static void throwError(String message) {
		throw new IllegalArgumentException(message);
	}

	/**
	 * Tries the OFFERS, BANNER, ADWALL and ERASER keys in that order, and the first non-null value
	 * wins. Because setPublisherId runs inside the try, a null or sample ID is only logged,
	 * publisherId stays null, and the next call retries.
	 */
	public static String getPublisherId(Context context) {
		if (publisherId == null) {
			try {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (info != null) {
					String id = info.metaData
							.getString("PUBLISHER_ID_OFFERS");
					if (id == null) {
						// Try PUBLISHER_ID_BANNER
						id = info.metaData.getString("PUBLISHER_ID_BANNER");
					}
					if (id == null) {
						// Try PUBLISHER_ID_ADWALL
						id = info.metaData.getString("PUBLISHER_ID_ADWALL");
					}
					if (id == null) {
						// Try PUBLISHER_ID_ERASER
						id = info.metaData.getString("PUBLISHER_ID_ERASER");
					}
					setPublisherId(id);
				}
			} catch (Exception ex) {
				Log.e("solreTix",
						"Could not read PUBLISHER_ID_OFFERS meta-data from AndroidManifest.xml.",
						ex);
			}
		}
		return publisherId;
	}

	/**
	 * Returns the telephony device ID, or "" when StringUtils reports it empty.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();

		if (StringUtils.isEmpty(id)) {
			id = "";
		}

		return id;
	}

	/**
	 * Joins the device ID and the current time ("yyyy-MM-dd HH:mm:ss") with "#". It then encrypts
	 * the pair with Cipher, using the device ID as the second argument.
	 */
	public static String generateToken(Context context) {
		Date date = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String reportSendTime = fmt.format(date);
		String imei = getDeviceId(context);
		String json = imei + "#" + reportSendTime;

		return Cipher.encrypt(json, imei);
	}

	/**
	 * Each setter writes one key through commit, which writes synchronously and returns whether
	 * the write succeeded. Each getter falls back to "", 0 or false when the key is absent.
	 */
	public static boolean setIntPref(Context context, String prefPath,
			String prefKey, int prefValue) {
		SharedPreferences prefs = context.getSharedPreferences(prefPath,
				Context.MODE_PRIVATE);
		return prefs.edit().putInt(prefKey, prefValue).commit();

	}

	public static boolean setStringPref(Context context, String path,
			String key, String val) {
		SharedPreferences prefs = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		return prefs.edit().putString(key, val).commit();
	}

	public static boolean setBooleanPref(Context context, String path,
			String key, boolean val) {
		SharedPreferences prefs = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		return prefs.edit().putBoolean(key, val).commit();
	}

	public static String getStringPref(Context context, String path, String key) {
		SharedPreferences prefs = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public static int getIntPref(Context context, String path, String key) {
		SharedPreferences prefs = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	public static boolean getBoolPref(Context context, String path, String key) {
		SharedPreferences prefs = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}

	/**
	 * Formats today's date as "yyyy-MM-dd" using the default locale and time zone. getCurrentDay
	 * below produces the same value.
	 */
	public static String getCurrentDateString() {
		Date d = new Date();
		String s = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(s);
		return sdf.format(d);
	}

	public static String getCurrentDay() {
		Date d = new Date();
		String s = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(s);
		return sdf.format(d);
	}

	/**
	 * Returns the image bytes from the cache file when storage is mounted and the file exists.
	 * Otherwise it downloads them. It returns null when the name cannot be derived, when the cache
	 * read fails, or when the download throws.
	 */
	public static byte[] downloadImage(Context context, String imageUrl,
			boolean useCaches) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		byte[] data = null;
		String localFileName = "";
		try {
			String suff = imageUrl.substring(imageUrl.lastIndexOf('/') + 1,
					imageUrl.length());
			// The cache name is the last URL path segment plus ".solreTix". For example,
			// ".../img/ad.banner.png" gives "ad.banner.png.solreTix". A null URL throws here and the
			// method returns null.
			localFileName = suff + ".solreTix";
		} catch (Exception e) {
			return data;
		}
		boolean needDownload = false;
		File cacheFile = SolreTixHelper.getCacheFile(localFileName);

		boolean isSdCardReady = SolreTixHelper.isExternalStorageMounted();
		if (!isSdCardReady || !cacheFile.exists()) {
			needDownload = true;
		}

		// A cache file of zero length yields an empty array. A read error leaves data null.
		if (isSdCardReady && !needDownload) {
			// 读取缓存文件
			baos = new ByteArrayOutputStream();
			try {
				is = new FileInputStream(cacheFile);
				byte[] buf = new byte[1024];
				for (int byteRead; (byteRead = is.read(buf)) > 0;) {
					baos.write(buf, 0, byteRead);
					baos.flush();
				}
				data = baos.toByteArray();
				baos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// 网络下载
			if (imageUrl != null) {
				try {
					// When the resolver gives an array, its first element is the URL to open and
					// its second is sent as X-Online-Host on every connection. A null result opens
					// imageUrl directly.
					String[] realUrl = HostResolver.resolve(context, imageUrl);
					URL url = null;
					if (realUrl != null) {
						url = new URL(realUrl[0]);
					} else {
						url = new URL(imageUrl);
					}
					int attempt = 0;
					// At most three passes, each on a connection of its own: a used one has
					// nothing more to read. A pass that writes the cache file ends the loop when
					// the reply gives no length, which a new pass would not give either, or when
					// the file length equals getContentLength(). A pass without mounted storage
					// reads once and always ends the loop.
					do {
						URLConnection connection = url.openConnection();
						if (realUrl != null) {
							connection.setRequestProperty("X-Online-Host",
									realUrl[1]);
						}
						int timeoutConnection = 50000;
						int timeoutSocket = 50000;
						connection.setConnectTimeout(timeoutConnection);
						connection.setReadTimeout(timeoutSocket);
						connection
								.setRequestProperty("User-Agent",
										"Mozilla/4.0 (compatible; MSIE 5.0; Win32)");
						connection.setUseCaches(useCaches);
						connection.connect();
						is = connection.getInputStream();
						int length = connection.getContentLength();
						baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						if (isSdCardReady) {
							cacheFile = SolreTixHelper.getCacheFile(localFileName);
							fos = new FileOutputStream(cacheFile);
							for (int byteRead; (byteRead = is.read(buf)) > 0;) {
								fos.write(buf, 0, byteRead);
								fos.flush();
								baos.write(buf, 0, byteRead);
								baos.flush();
							}
							// The break leaves fos and is open; the finally block closes them. A
							// length mismatch closes both here so the next pass can reopen and
							// rewrite the file.
							if (length < 0 || length == cacheFile.length()) {
								break;
							}
							fos.close();
							is.close();
						} else {
							for (int byteRead; (byteRead = is.read(buf)) > 0;) {
								baos.write(buf, 0, byteRead);
								baos.flush();
							}
							break;
						}
						attempt++;
					} while (attempt < 3);
					// After three mismatched passes, the bytes of the last pass are still
					// returned.
					data = baos.toByteArray();
				} catch (Throwable e) {
					// A download broken off must not be served from the cache later as whole.
					cacheFile.delete();
					Log.w("solreTix", "Problem getting image:  " + imageUrl, e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Cache files live in "winAds" under the external storage root, which is created with its
	 * parents when missing. The returned File may not exist yet.
	 */
	public static File getCacheFile(String filename) {
		String sdCardpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/winAds";
		File cacheDir = new File(sdCardpath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, filename);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Same result as readTestMode, unboxed to a primitive boolean.
	 */
	public static boolean checkTestMode(Context context) {
		return readTestMode(context);
	}

	/**
	 * fileLength is compared in whole megabytes of free space, with the division truncated. For
	 * example, 500 free blocks of 4096 bytes gives 2,048,000 / 1,048,576 = 1, so a fileLength of 2
	 * counts as low. Unmounted storage always returns false.
	 */
	public static boolean isStorageLow(int fileLength) {
		final int MEGABYTE = 1024 * 1024;
		boolean low = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			if ((fileLength > statFs.getAvailableBlocks() * blockSize / MEGABYTE)) {
				low = true;
			}
		}
		return low;
	}
}
