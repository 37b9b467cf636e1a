/*
 * Replacement for the XML-RPC library used by park.net.Superviseur (no registry serves it):
 * only the members that the project calls. The XML-RPC encoding is Apache XML-RPC's.
 */
package net.hangar5.xmlrpc;

import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * XML-RPC client of one server URL.
 */
public class RpcClient
{
  private XmlRpcClient client;

  /** Keeps the HTTP connections open between calls, or not (for the whole program). */
  public void setKeepAlive(boolean keepAlive)
  {
    System.setProperty("http.keepAlive", String.valueOf(keepAlive));
  }

  /** @throws MalformedURLException if url is not an URL */
  public void setUrl(String url) throws MalformedURLException
  {
    client = new XmlRpcClient(url);
  }

  /**
   * @return the result of the call
   * @throws Exception on a fault, or if the server can't be reached
   */
  public Object execute(String method, Vector params) throws Exception
  {
    if (client == null)
      throw new IllegalStateException("no URL");
    return client.execute(method, params);
  }
}
