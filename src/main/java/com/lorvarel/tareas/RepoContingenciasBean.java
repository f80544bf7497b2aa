/*
 * Builds a semicolon-separated contingency report of approved credit lines, one line per detail
 * row of each approved request. process creates the shared ConexionBD and starts a thread running
 * run, so process must be called before run can reach the database. run registers the report,
 * writes the header, queries the rows, and asks OperacionPrestamo.datosAdicionalesSucursal whether
 * to keep each row before procesaRegistro writes it. procesaRegistro combines the row with
 * disbursement totals from OperacionPrestamo.sumarDesembolsado and with MODSOLICITUD queries for
 * the month containing yesterday. Those queries are answered by the private helpers, each taking
 * its own connection from cbd.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;
import com.lorvarel.utilidades.fechaCalculo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Tarea que genera el reporte de contingencias.
 */
public class RepoContingenciasBean implements SessionBean, Runnable {
	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Stays null until process assigns it; run and every query helper dereference it, so the bean
	 * only works when started through process.
	 */
	private ConexionBD cbd = null;

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	/**
	 * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
	 */
	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
	}

	/**
	 * Runs on the thread started by process and produces the whole report file; failures are
	 * logged rather than thrown, and the finally block releases the MQ and database connection on
	 * every path.
	 */
	public void run() {
		// The (+) outer joins keep a project whose gerente or gestor has no usuario row, giving
		// null names instead of dropping it. Only requests in state 'G' are read, and a project
		// yields one row per detsolicitud type, so it can appear on several lines. Ordering by
		// sucursal and then project code keeps each branch's projects together in the file.
		String s = "SELECT p.pro_sucursal, gr.usu_nombre AS gerente, gs.usu_nombre AS gestor, p.pro_codigo, ciu.ciu_nombre, con.cons_nombre, "
				+ "p.pro_numfideico, p.pro_nomfidu, p.pro_nombre, SUBSTR(con.cons_codigo, 1, 1)  AS ident, SUBSTR(con.cons_codigo, 2, 15) AS nit, "
				+ "SUBSTR(con.cons_codigo, 17, 1) AS codid, dets.dets_tipo, sol.sol_fecfinal, dets.dets_vigencia, dets.dets_arpobado, "
				+ "( dets.dets_arpobado-dets.DETS_VALDESEM) AS desembolsado, dets.DETS_VALDESEM, rviv.ran_nombre, p.pro_obserleg, "
				+ "p.pro_feciniesttit,  p.pro_fecinimin, p.pro_fecininota, p.pro_feciniono,  p.por_fecentesre "
				+ "FROM proyecto p, usuario gr, usuario gs, ciudad ciu, constructor con, solicitud sol, detsolicitud dets, rangoviv rviv "
				+ "WHERE rviv.ran_codigo =p.pro_ran_codigo "
				+ "AND con.cons_codigo   =p.pro_cons_codigo "
				+ "AND sol.sol_codigo    =dets.dets_sol_codigo "
				+ "AND sol.sol_pro_codigo=dets.dets_pro_codigo "
				+ "AND p.pro_codigo      =sol.sol_pro_codigo "
				+ "AND sol.sol_estado='G' "
				+ "AND p.pro_codigo      =dets.dets_pro_codigo "
				+ "AND gr.usu_codigo(+)=p.usu_pro_gerente "
				+ " AND gs.usu_codigo(+)=p.usu_pro_gestor "
				+ "AND ciu.ciu_codigo    =p.pro_ciu_codigo "
				+ "AND ciu.ciu_dep_codigo=p.pro_dep_codigo "
				+ "ORDER BY p.pro_sucursal, p.pro_codigo";

		Log log = null;
		Connection conn = null;
		ConexionMQ mq = null;
		ConexionDecision decision = null;

		try {
			log = new Log(this.getClass().getName());
			mq = new ConexionMQ(log, false);
			log.info("Inicia tarea para reporte de contingencia");
			try {
				// Registering the report is isolated in its own try so a failure there is logged
				// without stopping the report; it uses the same property file and -1 argument as
				// the output file opened below.
				simuladorFuncionesHost.insertoReporte("3", SalidaArchivo.getSalidaNombre("RepoContingencia.properties", -1), cbd, log);
			} catch (Exception e1) {
				log.excepcion(e1);
			}

			// Nothing in this method commits, so the rollback in the SQLException handler has only
			// this run's uncommitted work to discard.
			conn = cbd.getConexionNoCommit();
			Statement sentencia = conn.createStatement();
			ResultSet registros = sentencia.executeQuery(s);

			FileOutputStream salida1 = SalidaArchivo.getSalidaArchivo("RepoContingencia.properties", -1);
			agregoNombreColumna(salida1);
			FactoryConexion factory = new FactoryConexion();
			decision = factory.factoryInstaciaConexion(conn, log);
			mq = decision.getConnMQ();

			// Testing next() once before the do-while separates the empty result, which only logs
			// a message, from the normal loop that consumes the first row.
			if (registros.next()) {
				do {
					// Rows for which this call returns false are skipped entirely. procesaRegistro
					// starts writing at Gerente, the sixth header column, so the five columns
					// before it must be written before it runs.
					if (OperacionPrestamo.datosAdicionalesSucursal(salida1, registros.getInt("pro_codigo"), registros.getInt("pro_sucursal"), decision.getConn(), log,
							false)) {
						procesaRegistro(registros, salida1, decision.getConn(), log);
					}
				} while (registros.next());
			} else {
				log.info("No hay registros para procesar");
			}
			// These closes run only on the success path; if anything above throws, the finally
			// block still closes conn when it is open.
			salida1.close();
			registros.close();
			sentencia.close();
			conn.close();
		} catch (SQLException ex) {
			log.excepcion(ex);
			try {
				conn.rollback();
			} catch (SQLException ex2) {
				log.excepcion(ex2);
			}
		} catch (IOException ex) {
			log.excepcion(ex);
		} catch (Exception ex) {
			log.excepcion(ex);
		} finally {
			if (mq != null) {
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			}
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException ex) {
				log.excepcion(ex);
			}
			log.info("Finaliza reporteContingencia");
		}
	}

	/**
	 * Returns as soon as the thread starts, so the caller does not wait for the report. cbd is
	 * assigned before start(), which makes the new ConexionBD visible to the thread. The
	 * TaskStatus argument is not read.
	 */
	public void process(TaskStatus estado) throws NamingException {
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Writes the cells from Gerente to the end of one report line, in header order, then ends the
	 * line with CRLF. The mq parameter is a Connection, the decision connection passed by run. An
	 * exception in the disbursement section writes its message as a cell, keeps the cells already
	 * written and still ends the line.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log) throws IOException, SQLException, Exception {

		// Gerente
		SalidaArchivo.escribir(salida, registro.getString("gerente"));
		// Gestor
		SalidaArchivo.escribir(salida, registro.getString("gestor"));
		// Codigo Proyecto
		SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));
		// Nombre Cliente
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		// No. Fideicomiso
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		// Nombre Fiduciaria
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		// Nombre Proyecto
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		// Tipo de Identificacion
		SalidaArchivo.escribir(salida, registro.getString("ident"));
		// Numero de Identificacion
		SalidaArchivo.escribir(salida, registro.getString("nit"));
		// Codigo de Identificacion
		SalidaArchivo.escribir(salida, registro.getString("codid"));
		// Tipo Cupo
		String tipo = "";
		// Each of P, C and L writes exactly one cell. Any other dets_tipo writes no Tipo Cupo
		// cell.
		if (registro.getString("dets_tipo").equals("P")) {
			SalidaArchivo.escribir(salida, "Preoperativo");
			tipo = "'P'";
		}
		if (registro.getString("dets_tipo").equals("C")) {
			SalidaArchivo.escribir(salida, "Constructor");
			tipo = "'S','D'";
		}
		if (registro.getString("dets_tipo").equals("L")) {
			SalidaArchivo.escribir(salida, "Lote");
			tipo = "'L'";
		}
		// Fecha aprobacion
		SalidaArchivo.escribir(salida, registro.getDate("sol_fecfinal"));
		// Fecha vigencia cupo
		SalidaArchivo.escribir(salida, registro.getDate("dets_vigencia"));
		// Fecha ampliacion vigencia cupo
		SalidaArchivo.escribir(salida, fechaModificacion(registro.getInt("pro_codigo"), registro.getString("dets_tipo"), log));
		// Aprobado
		SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));
		// Saldo por desembolsar y valor acumulado desembolso

		try {

			// Filled by OperacionPrestamo.sumarDesembolsado; this method reads the keys
			// sumDesembolso, numero, fecha, importe and importeAnterior.
			Hashtable des;
			if (registro.getString("dets_tipo").equals("C")) {
				des = OperacionPrestamo.sumarDesembolsado(mq, "C", registro.getInt("pro_codigo"), log);
				// For constructor lines the balance uses the sum of every 'C' approval of the
				// project, not just this row. Example: approvals 500 and 300 with 200 disbursed
				// give 600 to disburse.
				SalidaArchivo.escribir(salida, totalAprobado(registro.getInt("pro_codigo"), log).subtract((BigDecimal) des.get("sumDesembolso")), "$ ###,##0.0");
				SalidaArchivo.escribir(salida, (BigDecimal) des.get("sumDesembolso"), "$ ###,##0.0");
			} else {
				des = OperacionPrestamo.sumarDesembolsado(mq, registro.getString("dets_tipo"), registro.getInt("pro_codigo"), log);
				long desembolsado = ((BigDecimal) des.get("sumDesembolso")).longValue();
				// For other types any positive disbursement shows the balance as $ 0; otherwise
				// the full approved value is shown as still to disburse.
				if (desembolsado > 0) {
					SalidaArchivo.escribir(salida, "$ 0");
					SalidaArchivo.escribir(salida, (BigDecimal) des.get("sumDesembolso"), "$ ###,##0.0");
				} else {
					SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));
					SalidaArchivo.escribir(salida, (BigDecimal) des.get("sumDesembolso"), "$ ###,##0.0");
				}
			}

			// Estado Desembolso
			if (((BigDecimal) des.get("sumDesembolso")) != null && ((BigDecimal) des.get("sumDesembolso")).compareTo(new BigDecimal("0")) > 0) {
				// Chosen only when sumDesembolso is non-null and above zero; null, zero or a
				// negative sum gives Sin Iniciar.
				SalidaArchivo.escribir(salida, "Iniciado");
			} else {
				SalidaArchivo.escribir(salida, "Sin Iniciar");
			}
			// estado legal
			if (registro.getDate("por_fecentesre") != null) {
				// The legal status is the furthest stage that has a start date, checked from the
				// last stage back to the first; with no dates it reports Sin radicar documentos.
				SalidaArchivo.escribir(salida, "Entrega Escritura Registrada");
			} else {
				if (registro.getDate("pro_feciniono") != null) {
					SalidaArchivo.escribir(salida, "Oficina Registro");
				} else {
					if (registro.getDate("pro_fecininota") != null) {
						SalidaArchivo.escribir(salida, "Notaria");
					} else {
						if (registro.getDate("pro_fecinimin") != null) {
							SalidaArchivo.escribir(salida, "Minuta de Hipoteca");
						} else {
							if (registro.getDate("pro_feciniesttit") != null) {
								SalidaArchivo.escribir(salida, "Estudio de Titulos");
							} else {
								SalidaArchivo.escribir(salida, "Sin radicar documentos");
							}
						}
					}
				}
			}

			// Rango de vivienda
			SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
			// Observaciones
			SalidaArchivo.escribir(salida, registro.getString("pro_obserleg"));

			// No Obligacion
			SalidaArchivo.escribir(salida, (String) des.get("numero"));
			// Fecha desembolso
			SalidaArchivo.escribir(salida, (String) des.get("fecha"));
			// Contingencia corte mes anterior
			long val = AprobadoModificadoMes(registro.getInt("pro_codigo"), registro.getString("dets_tipo"), log);
			// A positive result means the month had a modification, and its old value stands for
			// the amount approved at the start of the month. Otherwise the current approval is
			// used. Example: first change this month 1,000 to 1,200 with importeAnterior 300 gives
			// 700. A first change whose old value was 0 also falls back to the current approval.
			if (val > 0) {
				val = val - ((BigDecimal) des.get("importeAnterior")).longValue();
			} else {
				val = registro.getLong("dets_arpobado") - ((BigDecimal) des.get("importeAnterior")).longValue();
			}

			// menor becomes the first day of the current month at the current time of day, and the
			// contingency is shown only when the validity date is after it.
			GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
			gc.set(Calendar.DAY_OF_MONTH, 1);
			java.util.Date menor = new java.util.Date(gc.getTimeInMillis());

			if (registro.getDate("dets_vigencia").after(menor)) {
				SalidaArchivo.escribir(salida, val);
			} else {
				SalidaArchivo.escribir(salida, "$ 0.00");
			}

			// Aumentos de cupo
			SalidaArchivo.escribir(salida, AprobadoAumentoMes(registro.getInt("pro_codigo"), registro.getString("dets_tipo"), log), "$ ###,##0.00");
			// Disminuciones del cupo
			SalidaArchivo.escribir(salida, AprobadoDecrementoMes(registro.getInt("pro_codigo"), registro.getString("dets_tipo"), log), "$ ###,##0.00");
			// A fresh calendar is needed because gc was moved to the first of the month above. The
			// new reference is the previous day, or Friday when today is Monday (for example
			// Monday the 10th gives Friday the 7th). Sunday gives Saturday.
			gc = (GregorianCalendar) GregorianCalendar.getInstance();

			// Los lunes se toma como referencia el viernes anterior
			if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				gc.add(Calendar.DAY_OF_MONTH, -3);
			} else {
				gc.add(Calendar.DAY_OF_MONTH, -1);
			}
			menor = new java.util.Date(gc.getTimeInMillis());
			// Copies the SQL date into a java.util.Date so the after() comparisons below use its
			// millisecond value.
			java.util.Date fechaVigencia = new java.util.Date(registro.getDate("dets_vigencia").getTime());
			// Desembolso mes actual y contingencia al nuevo corte
			long impo = ((BigDecimal) des.get("importe")).subtract((BigDecimal) des.get("importeAnterior")).longValue();

			// Constructor lines show this month's disbursement only when a disbursement date
			// exists and importe grew beyond importeAnterior. In both branches the new contingency
			// is the approval minus the total importe, and it is shown only while the validity
			// date is after the reference day.
			if (registro.getString("dets_tipo").equals("C")) {
				if (((String) des.get("fecha")).compareTo("") != 0 && impo > 0) {
					SalidaArchivo.escribir(salida, ((BigDecimal) des.get("importe")).subtract((BigDecimal) des.get("importeAnterior")), "$ ###,##0.00");
					val = registro.getLong("dets_arpobado") - ((BigDecimal) des.get("importe")).longValue();
					if (fechaVigencia.after(menor)) {
						SalidaArchivo.escribir(salida, val);
					} else {
						SalidaArchivo.escribir(salida, "$ 0.00");
					}
				} else {
					SalidaArchivo.escribir(salida, "$0");
					if (fechaVigencia.after(menor)) {
						val = registro.getLong("dets_arpobado") - ((BigDecimal) des.get("importe")).longValue();
						SalidaArchivo.escribir(salida, val);
					} else {
						SalidaArchivo.escribir(salida, "$ 0.00");
					}
				}
			} else {
				// For other types a disbursement this month (impo above zero) uses up the line, so
				// the new contingency is $ 0.00. Without one, the full approval is shown only when
				// the validity date is after the reference day and importe is at most 1.
				if (impo > 0) {
					SalidaArchivo.escribir(salida, ((BigDecimal) des.get("importe")).subtract((BigDecimal) des.get("importeAnterior")), "$ ###,##0.00");
					SalidaArchivo.escribir(salida, "$ 0.00");
				} else {
					if (impo <= 0) {
						SalidaArchivo.escribir(salida, "$ 0.00");
						if ((registro.getDate("dets_vigencia").after(menor)) && ((BigDecimal) des.get("importe")).longValue() <= 1) {
							SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"), "$ ###,##0.00");
						} else {

							SalidaArchivo.escribir(salida, "$ 0.00");
						}
					}
				}
			}
		} catch (Exception e) {
			// The message goes into the file as a cell, so the error is visible in the report at
			// the point where writing stopped.
			SalidaArchivo.escribir(salida, e.getMessage());
			log.excepcion(e);
		}

		// Terminates the line even after the catch above, so the next project always starts on a
		// new line.
		salida.write("\r\n".getBytes());
	}

	/**
	 * Returns the creation date of the latest modification (highest MOD_CODIGO) that changed the
	 * validity date for this project and type. It returns null when there is none or when the
	 * query fails.
	 */
	private java.sql.Date fechaModificacion(int codigo, String tipo, Log log) {
		java.sql.Date day = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia = "SELECT MOD_TSCREA  FROM MODSOLICITUD where  MOD_CODIGO=(select max(MOD_CODIGO) FROM MODSOLICITUD where  MOD_VIGENCIAANT != MOD_VIGENCIANUE and  MOD_PRO_CODIGO=? and MOD_DETS_TIPO=?)";
		try {
			Connection co = cbd.getConexionNoCommit();
			ps = co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, tipo);
			rs = ps.executeQuery();
			if (rs.next()) {
				day = rs.getDate(1);
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
			}
		} catch (SQLException ex) {
			log.excepcion(ex);
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
				log.excepcion(ex);
			}
		}
		return day;
	}

	/**
	 * Returns MOD_VALANTIGUO of the earliest modification (lowest MOD_CODIGO) created in the
	 * period for this project and type. It returns 0 when there is none, when the value is SQL
	 * NULL, since getLong maps NULL to 0, or when the query fails.
	 */
	private long AprobadoModificadoMes(int codigo, String tipo, Log log) throws SQLException {
		long valorAprobadoPrincipioMes = 0;	

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia = "SELECT MOD_VALANTIGUO  FROM MODSOLICITUD where  MOD_CODIGO=(select min(MOD_CODIGO) FROM MODSOLICITUD ms  WHERE ms.MOD_TSCREA between ? and ? and  ms.MOD_PRO_CODIGO=? and ms.MOD_DETS_TIPO=?)";

		Timestamp inicio = new Timestamp(new java.util.Date().getTime());
		Timestamp fin = new Timestamp(new java.util.Date().getTime());

		Calendar cal = GregorianCalendar.getInstance();
		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		// The period is the whole month containing yesterday. Run on 1 March, it covers 1 February
		// at midnight to the last millisecond of 28 or 29 February.
		fecha.setTime(fechaCalculo.fechaHoy());
		fecha.add(Calendar.DAY_OF_MONTH, -1);
		cal.setTimeInMillis(fecha.getTimeInMillis());
		// Keeps the time of day of fecha and changes only the day to the first day of that month.
		cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMinimum(Calendar.DATE));
		inicio.setTime(cal.getTimeInMillis());

		cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMaximum(Calendar.DATE));
		// Moving one day past the last day of the month and subtracting one millisecond gives the
		// latest instant still in that month, which fits the inclusive BETWEEN bound.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		fin.setTime(cal.getTimeInMillis() - 1);
		try {
			Connection co = cbd.getConexionNoCommit();
			ps = co.prepareStatement(sentencia);
			ps.setTimestamp(1, inicio);
			ps.setTimestamp(2, fin);
			ps.setInt(3, codigo);
			ps.setString(4, tipo);
			rs = ps.executeQuery();
			if (rs.next()) {
				valorAprobadoPrincipioMes = rs.getLong(1);
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
			}

		} catch (SQLException ex) {
			log.excepcion(ex);
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
				log.excepcion(ex);
			}
		}
		return valorAprobadoPrincipioMes;
	}

	/**
	 * Sums old minus new value over the decreases (MOD_INCREMENTO=1) created in the month
	 * containing yesterday. Example: 1,000 to 800 and then 800 to 700 give 300. SUM over no rows
	 * is NULL, which getLong returns as 0.
	 */
	private long AprobadoDecrementoMes(int codigo, String tipo, Log log) {
		long valorAprobadoPrincipioMes = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia = "SELECT sum(MOD_VALANTIGUO-MOD_MODIFICACION)  FROM MODSOLICITUD  WHERE MOD_TSCREA between ? and ? and  MOD_PRO_CODIGO=? and MOD_DETS_TIPO=? and MOD_INCREMENTO=1";		

		Timestamp inicio = new Timestamp(new java.util.Date().getTime());
		Timestamp fin = new Timestamp(new java.util.Date().getTime());

		Calendar cal = GregorianCalendar.getInstance();
		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		// The period is computed exactly as in AprobadoModificadoMes, so the opening value,
		// increases and decreases all cover the same month.
		fecha.setTime(fechaCalculo.fechaHoy());
		fecha.add(Calendar.DAY_OF_MONTH, -1);
		cal.setTimeInMillis(fecha.getTimeInMillis());
		cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMinimum(Calendar.DATE));
		inicio.setTime(cal.getTimeInMillis());

		cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMaximum(Calendar.DATE));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		fin.setTime(cal.getTimeInMillis() - 1);

		try {
			Connection co = cbd.getConexionNoCommit();
			ps = co.prepareStatement(sentencia);
			ps.setTimestamp(1, inicio);
			ps.setTimestamp(2, fin);
			ps.setInt(3, codigo);
			ps.setString(4, tipo);
			rs = ps.executeQuery();
			if (rs.next()) {
				valorAprobadoPrincipioMes = rs.getLong(1);
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
			}

		} catch (SQLException ex) {
			log.excepcion(ex);
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
				log.excepcion(ex);
			}
		}
		return valorAprobadoPrincipioMes;
	}

	/**
	 * Mirror of AprobadoDecrementoMes for increases (MOD_INCREMENTO=2), summing new minus old
	 * value. Example: 500 to 800 gives 300. No matching rows give 0.
	 */
	private long AprobadoAumentoMes(int codigo, String tipo, Log log) throws SQLException {
		long valorAprobadoPrincipioMes = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia = "SELECT sum(MOD_MODIFICACION-MOD_VALANTIGUO)  FROM MODSOLICITUD  WHERE MOD_TSCREA between ? and ? and  MOD_PRO_CODIGO=? and MOD_DETS_TIPO=? and MOD_INCREMENTO=2";		

		Timestamp inicio = new Timestamp(new java.util.Date().getTime());
		Timestamp fin = new Timestamp(new java.util.Date().getTime());

		Calendar cal = GregorianCalendar.getInstance();
		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.setTime(fechaCalculo.fechaHoy());
		fecha.add(Calendar.DAY_OF_MONTH, -1);
		cal.setTimeInMillis(fecha.getTimeInMillis());
		cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMinimum(Calendar.DATE));
		inicio.setTime(cal.getTimeInMillis());

		cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMaximum(Calendar.DATE));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		fin.setTime(cal.getTimeInMillis() - 1);
		try {
			Connection co = cbd.getConexionNoCommit();
			ps = co.prepareStatement(sentencia);
			ps.setTimestamp(1, inicio);
			ps.setTimestamp(2, fin);
			ps.setInt(3, codigo);
			ps.setString(4, tipo);
			rs = ps.executeQuery();
			if (rs.next()) {
				valorAprobadoPrincipioMes = rs.getLong(1);
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
			}

		} catch (SQLException ex) {
			log.excepcion(ex);
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
				log.excepcion(ex);
			}
		}
		return valorAprobadoPrincipioMes;
	}

	/**
	 * Adds the approvals of every 'C' detail of the project in requests with state 'G'. The
	 * aggregate always returns one row, so when nothing matches the SUM is NULL and the method
	 * returns null instead of its initial zero.
	 */
	private BigDecimal totalAprobado(int codigo, Log log) throws SQLException {
		BigDecimal valor = new BigDecimal("0");

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia = "SELECT sum(dets.dets_arpobado) "
				+ "FROM proyecto p,solicitud sol, detsolicitud dets "
				+ "WHERE  sol.sol_codigo    =dets.dets_sol_codigo "
				+ "AND sol.sol_pro_codigo=dets.dets_pro_codigo "
				+ "AND p.pro_codigo      =sol.sol_pro_codigo "
				+ "AND p.pro_codigo      =? "
				+ "AND sol.sol_estado='G' "
				+ "AND DETS_TIPO='C' "
				+ "AND p.pro_codigo      =dets.dets_pro_codigo ORDER BY p.pro_sucursal, p.pro_codigo";

		try {
			Connection co = cbd.getConexionNoCommit();
			ps = co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			rs = ps.executeQuery();
			if (rs.next()) {
				valor = rs.getBigDecimal(1);
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
			}

		} catch (SQLException ex) {
			log.excepcion(ex);
			try {
				rs.close();
				ps.close();
			} catch (SQLException e) {
				log.excepcion(ex);
			}
		}
		return valor;
	}

	// Agrego las columnas del archivo
	private void agregoNombreColumna(FileOutputStream salida) throws IOException {
		// The 33 names must stay in the order in which datosAdicionalesSucursal and
		// procesaRegistro write their cells. The first five cover the columns written before
		// procesaRegistro starts at Gerente.
		String[] columnas = { "Sucursal", "Oficina Gestora", "Zona", "Banca ", "Territorial", "Gerente", "Gestor", "Codigo Proyecto", "Nombre Cliente",
				"No. Fideicomiso", "Nombre Fiduciaria", "Nombre Proyecto", "Tipo de Identificacion", "Numero de Identificacion", "Codigo de Identificacion",
				"Tipo Cupo", "Fecha aprobacion", "Fecha vigencia cupo", "Fecha ampliacion vigencia cupo", "Valor Aprobado.", "Saldo por desembolsar",
				"Valor Acumulado Desembolso.", "Estado Desembolso", "Estado Legalizacion", "Rango de vivienda", "Observaciones", "No. obligacion",
				"Fecha desembolso", "Valor contingencia corte mes anterior", "Aumentos de cupo", "Disminuciones del cupo ", "Desembolso mes actual ",
				"Valor contingencia al nuevo corte" };

		// Each name, including the last, is followed by ';', and the bytes use the platform's
		// default charset.
		for (int i = 0; i < columnas.length; i++) {
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
	}

}
