/*
 * Hashes strings with a named MessageDigest algorithm and folds each digest into a long. It also
 * hashes argument lists either in order or regardless of order, both through Arrays.deepHashCode.
 */
package utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public final class Hasher{

	private static long hash(final byte[] toHash, String algorithm){
		byte[] resultat;
		try{
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			resultat = digest.digest(toHash);
		}catch(Exception e){
			resultat = null;
		}
		return getLong(resultat);
	}

	private static long getLong(final byte[] value){
		if(value == null){
			return 0;
		}
		// BigInteger reads the digest as a signed big-endian number, and longValue keeps its low
		// 64 bits, the last 8 bytes. A digest ending in bytes 00 00 00 00 00 00 01 02 gives 258.
		return new BigInteger(value).longValue();
	}

	/**
	 * Order-sensitive hash: h(a,b,c) != h(b,a,c)
	 */
	public static int orderSensitiveHash(final Object... parameters){
		// computes a special hascode for an array (order-sensitive)
		return Arrays.deepHashCode(parameters);
	}

	/**
	 * Order-insensitive hash: h(a,b,c) == h(b,a,c)
	 */
	public static int orderInsensitiveHash(Object... parameters){
		// Sorts the caller's own array in place by hashCode, so an array passed in comes back
		// reordered. A null element throws.
		Arrays.sort(parameters, new Comparator<Object>(){
			@Override
			public int compare(Object o1, Object o2){
				final Integer i1 = o1.hashCode();
				return i1.compareTo(o2.hashCode());
			}
		});
		return orderSensitiveHash(parameters);
	}

	public static long md2(final String object){
		// getBytes uses the platform default charset, so non-ASCII text can hash differently
		// between systems. An unavailable algorithm yields 0.
		return hash(object.getBytes(), "MD2");
	}

	public static long md5(final String object){
		return hash(object.getBytes(), "MD5");
	}

	/**
	 * SHA-1
	 */
	public static long sha1(final String object){
		return hash(object.getBytes(), "SHA-1");
	}

	/**
	 * SHA-256
	 */
	public static long sha256(final String object){
		return hash(object.getBytes(), "SHA-256");
	}

	/**
	 * SHA-384
	 */
	public static long sha384(final String object){
		return hash(object.getBytes(), "SHA-384");
	}

	/**
	 * SHA-512
	 */
	public static long sha512(final String object){
		return hash(object.getBytes(), "SHA-512");
	}

	private Hasher(){
		// nothing to do
	}

}
