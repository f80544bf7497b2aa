/*
 * Manages disbursement request details per project, mostly through one-line delegations to
 * detalleSolicitudDAO. The sumarDesembolsado overloads fetch the project's linked loans through
 * PrestamoFC, either over ConexionMQ or over a JDBC Connection. For each loan they first ask for
 * the loan count, then for each 1-based index call devolverDatoPorIndice followed by getPrestamo,
 * reusing one PrestamoDTO. They total the granted amounts and some overloads write those totals
 * back into the project's request in state "G", moving its validity date forward through
 * modificacionVigencia. The overloads differ in how they report failures: sentinel values,
 * rethrowing, a database fallback, or null.
 */
package com.lorvarel.facade;

import com.ibm.mq.MQException;
import com.lorvarel.dao.detalleSolicitudDAO;
import com.lorvarel.dto.detalleSolicitudDTO;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.ProrrataDAO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.ProrrataDTO;
import com.lorvarel.mq.facade.PrestamoFC;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;
import com.lorvarel.utilidades.Log;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;

import javax.naming.NamingException;

public class detalleSolicitudFC {

	public static boolean actualizarUltModificacion(
		ConexionBD conn,detalleSolicitudDTO slc, String usuario)
		throws SQLException, NamingException {

		// The timestamp and user are written onto the caller's DTO before the update, so they
		// remain set even if the update fails.
		slc.setModificacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		slc.setUsuarioModi(usuario);
		boolean boo = detalleSolicitudDAO.actualizarDetalleSolicitud(conn,slc);
		return boo;
	}

	public static void crearSolicitud(
		ConexionBD conn,detalleSolicitudDTO slc, String usuario)
		throws SQLException, NamingException {
		// Every new request starts with a disbursed value of zero, and the sumarDesembolsado
		// overloads later raise it from loan data; failures surface only as exceptions because
		// nothing is returned.
		slc.setCreacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		slc.setUsuarioCrea(usuario);
		slc.setValorDesembolsado(new BigDecimal(0));
		detalleSolicitudDAO.crearDetalleSolicitud(conn,slc);
	}

	public static detalleSolicitudDTO validarSolicitud(
		ConexionBD conn,int solicitudCodigo,int proyectocodigo,String tipo)
		throws SQLException,DatosNoEncontradosException,NamingException {

		detalleSolicitudDTO slc = detalleSolicitudDAO.buscarSolicitudxCodigo(conn,solicitudCodigo, proyectocodigo,tipo);
		return slc;
	}

	public static detalleSolicitudDTO validarSolicitudTipo(
		ConexionBD conn,int proyectocodigo,String tipo)
		throws SQLException,DatosNoEncontradosException,NamingException {

		detalleSolicitudDTO slc = detalleSolicitudDAO.buscarSolicitudTipo(conn,proyectocodigo,tipo);
		return slc;
	}

	public static detalleSolicitudDTO validarSolicitudTipo(
				Connection conn,int proyectocodigo,String tipo)
				throws SQLException,DatosNoEncontradosException,NamingException {
		
				// Same lookup as the ConexionBD overload, but takes a plain java.sql.Connection.
				detalleSolicitudDTO slc = detalleSolicitudDAO.buscarSolicitudTipo(conn,proyectocodigo,tipo);
				return slc;
			}

	public static detalleSolicitudDTO validarSolicitudEstado(
		ConexionBD conn,int proyectocodigo,String tipo,String estado)
		throws SQLException, DatosNoEncontradosException, NamingException {

		detalleSolicitudDTO slc =
			detalleSolicitudDAO.buscarSolicitudEstado(conn,proyectocodigo,tipo,estado);
		return slc;
	}
	
	public static Collection listarSolicitudes(
		ConexionBD conn,int inicio, int fin)
		throws SQLException, NamingException {

		// inicio and fin are passed through unchanged as the bounds of the listing; their meaning
		// is defined by the DAO.
		Collection solicitudes = detalleSolicitudDAO.listarDetalleSolicitud(conn,inicio, fin);
		return solicitudes;
	}

