package com.ralretec.health.stub;

import com.ralretec.health.config.CommonConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器替身：代替应用的服务器，供测试和启动时使用（CommonConfiguration.HTTP_SERVICE_ADDRESS 指向 url()）。
 * 只回答应用发出的三种请求（登录、个人信息、设备更新）和文件下载，答案由 stubs/server-data.json 算出；
 * 不重建真正的登录体系（没有会话、令牌或注册）。在 127.0.0.1 的空闲端口上监听。
 */
public class ServerStub implements HttpHandler {

	/** 数据文件、固件 HEX 文件和头像所在目录（测试在项目根目录下运行） */
	private static final File DIR = new File("stubs");

	private HttpServer server;
	private JSONObject data;

	public ServerStub() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "server-data.json").toPath()), "UTF-8"));
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** 基础地址，如 "http://127.0.0.1:PORT/" */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = params(exchange);
			if (path.startsWith("file/")) {
				File file = new File(DIR, path.substring(5));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "application/octet-stream");
				return;
			}
			JSONArray answer = new JSONArray();
			if (path.equals(CommonConfiguration.HTTP_LOGIN_ADDRESS)) {
				// 成功：["SUCCESS", id, 手环地址, 用户数]；应用只读下标 2
				JSONObject user = user(params.get("LoginName"));
				if (user != null && user.getString("password").equals(params.get("LoginPassword"))) {
					answer.put("SUCCESS").put(user.getInt("id")).put(user.getString("deviceAddress")).put(data.getJSONArray("users").length());
				} else {
					answer.put("FAIL");
				}
			} else if (path.equals(CommonConfiguration.HTTP_PERSONINFO_ADDRESS)) {
				// 应用以登录名作为 UsersId；人员数组中应用读下标 1 身份证号、2 姓名、6 头像地址
				JSONObject user = user(params.get("UsersId"));
				if (user != null) {
					answer.put("SUCCESS").put(new JSONArray().put(user.getInt("id")).put(user.getString("idCard")).put(user.getString("realName"))
							.put(user.getString("loginName")).put(user.getString("deviceAddress")).put("").put(url() + "file/" + user.getString("portrait")));
				} else {
					answer.put("FAIL");
				}
			} else if (path.equals(CommonConfiguration.HTTP_UPDATEDEVICE_ADDRESS)) {
				JSONObject firmware = data.getJSONObject("firmware");
				if (firmware.getString("appName").equals(params.get("AppName")) && older(params.get("Version"), firmware.getString("version"))) {
					answer.put("SUCCESS").put(new JSONArray().put(firmware.getInt("id")).put(firmware.getString("version")).put(url() + "file/" + firmware.getString("hexFile")));
				} else {
					answer.put("NONE");
				}
			} else {
				send(exchange, 404, "<html><body>404 Not Found</body></html>".getBytes("UTF-8"), "text/html");
				return;
			}
			send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json;charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0], "text/plain");
		}
	}

	/** 按登录名找用户，找不到返回 null */
	private JSONObject user(String name) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("loginName").equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** 手环版本是否比最新版本旧，逐段比较数字，如 "1.9" 旧于 "2.0.0"；没有版本算作最旧 */
	private static boolean older(String band, String newest) {
		String[] a = (band == null ? "" : band).split("\\D+");
		String[] b = newest.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	/** 查询串和表单正文中的参数 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1; ) {
			body.write(buf, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
