/*
 * Builds, on each getPuenteMQ call, a PuenteMQ whose two methods each send one Axis SOAP request
 * to the address read from the settings at that moment. Both methods go through invocar, which
 * sets the endpoint, names the operation in urn:PuenteMQ, declares a single IN parameter and the
 * return type, then invokes with that one value. A failure to create the call becomes a
 * RemoteException.
 */
package com.lorvarel.mq.ws;

import com.lorvarel.utilidades.PropiedadesEjb;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;

/**
 * Cliente SOAP (Apache Axis) del puente MQ-Webservice. The bridge's address is the
 * "puenteMQ" key of mq.properties; each call of the port is one SOAP request to it.
 */
public class PuenteMQServiceLocator extends org.apache.axis.client.Service implements PuenteMQService {

	private static final long serialVersionUID = 1L;

	public static final String NAMESPACE = "urn:PuenteMQ";

	public PuenteMQ getPuenteMQ() throws ServiceException {
		final URL direccion;
		try {
			// The settings are read on every getPuenteMQ call. An IOException from reading them,
			// or a malformed address (MalformedURLException is an IOException), is rethrown as
			// ServiceException.
			direccion = new URL(new PropiedadesEjb("mq.properties").getPropiedad("puenteMQ"));
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		return new PuenteMQ() {
			public byte[] putMessage(String trama) throws RemoteException {
				// putMessage sends the frame as XSD_STRING and casts the XSD_BASE64 reply to
				// byte[]. getMessage sends such a byte[] back as XSD_BASE64 and casts the reply to
				// String.
				return (byte[]) invocar(direccion, "putMessage", "trama", XMLType.XSD_STRING, trama, XMLType.XSD_BASE64);
			}

			public String getMessage(byte[] id) throws RemoteException {
				return (String) invocar(direccion, "getMessage", "id", XMLType.XSD_BASE64, id, XMLType.XSD_STRING);
			}
		};
	}

	private Object invocar(URL direccion, String operacion, String parametro, QName tipo, Object valor, QName retorno)
			throws RemoteException {
		try {
			// A new Call per request, so calls never share endpoint, operation or parameter
			// settings.
			Call call = (Call) createCall();
			call.setTargetEndpointAddress(direccion);
			call.setOperationName(new QName(NAMESPACE, operacion));
			call.addParameter(parametro, tipo, ParameterMode.IN);
			call.setReturnType(retorno);
			return call.invoke(new Object[] { valor });
		} catch (ServiceException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}
}
