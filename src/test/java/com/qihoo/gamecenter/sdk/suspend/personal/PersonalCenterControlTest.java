package com.qihoo.gamecenter.sdk.suspend.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.suspend.data.model.AdItem;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginEndpoints;
import standin.StandInServer;

/** The personal centre (2081) on a host activity, as the container runs it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterControlTest {

	/**
	 * Polls up to 200 times, idling the main looper and sleeping 50 ms each time, so it waits
	 * about 10 seconds. It returns the last check so the caller can assert on it.
	 */
	static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	@Test
	public void showsTheLoggedInUserAndItsItemsAndOpensTheWalletAndCustomerServiceInTheContainer() throws Exception {
		StandInServer.start();
		LoginEndpoints.addAccount("pc_user", "pass1234");
		String[] login = LoginEndpoints.logIn("pc_user");
		// The page reads the stored qid and token, so both are saved before the activity is built.
		AccountInfo.saveQid(RuntimeEnvironment.getApplication(), login[0]);
		AccountInfo.saveToken(login[1]);
		// Set before setup() so the host has the module when it is created.
		LoginHost.nextModule = new PersonalCenterModule();
		final LoginHost page = Robolectric.buildActivity(LoginHost.class, new Intent().putExtra("function_code", 2081)).setup().get();
		final TextView nickname = (TextView) page.findViewById(ViewIds.NICKNAME);
		// The nickname fills in after an asynchronous lookup, so the test polls instead of reading
		// it once.
		assertTrue(await(() -> "pc_user".equals(nickname.getText().toString())));
		ListAdapter list = ((ListView) page.findViewById(ViewIds.LIST)).getAdapter();
		assertEquals(3, list.getCount());
		// Besides the count of three, only the item at index 1 is pinned, by name.
		assertEquals("float_coupon_exchangecode", ((AdItem) list.getItem(1)).getName());

		page.findViewById(ViewIds.WALLET).performClick();
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		// The function code sits in a "params" object nested inside the JSON string of the
		// "params" extra; 1030 is the wallet.
		assertEquals(1030, new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code"));

		// the service slot opens customer service (2057) in the game's own container
		page.findViewById(ViewIds.SERVICE).performClick();
		started = shadowOf(page).getNextStartedActivity();
		// The package check pins the container to the game's own package rather than another app.
		assertEquals(page.getPackageName(), started.getComponent().getPackageName());
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(2057, new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
	}
}
