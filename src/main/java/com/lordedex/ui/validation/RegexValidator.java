/*
 * Strips all whitespace from value and then requires the whole remainder to match pattern, so "12
 * 34" is checked as "1234".
 */
package com.lordedex.ui.validation;

public class RegexValidator extends Validator {

	String pattern;

	public RegexValidator(String pattern, String message) {
		this.pattern = pattern;
		setMessage(message);
	}
	
	@Override
	public boolean isValid() {
	
		return value.replaceAll("\\s", "").matches(pattern);
	}

}
