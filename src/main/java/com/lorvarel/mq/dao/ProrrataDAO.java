/*
 * Sends function 023 with the loan number to the host over MQ and fills the given DTO from the
 * reply.
 */
package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.ProrrataDTO;

/**
 * Clase que ejecuta la función del host encargada de registrar abonos
 *  023 - ProrrataDTO
 */
public class ProrrataDAO {

	public static ProrrataDTO registrarAbono(ConexionMQ mq, ProrrataDTO con)
            throws java.io.IOException, MQException,ErrorAltamiraException,
            ErrorTransaccionException,Exception{
		MensajeMQ mensaje=new MensajeMQ(new StringBuffer("023").append(
				con.getPrestamo()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		// The reply goes to procesaRespuesta without an isError or isTransaccionOk check here, so
		// any failure handling rests on that method.
		con.procesaRespuesta("023",respuesta);
		return con;
    }
}
