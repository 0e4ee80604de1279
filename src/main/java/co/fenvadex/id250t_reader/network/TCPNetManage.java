/*
 * Fetches a URL with GET and returns the body as trimmed UTF-8 text, turning every failure into an
 * empty string. Timeouts and the replacement domain live in fields, so setTcpUtilTime and
 * setNetworkDomain must run before getConnect to affect it. The open connection is held in a field
 * only while a request runs, and getConnect always releases it through disConnect.
 */
package co.fenvadex.id250t_reader.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET of a page as text. The system property id250t.network.domain (for example
 * "http://127.0.0.1:8080"), when set, takes the place of each URL's scheme and host.
 */
public class TCPNetManage {
    public static final String DOMAIN_PROPERTY = "id250t.network.domain";
    private int connectTimeout = 60000;
    private int readTimeout = 60000;
    private String domain = "";
    private HttpURLConnection connection;

    /** Connect, read and whole-request limits in seconds; the request stops at the read limit. */
    public void setTcpUtilTime(int connect, int read, int all) {
        connectTimeout = connect * 1000;
        // The read limit is the smaller of read and all: for example, 30 and 20 seconds give 20000
        // ms.
        readTimeout = Math.min(read, all) * 1000;
    }

    public void setNetworkDomain() {
        // Read once here, so a later change to the property has no effect until this is called
        // again.
        domain = System.getProperty(DOMAIN_PROPERTY, "");
    }

    /** The page's body, or "" when it cannot be had. */
    public String getConnect(String url) {
        try {
            if (!domain.isEmpty()) {
                URL given = new URL(url);
                // getFile keeps the path and query, so only the scheme, host and port are
                // replaced.
                url = domain + given.getFile();
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            connection = con;
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);
            con.setRequestMethod("GET");
            // Any status other than 200 gives an empty string, and the body is not read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toString(StandardCharsets.UTF_8.name()).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            disConnect();
        }
    }

    public void disConnect() {
        HttpURLConnection con = connection;
        // The field is cleared first, so a second call finds nothing and does nothing.
        connection = null;
        if (con != null) con.disconnect();
    }
}
