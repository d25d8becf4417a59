// Small replacement of the form validation library's not-empty rule, written from this app's calls.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

public class NotEmptyValidator extends AbstractValidator {

	public NotEmptyValidator(Context context, String message) {
		super(message);
	}

	@Override
	public boolean isValid(String value) {
		return value != null && value.length() > 0;
	}
}
