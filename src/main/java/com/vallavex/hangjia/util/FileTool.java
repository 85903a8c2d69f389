package com.vallavex.hangjia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.welnetro.hangjia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for a file cache kept in internal storage (cacheLocation 0) or on external
 * storage (any other cacheLocation). Cache names come from the MD5 of the URL plus a suffix set by
 * filetype: 0 gives .tmp text, 1 gives an image.
 */
public class FileTool {
	/**
	 * 
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param fileName
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @return
	 */
	public static long readFileLastModifiedTime(int cacheLocation, String fileName, Context context, int filetype) {
		// Stays 0 when no file is found. File.lastModified also returns 0 for a missing file, so
		// callers see any absent file as older than any cache period.
		long fileCT = 0;
		File cacheFile = getCacheFile(cacheLocation, fileName, context, filetype);
		if (cacheFile != null) {
			fileCT = cacheFile.lastModified();
		}
		return fileCT;
	}

	/**
	 * 
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param fileName
	 * @param context
	 * @return File
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 */
	public static File getCacheFile(int cacheLocation, String fileName, Context context, int filetype) {
		File cacheFile = null;
		// Every value other than 0, not just 1, selects external storage. The returned File may
		// not exist, and is null when the directory is missing or the media is not mounted.
		if (0 == cacheLocation) {
			cacheFile = getFileFromAppRomCache(fileName, context);
		} else {
			cacheFile = getSDCardFile(fileName, context, filetype);
		}
		return cacheFile;
	}

	/**
	 * 
	 * @param fileName
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @return Object
	 */
	public static Object readSDCardFile(String fileName, Context context, int filetype) {
		Object fileContent = null;
		File fileDir;
		// Returns null when external storage is not mounted, the cache directory is missing, the
		// file cannot be read, or filetype is neither 0 nor 1.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileDir = getCacheDirPath(1, filetype, context);
			if (fileDir != null && fileDir.exists()) {
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(fileDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				switch (filetype) {
				case 0:
					fileContent = readTextFile2String(new File(sbFilePath.toString()), "utf-8");
					break;
				case 1:
					fileContent = readImageFile2Bitmap(new File(sbFilePath.toString()));
					break;
				default:
					break;
				}
			}

		}
		return fileContent;
	}

	/**
	 * 
	 * @param fileName
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @return File
	 */
	public static File getSDCardFile(String fileName, Context context, int filetype) {
		File cacheFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileDir = getCacheDirPath(1, filetype, context);
			if (fileDir != null && fileDir.exists()) {
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(fileDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				cacheFile = new File(sbFilePath.toString());
			}
		}

		return cacheFile;
	}

	/**
	 * write file content to the sd card
	 * 
	 * @param fileName
	 * @param fileContent
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 */
	public static void writeFile2SDCard(String fileName, Object fileContent, Context context, int filetype) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileDir = getCacheDirPath(1, filetype, context);
			// A directory that cannot be created logs an error and drops the write silently.
			if (fileDir != null && !fileDir.exists()) {
				boolean flag = fileDir.mkdirs();
				if (!flag) {
					Log.e(FileTool.class.getName(), "Create App SD Data Dir Failed!!!");
					return;
				}
			}
			if (fileDir != null && fileDir.exists()) {
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(fileDir.getAbsolutePath());
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				switch (filetype) {
				case 0:
					// fileContent must match filetype (String for 0, Bitmap for 1); a mismatch
					// throws ClassCastException.
					writeString2TextFile(new File(sbFilePath.toString()), (String) fileContent, "utf-8");
					break;
				case 1:
					writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap) fileContent);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Read the file from the app rom data dir (Context.getDir("data", 0))
	 * 
	 * @param fileName
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @return Object
	 */
	public static Object readFileFromAppRomDataDir(String fileName, Context context, int filetype) {
		Object fileCache = null;
		// This reads getDir("data"), not the cache directory, so files written by write2CacheFile
		// are not found here.
		File fileDir = context.getDir("data", Context.MODE_PRIVATE);
		if (fileDir != null && fileDir.exists()) {
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			switch (filetype) {
			case 0:
				fileCache = readTextFile2String(new File(sbFilePath.toString()), "utf-8");
				break;
			case 1:
				fileCache = readImageFile2Bitmap(new File(sbFilePath.toString()));
				break;
			default:
				break;
			}
		}
		return fileCache;
	}

