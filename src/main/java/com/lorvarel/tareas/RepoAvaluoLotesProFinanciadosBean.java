/*
 * Writes a semicolon-separated report of active projects whose main guarantee has a positive
 * appraisal and was modified between seven days ago and today. Each row lists city, builder,
 * trust, address, lot area, appraisal and value per square metre. process creates the ConexionBD
 * and starts run on its own thread. run registers the report, runs the query, writes the header
 * and one line per row through procesaRegistro, and closes the connection in finally.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Reporte semanal de los proyectos activos con sus respectivos avaluos de los lotes
 * cuya garantia principal se modifico en los ultimos siete dias
 */
public class RepoAvaluoLotesProFinanciadosBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	/**
	 * process sets this before the thread starts. run uses it without a null check.
	 */
	ConexionBD db = null;
	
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
		Log log = null;
		// Dates are compared as YYYY-MM-DD text, so the whole of the seventh day back and all of
		// today count regardless of time of day. Rows are ordered by branch.
		String consulta = "SELECT CIU_NOMBRE, PRO_CODIGO, CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, " 
			+"PRO_NOMFIDU, PRO_DIRECCION, PRO_AREAGENLOTE, GAR_AVALUO "
			+"FROM PROYECTO, CIUDAD, CONSTRUCTOR, GARANTIA "
			+"WHERE PRO_ACTIVO = 1 AND CIU_CODIGO = PRO_CIU_CODIGO AND CIU_DEP_CODIGO = PRO_DEP_CODIGO "
			+"AND CONS_CODIGO = PRO_CONS_CODIGO AND GAR_PRO_CODIGO = PRO_CODIGO AND GAR_PRINCIPAL = 1 "
			+"AND GAR_AVALUO > 0 "
			+"AND TO_CHAR(GAR_TSMODI,'YYYY-MM-DD') BETWEEN TO_CHAR(SYSDATE-7,'YYYY-MM-DD') "
			+"AND TO_CHAR(SYSDATE,'YYYY-MM-DD') ORDER BY PRO_SUCURSAL "; 
		try {
			log = new Log(getClass().getName());
			log.info("Inicia reporte Avaluo Lotes Proyectos Financiados");
			try {
				// A failure here is logged and does not stop the report.
				simuladorFuncionesHost.insertoReporte("2", SalidaArchivo.getSalidaNombreSemanal("RepoAvaluoLotesProFinanciados.properties", 0), db, log);
			} catch (Exception ex) {
				log.excepcion(ex);
			}
			Statement st = db.getConexionNoCommit().createStatement();
			ResultSet rs = st.executeQuery(consulta);
			FileOutputStream salida = SalidaArchivo.getSalidaArchivoSemanal("RepoAvaluoLotesProFinanciados.properties", 0);
			// There are ten titles, and procesaRegistro writes the same ten cells in this order.
			// With no rows the file holds only this header.
			salida.write(("Ciudad Proyecto;Codigo Proyecto;Nombre Cliente;Nombre Proyecto;No. Fideicomiso;Nombre Fiduciaria;"
					+"Direccion Proyecto;Area m2;Valor Avaluo;Valor Lote m2;").getBytes());
			SalidaArchivo.saltoLinea(salida);
			if (rs.next()) {
				do {
					procesaRegistro(salida, rs, db);
					SalidaArchivo.saltoLinea(salida);
				} while (rs.next());
			}
			salida.close();
		} catch (Exception ex) {
			log.excepcion(ex);
		} finally {
			try{
				// Close errors are ignored, and the end message is logged either way.
				db.cerrar();
			}catch(Throwable t){
				
			} finally {
				log.info("Fin reporte Avaluo Lotes Proyectos Financiados");
			}
		}
	}

	public void process(TaskStatus estado) throws NamingException {
		db = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}
	
	private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db) throws Exception {
		SalidaArchivo.escribir(salida, registro.getString("CIU_NOMBRE")); 
		SalidaArchivo.escribir(salida, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salida, registro.getString("CONS_NOMBRE")); 
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMBRE")); 
		SalidaArchivo.escribir(salida, registro.getString("PRO_NUMFIDEICO")); 
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_DIRECCION")); 
		SalidaArchivo.escribir(salida, registro.getDouble("PRO_AREAGENLOTE"), "#,##0.00"); 
		SalidaArchivo.escribir(salida, registro.getBigDecimal("GAR_AVALUO"), "$ #,##0");
		// The value per m2 is appraisal divided by lot area, so 500000000 / 2000 = 250000. A zero
		// or negative area or appraisal writes $ 0 instead of dividing.
		if(registro.getDouble("GAR_AVALUO")>0 && registro.getDouble("PRO_AREAGENLOTE")>0){
			SalidaArchivo.escribir(salida, registro.getDouble("GAR_AVALUO")/registro.getDouble("PRO_AREAGENLOTE"), "$ #,##0");
		} else{
			SalidaArchivo.escribir(salida, "$ 0");
		}
	}
}
