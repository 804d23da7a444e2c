/*
 * Static helpers for choosing a cache root, SDK level checks, reading the installed version name,
 * MD5 hex digests, random strings, opening a URL, finding USB printers and recognising payment
 * codes by their digits. The cache path builds on the storage checks, the printer lists build on
 * the device list, and the USB helpers read UsbManager through the application context from App.
 */
package com.ke51.selservice.utlis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ke51.selservice.App;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	public static String getCacheRootPath(Context mContext) {
		String cachePath;
		// External storage is used when it is mounted, or when it is not removable even if
		// unmounted; otherwise the app's internal files directory is the root.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
			cachePath = Environment.getExternalStorageDirectory().getPath();
		} else {
			cachePath = mContext.getFilesDir().getPath();
		}
		return cachePath;
	}

	/**
	 * 设置缓存路径
	 * 
	 * @param mContext
	 * @param uniqueName
	 * @return
	 */
	public static String setCachePath(Context mContext, String uniqueName) {
		// uniqueName is appended directly to the root with no separator added, so it needs its own
		// leading slash.
		return getCacheRootPath(mContext) + uniqueName;
	}

	public static boolean isExternalStorageRemovable() {
		if (CommonUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return false;
	}

	/**
	 * SDK>=8
	 * 
	 * @return
	 */
	public static boolean hasFroyo() {
		// Can use static final constants like FROYO, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * SDK>=9
	 * 
	 * @return
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * SDK>=11
	 * 
	 * @return
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * SDK>=12
	 * 
	 * @return
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * SDK>=16
	 * 
	 * @return
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * SDK>=19
	 * 
	 * @return
	 */
	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 客户端版本
	 * @param c
	 * @return
	 */
	public static String getClientVersion(Context c) {
		String version = "";
		try {
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			version = pinfo.versionName;
			// A missing or empty version name, like any lookup failure, ends as an empty string,
			// never null.
			if (version == null || version.length() == 0) {
				version = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String md5(String string) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(string.getBytes());
			byte[] strTemp = messagedigest.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (byte byte0 : strTemp) {
				// Each digest byte gives two lowercase hex digits, high nibble first; the byte is
				// sign-extended to int, so the mask after the shift keeps only its top four bits,
				// e.g. byte -1 (0xff) becomes f then f. The 16-byte MD5 digest fills the 32 chars
				// exactly.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception ex) {
			// Any failure, including a null input, returns null rather than a hash.
			return null;
		}
	}

	public static String getRandomStr(int length) {
		String base = "0123456789abcdefghijklmnopqrstuvwxyz";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Math.random() is below 1, so the index runs 0 to 35 and always stays inside the
			// 36-character base.
			int number = (int) (Math.random() * 36);
			builder.append(base.substring(number, number + 1));
		}
		return builder.toString();
	}

	/**
	 * 获取len指定个数的字符串（随机）
	 */
	public static String getRandomStrV2(int len) {
		String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			// randomInt(61) rounds a value in [0, 61), so indexes 0 to 61 are possible, covering
			// all 62 characters.
			int number = randomInt(base.length() - 1);
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * 获取随机数（int）
	 * 
	 * @param maxInt
	 *            最大值（number）
	 * @return
	 */
	private static int randomInt(int maxInt) {
		return (int) Math.round(Math.random() * maxInt);
	}

	/**
	 * 用系统默认的浏览器打开网页
	 * 
	 * @param aContext
	 * @param aUrl
	 */
	public static void browser(Context aContext, String aUrl) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
		aContext.startActivity(it);
	}

	public static ArrayList<String> getUsbPathNames() {
		UsbManager manager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
		Iterator<UsbDevice> iterator = manager.getDeviceList().values().iterator();
		ArrayList<String> list = new ArrayList<String>();
		// A device is listed only if one of its interfaces has the printer class and at least one
		// bulk OUT endpoint; the entry is the product id as text.
		while (iterator.hasNext()) {
			UsbDevice device = iterator.next();
			int n = device.getInterfaceCount();
			int i = 0;
			for (; i < n; i++) {
				UsbInterface usbInterface = device.getInterface(i);
				if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
					int endpointCount = usbInterface.getEndpointCount();
					int j = 0;
					for (; j < endpointCount; j++) {
						UsbEndpoint endpoint = usbInterface.getEndpoint(j);
						if ((endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
								&& endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							// Breaking leaves j below endpointCount, which the check after the
							// loop reads as a match.
							break;
						}
					}
					if (j == endpointCount) {
						continue;
					}
					// Breaking here leaves i below n, so the device is added; a printer interface
					// without a suitable endpoint instead moves on to the next interface.
					break;
				}
			}
			if (i == n) {
				continue;
			}
			list.add(device.getProductId() + "");
		}
		return list;
	}

	public static ArrayList<UsbDevice>getUsbDeviceList() {
		HashMap<String, UsbDevice> deviceList = ((UsbManager)App.getContext().getSystemService(Context.USB_SERVICE)).getDeviceList();
		Collection<UsbDevice> collection = deviceList.values();
		// The list follows the map's iteration order, which HashMap does not define.
		return new ArrayList<UsbDevice>(collection);
	}

	public static ArrayList<UsbDevice>getUsbPrinterDeviceList() {
		ArrayList<UsbDevice>devices = getUsbDeviceList();
		ArrayList<UsbDevice>list = new ArrayList<UsbDevice>();
		for (UsbDevice device : devices) {
			if (isPrinter(device)) {
				list.add(device);
			}
		}
		return list;
	}

	public static boolean isPrinter(UsbDevice device) {
		// The printer class is checked at device level first and then per interface.
		if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
			return true;
		}
		// Unlike getUsbPathNames, a printer-class interface counts here even if it has no bulk OUT
		// endpoint.
		int n = device.getInterfaceCount();
		for (int i=0; i<n; i++) {
			UsbInterface usbInterface = device.getInterface(i);
			if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isAuthCode(String code) {
		// Empty or null input is rejected before any matching.
		if(TextUtils.isEmpty(code)) return false;
		// Patterns must match the whole code: 18 digits starting 10 to 15, 16 to 24 digits
		// starting 25 to 30, or 19 digits starting 62; e.g. 134567890123456789 matches the first.
		Pattern p1 = Pattern.compile("^1[0-5]\\d{16}$");//微信付款码
		Matcher m1 = p1.matcher(code);
		
		Pattern p2 = Pattern.compile("^(?:2[5-9]|30)\\d{14,22}$");//支付宝付款码
		Matcher m2 = p2.matcher(code);
		
		Pattern p3 = Pattern.compile("^62\\d{17}$");//银联付款码
		Matcher m3 = p3.matcher(code);
		
	    return m1.matches() || m2.matches() || m3.matches();
	}
}
