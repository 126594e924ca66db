/*
 * Pair of getter and setter over one string value, used to bind widgets to settings.
 */
package app.ui.util;

public interface TextValueBinding {
	public String getValue();

	public void setValue(String value);
}
