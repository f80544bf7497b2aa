/*
 * Builds a monthly semicolon-separated report of project credit requests and their risk-review
 * dates. process opens a ConexionBD into the field db and starts a thread on this bean. run
 * registers the report, runs one joined query, writes a header and calls procesaRegistro for each
 * row. procesaRegistro runs extra lookups per row through getMasDatos, getTipoComite and
 * getAnalista on that same db, then appends the row's fields. run closes db when it finishes,
 * whether or not the report succeeded.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class RepoEstadoRadSolxProBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	/**
	 * The lifecycle callbacks hold no state; the database connection is created in process
	 * instead.
	 */
	public void ejbCreate() throws CreateException {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * Shared between process and the report thread: process assigns it before Thread.start, which
	 * makes the value visible to run, and run and every lookup use it.
	 */
	ConexionBD db = null;

	public void run() {
		Log log = null;
		// Keeps every request in a status other than D, F, G or O. It also keeps O, F and G
		// requests whose SOL_FECFINAL is in the current month and year, and D requests whose
		// SOL_FECDEVOL is. For example, a request in status O that closed last month is dropped.
		// SOL_CREADA is the creation timestamp cut down to its date.
		final String consulta = "SELECT PRO_SUCURSAL, USU_NOMBRE, CIU_NOMBRE, PRO_CODIGO, CONS_NOMBRE, "
				+ "PRO_NOMBRE,PRO_NUMFIDEICO,PRO_NOMFIDU, TIPP_NOMBRE, RAN_NOMBRE, SOL_CODIGO, SOL_ESTADO, "
				+ "SOL_FECDEVOL, SOL_FECCOMITE, TO_DATE(TO_CHAR(SOL_TSCREA,'YYYY-MM-DD'),'YYYY-MM-DD') \"SOL_CREADA\", "
				+ "SOL_ESTADO,SOL_DEVOLUCIONES,SOL_FECENVIO,SOL_FECESTUDIO,SOL_FECFINAL, SOL_COM_CODIGO, "
				+ "USU_SOL_ANALISTA, SOL_OBSERVA "
				+ "FROM PROYECTO , USUARIO, CIUDAD, CONSTRUCTOR,TIPPROYECTO,RANGOVIV, SOLICITUD "
				+ "WHERE USU_CODIGO = USU_PRO_GERENTE "
				+ "AND CIU_CODIGO = PRO_CIU_CODIGO "
				+ "AND CIUDAD.CIU_DEP_CODIGO = PRO_DEP_CODIGO "
				+ "AND CONS_CODIGO = PRO_CONS_CODIGO "
				+ "AND TIPP_CODIGO =  PRO_TIPP_CODIGO "
				+ "AND RAN_CODIGO = PRO_RAN_CODIGO "
				+ "AND SOL_PRO_CODIGO = PRO_CODIGO "
				+ "AND ( SOL_ESTADO NOT IN ('D','F','G','O') OR "
				+ "    (SOL_ESTADO IN('O','F','G') AND "
				+ " TO_CHAR(SOL_FECFINAL,'MM') = TO_CHAR(SYSDATE,'MM')"
				+ " AND "
				+ " TO_CHAR(SOL_FECFINAL,'YYYY') = TO_CHAR(SYSDATE,'YYYY') "
				+ "    ) OR (        " + " SOL_ESTADO = 'D' AND "
				+ " TO_CHAR(SOL_FECDEVOL,'MM') = TO_CHAR(SYSDATE,'MM')"
				+ " AND "
				+ " TO_CHAR(SOL_FECDEVOL,'YYYY') = TO_CHAR(SYSDATE,'YYYY') "
				+ "    ) ) ORDER BY PRO_SUCURSAL ASC";

		try {
			log = new Log(getClass().getName());
			log.info("Inicia reporte estados solicitudes x proyecto");

			// registra inicio de reporte
			try {
				// Any failure while registering the report is logged, and the report is still
				// produced; the file name comes from the same properties file and -1 argument as
				// the output stream below.
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo
						.getSalidaNombreMensual("RepoEstadoRadSolxPro.properties", -1), db, log);
			} catch (Exception e1) {
				log.excepcion(e1);
			}

			Statement st = null;
			ResultSet rs = null;
			// The main query uses the no-commit connection, while the per-row lookups call
			// getConexion on the same ConexionBD.
			st = db.getConexionNoCommit().createStatement();
			rs = st.executeQuery(consulta);

			FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("RepoEstadoRadSolxPro.properties", -1);
			// The column order here must match the order of writes in procesaRegistro. The header
			// ends with the platform line separator, while data rows end with a literal CRLF.
			salida.write(new StringBuffer(
					"Sucursal;Gerente;Ciudad Proyecto;Codigo Proyecto;"
							+ "Nombre Cliente;Nombre Proyecto;No. Fideicomiso;Nombre Fiduciaria;Tipo Cupo;Fecha Solicitud Cupo;Cupo Solicitado;"
							+ "Estado Solicitud;" + "Fecha Devolucion Riesgos;No. Dias Devolucion Riesgos;"
							+ "No. devoluciones;Fecha Reenvio Solicitud;" + "Fecha Radicacion Riesgos;No. Dias Radicacion Riesgos;"
							+ "Fecha Comite Riesgos;Fecha Aprobacion Cupo Proyecto;Cupo Aprobado;"
							+ "No. Dias Aprobacion Riesgos;Tipo Comite;Analista;TipoProyecto;"
							+ "Rango Vivienda;Observaciones").append(System.getProperty("line.separator")).toString()
					.getBytes());

			// An empty result set leaves a file with only the header line.
			if (rs.next()) {
				do {
					procesaRegistro(rs, db, salida);
					salida.write("\r\n".getBytes());
				} while (rs.next());
			}

			salida.close();
		} catch (Exception e) {
			log.excepcion(e);
		} finally {
			log.info("Fin reporte estados solicitudes x proyecto");
			try {
				// Runs even after a failure; an SQLException on close is ignored so the finally
				// block always completes.
				db.cerrar();
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * Returns as soon as the thread is started, so the caller does not wait for the report; estado
	 * is not read.
	 */
	public void process(TaskStatus estado) throws NamingException {
		db = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	private void procesaRegistro(ResultSet registro, ConexionBD db, FileOutputStream salida) throws SQLException,
			IOException {
		// Maps status codes to labels. A code missing from this table is written as the text
		// "null", because String.valueOf receives a null value.
		Hashtable estados = new Hashtable();
		estados.put("A", "Radicado");
		estados.put("B", "En tramite");
		estados.put("C", "En estudio");
		estados.put("D", "Devuelto");
		estados.put("E", "Rechazado");
		estados.put("F", "Desistido");
		estados.put("G", "Aprobado");
		estados.put("O", "Negado");

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date radicado; // fecha de creacion/radicado de la solicitud
		Date devuelto = null; // fecha de devolucion de riesgos
		Date riesgos = null; // fecha de radicacion en riesgos
		Date aprobado = null; // fecha comite aprobado/final
		// Runs the detail lookups before any field is written. Index 0 holds the quota types, and
		// indexes 1 and 2 hold the requested and approved sums.
		Object[] datos = getMasDatos(registro.getInt("PRO_CODIGO"), registro.getInt("SOL_CODIGO"), db);

		// Sucursal
		salida.write(new StringBuffer(String.valueOf(registro.getInt("PRO_SUCURSAL"))).append(";").toString().getBytes());

		// Gerente
		salida.write(new StringBuffer(String.valueOf(registro.getString("USU_NOMBRE"))).append(";").toString().getBytes());

		// Ciudad del proyecto
		salida.write(new StringBuffer(String.valueOf(registro.getString("CIU_NOMBRE"))).append(";").toString().getBytes());

		// Codigo del proyecto
		salida.write(new StringBuffer(String.valueOf(registro.getInt("PRO_CODIGO"))).append(";").toString().getBytes());

		// Nombre del cliente
		salida.write(new StringBuffer(String.valueOf(registro.getString("CONS_NOMBRE"))).append(";").toString()
				.getBytes());

		// Nombre del proyecto
		salida.write(new StringBuffer(String.valueOf(registro.getString("PRO_NOMBRE"))).append(";").toString().getBytes());
		
		// Numero de fideicomiso
		salida.write(new StringBuffer(String.valueOf(registro.getString("PRO_NUMFIDEICO") == null ? ""
				: registro.getString("PRO_NUMFIDEICO"))).append(";").toString().getBytes());

		// Nombre de la fiduciaria
		salida.write(new StringBuffer(String.valueOf(registro.getString("PRO_NOMFIDU") == null ? ""
					: registro.getString("PRO_NOMFIDU"))).append(";").toString().getBytes());

		// Tipo Cupo
		salida.write(new StringBuffer(String.valueOf((String) datos[0])).append(";").toString().getBytes());

		// Fecha creacion/radicado de la solicitud
		radicado = registro.getDate("SOL_CREADA");
		// Dates print as dd/MM/yyyy, and a null date gives an empty field. The reenvio date
		// further down is left empty unless SOL_DEVOLUCIONES is greater than zero.
		salida.write(new StringBuffer(String.valueOf(radicado == null ? "" : sdf.format(radicado))).append(";")
				.toString().getBytes());

		// Monto solicitado
		salida.write(new StringBuffer(String.valueOf(SalidaArchivo.formatearDinero(datos[1]))).append(";").toString()
				.getBytes());

		// estado de la solicitud
		salida.write(new StringBuffer(String.valueOf((String) estados.get(registro.getString("SOL_ESTADO")))).append(";")
				.toString().getBytes());

		// Fecha devolucion de riesgos
		devuelto = registro.getDate("SOL_FECDEVOL");
		// The day count that follows subtracts milliseconds and divides by 86400000, truncating.
		// For example, created 01/03 and returned 11/03 gives 10. If either date is null, only the
		// separator is written.
		salida.write(new StringBuffer(String.valueOf(devuelto == null ? "" : sdf.format(devuelto))).append(";")
				.toString().getBytes());

		// No. de dias devolucion de riesgos
		if (radicado != null && devuelto != null)
			salida.write(new StringBuffer(String.valueOf((devuelto.getTime() - radicado.getTime()) / 86400000))
					.append(";").toString().getBytes());
		else
			salida.write(";".getBytes());

		// No. de devoluciones
		salida.write(new StringBuffer(String.valueOf(registro.getInt("SOL_DEVOLUCIONES"))).append(";").toString().getBytes());

		// Fecha reenvio de la solicitud
		salida.write(new StringBuffer(String.valueOf(registro.getDate("SOL_FECENVIO") == null || registro.getInt("SOL_DEVOLUCIONES") <= 0 ? ""
				: sdf.format(registro.getDate("SOL_FECENVIO")))).append(";").toString().getBytes());

		// Fecha radicacion en riesgos
		riesgos = registro.getDate("SOL_FECESTUDIO");
		// The next count measures from creation to SOL_FECESTUDIO, in the same way as the return
		// count.
		salida.write(new StringBuffer(String.valueOf(riesgos == null ? "" : sdf.format(riesgos))).append(";").toString()
				.getBytes());

		// No. de dias radicacion en riesgos
		if (radicado != null && riesgos != null)
			salida.write(new StringBuffer(String.valueOf((riesgos.getTime() - radicado.getTime()) / 86400000))
					.append(";").toString().getBytes());
		else
			salida.write(";".getBytes());

		// Fecha de comite de riesgo
		salida.write(new StringBuffer(String.valueOf(registro.getDate("SOL_FECCOMITE") == null ? ""
				: sdf.format(registro.getDate("SOL_FECCOMITE")))).append(";").toString().getBytes());

		// Fecha de aprobado de la solicitud
		aprobado = registro.getDate("SOL_FECFINAL");
		// The approval day count is measured from SOL_FECESTUDIO, not from creation, so it stays
		// empty whenever the study date is null.
		salida.write(new StringBuffer(String.valueOf(aprobado == null ? "" : sdf.format(aprobado))).append(";")
				.toString().getBytes());

		// Monto Aprobado
		salida.write(SalidaArchivo.formatearDinero(datos[2]).concat(";").getBytes());

		// No. de dias aprobado de la solicitud
		if (riesgos != null && aprobado != null)
			salida.write(new StringBuffer(String.valueOf((aprobado.getTime() - riesgos.getTime()) / 86400000))
					.append(";").toString().getBytes());
		else
			salida.write(";".getBytes());

		// Tipo de comite
		salida.write(getTipoComite(registro.getInt("SOL_COM_CODIGO"), db).concat(";").getBytes());

		// Nombre del analista
		salida.write(getAnalista(registro.getString("USU_SOL_ANALISTA"), db).concat(";").getBytes());

		// Tipo del proyecto
		salida.write(new StringBuffer(String.valueOf(registro.getString("TIPP_NOMBRE"))).append(";").toString()
				.getBytes());

		// Rango de vivienda
		salida.write(new StringBuffer(String.valueOf(registro.getString("RAN_NOMBRE"))).append(";").toString()
				.getBytes());
		
		// Observaciones
		salida.write(new StringBuffer(String.valueOf(registro.getString("SOL_OBSERVA") == null ? ""
				: registro.getString("SOL_OBSERVA"))).append(";").toString().getBytes());		
	}

	/**
	 * Looks up the analyst name by user code. It returns an empty string for a null or empty code,
	 * when no user matches, or when the name is null.
	 */
	private String getAnalista(String codigo, ConexionBD db) throws SQLException {
		final String consulta = "SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
		PreparedStatement ps;
		ResultSet rs;
		String resultado = "";

		// Skips the query entirely for a missing code.
		if (codigo == null || codigo.length() < 1) // codigo nulo o vacio
			return resultado;

		ps = db.getConexion().prepareStatement(consulta);
		ps.setString(1, codigo);
		rs = ps.executeQuery();

		if (rs.next()) {
			resultado = rs.getString("USU_NOMBRE") == null ? "" : rs.getString("USU_NOMBRE");
		}
		rs.close();
		ps.close();
		return resultado;
	}

	/**
	 * Returns the committee name for a code. Zero is treated as no committee and gives an empty
	 * string without querying.
	 */
	private String getTipoComite(int codigoComite, ConexionBD db) throws SQLException {
		final String consulta = "SELECT COM_NOMBRE FROM COMITE WHERE COM_CODIGO = ?";
		PreparedStatement ps;
		ResultSet rs;
		String resultado = "";

		if(codigoComite==0) // no hay comite
			return resultado;
		
		ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoComite);
		rs = ps.executeQuery();

		if (rs.next()) {
			resultado = rs.getString("COM_NOMBRE");
		}
		rs.close();
		ps.close();
		return resultado;
	}

	/**
	 * Runs two queries on DETSOLICITUD for one project and request pair and packs the results into
	 * a three-element array.
	 */
	private Object[] getMasDatos(int proyecto, int solicitud, ConexionBD db) throws SQLException {
		// objeto[0] string con tipo de cupo
		// objeto[1] big decimal del monto solicitado
		// objeto[2] big decimal del monto aprobado
		Object[] datos = new Object[3];
		String resultado = "";
		PreparedStatement ps;
		ResultSet rs;

		final String consulta = "SELECT DETS_TIPO FROM DETSOLICITUD "
				+ "WHERE DETS_PRO_CODIGO = ? AND DETS_SOL_CODIGO = ? " + "ORDER BY DETS_TIPO";

		ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ps.setInt(2, solicitud);
		rs = ps.executeQuery();

		// Appends a label and comma for each L, P or C row, then strips the last character. Rows
		// arrive sorted by DETS_TIPO, so types P and L give "LOTE,PREOPERATIVO". With no rows, the
		// string stays empty.
		if (rs.next()) {
			do {
				String tipo = rs.getString("DETS_TIPO");
				if (tipo.equals("L"))
					resultado += "LOTE,";
				else if (tipo.equals("P"))
					resultado += "PREOPERATIVO,";
				else if (tipo.equals("C"))
					resultado += "CONSTRUCCION,";
			} while (rs.next());

			// le quito la ultima coma
			resultado = resultado.substring(0, resultado.length() - 1);
		}
		rs.close();
		ps.close();
		// Set even when there are no detail rows, so callers always get a string in index 0.
		datos[0] = resultado;

		// An aggregate with no GROUP BY returns one row even when nothing matches, with null sums
		// in that case.
		final String consulta2 = "SELECT SUM(DETS_VALOR) \"VALOR\",SUM(DETS_ARPOBADO) \"APROBADO\" "
				+ "FROM DETSOLICITUD WHERE " + "DETS_PRO_CODIGO = ? AND DETS_SOL_CODIGO = ?";

		ps = db.getConexion().prepareStatement(consulta2);
		ps.setInt(1, proyecto);
		ps.setInt(2, solicitud);
		rs = ps.executeQuery();
		// Null sums become zero, so formatearDinero receives a BigDecimal for both amounts.
		if (rs.next()) {
			datos[1] = rs.getBigDecimal("VALOR") == null ? new BigDecimal(0) : rs.getBigDecimal("VALOR");
			datos[2] = rs.getBigDecimal("APROBADO") == null ? new BigDecimal(0) : rs.getBigDecimal("APROBADO");
		}
		rs.close();
		ps.close();

		return datos;
	}
}
