/*
 * Reports device RAM in megabytes in two ways: through ActivityManager.MemoryInfo for total and
 * available memory, and by scanning /proc/meminfo for the MemTotal and MemFree lines. Each result
 * is rounded to one decimal by formatting it with DecimalFormat and parsing the text back into a
 * double, then logged under TAG. The ActivityManager methods depend on BaseApplication.instance()
 * returning a live application. The file readers return -1 when the line is missing or the file
 * cannot be read.
 */
package com.umeng;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.privizo.BaseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final  class MemoryUtil {

    public static final String TAG = "MemoryUtil";
    public static final String MEM_INFO_PATH = "/proc/meminfo";

    /**
     * 获取系统总内存,使用ActivityManager的方式
     */
    public static double getTotalMemory() {
        BaseApplication instance = BaseApplication.instance();
        ActivityManager activityManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Dividing by the double 1024.0 keeps the fraction: 3,758,096,384 bytes gives 3584.0.
        double total = memoryInfo.totalMem/1024.0/1024.0;
        // Locale.ROOT fixes the decimal separator as a period so Double.parseDouble can read the
        // text back, and parseDouble trims the trailing space the pattern adds.
        DecimalFormat numberFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));   //保留一位小数
        total = Double.parseDouble((numberFormat.format(total)));
        Log.i(TAG,"total="+total);
        return total;
    }

    /**
     * 获取系统总内存，采用读取内存文件的方式
     */
    public static double readProcTotalMemory() {
        double total;
        String memInfo = "";
        try {
            FileReader fileReader = new FileReader(MEM_INFO_PATH);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Stops at the first matching line; if no line matches, memInfo stays empty and
                // the digit check below fails.
                if (line.contains("MemTotal:")) {
                    memInfo = line.substring(line.indexOf("MemTotal:"));
                    break;
                }
            }
            bufferedReader.close();
            Pattern pattern = Pattern.compile("^[0-9]+$");
            // Strips every non-digit, so a line such as MemTotal: 3891256 kB becomes 3891256,
            // which divided by 1024 is 3800.0546875 and rounds to 3800.1.
            String memTotal = memInfo.replaceAll("\\D+", "");
            Matcher match = pattern.matcher(memTotal);
            // An empty digit string fails the one-or-more-digits pattern, so a missing MemTotal
            // line yields -1.
            if (match.find() == true) {
                total = Integer.parseInt(memTotal);
                total /= 1024;
                DecimalFormat numberFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));   //保留一位小数
                total = Double.parseDouble((numberFormat.format(total)));
                Log.i(TAG, "=========MemTotal================ " + total);
            } else {
                total = -1;
            }
            return total;
        } catch (IOException re) {
            re.printStackTrace();
        }
        return -1;
    }


    public static double getAvailMemory(){
        BaseApplication instance = BaseApplication.instance();
        ActivityManager activityManager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Both operands are integral, so the division truncates before conversion to double. For
        // example, 1,572,864,000 bytes gives 1500, and the one-decimal formatting always shows .0.
        double avail = memoryInfo.availMem/(1024 * 1024);
        DecimalFormat numberFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));   //保留一位小数
        avail = Double.parseDouble((numberFormat.format(avail)));
        Log.i(TAG,"availMem="+avail);
        return avail;

    }
      
    /**
     * 获取系统剩余内存，采用读取内存文件方式
     */
    public static double readProcFreeMemory() {
          
        double total;
        String memInfo = "";
        try {
            FileReader fileReader = new FileReader(MEM_INFO_PATH);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Uses the same parsing as readProcTotalMemory, keyed on the MemFree line instead.
                if (line.contains("MemFree:")) {
                    memInfo = line.substring(line.indexOf("MemFree:"));
                    break;
                }
            }
            bufferedReader.close();
            Pattern pattern = Pattern.compile("^[0-9]+$");
            String memTotal = memInfo.replaceAll("\\D+", "");
            Matcher match = pattern.matcher(memTotal);
            if (match.find() == true) {
                total = Integer.parseInt(memTotal);
                total /= 1024;
                DecimalFormat numberFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.ROOT));   //保留一位小数
                total = Double.parseDouble((numberFormat.format(total)));
                Log.i(TAG, "=========MemFree================ " + total);
            } else {
                total = -1;
            }
            return total;

        } catch (IOException re) {
            re.printStackTrace();
        }
        return -1;
    }
}
