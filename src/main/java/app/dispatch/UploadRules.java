package app.dispatch;

import java.util.Set;

public abstract class UploadRules {

	public static final Set allowedPaths = e0.f0_2.g(new String[]{"/api/report/file", "/api/logs/export"});
	/**
	 * Example: "trip_01.zip" passes, while ".hidden.txt" and "a/b.zip" fail, because names must
	 * start with a letter or digit and cannot contain a slash.
	 */
	public static final x0.i_2 fileNamePattern = new x0.i_2("^[A-Za-z0-9][A-Za-z0-9._-]{0,120}\\.(zip|txt)$");
}
