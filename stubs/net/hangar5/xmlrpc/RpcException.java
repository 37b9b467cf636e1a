/*
 * Replacement for the XML-RPC library used by park.net.Superviseur (no registry serves it):
 * only the members that the project calls.
 */
package net.hangar5.xmlrpc;

/**
 * Thrown by a Method: the caller receives a fault with this code.
 */
public class RpcException extends Exception
{
  private final int code;

  public RpcException(int code)
  {
    super("RPC error " + code);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
