package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.MaestraProyectosDTO;

public class MaestraProyectosDAO {
	/**
	 * Descripción: Método que actualiza y crea la información
	 * de la MaestraProyectos.
	 *@param La información del MaestraProyectos.
	 *@throw MQException, java.io.IOException, ErrorAltamiraException,
	   ErrorTransaccionException, Exception
	 *MQException si hay errores en la conexion con el host
	 *java.io.IOException si hay un error con la respuesta
	 *ErrorAltamiraException si el host genera un error
	 *ErrorTransaccionException si la transaccion no se pudo ejecutar
	 *Exception si hay otros errores
	 */
	public static void actualizarCrear(ConexionMQ mq,MaestraProyectosDTO mp) throws
	    MQException, java.io.IOException,ErrorAltamiraException,
	    ErrorTransaccionException, Exception{
	      // Header "004" followed by mp.toString(), so the field layout sent depends on that
	      // method.
	      MensajeMQ mensaje=new MensajeMQ(new StringBuffer("004").append(
	          mp.toString()).toString());
	      byte[] idMensaje = mq.enviarMensaje(mensaje);
	      RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
	     // The error flag is checked before the transaction flag, so a response with both raises
	     // ErrorAltamiraException.
	     if(respuesta.isError()){
	       throw new ErrorAltamiraException(respuesta.getContenido());
	     }
	     if(!respuesta.isTransaccionOk()){
	       throw new ErrorTransaccionException(respuesta.getMensaje());
	     }
	}
    /**
     * Método para obtener en el host los datos de cuenta en espera.
     * @param Un objeto MaestraProyectosDTO con el Codigo Proyecto Altamira.
     * @return El mismo objeto MaestraProyectosDTO con los datos obtenidos
     *@throw MQException, java.io.IOException, ErrorAltamiraException,
          ErrorTransaccionException, Exception
     * MQException si hay errores en la conexion con el host
     * java.io.IOException si hay un error con la respuesta
     * ErrorAltamiraException si el host genera un error
     * ErrorTransaccionException si la transaccion no se pudo ejecutar
     * Exception si hay otros errores
     */
    public static MaestraProyectosDTO buscarCuentaEspera(ConexionMQ mq,MaestraProyectosDTO mp) 
    				throws MQException, java.io.IOException,ErrorAltamiraException,
    				ErrorTransaccionException, Exception{
      // Header "014" takes only the Altamira project code, and the reply is parsed under the same
      // code into mp.
      MensajeMQ mensaje=new MensajeMQ(new StringBuffer("014").append
    		  (mp.getProyectoAltamira()).toString());
      byte[] idMensaje = mq.enviarMensaje(mensaje);
      RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
      // No status is checked here; error handling for "014" rests on procesarRespuesta.
      mp.procesarRespuesta("014",respuesta);
      return mp;
    }
	
}