	public static Collection listarSolicitudesxPro(ConexionBD conn,	int codigo)
		throws SQLException, NamingException {

		Collection solicitudes = detalleSolicitudDAO.listardetalleSolicitudxPro(conn,codigo);
		return solicitudes;
	}
	
	public static Collection listarSolicitudesxProActivas(
		ConexionBD conn,int codigo)	throws SQLException, NamingException {

		Collection solicitudes =
			detalleSolicitudDAO.listardetalleSolicitudxProActivas(conn,codigo);
		return solicitudes;
	}

	public static Collection listarSolicitudesxSol(ConexionBD conn,	int codigo)
		throws SQLException, NamingException {

		Collection solicitudes = detalleSolicitudDAO.listarDetalleSolicitudxSol(conn,codigo);
		return solicitudes;
	}

	public static int contarSolicitudes(ConexionBD conn)
		throws SQLException, NamingException, DatosNoEncontradosException {

		int cont = detalleSolicitudDAO.contarDetalleSolicitud(conn);
		return cont;
	}

	public static int contarSolicitudes(ConexionBD conn,int codigo)
		throws SQLException, NamingException, DatosNoEncontradosException {

		int cont = detalleSolicitudDAO.contarDetalleSolicitud(conn,codigo);
		return cont;
	}

	public static int contarSolicitudesAct(ConexionBD conn,int codigo)
		throws SQLException, NamingException, DatosNoEncontradosException {

		int cont = detalleSolicitudDAO.contarDetalleSolicitudAct(conn,codigo);
		return cont;
	}

	public static int contarSolicitudesAct(ConexionBD conn, int codigo,int sol)
		throws SQLException, NamingException, DatosNoEncontradosException {

		// The extra sol argument routes to a different DAO method, DetalleSolicitudAct, rather
		// than to contarDetalleSolicitudAct.
		int cont = detalleSolicitudDAO.DetalleSolicitudAct(conn,codigo,sol);
		return cont;
	}

	public static long sumarAprobado(ConexionBD conn,int codPro, int codSol)
		throws SQLException, NamingException, DatosNoEncontradosException {

		// Returns a long, unlike the (codPro, estado) overload below, which returns BigDecimal.
		long cont = detalleSolicitudDAO.sumarDetalleAprobado(conn,codPro, codSol);
		return cont;
	}	

	public static BigDecimal cupoDisponible(
		ConexionBD conn,int codPro,String tipo,String estado)
		throws SQLException, NamingException, DatosNoEncontradosException {

		BigDecimal cont = detalleSolicitudDAO.cupoDisponibleDesembolso(conn,codPro,tipo,estado);
		return cont;
	}	
	
	public static BigDecimal sumarAprobado(
		ConexionBD conn,int codPro, String estado)
		throws SQLException, NamingException, DatosNoEncontradosException {

		BigDecimal cont =
			detalleSolicitudDAO.sumarDetalleAprobado(conn,codPro, estado);
		return cont;
	}

	public static BigDecimal sumarDesembolsado(
		ConexionBD conn,int codPro)
		throws SQLException, NamingException, DatosNoEncontradosException {

		BigDecimal cont = detalleSolicitudDAO.sumarDetalleDesembolso(conn,codPro);
		return cont;
	}
	
