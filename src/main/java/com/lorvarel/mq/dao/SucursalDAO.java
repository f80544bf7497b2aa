package com.lorvarel.mq.dao;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.MensajeMQ;
import com.lorvarel.mq.RespuestaMQ;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;

public class SucursalDAO {
    /**
     * Función que ejecuta la operaciones del host para obtener los datos
     * de la sucursal.
     *@param Un objeto SucursalDTO con lo datos de la sucursal.
     *@return El mismo objeto SucursalDTO con los datos obtenidos
     *@throw MQException, java.io.IOException, ErrorAltamiraException,
       ErrorTransaccionException, Exception
     *MQException si hay errores en la conexion con el host
     *java.io.IOException si hay un error con la respuesta
     *ErrorAltamiraException si el host genera un error
     *ErrorTransaccionException si la transaccion no se pudo ejecutar
     *Exception si hay otros errores
     */
    public static SucursalDTO buscarSucursal(ConexionMQ mq,SucursalDTO suc) throws
        java.io.IOException,MQException, Exception{
      // Header "008" takes the branch code, while buscarAdicionales sends "013" with the
      // entity-and-branch code.
      MensajeMQ mensaje=new MensajeMQ(new StringBuffer("008").append(
          suc.getSucursalAltamira()).toString());
      byte[] idMensaje = mq.enviarMensaje(mensaje);
      RespuestaMQ respuesta = (RespuestaMQ) mq.recibirMensaje(idMensaje);
      // No status check is made here; the reply, including any error, is handled by
      // procesaRespuesta.
      suc.procesaRespuesta("008",respuesta);
      return suc;
    }

	/**
	 * Función que llama al host para buscar datos adicionales de una sucursal
	 * @param mq Conexión de MQ
	 * @param suc Sucursal que se desea
	 * @return Sucursal con todos los datos obtenidos del host
	 */
	public static SucursalDTO buscarAdicionales(ConexionMQ mq,SucursalDTO suc) throws java.io.IOException, MQException, Exception {
		// This fills the same SucursalDTO, so it can follow buscarSucursal to add fields.
		MensajeMQ mensaje = new MensajeMQ(new StringBuffer("013").append(suc.getEntidadSucursalAltamira()).toString());
		byte[] idMensaje = mq.enviarMensaje(mensaje);
		RespuestaMQ respuesta = (RespuestaMQ)mq.recibirMensaje(idMensaje);
		suc.procesaRespuesta("013",respuesta);
		return suc;
	}

	public static SucursalDTO buscarAdicionales(java.sql.Connection mq,SucursalDTO suc) throws java.sql.SQLException, java.io.IOException, Exception {
		// The parameter is named mq but is a JDBC connection served by the simulator.
		suc=simuladorFuncionesHost.datosAdicionales(mq,suc);
		return suc;
	}
}
