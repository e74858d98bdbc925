package cn.jalsavel.frame.exception;

/**
 * A field failed validation. The message is already shown to the user where it is thrown, so the
 * catcher only stops.
 */
public class KsValidateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KsValidateException() {
		super();
	}

	public KsValidateException(String message) {
		super(message);
	}

}
