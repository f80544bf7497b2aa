/*
 * Sends a contingency record to the host as function 005 over MQ and waits for the reply. A reply
 * flagged as an error or as a failed transaction becomes an exception; otherwise the method
 * returns with no result.
 */
package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.ContingenciaDTO;

/**
 * Clase que ejecuta las funciones del host encargadas de registrar comisiones, interes, etc
 *  005 - ContingenciaDTO
 */
public class ContingenciaDAO {

	public static void registrarContngencia(ConexionMQ mq, ContingenciaDTO con)
            throws java.io.IOException, MQException,ErrorAltamiraException,
            ErrorTransaccionException,Exception{
      // The body is the code 005 followed directly by the DTO's toString text, with no separator.
      MensajeMQ mensaje=new MensajeMQ(new StringBuffer("005").append(
          con.toString()).toString());
      byte[] idMensaje = mq.enviarMensaje(mensaje);
     RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
     if(respuesta.isError()){
       throw new ErrorAltamiraException(respuesta.getContenido());
     }
     // Error is checked first, so a reply that is both an error and a failed transaction raises
     // ErrorAltamiraException.
     if(!respuesta.isTransaccionOk()){
       throw new ErrorTransaccionException(respuesta.getMensaje());
     }
    }
}
