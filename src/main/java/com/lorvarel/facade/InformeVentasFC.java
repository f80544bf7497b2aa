/*
 * Links the stored sales reports of a project's properties with data queried from the host over a
 * message queue, and wraps single InformeVentasDAO calls for counting, summing, loading and
 * updating those reports. The two actualizarInmuebleHost overloads walk the project's properties,
 * read each one's host record and loan, and rewrite the report's credit fields. When the loan
 * state changes, they add or subtract the credit amount from the property's prorrata, write a
 * movement through MovimientoProrrataFC and save the property through InmuebleDAO. If any
 * property's liberation changed, one GarantiaFC.actualizarImporte call for the project follows the
 * loop. The other methods pass their arguments to the DAO, some after stamping the current time on
 * the DTO.
 */
package com.lorvarel.facade;

import com.ibm.mq.MQException;
import com.lorvarel.dao.InformeVentasDAO;
import com.lorvarel.dao.InmuebleDAO;
import com.lorvarel.dao.ProyectoDAO;
import com.lorvarel.dto.InformeVentasDTO;
import com.lorvarel.dto.InmuebleDetalleDTO;
import com.lorvarel.dto.MovimientoProrratasDTO;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dto.InmuebleDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.facade.PrestamoFC;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * Has only static methods and no fields, so nothing is kept between calls and every method works
 * on the connections passed in.
 */
public class InformeVentasFC {