	/**
	 * Get file from the app rom data dir (Context.getDir("data", 0))
	 * 
	 * @param fileName
	 * @param context
	 * @return File
	 */
	public static File getTextFileFromAppDataDir(String fileName, Context context) {
		File fileCache = null;
		File fileDir = context.getDir("data", Context.MODE_PRIVATE);
		if (fileDir != null && fileDir.exists()) {
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			fileCache = new File(sbFilePath.toString());
		}
		return fileCache;
	}

	/**
	 * write file content to the app rom data dir
	 * (Context.getDir("data", Context.MODE_PRIVATE))
	 * 
	 * @param fileName
	 * @param fileContent
	 * @param activity
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 */
	public static void writeFile2AppDataDir(String fileName, Object fileContent, Activity activity, int filetype) {
		File fileDir = activity.getDir("data", Context.MODE_PRIVATE);
		if (fileDir != null && !fileDir.exists()) {
			boolean flag = fileDir.mkdirs();
			if (!flag) {
				Log.e(CommonTool.class.getName(), "Create App Data Dir Failed!!!");
				return;
			}
		}
		if (fileDir != null && fileDir.exists()) {
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			switch (filetype) {
			case 0:
				writeString2TextFile(new File(sbFilePath.toString()), (String) fileContent, "utf-8");
				break;
			case 1:
				writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap) fileContent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Read the file from the app rom cache dir (Context.getCacheDir())
	 * 
	 * @param fileName
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @return Object
	 */
	public static Object readFileFromAppRomCacheDir(String fileName, Context context, int filetype) {
		Object fileCache = null;
		// The -1 filetype is ignored because location 0 does not branch on it.
		File fileDir = getCacheDirPath(0, -1, context);
		if (fileDir != null && fileDir.exists()) {
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			switch (filetype) {
			case 0:
				fileCache = readTextFile2String(new File(sbFilePath.toString()), "utf-8");
				break;
			case 1:
				fileCache = readImageFile2Bitmap(new File(sbFilePath.toString()));
				break;
			default:
				break;
			}
		}
		return fileCache;
	}

	/**
	 * Get file from the app rom cache dir (Context.getCacheDir())
	 * 
	 * @param fileName
	 * @param context
	 * @return File
	 */
	public static File getFileFromAppRomCache(String fileName, Context context) {
		File fileCache = null;
		File fileDir = getCacheDirPath(0, -1, context);
		if (fileDir != null && fileDir.exists()) {
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			fileCache = new File(sbFilePath.toString());
		}
		return fileCache;
	}

	/**
	 * write file content to the app rom cache dir (Context.getCacheDir())
	 * 
	 * @param fileName
	 * @param fileContent
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 */
	public static void writeFile2AppRomCache(String fileName, Object fileContent, Context context, int filetype) {
		File fileDir = getCacheDirPath(0, -1, context);
		if (fileDir != null && !fileDir.exists()) {
			boolean flag = fileDir.mkdirs();
			if (!flag) {
				Log.e(FileTool.class.getName(), "Create App Cache Dir Failed!!!");
				return;
			}
		}
		if (fileDir != null && fileDir.exists()) {
			StringBuffer sbFilePath = new StringBuffer("");
			sbFilePath.append(fileDir.getAbsolutePath());
			sbFilePath.append("/");
			sbFilePath.append(fileName);
			switch (filetype) {
			case 0:
				writeString2TextFile(new File(sbFilePath.toString()), (String) fileContent, "utf-8");
				break;
			case 1:
				writeBitmap2ImageFile(new File(sbFilePath.toString()), (Bitmap) fileContent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @param cacheLocation
	 * @param fileName
	 * @param fileContent
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 */
	public static void write2CacheFile(int cacheLocation, String fileName, Object fileContent, Context context, int filetype) {
		if (0 == cacheLocation) {
			writeFile2AppRomCache(fileName, fileContent, context, filetype);
		} else {
			writeFile2SDCard(fileName, fileContent, context, filetype);
		}
	}

	/**
	 * 
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param fileName
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @return Object
	 */
	public static Object readCacheFile(int cacheLocation, String fileName, Context context, int filetype) {
		Object fileContent = null;
		if (0 == cacheLocation) {
			fileContent = readFileFromAppRomCacheDir(fileName, context, filetype);
		} else {
			fileContent = readSDCardFile(fileName, context, filetype);
		}
		return fileContent;
	}

	/**
	 * Check file cache
	 * 
	 * @param url
	 * @param cacheHours
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @param isReadCache
	 *            isReadCache = 0 do not check exists of file and read the
	 *            content of file
	 *            isReadCache = 1 check exists of file and read the content
	 *            of file
	 * @return boolean
	 */
	public static boolean checkFileCache(String url, int cacheHours, int cacheLocation, Context context, int filetype, int isReadCache) {
		return checkFileCache(url, cacheHours, cacheLocation, context, filetype, null, isReadCache);
	}

	/**
	 * Check file cache
	 * 
	 * @param url
	 * @param cacheHours
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @return boolean
	 */
	public static boolean checkFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int filetype) {
		// This overload always checks the file: isReadCache is fixed at 1.
		return checkFileCache(url, cacheHours, cacheLocation, context, filetype, null, 1);
	}

	/**
	 * Check file cache
	 * 
	 * @param url
	 * @param cacheHours
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @param fileNameSpec
	 *            file name, if is null will use the MD5 String of url
	 * @param isReadCache
	 *            isReadCache = 0 do not check exists of file and read the
	 *            content of file
	 *            isReadCache = 1 check exists of file and read the content
	 *            of file
	 * @return boolean
	 */
	public static boolean checkFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int filetype, String fileNameSpec, int isReadCache) {
		boolean isCacheValid = false;
		boolean isCacheFile = false;
		// A null url returns false before any file lookup.
		if (null == url) {
			return isCacheFile;
		}
		// The 3600000L long literal makes the multiply run in long, so large hour counts cannot
		// overflow int.
		long cacheTimeLong = cacheHours * 3600000L;
		long curTimeLong = 0;
		long fileCacheLMT = 0;
		String fileName = null;
		if (null == fileNameSpec) {
			fileName = CommonTool.getMD5Str(url);
		} else {
			fileName = fileNameSpec;
		}
		if (fileName != null) {
			if (null == fileNameSpec) {
				// Image names follow getUpdatedFileCache: .png for URLs ending in png, else .jpg.
				switch (filetype) {
				case 0:
					fileName = fileName + ".tmp";
					break;
				case 1:
					if (url.toLowerCase().lastIndexOf("png") == url.length() - 3) {
						fileName = fileName + ".png";
					} else {
						fileName = fileName + ".jpg";
					}
					break;
				default:
					break;
				}
			}
			// With isReadCache 0, or any value other than 1, this method returns false.
			if (isReadCache == 1) {
				File cacheFile = getCacheFile(cacheLocation, fileName, context, filetype);
				if (cacheFile != null && cacheFile.exists()) {
					fileCacheLMT = readFileLastModifiedTime(cacheLocation, fileName, context, filetype);
					curTimeLong = System.currentTimeMillis();
					// The cache is valid only when its age is strictly below cacheHours;
					// cacheHours 0 never yields true. Example: cacheHours 24 allows ages up to
					// 86,399,999 ms.
					isCacheValid = (curTimeLong - fileCacheLMT) < cacheTimeLong ? true : false;
				}
			} else if (isReadCache == 0) {
				isCacheFile = false;
			}
		}
		return isCacheValid;
	}

	/**
	 * refresh file cache
	 * 
	 * @param url
	 * @param cacheHours
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 */
	public static void writeFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int filetype) {
		writeFileCache(url, cacheHours, cacheLocation, context, filetype, null);
	}

	/**
	 * refresh file cache
	 * 
	 * @param url
	 * @param cacheHours
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @param fileNameSpec
	 *            file name, if is null will use the MD5 String of url
	 */
	public static void writeFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int filetype, String fileNameSpec) {
		if (url == null) {
			return;
		}
		long cacheTimeLong = cacheHours * 3600000L;
		long curTimeLong = 0;
		long fileCacheLMT = 0;
		String fileName = null;
		if (null == fileNameSpec) {
			fileName = CommonTool.getMD5Str(url);
		} else {
			fileName = fileNameSpec;
		}
		Object fileContent = null;
		if (fileName != null) {
			if (null == fileNameSpec) {
				switch (filetype) {
				case 0:
					fileName = fileName + ".tmp";
					break;
				case 1:
					if (url.toLowerCase().lastIndexOf("png") == url.length() - 3) {
						fileName = fileName + ".png";
					} else {
						fileName = fileName + ".jpg";
					}
					break;
				default:
					break;
				}
			}
			// Unlike getUpdatedFileCache, this writes whatever the fetch returned without
			// isWriteCacheForJsonData, including error strings. A null result writes nothing,
			// because both writers skip null.
			File cacheFile = getCacheFile(cacheLocation, fileName, context, filetype);
			if (cacheFile != null && cacheFile.exists()) {
				fileCacheLMT = readFileLastModifiedTime(cacheLocation, fileName, context, filetype);
				curTimeLong = System.currentTimeMillis();
				// A fresh file is left untouched and no fetch is made.
				if ((curTimeLong - fileCacheLMT) >= cacheTimeLong) {
					switch (filetype) {
					case 0:
						fileContent = CommonTool.getDataFromUrl(url, (Activity) context);
						break;
					case 1:
						Bitmap bitmap = CommonTool.getBitmapFromUrl(url, (Activity) context);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
						// image files are written from a Bitmap
						fileContent = bitmapDrawable.getBitmap();
						break;
					default:
						break;
					}
					// write2CacheFile picks internal or external storage with the same
					// cacheLocation rule as getCacheFile, so the refreshed file replaces the one
					// just checked.
					write2CacheFile(cacheLocation, fileName, fileContent, context, filetype);
				}
			} else {
				switch (filetype) {
				case 0:
					fileContent = CommonTool.getDataFromUrl(url, (Activity) context);
					break;
				case 1:
					Bitmap bitmap = CommonTool.getBitmapFromUrl(url, (Activity) context);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					// image files are written from a Bitmap
					fileContent = bitmapDrawable.getBitmap();
					break;
				default:
					break;
				}
				write2CacheFile(cacheLocation, fileName, fileContent, context, filetype);
			}
		}
	}

	/**
	 * get data from network and use the file cache
	 * 
	 * @param url
	 * @param cacheDays
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @param isReadCache
	 *            isReadCache = 0 do not check exists of file and read the
	 *            content of file
	 *            isReadCache = 1 check exists of file and read the content
	 *            of file
	 * @return Object
	 */
	public static Object getUpdatedFileCache(String url, int cacheDays, int cacheLocation, Context context,
			int filetype, int isReadCache) {
		return getUpdatedFileCache(url, cacheDays, cacheLocation, context, filetype, null, isReadCache);
	}

	/**
	 * Builds the same name that getUpdatedFileCache uses, including the .png rule, so it returns
	 * the file that method reads and writes. The file may not exist yet; null url or null name
	 * returns null.
	 */
	public static File getCacheFilePathName(String url,  int cacheLocation, Context context,
			int filetype, String fileNameSpec){
		File cacheFile = null;
		if (url == null) {
			return cacheFile;
		}
		String fileName = null;
		if (null == fileNameSpec) {
			fileName = CommonTool.getMD5Str(url);
		} else {
			fileName = fileNameSpec;
		}
		if (fileName != null) {
			if (null == fileNameSpec) {
				switch (filetype) {
				case 0:
					fileName = fileName + ".tmp";
					break;
				case 1:
					// Logs through F.out only when the URL ends in png.
					if (url.toLowerCase().lastIndexOf("png") == url.length() - 3) {
						F.out("url-----------------" + url);
						fileName = fileName + ".png";
					} else {
						fileName = fileName + ".jpg";
					}
					F.out("fileName-------" + fileName);
					break;
				default:
					break;
				}
			}
			cacheFile = getCacheFile(cacheLocation, fileName, context, filetype);
		}
		return cacheFile;
	}
	/**
	 * get data from network and use the file cache
	 * 
	 * @param url
	 * @param cacheHours
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param context
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @param isReadCache
	 *            isReadCache = 0 do not check exists of file and read the
	 *            content of file
	 *            isReadCache = 1 check exists of file and read the content
	 *            of file
	 * @param fileNameSpec
	 *            file name, if is null will use the MD5 String of url
	 * @return Object
	 */
	public static Object getUpdatedFileCache(String url, int cacheHours, int cacheLocation, Context context,
			int filetype, String fileNameSpec, int isReadCache) {
		Object fileContent = null;
		if (url == null) {
			return fileContent;
		}
		long cacheTimeLong = cacheHours * 3600000L;
		long curTimeLong = 0;
		long fileCacheLMT = 0;
		String fileName = null;
		if (null == fileNameSpec) {
			fileName = CommonTool.getMD5Str(url);
		} else {
			fileName = fileNameSpec;
		}
		if (fileName != null) {
			if (null == fileNameSpec) {
				switch (filetype) {
				case 0:
					fileName = fileName + ".tmp";
					break;
				case 1:
					if (url.toLowerCase().lastIndexOf("png") == url.length() - 3) {
						fileName = fileName + ".png";
					} else {
						fileName = fileName + ".jpg";
					}
					break;
				default:
					break;
				}

			}
			if (isReadCache == 1) {
				File cacheFile = getCacheFile(cacheLocation, fileName, context, filetype);
				if (cacheFile != null && cacheFile.exists()) {
					fileCacheLMT = readFileLastModifiedTime(cacheLocation, fileName, context, filetype);
					curTimeLong = System.currentTimeMillis();
					// The cache expires once its age reaches cacheHours. If the fetch then fails,
					// the stale file is not read back: the failed or null result is returned and
					// the file is left as it was.
					if ((curTimeLong - fileCacheLMT) >= cacheTimeLong) {
						switch (filetype) {
						case 0:
							// A network fetch casts context to Activity, so callers reaching this
							// path must pass an Activity or get a ClassCastException.
							fileContent = CommonTool.getDataFromUrl(url, (Activity) context);
							break;
						case 1:
							fileContent = CommonTool.getBitmapFromUrl(url, (Activity) context);
							break;
						default:
							break;
						}

						// Only content that passes this check is written, so a network error
						// string or a JSON reply with a non-1 status never replaces a cached copy.
						if (isWriteCacheForJsonData(fileContent, filetype)) {
							
							write2CacheFile(cacheLocation, fileName, fileContent, context, filetype);
						}
					} else {
						fileContent = readCacheFile(cacheLocation, fileName, context, filetype);
					}
				} else {
					switch (filetype) {
					case 0:
						fileContent = CommonTool.getDataFromUrl(url, (Activity) context);
						break;
					case 1:
						fileContent = CommonTool.getBitmapFromUrl(url, (Activity) context);
						break;
					default:
						break;
					}
                    if (isWriteCacheForJsonData(fileContent,filetype)) {
						write2CacheFile(cacheLocation, fileName, fileContent, context, filetype);
					}
				}
			} else if (isReadCache == 0) {
				// With isReadCache 0 the cache is never read, but a good result is still written.
				// Any value other than 0 or 1 fetches nothing and returns null.
				switch (filetype) {
				case 0:
					fileContent = CommonTool.getDataFromUrl(url, (Activity) context);
					break;
				case 1:
					fileContent = CommonTool.getBitmapFromUrl(url, (Activity) context);
					break;
				default:
					break;
				}
				if (isWriteCacheForJsonData(fileContent,filetype)) {
					write2CacheFile(cacheLocation, fileName, fileContent, context, filetype);
				}
			}
		}
		return fileContent;
	}

	/**
	 * 
	 * @param file
	 * @param fileContent
	 * @param encoding
	 */
	public static void writeString2TextFile(File file, String fileContent, String encoding) {
		// Null content leaves any existing file unchanged. Otherwise the file is overwritten, not
		// appended to.
		if (fileContent != null) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(fileContent.getBytes(encoding));
				fileOutputStream.close();
			} catch (UnsupportedEncodingException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (FileNotFoundException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			}
		}
	}

	/**
	 * 
	 * @param file
	 * @param encoding
	 * @return String
	 */
	public static String readTextFile2String(File file, String encoding) {
		// Every failure, including a missing file, is logged and returns null instead of throwing.
		String fileContent = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			byte[] fileBytes = CommonTool.readStream(fileInputStream);
			fileContent = new String(fileBytes, encoding);
		} catch (FileNotFoundException e) {
			Log.e(FileTool.class.getName(), e.getMessage(), e);
		} catch (Exception e) {
			Log.e(FileTool.class.getName(), e.getMessage(), e);
		}
		return fileContent;
	}

