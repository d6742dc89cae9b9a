package web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the outside web servers that the portal and the proxy tools call, which cannot be
 * had here: RSS feeds and include-URL pages (ChannelUpdateTask, IncludeUrlUpdateTask) and proxy
 * tool servers (ProxyToolUtil's server-to-server POSTs). It listens on a free port of this
 * machine, answers each path with the body set for it (404 for others) and keeps what it received.
 */
public class WebServerStub
{
  /** One request the server received. */
  public static final class Request
  {
    public final String method;
    public final String path;
    public final String body;

    Request(String method, String path, String body)
    {
      this.method = method;
      this.path = path;
      this.body = body;
    }
  }

  private final HttpServer _server;
  private final Map<String, String> _answers = new ConcurrentHashMap<String, String>();
  private final List<Request> _received = new CopyOnWriteArrayList<Request>();

  private WebServerStub() throws IOException
  {
    _server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    _server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      _received.add(new Request(exchange.getRequestMethod(), path, read(exchange.getRequestBody())));
      String answer = _answers.get(path);
      byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(bytes);
      }
    });
    _server.start();
  }

  public static WebServerStub start() throws IOException
  {
    return new WebServerStub();
  }

  /** The base URL of this server, http://localhost:port */
  public String getUrl()
  {
    return "http://localhost:" + _server.getAddress().getPort();
  }

  /** Sets the body answered to requests for the path. */
  public void answer(String path, String body)
  {
    _answers.put(path, body);
  }

  public List<Request> getReceived()
  {
    return _received;
  }

  public void stop()
  {
    _server.stop(0);
  }

  private static String read(InputStream in) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0;)
    {
      buf.write(b, 0, n);
    }
    return new String(buf.toByteArray(), StandardCharsets.UTF_8);
  }
}