	public static BigDecimal sumarDesembolsado(ConexionMQ mq,
	int codPro,Log log )
			throws SQLException, NamingException, DatosNoEncontradosException,java.io.IOException {

		// Totals the granted amount of every loan linked to the project and changes no stored
		// request. Example: loans granting 100 and 250 plus one with a null amount give 350.
		BigDecimal cont = new BigDecimal("0");


		PrestamoDTO pres = new PrestamoDTO();
		pres.setCodigoProyecto(codPro);

		try{
		    pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres,mq);
			int indice = 0;
			// A null response from the count query leaves indice at 0, so the loop is skipped and
			// 0 is returned.
			if (pres!= null)
			indice = pres.getPrestamosVinculados();

			for (int i=1;i<=indice;i++){
				// pres is reassigned from each MQ response, so the index and project code are set
				// again on whatever object came back before the next lookup.
				pres.setIndicePuntual(i);
				pres.setCodigoProyecto(codPro);
				pres = PrestamoFC.devolverDatoPorIndice(pres,mq);
		
				pres = PrestamoFC.getPrestamo(pres,mq);
				if (pres != null){
					BigDecimal dato = pres.getImporteConcedido();
					if (dato == null)
					dato = new BigDecimal(0);
					else	
					cont = cont.add(dato);
				}
			}
		return cont;
   }
		// Cada tipo de error devuelve un valor negativo distinto como indicador
		catch (com.ibm.mq.MQException e1){
	    	// Callers must read the result as a status: MQ failure gives -1000, an Altamira error
	    	// gives -100, a transaction error gives 0 (the same as a project with no loans), and
	    	// any other exception is logged and falls through to -1.
	    	log.excepcion(e1);
			return new BigDecimal("-1000");
	    }
		catch (com.lorvarel.mq.ErrorAltamiraException e1){
	    	log.excepcion(e1);
			return new BigDecimal("-100");
	    }
		catch (com.lorvarel.mq.ErrorTransaccionException e1){
	    	log.excepcion(e1);
			return new BigDecimal("0");
	    }
		catch (java.lang.Exception e1){
	    	log.excepcion(e1);
	    }
	return new BigDecimal("-1");
	}

	public static BigDecimal sumarDesembolsado(ConexionMQ mq, ConexionBD conn,
	int codPro, String tipo,Log log)
		throws SQLException, NamingException, java.io.IOException, DatosNoEncontradosException,
		MQException,ErrorAltamiraException,ErrorTransaccionException,java.lang.Exception
	 {

		// Sums only loans whose credit type, turned into a String, equals tipo. It then updates
		// the project's request of that type in state "G" and may extend its validity date using a
		// type "C" loan's maturity date.
		BigDecimal cont = new BigDecimal("0");

		PrestamoDTO pres = new PrestamoDTO();
		pres.setCodigoProyecto(codPro);
		String fecha=null;
		try{
		    pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres,mq);
			int indice = 0;
			if (pres!= null)
			indice = pres.getPrestamosVinculados();
			int j=0;
			for (int i=1;i<=indice;i++){
				pres.setIndicePuntual(i);
				pres.setCodigoProyecto(codPro);
				pres = PrestamoFC.devolverDatoPorIndice(pres,mq);
				
				pres = PrestamoFC.getPrestamo(pres,mq);
				// A null tipo makes equals throw, and that exception is logged and rethrown by the
				// final catch.
				if (pres != null && tipo.equals(pres.getTipoCredito()+"")){
		
					BigDecimal dato = pres.getImporteConcedido();
					if (dato == null)
					dato = new BigDecimal(0);
					else	
					cont = cont.add(dato);
					
					// fecha takes the maturity date of a matching type "C" loan with a non-blank
					// maturity date; a null maturity date throws here.
					if ("C".equals(pres.getTipoCredito()+"") && pres.getFechaVencimiento().trim().length()>0 && j==0 ){
					fecha = pres.getFechaVencimiento();
					}
								}
			}
			// Actualiza la solicitud en estado "G" con lo desembolsado
			detalleSolicitudDTO slc = detalleSolicitudDAO.buscarSolicitudEstado(conn,codPro,tipo,"G");
			if (slc!=null){
				// The stored disbursed value only grows. For example, stored 500 against a new sum
				// of 300 keeps 500 and its indicator, but the request is still written back below.
				if(slc.getValorDesembolsado().compareTo(cont)<0){
				    slc.setValorDesembolsado(cont);
					if (slc.getValorDesembolsado().compareTo(new BigDecimal("0"))>0){

					slc.setIndicaDesembolso(2);
					if (fecha!=null){
				    if (tipo.equals("C")){
					    // The maturity date must be in yyyy-[m]m-[d]d form, or the
					    // IllegalArgumentException is logged and rethrown.
					    Date novaFecha = Date.valueOf(fecha);
						// The validity date moves only when the new date differs, the current
						// validity date is still after now, and the new date is later.
						// modificacionVigencia runs before setVigencia, so it sees the old date.
						if (novaFecha.compareTo(slc.getVigencia()) != 0)
		                   if ( slc.getVigencia().after( new java.util.Date())) 
						       if (novaFecha.after(slc.getVigencia())){
			  				        modificacionVigencia( conn,slc,novaFecha);
							        slc.setVigencia(novaFecha);
				           }
						}
		     			
		                   } 	
					} else slc.setIndicaDesembolso(1);     	
				}
			    detalleSolicitudDAO.actualizarDetalleSolicitud(conn,slc);
			}
			return cont;
   		   }catch (com.ibm.mq.MQException e1){
	    	 // Each catch logs and rethrows the same exception, so callers receive the original
	    	 // type; the throws clause includes Exception for that reason.
	    	 log.excepcion(e1);
			 throw e1;
	           }
			catch (com.lorvarel.mq.ErrorAltamiraException e1){
	    	 log.excepcion(e1);
			 throw e1;
	           }
			catch (com.lorvarel.mq.ErrorTransaccionException e1){
	    	 log.excepcion(e1);
			 throw e1;
	           }
			catch (java.lang.Exception e1){
	    	 log.excepcion(e1);
			 throw e1;	}
    }

		public static BigDecimal sumarDesembolsado(Connection mq, ConexionBD conn,
		int codPro, String tipo,Log log)
				throws SQLException, NamingException, java.io.IOException, DatosNoEncontradosException {
	
			// Same flow as the ConexionMQ overload, except loan lookups use a JDBC Connection.
			// Here j is incremented, so fecha comes from the first qualifying type "C" loan in
			// index order.
			BigDecimal cont = new BigDecimal("0");

			PrestamoDTO pres = new PrestamoDTO();
			pres.setCodigoProyecto(codPro);
			String fecha=null;
			try{
				pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres,mq);
				int indice = 0;
				if (pres!= null)
				indice = pres.getPrestamosVinculados();
				int j=0;
				for (int i=1;i<=indice;i++){
					pres.setIndicePuntual(i);
					pres.setCodigoProyecto(codPro);
					pres = PrestamoFC.devolverDatoPorIndice(pres,mq);
		
					pres = PrestamoFC.getPrestamo(pres,mq);
					if (pres != null && tipo.equals(pres.getTipoCredito()+"")){
			
						BigDecimal dato = pres.getImporteConcedido();
						if (dato == null)
						   dato = new BigDecimal(0);
						else{	
						   cont = cont.add(dato);
						} 
				        if ("C".equals(pres.getTipoCredito()+"") && pres.getFechaVencimiento().trim().length()>0 && j==0 ){
						    fecha = pres.getFechaVencimiento();
							j++;
				        }
											}
				}
				detalleSolicitudDTO slc = detalleSolicitudDAO.buscarSolicitudEstado(conn,codPro,tipo,"G");
				if (slc!=null)
					if(slc.getValorDesembolsado().compareTo(cont)<0){
					    slc.setValorDesembolsado(cont);
						if (slc.getValorDesembolsado().compareTo(new BigDecimal("0"))>0){
	
							slc.setIndicaDesembolso(2);
							if (fecha!=null){
			    	    	    if (tipo.equals("C")){
		   	 					     Date novaFecha = Date.valueOf(fecha);
								     if (novaFecha.compareTo(slc.getVigencia()) != 0)
			                           if (novaFecha.after(slc.getVigencia())){
									        // modificacionVigencia runs while slc still holds the
									        // old validity. This overload does not require the old
									        // validity to be in the future.
   	 			  				    	    modificacionVigencia( conn,slc,novaFecha);
									        slc.setVigencia(novaFecha);
				           }
					 	     }
				     			
				              } 	
						} else slc.setIndicaDesembolso(1);     	
					    detalleSolicitudDAO.actualizarDetalleSolicitud(conn,slc);
				}
				return cont;
			 // Si falla la consulta de prestamos se usa lo registrado en base de datos
			 }catch (com.ibm.mq.MQException e1){
	     		// The fallback is the disbursed sum stored for this project and type; an exception
	     		// from that DAO call propagates to the caller.
	     		log.excepcion(e1);
				return  detalleSolicitudDAO.sumarDetalleDesembolso(conn,codPro,tipo);
	   		   }catch (com.lorvarel.mq.ErrorAltamiraException e1){
	     		log.excepcion(e1);
				return cont =  detalleSolicitudDAO.sumarDetalleDesembolso(conn,codPro,tipo);
	   		   }catch (com.lorvarel.mq.ErrorTransaccionException e1){
	     		log.excepcion(e1);
				return cont = detalleSolicitudDAO.sumarDetalleDesembolso(conn,codPro,tipo);
	   		   }catch (java.lang.Exception e1){
	     		log.excepcion(e1);
				return cont = detalleSolicitudDAO.sumarDetalleDesembolso(conn,codPro,tipo);
	   		   }
	
	  }

		public static BigDecimal[] sumarDesembolsado(ConexionMQ mq, ConexionBD conn,int codPro,		Log log)
				throws SQLException, NamingException, java.io.IOException, DatosNoEncontradosException {
	
			// Computes the totals for types L, P and C in a single pass over the loans and
			// overwrites each type's state "G" request with its total. Any exception is logged and
			// turns into a null result.
			PrestamoDTO pres = new PrestamoDTO();
			pres.setCodigoProyecto(codPro);
			ProrrataDTO prt = new ProrrataDTO();

			String[] tipo = { "L","P","C"};
			 
			// Totales por tipo L, P y C; la ultima posicion acumula lo pendiente de redistribuir
			BigDecimal[] desem = {new BigDecimal("0"),new BigDecimal("0"),new BigDecimal("0"),new BigDecimal("0")};
		   

			String fecha = null;
			try{
				pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres,mq);
				int indice = 0;
				if (pres!= null)
				indice = pres.getPrestamosVinculados();
				int j=0;
				for (int i=1;i<=indice;i++){
					pres.setIndicePuntual(i);
					pres.setCodigoProyecto(codPro);
					pres = PrestamoFC.devolverDatoPorIndice(pres,mq);
		
					pres = PrestamoFC.getPrestamo(pres,mq);
					// A loan whose credit type is not L, P or C adds to none of the three totals,
					// but it still goes through the prorrata step below.
					if (pres != null && tipo[0].equals(pres.getTipoCredito()+"")){
			
						BigDecimal dato = pres.getImporteConcedido();
						if (dato == null)
							dato = new BigDecimal(0);
						else
							desem[0] = desem[0].add(dato);
					} else if (pres != null && tipo[1].equals(pres.getTipoCredito()+"")){
			
						BigDecimal dato = pres.getImporteConcedido();
						if (dato == null)
							dato = new BigDecimal(0);
						else
							desem[1] = desem[1].add(dato);
					}else if (pres != null && tipo[2].equals(pres.getTipoCredito()+"")){
				
						BigDecimal dato = pres.getImporteConcedido();
						if (dato == null)
							dato = new BigDecimal(0);
						else
							desem[2] = desem[2].add(pres.getImporteConcedido());
							// fecha is taken from each type "C" loan with a non-null amount, so it
							// ends up holding the last such loan in index order.
							if ( pres.getImporteConcedido()!=null &&  j==0)
							fecha = pres.getFechaVencimiento();													
							}
							if (pres != null){
							  prt.setPrestamo(pres.getNumero());
							  // Runs for every non-null loan of any type, and its result replaces
							  // prt. For example, pending amounts of 40 and 60 leave desem[3] at
							  // 100.
							  prt = ProrrataDAO.registrarAbono(mq,prt );
							  desem[3] = desem[3].add(prt.getPendienteRedistribuir());
							}

				}
				// Only the first three totals map to requests; desem[3] is returned but not
				// stored. The stored value is replaced even when it would shrink.
				for (int i=0;i<tipo.length;i++){
					detalleSolicitudDTO slc = detalleSolicitudDAO.buscarSolicitudEstado(conn,codPro,tipo[i],"G");
					if (slc!=null){
					  slc.setValorDesembolsado(desem[i]);
					  if (slc.getValorDesembolsado().compareTo(new BigDecimal("0"))>0){
						  slc.setIndicaDesembolso(2);
					  // This overload requires a non-blank maturity date but does not check
					  // whether the current validity date is still in the future.
					  if (tipo[i].equals("C") && fecha!=null && fecha.trim().length()>0){
					  	Date novaFecha = Date.valueOf(fecha);
						if (novaFecha.compareTo(slc.getVigencia()) != 0)
	                      if (novaFecha.after(slc.getVigencia())){
				             modificacionVigencia( conn,slc,novaFecha);
						     slc.setVigencia(novaFecha);
						  }
					  } 
					  // The write happens only for positive totals, so a request whose type total
					  // is 0 gets indicator 1 on the DTO without being updated.
					  detalleSolicitudDAO.actualizarDetalleSolicitud(conn,slc);
 					  }else {slc.setIndicaDesembolso(1);
						  	}
					}
				}
				return desem;
			 }catch (java.lang.Exception e1){
					// Callers must handle null: it replaces the whole array, even if some requests
					// were already updated before the failure.
					log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Error Sumando desembolsado<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	     		log.excepcion(e1);
				log.info("El proyecto "+ codPro + "envia saldos nullos.");
				return null;
	   		   }
	}


	// Registra un movimiento con el saldo no desembolsado cuando la vigencia ya vencio
	public static void modificacionVigencia(
		ConexionBD conn,detalleSolicitudDTO dst, Date novaFecha) throws SQLException {

		// Builds the row for detalleSolicitudDAO.insertarMovimiento from the request's project,
		// request code and type, plus the undisbursed balance as the value.
		java.util.Hashtable contingencia = new java.util.Hashtable();
		contingencia.put("proyecto", new BigDecimal(dst.getCodigoproyecto()));
		contingencia.put("solicitud", new BigDecimal(dst.getCodigosolicitud()));
		contingencia.put("tipoSolicitud", dst.getTipoSolicitud());		
		// longValue truncates both amounts before subtracting. For example, approved 1000.75 and
		// disbursed 400.20 give 1000 - 400 = 600.
		contingencia.put("valor", new BigDecimal( dst.getValorAprobado().longValue() - dst.getValorDesembolsado().longValue()));
		// The check uses the validity date still on dst; callers set the new date only after this
		// call, so the old date decides whether the row is inserted.
		if ( dst.getVigencia().before( new java.util.Date()))
		 detalleSolicitudDAO.insertarMovimiento(conn,contingencia);
	}

	public static long sumarSolicitado(ConexionBD conn,int codPro, int codSol)
		throws SQLException, NamingException, DatosNoEncontradosException {

		// Returns a long total for one project and request code, delegated to the DAO.
		long cont = detalleSolicitudDAO.sumarDetalleSolicitado(conn,codPro, codSol);
		return cont;
	}
}
