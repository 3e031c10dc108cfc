package app.dispatch;

import android.content.Context;

public final class AdapterHolder {

	public final Context context;
	public final q0.l_2 service;

	/**
	 * The holder keeps the fetcher present at construction; later changes to
	 * DashboardFetcher.fetcher do not reach it.
	 */
	public AdapterHolder(Context context) {
		final DashboardFetcher target = DashboardFetcher.fetcher;
		this.context = context;
		this.service = target;
	}
}
