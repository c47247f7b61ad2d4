/*
 * Base for string encryption strategies. Subclasses implement encrypt and decrypt, and can use the
 * Base64 helpers to turn cipher bytes into text and back.
 */
package com.belrelix.pay.business.utils.encrypt;

public abstract class CipherStrategy {

	
	/**
	 * 加密
	 * @param str
	 * @return
	 */
	public abstract String encrypt(String str);

	/**
	 * 解密
	 * @param str
	 * @return
	 */
	public abstract String decrypt(String str);

	protected byte[] decodeConvert(String str) {
		return Base64Utils.decode(str);
	}

	protected String encodeConvert(byte[] bs) {
		return Base64Utils.encode(bs);
	}

	public static final String CHARSET = "UTF-8";
}
