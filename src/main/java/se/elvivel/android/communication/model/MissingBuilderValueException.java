/*
 * Unchecked exception whose message names a required builder value that was never set.
 */
package se.elvivel.android.communication.model;

public class MissingBuilderValueException extends RuntimeException {
	public MissingBuilderValueException(String what) {
		super("Missing required builder value: ".concat(what));
	}
}
