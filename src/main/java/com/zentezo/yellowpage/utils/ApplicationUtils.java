/*
 * Static helpers that hold no state: dp and sp to pixel conversion, device and SIM identifiers,
 * trimming administrative suffixes from Chinese region names, placing calls through tel: URIs, and
 * MD5 and SHA-1 hex digests. Only callNumber uses other members here: it builds its URI with
 * toTelUri and chooses openDialer based on the brand check.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zentezo.yellowpage.main.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationUtils
{
  /**
   * Rounds to the nearest pixel by adding 0.5 before the int cast: 10 dp at density 1.5 gives
   * 15.5, cast to 15; 3 dp at 2.75 gives 8.75, cast to 8. A null context returns dp truncated, as
   * if the density were 1.
   */
  public static int dipToPx(Context context, float dp)
  {
    if (context == null)
      return (int)dp;
    return (int)(0.5F + dp * context.getResources().getDisplayMetrics().density);
  }

  public static String getAoeId(Context context)
  {
    if (context == null)
      context = App.getContext();
    return AOEHelperUtils.getAoeId(context);
  }

  public static String getBrand()
  {
    return Build.BRAND;
  }

  public static String getDeviceId2(Context context)
  {
    return ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
  }

  public static String getMacAddress2(Context context)
  {
    return ((WifiManager)context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
  }

  public static final String getModel()
  {
    return Build.MODEL;
  }

  public static String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  public static String getSubscriberId2(Context context)
  {
    String str = ((TelephonyManager)context.getSystemService("phone")).getSubscriberId();
    // A missing subscriber id is returned as an empty string rather than null.
    if (str == null)
      str = "";
    return str;
  }

  public static Uri toTelUri(CharSequence number)
  {
    // The # is percent-encoded because Uri.parse would otherwise read it as the start of a
    // fragment and cut it from the number; *100# becomes tel:*100%23.
    String str = Uri.encode("#");
    return Uri.parse("tel:" + number.toString().replaceAll("#", str));
  }

  public static String trimCityName(String name)
  {
    if (name == null)
      name = "";
    name = new String(name);
    int i = name.length();
    // Null becomes empty, and a name ending in none of the suffixes is returned unchanged.
    // Otherwise only the first matching suffix is removed, by its character length.
    if ((name.endsWith("自治州")) || (name.endsWith("自治县")))
      i -= 3;
    else if ((name.endsWith("市")) || (name.endsWith("县")))
      i--;
    else if ((name.endsWith("地区")) || (name.endsWith("林区")))
      i -= 2;
    else
      return name;
    return name.substring(0, i);
  }

  public static String trimProvinceName(String name)
  {
    if (name == null)
      name = "";
    name = new String(name);
    int i = name.length();
    // Suffixes are tested from longest to shortest, so a six-character autonomous-region ending is
    // removed whole rather than by the generic three-character check.
    if (name.endsWith("维吾尔自治区"))
      i -= 6;
    else if ((name.endsWith("回族自治区")) || (name.endsWith("壮族自治区")))
      i -= 5;
    else if (name.endsWith("自治区"))
      i -= 3;
    else if ((name.endsWith("市")) || (name.endsWith("省")))
      i--;
    else
      return name;
    return name.substring(0, i);
  }

  public static void callNumber(Context context, CharSequence number)
  {
	  if (!TextUtils.isEmpty(number))
	  {
		  Uri uri = toTelUri(number);
		  // On the checked brand, numbers of one or two characters open the dialer screen instead
		  // of sending a direct CALL intent. Every other non-empty number is called at once, and a
		  // null or empty number does nothing.
		  if ((number.length() <= 2) &&isXiaomi())
		  {
			openDialer(context,number.toString());
		    return;
		    
		  }
		  context.startActivity(new Intent("android.intent.action.CALL", uri));
	  }
  }

  private static boolean isXiaomi() {
	   if (Build.BRAND.toLowerCase().contains("xiaomi")) {
		return true;
	}
	return false;
  }

  private static void  openDialer(Context context, String number) {
	  Intent intent = new Intent("android.intent.action.VIEW");
	    intent.setClassName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
	    intent.setData(Uri.parse("tel:" + number));
	    context.startActivity(intent);
	
}

public static String md5(String text)
  {
    String str = new String();
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(text.getBytes());
      byte[] bytes = digest.digest();
      StringBuffer hex = new StringBuffer("");
      // Each byte is made unsigned by adding 256 when negative and padded to two hex digits: -1
      // gives ff and 10 gives 0a, for 32 characters in all. The text is encoded with the platform
      // default charset, and if MD5 is unavailable the empty string is returned.
      for (int i = 0; ; i++)
      {
        if (i >= bytes.length)
        {
          str = hex.toString();
          break;
        }
        int k = bytes[i];
        if (k < 0)
          k += 256;
        if (k < 16)
          hex.append("0");
        hex.append(Integer.toHexString(k));
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    return str;
  }

  public static boolean arrayContains(String text, String[] values)
  {
    // Linear scan with equals. An empty array gives false, and a null text throws
    // NullPointerException as soon as there is an element to compare.
    for (int i = 0; i < values.length; i++)
      if (text.equals(values[i]))
        return true;
    return false;
  }

  /**
   * Uses the same hex encoding as md5 and gives 40 characters, but a missing algorithm is thrown
   * to the caller instead of yielding an empty string.
   */
  public static String sha1(String text)
    throws NoSuchAlgorithmException
  {
    MessageDigest digest = MessageDigest.getInstance("SHA1");
    digest.update(text.getBytes());
    StringBuffer hex = new StringBuffer();
    byte[] bytes = digest.digest();
    for (int i = 0; i < bytes.length; i++)
    {
      int j = bytes[i];
      if (j < 0)
        j += 256;
      if (j < 16)
        hex.append("0");
      hex.append(Integer.toHexString(j));
    }
    return hex.toString();
  }

  public static int spToPx(Context context, float sp)
  {
    // scaledDensity includes the user's font-size setting, so sizes follow it. Rounding matches
    // dipToPx, but there is no null-context fallback.
    return (int)(0.5F + sp * context.getResources().getDisplayMetrics().scaledDensity);
  }
}
