// Small replacement of the form validation library's field check, written from this app's calls.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

import android.widget.TextView;

/** The rules of one field, checked in the order added; the first broken one is shown on it. */
public class Validate {

	protected final TextView mField;
	private final List<AbstractValidator> mValidators = new ArrayList<AbstractValidator>();

	public Validate(TextView field) {
		mField = field;
	}

	public void addValidator(AbstractValidator validator) {
		mValidators.add(validator);
	}

	public boolean isValid() {
		String value = mField.getText().toString();
		for (AbstractValidator validator : mValidators) {
			if (!validator.isValid(value)) {
				mField.setError(validator.getMessage());
				return false;
			}
		}
		mField.setError(null);
		return true;
	}
}
