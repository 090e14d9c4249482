/*
 * Builds a static list of storage locations from the device's mount table once, when the class is
 * loaded, and offers helpers that report RAM and disk usage in bytes. The static initializer calls
 * getStorageInformation, which has readMountsFile add the primary external directory, typed
 * internal or external from platform flags, plus other vold-mounted paths, then appends "/" last.
 * isMountable checks a path against that shared list. Each stat helper returns a three-element
 * array of total, available and used bytes.
 */
package com.teltato.gallery.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageInfo {

    public enum STORAGETYPE {
        INTERNAL, EXTERNAL, ROOT, SYSTEM;

        /**
         * ROOT has no case here, so its label is the empty string.
         */
        public String getName(Context context) {
            String result = "";
            switch (this) {
                case EXTERNAL:
                    result = context.getString(solreNia.HiddenPhotoCalculator.CalculatorHider.R.string.sdcard);
                    break;
                case INTERNAL:
                    result = context.getString(solreNia.HiddenPhotoCalculator.CalculatorHider.R.string.internal);
                    break;
                case SYSTEM:
                    result = context.getString(R.string.system_storage);
                    break;
            }
            return result;
        }
    }

    /**
     * Shared, mutable list filled during class loading. The primary entry comes first, then extra
     * vold mounts, and "/" is always last.
     */
    public static ArrayList<StorageInfo> STORAGES = new ArrayList<>();

    public String path;
    public STORAGETYPE type;

    /**
     * Returns false when name starts with the path of any non-root entry. Root is skipped because
     * every absolute path starts with "/". Example: with "/storage/emulated/0" and "/" listed,
     * "/storage/emulated/0/DCIM" gives false and "/mnt/usb" gives true.
     */
    public static boolean isMountable(String name) {
        for (StorageInfo info : STORAGES) {
            if (!info.path.equals("/")) {
                if (name.startsWith(info.path)) return false;
            }
        }
        return true;
    }

    static {
        // Runs once at class load, so STORAGES is filled before any static method reads it.
        getStorageInformation();
    }

    /**
     * True only for an existing, readable directory. The list is built without this check.
     */
    public boolean isValid() {
        File f = new File(path);
        return f.exists() && f.isDirectory() && f.canRead();
    }

    private StorageInfo(String path, STORAGETYPE type) {
        this.path = path;
        this.type = type;
    }

    private static void getStorageInformation() {
        try {
            readMountsFile();
        } catch (Throwable e) {
            // If readMountsFile throws anything, partial entries are dropped and only the primary
            // external directory is kept.
            STORAGES.clear();
            STORAGES.add(new StorageInfo(Environment.getExternalStorageDirectory().getPath(), STORAGETYPE.EXTERNAL));
        }
        // Added on both paths, so the list always ends with the root entry.
        STORAGES.add(new StorageInfo("/", STORAGETYPE.ROOT));
    }

    @SuppressLint("NewApi")
    private static void readMountsFile() {
        ArrayList<String> list = new ArrayList<String>();
        String def = Environment.getExternalStorageDirectory().getPath();
        // Seeding the default first keeps it at index 0, where the type checks below classify it.
        list.add(def);
        // Any failure while reading or parsing the mount table is swallowed, leaving only the
        // default path in list.
        try {
            Scanner s = new Scanner(new File("/proc/mounts"));
            while (s.hasNext()) {
                String line = s.nextLine();
                // Extra storages mounted by vold; the mount point is the second field
                if (line.startsWith("/dev/block/vold/")) {
                    // Mount table fields are space-separated as device, mount point, type and
                    // options, so index 1 is the mount point.
                    String[] lineElements = line.split(" ");
                    String element = lineElements[1];
                    // Skips the default path so it is not listed twice.
                    if (!element.equals(def))
                        list.add(element);
                }
            }
            s.close();
        } catch (Exception e) {

        }

        if (list.size() > 0) {
            String defaultSdcard = list.get(0);
            // Before API 9 there is no removable flag, so the default is EXTERNAL. On API 9–10 it
            // is EXTERNAL only when removable. From API 11 it must also be non-emulated, so
            // emulated storage is typed INTERNAL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                STORAGES.add(new StorageInfo(defaultSdcard, STORAGETYPE.EXTERNAL));
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    if (Environment.isExternalStorageRemovable()) {
                        STORAGES.add(new StorageInfo(defaultSdcard, STORAGETYPE.EXTERNAL));
                    } else {
                        STORAGES.add(new StorageInfo(defaultSdcard, STORAGETYPE.INTERNAL));
                    }
                } else {
                    if (Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()) {
                        STORAGES.add(new StorageInfo(defaultSdcard, STORAGETYPE.EXTERNAL));
                    } else {
                        STORAGES.add(new StorageInfo(defaultSdcard, STORAGETYPE.INTERNAL));
                    }
                }
            }

            if (list.size() > 1) {
                // Every other vold mount point is typed EXTERNAL, in the order found.
                for (int i = 1; i < list.size(); i++) {
                    STORAGES.add(new StorageInfo(list.get(i), STORAGETYPE.EXTERNAL));
                }
            }
        }
    }

    /**
     * Returns {total, available, used} RAM in bytes. If opening or reading /proc/meminfo throws
     * IOException, all three stay zero.
     */
    public static long[] getMemoryStat(Context context) {
        long[] ramsize = new long[3];
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);
            String line = reader.readLine();
            reader.close();
            // The first meminfo line's second field is in kB. For example, "MemTotal: 2048000 kB"
            // gives 2048000 * 1024 = 2097152000 bytes.
            line = line.split("\\s+")[1];
            ramsize[0] = Long.parseLong(line) * 1024;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            ramsize[1] = mi.availMem;
            ramsize[2] = ramsize[0] - ramsize[1];
        } catch (IOException ex) {
            ramsize[0] = 0;
        }
        return ramsize;
    }

    public static long[] getSystemSpaceStat() {
        return getUsageStat(Environment.getDataDirectory().getPath());
    }

    public static long[] getSDCardStat() {
        return getUsageStat(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Returns {total, available, used} bytes for the file system holding path. Block size is
     * widened to long before multiplying so large volumes do not overflow int. Example: 4096-byte
     * blocks, 1,000,000 total and 250,000 available give 4,096,000,000, 1,024,000,000 and
     * 3,072,000,000.
     */
    public static long[] getUsageStat(String path) {
        long[] stat = new long[3];
        StatFs stats = new StatFs(path);
        stat[0] = ((long) stats.getBlockSize()) * stats.getBlockCount();
        stat[1] = ((long) stats.getBlockSize()) * stats.getAvailableBlocks();
        stat[2] = stat[0] - stat[1];
        return stat;
    }
}
