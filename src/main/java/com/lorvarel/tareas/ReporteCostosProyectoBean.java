/*
 * Builds a weekly report of project costs. process opens the shared ConexionBD and starts a thread
 * whose run writes a header and then one line per project through procesaRegistro. Each line takes
 * some columns straight from the main query and fills the rest from three per-project lookups on
 * the same connection: the first approval date, the most common unit area and the average sale
 * value. The db field must be set by process before run uses it, and run closes it when it
 * finishes.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Clase Session principal, que se ejecuta por medio de la implementación de
 * alarmas en la plataforma. Se ejecuta en un hilo independiente.
 * 
 */
public class ReporteCostosProyectoBean implements SessionBean,Runnable {

	static final long serialVersionUID = 3206093459760846163L;
	/**
	 * Referencia al contexto de ejecución del bean.
	 */
	private SessionContext mySessionCtx;
	/** Conexion a la base de datos, creada en process */
	private ConexionBD db = null;

	/** Retorna el contexto de la sesión */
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
	 * Método con la lógica principal de ejecución de la tarea.
	 */
	public void run() {
		Log log = null;
		// Only projects that match every joined table and have a guarantee with GAR_PRINCIPAL = 1
		// appear. A project with two principal guarantees would produce two lines.
		String consulta = "SELECT PRO_CODIGO, PRO_NOMBRE, CIU_NOMBRE, " +
        		"CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU," +
        		"TIPP_NOMBRE, RAN_NOMBRE, GAR_AVALUO, PRO_COSTDIRPRESU, " +
        		"PRO_AREAGENCONS, PRO_CANTUNI,PRO_AREAGENLOTE " +
        		"FROM PROYECTO, CIUDAD, CONSTRUCTOR, TIPPROYECTO, " +
        		"RANGOVIV, GARANTIA " +
        		"WHERE CIU_CODIGO = PRO_CIU_CODIGO " +
        		"AND CIUDAD.CIU_DEP_CODIGO = PRO_DEP_CODIGO " +
        		"AND CONS_CODIGO = PRO_CONS_CODIGO " +
        		"AND TIPP_CODIGO = PRO_TIPP_CODIGO " +
        		"AND RAN_CODIGO = PRO_RAN_CODIGO " +
        		"AND GAR_PRO_CODIGO = PRO_CODIGO " +
        		" AND GAR_PRINCIPAL = 1 " +
        		"ORDER BY PRO_SUCURSAL";

		try {
			log = new Log(this.getClass().getName());
			log.info("Inicia reporte Costos Proyectos");
		    // If registering the report fails, the error is logged and the file is still
		    // generated.
		    try {
				simuladorFuncionesHost.insertoReporte("2",
						 SalidaArchivo.getSalidaNombreSemanal("ReporteCostosProyecto.properties", 0),db, log);
			} catch (Exception e1) {
				log.excepcion(e1);
			}
			// The helper queries in procesaRegistro reuse this same connection while rs is still
			// being read.
			Statement st = db.getConexionNoCommit().createStatement();
			ResultSet rs = st.executeQuery(consulta);
			FileOutputStream salidacp = SalidaArchivo.getSalidaArchivoSemanal("ReporteCostosProyecto.properties",0);
			SalidaArchivo.escribir(salidacp, "Codigo Proyecto;Nombre Proyecto;" +
					"Fecha de Aprobacion Proyecto;Ciudad Proyecto;" +
					"Nombre cliente;No. Fideicomiso;Nombre Fiduciaria;" +
					"Tipo Proyecto;Rango de vivienda;Valor Lote m2;" +
					"Valor Costos Directos Proyecto m2;Area mas tipica;" +
					"Valor venta m2;Valor venta promedio");
			// The header write does not end the line, so the CRLF is written here.
			salidacp.write("\r\n".getBytes());
			// With no rows, the file holds only the header.
			if (rs.next()) {
				do {
					procesaRegistro(salidacp, rs, db);
				} while (rs.next());
			}

			salidacp.close();

		} catch (Exception e) {
			log.excepcion(e);
		} finally {
			try {
				// Errors while closing are swallowed, so the closing log line is always reached.
				db.cerrar();
			} catch (Throwable fin) {
			} finally {
				log.info("Fin reporte Avaluo Costos Proyectos");
			}
		}

	}

