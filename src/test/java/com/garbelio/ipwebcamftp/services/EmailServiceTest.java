package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import fileworks.rpc.FileManager;
import fileworks.rpc.FileOperations;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TokenCodec;

/** A plug-in binds the e-mail uploader, writes a recording and the subject, and commits: a real SMTP server on loopback receives it. */
@RunWith(RobolectricTestRunner.class)
public class EmailServiceTest {
	GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@Before
	public void start() {
		smtp.start();
		smtp.setUser("cam@example.org", "cam", "secret");
	}

	@After
	public void stop() {
		smtp.stop();
	}

	/** Binds EmailService as a plug-in's connection does and opens the manager a settings token names. */
	FileManager open(String password) throws Exception {
		return Plugin.open(EmailService.class, TokenCodec.encode("[{\"host\":\"127.0.0.1\",\"port\":" + smtp.getSmtp().getPort()
				+ ",\"subject\":\"Camera\",\"user\":\"cam\",\"password\":\"" + password + "\",\"from\":\"cam@example.org\",\"to\":\"me@example.org\",\"tt\":\"email\"}]"));
	}

	static void put(FileManager manager, String name, String option, byte[] data) throws Exception {
		FileOperations file = manager.openOperations(new String[] { name }, 2);
		if (option != null)
			assertTrue(file.setOption(option));
		file.write(data, 0, data.length);
		file.close();
	}

	@Test
	public void recordingIsMailedAsAnAttachmentToTheSetRecipient() throws Exception {
		byte[] clip = new byte[5000];
		for (int i = 0; i < clip.length; i++)
			clip[i] = (byte) (i * 31);
		FileManager mail = open("secret");
		put(mail, "clip.mp4", null, clip);
		put(mail, "s", "subject", "Motion".getBytes());

		assertTrue(mail.isReady());
		MimeMessage got = smtp.getReceivedMessages()[0];
		assertEquals("me@example.org", got.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Motion", got.getSubject());
		MimeMultipart parts = (MimeMultipart) got.getContent();
		assertEquals("clip.mp4", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		assertArrayEquals(clip, parts.getBodyPart(1).getInputStream().readAllBytes());
	}

	@Test
	public void refusedLoginAnswersNotReadyAndSendsNothing() throws Exception {
		FileManager mail = open("wrong");
		put(mail, "clip.mp4", null, new byte[] { 1, 2, 3 });

		assertFalse(mail.isReady());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void messagePartBecomesTheBodyAnEmptySubjectKeepsTheSetOneAndNestedPathsAreRefused() throws Exception {
		FileManager mail = open("secret");
		put(mail, "m", "message", "Someone at the door".getBytes());
		put(mail, "s", "subject", new byte[0]);
		assertNull(mail.openOperations(new String[] { "a", "b.mp4" }, 2));

		assertTrue(mail.isReady());
		MimeMessage got = smtp.getReceivedMessages()[0];
		assertEquals("Camera", got.getSubject());
		MimeMultipart parts = (MimeMultipart) got.getContent();
		assertEquals(1, parts.getCount());
		assertEquals("Someone at the door", parts.getBodyPart(0).getContent());
	}
}