	/**
	 * For each property of project codigoPro that has a report in an accepted state, queries the
	 * host record and then the loan through ConexionMQ, updates the report and prorrata, and saves
	 * the report. It raises the project amount when the project balance is zero or negative. Any
	 * exception other than the one routine error handled in the catch stops the loop, and the
	 * remaining properties are left unprocessed.
	 */
	public static long actualizarInmuebleHost(ConexionBD conn,
			ConexionMQ mq, int codigoPro, BigDecimal saldo, String usuario)
			throws IOException, MQException, ErrorAltamiraException,
			ErrorTransaccionException, Exception {
		Collection informe = null;
		long CXIDirecto = 0;
		int cont = 0;
		// The collection holds local com.lorvarel.dto.InmuebleDTO objects, as the cast below
		// shows; the host InmuebleDTO imported from the mq package shares the simple name, so the
		// local type is written fully qualified.
		informe = buscarInformeVentasInmueble(conn, codigoPro);
		Iterator it = informe.iterator();
		InmuebleDTO inmHost = null;
		// This one detail object is reused for every property; each setDetalle call replaces the
		// key array that getDetalle hands to the host lookup.
		InmuebleDetalleDTO inmudetalle = new InmuebleDetalleDTO();
		InformeVentasDTO info = new InformeVentasDTO();
		com.lorvarel.dto.InmuebleDTO inm = new com.lorvarel.dto.InmuebleDTO();
		while (it.hasNext()) {
			inm = (com.lorvarel.dto.InmuebleDTO) it.next();
			info = buscarInformeVentas(conn, inm.getCodigoProyecto(), inm
					.getCodigoInmueble());
			inmudetalle.setDetalle(inm.getCodigoInmueble());
			// A property with no report is skipped, and no host query is made for it.
			if (info != null) {
				String detalle[] = inmudetalle.getDetalle();
				inmHost = new InmuebleDTO();
				inmHost.setCodigoProyecto(inm.getCodigoProyecto());
				inmHost.setLLave(detalle);
				inmHost.setBorrar('B');
				inmHost = com.lorvarel.mq.facade.InmuebleFC.BuscarInmueble(inmHost, mq);
				
				// indexOf on the fixed text accepts any state that appears inside "-SV-CB", such
				// as "SV", "CB" or "-"; a report in any other state keeps its stored data and is
				// not saved.
				if ("-SV-CB".indexOf(info.getEstadoVentas()) >= 0) {
					// The host's sale state replaces the stored one before the credit checks
					// below, so those checks see the host value.
					info.setEstadoVentas(inmHost.getEstadoVenta());
					info.setFechaModi(new Timestamp(Calendar.getInstance().getTimeInMillis()));
					// si host ya no tiene credito, se limpian los datos del credito anterior
					if (new StringBuffer(String.valueOf(inmHost.getEnfiofiMae()))
					 .append(inmHost.getCuentaMae()).toString().trim().length()<=0 && info.getNumeroCreditoAltamira() != null&& info.getNumeroCreditoAltamira().length()>15) {
						 // Only a stored credit number longer than 15 characters counts as a
						 // previous credit, so a shorter stored number keeps its amounts here even
						 // when the host shows no credit.
						 info.setValorCredito(0);
						 info.setValorAprovadoAltamira(0);
						 info.setEstadoSolicitudAltamira("");
						 info.setFechaRadicacion(null);
						 info.setNombreEntidadCredito(null);
						
					}
					// The stored number is always replaced by the host fields joined together, so
					// the host is the source of the credit number from here on.
					info.setNumeroCreditoAltamira(new StringBuffer(String.valueOf(inmHost.getEnfiofiMae())).append(inmHost.getCuentaMae()).toString());
					// Example: the host returns state "SV" and a joined number of 10 characters
					// after trimming; 10 > 4, so the report is promoted to "CB".
					if (info.getNumeroCreditoAltamira() != null
							&& info.getNumeroCreditoAltamira().trim().length() > 4&&info.getEstadoVentas().equals("SV")) {
						info.setEstadoVentas("CB");
					}
					// Every report in state CB gets the fixed entity name, whether it was promoted
					// above or came as CB from the host.
					if (info.getEstadoVentas().equals("CB")){
						info.setNombreEntidadCredito("BBVA");  
					}
					
					PrestamoDTO pres = new PrestamoDTO();
					pres.setNumero(info.getNumeroCreditoAltamira());
					// The loan is queried only for a non-blank number; otherwise the loan fields
					// keep their current values and the report is saved as it is.
					if(info.getNumeroCreditoAltamira().trim().length()!=0){
						try {
							pres = PrestamoFC
							.getPrestamo(pres, mq);
							// A null loan skips all loan and prorrata updates, and the report is
							// still saved below.
							if (pres!=null){
								// The disbursement date is kept only for loan states '0' or '1'
								// with a formalization date. Date.valueOf needs yyyy-mm-dd text;
								// any other text raises IllegalArgumentException, which the catch
								// below rethrows.
								if (pres.getFechaFormalizacion()!=null && (pres.getEstado() == '0' || pres.getEstado() == '1')) {
									info.setFechaDesembolso(Date.valueOf(pres.getFechaFormalizacion()));
								} else{ 
									info.setFechaDesembolso(null);
								}
								
								if(pres.getImporteConcedido()!=null){
									info.setValorAprovadoAltamira(pres.getImporteConcedido().longValue());
								}else{
									info.setValorAprovadoAltamira(0L);
								}
								
								// Either branch sets valorCredito to the granted amount, or to 0
								// when none is returned, so the formalization date does not change
								// the value.
								if(pres.getImporteConcedido()!=null && pres.getFechaFormalizacion()!=null){
									info.setValorCredito(pres.getImporteConcedido().longValue());  
								}else{
									info.setValorCredito(pres.getImporteConcedido()!=null ? pres.getImporteConcedido().longValue() : 0L);
								}
								// This is the adding case: the loan is now in state '0' and the
								// stored request state is null or anything but "0". The comparison
								// must run before the request state is overwritten further down.
								if ((info.getEstadoSolicitudAltamira() != null && !info.getEstadoSolicitudAltamira().equals("0") && pres.getEstado() == '0')|| (info.getEstadoSolicitudAltamira()==null && pres.getEstado() == '0')) {
									// The property is reloaded from the database so the prorrata
									// arithmetic uses stored amounts and not the list entry read
									// at the start.
									inm = InmuebleDAO.buscarInmueble(conn,inm.getCodigoProyecto(), inm.getCodigoInmueble());
									// Example: prorrata 100,000,000, paid 30,000,000, credit
									// 50,000,000 gives paid 80,000,000 and pending 20,000,000,
									// with indicator "P". A credit of 80,000,000 gives paid
									// 110,000,000 instead; this reaches the prorrata, so prorrata
									// and pending become 0, liberation becomes 1, the indicator
									// becomes "S" and cont grows.
									inm.setValorPagadoProrrata(inm.getValorPagadoProrrata()+ info.getValorCredito());
									if (inm.getValorProrrata()>inm.getValorPagadoProrrata()) {
										inm.setValorPendientePagoProrrata(inm.getValorProrrata()-inm.getValorPagadoProrrata());
										inm.setIndicadorLiberacion(0);
										inm.setIndicadorProrrata("P");
									} else if (inm.getValorProrrata()<=inm.getValorPagadoProrrata()) {
										inm.setValorPendientePagoProrrata(0);
										inm.setValorProrrata(0);
										inm.setIndicadorLiberacion(1);
										inm.setIndicadorProrrata("S");
										cont++;
									}
									// The credit is carried to the project amount only when the
									// project balance passed in is zero or negative.
									if (saldo.compareTo(new BigDecimal(0))<=0) {
										CXIDirecto=info.getValorCredito();										
									}
									// Movement "A" records the addition with the granted amount.
									// It is written before the property itself is saved.
									MovimientoProrratasDTO mopro = new MovimientoProrratasDTO();
									mopro.setLlave(inm.getCodigoInmueble());
									mopro.setMovimiento("A");
									mopro.setFuente("A");
									mopro.setGarantia_mov(inm.getCodigoGarantia());
									mopro.setProyecto(inm.getCodigoProyecto());
									mopro.setValor(pres.getImporteConcedido().longValue());
									mopro.setFecha(new java.sql.Date(
											(new java.util.Date()).getTime()));
									mopro.setUsuario(usuario);
									MovimientoProrrataFC.crearMovimientoProrrata(conn, mopro);
									InmuebleDAO.actualizarInmueble(conn,inm, inm.getCodigoInmueble());
								} else if (info.getEstadoSolicitudAltamira()!=null && info.getEstadoSolicitudAltamira().equals("0")&& pres.getEstado() != '0') {
									inm = InmuebleDAO.buscarInmueble(conn,inm.getCodigoProyecto(), inm.getCodigoInmueble());
									inm.setValorPagadoProrrata(inm.getValorPagadoProrrata()- info.getValorCredito());
									// If prorrata is still positive, only the pending amount is
									// recomputed and the property is not counted.
									if (inm.getValorProrrata()>0) {
										inm.setValorPendientePagoProrrata(inm.getValorProrrata()-inm.getValorPagadoProrrata());
										inm.setIndicadorLiberacion(0);
										inm.setIndicadorProrrata("P");
									} else if (inm.getValorProrrata()<=0&& inm.getIndicadorLiberacion()==1) {
										// Example: prorrata 0, liberation 1, paid 110,000,000 and
										// credit 80,000,000 leave paid at 30,000,000. Pending
										// becomes 80,000,000 and prorrata becomes 110,000,000;
										// paid is above 0, so the indicator is "P", and cont
										// grows.
										inm.setValorPendientePagoProrrata(info.getValorCredito());
										inm.setValorProrrata(inm.getValorPagadoProrrata()+info.getValorCredito());
										if (inm.getValorPagadoProrrata()>0) {
											inm.setIndicadorLiberacion(0);
											inm.setIndicadorProrrata("P");
										} else {
											inm.setIndicadorLiberacion(0);
											inm.setIndicadorProrrata("N");
										}
										cont++;
									}
									if (saldo.compareTo(new BigDecimal(0))<=0) {
										// In this branch the credit is recorded as a negative
										// amount.
										CXIDirecto=-info.getValorCredito();
									}
									// Movement "D" records the reversal using valorCredito, while
									// the adding movement uses the loan's granted amount.
									MovimientoProrratasDTO mopro = new MovimientoProrratasDTO();
									mopro.setLlave(inm.getCodigoInmueble());
									mopro.setMovimiento("D");
									mopro.setFuente("A");
									mopro.setGarantia_mov(inm.getCodigoGarantia());
									mopro.setProyecto(inm.getCodigoProyecto());
									mopro.setValor(info.getValorCredito());
									mopro.setFecha(new java.sql.Date(
											(new java.util.Date()).getTime()));
									mopro.setUsuario(usuario);
									MovimientoProrrataFC.crearMovimientoProrrata(conn, mopro);
									InmuebleDAO.actualizarInmueble(conn,inm, inm.getCodigoInmueble());
								}
								// The loan state char becomes the stored request state, so on the
								// next run the comparisons above see this run's state.
								info
										.setEstadoSolicitudAltamira(new StringBuffer()
												.append(pres.getEstado())
												.toString());
								// A request date that is not yyyy-mm-dd text makes Date.valueOf
								// throw, and the catch rethrows it.
								info.setFechaRadicacion(Date.valueOf(pres
										.getFechaSolicitud()));
							}
						} catch (Exception e) {
							// toString starts with the exception class name, so the routine text,
							// if present, is found past index 0. Only that error is handled: it
							// resets the loan fields and sets request state "7". Any other
							// exception propagates.
							String msj = new StringBuffer().append(e).toString();
							if (msj.indexOf("ERROR EN LA RUTINA QG9CCOM0-20")<=0){
								throw e;
							}
							info.setFechaDesembolso(null);
							info.setValorAprovadoAltamira(0);
							info.setEstadoSolicitudAltamira("7");
							info.setFechaRadicacion(null);
						}
					}
					// The report is saved for every processed property, with or without a loan;
					// actualizarInformeVentas stamps fechaModi again.
					actualizarInformeVentas(conn, info);
					// The project amount is applied per property and then reset, so each property
					// starts from 0.
					if(CXIDirecto>0){
					   ProyectoDAO.actualizacionCXIDirecto(conn, CXIDirecto, codigoPro);
					}
					CXIDirecto=0;
					
			   }
			}

		}
		// The guarantee amount is recalculated once, after all properties, and only if at least
		// one property's liberation changed.
		if (cont>0){
		   GarantiaFC.actualizarImporte(conn,codigoPro,mq);
		}
		
		return CXIDirecto;
	}

