/*
 * Signs an order string with an RSA private key: the key text is Base64-decoded into a PKCS8 spec,
 * turned into a PrivateKey, and used to compute a SHA1withRSA signature over the string's UTF-8
 * bytes, which is then returned Base64-encoded.
 */
package com.braberio.fdr.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名：RSA（SHA1WithRSA）
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * @param content 待签名的订单信息
	 * @param privateKey Base64 编码的 PKCS8 私钥
	 * @return Base64 编码（不换行）的签名，签名失败时为 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			// generatePrivate throws if the decoded bytes are not a PKCS8 RSA key; that failure
			// lands in the catch below.
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();
			return Base64.encodeToString(signed, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
