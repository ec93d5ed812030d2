/*
 * Crash dialog opened by ErrorReportDumpModule. It reads a process id and a Throwable from the
 * intent, prints the stack trace into an in-memory buffer, and then kills the given process. Agree
 * and cancel both just close the activity. The detail button toggles a scroll view that shows the
 * buffered trace.
 */
package com.soldaren.commons.errorreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.soldaren.R;
import com.soldaren.commons.log.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ErrorReportDialogActivity extends Activity implements android.view.View.OnClickListener { 
	private static final String TAG = ErrorReportDialogActivity.class
			.getSimpleName();
	
	public static final String KEY_PID = "PID";
	public static final int KEY_PID_DEFAULT = 0;
	public static final String KEY_THROWABLE = "throwable";
	
	private HorizontalScrollView mException_scroll_view;
	private TextView mExceptionContext;
	private ByteArrayOutputStream mExceptionByteStreamOut;
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final int pid = intent.getIntExtra(KEY_PID, KEY_PID_DEFAULT);
		
		setContentView(R.layout.error_report_check_dialog);
        ((Button)this.findViewById(R.id.error_report_agree)).setOnClickListener(this);
        ((Button)this.findViewById(R.id.error_report_cancel)).setOnClickListener(this);


        Button errorReportDetailBtn = (Button)this.findViewById(R.id.error_report_detail);
        errorReportDetailBtn.setOnClickListener(this);
        errorReportDetailBtn.setVisibility(View.VISIBLE);
        
        mException_scroll_view = (HorizontalScrollView)this.findViewById(R.id.exception_scroll_view);
        mExceptionContext = (TextView)this.findViewById(R.id.exception_context);
        
        Throwable throwable = (Throwable) intent.getSerializableExtra(KEY_THROWABLE);
        // The trace is rendered once, up front; 4096 is only the starting capacity and the buffer
        // grows as needed. The detail button then just shows the text.
        mExceptionByteStreamOut = new ByteArrayOutputStream(4096);
        final PrintStream printStream = new PrintStream(mExceptionByteStreamOut);
        throwable.printStackTrace(printStream);
        printStream.close();
        // A pid of 0 means the extra was missing, so nothing is killed and only an error is
        // logged.
        if(pid != KEY_PID_DEFAULT) {
        	android.os.Process.killProcess(pid);
        } else {
        	NLog.error(TAG, "onCreate error pid");
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Closing a ByteArrayOutputStream has no effect on its contents, so toString in
			// onClick still works afterwards.
			mExceptionByteStreamOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.error_report_agree) {
			finish();
		} else if(v.getId() == R.id.error_report_cancel) {
			finish() ;
		} else if(v.getId() == R.id.error_report_detail) {
			// The first press shows the trace and fills the text view; the next press hides the
			// view again.
			if(mException_scroll_view.getVisibility() == View.GONE) {
				mException_scroll_view.setVisibility(View.VISIBLE);
				mExceptionContext.setText(mExceptionByteStreamOut.toString());
				mExceptionContext.setScrollbarFadingEnabled(true);
			} else {
				mException_scroll_view.setVisibility(View.GONE);
			}
		}
		
	}
}
