/*
 * Logs in to a local usernote server, lists its projects and uploads a prototype file, all through
 * one HttpClient whose cookie store carries cookies set by the login to the later requests. The
 * TLS context and socket registry are built first, then the client. The three requests then run in
 * order: a form login over https, a project list over http and a multipart publish over http. Each
 * response is printed, and the connection manager is shut down at the end.
 */
import com.synezo.usernoteclient.NonSecureCookieStore;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PublishPrototype {

	public static void main(String[] args) throws ClientProtocolException,
			IOException, NoSuchAlgorithmException, UnrecoverableKeyException,
			KeyStoreException, KeyManagementException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		
		// Initialized keystore for test environment
		kmf.init(null,null);
		KeyManager[] keyManagers = kmf.getKeyManagers();

		// Initialize trust manager for test environment
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory use the JVM's default trust store, so the server
		// certificate must chain to a CA trusted there or the https login fails with an SSL
		// exception.
		tmf.init((KeyStore)null);
		
		// Create and initialize SSLContext Object
		TrustManager[] tm = tmf.getTrustManagers();
		SSLContext sslContext = SSLContext.getInstance("TLS");
	    sslContext.init(keyManagers, tm, null);

	    PlainConnectionSocketFactory sf = new PlainConnectionSocketFactory();
	    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);
	    // Maps URL schemes to socket factories, so one client can serve both the https login and
	    // the plain http calls that follow.
	    Registry<ConnectionSocketFactory> r = RegistryBuilder.<ConnectionSocketFactory>create()
	            .register("http", sf )
	            .register("https", sslsf )
	            .build();

	    // This manager holds a single connection, so the requests run one after another and each
	    // response body must be read or consumed before the next request can use the connection.
	    HttpClientConnectionManager cm = new BasicHttpClientConnectionManager(r);
	    // The netscape cookie spec governs how Set-Cookie headers are parsed and matched to later
	    // requests.
	    RequestConfig requestConfig = RequestConfig.custom().setCookieSpec("netscape").build();
		// NonSecureCookieStore keeps copies with only name, value, domain and path, so cookies
		// from the https login are also sent on the http requests below.
		CloseableHttpClient httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).
				setConnectionManager( cm ).setDefaultCookieStore(new NonSecureCookieStore()).build();

		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
        nvps.add(new BasicNameValuePair("username", "tester5"));
        nvps.add(new BasicNameValuePair("password", "<password>"));
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nvps, "UTF-8");
        
		HttpPost httppost = new HttpPost( "https://localhost/usernote/doLogin.action" );
		httppost.setEntity( ent );
		HttpResponse response = httpclient.execute( httppost );
		System.out.println( response );
		// Consuming the entity frees the manager's one connection for the next request.
		EntityUtils.consume( response.getEntity() );
		
		// Fetch projects
		HttpGet projectListGet = new HttpGet( "http://localhost/usernote/listProjects.action" );
		HttpResponse response2 = httpclient.execute(projectListGet);
		// Reading the whole body into a string also frees the connection before the publish
		// request.
		System.out.println(EntityUtils.toString(response2.getEntity()));
		System.out.println( response2);
		
		HttpPost publishPost = new HttpPost( "http://localhost/usernote/doPublishPrototype.action" );
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		//UTF-8 encoding
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
	    
		// Add fields
		builder.addPart("projectId",
				new StringBody("469", contentType));
		// Sent as a UTF-8 text part, so the non-ASCII characters reach the server as UTF-8 bytes.
		builder.addPart("bean.description",
				new StringBody("\u00c3\u00a1\u00c3\u00a9\u00c3\u00ad\u00c3\u00b3\u00c3\u00ba \u00c3\u00b1 laksdjflkasjdf",
						contentType));
		//Add File
		FileBody fileBody = new FileBody(new File("d:\\temp\\datamaster_example.vp"));
		// FileBody opens the file only when the body is written, so a missing file shows up as an
		// IOException from the execute call below, not here.
		builder.addPart("file", fileBody);
		
	    publishPost.setEntity(builder.build());
		
		HttpResponse response3 = httpclient.execute( publishPost );
		System.out.println( response3);
		
		// shut down the connection manager to ensure
		// immediate deallocation of all system resources
		cm.shutdown();
	}
}
