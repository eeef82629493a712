/*
 * Builds a multipart/mixed email and sends it over SMTP with Apache Commons Net. The caller sets
 * the login, addresses, subject and body fields and adds attachments before calling send. send
 * connects using the chosen security mode, then authenticates with AUTH PLAIN, names the sender
 * and each recipient. It writes the headers, a base64 text part and one base64 part per
 * attachment, each opened by the random boundary made in the constructor. encodeHeader turns
 * attachment names into UTF-8 encoded words, and writeBase64Stream streams every part body.
 */
package email;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.net.ssl.SSLException;
import javax.security.auth.login.LoginException;

import org.apache.commons.net.smtp.AuthenticatingSMTPClient;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

public final class EmailMessage
{
	private final static String HEADER_CONTENT_TYPE = "Content-Type";
	private final static String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

	// email login and addresses
	public String username;
	/**
	 * Sent with AUTH PLAIN during send.
	 */
	public String password;
	public String fromAddress;
	/**
	 * Comma-separated list; send strips leading spaces from each address, but the raw string is
	 * used for the To header.
	 */
	public String recipients;
	// email content
	public String subject = "";
	public String body = "";
	// server connection
	public String host;
	public int port;
	/**
	 * 1 selects implicit TLS from connect, 2 upgrades with STARTTLS after EHLO, and any other
	 * value stays plain.
	 */
	public int securityMode;

	/**
	 * Starts as "_"; the constructor appends random hex to make the part delimiter unlikely to
	 * appear in content.
	 */
	public String boundary = "_";
	/**
	 * Raw list of Attachment objects; send skips null entries.
	 */
	public ArrayList attachments = new ArrayList();

	public EmailMessage(final String host, final int port, final int securityMode)
	{
		super();
		this.securityMode = securityMode;
		this.port = port;
		this.host = host;
		Random random = new Random();
		int i;
		// Each random int adds 1 to 8 hex digits, e.g. -1 adds "ffffffff", so the suffix holds 6
		// to 41 characters.
		for(i = 0; i < 5; ++i)
		{
			this.boundary += Integer.toHexString(random.nextInt());
		}
	}

	public final String getBoundary()
	{
		return "----=MULTIPART_BOUNDARY_" + "mixed" + this.boundary;
	}

	/**
	 * Writes a delimiter line "--" plus the boundary; the closing delimiter used after the last
	 * part gets a trailing "--".
	 */
	public final void writeBoundary(Writer writer, boolean last) throws IOException
	{
		writer.write("--");
		writer.write(this.getBoundary());
		if(last)
		{
			writer.write("--");
		}
		writer.write("\n");
	}

    /**
     * Produces an RFC 2047 "B" encoded word from the header's UTF-8 bytes; empty input gives
     * "=?UTF-8?B??=".
     */
    public final String encodeHeader(final String header)
	{
		byte[] utf = new byte[0];
		try {
			utf = header.getBytes("UTF-8");
		} catch (IOException e) {
			// Swallow error
		}
		char[] encoded;
		if (utf != null && utf.length != 0) {
			Base64Encoder encoder = new Base64Encoder(0, Base64Encoder.LINE_SEPARATOR);
			// output length rounded up to a multiple of 4
			long length = utf.length * 4 / 3;
			long remainder = length % 4L;
			if (remainder != 0L) {
				length += 4L - remainder;
			}
			if (length > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("Input array too big, output array would be bigger than Integer.MAX_VALUE=2147483647");
			}
			int size = (int) length;
			encoded = new char[size];
			// The encoder writes straight into encoded; if it swapped in its own buffer,
			// readResults copies the output back.
			encoder.buffer = encoded;
			encoder.position = 0;
			encoder.readPosition = 0;
			encoder.encode(utf, utf.length);
			// The second call, with -1, ends the input so the last partial 3-byte group is padded
			// and emitted.
			encoder.encode(utf, -1);
			if (encoder.buffer != encoded) {
				encoder.readResults(encoded, size);
			}
		} else {
			encoded = new char[0];
		}
		return "=?UTF-8?B?" + new String(encoded) + "?=";
	}

