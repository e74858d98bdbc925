/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding, using the key and IV
 * held in the fields. buildKey reads the key bytes as hex text, so each pair of characters yields
 * one key byte. encrypt(String) returns URL-safe Base64 without padding, and decrypt(String) turns
 * that form back into UTF-8 text.
 */
package cn.jalsavel.main.login;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;


public class LoginPawd {
	private final String keyAlgorithm = "desede";
	private final String transformation = "desede/CBC/PKCS5Padding";
	private final byte[] keyBytes="0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF".getBytes();
	private final byte[] ivBytes="f5slk6ty".getBytes();//8位

	public byte[] encrypt(byte[] secretKeyBytes, byte[] ivBytes, byte[] inputBytes)
			throws Exception {
		// Each call builds a new key and Cipher, so no cipher state carries over between calls.
		Key secretKey = buildKey(new String(secretKeyBytes));
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(
				ivBytes));
		return cipher.doFinal(inputBytes);
	}
	
	private Key buildKey(String k) throws Exception 
	{
		byte bytes[] = hexToBytes(k);
		DESedeKeySpec desedeKeySpec = new DESedeKeySpec(bytes);
		return SecretKeyFactory.getInstance("desede").generateSecret(desedeKeySpec);
	}
	
	private int hexValue(char c) {
	  int result;
	  // Letters a to f, upper or lower case, map to 10 to 15. For example, 'c' gives 99-97+10 =
	  // 12. The 0xf mask keeps any other character within 0 to 15 without an error.
	  if(c >= 'a')
	    result = (c - 97 + 10) & 0xf;
	  else
	  if(c >= 'A')
	    result = (c - 65 + 10) & 0xf;
	  else
	    result = (c - 48) & 0xf;
	  return result;
	}
	
	private byte[] hexToBytes(String s) {
	  // Two characters make one byte, so a trailing odd character is ignored.
	  byte result[] = new byte[s.length() / 2];
	  int n = 0;
	  for(int i = 0; i < result.length; i++) {
	    char h = s.charAt(n++);
	    char l = s.charAt(n++);
	    result[i] = (byte)((hexValue(h) << 4) | hexValue(l));
	  }
	  return result;
	}

	public byte[] decrypt(byte[] secretKeyBytes, byte[] ivBytes, byte[] inputBytes)
			throws Exception {
		Key secretKey = buildKey(new String(secretKeyBytes));
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(
				ivBytes));
		return cipher.doFinal(inputBytes);
	}

	public String decrypt(String content) throws Exception 
	{
		// The commons-codec decoder accepts the '-', '_' and missing padding that encrypt(String)
		// produces.
		byte[] encryptedBytes = Base64.decodeBase64(content);
		byte[] plaintextBytes = decrypt(keyBytes, ivBytes, encryptedBytes);
		return new String(plaintextBytes,"UTF-8");
	}

	public String encrypt(String content) throws Exception {
		byte[] encryptedBytes = encrypt(keyBytes, ivBytes, content.getBytes("UTF-8"));
		return java.util.Base64.getEncoder().encodeToString(encryptedBytes).replace("=","").replace("+", "-").replace("/", "_").replaceAll("\r|\n","");
	}

	public static void selfTest(String[] args) throws Exception {
		// The result is discarded, so only a thrown exception shows a failed round trip.
		LoginPawd s = new LoginPawd();
		s.decrypt(s.encrypt("\u5385\u593a\u593a\u593a\u813e\u4e8c\u5728\u593a\u76f4dsfdgfhg\u539f\u5c01\u4e0d\u52a8\u59294545\u593a\u593a=").replace("=", ""));
	}
	
	
}
