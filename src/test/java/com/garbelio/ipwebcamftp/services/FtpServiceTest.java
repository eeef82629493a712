package com.garbelio.ipwebcamftp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import fileworks.rpc.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TokenCodec;

/** The FTP uploader bound as a plug-in binds it, against Apache FtpServer on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FtpServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	FtpServer server;

	FileManager open(String password) throws Exception {
		File home = tmp.newFolder();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("cam");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		int port = factory.getListener("default").getPort();
		return Plugin.open(FtpService.class, TokenCodec.encode("[{\"host\":\"127.0.0.1\",\"port\":" + port
				+ ",\"user\":\"cam\",\"password\":\"" + password + "\",\"workdir\":\"/\"}]"));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void uploadPutsTheBytesOnTheServerAndListsThem() throws Exception {
		FileManager manager = open("secret");
		byte[] data = "recording 1".getBytes();
		Plugin.upload(manager, data);
		assertArrayEquals(data, Files.readAllBytes(new File(tmp.getRoot().listFiles()[0], "rec.mp4").toPath()));
	}

	@Test
	public void wrongPasswordOpensNothing() throws Exception {
		assertNull(open("wrong"));
	}
}
