/*
 * Records which login values have used this installation, in a file named by fileName under a
 * per-process directory in the common document path. isCurrentAccountRecorded reads the file and
 * looks for the current LoginUtil.getLN() value as a substring. updateRecord appends that value on
 * save or removes every occurrence on delete, then rewrites the whole file. Values are joined with
 * no separator.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.os.Environment;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SwitchAccUtils
{

	/**
	 * 安装文件配置
	 */
	private final String fileName = "yjyh";

	private String dirPath = null;

	public SwitchAccUtils(Context context)
	{

		String sdcardDirectory = VWeChatApplication.getInstance()
				.commonDocumentDirPath();

		// Builds <common document path>/android/data/<current process name>/, ending in a
		// separator so fileName can be appended directly.
		dirPath = sdcardDirectory + File.separator + "android"
				+ File.separator + "data" + File.separator
				+ VWeChatApplication.getCurProcessName(context)
				+ File.separator;

	}

	/**
	 * 读取本地文件
	 * 
	 * @param fileName
	 * @return
	 */
	private String readFile(String fileName)
	{
		String res = null;
		try
		{
			FileInputStream fin = new FileInputStream(fileName);
			// Reads the whole file into one buffer sized by available(). Any error is printed and
			// null is returned.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 写文件
	 * 
	 * @param path
	 * @param str
	 */
	private void writeFile(String path, String str)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(path);
			byte[] bytes = str.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 判断当前用户是否已经安装过
	 * 
	 * @return
	 */
	public boolean isCurrentAccountRecorded()
	{
		File ef = new File(dirPath + fileName);
		String path = ef.getPath();
		String txt = readFile(path);
		String lN = LoginUtil.getLN();
		if (txt == null)
			return false;
		// Substring match, so stored text "ABC" also reports the value "B" as recorded.
		if (txt.contains(lN))
		{
			return true;
		} else
		{
			return false;
		}

	}

	/**
	 * 更新帐号信息
	 * 
	 * @param isSave
	 *            ,true:保存帐号；false:删除帐号信息
	 */
	public boolean updateRecord(boolean isSave)
	{
		// Returns false without touching the file when external storage is not mounted. Otherwise
		// it returns true, because write errors are only printed.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return false;
		}
		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();
		File ef = new File(dirPath + fileName);
		String path = ef.getPath();
		String txt = null;
		if (ef.exists())
		{
			txt = readFile(path);
		} else
		{
			try
			{
				ef.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		String lN = LoginUtil.getLN();

		if (isSave)
		{
			if (txt == null)
			{
				writeFile(path, lN);
			} else if (txt.contains(lN) == false)
			{ // 不包含则追加
				// For example, text "AB" and value "C" give "ABC".
				txt = txt + lN;
				writeFile(path, txt);
			}
		} else
		{
			if (txt != null && txt.contains(lN))
			{
				// Removes every occurrence of the value, not only the first.
				txt = txt.replace(lN, "");
				writeFile(path, txt);
			}
		}
		return true;
	}

}
