// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.support.netdiagnose;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;

public class NetDiagnoseListener implements NetDiagTool.Listener {
	public void onDiagnose(Activity activity, ReportConfig.Callback config, DiagnoseListener callback) {
	}
}
