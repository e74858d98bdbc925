package cn.jalsavel.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * http 连接的 socket：不延迟发送、保持连接，可经代理连接（proxy 为 null 时直连）
 */
public class CustomSocketFactory extends SocketFactory {

	private Proxy proxy;

	public CustomSocketFactory(Proxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public Socket createSocket() throws IOException {
		Socket socket = proxy == null ? new Socket() : new Socket(proxy);
		socket.setTcpNoDelay(true);
		socket.setKeepAlive(true);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = createSocket();
		socket.connect(new InetSocketAddress(host, port));
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		Socket socket = createSocket();
		socket.bind(new InetSocketAddress(localHost, localPort));
		socket.connect(new InetSocketAddress(host, port));
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket socket = createSocket();
		socket.connect(new InetSocketAddress(host, port));
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		Socket socket = createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(address, port));
		return socket;
	}
}