	/**
	 * 
	 * @param file
	 * @param bitmap
	 */
	public static void writeBitmap2ImageFile(File file, Bitmap bitmap) {
		if (bitmap != null && file != null) {
			try {
				String filePath = file.getAbsolutePath().toLowerCase();
				// The format follows the path suffix: a path ending in "png" is saved as PNG, all
				// others as JPEG. Quality 100 matters only for JPEG, since PNG is lossless.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				if (filePath.lastIndexOf("png") == filePath.length()- 3) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				}
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			}
		}
	}

	/**
	 * 
	 * @param file
	 * @return Bitmap
	 */
	public static Bitmap readImageFile2Bitmap(File file) {
		Bitmap bitmap = null;
		// A missing file returns null. BitmapFactory also returns null for data it cannot decode.
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return bitmap;
	}
	
	public static Bitmap DrawableToBitmap(Drawable drawable){   
        Bitmap bitmap = Bitmap.createBitmap(   
                          drawable.getIntrinsicWidth(),    
                          drawable.getIntrinsicHeight(),    
                          drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);   
        Canvas canvas = new Canvas(bitmap);   
        // The bounds must match the bitmap size, or the drawable draws at its old bounds and may
        // be clipped.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());   
        drawable.draw(canvas);    
        return  bitmap;    
  }

	
	/**
	 * whether can cache json data
	 * @param fileContent
	 * @param fileType
	 * @return
	 */
	public static boolean isWriteCacheForJsonData(Object fileContent,int fileType) {
		if (fileContent == null) {
			return false;
		} else {
			// Image content is cached whenever it is non-null. Text is rejected if it is one of
			// the two network sentinel strings, is not a JSON object, or has a "status" that is
			// not 1. Text without a "status" key is accepted.
			if (fileType == 0) {
				// For fileType 0 the content must be a String; any other type throws
				// ClassCastException here.
				String dataJson = (String)fileContent;
				if (null!=dataJson) {
					if (TextUtils.equals(dataJson, "NETWORK_ERROR")
							||TextUtils.equals(dataJson, "NETWORK_NOT_CONNECT")) {
						return false;
					}
				}
				try {
					JSONObject jsonObject = new JSONObject(dataJson);
					if (jsonObject.has("status")) {
						// A non-numeric status makes getInt throw JSONException, which is treated
						// as not cacheable.
						int status_code = jsonObject.getInt("status");
						if (status_code != 1) {
							return false;
						}
					}
				} catch (JSONException ex) {
					return false;
				}
			}
		}
		return true;	
	}
	
	
	
