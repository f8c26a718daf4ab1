/*
 * Starts the server program in stubs once for the whole class, in its own JVM with its output
 * shared with the tests. Then runs `PublishPrototype` and `TestUsernoteClient` end to end, and
 * checks through `UsernoteClient` what they left on the server. The tests share that server's
 * memory for the whole run, so a prototype published in one test stays listed in the project list
 * seen by the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.synezo.usernoteclient.TestUsernoteClient;
import com.synezo.usernoteclient.UsernoteClient;

// Runs both programs against the Usernote stand-in (stubs/UsernoteServer.java), which needs ports 80 and 443
public class UsernoteJobsTest {

	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UsernoteServer.java").inheritIO().start();
		// Tries once, then every 100 ms after each failure, and rethrows the connection error
		// after 601 failed tries, about a minute.
		for (int tries = 0;; tries++) {
			// port 443 opens after port 80
			try (Socket socket = new Socket("localhost", 443)) {
				break;
			} catch (Exception e) {
				if (tries == 600) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	@Test
	public void publishPrototypeUploadsTheFile() throws Exception {
		File prototype = new File("d:\\temp\\datamaster_example.vp");
		Files.writeString(prototype.toPath(), "a prototype");
		// Must be set before the first https connection in this JVM, because the default SSL
		// context reads them only once. The trust store is the key file the server program creates
		// on its first start.
		System.setProperty("javax.net.ssl.trustStore", "stubs/usernote.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		try {
			PublishPrototype.main(new String[0]);
		} finally {
			prototype.delete();
		}
		UsernoteClient.initialize("http://localhost/usernote", "test");
		// A fresh client with its own cookies signs in and reads the list, which must now show the
		// uploaded file. 11 bytes is the length of "a prototype".
		assertEquals(200, UsernoteClient.getInstance().doSignIn("tester5", "<password>").getStatus());
		assertTrue(UsernoteClient.getInstance().getProjectList().getResponse().contains("469 Datamaster\n"
				+ "  d:\\temp\\datamaster_example.vp, 11 bytes, \u00c3\u00a1\u00c3\u00a9\u00c3\u00ad\u00c3\u00b3\u00c3\u00ba \u00c3\u00b1 laksdjflkasjdf"));
	}

	@Test
	public void testUsernoteClientPrintsTheProjects() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is written as UTF-8 and decoded the same way below, so non-ASCII project text
		// survives. System.out is put back even if the program throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestUsernoteClient.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("470 Web shop\n471 Mobile app\n") && text.contains("status=200"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		UsernoteClient.initialize("http://localhost/usernote", "test");
		// A refused sign-in leaves no session cookie, so the list call that follows is refused as
		// well.
		assertEquals(401, UsernoteClient.getInstance().doSignIn("tester@example.com", "wrong").getStatus());
		assertEquals(401, UsernoteClient.getInstance().getProjectList().getStatus());
	}
}
