package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

import javax.xml.rpc.ServiceException;

/**
 * Each host query has a java.sql.Connection overload that delegates to simuladorFuncionesHost;
 * getPrestamo0 exists only in that form.
 */
public class PrestamoDAO {
	
	/** 
	 * Método que obtiene los datos del préstamo desde el host
	 */
	public static PrestamoDTO getPrestamo(ConexionMQ mq,PrestamoDTO pre) 
			throws java.io.IOException, MQException,ServiceException, Exception {
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		// "016" and "018" are keyed by the loan number, while "017", "020" and "021" use the
		// Altamira project code.
		mensaje = new MensajeMQ(new StringBuffer("016").append(pre.getNumero()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		pre.procesarRespuesta("016", res);
		return pre;
	}
	
	/**
	 * Método que obtiene los totales del préstamo desde el host
	 */
	public static PrestamoDTO getTotales(ConexionMQ mq,PrestamoDTO pre) 
			throws java.io.IOException, MQException,ServiceException, Exception {
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		// The totals are parsed into the same PrestamoDTO, which is returned, so earlier fields
		// stay unless the "017" parse overwrites them.
		mensaje = new MensajeMQ(new StringBuffer("017").append(pre.getCodigoProyectoAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		pre.procesarRespuesta("017", res);
		return pre;
	}
	
	public static PrestamoDTO getTotales(java.sql.Connection mq,PrestamoDTO pre) 
			throws java.io.IOException, MQException,ServiceException, Exception {
		pre=simuladorFuncionesHost.getTotales(mq,pre);
		return pre;
	}
	
	/**
	 * Método para buscar las prorrogas de un prestamo desde el host
	 * @param Un objeto PrestamoDTO con el numero del prestamo
	 * @return Un objeto PrestamoDTO
	 * @encabezado 018 - PrestamoDTO
	 */
	public static PrestamoDTO buscarProrrogas(ConexionMQ mq, PrestamoDTO pre) 
			throws java.io.IOException, MQException, ServiceException, Exception {
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		// Header "018" followed by the loan number; the extensions are parsed under the same code
		// into pre.
		mensaje = new MensajeMQ(new StringBuffer("018").append(pre.getNumero()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		pre.procesarRespuesta("018", res);
		return pre;
	}
	
	public static PrestamoDTO buscarProrrogas(java.sql.Connection co, PrestamoDTO preCons) throws Exception {
		preCons = simuladorFuncionesHost.buscarProrrogas(co, preCons);
		return preCons;
	}

	public static PrestamoDTO getCuentaVinculados(ConexionMQ mq, PrestamoDTO pre)
				throws java.io.IOException, MQException, ServiceException, Exception {
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		// Header "020" followed by the Altamira project code; the reply is parsed into pre.
		mensaje = new MensajeMQ(new StringBuffer("020").append(pre.getCodigoProyectoAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		pre.procesarRespuesta("020", res);
		return pre;
	}

	public static PrestamoDTO getPrestamoPuntual(ConexionMQ mq, PrestamoDTO pre)
				throws java.io.IOException, MQException, ServiceException, Exception {
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		// The project code and the punctual index are joined with no separator, so the host sees
		// one field run after the header.
		mensaje = new MensajeMQ(new StringBuffer("021").append(pre.getCodigoProyectoAltamira()).append(pre.getIndicePuntualAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		pre.procesarRespuesta("021", res);
		return pre;
	}

	
	public static PrestamoDTO getPrestamoPuntual(java.sql.Connection mq, PrestamoDTO pre)
			throws java.sql.SQLException, java.io.IOException, Exception {
		// The parameter is named mq but is a JDBC connection, as in the other simulator overloads.
		pre=simuladorFuncionesHost.prestamoPuntual(mq,pre);
		return pre;
	}


	/**
	 * Método que obtiene los datos del préstamo desde el simulador del host.
	 * @param mq conexión a la base de datos
	 * @param pre préstamo a consultar
	 * @return el préstamo con los datos obtenidos
	 * @throws java.sql.SQLException
	 * @throws java.io.IOException
	 * @throws Exception
	 */
	
	public static PrestamoDTO getPrestamo(java.sql.Connection mq, PrestamoDTO pre)
				throws java.sql.SQLException, java.io.IOException, Exception {
		// Unlike the MQ overload, the simulator may return a different object, which is why the
		// result is reassigned.
		pre=simuladorFuncionesHost.Prestamo(mq,pre);
		return pre;
	}

	/**
	 * Método que obtiene los datos del préstamo desde el simulador del host con la función Prestamo0.
	 * @param mq conexión a la base de datos
	 * @param pre préstamo a consultar
	 * @return el préstamo con los datos obtenidos
	 * @throws java.sql.SQLException
	 * @throws java.io.IOException
	 * @throws Exception
	 */

	public static PrestamoDTO getPrestamo0(java.sql.Connection mq, PrestamoDTO pre)
				throws java.sql.SQLException, java.io.IOException, Exception {
		// Calls the simulator function Prestamo0, not Prestamo.
		pre=simuladorFuncionesHost.Prestamo0(mq,pre);
		return pre;
	}


	public static PrestamoDTO getCuentaVinculados(java.sql.Connection mq, PrestamoDTO pres) throws Exception {
		pres=simuladorFuncionesHost.cuentaVinculados(mq,pres);
		return pres;
	}
}
