/*
 * Keeps a React Native JS bundle up to date. A background check compares the saved bundle version
 * with the app version. If they differ, it unpacks the full bundle.zip from assets and runs again.
 * If they match, it asks the server for a patch, downloads it, and merges it through the native
 * library with the assets zip. The merged zip is unpacked into the private bundle directory, and a
 * local broadcast asks the app to reload. Paths under the app files directory are shared between
 * these steps, so download, copy, merge and unzip must run in that order.
 */
package com.bramero.vwechat.androidrn.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 更新工具类
 *
 */

public class RNUpdateUtils {

	static {
		// Loads the library that backs the native diff and patch methods below; it runs once, when
		// the class is first used, before any native call.
		System.loadLibrary("native-lib");
	}

	/**
	 * Created lazily by getmInstace; the version-reset step in checkJsBundle goes through it
	 * rather than this.
	 */
	private static RNUpdateUtils mInstace;
	public static final String dirName = "bundle";
	public static final String BUNDLE_FILE_NAME = "index.android.bundle";
	/**
	 * Sent as the "type" extra of the broadcast that asks for a JS reload.
	 */
	public static final int RELOAD_JSBUNDLE = 0x1012;

	/**
	 * Used both as the private directory name and as the file name inside it for the saved version
	 * string.
	 */
	private static final String JSBUNDLE_VERSION_KEY = "ANDROID_JSBUNDLE_KEY";
	public static final String JSBundleInfo_FunctionId = "SYSTEM08";

	private Context context = null;

    /**
     * Directory that holds the downloaded patch.patch and the merged bundle.zip that UnZipFile
     * reads when not using assets.
     */
    public static final String PatchPath = VWeChatApplication.getApplication().getFilesDir().getAbsolutePath() + "/V_WeChat/Patch" ;

    public static final String PatchName = "patch.patch";

    /**
     * Directory that receives a copy of the assets bundle.zip, which is the base the patch is
     * applied to.
     */
    public static String Path = VWeChatApplication.getApplication().getFilesDir().getAbsolutePath() + "/V_WeChat/bundle" ;


    public RNUpdateUtils() {
        context = VWeChatApplication.getApplication();
    }

	public static RNUpdateUtils getmInstace() {
		if (mInstace == null) {
			mInstace = new RNUpdateUtils();
		}
		return mInstace;
	}


    public File getBundleDir(){
        File bundleDir = context.getDir(dirName,Context.MODE_PRIVATE);
        return bundleDir;
    }


    public File getBundleFile(){
        String path = context.getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath();
        // Resolves to bundle/index.android.bundle inside the private bundle directory, so it only
        // exists if the unpacked archive has that entry.
        return new File(path + File.separator + dirName,BUNDLE_FILE_NAME);
    }

