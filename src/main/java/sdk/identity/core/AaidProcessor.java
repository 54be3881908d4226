/*
 * Holds the device's AAID, read from the HMS instance-ID library, in a volatile field shared by
 * all callers of the lazily created singleton. syncAaid fetches the ID synchronously and stores
 * it. It then wraps the same value in a task run through TaskRunner, whose success listener only
 * logs. deleteAaid deletes the ID and resyncs on a single worker thread.
 */
package sdk.identity.core;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.common.log.Logger;
import sdk.task.ResultTask;
import sdk.task.SuccessListener;
import sdk.task.TaskRunner;

public class AaidProcessor {
	private static AaidProcessor sInstance = null;
	private volatile ResultTask<String> aaidTask;
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * syncAaid stores empty or null IDs from the library as "", so a successful sync never leaves
	 * null here.
	 */
	private volatile String aaid = "";

	public AaidProcessor() {
	}

	public static AaidProcessor getInstance() {
		if (sInstance == null) {
			createInstance();
		}

		return sInstance;
	}

	private static synchronized void createInstance() {
		if (sInstance == null) {
			sInstance = new AaidProcessor();
		}
	}

	public void syncAaid(Context context) {
		String errorMessage = "syncAAID(): unknown exception on the HMS SDK.";

		try {
			Logger.info("AAIDProcessor", "syncAAID()");
			this.aaid = HmsInstanceId.getInstance(context).getId();
			if (TextUtils.isEmpty(this.aaid)) {
				Logger.info("AAIDProcessor", "aaid is empty");
				this.aaid = "";
			}

			Logger.info("AAIDProcessor", "get aaid success");
			// The callable only returns the value already captured, so the task yields the same
			// AAID that is held in the field.
			this.aaidTask = TaskRunner.runAsync(new AaidCallable(this.aaid));

			this.aaidTask.addSuccessListener(new AaidSuccessListener());
			return;
		} catch (NoClassDefFoundError e) {
			errorMessage = "Please upgrade the hms version,get aaid failed";
		} catch (Exception e) {
		}

		Logger.error("AAIDProcessor", errorMessage);
	}

	public String getAaid() {
		return this.aaid;
	}

	public void deleteAaid(Context context) {
		// The single-thread executor runs deletes one after another, and each delete is followed
		// by a resync even when the delete failed.
		this.executor.execute(new Runnable() {
			public void run() {
				try {
					HmsInstanceId.getInstance(context).deleteAAID();
				} catch (Exception e) {
					Logger.warn("AAIDProcessor", e.getMessage());
				} catch (NoClassDefFoundError e) {
					Logger.error("AAIDProcessor", "delete aaid failed,Please upgrade the hms version");
				}

				AaidProcessor.this.syncAaid(context);
			}
		});
	}

	/**
	 * Returns null until syncAaid has reached the point where it creates the task.
	 */
	public ResultTask<String> getAaidTask() {
		return this.aaidTask;
	}

	static class AaidSuccessListener implements SuccessListener {
		public void onAaidSuccess(String aaid) {
			Logger.info("AAIDProcessor", "Task<String>.addOnSuccessListener onSuccess!");
		}

		@Override
		public void onSuccess (Object result){
			onAaidSuccess((String) result);
		}
	}

	static class AaidCallable implements Callable {
		private String aaid;

		private AaidCallable(String aaid) {
			this.aaid = aaid;
		}

		public String getAaid() {
			Logger.info("AAIDProcessor", "MyAAIDCallable.call() executed");
			return this.aaid;
		}

		@Override
		public Object call () {
			return
					getAaid();
		}
	}
}
