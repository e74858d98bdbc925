package cn.jalsavel.frame.exception;

/**
 * The server answered with an error code. The code is the message, so ErrorUtil and the prompts
 * read it back with getMessage().
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(int code) {
		super(String.valueOf(code));
	}

	public ServerException(Integer code) {
		super(String.valueOf(code));
	}

	public ServerException(int code, Throwable cause) {
		super(String.valueOf(code), cause);
	}

	public ServerException(String message) {
		super(message);
	}

	public ServerException(String message, Throwable cause) {
		super(message, cause);
	}

}
