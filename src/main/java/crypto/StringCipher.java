package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC with a random IV put before the ciphertext; the whole as base64 text. */
public final class StringCipher {
	public final SecretKeySpec key;

	public StringCipher(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, out, 16, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}
}
