package com.beldarel.store;

import com.beldarel.snrs.bbk.build.BBKBuildStreamV1;
import com.beldarel.snrs.bbk.build.BBKBuilder;
import com.beldarel.snrs.bbk.genuine.BookGenuineValidator;
import com.beldarel.snrs.bbk.struct.ChapterBasicInfo;
import com.beldarel.snrs.bbk.struct.ChapterDataStruct;
import com.beldarel.snrs.bbk.struct.ChapterMetaStruct;
import com.beldarel.snrs.bbk.struct.PayStatus;
import com.beldarel.snrs.bbk.struct.PayType;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the book store that OnlineConfiguration.EndPoints names: a small HTTP server on
 * 127.0.0.1 (an ephemeral port) that answers every endpoint the app calls from the data files in
 * stubs/store. Book packages are built on request with the app's own BBKBuilder; chapters of free
 * books carry the free-book mark, those of paid books the requesting uid. A book or category that
 * the store does not hold gets an error answer.
 */
public class BookStoreServer {

    public static final String BaseUrlProperty = "bbreader.store.url";
    public static final String StaticUrlProperty = "bbreader.store.static.url";
    /** Errcode of an answer about a book or category that the store does not hold (the app has no code of its own for it). */
    public static final int NotHeldErrcode = 404;

    private static BookStoreServer instance;

    private final File dataDir;
    private final String root;
    private final List<String[]> tiles;
    private final List<String[]> books;
    private final Map<String, String> chapterNames = new HashMap<String, String>();
    private final List<String[]> tags;
    private final Properties upgrade = new Properties();

    /**
     * Starts the server once per JVM and points the app at it through the system properties that
     * OnlineConfiguration.EndPoints reads; call it before that class is first loaded.
     */
    public static synchronized void ensureStarted() throws IOException {
        if (instance == null) {
            instance = new BookStoreServer(new File("stubs/store"));
            System.setProperty(BaseUrlProperty, instance.root + "/snrs");
            System.setProperty(StaticUrlProperty, instance.root);
        }
    }

    /** The upgrade offer read from upgrade.properties; a caller may change it while the server runs. */
    public static Properties upgradeOffer() {
        return instance.upgrade;
    }

