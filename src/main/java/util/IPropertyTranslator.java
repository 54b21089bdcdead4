/*
 * Turns a property value string into its translated string.
 */
package util;

public interface IPropertyTranslator {
	
	public String translate(String value);
	
}
