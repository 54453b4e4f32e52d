package com.qihoo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApkChannelReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String apk(String comment) throws Exception {
		File file = folder.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(new byte[] {1, 2, 3});
		zip.closeEntry();
		if (comment != null) {
			zip.setComment(comment);
		}
		zip.close();
		return file.getPath();
	}

	@Test
	public void readsTheChannelFromTheApkComment() throws Exception {
		assertEquals("qch_store-dd7", ApkChannelReader.readChannel(apk("qch_store-dd7")));
	}

	@Test
	public void theExclusiveChannelIsAllOfTheCommentAfterItsDash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().sourceDir = apk("qch_store-dd7");
		ReflectionHelpers.setStaticField(AppInfo.class, "ddChannel", null); // as at a new start
		assertEquals("dd7", AppInfo.getDdChannel(app));
	}

	@Test
	public void noChannelWhenTheApkHasNoneOrIsMissing() throws Exception {
		assertNull(ApkChannelReader.readChannel(apk(null)));
		assertNull(ApkChannelReader.readChannel(folder.getRoot() + "/missing.apk"));
	}
}
