// A stand-in for the Usernote server, which cannot be had here. It serves under /usernote/, on ports 80 (http) and
// 443 (https), only the calls that PublishPrototype and UsernoteClient make, with the accounts and projects of
// stubs/usernote.properties; sessions and published prototypes are kept in memory.
// Start it from the project root, as root: java stubs/UsernoteServer.java

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.*;

public class UsernoteServer {

	static final Properties data = new Properties();
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	static final Map<String, List<String>> prototypes = new ConcurrentHashMap<>();
	static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)"), NAME = Pattern.compile(" name=\"([^\"]*)\""),
			FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	public static void main(String[] args) throws Exception {
		try (Reader in = Files.newBufferedReader(Path.of("stubs/usernote.properties"))) {
			data.load(in);
		}
		File p12 = new File("stubs/usernote.p12");
		if (!p12.exists()) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "usernote",
					"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", p12.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(p12, "changeit".toCharArray()), "changeit".toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(80), 0), https)) {
			server.createContext("/usernote/", UsernoteServer::handle);
			server.start();
		}
		System.out.println("Usernote stand-in listening on ports 80 and 443");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), action = path.substring("/usernote/".length());
		Matcher cookie = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		String account = cookie.find() ? sessions.get(cookie.group(1)) : null;
		System.out.println(ex.getRequestMethod() + " " + path + " " + account + " " + ex.getRequestHeaders().getFirst("User-Agent"));
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		StringBuilder answer = new StringBuilder();
		if (action.equals("doLogin.action") || action.equals("api/signin.action")) {
			Map<String, String> form = new HashMap<>();
			for (String field : new String(body, UTF_8).split("&")) {
				String[] pair = field.split("=", 2);
				form.put(URLDecoder.decode(pair[0], UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
			}
			String password = data.getProperty(form.get("username") + ".password");
			if (password != null && password.equals(form.get("password"))) {
				String id = UUID.randomUUID().toString();
				sessions.put(id, form.get("username"));
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/usernote" + (ex instanceof HttpsExchange ? "; Secure" : ""));
				answer.append("Signed in as ").append(form.get("username")).append('\n');
			} else {
				status = 401;
			}
		} else if (account == null) {
			status = 401;
		} else if (action.equals("listProjects.action")) {
			for (String project : data.getProperty(account + ".projects").split(",")) {
				answer.append(project).append('\n');
				for (String prototype : prototypes.getOrDefault(project.split(" ")[0], List.of())) {
					answer.append("  ").append(prototype).append('\n');
				}
			}
		} else if (action.equals("doPublishPrototype.action")) {
			// multipart/form-data: each part's content kept byte for byte as ISO-8859-1 text
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
			Map<String, String> fields = new HashMap<>();
			String fileName = null;
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(part), file = FILENAME.matcher(part);
				if (split < 0 || !name.find()) continue;
				fields.put(name.group(1), part.substring(split + 4, part.length() - 2));
				if (file.find()) fileName = file.group(1).replaceAll("\\\\(.)", "$1");
			}
			String projectId = fields.get("projectId");
			if (("," + data.getProperty(account + ".projects")).contains("," + projectId + " ")) {
				String prototype = fileName + ", " + fields.get("file").length() + " bytes, "
						+ new String(fields.get("bean.description").getBytes(ISO_8859_1), UTF_8);
				prototypes.computeIfAbsent(projectId, id -> new ArrayList<>()).add(prototype);
				answer.append("Published to project ").append(projectId).append(": ").append(prototype).append('\n');
			} else {
				status = 404;
			}
		} else {
			status = 404;
		}
		byte[] out = answer.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
