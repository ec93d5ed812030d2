/*
 * Probes the default external storage and a fixed second card path, picks a storage root from
 * them, and reports free or total bytes for that root or for the data partition.
 * checkExternalStorageStatus combines the default card's mount state with a read/write check on
 * the second path, and the directory, size and space checks are derived from its code. Every call
 * probes the file system again; nothing is cached.
 */
package com.soldaren.commons.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class PhoneFs {
 public static final String SDCARD_TWO = "/mnt/sdcard2";
 /**
  * Codes 1 to 4 are the storage states from checkExternalStorageStatus, and 5 and 6 are
  * space-check answers; FS_NO_ES is also returned by hasExternalStorageEnoughSpace when no storage
  * is found.
  */
 public static final int FS_NO_ES = 1;
 public static final int FS_ONLY_SDCARD = 2;
 public static final int FS_ONLY_SDCARD2 = 3;
 public static final int FS_BOTH_SDCARD = 4;
 public static final int FS_UNENOUGH = 5;
 public static final int FS_ENOUGH = 6;


 /**
  * 获取外部存储目录，存在SD卡2时优先使用SD卡2
  */
 public static File getExternalStorageDirectory() {
  int status = checkExternalStorageStatus();

  // The second card wins whenever it is usable, even when the default card is mounted too.
  if (status == FS_BOTH_SDCARD || status == FS_ONLY_SDCARD2) {
   return new File(SDCARD_TWO);
  }

  return Environment.getExternalStorageDirectory();
 }


 /**
  * 检测机器sdcard情况
  * 1 没有SD存储设备
  * 2 只存在默认SD卡
  * 3 只存在SD卡2
  * 4 默认SD卡和SD卡2都存在
  */
 public static int checkExternalStorageStatus() {
  int status = FS_NO_ES; // 1

  // The second path is checked in both branches: both usable gives FS_BOTH_SDCARD, and only the
  // second usable gives FS_ONLY_SDCARD2.
  if (checkSdcardStatus()) {// 2
   status = FS_ONLY_SDCARD;
   if (checkSdcard2Status()) {// 4
    status = FS_BOTH_SDCARD;
   }
   return status;// 2, 4
  }
  if (checkSdcard2Status()) {// 3
   status = FS_ONLY_SDCARD2;
  }

  return status; // 3, 1
 }

 /**
  * 检测默认路径上的SD卡是否准备好
  */
 public static final boolean checkSdcardStatus() {
  String state = Environment.getExternalStorageState();

  if (state.equals(Environment.MEDIA_MOUNTED)) {
   return true;
  }

  return false;
 }

 /**
  * 检测/mnt/sdcard2是否存在，是否可读写
  */
 public static final boolean checkSdcard2Status() {
  File dir = new File(SDCARD_TWO);

  if (dir.exists()) {
   // A directory that exists but cannot be both read and written counts as absent.
   if (dir.canRead() && dir.canWrite()) {
    return true;
   }
  }

  return false;
 }

 /**
  * 检测是否存在SD卡
  */
 public static boolean getExternalStorageAvailable() {
  int status = checkExternalStorageStatus();

  return (status != FS_NO_ES);
 }

 /**
  * 手机剩余空间,可用空间
  */
 public static long getSystemAvailableSize() {
  File path = Environment.getDataDirectory();

  StatFs stat = new StatFs(path.getPath());
  long blockSize = stat.getBlockSize();
  long availableBlocks = stat.getAvailableBlocks();

  // blockSize is held as a long, so the product is computed in long arithmetic and large
  // partitions do not overflow int.
  return availableBlocks * blockSize;
 }

 /**
  * 手机数据分区的总空间
  */
 public static long getSystemTotalSize() {
  File path = Environment.getDataDirectory();

  StatFs stat = new StatFs(path.getPath());
  long blockSize = stat.getBlockSize();
  long totalBlocks = stat.getBlockCount();

  return totalBlocks * blockSize;
 }

 /**
  * Sdcard剩余空间
  */
 public static long getExternalStorageAvailableSize() {
 	if (getExternalStorageAvailable()) {	
 		File path = getExternalStorageDirectory();

 		StatFs stat = new StatFs(path.getPath());
 		long blockSize = stat.getBlockSize();
 		long availableBlocks = stat.getAvailableBlocks();

 		return availableBlocks * blockSize;
 	} else {
 		return 1;
 	}
 }

 /**
  * Sdcard的总空间
  */
 public static long getExternalStorageTotalSize() {
 	if (getExternalStorageAvailable()) {
 		File path = getExternalStorageDirectory();

 		StatFs stat = new StatFs(path.getPath());
 		long blockSize = stat.getBlockSize();
 		long totalBlocks = stat.getBlockCount();

 		return totalBlocks * blockSize;
 	} else {
 		return 1;
 	}
 }

 /**
  * 检测手机空间是否足
  */
 public static int hasSystemEnoughSpace(long needSpace) {
  return  (getSystemAvailableSize() >= needSpace) ? FS_ENOUGH : FS_UNENOUGH;
  }

 /**
  * 检测Sdcard空间是否足
  */
 public static int hasExternalStorageEnoughSpace(long needSpace) {
	 if (getExternalStorageAvailable()) {
	  return (getExternalStorageAvailableSize() >= needSpace) ? FS_ENOUGH : FS_UNENOUGH; 
	 } else {
	 	return FS_NO_ES;
	 }
 }

 /**
  * 存放path路径的文件，是否有足够大的空间
  */
 public static int  hasEnoughSpace(String path, long size) {
  // 预留一个MB的空间
  long needSpace =1024*1024+ size * 2; // 2倍的空间，

  // needSpace is twice the size plus 1 MiB, so size 10 MiB gives 1048576 + 20971520 = 22020096
  // bytes. Paths under the chosen external root are checked against it, and every other path is
  // checked against the data partition.
  if (path.startsWith(getExternalStorageDirectory().getPath())) {
   return hasExternalStorageEnoughSpace(needSpace);
  } else {
   return hasSystemEnoughSpace(needSpace);
  }
 }

 /**
  * 格式化文件大小
  */
 public static String formatSize(long size) {
  String suffix = null;

  if (size >= 1024) {
   suffix = "KiB";
   size /= 1024;
   if (size >= 1024) {
    suffix = "MiB";
    size /= 1024;
   }
  }
  StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
  // Commas go in every three digits from the right after the units are cut. For example,
  // 5000000000 becomes 4882812 KiB, then 4768 MiB, then "4,768MiB". Division truncates, so 1536000
  // bytes gives "1MiB".
  int commaOffset = resultBuffer.length() - 3;

  while (commaOffset > 0) {
   resultBuffer.insert(commaOffset, ',');
   commaOffset -= 3;
  }
  if (suffix != null)
   resultBuffer.append(suffix);
  return resultBuffer.toString();
 }

}
