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
  public static int dipToPx(Context paramContext, float paramFloat)
  {
    // With no context the value is returned unconverted. Adding 0.5 before truncating rounds to
    // the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
    if (paramContext == null)
      return (int)paramFloat;
    return (int)(0.5F + paramFloat * paramContext.getResources().getDisplayMetrics().density);
  }

  public static String getAoeId(Context paramContext)
  {
    if (paramContext == null)
      paramContext = App.getContext();
    return AOEHelperUtils.getAoeId(paramContext);
  }

  public static String getBrand()
  {
    return Build.BRAND;
  }

  public static String getDeviceId2(Context paramContext)
  {
    return ((TelephonyManager)paramContext.getSystemService("phone")).getDeviceId();
  }

  public static String getMacAddress2(Context paramContext)
  {
    return ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo().getMacAddress();
  }

  public static final String getModel()
  {
    return Build.MODEL;
  }

  public static String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  public static String getSubscriberId2(Context paramContext)
  {
    String str = ((TelephonyManager)paramContext.getSystemService("phone")).getSubscriberId();
    if (str == null)
      str = "";
    return str;
  }

  public static Uri toTelUri(CharSequence paramCharSequence)
  {
    // A raw '#' would begin the URI fragment and cut the number short, so it is percent-encoded as
    // "%23".
    String str = Uri.encode("#");
    return Uri.parse("tel:" + paramCharSequence.toString().replaceAll("#", str));
  }

  public static String trimCityName(String paramString)
  {
    if (paramString == null)
      paramString = "";
    paramString = new String(paramString);
    int i = paramString.length();
    // Longer suffixes are tested before the shorter ones they end with. A null name becomes "",
    // and a name with none of these suffixes is returned as is.
    if ((paramString.endsWith("自治州")) || (paramString.endsWith("自治县")))
      i -= 3;
    else if ((paramString.endsWith("市")) || (paramString.endsWith("县")))
      i--;
    else if ((paramString.endsWith("地区")) || (paramString.endsWith("林区")))
      i -= 2;
    else
      return paramString;
    String str = paramString.substring(0, i);
    return str;
  }

  public static String trimProvinceName(String paramString)
  {
    if (paramString == null)
      paramString = "";
    paramString = new String(paramString);
    int i = paramString.length();
    // The order matters. "新疆维吾尔自治区" loses 6 characters to give "新疆"; testing "自治区" first would
    // leave "新疆维吾尔".
    if (paramString.endsWith("维吾尔自治区"))
      i -= 6;
    else if ((paramString.endsWith("回族自治区")) || (paramString.endsWith("壮族自治区")))
      i -= 5;
    else if (paramString.endsWith("自治区"))
      i -= 3;
    else if ((paramString.endsWith("市")) || (paramString.endsWith("省")))
      i--;
    else
      return paramString;
    String str = paramString.substring(0, i);
    return str;
  }

  public static void callNumber(Context paramContext, CharSequence paramCharSequence)
  {
	  if (!TextUtils.isEmpty(paramCharSequence))
	  {
		  Uri localUri = toTelUri(paramCharSequence);
		  // On devices whose brand contains "xiaomi", numbers of at most two characters open the
		  // dialer instead of placing the call. Null or empty input does nothing at all.
		  if ((paramCharSequence.length() <= 2) &&isXiaomi())
		  {
			openDialer(paramContext,paramCharSequence.toString());
		    return;
		    
		  }
		  paramContext.startActivity(new Intent("android.intent.action.CALL", localUri));
	  }
  }

  private static boolean isXiaomi() {
	   if (Build.BRAND.toLowerCase().contains("xiaomi")) {
		return true;
	}
	return false;
  }

  private static void  openDialer(Context paramContext, String paramCharSequence) {
	  Intent localIntent = new Intent("android.intent.action.VIEW");
	    localIntent.setClassName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer");
	    localIntent.setData(Uri.parse("tel:" + paramCharSequence));
	    paramContext.startActivity(localIntent);
	
}

public static String md5(String paramString)
  {
    String str = new String();
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so non-ASCII input hashes by that encoding. If
      // MD5 is unavailable, the result is "".
      localMessageDigest.update(paramString.getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      StringBuffer localStringBuffer = new StringBuffer("");
      for (int i = 0; ; i++)
      {
        if (i >= arrayOfByte.length)
        {
          str = localStringBuffer.toString();
          break;
        }
        int k = arrayOfByte[i];
        // Bytes are signed, so negative values are shifted into 0..255 and padded to two hex
        // digits: -1 gives "ff", and 10 gives "0a".
        if (k < 0)
          k += 256;
        if (k < 16)
          localStringBuffer.append("0");
        localStringBuffer.append(Integer.toHexString(k));
      }
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    return str;
  }

  public static boolean arrayContains(String paramString, String[] paramArrayOfString)
  {
    // Both arguments must be non-null. The search uses equals, not identity.
    for (int i = 0; i < paramArrayOfString.length; i++)
      if (paramString.equals(paramArrayOfString[i]))
        return true;
    return false;
  }

  public static String sha1(String paramString)
    throws NoSuchAlgorithmException
  {
    // Unlike md5, a missing algorithm is thrown to the caller rather than turned into "".
    MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
    localMessageDigest.update(paramString.getBytes());
    StringBuffer localStringBuffer = new StringBuffer();
    byte[] arrayOfByte = localMessageDigest.digest();
    for (int i = 0; i < arrayOfByte.length; i++)
    {
      int j = arrayOfByte[i];
      if (j < 0)
        j += 256;
      if (j < 16)
        localStringBuffer.append("0");
      localStringBuffer.append(Integer.toHexString(j));
    }
    return localStringBuffer.toString();
  }

  public static int spToPx(Context paramContext, float paramFloat)
  {
    // scaledDensity includes the user's font scale. There is no null-context fallback here, unlike
    // dipToPx.
    return (int)(0.5F + paramFloat * paramContext.getResources().getDisplayMetrics().scaledDensity);
  }
}
