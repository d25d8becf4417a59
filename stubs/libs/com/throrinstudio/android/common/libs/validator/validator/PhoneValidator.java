// Small replacement of the form validation library's phone rule, written from this app's calls.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

import com.throrinstudio.android.common.libs.validator.AbstractValidator;

/** A mainland China mobile number: 11 digits starting with 1. */
public class PhoneValidator extends AbstractValidator {

	public PhoneValidator(Context context, String message) {
		super(message);
	}

	@Override
	public boolean isValid(String value) {
		return value != null && value.matches("1\\d{10}");
	}
}
