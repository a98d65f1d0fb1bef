/*
 * Part of the stand-in for the app's HTTP API server: keeps each user's XMPP account on the
 * XMPP server (prosody, stubs/xmpp) in step with the API account, as the real API server does.
 * User name = user_no, password = the account password. Accounts are made by in-band
 * registration (XEP-0077) and passwords changed the same way after logging in, over a plain
 * socket (the stand-in's prosody offers no TLS and allows plain SASL).
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Xmpp {
	private final String host;
	private final int port;
	private final String domain;

	Xmpp(String host, int port, String domain) {
		this.host = host;
		this.port = port;
		this.domain = domain;
	}

	/** Creates the account; fails if it exists or the server refuses. */
	void register(String user, String password) throws IOException {
		try (Session s = new Session()) {
			s.iq("reg", query(user, password));
		}
	}

	/** Logs in with the old password and sets the new one. */
	void changePassword(String user, String oldPassword, String password) throws IOException {
		try (Session s = new Session()) {
			String plain = "\0" + user + "\0" + oldPassword;
			s.send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
					+ Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
			if (!s.await("<success|<failure").startsWith("<success")) {
				throw new IOException("XMPP login refused for " + user);
			}
			s.open();
			s.iq("bind", "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>");
			s.iq("pwd", query(user, password));
		}
	}

	private static String query(String user, String password) {
		return "<query xmlns='jabber:iq:register'><username>" + esc(user) + "</username><password>"
				+ esc(password) + "</password></query>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** One client stream: what is read is kept in a buffer and consumed up to each awaited mark. */
	private class Session implements AutoCloseable {
		private final Socket socket = new Socket();
		private final Reader in;
		private final Writer out;
		private final StringBuilder buf = new StringBuilder();

		Session() throws IOException {
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(10000);
			in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			open();
		}

		void open() throws IOException {
			send("<?xml version='1.0'?><stream:stream to='" + domain
					+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
			await("</stream:features>");
		}

		void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		/** Sends an iq set and fails unless its answer is a result. */
		void iq(String id, String child) throws IOException {
			send("<iq type='set' id='" + id + "'>" + child + "</iq>");
			String reply = await("<iq[^>]*id=['\"]" + id + "['\"][^>]*(/>|>)");
			if (!reply.matches("(?s).*type=['\"]result['\"].*")) {
				throw new IOException("XMPP " + id + " refused: " + reply + buf);
			}
		}

		/** Reads until the pattern shows up; returns the match and drops what came before it. */
		String await(String regex) throws IOException {
			Pattern p = Pattern.compile(regex);
			char[] cbuf = new char[4096];
			while (true) {
				Matcher m = p.matcher(buf);
				if (m.find()) {
					String found = m.group();
					buf.delete(0, m.end());
					return found;
				}
				if (buf.indexOf("</stream:stream>") >= 0 || buf.indexOf("<stream:error") >= 0) {
					throw new IOException("XMPP stream closed: " + buf);
				}
				int n = in.read(cbuf);
				if (n < 0) {
					throw new IOException("XMPP connection closed: " + buf);
				}
				buf.append(cbuf, 0, n);
			}
		}

		@Override
		public void close() throws IOException {
			try {
				send("</stream:stream>");
			} finally {
				socket.close();
			}
		}
	}
}