    public void checkJsBundle(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The saved string has the form appVersion_patchNum, for example "1.2.0_3", giving
                // info[0]="1.2.0" and info[1]="3".
                String info[] = getJSBundleVersion().split("_");
                if(info[0].equals(AppUtils.getVersionName(context))){//假设最新的安装版，只做patch更新
                    BundleUpdateInfo bundleUpdateInfo = getWebVersionInfo();
                    if(bundleUpdateInfo != null && bundleUpdateInfo.getPatch()
                            && !(bundleUpdateInfo.getPatchNum().equals(info[1]))) {
                        boolean success = downloadJsBundle(bundleUpdateInfo.getPatchUrl());
                        if (success){
                            File patch = new File(PatchPath, PatchName);
                            // The merge needs the original assets zip as a file on disk, so it is
                            // copied out before the native patch reads it.
                            copy("bundle.zip",Path,"bundle.zip");//获取assets里面的bundle包
                            File old = new File(Path, "bundle.zip");
                            if(patch.exists() && old.exists() ){
                                boolean margesuccess = margeJsBundle(old.getAbsolutePath(),patch.getAbsolutePath());
                                if(margesuccess){
                                    Intent intent2 = new Intent("com.bramero.vwechat.V1");
                                    intent2.putExtra("type", RELOAD_JSBUNDLE);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                                    // The patch number is saved only after a successful merge and
                                    // unzip, so a failed attempt is retried on the next check.
                                    saveJSBundleVersion(bundleUpdateInfo.getPatchNum());
                                }
                            }
                        }
                    }

                } else {//发现新版本之后，需要更新整个bundle
                    // Unpacks straight from assets, and the unzip first empties the bundle
                    // directory.
                    boolean isUnZipSuccess = UnZipFile(context, "bundle.zip",true);
                    if (isUnZipSuccess) {
                        Intent intent = new Intent("com.bramero.vwechat.V1");
                        intent.putExtra("type", RELOAD_JSBUNDLE);
                        // Saves "0.0.0" under the current app version, so the recursive call below
                        // takes the patch branch instead of repeating the full unpack.
                        getmInstace().saveJSBundleVersion("0.0.0");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        checkJsBundle();
                    }
                }
            }
        }).start();
    }


    /**
     * Fixed external-storage paths used only by the manual getpatch and margepatch helpers.
     */
    String old = getsdpath() + "oldbundle" + File.separator +"bundle.zip";
    String newp = getsdpath() + "newbundle" + File.separator +"bundle.zip";
    String patch = getsdpath() + "patch.patch";
    String tmp = RNUpdateUtils.PatchPath + "bundle.zip";


    public void getpatch(Activity activity){
        long starttime = System.currentTimeMillis( );
        // Builds a patch from oldbundle/bundle.zip to newbundle/bundle.zip and shows the elapsed
        // milliseconds in a toast.
        diff(old, newp, patch);
        Toast.makeText(activity, "生成差分包成功，用时:" + (System.currentTimeMillis( )-starttime) + "ms", Toast.LENGTH_SHORT).show();

    }

    public void margepatch(Activity activity){
        long starttime = System.currentTimeMillis( );

        // Rebuilds a zip from the old archive and the patch at tmp, the output path the native
        // patch method writes.
        patch(old, tmp, patch);
        Toast.makeText(activity, "差分包合并成功，用时:" + (System.currentTimeMillis( )-starttime) + "ms", Toast.LENGTH_SHORT).show();
    }

    private String getsdpath() {
        File sdDir = null;
        sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        // Gives the external storage root followed by RNBundle and a trailing separator, so
        // callers can append names directly.
        String sdcardPath = sdDir.getPath() + File.separator + "RNBundle" + File.separator;
        return sdcardPath;
    }


    /**
     * 将补丁包与本地bundle合并，并解压合并结果
     */
    public boolean margeJsBundle(String oldJSBundle,String patchBundle){
        File bundle = new File(PatchPath,"bundle.zip");
        if(bundle.exists()){
            // Removes any earlier merge output, so the existence check after the native call
            // reflects only this run.
            bundle.delete();
        }
        // The native result code is not read; success is judged by whether the output zip exists.
        patch(oldJSBundle,bundle.getAbsolutePath(),patchBundle);

        if(bundle.exists()){
            try {
                // With false, UnZipFile reads PatchPath/bundle.zip, the file the native call just
                // produced.
                boolean unZipSuccess = UnZipFile(context,"bundle.zip",false);
                if (unZipSuccess){
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else{
            return false;
        }
    }


	/**
	 * 读取本地保存的bundle版本信息
	 */
	private String getJSBundleVersion(){
		File file = context.getDir(JSBUNDLE_VERSION_KEY, Context.MODE_PRIVATE);
		try {
			File jsBundleInfoFile = new File(file, JSBUNDLE_VERSION_KEY);
			if(!jsBundleInfoFile.exists()){
				return "";
			}
			// Returns the whole file content, for example "1.2.0_3"; a missing or unreadable file
			// yields an empty string.
			return FileUtils.readFileToString(jsBundleInfoFile, Charset.defaultCharset());
		}catch (IOException e){
			e.printStackTrace();
			return "";
		}
	}

	private BundleUpdateInfo getWebVersionInfo(){
		Map<String,Object> paramMap = new HashMap<>();
		getJSBundleVersion().split("_");
		paramMap.put("versionNum", AppUtils.getVersionName(context));
		paramMap.put("clientType", 1);

		// Asks the server, under function id SYSTEM08, for patch info for this app version with
		// client type 1.
		final String result = HttpUtil.getInstance().requestNewModule(paramMap,JSBundleInfo_FunctionId, true);
		Log.i("JsBundle",result);
		BundleUpdateInfo bundleUpdateInfo = null;
		try {
			JSONObject jsonObject = JSON.parseObject(result);
			if (jsonObject != null) {
				// Only the response code "000000" is treated as success; any other code or a parse
				// error returns null.
				if ("000000".equals(jsonObject.getString("response_code"))){
					bundleUpdateInfo = JSON.parseObject(jsonObject.getString("response_data"), BundleUpdateInfo.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundleUpdateInfo;
	}

	public void saveJSBundleVersion(String versionCode){
		File file = context.getDir(JSBUNDLE_VERSION_KEY, Context.MODE_PRIVATE);
		try {
			File jsBundleInfoFile = new File(file, JSBUNDLE_VERSION_KEY);
			if(!jsBundleInfoFile.exists()){
				jsBundleInfoFile.createNewFile();
			}
			// Overwrites the file, prefixing the current app version, so saving "3" under app
			// 1.2.0 stores "1.2.0_3".
			FileUtils.writeStringToFile(jsBundleInfoFile, AppUtils.getVersionName(context)+"_"+versionCode,Charset.defaultCharset(),false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean downloadJsBundle(String downloadUrl) {
		File file = new File(PatchPath);
		if(!file.exists()){
			file.mkdirs();
		}
		File patchfile = new File(file,PatchName);
		if(patchfile.exists()){
			patchfile.delete();
		}
		try {
			URL url = new URL(downloadUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			int contentLength = urlConnection.getContentLength();
			// A missing or zero Content-Length is thrown and then caught below, so the method
			// returns false without writing a file.
			if (contentLength <= 0)
				throw new RuntimeException("无法获知文件大小 ");
			if (inputStream == null)
				throw new RuntimeException("stream is null");
			File file2 = new File(PatchPath);
			if (!file2.exists())
				file2.mkdirs();
			FileOutputStream fos = new FileOutputStream(PatchPath +"/"+PatchName);
			byte[] buf = new byte[1024];
			int ch = -1;
			// Copies in 1 KB chunks until end of stream; streams are closed only on this success
			// path.
			while ((ch = inputStream.read(buf)) != -1) {
				fos.write(buf, 0, ch);
			}
			inputStream.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return false;
	}

	private void copy(String fromFile, String toFile,String toName){
		InputStream is = null;
		FileOutputStream fos = null;
		String filename = toFile+ "/" +toName ;
		File dir = new File(toFile);
		//如果目录不存在，创建这个目录
		if(!dir.exists()){
			dir.mkdir();
		}
		File filetemp = new File(dir,filename);
		if(filetemp.exists()){
			filetemp.delete();
		}
		try {
			is= context.getResources().getAssets().open(fromFile);
			fos = new FileOutputStream(filename);
			int len = 0;
			byte[] buffer = new byte[1024];
			// Copies the asset in 1 KB chunks; failures are only logged, so callers check the
			// file's existence afterwards.
			while((len = is.read(buffer)) > 0){
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


    public  boolean UnZipFile(Context context, String zipFilePath, boolean isFromAssets){
        InputStream in = null;
        ZipInputStream zipin = null;
		File outFile = getBundleDir();
        try {
            // Empties the bundle directory first, so files from an older bundle cannot survive
            // next to the new ones.
            FileUtils.cleanDirectory(outFile);
            File file = null;
            if(isFromAssets){
                in = context.getAssets().open(zipFilePath);
            } else {
                // Outside assets mode, zipFilePath is not used and the merged file in PatchPath is
                // always read.
                file = new File(PatchPath,"bundle.zip");
                if (file.exists()) {//得到补丁包
                    in = new FileInputStream(file);
                }
            }

			zipin = new ZipInputStream(in);
			ZipEntry entry;
			while ( (entry = zipin.getNextEntry()) != null) {
				String tempName = entry.getName();
				if (entry.isDirectory()) {
					// Directory entries end with "/", so "bundle/" becomes "bundle" before the
					// folder is created.
					tempName = tempName.substring(0, tempName.length() - 1);
					File folder = new File(outFile, tempName);
					folder.mkdirs();
				} else {
					File tempFile = new File(outFile, entry.getName());
					tempFile.createNewFile();
					FileOutputStream out = new FileOutputStream(tempFile);
					byte buffer[] = new byte[1024];
					int realLength;
					while ((realLength = zipin.read(buffer)) != -1) {
						out.write(buffer,0,realLength);
						out.flush();
					}
					out.close();
				}
			}
			// True only after every entry has been written; any exception falls through to false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipin != null){
				try {
					zipin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

    // 本地库实现：生成差分包 / 合并差分包
    public native int diff(String old,String bundle,String patch);
    /**
     * Writes to tmp the result of applying patch to old, with the arguments in the same order as
     * in margeJsBundle.
     */
    public native int patch(String old,String tmp,String patch);

}
