// Stand-in for the shop server, which can't be had here: serves the requests of ../shared/API.md under /api/,
// in memory, seeded from stubs/shop.json at each start. Run alone: see README.md.
package com.branero.kfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {
  static class Refused extends RuntimeException { final int code; Refused(int code, String error) { super(error); this.code = code; } }
  private final JSONArray products, users, orders, claims;
  private final Map<String, JSONObject> sessions = new HashMap<>();
  private final HttpServer http;

  public ShopServer(int port) throws Exception {
    var seed = new JSONObject(Files.readString(Path.of("stubs/shop.json")));
    products = seed.getJSONArray("products"); users = seed.getJSONArray("users"); orders = seed.getJSONArray("orders"); claims = seed.getJSONArray("claims");
    for (int i = 0; i < orders.length(); i++) priced(orders.getJSONObject(i));
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/api/", this::handle);
    http.start();
  }
  public int port() { return http.getAddress().getPort(); }
  public void stop() { http.stop(0); }
  public static void main(String[] a) throws Exception { System.out.println("shop stand-in on http://127.0.0.1:" + new ShopServer(Integer.parseInt(a[0])).port() + "/api/"); }

  private synchronized void handle(HttpExchange x) throws java.io.IOException {
    int code = 200; JSONObject out;
    try {
      String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), auth = x.getRequestHeaders().getFirst("Authorization");
      out = answer(x.getRequestMethod() + " " + x.getRequestURI().getPath().substring(5), auth == null ? null : auth.replace("Bearer ", ""), in.isEmpty() ? new JSONObject() : new JSONObject(in));
    } catch (Refused e) { code = e.code; out = new JSONObject(Map.of("error", e.getMessage())); }
    catch (Exception e) { code = 400; out = new JSONObject(Map.of("error", String.valueOf(e.getMessage()))); }
    byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8"); x.sendResponseHeaders(code, b.length); x.getResponseBody().write(b); x.close();
  }
  private JSONObject answer(String request, String token, JSONObject in) throws Exception {
    var user = token == null ? null : sessions.get(token);
    if (request.equals("GET me")) return user == null ? new JSONObject().put("authenticated", false) : me(user);
    if (request.equals("GET catalog")) return new JSONObject().put("products", products);
    if (request.equals("POST login")) {
      for (int i = 0; i < users.length(); i++) { var u = users.getJSONObject(i); if (u.getString("email").equals(in.optString("email")) && u.getString("password").equals(in.optString("password"))) { String fresh = UUID.randomUUID().toString(); sessions.put(fresh, u); return me(u).put("token", fresh); } }
      throw new Refused(401, "Wrong email or password.");
    }
    if (user == null) throw new Refused(401, "Please sign in.");
    String email = user.getString("email");
    switch (request) {
      case "POST logout": sessions.remove(token); return new JSONObject();
      case "GET orders": return new JSONObject().put("orders", mine(orders, email, true));
      case "POST order": {
        var own = mine(orders, email, false); for (int i = 0; i < own.length(); i++) if (own.getJSONObject(i).getString("key").equals(in.getString("key"))) return own.getJSONObject(i);
        var p = byId(products, in.getInt("campaign_id"));
        if (p == null || !p.getString("kind").equals("open")) throw new Refused(400, "This project takes no orders.");
        var o = new JSONObject().put("id", orders.length() + 1).put("email", email).put("campaign_id", p.getInt("id")).put("qty", in.getInt("qty")).put("key", in.getString("key")).put("state", "pending").put("receipt", false).put("delivery", new JSONArray())
          .put("address", in.getString("address")).put("phone", in.getString("phone")).put("note", in.optString("note"));
        orders.put(priced(o)); return o;
      }
      case "POST order-action": {
        var o = byId(mine(orders, email, false), in.getInt("id"));
        if (o == null) throw new Refused(404, "No such order.");
        String action = in.getString("action"), state = o.getString("state");
        if (action.equals("cancel") && state.equals("pending")) return o.put("state", "cancelled");
        if (action.equals("cancel") && state.equals("confirmed")) return o.put("state", "refund_pending");
        if (action.equals("receipt") && state.equals("fulfilled")) return o.put("receipt", true);
        throw new Refused(400, "This order can't take that request.");
      }
      case "GET claims": return new JSONObject().put("claims", mine(claims, email, false));
      case "POST claims": { var c = new JSONObject().put("id", claims.length() + 1).put("email", email).put("order_id", in.optInt("order_id")).put("title", in.optString("title")).put("body", in.getString("body")).put("reply", ""); claims.put(c); return c; }
    }
    throw new Refused(404, "Unknown request.");
  }
  private JSONObject me(JSONObject u) throws Exception { var m = new JSONObject().put("authenticated", true); for (String k : new String[]{"name", "email", "address", "phone"}) m.put(k, u.getString(k)); return m; }
  private JSONArray mine(JSONArray all, String email, boolean newestFirst) throws Exception { var m = new JSONArray(); for (int i = 0; i < all.length(); i++) { var o = all.getJSONObject(newestFirst ? all.length() - 1 - i : i); if (o.getString("email").equals(email)) m.put(o); } return m; }
  private JSONObject byId(JSONArray all, int id) throws Exception { for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i); return null; }
  // An order's name is its campaign's name, its title the campaign's pack, its amount qty x price.
  private JSONObject priced(JSONObject o) throws Exception { var p = byId(products, o.getInt("campaign_id")); return o.put("name", p.getString("name")).put("title", p.getString("pack")).put("amount", o.getInt("qty") * p.getDouble("price")); }
}
