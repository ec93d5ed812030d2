/*
 * Installs itself as the default uncaught-exception handler when constructed, saving the previous
 * handler first. On a crash it appends a report to err.log under a "noodle" directory, placed on
 * external storage if that exists and otherwise in the app data directory. The report holds a hex
 * timestamp, the chain of causes, /proc/meminfo, Build fields and the data-partition size. It then
 * starts ErrorReportDialogActivity with this process's id and the Throwable.
 */
package com.soldaren.commons.errorreport;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.soldaren.commons.utils.PhoneFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

public class ErrorReportDumpModule implements Thread.UncaughtExceptionHandler {
	private static final String TAG = ErrorReportDumpModule.class
			.getSimpleName();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	private String mPath;
	final static String DEFAULT_REPORT_FILE_PATH = "/noodle/";
	final static String DEFAULT_REPORT_PREFIX = "err.log";

	public ErrorReportDumpModule(Context context) {
		mContext = context;
		if (PhoneFs.getExternalStorageDirectory().exists()) {
			mPath = PhoneFs.getExternalStorageDirectory().getAbsolutePath() + DEFAULT_REPORT_FILE_PATH;
		} else {
			mPath = mContext.getApplicationInfo().dataDir + DEFAULT_REPORT_FILE_PATH;
		}
		File f = new File(mPath);
		if(!f.exists()) {
			f.mkdirs();
		}
		// The earlier handler is read before this object replaces it; the order matters, or the
		// saved value would be this object itself.
		mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		creatCrashReportFile(ex, DEFAULT_REPORT_PREFIX);
		gotoErrorReportDialogActivity(ex);
		
	}
	
	private void gotoErrorReportDialogActivity(Throwable ex) {
		final int myPid = android.os.Process.myPid();
		Intent intent = new Intent(mContext, ErrorReportDialogActivity.class);
		intent.putExtra(ErrorReportDialogActivity.KEY_PID, myPid);
		intent.putExtra(ErrorReportDialogActivity.KEY_THROWABLE, ex);
		// NEW_TASK is required because mContext may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * 
	 * @param impl
	 *            : the exception which will be dumped
	 * @param prefix
	 *            : the prefix of the dump file name
	 * @return
	 */
	private File creatCrashReportFile(Throwable impl, String prefix) {
		try {
			// The file is opened in append mode, so repeated crashes add up in the same log.
			// Example timestamp: 1000 ms is written as "3e8". Any Error or Exception is swallowed
			// and null is returned, so the dialog still opens.
			File dumpfile = ZipAndDump.getFile(mPath,
					prefix);
			FileOutputStream fout = new FileOutputStream(dumpfile, true);
			String hexDumpTime = Long.toHexString(System.currentTimeMillis())
					+ '\n';
			fout.write(hexDumpTime.getBytes());
			// out wraps fout, so closing out also closes fout after all three dumps have written
			// to it.
			PrintStream out = new PrintStream(fout);
			dumpStackTrace(impl, out);
			dumpProcMemInfo(fout);
			dumpBuildDetails(fout);
			out.close();

			return dumpfile;
		} catch (Error e) {
		} catch (Exception e) {
		}
		return null;
	}

	private void dumpStackTrace(Throwable impl, PrintStream out) {
		Throwable cause = impl;
		// Walks getCause until it returns null, printing each throwable in the chain.
		while (cause != null) {
			cause.printStackTrace(out);
			cause = cause.getCause();
		}
	}

	private void dumpProcMemInfo(OutputStream out) throws IOException {
		final String[] args = new String[] { "cat", "/proc/meminfo" };
		// Copies the output of "cat /proc/meminfo" through ZipAndDump.dump. The child process is
		// destroyed even if copying fails.
		Process proc = Runtime.getRuntime().exec(args);
		final InputStream procIn = proc.getInputStream();
		try {
			ZipAndDump.dump(out, procIn);
		} finally {
			proc.destroy();
		}
	}

	private void dumpBuildDetails(OutputStream fout) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Writes each public static field of Build and Build.VERSION as a name=value line, with
		// "N/A" when reflection refuses the read.
		Field[] fields = Build.class.getFields();
		for (Field f : fields) {
			sb.append(f.getName());
			sb.append("=");

			try {
				Object val = f.get(null);
				sb.append(val.toString());
			} catch (IllegalArgumentException e) {
				sb.append("N/A");
			} catch (IllegalAccessException e) {
				sb.append("N/A");
			}
			sb.append("\n");
		}

		Field[] verFields = Build.VERSION.class.getFields();
		for (Field f : verFields) {
			sb.append(f.getName());
			sb.append("=");

			try {
				Object val = f.get(null);
				sb.append(val.toString());
			} catch (IllegalArgumentException e) {
				sb.append("N/A");
			} catch (IllegalAccessException e) {
				sb.append("N/A");
			}
			sb.append("\n");
		}

		fout.write(sb.toString().getBytes());

		File dir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dir.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();

		fout.write("Total=".getBytes());
		// Sizes are in MiB. Example: block size 4096 × 2,621,440 blocks = 10,737,418,240 bytes,
		// divided by 1,048,576 gives 10240.
		fout.write(Long.toString(blockSize * totalBlocks / (1024 * 1024))
				.getBytes());

		fout.write("\nAvailable=".getBytes());
		fout.write(Long.toString(blockSize * availableBlocks / (1024 * 1024))
				.getBytes());
		fout.write('\n');
	}
}
