package com.elvelin.framework.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AmountFormatter {

	/** An amount with the given number of decimals, rounded half up: ("1234.5", 2) gives "1234.50". */
	public static String format(String amount, int scale) {
		return new BigDecimal(amount.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** A file-safe name made from the whole url: the same url always gives the same name. */
	public static String format(String url) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
