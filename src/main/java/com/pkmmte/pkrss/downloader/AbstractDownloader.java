package com.pkmmte.pkrss.downloader;

import android.util.Log;

import com.pkmmte.pkrss.PkRssConfig;
import com.pkmmte.pkrss.Request;

import java.io.IOException;

/**
 * Base class for downloading the content of a request.
 */
public abstract class AbstractDownloader {
	PkRssConfig rss;
	
	/**
	 * Sets the config.
	 * @param rss - the rss
	 */
	final public void setRss(PkRssConfig rss){
		// Until a config is set, every log call is silently dropped.
		this.rss = rss;
	}
	
	/**
	 * Should return the downloaded content for the request.
	 * @param request - the {@link Request}
	 * @return the downloaded content
	 * @throws IOException
	 */
	public abstract String download(Request request) throws IOException;
	
	/**
	 * Should return a name for the content which will be or currently is being downloaded.
	 * @return String.
	 */
	public abstract String getDownloadName(Request request);

	/**
	 * Logs a message at debug level.
	 *
	 * @param msg - the message to be logged
	 */
	final void logDebug(String msg){
		logAtLevel(msg, Log.DEBUG);
	}

	/**
	 * Will log a message at the specified level.
	 * @see {@link Log}
	 * @param msg - the message to be logged
	 * @param level - the level of the log message
	 */
	final void logAtLevel(String msg, int level){
		logMessage("Downloader", msg, level);
	}

	/**
	 * Will log a message at the specified level.
	 * @see {@link Log}
	 * @param tag - the tagname of the log message
	 * @param msg - the message to be logged
	 * @param level - the level of the log message
	 */
	final void logMessage(String tag, String msg, int level){
		// No config means no logging, so subclasses may log before setRss without failing.
		if(rss == null)
			return;
		// Logging is enabled or disabled per config, and checked on every call.
		if(!rss.isLoggingEnabled())
			return;

		switch(level){
			case Log.VERBOSE:
				android.util.Log.v(tag, msg);
				break;
			case Log.DEBUG:
				android.util.Log.d(tag, msg);
				break;
			case Log.INFO:
				android.util.Log.i(tag, msg);
				break;
			case Log.WARN:
				android.util.Log.w(tag, msg);
				break;
			case Log.ERROR:
				android.util.Log.e(tag, msg);
				break;
			default:
				// Any level other than the five standard ones is logged as wtf, not ignored.
				android.util.Log.wtf(tag, msg);
				break;
		}
	}
}
