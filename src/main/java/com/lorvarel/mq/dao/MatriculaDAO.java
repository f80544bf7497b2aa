/*
 * Asks the host, through function 012 over MQ, whether a registration number is on record, and
 * turns the reply into a boolean.
 */
package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.MatriculaDTO;

import javax.xml.rpc.ServiceException;

public class MatriculaDAO {
	
	/**
	 * Verificar que una persona se encuentre matriculada en Altamira
	 * Encabezado 012.
	*/
	
	public static boolean VerificarMatricula(ConexionMQ mq,MatriculaDTO mat) 
			throws java.io.IOException, MQException, ServiceException, Exception {
		
		MensajeMQ mensaje = new MensajeMQ(new StringBuffer("012").append(mat.getMatriculaAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		if (respuesta.isError()) {
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		// A failed transaction with code "10" returns false, and any other failed code throws. A
		// reply flagged as an error has already thrown before this check.
		if (!respuesta.isTransaccionOk()) {
			// El código de error 10 indica que no está matriculada
			if(respuesta.getCodError().equals("10")){
				return false;
			}
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
		// Reached only when the reply is neither an error nor a failed transaction.
		return true;
	}
}
