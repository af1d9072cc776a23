/*
 * Rejects a null or empty value; a string of only spaces still passes.
 */
package com.lordedex.ui.validation;

import org.apache.commons.lang3.StringUtils;

public class NotEmptyValidator extends Validator {

	public NotEmptyValidator(String message) {
		setMessage(message);
	}
	
	@Override
	public boolean isValid() {
		return !StringUtils.isEmpty(value);
	}

}
