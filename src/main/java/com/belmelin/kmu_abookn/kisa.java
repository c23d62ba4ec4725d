/*
 * Both public methods pass their bytes through run, which builds a new cipher on every call.
 * Instances therefore share no state, and calls may come in any order. Text is UTF-8 on both
 * sides, so SchoolServer and the app can each encrypt and decrypt with their own instance.
 */
package com.belmelin.kmu_abookn;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;

/**
 * The cipher of the app's protocol with the school's server: KISA's SEED in CBC mode with PKCS#7
 * padding, carried as Base64 text.
 */
public class kisa {
	/**
	 * SEED takes a 16-byte key, and ciphertext only decrypts under these same bytes.
	 */
	private static final byte[] KEY = {0x05, 0x73, 0x66, 0x72, 0x40, 0x21, 0x5e, 0x63, 0x0c, 0x0c, 0x34, 0x7B, 0x49, 0x28, 0x74, 0x37};
	private static final byte[] IV = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x08, 0x19, 0x2a, 0x3b, 0x4c, 0x5d, 0x6e, 0x7f, 0x00};

	public String sencrypt(String text) throws UnsupportedEncodingException {
		try {
			return Base64.toBase64String(run(true, text.getBytes("UTF-8")));
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns "" for text that is not a valid ciphertext. */
	public String sdecrypt(String text) throws UnsupportedEncodingException {
		try {
			// Bad Base64 surfaces as a runtime exception and wrong padding as
			// InvalidCipherTextException, which is why both map to the empty string.
			return new String(run(false, Base64.decode(text)), "UTF-8");
		} catch (InvalidCipherTextException | RuntimeException e) {
			return "";
		}
	}

	private static byte[] run(boolean encrypt, byte[] in) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		// getOutputSize is only an upper bound, so the written length is trimmed after doFinal
		// adds or strips padding; 5 plaintext bytes encrypt to 16, and 16 encrypt to 32, since
		// PKCS#7 then adds a whole block.
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
