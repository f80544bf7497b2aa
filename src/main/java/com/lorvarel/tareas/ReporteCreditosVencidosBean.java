/*
 * Runs the overdue-credit report as a scheduler task. process fills the shared field conn and
 * starts a thread on this same instance, so run uses the conn set just before it. run opens the
 * output file, registers its name and writes a 33-column header. It then queries active projects,
 * and for each row fetches loan disbursements over MQ or the database, as the connection factory
 * decides. Only disbursements with days overdue become lines; a failing row writes its message
 * into the file, and finally releases MQ, connection and file.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.dto.DatosPrestamoDTO;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Esta clase implementa el method 'process(TaskStatus)' del Task de WebSphere
 * y genera el reporte de creditos vencidos.
 */
public class ReporteCreditosVencidosBean implements SessionBean, Runnable  {

	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Set by process before the thread starts and read only by run; if run is invoked without
	 * process, conn is null and getConexionNoCommit throws a NullPointerException that neither
	 * catch clause of run handles.
	 */
	private ConexionBD conn = null;
	/**
	 * The same key feeds both the output stream and the registered file name, so both lookups stay
	 * tied to it.
	 */
	private final String propiedades = "ReporteCreditosVencidos.properties";
	
	/**
	 * Retorna el SessionContext
	 * @return SessionContext
	 */
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}
	
	/**
	 * Establece el SessionContext
	 * @param ctx SessionContext
	 */
	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	/**
	 * @throws CreateException
	 */
	public void ejbCreate() throws CreateException {}

	public void ejbActivate() {}

	public void ejbPassivate() {}

	public void ejbRemove() {}

	/**
	 * Punto de entrada del Scheduler de WebSphere; genera el reporte en un hilo aparte.
	 * @param ts TaskStatus
	 * @throws NamingException 
	 * @see com.ibm.websphere.scheduler.Task#process(com.ibm.websphere.scheduler.TaskStatus)
	 */
	public void process(TaskStatus ts) throws NamingException {

		conn = new ConexionBD();

		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Genera el reporte.
	 */
	public void run() {
		
		Log log = null;
		final String archivoProperties = propiedades;
		FileOutputStream salida = null;
		// The (+) marks make only the two USUARIO joins outer, so a project without manager or
		// gestor still returns, with null GERENTE or GESTOR; all other joins are inner. A project
		// with several detail rows yields one row per DETS_TIPO.
		final String consulta = "SELECT PRO_SUCURSAL, U1.USU_NOMBRE \"GERENTE\", U2.USU_NOMBRE \"GESTOR\" , CIU_NOMBRE" +
		", PRO_CODIGO, PRO_NOMFIDU, CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, DETS_TIPO, GAR_IMPORTE, PRO_CALRIESP" +
		" FROM PROYECTO, CIUDAD, CONSTRUCTOR, SOLICITUD, DETSOLICITUD, GARANTIA, USUARIO U1, USUARIO U2" +
		" WHERE PRO_ACTIVO = 1" +
		" AND CIU_CODIGO = PRO_CIU_CODIGO" +
		" AND CIU_DEP_CODIGO = PRO_DEP_CODIGO" +
		" AND CONS_CODIGO = PRO_CONS_CODIGO" +
		" AND SOL_PRO_CODIGO = PRO_CODIGO" +
		" AND SOL_ESTADO = 'G'" +
		" AND DETS_PRO_CODIGO = PRO_CODIGO" +
		" AND DETS_SOL_CODIGO = SOL_CODIGO" +
		" AND GAR_PRO_CODIGO = PRO_CODIGO" +
		" AND GAR_PRINCIPAL = 1" +
		" AND U1.USU_CODIGO(+) = USU_PRO_GERENTE" +
		" AND U2.USU_CODIGO(+) = USU_PRO_GESTOR";
		
		Connection co = null;
		Statement st = null;
		ResultSet rs = null;
		ConexionMQ mq = null;
		
		try {
			log = new Log(this.getClass().getName());
			// Opened first; an IOException here skips the whole report and reaches the IOException
			// catch with salida still null, so finally does not close it.
			salida = SalidaArchivo.getSalidaArchivo(archivoProperties, -1);
			// Se inserta el nombre de nuestro reporte en la tabla  
			try {
				// Kept in its own try so a failure to register the report name is only logged and
				// the file is still produced.
				simuladorFuncionesHost.insertoReporte("3", SalidaArchivo
						.getSalidaNombre(archivoProperties, -1), conn, log);	
			}catch (Exception e) {
				log.excepcion(e);
			}
			/* ===== Se escribe encabezado. ===== */
			final String[] encabezado = {
				"Sucursal", //[1]
				"Oficina Gestora", //2
				"Zona", //3
				"Banca", //4
				"Territorial", //5
				"Gerente", //6
				"Gestor", //7
				"Ciudad Proyecto", //8
				"Codigo Proyecto", //9
				"Nombre Fiduciaria", //10
				"Nombre Cliente", //11
				"Nombre Proyecto", //12
				"No. Fideicomiso", //13
				"Tipo Cupo", //14
				"Valor Garantia", //15
				"No. Prestamo", //16
				"Fecha Vencimiento Inicial", //17
				"Fecha Vencimiento Final", //18
				"No. Prorrogas", //19
				"Dias mora", //20
				"Fecha proxima liquidacion", //21
				"Abonos a capital", //22
				"Saldo capital", //23
				"Saldo intereses corriente", //24
				"Saldo intereses mora", //25
				"Saldo gastos", //26
				"Saldo total", //27
				"Provision capital", //28
				"Provision intereses", //29
				"Calificacion cartera Altamira", //30
				"Caificacion Riesgos Espa\u00f1a", //31
				"Abonos a intereses corrientes y vencidos", //32
				"Abonos intereses mora" }; //33
			// The per-row writes below start at column 6; datosAdicionalesSucursal runs right
			// before them for the first five header positions, so header and writes must change
			// together.
			SalidaArchivo.escribirEncabezados(salida, encabezado);
			co = conn.getConexionNoCommit();
			st = co.createStatement();
			rs = st.executeQuery(consulta);
			ConexionDecision decision = null;
			FactoryConexion factory = new FactoryConexion();
			// When the returned decision holds an MQ connection every lookup goes over MQ,
			// otherwise through decision.getConn().
			decision = factory.factoryInstaciaConexion(co,log);
			// Advancing once separates an empty result, which writes one notice, from the do-while
			// that then handles the row already fetched.
			if (rs.next()) {
				// Captured once so finally can end the MQ session even after a later row fails.
				mq = decision.getConnMQ();
				do {
					// Any Exception for this project is logged and its message written plus a line
					// break, then the next row is read; if it fails mid-line, the cells already
					// written stay and the message joins that line.
					try {
						Collection desem = new ArrayList();
						if (decision.getConnMQ() != null) {
							desem = OperacionPrestamo.datosDesembolsado2(mq, rs
									.getString("DETS_TIPO"), rs
									.getInt("PRO_CODIGO"), log);
						} else {
							desem = OperacionPrestamo.datosDesembolsado2(decision.getConn(), rs
									.getString("DETS_TIPO"), rs
									.getInt("PRO_CODIGO"), log);
						}
						Iterator it = desem.iterator();
						DatosPrestamoDTO desembolso = null;
						while (it.hasNext()) {
							desembolso = (DatosPrestamoDTO) it.next();
							// Null entries are skipped and a null day count counts as 0, so only
							// loans overdue by at least one day are written: 15 days gives a line,
							// 0 or null none.
							if (desembolso != null) {
								Integer impago1 = desembolso.getDiaMOra();
								int impago = impago1 != null ? impago1
										.intValue() : 0;
								if (impago > 0) {
									if (decision.getConnMQ() != null) {
										OperacionPrestamo
												.datosAdicionalesSucursal(salida,
														rs.getInt("PRO_CODIGO"),
														rs.getInt("PRO_SUCURSAL"), mq, log, false);
									} else {
										OperacionPrestamo
										.datosAdicionalesSucursal(salida,
												rs.getInt("PRO_CODIGO"),
												rs.getInt("PRO_SUCURSAL"), decision.getConn(), log, false);
									}
									SalidaArchivo.escribir(salida, rs
											.getString("GERENTE"));//6
									SalidaArchivo
											.escribir(salida, rs
													.getString("GESTOR"));//7
									SalidaArchivo.escribir(salida, rs
											.getString("CIU_NOMBRE"));//8
									SalidaArchivo.escribir(salida, rs
											.getInt("PRO_CODIGO"));//9
									SalidaArchivo.escribir(salida, rs
											.getString("PRO_NOMFIDU"));//10
									SalidaArchivo.escribir(salida, rs
											.getString("CONS_NOMBRE"));//11
									SalidaArchivo.escribir(salida, rs
											.getString("PRO_NOMBRE"));//12
									SalidaArchivo.escribir(salida, rs
											.getString("PRO_NUMFIDEICO"));//13
									SalidaArchivo.escribir(
											salida,
											getTextoTipoCupo(rs
													.getString("DETS_TIPO"))); //14
									SalidaArchivo.escribir(salida, rs
											.getBigDecimal("GAR_IMPORTE"),
											"$ #,##0"); //15
									SalidaArchivo.escribir(salida, desembolso
											.getNumero());//16
									SalidaArchivo.escribir(salida, desembolso
											.getFechaVencimiento());//17
									SalidaArchivo.escribir(salida, desembolso
											.getFechaVencimientoC());//18
									SalidaArchivo.escribir(salida, desembolso
											.getNumeroProrrogas()); //19
									// Cannot be null here, because impago > 0 requires getDiaMOra
									// to have returned a value.
									SalidaArchivo.escribir(salida, desembolso
											.getDiaMOra().intValue());//20
									SalidaArchivo.escribir(salida, desembolso
											.getFechaLiquidacionTexto());//21
									SalidaArchivo.escribir(salida, desembolso
											.getAbonosCapital(), "$ #,##0"); //22
									SalidaArchivo.escribir(salida, desembolso
											.getSaldoCapital(), "$ #,##0");//23
									SalidaArchivo.escribir(salida, desembolso
											.getInteres(), "$ #,##0");//24
									SalidaArchivo.escribir(salida, desembolso
											.getMora(), "$ #,##0");//25
									SalidaArchivo.escribir(salida, desembolso
											.getGastos(), "$ #,##0");//26
									SalidaArchivo.escribir(salida, desembolso
											.getTotal(), "$ #,##0");//27
									SalidaArchivo.escribir(salida, desembolso
											.getProCapital(), "$ #,##0");//28
									SalidaArchivo.escribir(salida, desembolso
											.getProInteres(), "$ #,##0");//29
									SalidaArchivo.escribir(salida, desembolso
											.getCalCartera());//30
									SalidaArchivo.escribir(salida, rs
											.getString("PRO_CALRIESP"));//31
									SalidaArchivo.escribir(salida, desembolso
											.getAbonosInteres(), "$ #,##0");//32
									SalidaArchivo.escribir(salida, desembolso
											.getAbonosMora(), "$ #,##0");//33
									SalidaArchivo.saltoLinea(salida);
								}
							}
						}
					} catch (Exception e) {
						// A message-less exception gives null from getMessage, which
						// StringBuffer.append writes as the text "null".
						log.info(new StringBuffer().append(e.getMessage()).toString());
						SalidaArchivo.escribir(salida, new StringBuffer()
								.append(e.getMessage()).toString());
						SalidaArchivo.saltoLinea(salida);
					}
				} while (rs.next());
			} else {
				// Reached only when the query returns no rows; rows whose disbursements are all
				// current produce no lines and no notice.
				SalidaArchivo.escribir(salida,
						"NO HAY DATOS PARA GENERAR EL INFORME!");
			}
		} catch (IOException e) {
			log.info(">>>>>Error al generar archivo de salida para el reporte!<<<<<");
			log.excepcion(e);
		} catch (SQLException e) {
			// An SQLException from the query or from rs.next() ends the loop for all remaining
			// rows, unlike the per-row catch.
			log.excepcion(e);
		} finally {
			// Release order is MQ, connection, file; each step has its own catch, and Throwable is
			// caught for MQ, so one failure does not stop the others.
			if (mq != null) {
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			}
			try {
				if (co != null) {
					if (!co.isClosed()) {
						co.close();
						co = null;
					}
				}
			} catch (SQLException ex) {
				log.excepcion(ex);
			}
			if (salida != null) {
				try {
					salida.close();
				} catch (IOException e) {
					log.excepcion(e);
				}
			}
			log.info("====Finaliza tarea de creditos vencidos====");
		}
	}
	
	/**
	 * Maps the detail type to column 14 text: "P" gives PREOPERATIVO, "L" gives LOTE, any other
	 * value gives CONSTRUCTOR. A null tipo throws NullPointerException, which the per-row catch in
	 * run writes as a message.
	 */
	private String getTextoTipoCupo(final String tipo) {
		String resultado = "CONSTRUCTOR";
		if (tipo.equals("P")) {
			resultado = "PREOPERATIVO";
		} else if (tipo.equals("L")) {
			resultado = "LOTE";
		}
		return resultado;
	}	
}
