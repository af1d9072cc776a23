/*
 * Accepts values at least minLength characters long; the one-argument constructor builds a default
 * message such as "6 chars min".
 */
package com.lordedex.ui.validation;

public class MinLengthValidator extends Validator {

	private int minLength;
	public MinLengthValidator(int minLength) {
		this.minLength = minLength;
		setMessage(String.valueOf(minLength)+" chars min");
	}
	public MinLengthValidator(int minLength, String message) {
		this.minLength = minLength;
		setMessage(message);
	}
	
	@Override
	public boolean isValid() {
		return value.length() >= minLength;
	}

}
