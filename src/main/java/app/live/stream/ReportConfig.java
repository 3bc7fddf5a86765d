/*
 * Gathers the device, app and network values that play reports carry into static fields. init
 * fills the values that do not change, once per process and under the class lock; refresh calls
 * init, then re-reads free memory, free disk, the active network and the first IPv4 address with
 * its MAC. Fields this class never sets, such as userId, city or the player and GPU details, keep
 * their defaults until the host assigns them. Readers get whatever was last written, with no copy
 * or snapshot.
 */
package app.live.stream;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device, app and network values that both play reports carry. What only the host app knows
 * is a field it sets.
 */
public final class ReportConfig {
    /**
     * Empty and zero defaults are what a report carries for anything init, refresh or the host has
     * not filled.
     */
    public static String appName = "";
    public static String pkgName = "";
    public static String versionName = "";
    /**
     * Same value as versionName; both come from the one PackageInfo lookup.
     */
    public static String appVersionName = "";
    public static int appVersionCode = 0;
    public static String deviceModel = "";
    public static String deviceBrand = "";
    public static String osVersion = "";
    public static String buildTags = "";
    /**
     * Filled from Build.HARDWARE, not from /proc/cpuinfo; cpuHardware holds the cpuinfo value.
     */
    public static String cpuModel = "";
    /**
     * This and the next two come from readCpuInfo, each keeping its first match.
     */
    public static String cpuProcessor = "";
    public static String cpuHardware = "";
    public static String cpuBogoMips = "";
    public static String deviceId = "";
    public static String screenSize = "";
    /**
     * Total bytes of RAM from ActivityManager's totalMem.
     */
    public static long memoryMax = 0;
    /**
     * Total bytes of the data partition.
     */
    public static long diskMax = 0;
    public static String channelName = "";

    /**
     * Fields from here through macAddress are re-read by every refresh.
     */
    public static long memoryLeft = 0;
    public static long diskAvailable = 0;
    public static String netType = "";
    /**
     * Always equal to netType; refresh sets both together.
     */
    public static String networkType = "";
    public static String ipAddress = "";
    public static String macAddress = "";

    /**
     * Nothing in this class sets the fields from here down; the host assigns them.
     */
    public static String userId = "";
    public static String uuid = "";
    public static int vip = 0;
    public static int login = 0;
    public static String city = "";
    public static String province = "";
    public static String operate = "";
    public static int root = 0;
    public static long netSpeed = 0;
    public static String liveUrlPrefix = "";
    public static String playerVersion = "";
    public static String pluginVersion = "";
    public static String decoderName = "";
    public static int decodeMode = 0;
    public static String gpuRenderer = "";
    public static String gpuVendor = "";
    public static String gpuVersion = "";
    public static String cpuPs = "";

    /**
     * Read and written only inside synchronized init, so the class lock guards it.
     */
    private static boolean initialized = false;

    private ReportConfig() {
    }

    /**
     * Fills, once, what the context and the device give.
     */
    public static synchronized void init(Context context) {
        // Any later call, even with another context, returns here, so the first context decides
        // the app values.
        if (initialized) {
            return;
        }
        // Set before the reads, so an exception thrown further down still counts as done and init
        // never retries.
        initialized = true;
        pkgName = context.getPackageName();
        // Package lookup failures are printed and leave the app fields at their defaults; the
        // device reads below still run.
        try {
            appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            versionName = info.versionName;
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceModel = Build.MODEL;
        deviceBrand = Build.BRAND;
        osVersion = Build.VERSION.RELEASE;
        buildTags = Build.TAGS;
        cpuModel = Build.HARDWARE;
        readCpuInfo();
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size in the current orientation, width first, e.g. "1920x1080".
        screenSize = dm.widthPixels + "x" + dm.heightPixels;
        ActivityManager.MemoryInfo memoryInfo = readMemory(context);
        memoryMax = memoryInfo.totalMem;
        diskMax = new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        channelName = PermanentStore.getMarketChannel(context);
    }

    /**
     * Runs init if it has not run, then reads what changes: memory, disk, network and addresses.
     */
    public static void refresh(Context context) {
        // init comes first so refresh alone is enough for a caller; after its first run init only
        // returns.
        init(context);
        memoryLeft = readMemory(context).availMem;
        diskAvailable = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network, e.g. when offline, gives an empty netType;
        // otherwise the type name such as "WIFI".
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        netType = network == null ? "" : network.getTypeName();
        networkType = netType;
        // ipAddress and macAddress keep their old values when no IPv4 interface is found, since
        // readAddresses writes only on a match.
        readAddresses();
    }

    /**
     * A fresh MemoryInfo per call; init takes totalMem from it and refresh takes availMem.
     */
    private static ActivityManager.MemoryInfo readMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    // The first Processor (or model name), Hardware and BogoMIPS lines of /proc/cpuinfo
    private static void readCpuInfo() {
        // try-with-resources closes the file on every path, including a read error.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines without a colon, such as the blank lines between processor blocks, are
                // skipped.
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // equals is case-sensitive, so the per-core "processor : 0" index lines do not
                // match; only "Processor" or "model name" fills cpuProcessor.
                if (cpuProcessor.isEmpty() && (key.equals("Processor") || key.equals("model name"))) {
                    cpuProcessor = value;
                } else if (cpuHardware.isEmpty() && key.equalsIgnoreCase("Hardware")) {
                    cpuHardware = value;
                } else if (cpuBogoMips.isEmpty() && key.equalsIgnoreCase("BogoMIPS")) {
                    cpuBogoMips = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The IPv4 address of the first interface that is up, and that interface's MAC address
    private static void readAddresses() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback and down interfaces are skipped.
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first IPv4 address wins; IPv6 addresses on the same interface are passed
                    // over.
                    if (address instanceof Inet4Address) {
                        ipAddress = address.getHostAddress();
                        StringBuilder mac = new StringBuilder();
                        byte[] hardware = ni.getHardwareAddress();
                        // A null hardware address leaves macAddress empty rather than failing.
                        for (int i = 0; hardware != null && i < hardware.length; i++) {
                            // Lowercase two-digit hex joined by colons: bytes 0x0a and 0x1b give
                            // "0a:1b".
                            mac.append(i == 0 ? "" : ":").append(String.format("%02x", hardware[i]));
                        }
                        macAddress = mac.toString();
                        // Returning at the first match keeps both addresses from the same
                        // interface.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
