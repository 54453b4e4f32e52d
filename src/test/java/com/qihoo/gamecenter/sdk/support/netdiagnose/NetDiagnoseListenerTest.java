package com.qihoo.gamecenter.sdk.support.netdiagnose;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;
import com.qihoo.gamecenter.sdk.common.view.CustButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** A diagnosis the login plug-in starts, shown and run by the page the SDK start sets. */
@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseListenerTest {
	/** The last view of the type in the tree (the start page comes after the bottom bar). */
	private static View find(View view, Class type) {
		if (type.isInstance(view)) {
			return view;
		}
		// Walks the children last to first. A non-group starts at -1, so the loop does not run.
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void diagnosisOfThePlugInsServerIsShown() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 16384 available blocks of 4096 bytes make 64 MB free for the report.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 16, 1 << 14, 1 << 14);
		// Set before start, so start hands the diagnosis to NetDiagnoseListener, which shows the
		// page.
		NetDiagTool.getInstance().setListener(new NetDiagnoseListener());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NetDiagTool.getInstance().start(activity, ReportConfig.PLUGIN, null);

		View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The last CustButton starts the diagnosis.
		find(page, CustButton.class).performClick();
		TextView result = (TextView) ((HorizontalScrollView) find(page, HorizontalScrollView.class)).getChildAt(0);
		// SSL is the last test, so once it appears the DNS and TCP lines are already shown. The
		// wait is up to 600 × 10 ms.
		for (int i = 0; i < 600 && !result.getText().toString().contains("SSL"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String shown = result.getText().toString();
		assertTrue(shown, shown.contains("DNS解析 HOST: open.platform.example"));
		assertTrue(shown, shown.contains("连接成功 127.0.0.1"));
	}
}
