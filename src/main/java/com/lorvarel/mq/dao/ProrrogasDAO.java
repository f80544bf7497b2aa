package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.ProrrogasDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

/**
 * Clase con la función para llamar a la función del Host para recorrer las prorrogas
 */
public class ProrrogasDAO {

	/**
     * Función que ejecuta la operaciones del host para obtener los datos de la prorrogas
     * @param: ProrrogasDTO un objeto con la información de las prorrogas
     * @return: el mismo objeto ProrrogasDTO con los datos obtenidos
	 */
	public static ProrrogasDTO getNumeroProrrogas(ConexionMQ mq, ProrrogasDTO pro) throws java.io.IOException, MQException, Exception {
		// The start and end dates are joined with no separator, so the host tells them apart only
		// by the width of each value.
		MensajeMQ mensaje = new MensajeMQ(new StringBuffer("019").append(pro.getFechaInicial()).append(pro.getFechaFinal()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ)mq.recibirMensaje(idMensaje);
		pro.procesaRespuesta("019", respuesta);
		return pro;
	}

	/**
	 * It declares Throwable, so callers must catch Throwable, not just Exception.
	 */
	public static ProrrogasDTO getNumeroProrrogas(java.sql.Connection co, ProrrogasDTO pro) throws java.io.IOException, MQException, Exception, Throwable {
		return simuladorFuncionesHost.numeroProrrogas(co, pro);
	}
}
