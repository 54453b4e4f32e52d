package com.fentenix.alpha.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenteNixOrderUtilsTest {

	/**
	 * NO_WRAP keeps the key on one line, with no line breaks in the Base64.
	 */
	private static String b64(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	private static FenteNixOrderUtils order() {
		FenteNixOrderUtils order = new FenteNixOrderUtils();
		order.setAppid("3001");
		order.setWaresid(2);
		order.setCporderid("cp-17");
		order.setAppuserid("u9");
		order.setPrice(6f);
		order.setWaresname("gold");
		return order;
	}

	@Test
	public void signsTransdataAndChecksResults() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String publicKey = b64(keys.getPublic().getEncoded());

		String trans = order().getTransdata(b64(keys.getPrivate().getEncoded()));
		assertTrue(trans, trans.startsWith("transdata=") && trans.endsWith("&signtype=RSA"));
		// substring(10) skips "transdata=", which is 10 characters. The URL-encoded JSON runs up
		// to "&sign=".
		JSONObject data = new JSONObject(URLDecoder.decode(trans.substring(10, trans.indexOf("&sign=")), "UTF-8"));
		assertEquals("cp-17", data.getString("cporderid"));
		assertEquals(2, data.getInt("waresid"));
		assertTrue(FenteNixOrderUtils.checkPayResult(trans, publicKey));

		// Verification must fail if any signed field changes. It must also fail for another key
		// pair, a signtype other than RSA, or an empty key.
		String tampered = trans.replace("cp-17", "cp-18");
		assertFalse(FenteNixOrderUtils.checkPayResult(tampered, publicKey));
		generator.initialize(1024);
		assertFalse(FenteNixOrderUtils.checkPayResult(trans, b64(generator.generateKeyPair().getPublic().getEncoded())));
		assertFalse(FenteNixOrderUtils.checkPayResult(trans.replace("signtype=RSA", "signtype=MD5"), publicKey));
		assertFalse(FenteNixOrderUtils.checkPayResult(trans, ""));
	}

	@Test
	public void refusesIncompleteOrdersAndBadKeys() {
		FenteNixOrderUtils noUser = order();
		noUser.setAppuserid("");
		// When appuserid is empty, an error text comes back instead of transdata. A key that can't
		// be parsed gives "".
		assertEquals("appuserid is null", noUser.getTransdata("unused"));
		assertEquals("", order().getTransdata("not a key"));
	}
}
