/*
 * Builds a semicolon-separated report of active projects whose combined construction progress is
 * over 95 percent. Each row carries branch data, the loan's final due date, the last visit, the
 * approved quota and the disbursement totals. process creates the ConexionBD and starts run on a
 * new thread. run writes the header, runs the query and passes each row to procesaRegistro.
 * procesaRegistro mixes query columns with lookups through the DAOs and OperacionPrestamo, all on
 * the connection taken from the ConexionDecision. The cbd field is the state shared between
 * process and run, so process must set it before run starts.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Runs as a scheduled task through process. The container callbacks below hold no logic, and all
 * the report work happens on the thread that process starts.
 */
public class ReProyectostermconsBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	/**
	 * process creates this before the thread starts. run closes it at the end and again in
	 * finally, so each process call needs a fresh instance.
	 */
	private ConexionBD cbd = null;

	public SessionContext getSessionContext() {

		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	public void ejbCreate() throws javax.ejb.CreateException {

	}

	public void ejbActivate() {

	}

	public void ejbPassivate() {

	}

	public void ejbRemove() {

	}
	public void run() {
		// Because these are inner joins, a project with no visit, no request in state G, or no
		// matching city, builder or users is left out. The two subqueries sum approved amounts
		// (aprobado) and disbursed values (desem) per project over G requests only. The IN clause
		// keeps only the latest visit date of each project.
		String s = " SELECT distinct p.pro_sucursal, gr.usu_nombre AS gerente, gs.usu_nombre AS gestor, ciu.ciu_nombre, "
				+ "p.pro_codigo, p.pro_nomfidu, con.cons_nombre, p.pro_numfideico, p.pro_nombre, "
				+ "vis_fecreal,(p.pro_x100avaobra+p.pro_x100avaobrini) AS acumulado, aprobado, desem, p.pro_calriesp "  
				+ "FROM proyecto p, usuario gr, usuario gs, ciudad ciu, constructor con, visita, "
				+ "(SELECT SUM(d.dets_arpobado) aprobado,   dets_pro_codigo ccodigo "
				+ "FROM detsolicitud d,   solicitud s "
				+ "WHERE d.dets_pro_codigo=s.sol_pro_codigo "
				+ "AND s.sol_estado       ='G' AND s.sol_codigo       =d.dets_sol_codigo "
				+ "GROUP BY dets_pro_codigo) cupo, "
				+ "(SELECT SUM(d.DETS_VALDESEM) desem, dets_pro_codigo dcodigo "
				+ "FROM detsolicitud d,  solicitud s "
				+ "WHERE d.dets_pro_codigo=s.sol_pro_codigo AND s.sol_estado ='G' and s.sol_codigo=d.dets_sol_codigo group by dets_pro_codigo ) desembolso "
				+ "WHERE (p.pro_x100avaobra+p.pro_x100avaobrini)>95  "
				+ "and p.pro_activo=1 "
				+ "and p.usu_pro_gerente=gr.usu_codigo "
				+ "and p.usu_pro_gestor=gs.usu_codigo "
				+ "and ciu.ciu_codigo=p.pro_ciu_codigo "
				+ "and ciu.ciu_dep_codigo=p.pro_dep_codigo "
				+ "and con.cons_codigo=p.pro_cons_codigo "
				+ "and visita.vis_pro_codigo=p.pro_codigo "
				+ "and cupo.ccodigo=p.pro_codigo "
				+ "and  desembolso.dcodigo=p.pro_codigo "
				+ "and (visita.vis_fecreal, visita.vis_pro_codigo) IN  (SELECT MAX(vis_fecreal),    vi.vis_pro_codigo  FROM visita vi  GROUP BY vis_pro_codigo  )"
				+ "order by gr.usu_nombre, p.pro_codigo ";
		Log log = null;
		ConexionDecision decision = null;
		ConexionMQ mq = null;

		try {

			log = new Log(getClass().getName());
			log.info("Inicia tarea para reporte de Recaudo Proyectos que terminaron construccion");

			try {
				// A failure here is only logged, so the report file is still produced.
				simuladorFuncionesHost
						.insertoReporte(
								"2",
								SalidaArchivo
										.getSalidaNombreSemanal(
												"ReporteProyectoTerminaConstruccion.properties",
												0), cbd, log);
			} catch (Exception ex) {
				log.excepcion(ex);
			}

			// The no-commit connection runs the main query and is also handed to the factory. The
			// factory returns the decision object that supplies both the MQ connection and the
			// connection used for the per-row lookups.
			Connection co = cbd.getConexionNoCommit();
			FactoryConexion factory = new FactoryConexion();
			decision = factory.factoryInstaciaConexion(co, log);
			// This is kept in the outer variable so that finally can end the MQ session even when
			// the query or the writing fails.
			mq = decision.getConnMQ();

			Statement sentencia = co.createStatement();
			ResultSet registros = sentencia.executeQuery(s);
			// procesamiento del archivo
			FileOutputStream salida = SalidaArchivo.getSalidaArchivoSemanal(
					"ReporteProyectoTerminaConstruccion.properties", 0);
			// The header is written first, so the file has column names even when the query
			// returns no rows.
			agregoNombreColumna(salida);

			// The first next() separates an empty result from a non-empty one. An empty result
			// gets a single notice line instead of data rows.
			if (registros.next()) {
				do {
					procesaRegistro(registros, salida, decision.getConn(), log);
				} while (registros.next());
			} else {
				SalidaArchivo.escribir(salida, "No hay registros para procesar");
				log.info("No hay registros para procesar");
			}

			salida.close();
			registros.close();
			sentencia.close();
			cbd.cerrar();
		} catch (SQLException sqle) {
			log.excepcion(sqle);
		} catch (IOException ioe) {
			log.excepcion(ioe);
		} catch (Exception ex) {
			log.excepcion(ex);
		} finally {
			// This runs on every exit path. A failed close is logged and not rethrown.
			if (cbd != null) {
				try {
					cbd.cerrar();
				} catch (SQLException sql) {
					log.excepcion(sql);
				}
			}
			// Catching Throwable keeps an MQ shutdown error from escaping the worker thread.
			if(mq!=null){
				try {
					mq.finalizar();
				} catch (Throwable ex) {
					log.excepcion(ex);
				}
			}
			log.info("Finaliza reporte que teminaron la construccion");
		}
	}

	/**
	 * Returns as soon as the thread starts, so the scheduler does not wait for the report. estado
	 * is not read.
	 */
	public void process(TaskStatus estado) throws NamingException {

		cbd = new ConexionBD();
		Thread myhilo = new Thread(this);
		myhilo.start();

	}

	/**
	 * escribo en el archivo los datos que se recuperaron de la consulta
	 * 
	 * @param registro
	 * @param salida
	 * @param mq
	 * @param log
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 * @throws MQException
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida,
			Connection mq, Log log) throws IOException, SQLException,
			MQException, Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The branch from the query is the first cell. The next four cells, office, zone, banca
		// and territorial, come from the lookup below.
		SalidaArchivo.escribir(salida, registro.getInt("pro_sucursal"));
		SucursalDTO suc = new SucursalDTO();
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);
			// Two PrestamoDAO calls resolve the project's loan. Its gestor office number then
			// selects the branch whose extra fields fill the next cells.
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			suc = new SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
			salida.write(suc.getZona().concat(";").getBytes());
			salida.write(suc.getBanca().concat(";").getBytes());
			salida.write(suc.getTerritorial().concat(";").getBytes());
		} catch (MQException e) {
			// Any lookup failure writes four empty cells, which keeps later columns under their
			// headers. The exception is not logged.
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		} catch (Exception e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		SalidaArchivo.escribir(salida, registro.getString("gerente"));
		SalidaArchivo.escribir(salida, registro.getString("gestor"));
		SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));
		SalidaArchivo.escribir(salida, registro.getInt("pro_codigo"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		// Fills Fecha vencimiento final. It looks up the project's type C disbursement, then that
		// disbursement's loan, and parses the loan's due date as yyyy-MM-dd. A missing
		// disbursement, loan or date gives an empty cell.
		DesembolsoDTO desem = new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		desem.setTipo('C');
		PrestamoDTO press = new PrestamoDTO();
		try {
			desem = DesembolsoDAO.getPrestamo(mq, desem);
			if (desem != null) {
				press = new PrestamoDTO();
				press.setNumero(desem.getPrestamo());
				press = PrestamoDAO.getPrestamo(mq, press);
				if (press != null && press.getFechaVencimiento() != null) {
					SalidaArchivo.escribir(salida, sdf.parse(press
							.getFechaVencimiento()));
				} else {
					salida.write(";".getBytes());
				}
			} else {
				salida.write(";".getBytes());
			}
		} catch (Exception ex) {
			log.excepcion(ex);
			// The exception message fills the cell, or the text "null" when there is no message,
			// so the row keeps its column count.
			salida.write(new StringBuffer(String.valueOf(ex.getMessage())).append(";")
					.toString().getBytes());
		}
		SalidaArchivo.escribir(salida, registro.getDate("vis_fecreal"));
		// acumulado is the sum of the two progress columns from the query, written with pattern
		// #.## and a % suffix.
		SalidaArchivo.escribir(salida, registro.getDouble("acumulado"), "#.##", "%");
		SalidaArchivo.escribir(salida, registro.getLong("aprobado"));
		try {
			// The returned table is read under the keys importe, saldoCapital, abonosCapital and
			// error. The three amounts fill the disbursed, capital balance and payments columns,
			// in that order.
			Hashtable desembolso = OperacionPrestamo.sumarDesembolsado(mq, registro
					.getInt("PRO_CODIGO"), log);
			SalidaArchivo.escribir(salida, (BigDecimal) desembolso
					.get("importe"), "$ #,##0");
			SalidaArchivo.escribir(salida, (BigDecimal) desembolso
					.get("saldoCapital"), "$ #,##0");
			SalidaArchivo.escribir(salida, (BigDecimal) desembolso
					.get("abonosCapital"), "$ #,##0");
			// The guard checks the query's desem column, not importe. If importe is zero or null,
			// the divide throws, and the catch below handles it. The quotient is truncated to four
			// decimals, for example 75000000 / 120000000 gives 0.6250, shown as 62,5%.
			if ((BigDecimal) desembolso
					.get("saldoCapital") != null && registro
					.getBigDecimal("desem") != null
					&& registro.getBigDecimal("desem").doubleValue() > 0) {
				SalidaArchivo.escribir(salida, ((BigDecimal) desembolso
						.get("saldoCapital"))
						.divide(((BigDecimal) desembolso.get("importe")), 4, 1),
						"0.##%");
			} else if (((String) desembolso.get("error")) != null
					&& ((String) desembolso.get("error")).compareTo("") != 0) {
				// When the ratio is skipped, a non-empty error text from the table takes the %
				// Abonos cell. Otherwise the cell gets 0%.
				SalidaArchivo.escribir(salida, (String) desembolso
						.get("error"));
			} else {
				SalidaArchivo.escribir(salida, "0%");
			}
		} catch (Exception ex) {
			log.excepcion(ex);
			// Only the divide can throw here, after the three amount cells are written, so the
			// message fills the "% Abonos" cell.
			SalidaArchivo.escribir(salida, String.valueOf(ex.getMessage()));
		}
		// The risk rating is the last cell, and saltoLinea then ends the row.
		SalidaArchivo
				.escribir(salida, registro.getString("pro_calriesp"));
		SalidaArchivo.saltoLinea(salida);

	}

	/**
	 * Writes 22 titles, each followed by a semicolon, then CRLF. Their order matches the cell
	 * order in procesaRegistro, so adding or moving a column means changing both places.
	 */
	private void agregoNombreColumna(FileOutputStream salida)
			throws IOException {
		String[] columnas = { "Sucursal", "Oficina Gestora", "Zona", "Banca ",
				"Territorial", "Gerente", "Gestor", "Ciudad Proyecto",
				"Codigo Proyecto", "Nombre Fiduciaria", "Nombre Cliente",
				"No. Fideicomiso", "Nombre Proyecto",
				"Fecha vencimiento final", "Fecha ultima visita",
				"% Avance acumulado", "Cupo aprobado",
				"Valor total desembolsado", "Saldo Capital Total",
				"Abonos realizados", "% Abonos",
				"Calificacion Riesgos Espanna" };
		for(int i=0;i<columnas.length;i++){
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
	}

	/**
	 * Adds the summed INM_VALPAGPRO of the project's properties to DIS_VALORPENDIENTE from its
	 * latest DISTRIPRORRA row. For example, 30000000 + 5000000 = 35000000. If the sum is null, the
	 * pending value alone is returned. If the pending value is null, the sum is returned as it is,
	 * which may be null. With no row the result is 0. Only the first row is read.
	 */
	private BigDecimal abonado(ConexionBD conn, int codigo) throws SQLException {
		String sentencia = "SELECT SUM(INM_VALPAGPRO),   DIS_VALORPENDIENTE "
				+ "FROM INMUEBLE,   PROYECTO,   DISTRIPRORRA "
				+ "WHERE inm_pro_codigo=? AND PRO_CODIGO      =? AND DIS_COD_PROYECTO=? AND DIS_TS_CREA     =   "
				+ "( SELECT MAX(DIS_TS_CREA) FROM DISTRIPRORRA WHERE DIS_COD_PROYECTO=?   ) "
				+ "GROUP BY  DIS_VALORPENDIENTE";
		BigDecimal desembolsado = new BigDecimal("0");
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setInt(3, codigo);
			ps.setInt(4, codigo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				desembolsado = rs.getBigDecimal(1);
				if (desembolsado != null && rs.getBigDecimal(2) != null) {
					desembolsado = desembolsado.add(rs.getBigDecimal(2));
				} else if (rs.getBigDecimal(2) != null) {
					desembolsado = rs.getBigDecimal(2);
				}
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
			}
			return desembolsado;
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
}
