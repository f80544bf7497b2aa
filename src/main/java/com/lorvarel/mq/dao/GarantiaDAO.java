package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.GarantiaDTO;
import com.lorvarel.mq.dto.TotalGarantiasDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.rpc.ServiceException;

public class GarantiaDAO {
	
	/**
	 * Metodo para buscar las garantias de un préstamo
	 * Encabezado 006 y 007 - TotalGarantiasDTO y GarantiaDTO
	 * @param mq conexión con MQ
	 * @param proyecto proyecto del cual se desean obtener las garantias
	 * @return ArrayList(GarantiaDTO)
	 */
	public static Collection buscarGarantias(ConexionMQ mq, int proyecto) throws java.io.IOException, 
			MQException, ServiceException, Exception {
		
		ArrayList resultados = null;
		// nf1 pads the project to six digits and nf2 the index to three, e.g. project 42 and
		// guarantee 3 give "007000042003"; larger values are not truncated and lengthen the
		// request.
		DecimalFormat nf1 = new DecimalFormat("000000");
		DecimalFormat nf2 = new DecimalFormat("000");
		RespuestaMQ res = null;
		MensajeMQ msg = new MensajeMQ(new StringBuffer("006").append(
				nf1.format(proyecto)).toString());
		byte[] idMensaje = mq.enviarMensaje(msg);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		
		// Creación del TotalGarantiasDTO
		TotalGarantiasDTO tg = new TotalGarantiasDTO();
		// The "006" response sets the guarantee total, which bounds the loop below.
		tg.procesarRespuesta("006", res);
		
		// Creación del arreglo de GarantiaDTO
		resultados = new ArrayList();
		// Indices run from 1 to the total inclusive, one host round trip each; a total of zero
		// returns an empty list, never null.
		for (int i = 1; i <= tg.getTotal(); i++) {
			msg = new MensajeMQ(new StringBuffer("007").append(
					nf1.format(proyecto)).append(nf2.format(i)).toString());
			idMensaje = mq.enviarMensaje(msg);
			res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
			GarantiaDTO gar = new GarantiaDTO();
			// Each response fills a new GarantiaDTO, so entries in the list never share state.
			gar.procesarRespuesta("007", res);
			resultados.add(gar);
		}
		return resultados;
	}
	
	/**
	 * Método que recibe como argumento un objeto de clase GarantiaDTO
	 * con el correspondiente número de garantía.
	 * Codigo 009 - Se procesa con GarantiaDTO
	 */
	public static GarantiaDTO getDatosGarantia(ConexionMQ mq, GarantiaDTO gar) throws java.io.IOException, 
			MQException, ServiceException, Exception {
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		mensaje = new MensajeMQ(new StringBuffer("009").append(gar.getNumero()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		gar.procesarRespuesta("009", res);
		return gar;
	}
	
	/**
	 * Método que se encarga de obtener los datos de la garantia principal relacionada
	 * con el préstamo
	 * Encabezado 010, la respuesta se procesa con el formato 007
	 */
	public static GarantiaDTO getDatosGarPrincipal(ConexionMQ mq,GarantiaDTO gar) throws java.io.IOException, 
			MQException, ServiceException, Exception {
		
		MensajeMQ mensaje = null;
		RespuestaMQ res = null;
		
		// The request uses header "010", but the response is parsed with format "007", the same
		// one as buscarGarantias.
		mensaje = new MensajeMQ(new StringBuffer("010").append(gar.getNumero()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		res = (RespuestaMQ) mq.recibirMensaje(idMensaje);
		gar.procesarRespuesta("007", res);
		return gar;
	}

	/**
	 * Método para actualizar en el host la informacion de la garantía.
	 * @param mq
	 * @param gar
	 * @throws java.io.IOException
	 * @throws MQException
	 * @encabezado 011
	 */
	public static void actualizaGarPrincipal(ConexionMQ mq,GarantiaDTO gar)
		throws java.io.IOException, MQException, ServiceException,Exception{
	
		// Number, Altamira amount and appraisal date are joined with no separator, so field
		// boundaries depend on each value's width.
		MensajeMQ mensaje = new MensajeMQ(new StringBuffer("011").append(gar.
				getNumero()).append(gar.getImporteAltamira()).append(gar.
						getFechaAvaluo()).toString());
		
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ)mq.recibirMensaje(idMensaje);
		// The error flag is checked first; either failure throws, and nothing in the DTO changes.
		if(respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		if(!respuesta.isTransaccionOk()){
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}


	}
	
	/**
	 * Same lookup (009) against the simulator through a JDBC connection.
	 */
	public static GarantiaDTO getDatosGarantia(java.sql.Connection co, GarantiaDTO gar) throws java.sql.SQLException, Exception {
		return simuladorFuncionesHost.getDatosGarantia(co, gar);
	}

	/**
	 * Same lookup against the simulator through a JDBC connection.
	 */
	public static GarantiaDTO getDatosGarPrincipal(java.sql.Connection co, GarantiaDTO gar) throws java.sql.SQLException, Exception {
		gar=simuladorFuncionesHost.getDatosGarPrincipal(co,gar);
		return gar;
	}

}
