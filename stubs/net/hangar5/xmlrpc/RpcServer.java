/*
 * Replacement for the XML-RPC library used by park.net.Superviseur (no registry serves it):
 * only the members that the project calls. The XML-RPC encoding is Apache XML-RPC's.
 */
package net.hangar5.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * XML-RPC server over HTTP POST on a given socket, one request a connection.
 */
public class RpcServer implements Runnable
{
  private final ServerSocket socket;
  private final ThreadPoolExecutor workers;
  private final ScheduledExecutorService writeTimer = Executors.newSingleThreadScheduledExecutor(r ->
  { Thread t = new Thread(r, "rpc-write-timeout");
    t.setDaemon(true);
    return t;
  });
  private final int readTimeout;
  private final int writeTimeout;
  private final Dispatcher dispatcher = new Dispatcher();

  /**
   * @param socket the socket to serve
   * @param minThreads worker threads kept
   * @param maxThreads most worker threads
   * @param queueSize connections waiting for a worker; more are refused
   * @param readTimeout ms to wait for a request
   * @param writeTimeout ms to send an answer
   */
  public RpcServer(ServerSocket socket, int minThreads, int maxThreads, int queueSize,
    int readTimeout, int writeTimeout)
  {
    this.socket = socket;
    this.readTimeout = readTimeout;
    this.writeTimeout = writeTimeout;
    workers = new ThreadPoolExecutor(minThreads, maxThreads, 60, TimeUnit.SECONDS,
      new ArrayBlockingQueue<Runnable>(queueSize));
  }

  public Dispatcher getDispatcher()
  {
    return dispatcher;
  }

  public int getPortNumber()
  {
    return socket.getLocalPort();
  }

  /** Closes the socket: run() ends. */
  public void shutDown() throws IOException
  {
    socket.close();
  }

  /** Accepts connections until shutDown. */
  public void run()
  {
    while (!socket.isClosed())
    {
      try
      {
        Socket connection = socket.accept();
        try
        {
          workers.execute(() -> serve(connection));
        }
        catch (RejectedExecutionException e)
        {
          connection.close();
        }
      }
      catch (IOException e)
      {
        if (!socket.isClosed())
          System.err.println("RpcServer: " + e);
      }
    }
    workers.shutdown();
  }

  /** Reads one HTTP request and sends its answer. */
  private void serve(Socket connection)
  {
    try (Socket s = connection)
    {
      s.setSoTimeout(readTimeout);
      DataInputStream in = new DataInputStream(s.getInputStream());
      String requestLine = readLine(in);
      int length = -1;
      for (String header = readLine(in); header.length() > 0; header = readLine(in))
      {
        if (header.toLowerCase(Locale.ROOT).startsWith("content-length:"))
          length = Integer.parseInt(header.substring(15).trim());
      }
      byte[] body = new byte[Math.max(length, 0)];
      in.readFully(body);
      String status = "200 OK";
      byte[] answer = new byte[0];
      if (!requestLine.startsWith("POST "))
        status = "405 Method Not Allowed";
      else if (length < 0)
        status = "411 Length Required";
      else
        answer = dispatcher.answer(new ByteArrayInputStream(body));
      ScheduledFuture<?> timeout = writeTimer.schedule(() -> { s.close(); return null; },
        writeTimeout, TimeUnit.MILLISECONDS);
      OutputStream out = s.getOutputStream();
      out.write(("HTTP/1.0 " + status + "\r\nServer: RpcServer\r\nConnection: close\r\n"
        + "Content-Type: text/xml\r\nContent-Length: " + answer.length + "\r\n\r\n")
        .getBytes(StandardCharsets.US_ASCII));
      out.write(answer);
      out.flush();
      timeout.cancel(false);
    }
    catch (IOException | RuntimeException e)
    {
      System.err.println("RpcServer: " + e);
    }
  }

  /** @return a header line without its CR LF */
  private static String readLine(DataInputStream in) throws IOException
  {
    StringBuilder line = new StringBuilder();
    for (int c = in.read(); c != '\n'; c = in.read())
    {
      if (c < 0)
        throw new IOException("connection closed");
      if (c != '\r')
        line.append((char) c);
    }
    return line.toString();
  }
}
