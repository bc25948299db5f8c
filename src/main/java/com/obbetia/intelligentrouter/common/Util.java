/*
 * Static helpers used across the app, covering several areas: time and duration text, bitmap
 * border cropping and scaling, discovery of mounted storage, KB/MB rate and size text, version
 * comparison, update-XML parsing, list comparators and mapping router paths to display paths. The
 * only state is the nav-bar flag fixed once at class load; the time formatters read the DataCache
 * language flag on every call, so their labels follow the current language setting. Storage
 * discovery runs through getMediaDirectories, which uses CompareApkVersion on the OS release to
 * pick either the StorageManager path (getSDCardInfo with checkSDCardMount14) or the /proc/mounts
 * scan, then appends getCustomDirectories.
 */
package com.obbetia.intelligentrouter.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Toast;

import com.obbetia.intelligentrouter.activity.R;
import com.obbetia.intelligentrouter.entity.ApkVersionItem;
import com.obbetia.intelligentrouter.entity.LocalAlbumInfo;
import com.obbetia.intelligentrouter.entity.RunningTime;
import com.obbetia.intelligentrouter.entity.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utilities class for helper functions
 */
public class Util {
    public final static String TAG = "VLC/Util";
    /**
     * Result of getEncoding: the first charset in the order GB2312, ISO-8859-1, UTF-8, GBK that
     * round-trips the string, or Unknown when none does.
     */
    public static enum EncodeType {Unknown,GB2312,ISO88591,UTF8,GBK};
    private static final boolean hasNavBar;
    private static String errorMsg = null;
    /**
     * Runs once at class load, so hasNavBar() returns a fixed answer: true on API 14 and later
     * unless Build.MODEL exactly matches one of the listed model names.
     */
    static
    {
        HashSet<String> devicesWithoutNavBar = new HashSet<String>();
        devicesWithoutNavBar.add("HTC One V");
        devicesWithoutNavBar.add("HTC One S");
        devicesWithoutNavBar.add("HTC One X");
        devicesWithoutNavBar.add("HTC One XL");
        hasNavBar = isICSOrLater() && !devicesWithoutNavBar.contains(android.os.Build.MODEL);
    }

    /**
     * Show a toast notification
     *
     * @param context
     * @param msgID
     * @param duration
     */
    public static void toaster(Context context, int msgID, int duration) {
        // msgID is a string resource id; Toast resolves it against the given context.
        Toast.makeText(context, msgID, duration).show();
    }

    public static void toaster(Context context, int msgID) {
        toaster(context, msgID, Toast.LENGTH_SHORT);
    }

    public static File URItoFile(String URI) {
        return new File(Uri.decode(URI).replace("file://", ""));
    }

    public static String URItoFileName(String URI) {
        return URItoFile(URI).getName();
    }

    public static String URItoFilePath(String URI) {
        return URItoFile(URI).getPath();
    }

    /*
     * Remove a trailing slash if one is found
     * @param s
     * @return String
     */
    public static String stripTrailingSlash(String s) {
        // Removes at most one slash and never empties the root: "/" stays "/", "a/" becomes "a",
        // "a//" becomes "a/".
        return s.endsWith("/") && s.length() > 1 ? s.substring(0, s.length()-1) : s;
    }

    /**
     * Input is whole minutes, split into days, hours and minutes; only the minutes are
     * zero-padded. For example 1500 gives minute 0, then 25 hours, so hour 1 and day 1:
     * "1天1小时00分钟", or "1 D 1 H 00 M" in English. Negative input is shown as zero.
     */
    public static String minutesToString(long time) {
        if (time <0) {
            time = 0;
        }
        long temp = time;
        int minute = (int) (temp % 60);
        temp/=60;
        int hour = (int) (temp % 24);
        int day = (int) (temp / 24);
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");
        String tDay="天";
        String tHour="小时";
        String tMinute="分钟";
        if(DataCache.getInstance().isEnglish()){
            tDay=" D ";
            tHour=" H ";
            tMinute=" M";
        }
        String min =day+tDay+hour+tHour+df.format(minute)+tMinute;
        return min;
    }

