/*
 * Replacement for the XML-RPC library used by park.net.Superviseur (no registry serves it):
 * only the members that the project calls.
 */
package net.hangar5.xmlrpc;

import java.util.Vector;

/**
 * A method served by an RpcServer, registered with Dispatcher.addMethod under getName().
 */
public abstract class Method
{
  /** @return the XML-RPC name of the method */
  public abstract String getName();

  /**
   * @param params the call's parameters
   * @return the result sent back to the caller
   * @throws RpcException sent back as a fault with its code
   */
  public abstract Object execute(Vector params) throws RpcException;
}