	/**
	 * Permite consultar el inmueble en host, hacer los cambios necesarios de
	 * acuerdo a si tiene o no credito en Altamira
	 * 
	 * @param conn
	 *            conexion a base de datos
	 * @param connMq
	 *            conexion usada para las consultas a host
	 * @param codigoPro
	 *            codigo del proyecto
	 * @param saldo
	 *            saldo del proyecto
	 * @param usuario
	 *            usuario que realiza los cambios
	 * @param mkConn
	 *            conexion a mq usada para actualizar el importe de la garantia
	 */
	public static void actualizarInmuebleHost(ConexionBD conn, Connection connMq,
			int codigoPro, BigDecimal saldo, String usuario,ConexionMQ mkConn) throws Exception {
		// Works like the ConexionMQ overload, with these differences: host queries go over connMq,
		// while mkConn is used only for the guarantee update. Each step is logged. Request states
		// found within "0289" are kept. Any loan found forces state CB. A report is saved only
		// when it ends in state CB.
		Collection informe = null;
		Log log = new Log(
				"com.lorvarel.facade.InformeVentasFC.actualizarInmuebleHost");
		long CXIDirecto = 0;
		int cont = 0;
		informe = buscarInformeVentasInmueble(conn, codigoPro);
		// Logs the project code and the full collection before any host query.
		log.info(new StringBuffer(
				"Se busca el informe de venta de ").append(
				codigoPro).toString());
		log.info(new StringBuffer(
				"informe Ventas").append(
				informe.toString()).toString());
		Iterator it = informe.iterator();
		InmuebleDTO inmHost = null;
		InmuebleDetalleDTO inmudetalle = new InmuebleDetalleDTO();
		InformeVentasDTO info = new InformeVentasDTO();
		com.lorvarel.dto.InmuebleDTO inm = new com.lorvarel.dto.InmuebleDTO();
		while (it.hasNext()) {
			inm = (com.lorvarel.dto.InmuebleDTO) it.next();
			log.info(new StringBuffer(
					"Se busca informe Ventas").append(
					inm.getCodigoProyecto()).append(" inmueble que se consulta").append(inm.getCodigoInmueble()).toString());			
			info = buscarInformeVentas(conn, inm.getCodigoProyecto(), inm
					.getCodigoInmueble());
			inmudetalle.setDetalle(inm.getCodigoInmueble());
			log.info(new StringBuffer(
					"detalle del inmueble").append(
					inmudetalle.toString()).toString());
			if (info != null) {
				log.info("Tiene informe de ventas");
				String detalle[] = inmudetalle.getDetalle();
				inmHost = new InmuebleDTO();
				inmHost.setCodigoProyecto(inm.getCodigoProyecto());
				inmHost.setLLave(detalle);
				inmHost.setBorrar('B');
				// The host lookup uses the JDBC Connection passed as connMq, not a queue
				// connection.
				inmHost = com.lorvarel.mq.facade.InmuebleFC.BuscarInmueble(inmHost, connMq);
				log.info(new StringBuffer(
						"Datos primera busqueda host").append(
						inmHost.toString()).toString());
				if ("-SV-CB".indexOf(info.getEstadoVentas()) >= 0) {
					info.setEstadoVentas(inmHost.getEstadoVenta());
					info.setFechaModi(new Timestamp(Calendar.getInstance().getTimeInMillis()));
					// si host ya no tiene credito, se limpian los datos del credito anterior
					if (new StringBuffer(String.valueOf(inmHost.getEnfiofiMae())).append(inmHost.getCuentaMae()).toString().trim().length()<=0 
							&& info.getNumeroCreditoAltamira() != null&&info.getNumeroCreditoAltamira().length()>15) {
						 
						 info.setValorCredito(0);
						 info.setValorAprovadoAltamira(0);
						 // A stored state found within "0289", such as "0", "2", "8" or "9",
						 // survives the clearing; other states are blanked.
						 if (info.getEstadoSolicitudAltamira()!=null&&"0289".indexOf(info.getEstadoSolicitudAltamira())<0){
				 			info.setEstadoSolicitudAltamira("");
					 	 }
					 	// A null state is blanked too, so the checks further down do not see null
					 	// after this clearing.
					 	if (info.getEstadoSolicitudAltamira()==null){
					 			info.setEstadoSolicitudAltamira("");
					 	}
						 info.setFechaRadicacion(null);
						 info.setNombreEntidadCredito(null);
					}					 
					info.setNumeroCreditoAltamira(new StringBuffer(String.valueOf(inmHost.getEnfiofiMae())).append(inmHost.getCuentaMae()).toString());
					//Si el numero de credito de altamira tiene mas de 4 digitos
					//se coloca el codigo del estado de ventas en CB
					if (info.getNumeroCreditoAltamira() != null
							&& info.getNumeroCreditoAltamira().trim().length() > 4 &&info.getEstadoVentas().equals("SV")) {
						info.setEstadoVentas("CB");
					}
					if (info.getEstadoVentas().equals("CB")){
						info.setNombreEntidadCredito("BBVA");
					}
					PrestamoDTO pres = new PrestamoDTO();
					pres.setNumero(info.getNumeroCreditoAltamira());
					if(info.getNumeroCreditoAltamira().trim().length()!=0){
						try {
							// getPrestamo0 is the connMq variant of the loan lookup used by the
							// other overload.
							pres = PrestamoFC
							.getPrestamo0(pres, connMq);
							if (pres!=null){
								
								// Any loan the host returns forces state CB, so the report is
								// saved at the end even if the host sale state differed.
								info.setEstadoVentas("CB");
								if (pres.getFechaFormalizacion()!=null && (pres.getEstado() == '0' || pres.getEstado() == '1')) {
									info.setFechaDesembolso(Date.valueOf(pres.getFechaFormalizacion()));
								} else{ 
									info.setFechaDesembolso(null);
								}
								
								if(pres.getImporteConcedido()!=null){
									info.setValorAprovadoAltamira(pres.getImporteConcedido().longValue());
								}else{
									info.setValorAprovadoAltamira(0L);
								}								
								
								if(pres.getImporteConcedido()!=null && pres.getFechaFormalizacion()!=null){
									info.setValorCredito(pres.getImporteConcedido().longValue());  
								}else{
									info.setValorCredito(pres.getImporteConcedido()!=null ? pres.getImporteConcedido().longValue() : 0L);
								}
								// These are the same add and reversal transitions as in the other
								// overload, with the same prorrata arithmetic and movements.
								if ((info.getEstadoSolicitudAltamira() != null && !info.getEstadoSolicitudAltamira().equals("0") && pres.getEstado() == '0')|| (info.getEstadoSolicitudAltamira()==null && pres.getEstado() == '0')) {
									// The property is reloaded, replacing the list entry, before
									// its paid prorrata is changed.
									inm = InmuebleDAO.buscarInmueble(conn,inm.getCodigoProyecto(), inm.getCodigoInmueble());
									inm.setValorPagadoProrrata(inm.getValorPagadoProrrata()+ info.getValorCredito());
									if (inm.getValorProrrata()>inm.getValorPagadoProrrata()) {
										inm.setValorPendientePagoProrrata(inm.getValorProrrata()-inm.getValorPagadoProrrata());
										inm.setIndicadorLiberacion(0);
										inm.setIndicadorProrrata("P");
									} else if (inm.getValorProrrata()<=inm.getValorPagadoProrrata()) {
										inm.setValorPendientePagoProrrata(0);
										inm.setValorProrrata(0);
										inm.setIndicadorLiberacion(1);
										inm.setIndicadorProrrata("S");
										cont++;
									}
									// The project amount is set only for a balance of zero or
									// below.
									if (saldo.compareTo(new BigDecimal(0))<=0) {
										CXIDirecto=info.getValorCredito();										
									}
									MovimientoProrratasDTO mopro = new MovimientoProrratasDTO();
									mopro.setLlave(inm.getCodigoInmueble());
									mopro.setMovimiento("A");
									mopro.setFuente("A");
									mopro.setGarantia_mov(inm.getCodigoGarantia());
									mopro.setProyecto(inm.getCodigoProyecto());
									mopro.setValor(pres.getImporteConcedido().longValue());
									mopro.setFecha(new java.sql.Date(
											(new java.util.Date()).getTime()));
									mopro.setUsuario(usuario);
									MovimientoProrrataFC.crearMovimientoProrrata(conn, mopro);
									InmuebleDAO.actualizarInmueble(conn,inm, inm.getCodigoInmueble());
								} else if (info.getEstadoSolicitudAltamira()!=null && info.getEstadoSolicitudAltamira().equals("0")&& pres.getEstado() != '0') {
									inm = InmuebleDAO.buscarInmueble(conn,inm.getCodigoProyecto(), inm.getCodigoInmueble());
									inm.setValorPagadoProrrata(inm.getValorPagadoProrrata()-info.getValorCredito());
									if (inm.getValorProrrata()>0) {
										inm.setValorPendientePagoProrrata(inm.getValorProrrata()-inm.getValorPagadoProrrata());
										inm.setIndicadorLiberacion(0);
										inm.setIndicadorProrrata("P");
									} else if (inm.getValorProrrata()<=0&& inm.getIndicadorLiberacion()==1) {
										inm.setValorPendientePagoProrrata(info.getValorCredito());
										inm.setValorProrrata(inm.getValorPagadoProrrata()+info.getValorCredito());
										if (inm.getValorPagadoProrrata()>0) {
											inm.setIndicadorLiberacion(0);
											inm.setIndicadorProrrata("P");
										} else {
											inm.setIndicadorLiberacion(0);
											inm.setIndicadorProrrata("N");
										}
										cont++;
									}
									if (saldo.compareTo(new BigDecimal(0))<=0) {
										CXIDirecto=-info.getValorCredito();
									}
									MovimientoProrratasDTO mopro = new MovimientoProrratasDTO();
									mopro.setLlave(inm.getCodigoInmueble());
									mopro.setMovimiento("D");
									mopro.setFuente("A");
									mopro.setGarantia_mov(inm.getCodigoGarantia());
									mopro.setProyecto(inm.getCodigoProyecto());
									mopro.setValor(info.getValorCredito());
									mopro.setFecha(new java.sql.Date(
											(new java.util.Date()).getTime()));
									mopro.setUsuario(usuario);
									MovimientoProrrataFC.crearMovimientoProrrata(conn, mopro);
									InmuebleDAO.actualizarInmueble(conn,inm, inm.getCodigoInmueble());
								}
								// solo se adopta el estado del credito si el estado actual no es 0, 2, 8 o 9
								if (info.getEstadoSolicitudAltamira()!=null&&"0289".indexOf(info.getEstadoSolicitudAltamira())<0){
		                  		   info
		                 		     .setEstadoSolicitudAltamira(new StringBuffer()
		                			.append(pres.getEstado())
											.toString());
		                 	 }
								info.setFechaRadicacion(Date.valueOf(pres.getFechaSolicitud()));
							}
						} catch (Exception e) {
							// As in the other overload, only the routine error text found past
							// index 0 is handled here; any other exception ends the whole run.
							String msj = new StringBuffer().append(e).toString();
							if (msj.indexOf("ERROR EN LA RUTINA QG9CCOM0-20")<=0){
								throw e;
							}
							info.setFechaDesembolso(null);
							info.setValorAprovadoAltamira(0);
							info.setEstadoSolicitudAltamira("7");
							info.setFechaRadicacion(null);
						}
					}
					// Reports that did not end in CB are not saved, so the host sale state and
					// credit number written above are dropped for them.
					if (info.getEstadoVentas()!=null&&info.getEstadoVentas().equals("CB")){  
					   actualizarInformeVentas(conn, info);
					}
					if(CXIDirecto>0){
					   ProyectoDAO.actualizacionCXIDirecto(conn, CXIDirecto, codigoPro);
					}
					CXIDirecto=0;
					
			   }
			}

		}
		if (cont>0){
		   // The guarantee update goes through the ConexionMQ argument, not connMq.
		   GarantiaFC.actualizarImporte(conn,codigoPro,mkConn);
		}			
	}

