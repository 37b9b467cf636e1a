/*
 * Replacement for the XML-RPC library used by park.net.Superviseur (no registry serves it):
 * only the members that the project calls. The XML-RPC encoding is Apache XML-RPC's.
 */
package net.hangar5.xmlrpc;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;

/**
 * Finds the Method registered under the name of each call.
 */
public class Dispatcher implements XmlRpcHandler
{
  private final Hashtable methods = new Hashtable();
  private final XmlRpcServer xmlrpc = new XmlRpcServer();

  Dispatcher()
  {
    // every call comes to execute(String, Vector), whatever its name
    xmlrpc.addHandler("$default", this);
  }

  /** Registers the method under its getName(). */
  public void addMethod(Method method)
  {
    methods.put(method.getName(), method);
  }

  /** Runs the call; an unknown name or an RpcException becomes a fault. */
  public Object execute(String name, Vector params) throws XmlRpcException
  {
    Method method = (Method) methods.get(name);
    if (method == null)
      throw new XmlRpcException(0, "unknown method " + name);
    try
    {
      return method.execute(params);
    }
    catch (RpcException e)
    {
      throw new XmlRpcException(e.getCode(), e.getMessage());
    }
  }

  /** @return the XML-RPC answer to a request body */
  byte[] answer(InputStream request)
  {
    return xmlrpc.execute(request);
  }
}
