package messaging.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the hosted messaging gateway (the "Connect Message Gateway" web service that
 * sends SMS and text-to-voice messages, and its user importer), which cannot be had here. It
 * listens on this machine, answers 200 to every POST and keeps what it received, so that
 * SmsManagerImpl (path connect.services.sam.path) and ConnectSynchronizationManagerImpl
 * (connect.importer.url) have a peer.
 */
public class MessageGatewayStub
{
  /** One request the gateway received. */
  public static final class Request
  {
    public final String path;
    public final String body;

    Request(String path, String body)
    {
      this.path = path;
      this.body = body;
    }
  }

  private final HttpServer _server;
  private final List<Request> _received = new CopyOnWriteArrayList<Request>();

  private MessageGatewayStub(int port) throws IOException
  {
    _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    _server.createContext("/", exchange -> {
      String body = read(exchange.getRequestBody());
      _received.add(new Request(exchange.getRequestURI().getPath(), body));
      byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(answer);
      }
    });
    _server.start();
  }

  public static MessageGatewayStub start(int port) throws IOException
  {
    return new MessageGatewayStub(port);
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
    return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
  }

  public static void main(String[] args) throws IOException
  {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
  }
}
