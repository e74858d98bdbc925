package cn.jalsavel.frame.exception;

/**
 * An error on the client side (files, local settings, parsing). The code is the message, so
 * ErrorUtil reads it back with getMessage().
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientException(int code) {
		super(String.valueOf(code));
	}

	public ClientException(int code, Throwable cause) {
		super(String.valueOf(code), cause);
	}

	public ClientException(String message) {
		super(message);
	}

	public ClientException(Throwable cause) {
		super(cause);
	}

}
