/*
 * Checks a requested download path and file name against UploadRules. When both pass, it hands the
 * copy to a BackgroundTask of kind 0, which writes into Strike/logs on external storage.
 */
package app.dispatch;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.device.AppLog;

public final class AdapterHolder {

	public final Context context;
	public final q0.l_2 service;

	public AdapterHolder(Context context) {
		// The service is always the shared DashboardFetcher.fetcher instance; callers cannot
		// supply their own.
		final DashboardFetcher target = DashboardFetcher.fetcher;
		this.context = context;
		this.service = target;
	}

	// Copies an allowed dashboard download into the driver's Strike/logs on a thread of its own.
	public final void keep(String path, String name) {
		// Both checks must pass. A path outside allowedPaths, or a name the pattern rejects (such
		// as one starting with a dot), only logs a warning and copies nothing.
		if (!UploadRules.allowedPaths.contains(path) || !UploadRules.fileNamePattern.e(name)) {
			AppLog.warn("DriverCopy", "refused to copy " + path + " as " + name, null);
			return;
		}
		File destination = new File(Environment.getExternalStorageDirectory(), "Strike/logs/" + name);
		new Thread(new BackgroundTask(this, path, name, destination, 0), "strike-driver-copy").start();
	}
}