    /**
     * Same split as minutesToString, but zero units are dropped so a countdown stays short: 125
     * gives "2 H 05 M", 120 gives "2 H", 45 gives "45 M", and 1500 gives "1 D 1 H". Once a day
     * count is present, minutes are never shown.
     */
    public static String minutesToCountDown(long time) {
        if (time <0) {
            time = 0;
        }
        long temp = time;
        int minute = (int) (temp % 60);
        temp/=60;
        int hour = (int) (temp % 24);
        int day = (int) (temp / 24);
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");

        String tDay="天";
        String tHour="小时";
        String tMinute="分钟";

        if(DataCache.getInstance().isEnglish()){
            tDay=" D ";
            tHour=" H ";
            tMinute=" M";
        }
        String min;
        if(day==0&&hour==0){
            min= df.format(minute)+tMinute;
        }else if(day==0){
            if(minute==0){
                min = hour+tHour;
            }else {
                min = hour + tHour + df.format(minute) + tMinute;
            }
        }else{
            if(hour==0){
                min = day+tDay;
            }else{
                min = day+tDay+hour+tHour;
            }
        }
        return min;
    }
    public static String secondToString(long time) {
        if (time <0) {
            time = 0;
        }
        // Input is seconds; leftover seconds are discarded before the minute split, so 3725 gives
        // 62 minutes, then minute 2, hour 1, day 0: "0 D 1 H 02 M".
        long temp =time / 60;
        int minute = (int) (temp % 60);
        temp/=60;
        int hour = (int) (temp % 24);
        int day = (int) (temp / 24);
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");
        String tDay="天";
        String tHour="小时";
        String tMinute="分钟";
        if(DataCache.getInstance().isEnglish()){
            tDay=" D ";
            tHour=" H ";
            tMinute=" M";
        }
        String min =day+tDay+hour+tHour+df.format(minute)+tMinute;
        return min;
    }

    /**
     * Same minute split as minutesToString, but each part is stored unpadded, so 1500 gives day
     * "1", hour "1", minute "0".
     */
    public static RunningTime minutesToRunningTime(long time) {
        if (time <0) {
            time = 0;
        }
        long temp = time;
        int minute = (int) (temp % 60);
        temp/=60;
        int hour = (int) (temp % 24);
        int day = (int) (temp / 24);

        RunningTime runningTime = new RunningTime();
        runningTime.setDay(String.valueOf(day));
        runningTime.setHour(String.valueOf(hour));
        runningTime.setMinute(String.valueOf(minute));
        return runningTime;
    }

    /**
     * Formats a millisecond duration with Chinese hour, minute and second labels, keeping the
     * sign. Sub-second remainders are truncated by the division by 1000.
     */
    public static String millisToString2(long millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        String time;

        // After the last division millis equals the hour count, so this tests hours > 0; e.g.
        // 3725000 ms gives sec 5, min 2, hours 1: "1小时02分05秒".
        if (millis > 0)
            time = (negative ? "-" : "") + hours + "小时" + format.format(min) + "分" + format.format(sec)+"秒";
        else if (min > 0)
        {
            // Without hours the minutes are unpadded and a zero second part is dropped: 120000 ms
            // gives "2分", 125000 ms gives "2分05秒".
            if (sec==0)
                time = (negative ? "-" : "") + min+"分";
            else
                time = (negative ? "-" : "") + min+"分" + format.format(sec)+"秒";
        }

        else
        {
            // Under a minute, single-digit seconds lose their leading zero: 5000 ms gives "5秒", 0
            // gives "0秒", 15000 ms gives "15秒".
            if (sec<10)
                format.applyPattern("0");
            time = (negative ? "-" : "") + format.format(sec)+"秒";
        }
        return time;
    }