	/**
	 * 
	 * @param cacheLocation
	 *            cacheLocation = 0 get file from internal storage cacheLocation
	 *            = 1 get file from external storage
	 * @param filetype
	 *            filetype = 0, the file is a common file filetype = 1, the file
	 *            is a image file
	 * @param context
	 * @return File
	 */
	public static File getCacheDirPath(int cacheLocation, int filetype, Context context) {
		File fileDir = null;
		// cacheLocation 0 ignores filetype. Location 1 with a filetype other than 0 or 1, or any
		// other location, returns null, and every caller then does nothing.
		switch (cacheLocation) {
		case 0:
			fileDir = context.getCacheDir();
			break;
		case 1:
			switch (filetype) {
			case 0:
				StringBuffer sbFilePath = new StringBuffer("");
				sbFilePath.append(context.getString(R.string.appSDDataRootDir));
				sbFilePath.append(context.getPackageName());
				sbFilePath.append("/cache/");
				fileDir = new File(Environment.getExternalStorageDirectory(),
						sbFilePath.toString());
				break;
			case 1:
				sbFilePath = new StringBuffer("");
				sbFilePath.append(context.getString(R.string.appSDDataRootDir));
				sbFilePath.append(context.getPackageName());
				// No separator is added after "/cache", so the appSDDataImageCacheDir string must
				// begin with its own slash to form a subdirectory.
				sbFilePath.append("/cache");
				sbFilePath.append(context.getString(R.string.appSDDataImageCacheDir));
				fileDir = new File(Environment.getExternalStorageDirectory(),
						sbFilePath.toString());
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return fileDir;
	}

	public static void removeImgCache(Context context) {
		File imgCache = FileTool.getCacheDirPath(1, 1, context);
		if (imgCache != null && imgCache.exists()) {
			// Only direct children are deleted, and failures are ignored. A subdirectory with
			// content stays, because File.delete does not remove a non-empty directory.
			File[] childFiles = imgCache.listFiles();
			if (childFiles != null) {
				for (int i = 0; i < childFiles.length; i++) {
					if (childFiles[i].exists()) {
						childFiles[i].delete();
					}
				}
			}
		}

	}

	public static void main(String[] args) {
	}
}
