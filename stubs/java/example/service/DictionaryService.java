// Stand-in for the dictionary service (https://www.dictionary-service.example): user accounts,
// suggestions, the calligraphy search, its images and the app version check.
package example.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The dictionary service's REST calls as LoadingActivity makes them. Users and suggestions live in
 * memory; the search data, the latest release and the images come from the data folder
 * (ziku.json and images/).
 */
public class DictionaryService {

    private static final String IMAGE_BASE =
            "https://" + StubServer.DICTIONARY_HOST + "/images/";

    /** A searchable image: its file under images/ and the caption the search lists for it. */
    private static final class Image {
        final String file;
        final String caption;

        Image(String file, String caption) {
            this.file = file;
            this.caption = caption;
        }
    }

    /** A registered user. */
    private static final class Account {
        final int uid;
        final String username;
        final String password;
        final String mail;

        Account(int uid, String username, String password, String mail) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.mail = mail;
        }
    }

    private final File imagesDir;
    private final String latestVersion;
    private final int latestBuild;
    private final Map<String, List<Image>> characters = new HashMap<String, List<Image>>();
    private final List<Image> works = new ArrayList<Image>();

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private int nextUid = 1;
    private final List<String> suggestions = new ArrayList<String>();

    DictionaryService(File dataDir) throws IOException {
        imagesDir = new File(dataDir, "images").getCanonicalFile();
        JSONObject data = JSON.parseObject(new String(
                Files.readAllBytes(new File(dataDir, "ziku.json").toPath()),
                StandardCharsets.UTF_8));
        latestVersion = data.getString("latestVersion");
        latestBuild = data.getIntValue("latestBuild");
        JSONObject chars = data.getJSONObject("characters");
        for (String character : chars.keySet()) {
            List<Image> images = new ArrayList<Image>();
            JSONArray entries = chars.getJSONArray(character);
            for (int i = 0; i < entries.size(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                images.add(checked(new Image(entry.getString("file"), entry.getString("caption"))));
            }
            characters.put(character, images);
        }
        JSONArray workFiles = data.getJSONArray("works");
        for (int i = 0; i < workFiles.size(); i++) {
            String file = workFiles.getString(i);
            String name = file.substring(file.lastIndexOf('/') + 1);
            works.add(checked(new Image(file, name.substring(0, name.lastIndexOf('.')))));
        }
    }

    private Image checked(Image image) {
        if (!new File(imagesDir, image.file).isFile())
            throw new IllegalStateException("ziku.json names a missing image: " + image.file);
        return image;
    }

    /** The suggestions received so far, oldest first (their decoded content). */
    public synchronized List<String> suggestions() {
        return new ArrayList<String>(suggestions);
    }

    /** The release the version check reports, e.g. "1.3". */
    public String latestVersion() {
        return latestVersion;
    }

    /** The build code the version check reports. */
    public int latestBuild() {
        return latestBuild;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean post = "POST".equals(method);
        boolean get = "GET".equals(method);
        if (path.startsWith("/images/")) {
            if (get)
                sendImage(exchange, path.substring("/images/".length()));
            else
                StubServer.sendStatus(exchange, 405);
            return;
        }
        boolean known = true;
        JSONObject reply = null;
        try {
            if ("/rest/user/register".equals(path))
                reply = post ? register(body(exchange)) : null;
            else if ("/rest/user/login".equals(path))
                reply = post ? login(body(exchange)) : null;
            else if ("/rest/user/suggest".equals(path))
                reply = post ? suggest(body(exchange)) : null;
            else if ("/rest/ziku/search".equals(path))
                reply = get ? search(StubServer.query(exchange)) : null;
            else if ("/rest/app/version".equals(path))
                reply = get ? version() : null;
            else
                known = false;
        } catch (JSONException | IllegalArgumentException e) {
            StubServer.sendJson(exchange, 400, failure("请求格式错误"));
            return;
        }
        if (!known)
            StubServer.sendStatus(exchange, 404);
        else if (reply == null)
            StubServer.sendStatus(exchange, 405);
        else
            StubServer.sendJson(exchange, 200, reply);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(StubServer.readBody(exchange));
        if (body == null)
            throw new IllegalArgumentException("empty body");
        return body;
    }

    /** A body field that the app URL-encodes, decoded; "" when absent. */
    private static String encodedField(JSONObject body, String name) {
        String value = body.getString(name);
        return value == null ? "" : StubServer.decode(value);
    }

    private synchronized JSONObject register(JSONObject body) {
        String username = encodedField(body, "username");
        String password = encodedField(body, "password");
        if (username.isEmpty() || password.isEmpty())
            return failure("用户名和密码不能为空");
        if (accounts.containsKey(username))
            return failure("用户已存在");
        String mail = body.getString("mail");
        Account account = new Account(nextUid++, username, password, mail == null ? "" : mail);
        accounts.put(username, account);
        return userReply(account, "注册成功");
    }

    private synchronized JSONObject login(JSONObject body) {
        Account account = accounts.get(encodedField(body, "username"));
        if (account == null || !account.password.equals(encodedField(body, "password")))
            return failure("用户名或密码错误");
        return userReply(account, "登录成功");
    }

    private static JSONObject userReply(Account account, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", true);
        reply.put("message", message);
        reply.put("uid", account.uid);
        reply.put("username", account.username);
        reply.put("nickname", account.username);
        reply.put("avatar", "");
        reply.put("wechat", "");
        reply.put("phone", account.username.matches("[0-9]{11}") ? account.username : "");
        reply.put("vipLevel", -1);
        reply.put("vipMessage", "");
        return reply;
    }

    private synchronized JSONObject suggest(JSONObject body) {
        String content = encodedField(body, "content");
        if (content.trim().isEmpty())
            return failure("建议内容不能为空");
        suggestions.add(content);
        return success("提交成功");
    }

    /**
     * ziti 0 lists the images of each distinct character of the keyword, in keyword order; ziti -1
     * lists the works whose title contains the keyword.
     */
    private JSONObject search(Map<String, String> params) {
        String keyword = params.containsKey("search") ? params.get("search").trim() : "";
        String ziti = params.get("ziti");
        if (keyword.isEmpty())
            return failure("请输入要查找的内容");
        List<Image> found = new ArrayList<Image>();
        if ("0".equals(ziti)) {
            Set<String> seen = new LinkedHashSet<String>();
            for (int i = 0; i < keyword.length(); i += Character.charCount(keyword.codePointAt(i)))
                seen.add(new String(Character.toChars(keyword.codePointAt(i))));
            for (String character : seen) {
                List<Image> images = characters.get(character);
                if (images != null)
                    found.addAll(images);
            }
        } else if ("-1".equals(ziti)) {
            for (Image work : works) {
                if (work.caption.contains(keyword))
                    found.add(work);
            }
        } else {
            return failure("不支持的查找类型");
        }
        if (found.isEmpty())
            return failure("没有找到您要查找的书法图片");
        StringBuilder captions = new StringBuilder();
        JSONArray urls = new JSONArray();
        for (Image image : found) {
            if (captions.length() > 0)
                captions.append(',');
            captions.append(image.caption);
            urls.add(imageUrl(image.file));
        }
        JSONObject reply = success(captions.toString());
        reply.put("imageUrlss", urls);
        return reply;
    }

    /**
     * The image's URL with the file name as it is: the app shows a work's title from the last
     * path segment, and its HTTP clients encode the path themselves.
     */
    private static String imageUrl(String file) {
        return IMAGE_BASE + file;
    }

    private JSONObject version() {
        JSONObject reply = new JSONObject(true);
        reply.put("result", true);
        reply.put("version", latestVersion);
        reply.put("message", String.valueOf(latestBuild));
        return reply;
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        File file = new File(imagesDir, name).getCanonicalFile();
        if (!file.getPath().startsWith(imagesDir.getPath() + File.separator) || !file.isFile()) {
            StubServer.sendStatus(exchange, 404);
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static JSONObject success(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", true);
        reply.put("message", message);
        return reply;
    }

    private static JSONObject failure(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", false);
        reply.put("message", message);
        return reply;
    }
}
