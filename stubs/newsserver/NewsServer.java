/*
 * Stand-in for the app's news server, which can't be had here: a small working replacement,
 * JDK only. It answers the app's requests (/{language}/xml_h/home.php, top.php, rss.php, news.php,
 * stream_active.php) from one XML data file per language segment (data/sq.xml, en-new.xml,
 * sr-new.xml), and serves the photos of its data folder under /photos/.
 *
 * Alone:      java stubs/newsserver/NewsServer.java PORT DATA_FOLDER
 * In-process: NewsServer.start(port, dataFolder)
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsServer {

    private final HttpServer server;
    private final File dataFolder;

    private NewsServer(HttpServer server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public static void main(String[] args) throws IOException {
        NewsServer newsServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("News server on http://127.0.0.1:" + newsServer.port() + "/");
    }

    public static NewsServer start(int port, File dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        NewsServer newsServer = new NewsServer(server, dataFolder);
        server.createContext("/", newsServer::handle);
        server.start();
        return newsServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/photos/")) {
                File photo = new File(dataFolder, new File(path).getName());
                send(exchange, photo.isFile() ? 200 : 404, "image/png",
                        photo.isFile() ? Files.readAllBytes(photo.toPath()) : new byte[0]);
                return;
            }
            String[] parts = path.split("/");
            File data = new File(dataFolder, (parts.length == 4 ? parts[1] : "") + ".xml");
            if (parts.length != 4 || !parts[2].equals("xml_h") || !data.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String photoBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";
            String body = answer(parts[3], query, load(data), photoBase);
            if (body == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/xml; charset=utf-8",
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String page, Map<String, String> query, Data data, String photoBase) {
        switch (page) {
            case "home.php":
                return items(home(data.articles), photoBase, true);
            case "top.php":
                return items(newest(data.articles, query.get("ID"), null, 1), photoBase, false);
            case "rss.php":
                return items(newest(data.articles, query.get("ID"), query.get("NotId"),
                        Integer.parseInt(query.getOrDefault("Counter", "20"))), photoBase, false);
            case "news.php":
                for (Article article : data.articles) {
                    if (article.get("NewsID").equals(query.get("ID"))) {
                        return "<Items><Item>" + fields(article, photoBase,
                                "NewsID", "Title", "SubTitle", "Content", "Photo", "DateTime", "Cat") + "</Item></Items>";
                    }
                }
                return "<Items></Items>";
            case "stream_active.php":
                return "<Stream><Active>" + ("1".equals(data.channels.get(query.get("ID"))) ? "1" : "0") + "</Active></Stream>";
            default:
                return null;
        }
    }

    /** The 5 newest, then the rest by category (newest category first), then Last, then Rec. */
    static List<Article> home(List<Article> articles) {
        List<Article> plain = new ArrayList<>();
        List<Article> last = new ArrayList<>();
        List<Article> recommended = new ArrayList<>();
        for (Article article : byDate(articles)) {
            if (article.flag("Last")) last.add(article);
            else if (article.flag("Rec")) recommended.add(article);
            else plain.add(article);
        }
        List<Article> home = new ArrayList<>(plain.subList(0, Math.min(5, plain.size())));
        Map<String, List<Article>> groups = new LinkedHashMap<>();
        for (Article article : plain.subList(home.size(), plain.size())) {
            groups.computeIfAbsent(article.get("Cat"), cat -> new ArrayList<>()).add(article);
        }
        groups.values().forEach(home::addAll);
        home.addAll(last);
        home.addAll(recommended);
        return home;
    }

    static List<Article> newest(List<Article> articles, String category, String notId, int counter) {
        return byDate(articles).stream()
                .filter(article -> article.get("Cat").equals(category) && !article.get("NewsID").equals(notId))
                .limit(counter)
                .collect(Collectors.toList());
    }

    private static List<Article> byDate(List<Article> articles) {
        List<Article> sorted = new ArrayList<>(articles);
        sorted.sort(Comparator.comparing((Article article) -> article.get("DateTime")).reversed());
        return sorted;
    }

    private static String items(List<Article> articles, String photoBase, boolean flags) {
        StringBuilder xml = new StringBuilder("<Items>");
        for (Article article : articles) {
            xml.append("<Item>").append(fields(article, photoBase, "NewsID", "Photo", "Title", "DateTime", "Cat"));
            if (flags && article.flag("Last")) xml.append("<Last/>");
            if (flags && article.flag("Rec")) xml.append("<Rec/>");
            xml.append("</Item>\n");
        }
        return xml.append("</Items>").toString();
    }

    private static String fields(Article article, String photoBase, String... names) {
        StringBuilder xml = new StringBuilder();
        for (String name : names) {
            String value = name.equals("Photo") ? photoBase + article.get(name) : article.get(name);
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Read anew on each request, so an edit of the data file shows at once. */
    private static Data load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        Data data = new Data();
        NodeList articles = root.getElementsByTagName("Article");
        for (int i = 0; i < articles.getLength(); i++) {
            data.articles.add(new Article((Element) articles.item(i)));
        }
        NodeList channels = root.getElementsByTagName("Channel");
        for (int i = 0; i < channels.getLength(); i++) {
            Element channel = (Element) channels.item(i);
            data.channels.put(channel.getAttribute("ID"), channel.getAttribute("Active"));
        }
        return data;
    }

    private static class Data {
        final List<Article> articles = new ArrayList<>();
        final Map<String, String> channels = new HashMap<>();
    }

    /** One article of the data file: its attributes, and its Title, SubTitle and Content elements. */
    static class Article {
        private final Element element;

        Article(Element element) {
            this.element = element;
        }

        String get(String name) {
            if (element.hasAttribute(name)) return element.getAttribute(name);
            NodeList children = element.getElementsByTagName(name);
            return children.getLength() > 0 ? children.item(0).getTextContent() : "";
        }

        boolean flag(String name) {
            return "1".equals(element.getAttribute(name));
        }
    }
}
