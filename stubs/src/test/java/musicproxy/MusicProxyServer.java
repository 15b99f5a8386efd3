package musicproxy;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Stand-in for the music proxy server, which can't be reached here: the part of its HTTP API that
 * ZalvazaProxyEndpoints calls, served on the loopback address only (tests start and close it, and
 * point ZalvazaSettings.proxySourceUri at {@link #baseUri}).
 * <ul>
 *   <li>GET v1/songs?filter[q]=&amp;page[size]=&amp;page[number]= (0-based): the songs whose title
 *   or artist holds the query, one page of them, with links and the total count, and the page's
 *   artists and audio files in "included".</li>
 *   <li>GET v1/songs/{id}: one song, with its artist and audio file in "included".</li>
 *   <li>The songs' audio files (silent MP3s as long as the song) and the artists' images (one solid
 *   colour each), which it makes when asked for them.</li>
 * </ul>
 */
public final class MusicProxyServer implements AutoCloseable {

  private static final String[] MOODS = {"Blue", "Golden", "Quiet", "Silver", "Midnight", "Paper",
      "Distant", "Hollow", "Summer", "Northern"};
  private static final String[] THINGS = {"River", "Lights", "Harbour", "Garden", "Echo", "Road",
      "Tide", "Window", "Fields", "Letters"};
  private static final String[] ARTISTS = {"Mara Lind", "The Quiet Hours", "Oskar Veil", "Juno Park",
      "Delta Reeds"};
  private static final int[] ARTIST_COLOURS = {0xD32F2F, 0x1976D2, 0x388E3C, 0xFBC02D, 0x7B1FA2};

  /** A song of the catalogue. */
  public static final class Song {
    public final String id;
    public final String title;
    public final String artist;
    public final int seconds;
    final int artistIndex;

    Song(String id, String title, int artistIndex, int seconds) {
      this.id = id;
      this.title = title;
      this.artistIndex = artistIndex;
      this.artist = ARTISTS[artistIndex];
      this.seconds = seconds;
    }
  }

  /** The catalogue, in the order the song list pages it. */
  public final List<Song> songs = new ArrayList<>();
  private final Map<String, Song> byId = new HashMap<>();
  private final HttpServer server;
  /** The base URL of the API, ending with a slash. */
  public final String baseUri;

  public MusicProxyServer() throws IOException {
    for (int i = 0; i < MOODS.length * THINGS.length; i++) {
      Song song = new Song(String.valueOf(i + 1), MOODS[i / THINGS.length] + " " + THINGS[i % THINGS.length],
          i % ARTISTS.length, 1 + i % 4);
      songs.add(song);
      byId.put(song.id, song);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
    server.createContext("/", this::handle);
    server.start();
    baseUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    int status = 200;
    String type = "application/json";
    byte[] body;
    try {
      if (path.equals("/v1/songs")) {
        body = songsPage(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
      } else if (path.startsWith("/v1/songs/") && byId.containsKey(path.substring(10))) {
        body = singleSong(byId.get(path.substring(10))).toString().getBytes(StandardCharsets.UTF_8);
      } else if (path.startsWith("/files/f") && path.endsWith(".mp3") && byId.containsKey(path.substring(8, path.length() - 4))) {
        type = "audio/mpeg";
        body = silentMp3(byId.get(path.substring(8, path.length() - 4)).seconds);
      } else if (path.matches("/images/r[0-9]\\.png") && path.charAt(9) - '0' < ARTISTS.length) {
        type = "image/png";
        body = solidPng(ARTIST_COLOURS[path.charAt(9) - '0']);
      } else {
        status = 404;
        body = "{\"errors\":[{\"status\":\"404\",\"title\":\"Not found\"}]}".getBytes(StandardCharsets.UTF_8);
      }
    } catch (IllegalArgumentException e) {
      status = 400;
      body = "{\"errors\":[{\"status\":\"400\",\"title\":\"Bad request\"}]}".getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> params = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] nameValue = pair.split("=", 2);
        params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
            nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
      }
    }
    return params;
  }

  private JsonObject songsPage(Map<String, String> params) {
    String text = params.getOrDefault("filter[q]", "").trim();
    int size = Integer.parseInt(params.getOrDefault("page[size]", "30"));
    int number = Integer.parseInt(params.getOrDefault("page[number]", "0"));
    if (size < 1 || number < 0) {
      throw new IllegalArgumentException("page");
    }
    String needle = text.toLowerCase(Locale.ROOT);
    List<Song> found = new ArrayList<>();
    for (Song song : songs) {
      if (song.title.toLowerCase(Locale.ROOT).contains(needle) || song.artist.toLowerCase(Locale.ROOT).contains(needle)) {
        found.add(song);
      }
    }
    int from = (int) Math.min((long) number * size, found.size());
    int to = Math.min(from + size, found.size());

    JsonArray data = new JsonArray();
    JsonArray included = new JsonArray();
    Set<Integer> artists = new HashSet<>();
    for (Song song : found.subList(from, to)) {
      data.add(songJson(song));
      if (artists.add(song.artistIndex)) {
        included.add(artistJson(song.artistIndex));
      }
      included.add(audioFileJson(song));
    }
    JsonObject meta = new JsonObject();
    meta.addProperty("total_count", found.size());
    JsonObject links = new JsonObject();
    links.addProperty("self", pageUrl(text, size, number));
    links.addProperty("first", pageUrl(text, size, 0));
    links.addProperty("last", pageUrl(text, size, Math.max(0, found.size() - 1) / size));
    links.addProperty("prev", number > 0 ? pageUrl(text, size, number - 1) : null);
    links.addProperty("next", to < found.size() ? pageUrl(text, size, number + 1) : null);
    links.add("meta", meta);

    JsonObject page = new JsonObject();
    page.add("data", data);
    page.add("links", links);
    page.add("included", included);
    return page;
  }

  private JsonObject singleSong(Song song) {
    JsonObject links = new JsonObject();
    links.addProperty("self", baseUri + "v1/songs/" + song.id);
    JsonArray included = new JsonArray();
    included.add(artistJson(song.artistIndex));
    included.add(audioFileJson(song));
    JsonObject result = new JsonObject();
    result.add("data", songJson(song));
    result.add("links", links);
    result.add("included", included);
    return result;
  }

  private String pageUrl(String text, int size, int number) {
    return baseUri + "v1/songs?filter%5Bq%5D=" + URLEncoder.encode(text, StandardCharsets.UTF_8)
        + "&page%5Bsize%5D=" + size + "&page%5Bnumber%5D=" + number;
  }

  private static JsonObject resource(String type, String id, JsonObject attributes) {
    JsonObject resource = new JsonObject();
    resource.addProperty("id", id);
    resource.addProperty("type", type);
    if (attributes != null) {
      resource.add("attributes", attributes);
    }
    return resource;
  }

  /** A relationship to one resource, which "included" describes. */
  private static JsonObject relation(String type, String id) {
    JsonArray data = new JsonArray();
    data.add(resource(type, id, null));
    JsonObject relation = new JsonObject();
    relation.add("data", data);
    return relation;
  }

  private static JsonObject songJson(Song song) {
    JsonObject attributes = new JsonObject();
    attributes.addProperty("title", song.title);
    JsonObject relationships = new JsonObject();
    relationships.add("artists", relation("artists", "r" + song.artistIndex));
    relationships.add("audio_files", relation("audio_files", "f" + song.id));
    JsonObject json = resource("songs", song.id, attributes);
    json.add("relationships", relationships);
    return json;
  }

  private JsonObject artistJson(int artist) {
    JsonObject attributes = new JsonObject();
    attributes.addProperty("name", ARTISTS[artist]);
    attributes.addProperty("image", baseUri + "images/r" + artist + ".png");
    return resource("artists", "r" + artist, attributes);
  }

  private JsonObject audioFileJson(Song song) {
    JsonObject versions = new JsonObject();
    versions.addProperty("mp3", baseUri + "files/f" + song.id + ".mp3");
    JsonObject attributes = new JsonObject();
    attributes.addProperty("description", song.title);
    attributes.addProperty("duration", (double) song.seconds);
    attributes.addProperty("instrumental", true);
    attributes.add("versions", versions);
    return resource("audio_files", "f" + song.id, attributes);
  }

  /**
   * Silence as MPEG-2 Layer III frames (16 kHz, 8 kbit/s, mono): each 36-byte frame holds 576
   * samples, and its side information and data are all zero, which decodes as silence.
   */
  static byte[] silentMp3(int seconds) {
    int frames = (seconds * 16000 + 575) / 576;
    byte[] mp3 = new byte[frames * 36];
    for (int i = 0; i < mp3.length; i += 36) {
      mp3[i] = (byte) 0xFF;
      mp3[i + 1] = (byte) 0xF3;
      mp3[i + 2] = (byte) 0x18;
      mp3[i + 3] = (byte) 0xC0;
    }
    return mp3;
  }

  private static byte[] solidPng(int rgb) throws IOException {
    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
