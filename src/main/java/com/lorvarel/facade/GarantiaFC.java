package com.lorvarel.facade;

import com.ibm.mq.MQException;
import com.lorvarel.dao.GarantiaDAO;
import com.lorvarel.dao.ProyectoDAO;
import com.lorvarel.dto.GarantiaDTO;
import com.lorvarel.dto.ProyectoDTO;
import com.lorvarel.dto.VisitaDTO;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.facade.GarantiaMQFC;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;
import com.lorvarel.utilidades.calculoImporte;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;

import javax.naming.NamingException;

/**
 * El propósito de esta clase es dar un punto de acceso a las operaciones
 * con las GARANTIAS.  Esto es una clase FC.
 */
public class GarantiaFC {
	/**
	 * Looks up through the DAO query for the principal guarantee. actualizarImporte always passes
	 * 1 as indicador.
	 */
	public static GarantiaDTO buscarGarantia(ConexionBD conn, int codigo,int indicador) throws SQLException, DatosNoEncontradosException, NamingException {
		final GarantiaDTO grt = GarantiaDAO.buscarGarantiaPrincipal(conn, codigo, indicador);
		
		return grt;
	}
	public static GarantiaDTO buscarGarantia(ConexionBD conn, int codigo,String numero) throws SQLException, DatosNoEncontradosException, NamingException {
		final GarantiaDTO grt = GarantiaDAO.buscarGarantia(conn, codigo, numero);
		
		return grt;
	}
	public static boolean modificarGarantiaP(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException, NamingException {
		boolean modificado = false;
		// The modification time is set on the caller's object before the write, so it stays
		// changed even when the update returns false or throws.
		grt.setFechaModificacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		modificado = GarantiaDAO.modificarGarantiaPrincipal(conn, grt);
		return modificado;
	}
	public static boolean modificarGarantia(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException, NamingException {
		boolean modificado = false;
		grt.setFechaModificacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		modificado = GarantiaDAO.modificarGarantia(conn, grt);
		return modificado;
	}
	
	public static boolean crearGarantia(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException, NamingException {
		boolean modificado = false;
		// The creation time is likewise set on the caller's object before the insert, and it is
		// taken from the local clock.
		grt.setFechaCrea(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		modificado = GarantiaDAO.crearGarantia(conn, grt);
		return modificado;
	}
	
	public static Collection listarGarantiaxPrincipal(ConexionBD conn, int codigo) throws SQLException, DatosNoEncontradosException, NamingException {		
		return GarantiaDAO.listarGarantiaxPrincipal(conn, codigo);
	}
	
	/**
	 * Este método se emplea para calcular la suma de los importes
	 * de las garantías asociadas a una garantía principal.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código de la garantía.
	 * @return
	 * 		Devuelve un {@link BigDecimal} con la sumatoria de los importes
	 * 		de las garantías asociadas.
	 * @throws SQLException
	 * @throws DatosNoEncontradosException
	 * @throws NamingException
	 */
	public static BigDecimal sumarImporte(ConexionBD conn, String codigo) throws SQLException, DatosNoEncontradosException, NamingException{
		// The third argument is fixed at 1, so only the guarantee number varies between calls.
		return GarantiaDAO.sumarGarantiaPrincipal(conn, codigo,1);
	}
	
	/**
	 * Este método se utiliza para actualizar el importe de una garantía.  El importe
	 * se calcula según el porcentaje de avance de obra acumulado del proyecto
	 * (hasta el 90% o por encima de él).
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código del proyecto.
	 * @param mq - {@link ConexionMQ} que será utilizado para la comunicación con el
	 * 		mainframe de Altamira.
	 * @throws IOException
     * @throws MQException
	 * @throws ErrorAltamiraException - si el mainframe de Altamira devuelve un mensaje de error.
	 * @throws ErrorTransaccionException
	 * @throws Exception
	 * @see GarantiaFC#buscarGarantia(ConexionBD, int, int)
	 * @see ProyectoDAO#BuscarProyecto(ConexionBD, int)
	 * @see VisitaFC#buscarUltimoAvance
	 * @see InformeVentasFC#contarInformeVentas
	 * @see calculoImporte#importeCalculo
	 * @see calculoImporte#importeCalculo90
	 * @see GarantiaFC#modificarGarantia(ConexionBD, GarantiaDTO)
	 * @see GarantiaFC#sumarImporte(ConexionBD, String)
	 * @see GarantiaMQFC#actualizarGarantia
	 * @see InformeVentasFC#sumatoriaValorComercial
	 * @see InformeVentasFC#sumatoriaProrratasLiberados
	 */
	public static void actualizarImporte(ConexionBD conn, int codigo, ConexionMQ mq) throws IOException , MQException , ErrorAltamiraException, ErrorTransaccionException, Exception{
		final com.lorvarel.mq.dto.GarantiaDTO garan = new com.lorvarel.mq.dto.GarantiaDTO();
		// When no guarantee is found with indicador 1, the method does nothing at all.
		GarantiaDTO garantia = buscarGarantia(conn, codigo,1);
		if (garantia!=null){
			ProyectoDTO proyecto=new ProyectoDTO();
			proyecto=ProyectoDAO.BuscarProyecto(conn, codigo);
			int cantidadinmueble;
			if (proyecto!=null){
					// Progress of exactly 90 still takes the cost-based branch. Only values above
					// 90 use the commercial value and the released prorratas.
					if (proyecto.getPro_x100avaobraAcumulado()<=90){
						VisitaDTO vis=VisitaFC.buscarUltimoAvance(conn, proyecto.getPro_codigo());
						// Without a last visit, or with zero units, the importe stays as loaded
						// and garan gets no number or avalúo date.
						if (vis!=null && proyecto.getPro_cantuni()>0){
							cantidadinmueble=InformeVentasFC.contarInformeVentas(conn, proyecto.getPro_codigo(),1,0L);
							garantia.setImporteGarantia(calculoImporte.importeCalculo(vis.getCostosDirectosAcumulados(), garantia.getAvaluoLote(), cantidadinmueble,proyecto.getPro_costtotproypresu(),proyecto.getPro_cantuni() ));
							garan.setNumero(garantia.getNumeroGarantia());
							// StringBuffer.append turns a null avalúo date into the text "null".
							garan.setFechaAvaluo(new StringBuffer().append(garantia.getFechaAvaluo()).toString());
						}
					}
					else if (proyecto.getPro_x100avaobraAcumulado()>90  ){
						garantia.setImporteGarantia(calculoImporte.importeCalculo90(InformeVentasFC.sumatoriaValorComercial(conn, proyecto.getPro_codigo()),
								InformeVentasFC.sumatoriaProrratasLiberados(conn, proyecto.getPro_codigo(),0,1)));
						garan.setNumero(garantia.getNumeroGarantia());
						garan.setFechaAvaluo(new StringBuffer().append(garantia.getFechaAvaluo()).toString());
					}
			}
			if (proyecto==null){
				return;
			}
			// The guarantee is read again from the database so the stored importe can be compared
			// with the value just computed in memory on garantia.
			GarantiaDTO principal = GarantiaFC.buscarGarantia(conn, proyecto.getPro_codigo(), 1);
			// BigDecimal.compareTo ignores scale. For example, 100.0 and 100.00 count as equal,
			// and neither the update nor the message happens.
			if (garantia.getImporteGarantia().compareTo(principal.getImporteGarantia())!=0){//si el importe es diferente se guarda el nuevo importe y se envía
				if (GarantiaFC.modificarGarantia(conn, garantia)){
					// The amount sent is the sum that sumarImporte returns for this guarantee
					// number, not the importe just stored. The message goes out only after the
					// database update reports true.
					garan.setImporte(GarantiaFC.sumarImporte(conn, garantia.getNumeroGarantia()));
					GarantiaMQFC.actualizarGarantia(garan, mq);
				}
			}
		}
	}
}