	/**
	 * permite consultar los datos del ultimo informe de ventas de un proyecto
	 * dado
	 * 
	 * @param codigo
	 *            id del proyecto
	 * @return el ultimo informe de ventas
	 */
	public static InformeVentasDTO buscarUltimoInformeVentas(ConexionBD conn,
			int codigo) throws SQLException, NamingException {
		InformeVentasDTO inf = null;
		// Returns the DAO result unchanged; the overload at 663 makes the same DAO call.
		inf = InformeVentasDAO.buscarUltimoInformeVentas(conn, codigo);
		return inf;
	}
	public static long sumatoriaValorComercial(ConexionBD conn,
			int codigo) throws SQLException, NamingException {
		long inf = 0;
		// The overload at 454 adds a state filter and calls a different DAO method.
		inf = InformeVentasDAO.sumatoriaValorComercial(conn, codigo);
		return inf;
	}
	public static long sumatoriaCreditoBBVA(ConexionBD conn,
			int codigo,int codigorango) throws SQLException, NamingException {
		long inf = 0;
		// codigorango is passed as the DAO's third argument; the DAO method is
		// sumatoriaValorCreditos.
		inf = InformeVentasDAO.sumatoriaValorCreditos(conn, codigo,codigorango);
		return inf;
	}

	public static long sumatoriaProrratasLiberados(ConexionBD conn,
			int codigo, int valorProrrata, int liberado) throws SQLException,
			NamingException {
		long inf = 0;
		// valorProrrata and liberado are passed unchanged in the same order.
		inf = InformeVentasDAO.SumatoriaProrrataLiberados(conn, codigo,
				valorProrrata, liberado);
		return inf;
	}

