// Stand-in for the game's pay server, which can't be had here: a small HTTP server on 127.0.0.1
// that answers each order WXPayActivity posts with a prepay answer built from that order.
package gameserver;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PayServer {
	private final HttpServer server;
	private int orders;

	public PayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			JSONObject order = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject attach = order.getJSONObject("attach");
			JSONObject info = new JSONObject();
			info.put("prepayid", "wx" + attach.getString("playerid") + "_" + attach.getString("productid")
					+ "_" + order.getString("total_fee") + "_" + (++orders));
			info.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			String signed = "noncestr=" + info.getString("noncestr") + "&prepayid=" + info.getString("prepayid")
					+ "&timestamp=" + info.getString("timestamp");
			byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
			info.put("sign", String.format("%032X", new BigInteger(1, md5)));
			reply = new JSONObject().put("result", "SUCCESS").put("wxpayinfo", info).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			reply = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}
}