    private BookStoreServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        tiles = readLines("tiles.txt");
        books = readLines("books.txt");
        for (String[] line : readLines("chapters.txt")) {
            chapterNames.put(line[0] + "/" + line[1], line[2]);
        }
        tags = readLines("tags.txt");
        FileInputStream in = new FileInputStream(new File(dataDir, "upgrade.properties"));
        try {
            upgrade.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "book-store");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private List<String[]> readLines(String name) throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line.split("\\|", -1));
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/publish/book_covers/")) {
                sendFile(exchange, new File(new File(dataDir, "covers"), endpoint));
            } else if (path.equals("/snrs/download/" + upgrade.getProperty("apk"))) {
                sendFile(exchange, new File(dataDir, endpoint));
            } else if (endpoint.equals("querytiles.proc")) {
                List<Object> list = new ArrayList<Object>();
                for (String[] t : tiles) {
                    list.add(map("Id", t[0], "Name", t[1], "type_id", Integer.parseInt(t[2]), "Description", t[3],
                            "Weight", Integer.parseInt(t[4])));
                }
                sendJson(exchange, envelope(0, 0, map("MarketClassEntities", list)));
            } else if (endpoint.equals("querytilebooks.proc")) {
                find(tiles, q.get("mcid"));
                List<String[]> found = new ArrayList<String[]>();
                for (String[] b : books) {
                    if (b[1].equals(q.get("mcid"))) {
                        found.add(b);
                    }
                }
                sendBooks(exchange, found, q);
            } else if (endpoint.equals("suggests.proc")) {
                List<String[]> found = new ArrayList<String[]>(books);
                found.sort(Comparator.comparing((String[] b) -> Integer.parseInt(b[8])).reversed());
                sendBooks(exchange, found, q);
            } else if (endpoint.equals("search.proc")) {
                String[] words = q.getOrDefault("keywords", "").trim().toLowerCase().split("\\s+");
                List<String[]> found = new ArrayList<String[]>();
                for (String[] b : books) {
                    String text = (b[2] + " " + b[3] + " " + b[4]).toLowerCase();
                    boolean all = !words[0].isEmpty();
                    for (String word : words) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        found.add(b);
                    }
                }
                sendBooks(exchange, found, q);
            } else if (endpoint.equals("bookinfo.proc")) {
                String[] b = book(q.get("bookid"));
                int total = Integer.parseInt(b[9]);
                List<Object> newest = new ArrayList<Object>();
                for (int i = total; i > 0 && i > total - 3; i--) {
                    newest.add(map("ChapterIndex", i, "ChapterName", chapterName(b, i)));
                }
                sendJson(exchange, envelope(0, 0, map("TotalChapters", total, "LastNewestChapters", newest)));
            } else if (endpoint.equals("querysimplechapters.proc")) {
                String[] b = book(q.get("bookid"));
                List<Object> chapters = new ArrayList<Object>();
                for (int i = Math.max(1, Integer.parseInt(q.get("from"))); i <= Integer.parseInt(b[9]); i++) {
                    chapters.add(map("ChapterIndex", i, "ChapterName", chapterName(b, i)));
                }
                sendJson(exchange, envelope(0, 0, map("Chapters", chapters)));
            } else if (endpoint.equals("bookpartial.proc")) {
                String[] b = book(q.get("bookid"));
                int begin = Math.max(1, Integer.parseInt(q.get("begin")));
                String url = "";
                if (begin <= Math.min(Integer.parseInt(q.get("end")), Integer.parseInt(b[9]))) {
                    url = root + "/snrs/api/download/package.zip?bookid=" + b[0] + "&begin=" + begin + "&end="
                            + q.get("end") + "&uid=" + URLEncoder.encode(q.getOrDefault("uid", ""), "UTF-8");
                }
                sendJson(exchange, envelope(0, 0, url));
            } else if (endpoint.equals("package.zip")) {
                send(exchange, 200, "application/zip", buildPackage(book(q.get("bookid")),
                        Integer.parseInt(q.get("begin")), Integer.parseInt(q.get("end")), q.get("uid")));
            } else if (endpoint.equals("searchtags")) {
                List<Object> list = new ArrayList<Object>();
                for (String[] t : tags) {
                    list.add(map("TagName", t[0], "Keyword", t[1]));
                }
                sendJson(exchange, envelope(0, 0, list));
            } else if (endpoint.equals("v1.php")) {
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                int newest = Integer.parseInt(upgrade.getProperty("version_code"));
                if (Integer.parseInt(q.getOrDefault("br_version", "0")) < newest) {
                    answer.put("update", map("version_name", upgrade.getProperty("version_name"),
                            "version_code", String.valueOf(newest), "intro", upgrade.getProperty("intro"),
                            "apk_download", root + "/snrs/download/" + upgrade.getProperty("apk")));
                    answer.put("ForcedUpdate", Integer.parseInt(upgrade.getProperty("ForcedUpdate")));
                }
                sendJson(exchange, answer);
            } else {
                send(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (NoSuchElementException ex) {
            sendJson(exchange, envelope(0, NotHeldErrcode, new LinkedHashMap<String, Object>()));
        } catch (Exception ex) {
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return result;
    }

    private String[] book(String id) {
        return find(books, id);
    }

    /** The line of a data file whose first field is id. */
    private static String[] find(List<String[]> lines, String id) {
        for (String[] line : lines) {
            if (line[0].equals(id)) {
                return line;
            }
        }
        throw new NoSuchElementException("not held: " + id);
    }

    private String chapterName(String[] book, int index) {
        String name = chapterNames.get(book[0] + "/" + index);
        return name != null ? name : "第" + index + "章";
    }

    /** A chapter's text, made from its name and the book's description. */
    private String chapterText(String[] book, int index) {
        StringBuilder text = new StringBuilder(chapterName(book, index)).append("\n");
        for (int i = 1; i <= 6; i++) {
            text.append("\u3000\u3000").append(book[11]).append(" (").append(index).append('.').append(i).append(")\n");
        }
        return text.toString();
    }

    private static boolean isFree(String[] book) {
        return "0".equals(book[5]);
    }

    private void sendBooks(HttpExchange exchange, List<String[]> found, Map<String, String> q) throws IOException {
        int begin = Math.min(found.size(), Math.max(0, Integer.parseInt(q.getOrDefault("begin", "0"))));
        int end = Math.max(begin, Math.min(found.size(), Integer.parseInt(q.getOrDefault("end", "30"))));
        List<Object> list = new ArrayList<Object>();
        for (String[] b : found.subList(begin, end)) {
            String typeName = "";
            for (String[] t : tiles) {
                if (t[0].equals(b[1])) {
                    typeName = t[1];
                }
            }
            long textNum = 0;
            for (int i = 1; i <= Integer.parseInt(b[9]); i++) {
                textNum += chapterText(b, i).length();
            }
            list.add(map("DataId", b[0], "TileId", Integer.parseInt(b[1]), "TypeName", typeName, "Name", b[2],
                    "Author", b[3], "KeywordsExpression", b[4], "PurcharseType", Integer.parseInt(b[5]),
                    "BookStatus", Integer.parseInt(b[6]), "Rate", Integer.parseInt(b[7]),
                    "Weight", Integer.parseInt(b[8]), "TotalChapters", Integer.parseInt(b[9]),
                    "RemarksExpression", b[10], "Description", b[11], "TextNum", textNum));
        }
        sendJson(exchange, envelope(0, 0, map("BookItemsEntities", list)));
    }

    /** A zip of one .bbkh and one .bbkd holding the book's chapters from begin to end. */
    private byte[] buildPackage(String[] book, int begin, int end, String uid) throws Exception {
        File dir = Files.createTempDirectory("bbkpkg").toFile();
        File head = new File(dir, book[0] + ".bbkh");
        File data = new File(dir, book[0] + ".bbkd");
        try {
            BBKBuilder builder = new BBKBuilder(new BBKBuildStreamV1(head.getPath()),
                    new BBKBuildStreamV1(data.getPath()), isFree(book) ? freeGenuineMark() : uid);
            builder.beginBuild();
            builder.addBookInfo(book[2], book[0], book[3], UUID.randomUUID().toString().substring(0, 16));
            builder.endBuildBookInfo();
            for (int i = Math.max(1, begin); i <= Math.min(end, Integer.parseInt(book[9])); i++) {
                ChapterBasicInfo info = new ChapterBasicInfo();
                info.setChapterId(book[0] + "_" + i);
                info.setChapterIndex(i);
                info.setTitle(chapterName(book, i));
                info.setDataType(1);
                info.setFeeType(isFree(book) ? PayType.Free : PayType.NeedPay);
                builder.addChapterBasicInfo(info);
                ChapterMetaStruct meta = new ChapterMetaStruct();
                meta.setDataSalt(UUID.randomUUID().toString().substring(0, 8));
                ChapterDataStruct chapterData = new ChapterDataStruct();
                chapterData.setPayStatus(isFree(book) ? PayStatus.Free : PayStatus.Payed);
                chapterData.setRawData(chapterText(book, i).getBytes(StandardCharsets.UTF_8));
                builder.addChapterMetaStruct(i, meta, chapterData);
            }
            builder.endBuildChapterBasicInfo();
            builder.endBuildChapterDataDict();
            builder.endBuildChapterDataSegments();
            builder.endBuild();
            builder.dispose();
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(zip);
            for (File f : new File[] { head, data }) {
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
            out.close();
            return zip.toByteArray();
        } finally {
            head.delete();
            data.delete();
            dir.delete();
        }
    }

    /** The mark the app accepts for free books, as BookGenuineValidator holds it. */
    private static String freeGenuineMark() throws Exception {
        Field field = BookGenuineValidator.class.getDeclaredField("FreeGenuineMark");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    private static Map<String, Object> envelope(int authResult, int errcode, Object extraParam) {
        return map("ResponseBasic", map("AuthResult", authResult, "Errcode", errcode), "ExtraParam", extraParam);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Files are served whole, or from the offset that an open-ended "Range: bytes=N-" asks. */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (file.isFile() && range != null && range.matches("bytes=\\d+-")) {
            byte[] all = Files.readAllBytes(file.toPath());
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= all.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(exchange, 416, "text/plain", new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
                send(exchange, 206, "application/octet-stream", java.util.Arrays.copyOfRange(all, from, all.length));
            }
        } else if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("no such file: " + file.getName()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
