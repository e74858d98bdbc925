package cn.jalsavel.cs.email;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 通过SMTP发送邮件（支持SSL、登录验证、抄送、密送和附件）
 */
public class EmailSendding {

	private static final String CRLF = "\r\n";

	private static final int TIMEOUT = 30000;

	/**
	 * 发送邮件，失败时抛出异常，异常信息为服务器的应答
	 * @param info 邮件信息
	 * @throws Exception
	 */
	public static void sendMail(EmailInfo info) throws Exception {
		int port = 0;
		try {
			port = Integer.parseInt(info.getSmtpPort());
		} catch (NumberFormatException e) {
		}
		if (port < 1) {
			port = info.isSsl() ? 465 : 25;
		}
		Socket socket = info.isSsl() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
		try {
			if (socket instanceof SSLSocket) {
				SSLParameters params = ((SSLSocket) socket).getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) socket).setSSLParameters(params);
			}
			socket.connect(new InetSocketAddress(info.getSmtpHost(), port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();

			readReply(in, 220);
			command(out, in, "EHLO " + getLocalName(), 250);
			if (info.isAuth()) {
				command(out, in, "AUTH LOGIN", 334);
				command(out, in, encode(info.getUserName()), 334);
				command(out, in, encode(info.getPassword()), 235);
			}
			command(out, in, "MAIL FROM:<" + info.getFromAddress() + ">", 250);
			List<String> recipients = new ArrayList<String>();
			addAll(recipients, info.getToAddress());
			addAll(recipients, info.getCcAddress());
			addAll(recipients, info.getBccAddress());
			for (String address : recipients) {
				command(out, in, "RCPT TO:<" + address + ">", 250);
			}
			command(out, in, "DATA", 354);
			write(out, buildMessage(info));
			command(out, in, ".", 250);
			command(out, in, "QUIT", 221);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 组装邮件内容：正文为html，附件用base64编码
	 */
	private static String buildMessage(EmailInfo info) throws IOException {
		String boundary = "----=_Part_" + System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		String from = "<" + info.getFromAddress() + ">";
		if (info.getFromName() != null && info.getFromName().length() > 0) {
			from = encodeWord(info.getFromName()) + " " + from;
		}
		sb.append("From: ").append(from).append(CRLF);
		appendAddress(sb, "To", info.getToAddress());
		appendAddress(sb, "Cc", info.getCcAddress());
		sb.append("Subject: ").append(encodeWord(info.getSubject() == null ? "" : info.getSubject())).append(CRLF);
		sb.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append(CRLF);
		sb.append("MIME-Version: 1.0").append(CRLF);
		sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"").append(CRLF);
		sb.append(CRLF);

		sb.append("--").append(boundary).append(CRLF);
		sb.append("Content-Type: text/html; charset=UTF-8").append(CRLF);
		sb.append("Content-Transfer-Encoding: base64").append(CRLF).append(CRLF);
		String content = info.getContent() == null ? "" : info.getContent();
		sb.append(wrap(Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)))).append(CRLF);

		String[] files = info.getAttachFileNames();
		if (files != null) {
			for (String fileName : files) {
				if (fileName == null || fileName.length() == 0) {
					continue;
				}
				File file = new File(fileName);
				String name = encodeWord(file.getName());
				sb.append("--").append(boundary).append(CRLF);
				sb.append("Content-Type: application/octet-stream; name=\"").append(name).append("\"").append(CRLF);
				sb.append("Content-Transfer-Encoding: base64").append(CRLF);
				sb.append("Content-Disposition: attachment; filename=\"").append(name).append("\"").append(CRLF).append(CRLF);
				sb.append(wrap(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())))).append(CRLF);
			}
		}
		sb.append("--").append(boundary).append("--").append(CRLF);
		return sb.toString();
	}

	private static void appendAddress(StringBuilder sb, String name, List<String> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			return;
		}
		sb.append(name).append(": ");
		for (int i = 0; i < addresses.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("<").append(addresses.get(i)).append(">");
		}
		sb.append(CRLF);
	}

	private static void addAll(List<String> list, List<String> addresses) {
		if (addresses == null) {
			return;
		}
		for (String address : addresses) {
			if (address != null && address.trim().length() > 0) {
				list.add(address.trim());
			}
		}
	}

	private static String encode(String value) {
		return Base64.getEncoder().encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
	}

	private static String encodeWord(String value) {
		return "=?UTF-8?B?" + encode(value) + "?=";
	}

	/** base64 每行76个字符 */
	private static String wrap(String base64) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < base64.length(); i += 76) {
			if (i > 0) {
				sb.append(CRLF);
			}
			sb.append(base64, i, Math.min(base64.length(), i + 76));
		}
		return sb.toString();
	}

	private static String getLocalName() {
		try {
			return java.net.InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static void command(OutputStream out, BufferedReader in, String command, int expect) throws IOException {
		write(out, command + CRLF);
		readReply(in, expect);
	}

	/**
	 * 读取服务器应答（多行应答以"nnn-"开头），应答码不符时抛出异常
	 */
	private static void readReply(BufferedReader in, int expect) throws IOException {
		String line;
		StringBuilder reply = new StringBuilder();
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException(reply.length() > 0 ? reply.toString() : "SMTP connection closed");
			}
			reply.append(line).append(" ");
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(expect))) {
			throw new IOException(reply.toString().trim());
		}
	}
}
