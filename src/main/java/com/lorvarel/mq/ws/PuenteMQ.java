/*
 * Remote RMI contract: putMessage takes a String and returns bytes, and getMessage takes bytes and
 * returns a String.
 */
package com.lorvarel.mq.ws;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PuenteMQ extends Remote
{

    public byte[] putMessage(String trama) throws RemoteException;

    public String getMessage(byte[] id) throws RemoteException;
}
