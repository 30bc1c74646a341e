package myPackage;

import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//
//  CryptoUtils decrypts the credentials file: Base64 text (as
//  openssl writes it) of AES/ECB/PKCS5Padding under a fixed key.
//

public class CryptoUtils {
	// 16-byte AES key (hex 7767657472635365637265744b657931)
	private final static byte[] KEY = "wgetrcSecretKey1".getBytes();

	//
	//  decrypt
	//	- decode the Base64 text and decrypt it to the plain text
	//
	public static String decrypt(String sEncrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// The MIME decoder skips the line breaks openssl writes every 64 characters, where the
			// basic decoder would throw; the bytes become text in the platform charset.
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sEncrypted)));
		} catch (Exception e) {
			e.printStackTrace();
			throw new MyGeneralException("decrypt: failed to decrypt the credentials");
		} // try
	} // decrypt

} // CryptoUtils