	/**
	 * Método principal que es llamado desde la alarma que implementa el bean.
	 * Hace la conexión a la bd y arranca el hilo de la tarea.
	 */
	public void process(TaskStatus estado) throws NamingException {
		// The connection is created on the caller's thread and handed to the new thread through
		// the field. process returns without waiting for the report to finish.
		db = new ConexionBD();
		
		Thread t = new Thread(this);
		t.start();

	}
	/**
	 * Procesa cada fila de la consulta que está sobre el datos
	 * @param salida
	 * @param registro
	 * @param db
	 * @throws Exception
	 */
	private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db) throws Exception {
		// Write order must match the 14 header columns: code, name, approval date, city, client,
		// trust, fiduciary, type, range, lot m2, direct cost m2, typical area, sale m2, average
		// sale.
		SalidaArchivo.escribir(salida, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMBRE"));
		
		
		SalidaArchivo.escribir(salida, getFechaAprobacion(registro.getInt("PRO_CODIGO"), db));
		SalidaArchivo.escribir(salida, registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("CONS_NOMBRE"));
		
		SalidaArchivo.escribir(salida, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida, registro.getString("TIPP_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("RAN_NOMBRE"));
		//VALOR LOTE M2  
		if(registro.getDouble("GAR_AVALUO") > 0 && registro.getDouble("PRO_AREAGENLOTE")>0){
		// Lot value per m2 is appraisal divided by lot area. For example, 300,000,000 / 1,500
		// gives 200,000, formatted with "$ #,##0".
		SalidaArchivo.escribir(salida,registro.getDouble("GAR_AVALUO")/registro.getDouble("PRO_AREAGENLOTE"),"$ #,##0");
		}else{
			// If either value is zero or negative, the literal "0" is written and no division
			// happens.
			SalidaArchivo.escribir(salida,"0");
		}
		
		//COSTOS DIRECTOS PROYECTO M2
		if(registro.getDouble("PRO_AREAGENCONS") > 0 && registro.getDouble("PRO_COSTDIRPRESU") > 0){
		// Direct cost per m2 is budgeted direct cost divided by built area. For example,
		// 90,000,000 / 600 gives 150,000.
		double cp = registro.getDouble("PRO_COSTDIRPRESU")/registro.getDouble("PRO_AREAGENCONS");
		SalidaArchivo.escribir(salida,cp,"$ #,##0");
		}else{
			SalidaArchivo.escribir(salida,"0");
		}
		
		//AREA TIPICA
	    double at = getAreaTipica(registro.getInt("PRO_CODIGO"), db);
		// Written even when no units exist, in which case it is 0.0.
		SalidaArchivo.escribir(salida, at," #,##0.00");
		
		//VALOR VENTA PROMEDIO
		// A project without units has no average, as the division by PRO_CANTUNI would fail.
		BigDecimal vvp = registro.getInt("PRO_CANTUNI") > 0 ? getValorVentaPromedio(registro.getInt("PRO_CODIGO"), db) : null;
		
		
		 //VALOR VENTA M2
		 if(  at > 0 && vvp != null && vvp.doubleValue() > 0 ){
		// Sale value per m2 is the average sale divided by the typical area. For example,
		// 250,000,000 / 62.5 gives 4,000,000. Note that this pattern has no space after "$".
		SalidaArchivo.escribir(salida,vvp.doubleValue()/at,"$#,##0"); 
		 }else{
			SalidaArchivo.escribir(salida,"0");
		 }
		 
		// vvp is null when the project has no units or no qualifying sales.
		SalidaArchivo.escribir(salida,vvp,"$ #,##0");
		salida.write("\r\n".getBytes());

	}
	
	/**
	 * Returns the area shared by the most units, with ties going to the larger area. For example,
	 * 60 m2 (10 units), 72 m2 (10 units) and 45 m2 (3 units) give 72. A project with no units
	 * gives 0.0.
	 */
	private double getAreaTipica(int proyecto, ConexionBD db) throws SQLException{
		double resultado = 0.0;
		String consulta = "SELECT INM_AREA, COUNT(*) FROM INMUEBLE " +
						  "WHERE INM_PRO_CODIGO = ? " +
						  "GROUP BY INM_AREA " +
						  "ORDER BY COUNT(*) DESC, INM_AREA DESC";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			resultado = rs.getDouble("INM_AREA");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Returns the earliest final date among the project's requests in state 'G', or null when
	 * there is none.
	 */
	private Date getFechaAprobacion(int  proyecto, ConexionBD db) throws SQLException{
		Date resultado = null;
		// ROWNUM se aplica despues de ordenar, para tomar la primera fecha
		String consulta = "SELECT SOL_FECFINAL FROM ( " +
		                  "SELECT SOL_FECFINAL FROM SOLICITUD " +
		                  "WHERE SOL_PRO_CODIGO = ? " +
		                  "AND SOL_ESTADO = 'G' " +
		                  "ORDER BY SOL_FECFINAL ASC) " +
		                  "WHERE ROWNUM = 1";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			resultado = rs.getDate("SOL_FECFINAL");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	
    /**
     * Only each unit's record at its latest INF_FECHA counts, and only if that record's state is
     * in the listed set. The sum is divided by the total unit count PRO_CANTUNI, not by the number
     * of units sold. For example, sales of 100M and 150M with 10 units give 25M. The result is
     * null when no rows qualify, and the caller skips this call when PRO_CANTUNI is 0.
     */
    private BigDecimal getValorVentaPromedio(int  proyecto, ConexionBD db) throws SQLException{
    	BigDecimal resultado = null;
		String consulta = "SELECT (SUM(INF_VALORCO)/PRO_CANTUNI) " +
						  "FROM INFVENTAS I1, PROYECTO " +
						  "WHERE INF_PRO_CODIGO = ? " +
						  "AND INF_ESTADOVEN  IN ('SV','CA','CO','CB','OE') " +
						  "AND INF_FECHA = " +
						  "( SELECT MAX(INF_FECHA) " +
						  "FROM INFVENTAS INF " +
						  "WHERE INF.INF_INM_CODIGO = I1.INF_INM_CODIGO " +
						  "AND INF.INF_PRO_CODIGO = I1.INF_PRO_CODIGO  " +
						  ") " +
						  "AND PRO_CODIGO = INF_PRO_CODIGO " +
						  "GROUP BY PRO_CANTUNI";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			resultado = rs.getBigDecimal(1);
		}
		rs.close();
		ps.close();
		return resultado;
    }


} // fin clase
