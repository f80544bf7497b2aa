/*
 * Runs as a scheduled task that first copies loan data into pending disbursement requests, then
 * writes a semicolon-separated monthly report of authorized disbursement requests. process creates
 * the ConexionBD held in cbd and starts a thread on run; run and the query methods it calls read
 * that shared field, so process must come first. run calls actualizarDesembolsos, which looks up
 * each pending SOLDESEM row and hands rows with a known loan to buscarDesembolso to store the
 * loan's date, amount and number. It then commits, registers the report name and calls
 * solicitudDesembolso. That method queries requests from the first day of the previous month
 * onward and writes a header with agregoNombreColumna, then one line per row through
 * procesaRegistro, which adds the last visit date from UltimaVisita and loan fields fetched over
 * the connection from FactoryConexion.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;
import javax.xml.rpc.ServiceException;

/**
 * Session bean whose EJB lifecycle callbacks do nothing; the work runs on a separate thread that
 * process starts through the Runnable side.
 */
public class SolicitudAutorizacionDesembolsoBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;
	/**
	 * Stored by setSessionContext and returned by getSessionContext; no other method reads it.
	 */
	private javax.ejb.SessionContext mySessionCtx;
	/**
	 * Replaced by each process call and null until then, so a run without a prior process fails at
	 * its first cbd use, and run's catch logs the exception.
	 */
	private ConexionBD cbd = null;

	/**
	 * Returns the session context for this bean.
	 */
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * Order matters: the update pass and its commit come before the report, so the report's date
	 * filter sees the SOLD_FEDESEM and SOLD_INDDESEM values just written. Failures in the update
	 * pass or in the report registration are only logged, so the report is still attempted.
	 */
	public void run() {
		Log log = null;
		Connection conn = null;
		ConexionMQ mq = null;
		ConexionDecision decision = null;
		try {
			log = new Log(this.getClass().getName());
			log.info("Inicia tarea para reporte de Solicitud Autorizacion de desembolso");

			// This connection is handed to actualizarDesembolsos, which replaces it with
			// cbd.getConexionNoCommit() for its own query and updates.
			conn = cbd.getConexion();
			try {
				actualizarDesembolsos(conn, log);
			} catch (Exception ex) {
				log.excepcion(ex);
			}
			cbd.commit();
			try {
				// Registers the name built from the same properties file and month offset -1 that
				// solicitudDesembolso uses to open the output file, and does so before that file
				// is written.
				simuladorFuncionesHost.insertoReporte(
						"1",
						SalidaArchivo.getSalidaNombreMensual(
								"ReporteSolicitudAutorizado.properties", -1),
						cbd, log);
			} catch (Exception ex) {
				log.excepcion(ex);
			}

			// conn is reassigned here, so the finally block closes only this second connection;
			// the FactoryConexion decision supplies both the loan-lookup Connection and the
			// ConexionMQ.
			conn = cbd.getConexionNoCommit();
			FactoryConexion factory = new FactoryConexion();
			decision = factory.factoryInstaciaConexion(conn, log);
			mq = decision.getConnMQ();
			log
					.info("consulta datos para ejecutar la tarea para reporte de Solicitud Autorizacion de desembolso");
			// decision.getConn() becomes the mq parameter used for loan lookups, while conn is
			// replaced inside solicitudDesembolso by another no-commit connection from cbd.
			solicitudDesembolso(decision.getConn(), conn, log);
			// Reached only when the report completes; on an exception the catch logs it and the
			// finally block still closes conn and finalizes mq.
			cbd.cerrar();

		} catch (Exception ex) {
			log.excepcion(ex);
		} finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException ex) {
				log.excepcion(ex);
			}
			// mq is set only after the factory succeeds. Throwable is caught so that a failure in
			// finalizar still lets the closing log line run.
			if (mq != null) {
				try {
					mq.finalizar();
				} catch (Throwable ex) {
					log.excepcion(ex);
				}
			}
			log.info("Finaliza Reporte-Solicitud-Autorizacion-ejecucion-Desembolso");
		}
	}

	/**
	 * Selects SOLDESEM rows in state 'A' that are still marked 0 in SOLD_INDDESEM or whose state
	 * date falls in the previous month, in project and code order. Each row whose loan number is
	 * known goes to buscarDesembolso. An error on one row is logged and the loop goes on; an error
	 * while reading the result set ends the loop and is logged, not thrown.
	 */
	private void actualizarDesembolsos(Connection conn, Log log)
			throws Exception {

		String s = "SELECT SOLD_PRO_CODIGO, SOLD_CODIGO, SOLD_TIPO, SOLD_FEDESEM, "
				+ "SOLD_VALDESEM, SOLD_INDDESEM, SOLD_NUMPRE"
				+ " FROM SOLDESEM "
				+ " WHERE " + " ( SOLD_INDDESEM=0 OR SOLD_FECESTADO between ? AND ?)"
				+ " AND SOLD_ESTADO='A'" + " ORDER BY SOLD_PRO_CODIGO, SOLD_CODIGO";

		ResultSet registros;
		DesembolsoDTO desembolso = null;

		// inicio and fin are the first and last days of the previous month; e.g. a run on 15 March
		// gives inicio 1 February and fin 28 or 29 February.
		Date inicio = new Date(new java.util.Date().getTime()), fin = new Date(new java.util.Date().getTime());
		Calendar cal = GregorianCalendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		fin.setTime(cal.getTimeInMillis());

		cal = GregorianCalendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		inicio.setTime(cal.getTimeInMillis());

		// The conn argument is replaced by a no-commit connection from cbd, which also carries the
		// updates made by buscarDesembolso until run calls cbd.commit().
		conn = cbd.getConexionNoCommit();

		PreparedStatement sentencia = conn.prepareStatement(s);
		sentencia.setDate(1, inicio);
		sentencia.setDate(2, fin);

		registros = sentencia.executeQuery();

		try {
			if (registros.next()) { // verifica si hay registros
				do {
					desembolso = new DesembolsoDTO();
					desembolso.setCodigoProyecto(registros.getInt("SOLD_PRO_CODIGO"));
					desembolso.setCodigoDesembolso(registros.getInt("SOLD_CODIGO"));
					// Maps the request type to the code the DTO carries: P stays P and L stays L,
					// S and D both become C, and a null or any other value keeps the default C.
					char tipo = 'C';
					if (registros.getString("sold_tipo") != null) {
						if (registros.getString("sold_tipo").equals("P")) { // Preoperativo
							tipo = 'P';
						}
						if (registros.getString("sold_tipo").equals("S")) { // Subsiguiente
							tipo = 'C';
						}
						if (registros.getString("sold_tipo").equals("D")) { // Primer desembolso
							tipo = 'C';
						}
						if (registros.getString("sold_tipo").equals("L")) { // Lotes
							tipo = 'L';
						}
					}
					desembolso.setTipo(tipo);
					desembolso.setBorrar('B');
					try {
						// buscar returns the DTO used from here on; a null result skips the row.
						desembolso = DesembolsoDAO.buscar(conn, desembolso);
						// Only a loan number with 16 or more characters after trimming is looked
						// up; a null, blank or shorter number leaves the row unchanged.
						if (desembolso != null && desembolso.getPrestamo() != null && desembolso.getPrestamo().trim().length() >= 16) {
							buscarDesembolso(conn, desembolso, log);
						}
					} catch (Exception ex) {
						log.excepcion(ex);
					}
				} while (registros.next());
			}
			registros.close();
			sentencia.close();
		} catch (Exception e) {
			log.excepcion(e);
		}
	}

	/**
	 * Fetches the loan named by desembolso.getPrestamo() through PrestamoDAO and writes its
	 * formalization date, granted amount and number back to the matching SOLDESEM row, setting
	 * SOLD_INDDESEM to 1. A row set to 1 no longer matches the SOLD_INDDESEM=0 filter of the next
	 * run unless its SOLD_FECESTADO falls in the previous month. Any failure in the lookup, the
	 * date conversion or the update is logged and swallowed, leaving the row as it was.
	 */
	private void buscarDesembolso(Connection conn, DesembolsoDTO desembolso, Log log)
	throws IOException, MQException, ServiceException, Exception {
	

		String s = "UPDATE SOLDESEM SET "
				+ "SOLD_FEDESEM=?, SOLD_VALDESEM=?, SOLD_INDDESEM=?,SOLD_NUMPRE=?\t\t" +
						"WHERE SOLD_PRO_CODIGO = ?\t" +
						"AND SOLD_CODIGO = ?";

		log.info("registrando baja");

		try {
			PrestamoDTO prsDTO = new PrestamoDTO();
			prsDTO.setNumero(desembolso.getPrestamo());
			prsDTO = PrestamoDAO.getPrestamo(conn, prsDTO);

			PreparedStatement sentencia = conn.prepareStatement(s);
			sentencia.setDate(1, java.sql.Date.valueOf(prsDTO.getFechaFormalizacion()));
			sentencia.setBigDecimal(2, prsDTO.getImporteConcedido());
			// Indicator 1 is fixed; the last two parameters pick the row by project code and
			// request code.
			sentencia.setInt(3, 1);
			sentencia.setString(4, prsDTO.getNumero());
			sentencia.setInt(5, desembolso.getCodigoProyecto());
			sentencia.setInt(6, desembolso.getCodigoDesembolso());
			sentencia.executeUpdate();
		} catch (Exception ex) {
			log.excepcion(ex);
		}
	}

	/**
	 * Genera el reporte de solicitudes de autorizacion de desembolso. El lugar
	 * donde se guarda el reporte, con el nombre, se saca del archivo de
	 * propiedades ReporteSolicitudAutorizado.properties
	 * 
	 * @param mq
	 *            -Conexion usada para consultar los prestamos
	 * @param conn
	 *            -Conexion a la base de datos
	 * @param log
	 */

	private void solicitudDesembolso(Connection mq, Connection conn, Log log) throws MQException, Exception {

		// Joins each project to its requests and request details. Oracle (+) outer joins keep
		// projects without a manager, gestor, city or housing range, while a constructor must
		// exist. Detail rows match on an equal type, or on detail type C for request types S and
		// D. Both placeholders take inicio, so a row is picked when it is undisbursed with a state
		// date from inicio to SYSDATE, or when its disbursement date falls in that span.
		// PorcAutorizadoadesembolsar is (SOLD_VALDESEM+SOLD_AUTORIZADO)/dets_arpobado, for example
		// (300+200)/1000 = 0.5.
		String s = "SELECT proyecto.pro_sucursal, "
				+ "  usuario.USU_NOMBRE AS gerente, "
				+ "  gestor.USU_NOMBRE, "
				+ "  ciudad.ciu_nombre, "
				+ "  proyecto.pro_codigo, "
				+ "  constructor.cons_nombre, "
				+ "  proyecto.pro_numfideico, "
				+ "  proyecto.pro_nomfidu, "
				+ "  proyecto.pro_nombre, "
				+ "  rangoviv.ran_nombre, "
				+ "  soldesem.sold_tipo, "
				+ "  detsolicitud.dets_arpobado, "
				+ "  soldesem.SOLD_AUTORIZADO, "
				+ "  detsolicitud.dets_valdesem, "
				+ "  soldesem.sold_solicitado, "
				+ "  soldesem.sold_tscrea, "
				+ "  detsolicitud.dets_arpobado, "
				+ "  soldesem.sold_fecestado, "
				+ "  soldesem.sold_vigautori, "
				+ "  SOLD_NUMPRE, "
				+ "  (proyecto.pro_x100avaobra "
				+ "  +proyecto.pro_x100avaobrini) acumulado, "

				+ "  ((soldesem.SOLD_VALDESEM+soldesem.SOLD_AUTORIZADO)/detsolicitud.dets_arpobado)AS PorcAutorizadoadesembolsar, "

				+ "  soldesem.sold_puntosadi, "

				+ "  soldesem.sold_codigo "

				+ "FROM proyecto, "
				+ "  usuario, "
				+ "  usuario gestor, "
				+ "  ciudad, "
				+ "  constructor, "
				+ "  rangoviv, "
				+ "  soldesem, "
				+ "  detsolicitud, "
				+ "  solicitud "
				+ "WHERE proyecto.usu_pro_gerente=usuario.usu_codigo(+) "
				+ "AND proyecto.usu_pro_gestor   =gestor.usu_codigo(+) "
				+ "AND ciudad.ciu_codigo(+)      =proyecto.pro_ciu_codigo "
				+ "AND proyecto.pro_dep_codigo   =ciudad.ciu_dep_codigo(+) "
				+ "AND proyecto.pro_cons_codigo  =constructor.cons_codigo "
				+ "AND proyecto.pro_ran_codigo   =rangoviv.ran_codigo(+) "
				+ "AND proyecto.pro_codigo       =soldesem.sold_pro_codigo(+) "
				+ "AND proyecto.pro_codigo       =detsolicitud.dets_pro_codigo(+) "
				+ "AND proyecto.pro_codigo       =solicitud.sol_pro_codigo(+) "
				+ "AND (( SOLD_INDDESEM          =0 AND SOLD_FECESTADO BETWEEN (?) AND SYSDATE ) OR SOLD_FEDESEM BETWEEN (?) AND SYSDATE) AND SOLD_ESTADO            ='A' "
				+ "AND solicitud.sol_codigo   =detsolicitud.dets_sol_codigo "
				+ "AND (soldesem.sold_tipo    =detsolicitud.dets_tipo "
				+ "OR (soldesem.sold_tipo     ='S' "
				+ "AND detsolicitud.dets_tipo ='C') "
				+ "OR (soldesem.sold_tipo     ='D' "
				+ "AND detsolicitud.dets_tipo ='C')) "
				+ "ORDER BY proyecto.pro_sucursal, "
				+ "  proyecto.pro_codigo, "
				+ "  soldesem.sold_tipo";

		ResultSet registros;

		// Primer dia del mes anterior
		Date inicio = new Date(new java.util.Date().getTime());
		// The calendar keeps the current time of day, so a run at 10:30 on 15 March gives 1
		// February at 10:30.
		Calendar cal = GregorianCalendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		inicio.setTime(cal.getTimeInMillis());
		log.info(new StringBuffer("Fecha de reporte").append(inicio).toString());
		// Overwrites the conn argument with a fresh no-commit connection for the report query.
		conn = cbd.getConexionNoCommit();

		PreparedStatement sentencia = conn.prepareStatement(s);
		sentencia.setDate(1, inicio);
		sentencia.setDate(2, inicio);

		registros = sentencia.executeQuery();

		// The header is written before any row, so an empty result still leaves a file holding
		// only the header line.
		FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("ReporteSolicitudAutorizado.properties", -1);
		agregoNombreColumna(salida);
		if (registros.next()) { // verifica si hay registros

			do {
				char tipo = 'C';
				if (registros.getString("sold_tipo") != null) {
					if (registros.getString("sold_tipo").equals("P")) { // Preoperativo

						tipo = 'P';
					}
					if (registros.getString("sold_tipo").equals("S")) { // Subsiguiente
						tipo = 'C';
					}
					if (registros.getString("sold_tipo").equals("D")) { // Primer desembolso
						tipo = 'C';
					}
					if (registros.getString("sold_tipo").equals("L")) { // Lotes
						tipo = 'L';
					}
				}

				DesembolsoDTO desem = new DesembolsoDTO();
				desem.setCodigoProyecto(registros.getInt("pro_codigo"));
				desem.setTipo(tipo);
				desem.setCodigoDesembolso(registros.getInt("sold_codigo"));

				PrestamoDTO press = new PrestamoDTO();

				cal = Calendar.getInstance();
				// A null SOLD_FECESTADO leaves cal at the current time.
				Date dia = registros.getDate("SOLD_FECESTADO");
				if (dia != null) {
					cal.setTime(dia);
				}

				Calendar cal2 = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, 1);

				// A row with a loan number gets its loan over the mq connection and is written
				// only if the loan passes the date check below; a row without one is written with
				// blank loan cells.
				if (registros.getString("SOLD_NUMPRE") != null) { // SI TIENE REGISTRO DE PRESTAMOS

					try {
						press.setNumero(registros.getString("SOLD_NUMPRE"));
						press = PrestamoDAO.getPrestamo(mq, press);

						cal = Calendar.getInstance();
						dia = java.sql.Date.valueOf(press.getFechaFormalizacion());
						cal.setTime(dia);

						cal2 = Calendar.getInstance();
						cal2.set(Calendar.DAY_OF_MONTH, 1);
						cal2.add(Calendar.MONTH, -1);
						log.info(new StringBuffer("calendar 1").append(cal).append("calendar 2").append(cal2).toString());

						// A row with a loan is written only when the formalization date is after
						// cal2, the first day of the previous month at the current time of day
						// (the start of the query's window); e.g. on 15 March a loan formalized
						// 20 February is kept and one from 28 January is left out. A failed loan
						// lookup also leaves the row out.
						if (cal.after(cal2) || cal2.equals(cal)) {
							procesaRegistro(registros, salida, mq, log, press);
						}

					} catch (Exception ex) {
						log.excepcion(ex);
					}
				} else { // NO TIENE REGISTRO DE PRESTAMOS
					procesaRegistro(registros, salida, mq, log, null);
				}

			} while (registros.next());
		} else {
			log.info("No hay registros para procesar");
		}
		salida.close();
		registros.close();
		sentencia.close();
	}

	/**
	 * Scheduler entry point: puts a new ConexionBD in cbd and returns at once, leaving run to do
	 * the work on a new thread.
	 */
	public void process(TaskStatus s) throws NamingException {
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Writes one report line for the current row: the branch data from
	 * OperacionPrestamo.datosAdicionalesSucursal, then project, request and loan cells in header
	 * order, then a line break. This overload passes a ConexionMQ to datosAdicionalesSucursal. The
	 * calls in solicitudDesembolso resolve to the Connection overload below, because their mq is a
	 * Connection.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq, Log log,
			PrestamoDTO press) throws MQException, Exception {

		OperacionPrestamo.datosAdicionalesSucursal(salida, registro.getInt("pro_codigo"),
				registro.getInt("pro_sucursal"), mq, log, false);
		SalidaArchivo.escribir(salida, registro.getString("gerente"));
		SalidaArchivo.escribir(salida, registro.getString("USU_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
		char tipo = 'C';
		// Only P, S, D and L write a type label; a null or any other value writes no cell at this
		// point.
		if (registro.getString("sold_tipo") != null) {
			if (registro.getString("sold_tipo").equals("P")) { // Preoperativo
				SalidaArchivo.escribir(salida, "Preoperativo");

				tipo = 'P';
			}
			if (registro.getString("sold_tipo").equals("S")) { // Subsiguiente
				SalidaArchivo.escribir(salida, "Subsiguiente");
				tipo = 'C';
			}
			if (registro.getString("sold_tipo").equals("D")) { // Primer desembolso
				SalidaArchivo.escribir(salida, "Primer Desembolso");
				tipo = 'C';
			}
			if (registro.getString("sold_tipo").equals("L")) { // Lotes
				SalidaArchivo.escribir(salida, "Lote");
				tipo = 'L';
			}
		}
		// dets_arpobado fills the Cupo column and SOLD_AUTORIZADO the approved-value column;
		// getLong reads SQL NULL as 0.
		SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));
		SalidaArchivo.escribir(salida, registro.getLong("sold_solicitado"));
		SalidaArchivo.escribir(salida, registro.getTimestamp("sold_tscrea"));
		SalidaArchivo.escribir(salida, registro.getLong("SOLD_AUTORIZADO"));
		SalidaArchivo.escribir(salida, registro.getDate("sold_fecestado"));
		SalidaArchivo.escribir(salida, registro.getDate("sold_vigautori"));
		// Fecha ultima visita
		java.sql.Date rs = UltimaVisita(cbd, registro.getInt("pro_codigo"));
		if (rs != null) {
			SalidaArchivo.escribir(salida, rs);
		} else {
			SalidaArchivo.escribir(salida, "");
		}
		// acumulado is a sum of two percentage columns, so it is divided by 100 before the %
		// pattern scales it back: 45 becomes 0.45, shown as 45.00% under DecimalFormat rules. The
		// authorized ratio is already a fraction and is passed as it is; a NULL reads as 0.
		SalidaArchivo.escribir(salida, (Double) registro.getDouble("acumulado") / 100, "##0.00%");
		SalidaArchivo.escribir(salida, (Double) registro.getDouble("PorcAutorizadoadesembolsar"), "##0.00%");
		// % Puntos adicionales
		if (registro.getDouble("sold_puntosadi") > 0) {
			if (registro.getString("sold_tipo").equals("S") || registro.getString("sold_tipo").equals("D")) {
				SalidaArchivo.escribir(salida, (Double) registro.getDouble("sold_puntosadi") / 100, "##0.00%");
			} else {
				SalidaArchivo.escribir(salida, 0, ".00%");
			}
		} else {
			SalidaArchivo.escribir(salida, 0, ".00%");
		}
		// A loan supplies six cells, with rate and points held in percent units and divided by 100
		// for the % pattern (a TasaEA of 12.5 becomes 0.125). Without a loan, the number cell
		// shows SOLD_NUMPRE or is blank, and five blank cells keep the column count.
		if (press != null) {
			SalidaArchivo.escribir(salida, press.getNumero());
			SalidaArchivo.escribir(salida, (press.getTasaEA() / 100.0), "#0.00%");
			SalidaArchivo.escribir(salida, press.getUvr());
			SalidaArchivo.escribir(salida, (press.getPuntos() / 100.0), "#0.00%");
			SalidaArchivo.escribir(salida, press.getFechaFormalizacion());
			SalidaArchivo.escribir(salida, press.getImporteConcedido(), "$#,##0.00");
		} else {
			SalidaArchivo.escribir(salida, (registro.getString("SOLD_NUMPRE") != null) ? registro
					.getString("SOLD_NUMPRE") : "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
		}
		SalidaArchivo.saltoLinea(salida);
	}

	/**
	 * Produces the same line as the overload above; only the type of mq handed to
	 * datosAdicionalesSucursal differs, so a layout change has to be made in both overloads.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log,
			PrestamoDTO press) throws MQException, Exception {

		OperacionPrestamo.datosAdicionalesSucursal(salida, registro.getInt("pro_codigo"),
				registro.getInt("pro_sucursal"), mq, log, false);
		SalidaArchivo.escribir(salida, registro.getString("gerente"));
		SalidaArchivo.escribir(salida, registro.getString("USU_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
		char tipo = 'C';
		if (registro.getString("sold_tipo") != null) {
			if (registro.getString("sold_tipo").equals("P")) { // Preoperativo
				SalidaArchivo.escribir(salida, "Preoperativo");

				tipo = 'P';
			}
			if (registro.getString("sold_tipo").equals("S")) { // Subsiguiente
				SalidaArchivo.escribir(salida, "Subsiguiente");
				tipo = 'C';
			}
			if (registro.getString("sold_tipo").equals("D")) { // Primer desembolso
				SalidaArchivo.escribir(salida, "Primer Desembolso");
				tipo = 'C';
			}
			if (registro.getString("sold_tipo").equals("L")) { // Lotes
				SalidaArchivo.escribir(salida, "Lote");
				tipo = 'L';
			}
		}
		SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));
		SalidaArchivo.escribir(salida, registro.getLong("sold_solicitado"));
		SalidaArchivo.escribir(salida, registro.getTimestamp("sold_tscrea"));
		SalidaArchivo.escribir(salida, registro.getLong("SOLD_AUTORIZADO"));
		SalidaArchivo.escribir(salida, registro.getDate("sold_fecestado"));
		SalidaArchivo.escribir(salida, registro.getDate("sold_vigautori"));
		// Fecha ultima visita
		java.sql.Date rs = UltimaVisita(cbd, registro.getInt("pro_codigo"));
		if (rs != null) {
			SalidaArchivo.escribir(salida, rs);
		} else {
			SalidaArchivo.escribir(salida, "");
		}
		SalidaArchivo.escribir(salida, (Double) registro.getDouble("acumulado") / 100, "##0.00%");
		SalidaArchivo.escribir(salida, (Double) registro.getDouble("PorcAutorizadoadesembolsar"), "##0.00%");
		// % Puntos adicionales
		if (registro.getDouble("sold_puntosadi") > 0) {
			if (registro.getString("sold_tipo").equals("S") || registro.getString("sold_tipo").equals("D")) {
				SalidaArchivo.escribir(salida, (Double) registro.getDouble("sold_puntosadi") / 100, "##0.00%");
			} else {
				SalidaArchivo.escribir(salida, 0, ".00%");
			}
		} else {
			SalidaArchivo.escribir(salida, 0, ".00%");
		}
		if (press != null) {
			SalidaArchivo.escribir(salida, press.getNumero());
			SalidaArchivo.escribir(salida, (press.getTasaEA() / 100.0), "#0.00%");
			SalidaArchivo.escribir(salida, press.getUvr());
			SalidaArchivo.escribir(salida, (press.getPuntos() / 100.0), "#0.00%");
			SalidaArchivo.escribir(salida, press.getFechaFormalizacion());
			SalidaArchivo.escribir(salida, press.getImporteConcedido(), "$#,##0.00");
		} else {
			SalidaArchivo.escribir(salida, (registro.getString("SOLD_NUMPRE") != null) ? registro
					.getString("SOLD_NUMPRE") : "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
			SalidaArchivo.escribir(salida, "");
		}
		SalidaArchivo.saltoLinea(salida);
	}

	/**
	 * Writes the header with each of the 31 names followed by ';', the last one included, then
	 * CRLF, encoded in the platform default charset through getBytes. The last 26 names, from
	 * Gerente on, line up with the cells procesaRegistro writes after datosAdicionalesSucursal, so
	 * adding or moving a column means changing both places.
	 */
	private void agregoNombreColumna(OutputStream salida) throws IOException {
		String[] columnas = { "Sucursal", "Oficina Gestora", "Zona", "Banca ",
				"Territorial", "Gerente", "Gestor", "Ciudad Proyecto",
				"Codigo Proyecto", "Nombre Cliente", "No. Fideicomiso",
				"Nombre Fiduciaria", "Nombre Proyecto", "Rango de vivienda",
				"Tipo desembolso", "Cupo ",
				"Valor solicitado desembolso",
				"Fecha solicitud autorizacion desembolso",
				"Valor desembolso aprobado",
				"Fecha aprobacion desembolso.",
				"Vigencia autorizacion desembolso", "Fecha ultima visita",
				"% Avance acumulado ", "% Autorizado a desembolsar",
				"% Puntos adicionales", "No. prestamo", "Tasa e.a.", "UVR / DTF", "Puntos", "Fecha desembolso","Valor desembolso" };
		for (int i = 0; i < columnas.length; i++) {
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
	}

	/**
	 * Returns VIS_FECREAL of one visit of the project: among its visits whose vis_costdiracueje
	 * equals the project's maximum, the one with the highest vis_numvis. Returns null when the
	 * project has no visits. The same project code fills all three placeholders.
	 */
	private java.sql.Date UltimaVisita(ConexionBD conn, int codigo) throws SQLException {
		java.sql.Date fecha = null;
		String sentencia = "select VIS_FECREAL from visita "
				+ "where vis_numvis in (select max(v.vis_numvis) from visita v where v.vis_pro_codigo=? "
				+ "and  v.vis_costdiracueje in (select max(vi.vis_costdiracueje) from visita vi where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";

		try {
			// The connection comes from the ConexionBD passed in, which procesaRegistro gives as
			// cbd; the statement and result set are closed here, but the connection is not.
			Connection co = conn.getConexion();
			PreparedStatement ps;
			ps = co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setInt(3, codigo);
			ResultSet rs = ps.executeQuery();
			// Only the first row is read; the outer vis_pro_codigo filter keeps out visits of
			// other projects that share the same vis_numvis.
			if (rs.next()) {
				fecha = rs.getDate("VIS_FECREAL");
			}
			rs.close();
			ps.close();
			rs = null;
		} catch (SQLException ex) {
			throw ex;
		}
		return fecha;
	}
}
