/*
 * Stand-in for the bank's MQ-web-service bridge (the SOAP service "PuenteMQ", namespace urn:PuenteMQ,
 * that ConexionMQ reaches through mq.ws.PuenteMQServiceLocator when mq.properties sets
 * webserviceMQ=true). It runs on Axis's own small HTTP server (SimpleAxisServer) at the address of
 * the puenteMQ setting. The bank's mainframe behind the bridge is not rebuilt: putMessage keeps the
 * frame and returns its id, and getMessage answers every frame with the host's error block (<ER>, with
 * a 7th character other than "1"), so the callers' own error paths run.
 */
package standin.puentemq;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class PuenteMQ {

	private static final String WSDD = "<deployment xmlns='http://xml.apache.org/axis/wsdd/'"
			+ " xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
			+ "<service name='PuenteMQ' provider='java:RPC'><namespace>urn:PuenteMQ</namespace>"
			+ "<parameter name='className' value='standin.puentemq.PuenteMQ'/>"
			+ "<parameter name='allowedMethods' value='putMessage getMessage'/></service></deployment>";

	/** Frames received, in order; a frame's id is its position. */
	private static final List<String> tramas = new ArrayList<String>();

	private static SimpleAxisServer servidor;

	/** Starts the bridge once per JVM, on a daemon thread, at the host and port of the address. */
	public static synchronized void iniciar(URL direccion) throws Exception {
		if (servidor != null)
			return;
		SimpleAxisServer s = new SimpleAxisServer();
		s.setMyConfig(new FileProvider(new ByteArrayInputStream(WSDD.getBytes("UTF-8"))));
		s.setServerSocket(new ServerSocket(direccion.getPort(), 50, InetAddress.getByName(direccion.getHost())));
		s.start(true);
		servidor = s;
	}

	public byte[] putMessage(String trama) {
		synchronized (tramas) {
			tramas.add(trama);
			return String.valueOf(tramas.size()).getBytes();
		}
	}

	public String getMessage(byte[] id) {
		return "000000" + "0" + "<ER>HOST STAND-IN: no hay mainframe tras el puente MQ; trama " + new String(id)
				+ " no procesada</ER>";
	}

	/** Frames received so far in this JVM (for the tests). */
	public static List<String> tramas() {
		synchronized (tramas) {
			return new ArrayList<String>(tramas);
		}
	}
}
