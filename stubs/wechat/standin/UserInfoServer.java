// Stand-in for WeChat's user-info API (a sign-in service, not rebuilt): GET /sns/userinfo on
// 127.0.0.1 answers the profile of an access token and open id that were added here, else an error.
package wechat.standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserInfoServer {

    private final Map<String, String> nicknames = new ConcurrentHashMap<>();
    private final HttpServer server;

    // Starts on a free port of 127.0.0.1.
    public UserInfoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/userinfo", exchange -> {
            Uri query = Uri.parse(exchange.getRequestURI().toString());
            String openId = query.getQueryParameter("openid");
            String nickname = nicknames.get(query.getQueryParameter("access_token") + " " + openId);
            JSONObject answer = new JSONObject();
            try {
                if (nickname == null) {
                    answer.put("errcode", 40001).put("errmsg", "invalid credential");
                } else {
                    answer.put("openid", openId).put("nickname", nickname);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    // The address to give the system property wechat.api.
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addUser(String accessToken, String openId, String nickname) {
        nicknames.put(accessToken + " " + openId, nickname);
    }

    public void stop() {
        server.stop(0);
    }
}
