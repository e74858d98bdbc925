package cn.jalsavel.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求参数的加密（ksCode）与服务器下发数据的解码，结果为 url 安全的 Base64（+ 换成 -，/ 换成 _，去掉 =）
 */
public class KSDesEncodeUtil {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 用 key（登录码、微信/UKey 验证码）对参数串做 DES 加密，返回 url 安全的 Base64
	 * key 取 UTF-8 字节的前 8 位，不足 8 位补 0
	 */
	public static String encodeUrl(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
		byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
	}

	/**
	 * 解码服务器下发的 url 安全 Base64 数据，返回 UTF-8 字符串
	 */
	public static String decodeUrl(String data) throws Exception {
		if (data == null) {
			return null;
		}
		String str = data.trim().replace('+', '-').replace('/', '_').replace("=", "");
		return new String(Base64.getUrlDecoder().decode(str), StandardCharsets.UTF_8);
	}

	private static SecretKey buildKey(String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), 8);
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(keyBytes));
	}
}
