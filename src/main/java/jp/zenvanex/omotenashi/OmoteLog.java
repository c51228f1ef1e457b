/*
 * Sends SDK log output to Android's Log under one fixed tag, but only while the shared static flag
 * set by setDebugLogEnabled is on; while it is off, every logging method returns without
 * formatting anything. Each level has a printf-style overload and a plain-string overload.
 * printStackTrace turns an exception trace into text for a single error entry. getMapString
 * renders a string map as indented JSON and does not look at the flag.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OmoteLog {
	private static final String TAG = "Omotenashi";
	
	/**
	 * Starts false, so nothing is written until setDebugLogEnabled(true) is called.
	 */
	private static boolean sDebugLogEnabled;
	
	static void setDebugLogEnabled(boolean flag) {
		sDebugLogEnabled = flag;
	}
	
	// V
	public static void v(@NonNull String format, @Nullable Object... objects) {
		// The format runs only when logging is on, so a malformed format string throws
		// IllegalFormatException only in that case.
		if (sDebugLogEnabled) {
			Log.v(TAG, String.format(format, objects));
		}
	}
	
	public static void v(@Nullable String str) {
		if (sDebugLogEnabled) {
			Log.v(TAG, str);
		}
	}
	
	// D
	public static void d(@NonNull String format, @Nullable Object... objects) {
		if (sDebugLogEnabled) {
			Log.d(TAG, String.format(format, objects));
		}
	}
	
	public static void d(@Nullable String str) {
		if (sDebugLogEnabled) {
			Log.d(TAG, str);
		}
	}
	
	// I
	public static void i(@NonNull String format, @Nullable Object... objects) {
		if (sDebugLogEnabled) {
			Log.i(TAG, String.format(format, objects));
		}
	}
	
	public static void i(@Nullable String str) {
		if (sDebugLogEnabled) {
			Log.i(TAG, str);
		}
	}
	
	// W
	public static void w(@NonNull String format, @Nullable Object... objects) {
		if (sDebugLogEnabled) {
			Log.w(TAG, String.format(format, objects));
		}
	}
	
	public static void w(@Nullable String str) {
		if (sDebugLogEnabled) {
			Log.w(TAG, str);
		}
	}
	
	// E
	public static void e(@NonNull String format, @Nullable Object... objects) {
		if (sDebugLogEnabled) {
			Log.e(TAG, String.format(format, objects));
		}
	}
	
	public static void e(@Nullable String str) {
		if (sDebugLogEnabled) {
			Log.e(TAG, str);
		}
	}
	
	public static void printStackTrace(@NonNull Exception e) {
		if (sDebugLogEnabled) {
			// Collecting the trace, causes included, in a StringWriter sends it as one Log.e
			// entry; the flush pushes the PrintWriter's buffer into sw before it is read.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			Log.e(TAG, sw.toString());
		}
	}
	
	@NonNull
	public static String getMapString(@NonNull Map<String, String> headerMap) {
		JSONObject jsonPrm = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				jsonPrm.put(entry.getKey(), entry.getValue());
			}
			// Each entry appears on its own line, indented by four spaces; a JSONException, for
			// example from a null key, yields the fixed placeholder text instead.
			return jsonPrm.toString(4);
		} catch (JSONException e) {
			return "{Invalid Data}";
		}
	}
}
