package com.qihoo.gamecenter.sdk.support.netdiagnose.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/**
 * Runs DiagnoseLogicImpl through NetDiagTool against StandInServer and against a host that never
 * resolves, checking both the text shown and the report file.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseLogicImplTest {

	/** The stand-in server up, and a device with an SD card of 64 MB free, where the report goes. */
	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 16, 1 << 14, 1 << 14);
	}

	/**
	 * Starts a diagnosis as the login plug-in does, through NetDiagTool, whose listener here does
	 * what the diagnosis page does: runs the diagnosis of the config's hosts and ends it.
	 */
	private String diagnose(ReportConfig.Callback config, String[] reportPath) throws Exception {
		final StringBuilder shown = new StringBuilder();
		// One-element arrays let the anonymous classes write these results.
		final boolean[] over = {false};
		NetDiagTool.getInstance().setListener(new NetDiagTool.Listener() {
			@Override
			public void onDiagnose(Activity activity, ReportConfig.Callback hosts, final DiagnoseListener callback) {
				// Kept in an array so its own callback can reach it for getReportPath.
				final DiagnoseLogicImpl[] logic = new DiagnoseLogicImpl[1];
				logic[0] = new DiagnoseLogicImpl(activity, hosts, new DiagnoseController.DiagnoseCallback() {
					@Override
					public void onMessage(String text) {
						shown.append(text);
					}

					@Override
					public void onFinish() {
						// Read before the outer listener is told, so path[0] is set whenever
						// over[0] is.
						reportPath[0] = logic[0].getReportPath();
						callback.onFinish();
					}
				});
				logic[0].startDiagnose();
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		NetDiagTool.getInstance().start(activity, config, new DiagnoseListener() {
			@Override
			public void onFinish() {
				over[0] = true;
			}
		});
		// Waits up to 6000 × 10 ms (about 60 s).
		for (int i = 0; i < 6000 && !over[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// NetDiagTool is a singleton, so its listener is cleared before later tests. This runs
		// before the assertion, so a timeout still clears it.
		NetDiagTool.getInstance().setListener(null);
		assertTrue("the diagnosis ends", over[0]);
		return shown.toString();
	}

	@Test
	public void thePlugInsServerAnswersEveryTest() throws Exception {
		String[] path = new String[1];
		String shown = diagnose(ReportConfig.PLUGIN, path);

		assertTrue(shown, shown.contains("DNS解析 HOST: open.platform.example"));
		assertTrue(shown, shown.contains("IP: 127.0.0.1"));
		// With limit -1, trailing empty strings are kept, so pieces minus one is the exact number
		// of matches, even a match at the end.
		assertEquals(shown, 2, shown.split("连接成功 127.0.0.1", -1).length - 1);
		assertTrue(shown, shown.contains("会话使用协议: TLSv1.2"));
		assertTrue(shown, shown.contains("subject: CN=stand-in"));
		// one test after the other, in the report's order
		assertTrue(shown, shown.indexOf("DNS解析") < shown.indexOf("TCP连接") && shown.indexOf("TCP连接") < shown.indexOf("SSL测试协议"));

		assertNotNull(path[0]);
		String report = new String(Files.readAllBytes(Paths.get(path[0])), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("连接成功 127.0.0.1") && report.contains("-----BEGIN CERTIFICATE-----"));
	}

	@Test
	public void anUnknownHostFailsEachTestAndStillEnds() throws Exception {
		String[] path = new String[1];
		String shown = diagnose(new ReportConfig.Callback() {
			@Override
			public String[] getHosts() {
				// The .invalid top-level name never resolves, so the DNS test fails.
				return new String[] {"unreachable.invalid"};
			}
		}, path);

		assertTrue(shown, shown.contains("[ERROR_DnsLookupTask]dns lookup error: "));
		// split takes a regex, so the brackets are escaped.
		assertEquals(shown, 2, shown.split("\\[ERROR_TcpConnectTask\\]tcp connect error: ", -1).length - 1);
		assertTrue(shown, shown.contains("[ERROR_SSLTestTask]ssl test error: "));
		assertTrue(shown, !shown.contains("连接成功"));
	}
}
