// Stand-in for the kiosk sites' servers: the front page listing API, app.json, the sites' RSS
// feeds and the newspaper images, served over HTTPS on 127.0.0.1 with the certificate kiosk.p12.
package kiosk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KioskServer {
    private static final char[] STORE_PASSWORD = "kiosk-pass".toCharArray();
    // The four names FrontpagesFetcher knows.
    private static final String[] CATEGORIES = {
            "\u03a0\u03bf\u03bb\u03b9\u03c4\u03b9\u03ba\u03ae",
            "\u0391\u03b8\u03bb\u03b7\u03c4\u03b9\u03ba\u03ae",
            "\u039f\u03b9\u03ba\u03bf\u03bd\u03bf\u03bc\u03b9\u03ba\u03ae",
            "\u03a4\u03bf\u03c0\u03b9\u03ba\u03ae" };
    // id, category index, title, region; "lost-page" is listed with an empty thumbnail and
    // "free-press" without a source.
    private static final String[][] PAPERS = {
            {"morning-post", "0", "Morning Post", ""}, {"daily-herald", "0", "Daily Herald", ""},
            {"evening-star", "0", "Evening Star", ""}, {"city-times", "0", "City Times", ""},
            {"the-voice", "0", "The Voice", ""}, {"free-press", "0", "Free Press", ""},
            {"lost-page", "0", "Lost Page", ""},
            {"sport-day", "1", "Sport Day", ""}, {"goal", "1", "Goal", ""},
            {"the-match", "1", "The Match", ""}, {"stadium", "1", "Stadium", ""},
            {"fan-news", "1", "Fan News", ""},
            {"market-news", "2", "Market News", ""}, {"the-capital", "2", "The Capital", ""},
            {"trade-daily", "2", "Trade Daily", ""},
            {"north-echo", "3", "North Echo", "Thessaloniki"}, {"island-voice", "3", "Island Voice", "Crete"},
            {"port-news", "3", "Port News", "Patras"} };
    // Sites with a feed; "site-four" is listed without a sitescreen.
    private static final String[] SITES = {"site-one", "site-two", "site-three", "site-four"};

    private final HttpsServer server;
    private final Set<String> accounts = new HashSet<>();
    public final String base;

    /** Starts the server; users[i] with passwords[i] may read the listing. */
    public KioskServer(String[] users, String[] passwords) throws Exception {
        for (int i = 0; i < users.length; i++) {
            accounts.add(users[i] + ":" + passwords[i]);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes HttpsURLConnection of this JVM trust the server's certificate. */
    public static void trust() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = KioskServer.class.getResourceAsStream("/kiosk/kiosk.p12")) {
            store.load(in, STORE_PASSWORD);
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if (path.equals("/api/")) {
                Matcher date = Pattern.compile("action=listxml&date=(\\d{8})").matcher(String.valueOf(query));
                if (!date.matches()) {
                    send(exchange, 400, "text/plain", new byte[0]);
                } else if (!accounts.contains(credentials(exchange))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"kiosk\"");
                    send(exchange, 401, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/xml; charset=utf-8", listing(date.group(1)).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/app.json")) {
                String json = "{\"android\":{\"adUnit1\":\"kiosk-banner-1\",\"adInter1\":\"kiosk-interstitial-1\","
                        + "\"consentPublisherId\":\"kiosk-publisher-1\"}}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/rss/[a-z-]+\\.xml")) {
                String site = path.substring(5, path.length() - 4);
                send(exchange, 200, "application/rss+xml; charset=" + charset(site).name(), feed(site).getBytes(charset(site)));
            } else if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static String credentials(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return "";
        return new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
    }

    private String listing(String day) {
        if (LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
            return "<frontpages/>";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<frontpages>\n");
        for (String[] paper : PAPERS) {
            String id = paper[0];
            String thumbnail = id.equals("lost-page") ? "" : base + "/gets/" + day + "/" + id + ".png";
            xml.append("<frontpage><title>").append(paper[2]).append("</title>")
                    .append("<category>").append(CATEGORIES[Integer.parseInt(paper[1])]).append("</category>")
                    .append("<thumbnail>").append(thumbnail).append("</thumbnail>")
                    .append("<fullpage>").append(base).append("/get/").append(day).append('/').append(id).append(".png</fullpage>")
                    .append("<webpage>http://www.").append(id).append(".example/").append(day).append("</webpage>")
                    .append(id.equals("free-press") ? "" : "<source>http://www." + id + ".example/</source>");
            if (!paper[3].isEmpty()) {
                xml.append("<region>").append(paper[3]).append("</region>");
            }
            xml.append("</frontpage>\n");
        }
        for (String site : SITES) {
            xml.append("<site>");
            if (!site.equals("site-four")) {
                xml.append("<sitescreen>").append(base).append("/screens/").append(site).append(".png</sitescreen>");
            }
            xml.append("<source>http://www.").append(site).append(".example/</source>")
                    .append("<rss>").append(base).append("/rss/").append(site).append(".xml</rss></site>\n");
        }
        return xml.append("</frontpages>\n").toString();
    }

    // site-two writes its feed in the Greek ISO-8859-7 with Greek titles, the others in UTF-8.
    private static Charset charset(String site) {
        return Charset.forName(site.equals("site-two") ? "ISO-8859-7" : "UTF-8");
    }

    private String feed(String site) {
        DateTimeFormatter rfc822 = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        String story = site.equals("site-two") ? " \u03b5\u03af\u03b4\u03b7\u03c3\u03b7 " : " story ";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + charset(site).name() + "\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(site).append("</title><link>http://www.").append(site).append(".example/</link>")
                .append("<image><url>").append(base).append("/logos/").append(site).append(".png</url></image>\n");
        // Three to five items, a few hours apart, the oldest first.
        int count = 3 + Math.abs(site.hashCode()) % 3;
        for (int i = 1; i <= count; i++) {
            xml.append("<item><title>").append(site).append(story).append(i).append("</title>")
                    .append("<link>http://www.").append(site).append(".example/news/").append(i).append("</link>")
                    .append("<pubDate>").append(rfc822.format(ZonedDateTime.now().minusHours(3L * (count - i)))).append("</pubDate>")
                    .append("<description><![CDATA[<img src=\"").append(base).append("/pictures/").append(site)
                    .append('-').append(i).append("-300x200.png\"/><p>News story ").append(i).append(" of ")
                    .append(site).append(".</p>]]></description></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    // A small image of one colour, picked by the file name.
    private static byte[] png(String name) throws IOException {
        int[] pixels = new int[50 * 60];
        Arrays.fill(pixels, name.hashCode());
        BufferedImage image = new BufferedImage(50, 60, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 50, 60, pixels, 0, 50);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
