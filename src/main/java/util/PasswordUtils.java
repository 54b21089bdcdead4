/*
 * Generates random passwords of letters and digits, drawing each character from a SecureRandom.
 */
package util;

import java.security.SecureRandom;
import java.util.Random;

public class PasswordUtils {
	
	public static final String generatePassword() {
		return generatePassword(8, 3);
	}

	/**
	 * The length is minLength plus |nextInt() % variation|, so the default (8, 3) gives 8 to 10
	 * characters and a variation of 0 gives exactly minLength.
	 */
	public static final String generatePassword(int minLength, int variation) {
		int charsLength = CHARS_STRING.length;		
		int passwordLength = minLength;
		if (variation != 0) {
			passwordLength += Math.abs(random_.nextInt() % variation);
		}
		StringBuilder password = new StringBuilder(passwordLength);
		for (int i = 0; i < passwordLength; i++) {
			int n = random_.nextInt(charsLength);
			if (n < 0) {
				n = -n;
			}
			password.append(CHARS_STRING[n % charsLength]);
		}
		return password.toString();
	}
	
	/**
	 * Prints as many passwords as the first argument says (one by default), each exactly 8
	 * characters long.
	 */
	public static void main(String[] args) {
		int numberOfPasswords;
		if (args.length > 0) {
			numberOfPasswords = Integer.parseInt(args[0]);
		} else {
			numberOfPasswords = 1;
		}
		for (int i = 0; i < numberOfPasswords; i++) {
			System.out.println(PasswordUtils.generatePassword(8, 0));
		}
	}

	private static final char[] CHARS_STRING;
	static {
		// 26 lowercase letters + 10 digits + 26 uppercase letters = 62 characters, filled in that
		// order below.
		char len = 'z' - 'a' + 1 + '9' - '0' + 1 + 'Z' - 'A' + 1;
		CHARS_STRING = new char[len];
		int pos = 0;
		for (char c = 'a'; c <= 'z'; c++) {
			CHARS_STRING[pos++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			CHARS_STRING[pos++] = c;
		}
		for (char c = 'A'; c <= 'Z'; c++) {
			CHARS_STRING[pos++] = c;
		}
	}
	private static Random random_ = new SecureRandom();
}
