package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;

/**
 * Starts a network diagnosis for a job (the login dialog, the login plug-in). The diagnosis itself
 * is shown and run by the listener that MatrixSdk sets at start-up (the support area's diagnosis
 * page); without one there is nothing to run and the caller is told at once that it is over.
 */
public class NetDiagTool {

	/** Shows and runs a diagnosis of the config's hosts, and tells the caller's listener when it is over. */
	public interface Listener {
		void onDiagnose(Activity activity, ReportConfig.Callback config, DiagnoseListener callback);
	}

	private static final NetDiagTool INSTANCE = new NetDiagTool();

	private Listener listener;

	public static NetDiagTool getInstance() {
		return INSTANCE;
	}

	/**
	 * Passing null removes the diagnosis page; every later start then finishes at once.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start(Activity activity, ReportConfig.Callback config, DiagnoseListener callback) {
		// The listener is read once into a local, so a setListener(null) between the check and the
		// call can't make the call hit null.
		Listener l = listener;
		if (l != null) {
			l.onDiagnose(activity, config, callback);
		} else if (callback != null) {
			callback.onFinish();
		}
	}
}