	/**
	 * Steps run in protocol order: connect, hello, optional STARTTLS, login, sender, each
	 * recipient, then data. The finally block always logs out and disconnects, and errors there
	 * are ignored.
	 */
	public final void send() throws IOException, LoginException
	{
		AuthenticatingSMTPClient smtp = null;
		try {
			if(this.securityMode == 1)
			{
				// The "TLS", true form negotiates TLS as soon as the socket connects.
				smtp = new AuthenticatingSMTPClient("TLS", true);
			}
			else
			{
				smtp = new AuthenticatingSMTPClient();
			}
			// Applied when the client opens its socket streams.
			smtp.setDefaultTimeout(10000);
			smtp.connect(this.host, this.port);
			// Sends EHLO; STARTTLS and AUTH are only offered after it.
			smtp.elogin();
			if(this.securityMode == 2) // "STARTTLS"
			{
				Log.v("EmailMessage", "STARTTLS");
				if(!smtp.execTLS())
					throw new IOException("STARTTLS was not accepted " + smtp.getReplyCode() + smtp.getReplyString());
			}
			Log.v("EmailMessage", "Login");
			boolean bLoginRes = false;
			try
			{
				bLoginRes = smtp.auth(AuthenticatingSMTPClient.AUTH_METHOD.PLAIN, this.username, this.password);
			}
			catch(SocketTimeoutException exAuth)
			{
				// a timeout counts as a failed login
				Log.e("EmailMessage", "auth", exAuth);
			}
			if(!bLoginRes)
				throw new LoginException("Login failed: " + smtp.getReplyCode() + smtp.getReplyString());
			Log.v("EmailMessage", "Sender");
			boolean bSenderRes = false;
			try
			{
				bSenderRes = smtp.setSender(this.fromAddress);
			}
			catch(SocketTimeoutException exSender)
			{
				// a timeout counts as a rejected sender
				Log.e("EmailMessage", "sender", exSender);
			}
			if(!bSenderRes)
				throw new LoginException("Source email rejected: " + smtp.getReplyCode() + smtp.getReplyString());
			// Leading spaces are removed one by one, e.g. " bob@x" becomes "bob@x"; tabs and
			// trailing spaces stay.
			String[] addresses = this.recipients.split(",");
			int count = addresses.length;
			Log.v("EmailMessage", "Recipient");
			for(int index = 0; index < count; ++index) {
				String address;
				for(address = addresses[index]; address.startsWith(" "); address = address.substring(1)) {
				}
				addresses[index] = address;
				if(!smtp.addRecipient(address))
					throw new IOException("Target email rejected: " + smtp.getReplyCode() + smtp.getReplyString());
			}
			Writer w;
			// A null writer means the server refused DATA, which leads to the throw below.
			if((w = smtp.sendMessageData()) != null)
			{
				// The subject goes into the header without encodeHeader, unlike attachment names.
				SimpleSMTPHeader size = new SimpleSMTPHeader(this.fromAddress, this.recipients, this.subject);

				size.addHeaderField("MIME-Version", "1.0");
				size.addHeaderField(HEADER_CONTENT_TYPE, "multipart/mixed;\n\tboundary=\"" + this.getBoundary() + "\"");
				w.write(size.toString());
				w.write("\n");
				// The first part is the body text, as base64 of its UTF-8 bytes.
				this.writeBoundary(w, false);
				w.write(HEADER_CONTENT_TYPE+": text/plain; charset=utf-8"+'\n'+HEADER_CONTENT_TRANSFER_ENCODING+": base64"+'\n');
				w.write('\n');
				this.writeBase64Stream(w, new ByteArrayInputStream(this.body.getBytes("UTF-8")));
				w.write('\n');
				w.write('\n');
				Iterator attachmentIterator = this.attachments.iterator();
				while(attachmentIterator.hasNext()) {
					Attachment attachment = (Attachment)attachmentIterator.next();
					if(attachment != null) {
						this.writeBoundary(w, false);
						// The same encoded name goes into both filename and name parameters.
						String fileName = this.encodeHeader(Attachment.getName(attachment));
						w.write("Content-Disposition: attachment;\n\tfilename=\"" + fileName + "\"\nContent-Transfer-Encoding: base64\nContent-Type: application/octet-stream;\n\tname=\"" + fileName + "\"\n\n");
						// Attachment streams are read to the end but not closed here.
						this.writeBase64Stream(w, Attachment.getStream(attachment));
					}
				}
				this.writeBoundary(w, true);
				// Closing the writer ends DATA; completePendingCommand then reads the server's
				// final reply.
				w.close();
				if(smtp.completePendingCommand())
					return;
				throw new IOException("Failure to send the email " + smtp.getReplyCode() + smtp.getReplyString());
			}
			throw new IOException("Failure to send the email " + smtp.getReplyCode() + smtp.getReplyString());
		}
		catch(SSLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		catch (NoSuchAlgorithmException e) {
			Log.wtf("EmailMessage", e);
			throw new IOException(e.getMessage());
		} catch (InvalidKeyException e) {
			Log.wtf("EmailMessage", e);
			throw new IOException(e.getMessage());
		} catch (SocketException e) {
			Log.wtf("EmailMessage", e);
			throw new IOException(e.getMessage());
		} catch (InvalidKeySpecException e) {
			Log.wtf("EmailMessage", e);
			throw new IOException(e.getMessage());
		} finally {
			if (smtp != null) {
				try { smtp.logout(); } catch (IOException ignored) {} catch (RuntimeException ignored) {}
				try { smtp.disconnect(); } catch (IOException ignored) {} catch (RuntimeException ignored) {}
			}
		}
	}

	/**
	 * Writes base64 in lines of 76 characters separated by "\n". Input is treated as ended once
	 * read returns -1. The stream is not closed here.
	 */
	public final void writeBase64Stream(final Writer writer, final InputStream stream) throws IOException
	{
		Base64Encoder encoder = new Base64Encoder(76, "\n".toCharArray());
		byte[] array = new byte[8192];
		char[] entry = new char[8192];
		while (true)
		{
			int read = stream.read(array);
			boolean eof = read < 0;
			// a negative count flushes
			encoder.encode(array, read);
			while (true)
			{
				// Drains the encoder in chunks of up to 8192 chars; a count of 0 or less ends this
				// drain.
				int source = encoder.readResults(entry, 8192);
				if (source < 0) {
					break;
				}
				writer.write(entry, 0, source);
				if (source == 0) {
					break;
				}
			}
			// The -1 read was already passed on as the flush, so nothing more is left to encode.
			if (eof) {
				break;
			}
		}
	}

	/**
	 * Only stores the stream and name, which are read during send; returns this so calls can be
	 * chained.
	 */
	public final EmailMessage addAttachment(final InputStream stream, final String name) {
		this.attachments.add(new Attachment(stream, name));
		return this;
	}

	/**
	 * Pairs an attachment stream with the file name that send encodes into its part headers.
	 */
	public final class Attachment
	{
		public final InputStream stream;
		public final String name;
		public Attachment(final InputStream stream, final String name)
		{
			super();
			this.stream = stream;
			this.name = name;
		}

		public static String getName(final Attachment attachment)
		{
			return attachment.name;
		}

		public static InputStream getStream(final Attachment attachment)
		{
			return attachment.stream;
		}
	}
}
