package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.PersonasDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

/**
 * Clase que se encarga de llamar a la capa de conexión con el host
 * para poder realizar las diferentes operaciones de las personas en el host
 */
public class PersonasDAO {

	/**
	 * Header "001" followed by the Altamira identification; the reply, including any error, is
	 * handled by procesaRespuesta.
	 */
	public static PersonasDTO BuscarXIdentificacion(ConexionMQ mq, PersonasDTO persona) throws java.io.IOException,
			MQException, ErrorAltamiraException, ErrorTransaccionException, Exception {
		
		// Buscar una persona por identificación en el host
		MensajeMQ mensaje = new MensajeMQ(new StringBuffer("001").append(
				persona.getIdentificacionAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		persona.procesaRespuesta("001",respuesta);
		return persona;
	}
	
	/**
	 * The parameter is named mq but is a JDBC connection; the same lookup is served by the
	 * simulator.
	 */
	public static PersonasDTO BuscarXIdentificacion(java.sql.Connection mq, PersonasDTO persona) throws Exception {
		// Buscar una persona por identificación en el simulador del host
		persona = simuladorFuncionesHost.BuscarXIdentificacion(mq, persona);
		return persona;
	}

}