    /**
     * Clock-style duration: hours appear only when non-zero, e.g. 3725000 ms gives "01:02:05" and
     * 65000 ms gives "01:05"; a negative input gets a leading "-".
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        String time;

        // millis now holds the whole hour count, so this is the hours > 0 test.
        if (millis > 0)
            time = (negative ? "-" : "") + format.format(hours) + ":" + format.format(min) + ":" + format.format(sec);
        else
            time = (negative ? "-" : "") + format.format(min) + ":" + format.format(sec);

        return time;
    }

    public static void setItemBackground(View v, int i) {
    }

    /**
     * Finds uniform borders by scanning inward from both edges along the centre column (rows) and
     * centre row (columns) while both pixels equal 0 or the other listed color value. y and x keep
     * the index of the last such row and column; if the first pair already differs they stay 0 and
     * that axis is not trimmed.
     */
    public static Bitmap cropBorders(Bitmap bitmap, final int width, final int height) {
        int i, x =0, y = 0;
        for(i = 0; i < height / 2; ++i) {
            final int color1 = bitmap.getPixel(width / 2, i);
            final int color2 = bitmap.getPixel(width / 2, height - i - 1);
            if ((color1 == 0 || color1 == -16777216) && (color2 == 0 || color2 == -16777216))
                y = i;
            else
                break;
        }
        for(i = 0; i < width / 2; ++i) {
            final int color1 = bitmap.getPixel(i, height / 2);
            final int color2 = bitmap.getPixel(width - i - 1, height / 2);
            if ((color1 == 0 || color1 == -16777216) && (color2 == 0 || color2 == -16777216))
                x = i;
            else
                break;
        }

        // Crops only when at least 10 pixels remain on each side of centre, so a frame that is
        // almost all border is returned unchanged. Example: 100x80 with x 5 and y 10 passes (5 <
        // 40, 10 < 30) and yields the 90x60 region at (5,10).
        if (x < width / 2 - 10 && y < height / 2 - 10)
            bitmap = Bitmap.createBitmap(bitmap, x, y, width - x * 2, height - y * 2);
        return bitmap;
    }

