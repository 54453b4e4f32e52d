package com.qihoo.net.request.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCryptoTest {
	@Test
	public void encryptsAndDecryptsBack() {
		String key = DesCrypto.randomKey();
		String cipher = DesCrypto.encryptDes("{\"qid\":\"42\"}", key);
		assertNotEquals("{\"qid\":\"42\"}", cipher);
		assertEquals("{\"qid\":\"42\"}", DesCrypto.decryptDes(cipher, key));
		// A wrong key yields null rather than garbage or an exception. Empty plaintext also
		// encrypts to null.
		assertNull(DesCrypto.decryptDes(cipher, "otherkey"));
		assertNull(DesCrypto.encryptDes("", key));
	}
}
