package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

import java.sql.Connection;

import javax.xml.rpc.ServiceException;

/**
 * Each lookup has two overloads: the ConexionMQ one asks the host over MQ, and the
 * java.sql.Connection one delegates to simuladorFuncionesHost.
 */
public class DesembolsoDAO {
	
	/**
	 * Descripción: Método que obtiene el número del préstamo del host
	 * de una cuenta de desembolso.
	 */
	public static DesembolsoDTO getPrestamo(ConexionMQ mq, DesembolsoDTO des) throws java.io.IOException, 
			MQException, ServiceException, Exception {
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		// Header "015" is followed by the Altamira project code, and the response is parsed under
		// the same code.
		mensaje = new MensajeMQ(new StringBuffer("015").append(des.getProyectoAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		des.procesarRespuesta("015", res);
		return des;
	}
	
	/**
	 * Función que crea o actualiza los datos de un desembolso
	 */

	public static void crearActualizar(ConexionMQ mq, DesembolsoDTO des) throws java.io.IOException, 
			MQException, ServiceException, Exception{
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		// crearActualizar and buscar send the same "002" request; this method only checks the
		// status, while buscar parses the body.
		mensaje = new MensajeMQ(new StringBuffer("002").append(des.toString()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		// Either check throws, so a normal return means the host reported no error and an accepted
		// transaction.
		if(res.isError()){
			throw new ErrorAltamiraException(res.getContenido());
		}
		if(!res.isTransaccionOk()){
			throw new ErrorTransaccionException(res.getMensaje());
		}
	}
	
	
	/** 
	 *Descripción: Método para obtener los datos de un desembolso.
	 *@param la informacion del desembolso 
	 *@return El mismo objeto DesembolsoDTO con los datos obtenidos
	 *@throw MQException, java.io.IOException, ErrorAltamiraException, ErrorTransaccionException, Exception
	 * MQException si hay errores en la conexion con el host
	 * java.io.IOException si hay un error con la respuesta
	 * ErrorAltamiraException si el host genera un error
	 * ErrorTransaccionException si la transaccion no se pudo ejecutar
	 * Exception si hay otros errores 
	 */
	public static DesembolsoDTO buscar(ConexionMQ mq,DesembolsoDTO in)
			throws MQException, java.io.IOException,ErrorAltamiraException, ErrorTransaccionException, Exception{
	
		MensajeMQ mensaje = new MensajeMQ(new StringBuffer("002")
				.append(in.toString()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ)mq.recibirMensaje(idMensaje);
		// The "002" response sets the disbursement indicator read below, so this parse must come
		// before the second request.
		in.procesaRespuesta("002",respuesta);
		// Si hay desembolso se consultan sus datos con la función 022
		if (in.getIndDesembolso() == 'S'){
			// The "022" call is made only when the indicator is 'S'; otherwise the DTO holds only
			// the "002" data.
			mensaje = new MensajeMQ(new StringBuffer("022")
				.append(in.getProyectoDesembolso()).toString());
			idMensaje = mq.enviarMensaje(mensaje);
			respuesta = (RespuestaMQ)mq.recibirMensaje(idMensaje);
			in.procesaRespuesta("022",respuesta);
		}
		return in;
	}

	public static DesembolsoDTO getPrestamo(Connection mq, DesembolsoDTO desem) throws java.sql.SQLException, java.io.IOException, Exception {
		desem=simuladorFuncionesHost.numeroPrestamo(mq,desem);
		return desem;
	}


	public static DesembolsoDTO buscar(Connection mq,DesembolsoDTO in)
			throws MQException, java.io.IOException,ErrorAltamiraException, ErrorTransaccionException, Exception {
		in=simuladorFuncionesHost.buscarDesembolso(mq,in);
		return in;
	}
}