	public static long sumatoriaValorComercial(ConexionBD conn,
			int codigo, String estado) throws SQLException, NamingException {
		long inf = 0;
		// Same sum as the two-argument overload, but computed by sumatoriaValorComercialEstado
		// with the given state.
		inf = InformeVentasDAO.sumatoriaValorComercialEstado(conn, codigo, estado);
		return inf;
	}
	/**
	 * permite consultar los datos del ultimo informe de ventas de un proyecto
	 * dado
	 * 
	 * @param codigo
	 *            id del proyecto
	 * @param estado
	 *            estado del informe.
	 * @return el ultimo informe de ventas
	 */
	public static InformeVentasDTO buscarUltimoInformeVentas(ConexionBD conn,
			int codigo, String estado) throws SQLException, NamingException {
		InformeVentasDTO inf = null;
		// The state is passed as the third argument to the DAO overload.
		inf = InformeVentasDAO.buscarUltimoInformeVentas(conn, codigo, estado);
		return inf;
	}

	/**
	 * Cuenta la cantidad de informes de ventas asociados con un proyecto.
	 * 
	 * @param conn
	 *            conexion a base de datos.
	 * @param codigo
	 *            codigo del proyecto
	 * @return numero de informes de ventas
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static int contarInformeVentas(ConexionBD conn, int codigo)
			throws SQLException, NamingException {
		int contar = 0;
		// Counts all reports of the project, with no state filter.
		contar = InformeVentasDAO.contarinfventasProyecto(conn, codigo);
		return contar;
	}

	
	/**
	 * Suma los inmuebles vendidos de un proyecto en un estado dado.
	 * 
	 * @param conn
	 *            conexion a base de datos.
	 * @param codigo
	 *            codigo del proyecto
	 * @param estado
	 *            estado del informe de ventas
	 * @return suma de los inmuebles vendidos
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static long sumarInformeVentas(ConexionBD conn, int codigo,
			String estado) throws SQLException, NamingException {
		long contar = 0;
		// Returns a long, unlike the int returned by the counting methods.
		contar = InformeVentasDAO.sumarInmueblesVendidos(conn, codigo, estado);
		return contar;
	}

	public static int contarInformeVentas(ConexionBD conn, int codigo,
			String estado) throws SQLException, NamingException {
		int contar = 0;
		contar = InformeVentasDAO.contarinfventasProyecto(conn, codigo, estado);
		return contar;
	}

	public static int contarInformeVentas(ConexionBD conn, int codigo,
			int indicador, long valor) throws SQLException, NamingException {
		int contar = 0;
		// The facade takes indicador before valor, but the DAO receives valor before indicador;
		// keep this swap when changing either signature.
		contar = InformeVentasDAO.contarinfventasProyecto(conn, codigo, valor,
				indicador);
		return contar;
	}

	public static int contarInformeVentas(ConexionBD conn) throws SQLException,
			NamingException {
		int contar = 0;
		// The overload without a project code delegates to the DAO's one-argument count.
		contar = InformeVentasDAO.contarinfventasProyecto(conn);
		return contar;
	}

	/**
	 * realiza la actualizacion de un informe de ventas.
	 * 
	 * @param conn
	 *            conexion a base de datos.
	 * @param inm
	 *            dto que contiene la nueva informacion a actualizar.
	 * @return resultado de la actualizacion
	 */
	public static boolean actualizarInformeVentas(ConexionBD conn, InformeVentasDTO inm)
			throws SQLException, NamingException {
		boolean act = true;
		// The timestamp is set on the caller's DTO, so the caller sees the new fechaModi after the
		// call.
		inm.setFechaModi(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		act = InformeVentasDAO.actualizarinfventas(conn, inm);
		return act;
	}

	/**
	 * carga la informacion de los inmuebles pertenecientes a un proyecto
	 * 
	 * @param conn
	 *            conexion a base de datos.
	 * @param InformeVentas
	 *            coleccion que contiene la informacion.
	 * @param user
	 *            usuario que realiza las modificaciones.
	 * @return resultado de la carga
	 */
	public static boolean cargarInformeVentas(ConexionBD conn,
			Collection InformeVentas, String user) throws SQLException,
			NamingException {
		boolean act = true;
		// One timestamp, taken once, is passed for the whole collection, so every record loaded by
		// this call gets the same time.
		act = InformeVentasDAO.cargarInformeVentas(conn, InformeVentas, user,
				new Timestamp(Calendar.getInstance().getTimeInMillis()));
		return act;
	}

	/**
	 * carga las prorratas de los inmuebles pertenecientes a un proyecto
	 * 
	 * @param conn
	 *            conexion a base de datos.
	 * @param InformeVentas
	 *            coleccion que contiene la informacion.
	 * @param user
	 *            usuario que realiza las modificaciones.
	 * @return resultado de la carga
	 */
	public static boolean cargarProrratas(ConexionBD conn,
			Collection InformeVentas, String user) throws SQLException,
			NamingException {
		boolean act = true;
		// As with the sales load, one shared timestamp is passed for every prorrata record in the
		// collection.
		act = InformeVentasDAO.cargarProrratas(conn, InformeVentas, user,
				new Timestamp(Calendar.getInstance().getTimeInMillis()));
		return act;
	}

	public static boolean crearInformeVentas(ConexionBD conn, InformeVentasDTO inm,
			String usuario) throws SQLException, NamingException {
		boolean act = true;
		// Only fechaCrea is stamped; fechaModi is left as the caller set it.
		inm.setFechaCrea(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		act = InformeVentasDAO.crearinfventas(conn, inm);
		return act;
	}

	public static InformeVentasDTO buscarInformeVentasInmueble(ConexionBD conn,
			int codigoPro, String llave) throws SQLException, NamingException {
		InformeVentasDTO inf = null;
		// Returns one report for the project and key; the overload at 677 returns a collection for
		// the whole project.
		inf = InformeVentasDAO.buscarInformeVentasInmueble(conn, codigoPro, llave);
		return inf;
	}

	public static int contarInmueblesXrrestribuir(ConexionBD conn,
			int codigoPro, String inmueble) throws SQLException, NamingException {
		int inf = 0;
		// The DAO method name is getInmuebleXrestribuir; the arguments keep their order.
		inf = InformeVentasDAO.getInmuebleXrestribuir(conn,
				codigoPro, inmueble);
		return inf;
	}

	public static boolean redistribuirProrrara(ConexionBD conn,
			int codigoPro, double dis, String inmueble) throws SQLException,
			NamingException {
		boolean inf = false;
		// The DAO takes dis before the project code, unlike this method's own parameter order.
		inf = InformeVentasDAO.distribuirProrrata(conn, dis,
				codigoPro, inmueble);
		return inf;
	}

	public static boolean redistribuirProrraraDism(ConexionBD conn,
			int codigoPro, double dis, String inmueble) throws SQLException,
			NamingException {
		boolean inf = false;
		// Same argument reordering as redistribuirProrrara, but calls the Dism variant of the DAO.
		inf = InformeVentasDAO.distribuirProrrataDism(conn, dis,
				codigoPro, inmueble);
		return inf;
	}

	public static InformeVentasDTO buscarInformeVentas(ConexionBD conn,
			int codigoPro, String llave) throws SQLException, NamingException {
		InformeVentasDTO inf = null;
		// buscarInformeVentasxcod at 656 makes this same DAO call with the same arguments.
		inf = InformeVentasDAO.buscarinfventas(conn, codigoPro, llave);
		return inf;
	}

	public static InformeVentasDTO buscarUltimoInformeVentasInmueble(
			ConexionBD conn, int codigo, String llave) throws SQLException,
			NamingException {
		InformeVentasDTO inf = null;
		inf = InformeVentasDAO.buscarUltimoInformeVentasInmueble(conn, codigo, llave);
		return inf;
	}

	public static int buscarNumeroInformeVentas(ConexionBD conn, int codigo)
			throws SQLException, NamingException {
		// Returns the DAO value directly, without a local variable.
		return InformeVentasDAO.buscarNumeroInformeVentas(conn, codigo);
	}

	public static InformeVentasDTO buscarInformeVentasxcod(ConexionBD conn,
			int codigo, String llave) throws SQLException, NamingException {
		InformeVentasDTO inf = null;
		inf = InformeVentasDAO.buscarinfventas(conn, codigo, llave);
		return inf;
	}

	public static InformeVentasDTO buscarInformeVentas(ConexionBD conn,
			int codigoProyecto) throws SQLException, NamingException {
		InformeVentasDTO inf = null;
		// Despite the name, returns the latest report, through the same DAO call as
		// buscarUltimoInformeVentas(conn, codigo).
		inf = InformeVentasDAO.buscarUltimoInformeVentas(conn, codigoProyecto);
		return inf;
	}

	public static Collection buscarUltimoInformeVentas(ConexionBD conn,
			int inicio, int fin) throws SQLException, NamingException {
		Collection inf = null;
		// inicio and fin are passed unchanged; this overload returns a collection across projects.
		inf = InformeVentasDAO.listarInformeVentas(conn, inicio, fin);
		return inf;
	}

	public static Collection buscarInformeVentasInmueble(ConexionBD conn,
			int codigo) throws SQLException, NamingException {
		Collection inf = null;
		// actualizarInmuebleHost uses this collection and casts its elements to the local
		// InmuebleDTO.
		inf = InformeVentasDAO.buscarInformeVentasInmueble(conn, codigo);
		return inf;
	}

	public static Collection buscarInformeVentasInmuebleEstado(ConexionBD conn,
			int inicio, int fin, int codigo, String estado) throws SQLException,
			NamingException {
		Collection inf = null;
		// The project code moves to second place in the DAO call, ahead of inicio, fin and estado.
		inf = InformeVentasDAO.buscarInformeVentasInmueble(conn, codigo,
				inicio, fin, estado);
		return inf;
	}

	public static Collection buscarUltimoInformeVentas(ConexionBD conn,
			int inicio, int fin, int proyecto) throws SQLException,
			NamingException {
		Collection inf = null;
		// Same listing as the three-argument overload, limited to one project.
		inf = InformeVentasDAO.listarInformeVentas(conn, inicio, fin, proyecto);
		return inf;
	}
	public static int contarInformeVentasFecha(ConexionBD conn,
		int pro_codigo, String estado)
		throws SQLException {
				// Throws only SQLException, unlike the other wrappers, which also declare
				// NamingException.
				return InformeVentasDAO.contarFechaEscritura(conn,pro_codigo,estado);

		}					
}
