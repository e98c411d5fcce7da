/*
 * Links MapView and the page in its WebView in both directions: exec sends a script as a
 * javascript: url on the UI thread, and the page calls getString with an id registered through on.
 * Tasks sit in a map locked on itself, because page calls arrive on a WebView thread. The matched
 * task is posted to the main looper, so the page's call returns at once.
 */
package com.fentetix.mapapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 页面脚本接口: runs scripts in the map page and takes the page's calls, bound as "Caller".
 */
final class JsBridge {

	/**
	 * Static, so ids stay distinct across every MapView and bridge in the process.
	 */
	private static final AtomicLong nextId = new AtomicLong();

	private final MapView view;
	private final HashMap<String, ThrowingTask> tasks = new HashMap<String, ThrowingTask>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	JsBridge(MapView view) {
		this.view = view;
	}

	/**
	 * Unique in the process: keys of AMK and ids of bridge callbacks.
	 */
	static String uniqueID() {
		// incrementAndGet starts at 1, so the first id is "k1".
		return "k" + nextId.incrementAndGet();
	}

	final void bind() {
		view.webView.addJavascriptInterface(this, "Caller");
	}

	/**
	 * Runs the script in the page on the view's thread.
	 */
	final void exec(final String script) {
		((Activity) view.context).runOnUiThread(() -> view.webView.loadUrl("javascript:" + script));
	}

	/**
	 * A second call with the same id replaces the earlier task.
	 */
	final void on(String id, ThrowingTask task) {
		synchronized (tasks) {
			tasks.put(id, task);
		}
	}

	final void un(String id) {
		synchronized (tasks) {
			tasks.remove(id);
		}
	}

	/**
	 * The page's entry. The task registered under id runs on the main thread with arg, parsed
	 * into a JSONObject when it is JSON object text.
	 */
	@JavascriptInterface
	public String getString(String id, String arg) {
		ThrowingTask task;
		synchronized (tasks) {
			task = tasks.get(id);
		}
		if (task != null) {
			Object argument = arg;
			// Only text that starts with "{" after trimming is tried as JSON; "12956620,4824940"
			// stays a String.
			if (arg != null && arg.trim().startsWith("{")) {
				try {
					argument = new JSONObject(arg);
				} catch (Exception e) {
					// not JSON after all: the text is handed on as it is
				}
			}
			// Posting keeps every task on the main thread, in the order the page made the calls.
			mainHandler.post(new TaskRunner(task, argument));
		}
		return "";
	}

	/* 执行任务, 出错时打印异常 */
	private static final class TaskRunner implements Runnable {
		private final ThrowingTask task;
		private final Object argument;

		TaskRunner(ThrowingTask task, Object argument) {
			this.task = task;
			this.argument = argument;
		}

		/**
		 * Exceptions from the task are printed and swallowed, so they never reach the thread running
		 * this Runnable.
		 */
		public final void run() {
			try {
				this.task.run(this.argument);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
