/*
 * Builds short readable summaries of the device's CPU frequency, memory and model. CPU figures
 * come from cpu0's cpufreq files, read either through a cat child process or directly. Total
 * memory comes from the first line of /proc/meminfo, and available memory comes from
 * ActivityManager; both are formatted with Android's Formatter. Read failures give "N/A" for CPU
 * values and a zero size for total memory.
 */
package com.bramero.vwechat.netty.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class InfoManager {

    // 读取CPU最大频率
    public static String readMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // Runs cat as a child process to read cpu0's maximum frequency rather than opening the
            // file directly.
            String[] args = { "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Output is read in 24-byte chunks, each decoded and appended until end of stream.
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any IOException from starting the process or reading makes the result "N/A".
            result = "N/A";
        }
        return result.trim();
    }

    // 读取CPU当前频率
    public static String readCurrentCpuFreq() {
        String path = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
        // Stays "N/A" when the file cannot be opened or read; only the first line is used.
        String result = "N/A";
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(path);
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Closed in finally so the reader is released even when reading fails; close errors
            // are ignored.
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private static String getAvailableMemory(Context context){
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    private static String getTotalMemory(Context context){
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] tokens;
        long initial_memory = 0;
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(memInfoPath);
            reader = new BufferedReader(fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // A first line such as "MemTotal:   3809544 kB" splits into ["MemTotal:", "3809544",
            // "kB"], so tokens[1] is the kilobyte count, giving 3809544 * 1024 = 3900973056 bytes.
            tokens = firstLine.split("\\s+");
            for (String num : tokens) {
                Log.i(firstLine, num + "\t");
            }

            // The 1024L operand makes the product a long before Formatter turns the bytes into
            // readable units.
            initial_memory = Integer.valueOf(tokens[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();

        } catch (IOException e) {
        }
        return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }

    public static String getCpuInfo(){
        StringBuilder cpuInfo = new StringBuilder(128);
        cpuInfo.append("CPU: ").append(readMaxCpuFreq());
        cpuInfo.append(", 当前CPU: ").append(readCurrentCpuFreq());
        return  cpuInfo.toString();
    }

    public static String getMemoryInfo(){
        StringBuilder memoryInfo = new StringBuilder(128);
        // Both memory helpers need a Context, which the application instance supplies here.
        Application appContext = VWeChatApplication.getApplication();
        memoryInfo.append("手机总内存: ").append(getTotalMemory(appContext));
        memoryInfo.append(", 可用内存: ").append(getAvailableMemory(appContext));
        return memoryInfo.toString();
    }

    public static String getDeviceInfo(){
        StringBuilder deviceInfo = new StringBuilder(128);
        deviceInfo.append("手机型号: ").append(android.os.Build.MODEL);
        deviceInfo.append(",SDK版本:").append(Build.VERSION.SDK).append(",系统版本:").append(Build.VERSION.RELEASE);
        return deviceInfo.toString();
    }




}
