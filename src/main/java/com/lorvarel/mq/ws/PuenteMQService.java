/*
 * Declares the one factory method that yields a PuenteMQ port, which PuenteMQServiceLocator
 * implements.
 */
package com.lorvarel.mq.ws;

import javax.xml.rpc.ServiceException;

/**
 * Servicio JAX-RPC del puente MQ-Webservice: hands the PuenteMQ port through which ConexionMQ
 * sends its frames when mq.properties sets webserviceMQ=true.
 */
public interface PuenteMQService extends javax.xml.rpc.Service {

	public PuenteMQ getPuenteMQ() throws ServiceException;
}
