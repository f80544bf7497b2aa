/*
 * Builds a semicolon-separated monthly report of active construction projects whose combined
 * progress is above 95%. process creates the database holder in the cbd field and starts a thread
 * on this bean. run queries the projects, opens the host connections through FactoryConexion and
 * writes one file row per project. Each row mixes result-set columns with branch, loan maturity
 * and disbursement data fetched through the DAO and OperacionPrestamo calls, after
 * agregoNombreColumna writes the matching header. The finally block of run closes the database
 * holder and ends the MQ connection.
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
 * Session Bean que genera el reporte mensual de los proyectos que terminaron la construccion.
 */
public class ProyectosTerminaronConstruccionMensualBean implements SessionBean, Runnable {
	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Set only by process before the worker thread starts; run reads it on that thread, so run
	 * depends on process having been called first.
	 */
	private ConexionBD cbd = null;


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

	public void run() {
		// Each project row carries the sums of approved and disbursed amounts over its requests in
		// state 'G'. The IN clause keeps only the visit whose date equals the project's latest
		// visit date. Because the joins are inner, a project with no such request or no visit is
		// left out. Ordering by manager name and then project code sets the row order of the file.
		String s = " SELECT distinct p.pro_sucursal, gr.usu_nombre AS gerente, gs.usu_nombre AS gestor, "
			+ "ciu.ciu_nombre, p.pro_codigo, p.pro_nomfidu, con.cons_nombre, p.pro_numfideico, p.pro_nombre, vis_fecreal,(p.pro_x100avaobra+p.pro_x100avaobrini) AS acumulado, aprobado, desem, p.pro_calriesp "
			+ "FROM proyecto p, usuario gr, usuario gs, ciudad ciu, constructor con, visita,"
			+ " (SELECT SUM(d.dets_arpobado) aprobado,   dets_pro_codigo ccodigo FROM detsolicitud d,   solicitud s "
			+ "WHERE d.dets_pro_codigo=s.sol_pro_codigo AND s.sol_estado       ='G' AND s.sol_codigo       =d.dets_sol_codigo GROUP BY dets_pro_codigo) cupo,"
			+ " (SELECT SUM(d.DETS_VALDESEM) desem, dets_pro_codigo dcodigo FROM detsolicitud d,  solicitud s "
			+ "WHERE d.dets_pro_codigo=s.sol_pro_codigo AND s.sol_estado ='G' and s.sol_codigo=d.dets_sol_codigo group by dets_pro_codigo ) desembolso "
			+ "WHERE (p.pro_x100avaobra+p.pro_x100avaobrini)>95  and p.pro_activo=1 and p.usu_pro_gerente=gr.usu_codigo "
			+ "and p.usu_pro_gestor=gs.usu_codigo and ciu.ciu_codigo=p.pro_ciu_codigo and ciu.ciu_dep_codigo=p.pro_dep_codigo"
			+ " and con.cons_codigo=p.pro_cons_codigo and visita.vis_pro_codigo=p.pro_codigo and cupo.ccodigo=p.pro_codigo and "
			+ " desembolso.dcodigo=p.pro_codigo and "
			+ "(visita.vis_fecreal, visita.vis_pro_codigo) IN  (SELECT MAX(vis_fecreal),    vi.vis_pro_codigo  FROM visita vi  GROUP BY vis_pro_codigo  )"
			+ "order by gr.usu_nombre, p.pro_codigo ";

		Log log = null;
		ConexionMQ mq = null;
		ConexionDecision decision = null;
		try {
			log = new Log(this.getClass().getName());
			log.info("Inicia tarea para reporte de Recaudo Proyectos que terminaron construccion");
			// A failure to record the report metadata is only logged, so the file is still
			// produced.
			try {
				// Inserta metadato del reporte.
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual("ReporteProyectoTerminaConstruccionSemanal.properties",-1),
						cbd, log);
			} catch (Exception e) {
				log.excepcion(e);
			}

			//inicializando conexiones
			Connection co = cbd.getConexionNoCommit();
			FactoryConexion factory = new FactoryConexion();
			// The returned decision supplies both the MQ connection ended in finally and the
			// Connection that procesaRegistro passes to the DAOs.
			decision = factory.factoryInstaciaConexion(co,log);
			mq = decision.getConnMQ();
			Statement sentencia = co.createStatement();
			ResultSet registros = sentencia.executeQuery(s);

			//Capturo la salida del archivo
			FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("ReporteProyectoTerminaConstruccionSemanal.properties",-1);

			//Agrego nombre de columnas
			agregoNombreColumna(salida);
			// The first next() separates an empty result, so an empty report still gets a single
			// message line under the header.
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
		} catch (SQLException ex) {
			log.excepcion(ex);
		} catch (IOException ex) {
			log.excepcion(ex);
		} catch (Exception ex) {
			log.excepcion(ex);
		} finally {
			// Runs on every outcome, so cbd is closed here even when an exception skipped the
			// close inside the try block.
			if (cbd != null)
				try {
					cbd.cerrar();
				} catch (SQLException ex) {
					log.excepcion(ex);
				}
			// Cierra conexiones.
			if (mq != null)
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			log.info("Finaliza reporte que teminaron la construccion");
		}
	}


	/**
	 * Metodo implementado en el componente session bean
	 * @param estado : estado.
	 * */
	public void process(TaskStatus estado) throws NamingException {
        // The holder must exist before the thread starts because run reads cbd on the new thread;
        // process returns without waiting for the report to finish.
        cbd = new ConexionBD();

		Thread myhilo = new Thread(this);
		myhilo.start(); 

	}
	
	/**
	 * Writes one row whose cells follow the header order of agregoNombreColumna. The Connection
	 * parameter named mq is the database connection from the decision, and it is passed on to
	 * every DAO lookup. Each block that can fail writes placeholders or a message instead, so a
	 * failed lookup does not shift the later columns.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log) throws IOException,
	SQLException, MQException, Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SalidaArchivo.escribir(salida, registro.getInt("pro_sucursal"));
		SucursalDTO suc = new SucursalDTO();
		
		// Looks up the project's loan at punctual index 1 to find its managing office, then reads
		// that office's zone, banking and territory.
		try{
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);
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
			// Four bare separators stand in for the office, zone, banking and territory cells so
			// the row keeps its width.
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}catch (Exception e) {
			// Any other failure leaves the same four empty cells, and it is not logged.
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

		// The maturity date comes from the loan linked to the project by a disbursement of type
		// 'C'. A missing disbursement or date leaves the cell empty. A date string that does not
		// match yyyy-MM-dd throws, and the catch puts its message in this cell.
		DesembolsoDTO desem = new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
		desem.setTipo('C');
		PrestamoDTO press = new PrestamoDTO();
		try {
			desem = DesembolsoDAO.getPrestamo(mq, desem);
			if (desem != null) {
				press = new PrestamoDTO();
				press.setNumero(desem.getPrestamo());
				press = PrestamoDAO.getPrestamo(mq, press);
				if (press != null && press.getFechaVencimiento() != null)
					SalidaArchivo.escribir(salida, sdf.parse(press.getFechaVencimiento()));
				else
					salida.write(";".getBytes());
			} else {// No encontro el prestamo relacionado con la fiducia
				salida.write(";".getBytes());
			}
		} catch (Exception e) {
			log.excepcion(e);
			// String.valueOf turns a null message into the text null, so the write cannot fail on
			// it.
			salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
		}
		SalidaArchivo.escribir(salida, registro.getDate("vis_fecreal"));
		// Progress is written with pattern #.##, which turns 97.456 into 97.46, followed by the
		// percent sign.
		SalidaArchivo.escribir(salida, registro.getDouble("acumulado"), "#.##", "%");
		SalidaArchivo.escribir(salida, registro.getLong("aprobado"));
		try {
			// The three amounts come from the host call, not from the query's desem column. The
			// query's desem only decides whether the percentage is computed.
			Hashtable desembolso = OperacionPrestamo.sumarDesembolsado(mq, registro.getInt("PRO_CODIGO"), log);
			SalidaArchivo.escribir(salida, (BigDecimal) desembolso.get("importe"), "$ #,##0");
			SalidaArchivo.escribir(salida, (BigDecimal) desembolso.get("saldoCapital"), "$ #,##0");
			SalidaArchivo.escribir(salida, (BigDecimal) desembolso.get("abonosCapital"), "$ #,##0");
			// The percentage is saldoCapital divided by importe with rounding mode 1 (ROUND_DOWN)
			// at saldoCapital's scale. For example, 333.33 / 1000.00 gives 0.33 and prints as 33%.
			// A zero importe throws, and the catch below writes the message in this column.
			if ((BigDecimal) desembolso.get("saldoCapital") != null && registro.getBigDecimal("desem") != null
					&& registro.getBigDecimal("desem").doubleValue() > 0)
				SalidaArchivo.escribir(salida,
						((BigDecimal) desembolso.get("saldoCapital")).divide((BigDecimal) desembolso.get("importe"), 1), "0.##%");
			else if ((String) desembolso.get("error") != null && ((String) desembolso.get("error")).compareTo("") != 0) {
				// When the percentage is skipped, a non-empty error text from sumarDesembolsado
				// fills the cell; otherwise the cell shows 0%.
				SalidaArchivo.escribir(salida, (String) desembolso.get("error"));
			} else {
				SalidaArchivo.escribir(salida, "0%");
			}
		} catch (Exception e) {
			log.excepcion(e);
			// The three amounts are already written (sumarDesembolsado catches its own failures and
			// returns zeros), so the message fills only the "% Abonos" column.
			SalidaArchivo.escribir(salida, String.valueOf(e.getMessage()));
		}
		// The risk rating is the last cell, and the line break closes the row.
		SalidaArchivo.escribir(salida, registro.getString("pro_calriesp"));
		SalidaArchivo.saltoLinea(salida);
	}
	
	/**
	 * Este metodo agrega nombres de las columnas a la hoja de salida.
	 */
	private void agregoNombreColumna(FileOutputStream salida) throws IOException {
		// Agrego nombre de columnas.
		String[] columnas = { "Sucursal", "Oficina Gestora", "Zona", "Banca ", "Territorial", "Gerente", "Gestor", "Ciudad Proyecto", "Codigo Proyecto",
				"Nombre Fiduciaria", "Nombre Cliente", "No. Fideicomiso", "Nombre Proyecto", "Fecha vencimiento final", "Fecha ultima visita",
				"% Avance acumulado", "Cupo aprobado", "Valor total desembolsado", "Saldo Capital Total", "Abonos realizados", "% Abonos",
				"Calificacion Riesgos Espanna" };
		// Every header, the last one included, is followed by a semicolon, and CRLF ends the
		// header line. The 22 names match the cell order written by procesaRegistro.
		for (int i = 0; i < columnas.length; i++) {
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
	}

	
}
