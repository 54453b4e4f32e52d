package com.qihoo.gamecenter.sdk.common.config;

/**
 * What a network diagnosis examines: the hosts of the job that asks for it. The diagnosis
 * (NetDiagTool, DiagnoseLogicImpl) runs its per-host tests on {@link Callback#getHosts()}.
 */
public class ReportConfig {

	/**
	 * Each call gives the hosts a diagnosis tests for one job.
	 */
	public interface Callback {
		String[] getHosts();
	}

	/** Asked for by the login plug-in (host command 20071): its configuration server. */
	public static final Callback PLUGIN = hosts("open.platform.example");

	/** Asked for from the login dialog: the login server it resolves. */
	public static final Callback LOGIN = hosts("openapi.service.example");

	private static Callback hosts(final String... hosts) {
		return new Callback() {
			@Override
			public String[] getHosts() {
				// Each call returns a fresh copy, so a diagnosis that changes the array leaves the
				// job's hosts as they were.
				return hosts.clone();
			}
		};
	}
}
