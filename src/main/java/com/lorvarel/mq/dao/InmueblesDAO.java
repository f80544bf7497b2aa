package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.InmuebleDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

import java.sql.Connection;

public class InmueblesDAO {
    /**
     * Descripción: Método que actualiza y crea la información
     * de los Inmuebles.
     *@param La información del Inmueble.
     *@throw MQException, java.io.IOException, ErrorAltamiraException,
       ErrorTransaccionException, Exception
     *MQException si hay errores en la conexion con el host
     *java.io.IOException si hay un error con la respuesta
     *ErrorAltamiraException si el host genera un error
     *ErrorTransaccionException si la transaccion no se pudo ejecutar
     *Exception si hay otros errores
     */
    public static void actualizarCrear(ConexionMQ mq,InmuebleDTO in) throws
        MQException, java.io.IOException,ErrorAltamiraException,
        ErrorTransaccionException, Exception{

      // Header "003" followed by in.toString(); buscar sends the identical request, and this
      // method only checks the status.
      MensajeMQ mensaje=new MensajeMQ(new StringBuffer("003").append(
          in.toString()).toString());
      byte[] idMensaje = mq.enviarMensaje(mensaje);
      RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
     // The error flag takes precedence over the transaction flag; a normal return means the host
     // accepted the change.
     if(respuesta.isError()){
       throw new ErrorAltamiraException(respuesta.getContenido());
     }
     if(!respuesta.isTransaccionOk()){
       throw new ErrorTransaccionException(respuesta.getMensaje());
     }
    }
    /**
     * Descripción: Método para obtener los datos de un Inmueble.
     *@param La información del Inmueble.
     *@return El mismo objeto InmuebleDTO con los datos obtenidos
     *@throw MQException, java.io.IOException, ErrorAltamiraException,
       ErrorTransaccionException, Exception
     *MQException si hay errores en la conexion con el host
     *java.io.IOException si hay un error con la respuesta
     *ErrorAltamiraException si el host genera un error
     *ErrorTransaccionException si la transaccion no se pudo ejecutar
     *Exception si hay otros errores
     */
    public static InmuebleDTO buscar(ConexionMQ mq,InmuebleDTO in) throws
        MQException, java.io.IOException,ErrorAltamiraException,
        ErrorTransaccionException, Exception{
      // No status is checked here; the response goes straight to procesaRespuesta, which decides
      // how a failed "003" is handled.
      MensajeMQ mensaje=new MensajeMQ(new StringBuffer("003").append(
          in.toString()).toString());
      byte[] idMensaje = mq.enviarMensaje(mensaje);
      RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
      in.procesaRespuesta("003",respuesta);
      return in;
    }

	/**
	 * Same lookup served by simuladorFuncionesHost through a JDBC connection instead of MQ.
	 */
	public static InmuebleDTO buscar(Connection co, InmuebleDTO inmHost) throws java.sql.SQLException, Exception {
		inmHost=simuladorFuncionesHost.buscar(co,inmHost);
        return inmHost;
	}
}