    /**
     * width is in density-independent units; height follows the source aspect ratio. Example:
     * density 2 and width 100 give w 200, and a 400x300 bitmap gives h = 300*200/400 = 150. A null
     * bitmap is returned as null.
     */
    public static Bitmap scaleDownBitmap(Context context, Bitmap bitmap, int width) {
        if (bitmap!=null) {
            float densityMultiplier = context.getResources()
                    .getDisplayMetrics().density;

            int w = (int) (width * densityMultiplier);
            int h = (int) ((double) (bitmap.getHeight() * w) / bitmap.getWidth());

            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    public static boolean isFroyoOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isICSOrLater() {
        // Raw API levels 14 and 16 are used in these two checks instead of VERSION_CODES
        // constants.
        return android.os.Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isJellyBeanOrLater() {
        return android.os.Build.VERSION.SDK_INT >= 16;
    }


    public static boolean hasExternalStorage() {
        // Only a fully mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean hasNavBar() {
        return hasNavBar;
    }

    public static String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Builds the list from the primary external storage path plus vold-mounted volumes found in
     * /proc/mounts, each line being "device mountpoint fstype ...". Returns null if opening or
     * reading the file throws, since retval is assigned only after the whole file has been read.
     */
    public static String[] getStorageDirectories() {
        BufferedReader bufReader = null;
        ArrayList<String> list = new ArrayList<String>();
        list.add(Environment.getExternalStorageDirectory().getPath());

        String[] retval = null;

        try {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while((line = bufReader.readLine()) != null) {
                // This substring test only preselects lines; the vold and exclusion checks below
                // decide what is added.
                if(line.contains("vfat") || line.contains("exfat") ||
                        line.contains("/mnt") || line.contains("/Removable")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); //device
                    String mountpoint = tokens.nextToken(); //mount point
                    // Skips mount points already listed, including the primary storage path, so a
                    // volume is not reported twice.
                    if(list.contains(mountpoint))
                        continue;
                    /* Keep vold-mounted volumes, skipping system mount points */
                    if (line.contains("/dev/block/vold") &&
                            !line.startsWith("tmpfs") &&
                            !line.startsWith("/dev/mapper") &&
                            !mountpoint.startsWith("/mnt/secure") &&
                            !mountpoint.startsWith("/mnt/shell") &&
                            !mountpoint.startsWith("/mnt/asec") &&
                            !mountpoint.startsWith("/mnt/obb"))
                        list.add(mountpoint);

                }
            }
            retval = new String[list.size()];
            for(int i=0; i<list.size(); i++)
                retval[i] = list.get(i);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if(bufReader != null)
                    bufReader.close();
            } catch (IOException e) {
            }
        }
        return retval;
    }

    /**
     * Get the mounted storage volume paths through the hidden
     * StorageManager.getVolumePaths() method.
     */
    public static List<String> getSDCardInfo(Context context) {
        // Returns an empty list if the reflective call throws or reports no paths; otherwise it
        // holds only the paths that checkSDCardMount14 reports as mounted, in the order
        // StorageManager gave them.
        List<String> sdCardInfos = new ArrayList<String>();
        String[] storagePathList = null;
        try
        {
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is looked up by reflection, so any failure (missing method, access
            // error) falls into the catch and leaves storagePathList null.
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            storagePathList = (String[])getVolumePaths.invoke(sm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(null != storagePathList && storagePathList.length > 0)
        {
            for(int i=0;i<storagePathList.length;i++)
            {
                String mSDCardPath = storagePathList[i];
                if(Util.checkSDCardMount14(context,mSDCardPath))
                {//Filter non-mounting points
                    sdCardInfos.add(mSDCardPath);
                }
            }

            return sdCardInfos;
        }
        return sdCardInfos;
    }

    /**
     * Asks StorageManager for the volume state through the reflected getVolumeState; true only
     * when the state equals MEDIA_MOUNTED. A null mount point or any reflection failure yields
     * false.
     */
    protected static boolean checkSDCardMount14(Context context,String mountPoint)
    {
        boolean isMount = false;

        if(null != mountPoint)
        {
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            try
            {
                Method getVolumeState = sm.getClass().getMethod("getVolumeState", String.class);
                String state = (String)getVolumeState.invoke(sm, mountPoint);
                if(Environment.MEDIA_MOUNTED.equals(state))
                {
                    isMount = true;
                }
                else
                {
                    isMount = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return isMount;
    }

    /**
     * Get custom media directories; none are configured.
     */
    public static String[] getCustomDirectories() {
        return new String[] { };
    }

    /**
     * The release string is compared segment by segment with CompareApkVersion. So releases from
     * 4.0 on, such as "4.4", "8.0" or "10", take the StorageManager branch, while older releases
     * take the /proc/mounts branch.
     */
    public static String[] getMediaDirectories(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        String API= Build.VERSION.RELEASE;
        String APIF="4.0.0";
        if(Util.CompareApkVersion.compare(API, APIF)>=0){
            list.addAll(Util.getSDCardInfo(context));
        }else {
            list.addAll(Arrays.asList(Util.getStorageDirectories()));
        }
        // The custom directories are appended after the detected volumes; getCustomDirectories
        // currently returns an empty array, so this adds nothing.
        list.addAll(Arrays.asList(Util.getCustomDirectories()));
        return list.toArray(new String[list.size()]);
    }

    /**
     * Format floating-point playback rate, e.g. 1.50x
     * @param rate Playback rate
     * @return String 1.50x String
     */
    public static String formatRateString(float rate) {
        // Locale.US keeps the decimal point a dot whatever the device locale, e.g. 1.5f gives
        // "1.50x".
        return String.format(java.util.Locale.US, "%.2fx", rate);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8. The stream is left open.
     */
    public static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected whole before decoding, so a multi-byte UTF-8 character split across
        // two 1024-byte reads is still decoded correctly.
        byte[] buffer = new byte[1024];
        int readLen;
        while ((readLen = input.read(buffer)) != -1) {
            out.write(buffer, 0, readLen);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Returns "" for null or empty input. URLEncoder applies form encoding, so a space becomes "+"
     * and "/" becomes "%2F": "a b/c" gives "a+b%2Fc".
     */
    public static String UrlToUTF8(String url) {
        String encodURL = "";
        if (url != null&&url.length()>=1) {
            try {
                encodURL = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

        }
        return encodURL;

    }

    /**
     * Returns -1 for null or unparsable text, so a real value of -1 cannot be told apart from a
     * failure; the parse error is only printed.
     */
    public static int getInteger(String in){
        int i=-1;
       if(in!=null){
        try{
            i=Integer.parseInt(in);
        }catch (Exception e) {
            e.printStackTrace();
        }}
        return i;
    }

    /**
     * Same contract as getInteger for longs: -1 on null or a parse failure.
     */
    public static long getLong(String in){
        long i=-1;
        if(in!=null){
            try{
                i=Long.parseLong(in);
            }catch (Exception e) {
                e.printStackTrace();
            }}
        return i;
    }

    //开辟块缓存
    public static int getBlockSize(long size) {
        // Buffer size grows with the data size in steps: under 64 KB gives 8 KB, each doubling of
        // the size range doubles the block, and 8 MB or more gives 2 MB. Example: 100 KB (102400)
        // is under 128 KB, so 16 KB.
        if (size < 1024*64)
            return 1024*8;
        else if (size < 1024*128)
            return 1024*16;
        else if (size < 1024*256)
            return 1024*32;
        else if (size < 1024*512)
            return 1024*64;
        else if (size < 1024*1024)
            return 1024*128;
        else if (size < 1024*1024*2)
            return 1024*256;
        else if (size < 1024*1024*4)
            return 1024*512;
        else if (size < 1024*1024*8)
            return 1024*1024;
        else
            return 1024*1024*2;
    }

    /**
     * Tests whether the string survives encoding and decoding in each charset; characters a
     * charset cannot map turn into replacement characters and break the equality. The order
     * decides ties: plain ASCII round-trips in GB2312 and so reports GB2312. A null string throws
     * inside every try and ends as Unknown.
     */
    public static EncodeType getEncoding(String str) {
        String encode = "GB2312";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return EncodeType.GB2312;
            }
        } catch (Exception exception) {
        }
        encode = "ISO-8859-1";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return EncodeType.ISO88591;
            }
        } catch (Exception exception1) {
        }
        encode = "UTF-8";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return EncodeType.UTF8;
            }
        } catch (Exception exception2) {
        }
        encode = "GBK";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return EncodeType.GBK;
            }
        } catch (Exception exception3) {
        }
        return EncodeType.Unknown;
    }


    /**
     * kb
     * @param value
     * @return
     */
    public static String LimitKBTranform(String value) {
        // value is in KB/s. The number and unit are joined by a comma, e.g. 50.456 gives
        // "50.46,KB/s", 512.34 gives "512.3,KB/s" and 2048 gives "2,MB/s". Non-numeric text makes
        // parseDouble throw.
        String kb="";
        if (value == null||value.equals("")) {
            return "0"+",KB/s";
        }
        double oneValue=Double.parseDouble(value);
        if(oneValue<100){
            String parten = "#.##";
            // "#" patterns drop trailing zeros, so 12.50 prints as "12.5"; new DecimalFormat uses
            // the default locale's decimal separator.
            DecimalFormat decimal = new DecimalFormat(parten);
            kb=decimal.format(oneValue)+",KB/s";
        }else if(oneValue<1024){
            String parten = "#.#";
            DecimalFormat decimal = new DecimalFormat(parten);
            kb=decimal.format(oneValue)+",KB/s";
        }else{
            double twoValue=oneValue/1024;
            if(twoValue<100){
                String parten = "#.##";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",MB/s";
            }else{
                String parten = "#.#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",MB/s";
            }
        }

        return kb;
    }
    /**
     * kb
     * @param value
     * @return
     */
    public static String KBTranform(String value) {
        // Under 10 keeps two decimals, up to 1024 truncates to whole KB (512.9 gives "512 KB/s"),
        // above that converts to MB. The empty case returns "0KB/s" with no space, unlike the
        // other results.
        String kb="";
        if (value == null||value.equals("")) {
            return "0"+"KB/s";
        }
        double oneValue=Double.parseDouble(value);
        if(oneValue<10){
            String parten = "#.##";
            DecimalFormat decimal = new DecimalFormat(parten);
            kb=decimal.format(oneValue)+" KB/s";
        }else if(oneValue<1024){
            kb=(long)(oneValue)+" KB/s";
        }else{
            double twoValue=oneValue/1024;
            if(twoValue<100){
                String parten = "#.##";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+" MB/s";
            }else{
                String parten = "#.#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+" MB/s";
            }
        }

        return kb;
    }

    public static String KBTranform2(String value) {
        String kb="";
        if (value == null||value.equals("")) {
            return "0"+",KB/s";
        }

        double oneValue=Double.parseDouble(value);
        // Any value under 1 is shown as 1, so 0 and 0.3 both give "1,KB/s"; only null or empty
        // input gives "0,KB/s".
        if(oneValue<1){
            kb=1+",KB/s";
        }else if(oneValue<1024){
            kb=(long)oneValue+",KB/s";
        }else{
            double twoValue=oneValue/1024;
            if(twoValue<10){
                String parten = "#.##";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",MB/s";
            }else if(twoValue>=10&&twoValue<100){
                String parten = "#.#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",MB/s";
            }else{
                // From 100 MB up the value is truncated, e.g. 102912 KB (100.5 MB) gives
                // "100,MB/s", while 15872 KB (15.5 MB) goes through "#.#" and gives "15.5,MB/s".
                kb=(long)twoValue+",MB/s";
            }
        }

        return kb;
    }

    /**
     * b
     * @param value
     * @return
     */
    public static String KbTranform(String value) {
        String kb="";
        if (value == null||value.equals("")) {
            return "0"+"Kb/s";
        }
        // Multiplying by 8 turns kilobytes into kilobits, e.g. 200 KB/s becomes 1600 Kb/s, then
        // 1600/1024 = 1.5625 gives "1.56Mb/s".
        double oneValue=Double.parseDouble(value)*8;
        if(oneValue<1024){
            kb=(long)oneValue+"Kb/s";
        }else{
            double twoValue=oneValue/1024;
            if(twoValue<100){
                String parten = "#.##";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+"Mb/s";
            }else{
                String parten = "#.#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+"Mb/s";
            }
        }

        return kb;
    }

    /**
     * b
     * @param value
     * @return
     */
    public static String KbTranform2(String value) {
        String kb="";
        if (value == null||value.equals("")) {
            return "0"+",Kb/s";
        }
        // Same bit conversion as KbTranform; the Mb precision falls from two decimals under 10, to
        // one under 100, to none, and "#" rounds (half-even) rather than truncating.
        double oneValue=Double.parseDouble(value)*8;
        if(oneValue<1024){
            kb=(long)oneValue+",Kb/s";
        }else{
            double twoValue=oneValue/1024;
            if(twoValue<10){
                String parten = "#.##";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",Mb/s";
            }else if(twoValue<100){
                String parten = "#.#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",Mb/s";
            }else{
                String parten = "#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+",Mb/s";
            }
        }

        return kb;
    }

    /**
     * value = KB
     * @param value
     * @return
     */
    public static String StringToKB(String value) {
        // Same thresholds as KBTranform without the "/s": 5.5 gives "5.5KB", 700.9 gives "700KB",
        // 1536 gives "1.5MB".
        String kb="";
        if (value == null||value.equals("")) {
            return "0"+"KB";
        }
        double oneValue=Double.parseDouble(value);
        if(oneValue<10){
            String parten = "#.##";
            DecimalFormat decimal = new DecimalFormat(parten);
            kb=decimal.format(oneValue)+"KB";
        }else if(oneValue<1024){
            kb=(long)oneValue+"KB";
        }else{
            double twoValue=oneValue/1024;
            if(twoValue<100){
                String parten = "#.##";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+"MB";
            }else{
                String parten = "#.#";
                DecimalFormat decimal = new DecimalFormat(parten);
                kb=decimal.format(twoValue)+"MB";
            }
        }

        return kb;
    }

    /**
     * value = MB
     * @param value
     * @return
     */
    public static String MBTranformtoFloat(String value) {
        // value is in MB. 0 gives "0MB"; under 100 shows two decimals, under 1024 one decimal,
        // then GB with one decimal and TB with two. Example: 1536 gives "1.5GB" and 2097152 gives
        // "2TB". Negative numbers fall in the under-100 branch.
        String M="";
        if (value == null||value.equals("")) {
            return "0"+"MB";
        }
        float MBValue=Float.parseFloat(value);
        if(MBValue==0){
            M="0"+"MB";
        }else if(MBValue < 100){
            String parten = "#.##";
            DecimalFormat decimal = new DecimalFormat(parten);
            M=decimal.format(MBValue)+"MB";
        }else{
            String parten = "#.#";
            DecimalFormat decimal = new DecimalFormat(parten);
            if(MBValue<1024){
                M=decimal.format(MBValue)+"MB";
            }else{
                float KBValue=MBValue/1024;
                if(KBValue<1024){
                    M=decimal.format(KBValue)+"GB";
                }else{
                    parten = "#.##";
                    DecimalFormat decimal1 = new DecimalFormat(parten);
                    M=decimal1.format(KBValue/1024)+"TB";
                }
            }
        }

        return M;
    }
    /**
     * value = MB
     * @param value
     * @return
     */
    public static String MBTranformtoLong(String value) {

        String M="";
        if (value == null||value.equals("")) {
            return "0"+"MB";
        }
        // Long.parseLong throws on fractional text such as "1.5", unlike the float variant.
        long MBValue=Long.parseLong(value);
        if(MBValue==0){
            M="0"+"MB";
        }else if(MBValue < 100){
            M=MBValue+"MB";
        }else{
            if(MBValue<1024){
                M=MBValue+"MB";
            }else{
                // Integer division truncates, so 1536 MB gives "1GB" and 1048576 MB gives "1T";
                // the terabyte suffix here is "T", not "TB".
                long KBValue=MBValue/1024;
                if(KBValue<1024){
                    M=KBValue+"GB";
                }else{
                    M=KBValue/1024+"T";
                }
            }
        }

        return M;
    }

    public static final Comparator<String> CompareApkVersion = new Comparator<String>() {


        @Override
        public int compare(String v1, String v2) {
            // A null on either side compares as equal.
            if (v1 == null || v2 == null) {
                return 0;
            }
            // Versions without dots are split as "x.yy.zz"
            if (!v1.contains(".") && v1.length() >= 4) {
                // The last two digits and the two before them become separate segments, e.g.
                // "10203" becomes "1.02.03", read as 1, 2, 3. A four-character string gets an
                // empty first segment, as in "1020" becoming ".10.20".
                String v1a = v1.substring(0, v1.length() - 4);
                String v1b = v1.substring(v1.length() - 4, v1.length() - 2);
                String v1c = v1.substring(v1.length() - 2, v1.length());
                v1 = v1a + "." + v1b + "." + v1c;
            }
            if (!v2.contains(".") && v2.length() >= 4) {
                String v2a = v2.substring(0, v2.length() - 4);
                String v2b = v2.substring(v2.length() - 4, v2.length() - 2);
                String v2c = v2.substring(v2.length() - 2, v2.length());
                v2 = v2a + "." + v2b + "." + v2c;
            }

            // Versions are compared number by number, and a missing segment counts as 0, so "4.0"
            // equals "4.0.0" and "9.9" ranks above "1.2.3".
            String[] v1v = v1.split("\\.");
            String[] v2v = v2.split("\\.");
            {
                for (int i = 0; i < Math.max(v1v.length, v2v.length); i++) {
                    int vi1 = 0, vi2 = 0;
                    // If v1's segment is not a number, vi1 and vi2 both stay 0 and that position
                    // counts as equal; if only v2's segment fails, vi1 is compared against 0.
                    try {
                        vi1 = i < v1v.length ? Integer.valueOf(v1v[i]) : 0;
                        vi2 = i < v2v.length ? Integer.valueOf(v2v[i]) : 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (vi1 > vi2) {
                        return 1;
                    } else if (vi1 < vi2) {
                        return -1;
                    }
                }
                return 0;
            }
        }
    };
    /**
     * Returns an empty ApkVersionItem for null or empty input, null if the XML cannot be parsed or
     * read, and otherwise an item whose fields come from the matching tags.
     */
    public static ApkVersionItem xmlParseCheckVersion(String result) {
        ApkVersionItem newVersion = null;
        if (result == null || 1 > result.length()) {
            newVersion = new ApkVersionItem();
        } else {

            try {
                XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                        .newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(new StringReader(result));
                // A fresh pull parser starts at START_DOCUMENT, so the item is created in the
                // first loop pass, before any START_TAG writes to it.
                int type = parser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_DOCUMENT:
                            newVersion = new ApkVersionItem();
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        // Tags are matched by name at any depth and others, such as a root
                        // element, are skipped; a repeated tag overwrites the earlier value.
                        // nextText reads the element's text and moves to its END_TAG.
                        case XmlPullParser.START_TAG:
                            String typename = parser.getName();
                            if ("version".equals(typename)) {
                                newVersion.version = parser.nextText();
                            } else if ("url".equals(typename)) {
                                newVersion.url = parser.nextText();
                            } else if ("level".equals(typename)) {
                                newVersion.level = parser.nextText();
                            } else if ("size".equals(typename)) {
                                newVersion.size = parser.nextText();
                            } else if ("time".equals(typename)) {
                                newVersion.time = parser.nextText();
                            } else if ("desc".equals(typename)) {
                                newVersion.desc = parser.nextText();
                            }
                            break;
                    }
                    type = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                newVersion = null;
            } catch (IOException e) {
                e.printStackTrace();
                newVersion = null;
            }
        }

        return newVersion;
    }


    /**
     * Pad a number to at least two digits, e.g. 5 -> 05
     *
     * @param value
     * @return
     */
    public static String toDoubleString(String value) {
        // Null or empty gives "00"; wider numbers are not cut, so "123" stays "123". Non-numeric
        // text makes Integer.valueOf throw.
        String f = "";
        if (value == null||value.equals("")) {
            return "00";
        } else {
            int iValue = Integer.valueOf(value);
            DecimalFormat decimal = new DecimalFormat("00");
            f = decimal.format(iValue);
        }
        return f;
    }

    /**
     * Orders by count in descending order, so sorting puts the largest albums first; equal counts
     * compare as 0.
     */
    public static final Comparator<LocalAlbumInfo> CompareCount = new Comparator<LocalAlbumInfo>() {
        @Override
        public int compare(LocalAlbumInfo m1, LocalAlbumInfo m2) {
            if (m1.getCount() > m2.getCount()) {
                return -1;
            } else if (m1.getCount() < m2.getCount()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Descending by login time, so the most recent login sorts first.
     */
    public static final Comparator<UserInfo> CompareUserLoginTime = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo m1, UserInfo m2) {
            if (m1.getLoginTime() > m2.getLoginTime()) {
                return -1;
            } else if (m1.getLoginTime() < m2.getLoginTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /*
    Replace the router's share and privacy roots with the localized disk names
     */
    public static String getRouterFilePath(String originalPath,Context context){
        // Null or empty input gives "". The Share or Privacy root is shown as the localized disk
        // name, e.g. "/mnt/skyuser/Share/movies/a.mp4" becomes "/" plus the public_disk string
        // plus "/movies/a.mp4"; other paths are returned unchanged.
        String finalPath="";
        if(originalPath!=null&&!originalPath.equals("")){
            finalPath=originalPath;
            if(finalPath.startsWith("/mnt/skyuser/Share")){
                // replace swaps every occurrence of the root text, not only the leading one.
                finalPath=finalPath.replace("/mnt/skyuser/Share","/"+context.getString(R.string.public_disk));
            }else if(finalPath.startsWith("/mnt/skyuser/Privacy")){
                finalPath=finalPath.replace("/mnt/skyuser/Privacy","/"+context.getString(R.string.private_disk));
            }
        }
        return finalPath;
    }
}
