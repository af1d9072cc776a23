/*
 * Accepts a value of at most maxLength characters: with 10, a 10-character string passes and an
 * 11-character one fails.
 */
package com.lordedex.ui.validation;

public class MaxLengthValidator extends Validator {

	private int maxLength;
	public MaxLengthValidator(int maxLength, String message) {
		this.maxLength = maxLength;
		setMessage(message);
	}
	
	@Override
	public boolean isValid() {
		return value.length() <= maxLength;
	}

}
