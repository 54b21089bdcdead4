package com.bratator.util;

public class Double {
	private java.lang.Double double_;

	/**
	 * Constructor for double
	 *
	 * @param value double value
	 */
	public Double(double value) {
		double_ = new java.lang.Double(value);
	}

	/**
	 * Constructor for double
	 *
	 * @param s double string
	 * @throws NumberFormatException when the string is not a parsable number
	 */
	public Double(String s) throws NumberFormatException {
		double_ = new java.lang.Double(s);
	}

    /**
     * Разбирает строку в значение double
     */
	public static double parseDouble(String s) {
		return java.lang.Double.parseDouble(s);
	}
}
