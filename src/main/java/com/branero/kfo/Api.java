/*
 * Each public method of Api sends its request through call, which opens a connection to base plus
 * path and adds the stored bearer token when one exists. call writes any JSON body as UTF-8, reads
 * the whole response, and either parses it as JSON or throws. login saves the token from the
 * answer, so every later call is authenticated. logout always drops the token, even when the
 * server request fails. The calls block on network I/O, and Android refuses network on the main
 * thread, so they must run on another thread.
 */
package com.branero.kfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** The app's only link to the shop server: JSON over HTTP to the base URL (system property kfo.api), the session token kept in the app's preferences. */
public class Api {
  /**
   * This is read once when an Api is built, so the property must be set before that; a later
   * change does not affect an existing instance.
   */
  private final String base = System.getProperty("kfo.api", "https://seafood-shop.example/api/");
  private final SharedPreferences prefs;

  public Api(Context c) { prefs = c.getSharedPreferences("api", Context.MODE_PRIVATE); }
  public JSONObject get(String path) throws Exception { return call("GET", path, null); }
  public JSONObject post(String path, JSONObject body) throws Exception { return call("POST", path, body); }
  public JSONObject me() throws Exception { return get("me"); }
  /**
   * If the answer has no token, getString throws and nothing is stored.
   */
  public JSONObject login(String email, String password) throws Exception { var u = post("login", new JSONObject().put("email", email).put("password", password)); prefs.edit().putString("token", u.getString("token")).apply(); return u; }
  /**
   * The finally signs out locally even when the server refuses or can't be reached; the exception
   * still reaches the caller.
   */
  public void logout() throws Exception { try { post("logout", new JSONObject()); } finally { prefs.edit().remove("token").apply(); } }
  // A refused request (4xx/5xx) throws with the server's error text, or null where the answer has none.
  private JSONObject call(String method, String path, JSONObject body) throws Exception {
    // The path is appended with no separator, so base must end in "/": "…/api/" + "me" gives
    // "…/api/me".
    var c = (HttpURLConnection) new URL(base + path).openConnection(); c.setRequestMethod(method); c.setConnectTimeout(15000); c.setReadTimeout(15000);
    String token = prefs.getString("token", null); if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
    if (body != null) { c.setDoOutput(true); c.setRequestProperty("Content-Type", "application/json; charset=utf-8"); try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); } }
    int code = c.getResponseCode(); var out = new ByteArrayOutputStream();
    // getErrorStream can be null, so the loop checks in for null; with a null stream the text
    // stays empty.
    try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) { byte[] buf = new byte[8192]; for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n); }
    String text = out.toString("UTF-8");
    // An empty success body makes the JSONObject constructor throw a JSONException.
    if (code < 400) return new JSONObject(text);
    // A body that is not JSON, or has no "error" key, leaves the message null.
    String error = null; try { error = new JSONObject(text).optString("error", null); } catch (Exception ignored) {}
    throw new Exception(error);
  }
}
