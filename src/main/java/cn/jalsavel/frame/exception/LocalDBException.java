package cn.jalsavel.frame.exception;

/**
 * An error of the local database. The code is the message, as ErrorUtil reads it.
 */
public class LocalDBException extends Exception {

	private static final long serialVersionUID = 1L;

}
