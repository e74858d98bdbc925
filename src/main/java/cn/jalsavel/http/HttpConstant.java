/*
 * Host type names; getProperty matches their name() against its type argument.
 */
package cn.jalsavel.http;

public class HttpConstant {

	public static enum HTTPTYPE {
		HOST_CORE, HOST_BS, HOST_FILE,HOST_WEBCORE,HOST_HIS,HOST_NEWLONG,HOST_CENTER
	};

}
