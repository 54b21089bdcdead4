/*
 * Turns text into a string over the letters of chs1 by XOR-ing each character with the key, which
 * is repeated cyclically.
 */
package com.bratator.util;

/**
 * Utility methods
 * 
 */
public class Crypt {
	public static String encrypt(String text) {
		return encrypt(text, "DefaultKey");
	}

	public static String encrypt(String text, String key) {
		String chs1 = "QWERTYUIOJHGDSAZXCVBNM234567890_";
		String chs2 = "PLK1F";
		String encrypted = "";
		int j1 = -1;

		for (int i = 0, j = 0; i < text.length(); i++)
		{
			if(j >= key.length())
			{
				j = 0;
			}

			int k = text.charAt(i) ^ key.charAt(j++);

			// Each whole pass of 32 characters through chs1 advances j1; for example k = 40 leaves
			// k = 8 and j1 = 0, so the output gets chs2's first letter followed by chs1's letter
			// at index 8.
			while(k >= chs1.length())
			{
				k -= chs1.length();
				j1++;
			}

			if(j1 == -1)
			{
				encrypted += chs1.charAt(k);
			}
			else
			{
				encrypted += chs2.charAt(j1);
				encrypted += chs1.charAt(k);
			}
			j1 = -1;
		}

		return encrypted;
	}
}
