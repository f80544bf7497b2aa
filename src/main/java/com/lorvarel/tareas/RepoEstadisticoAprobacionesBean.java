/*
 * Builds a statistics report on approvals for the previous calendar month: one header row and one
 * data row in a monthly output file. The WebSphere scheduler calls process, which creates the
 * database wrapper in the conn field and starts a thread. That thread's run method does all the
 * work, so process returns before the report is written. run reads each figure through a private
 * query method on one shared connection. It adds an extension count from ProrrogasDAO over a
 * connection chosen by FactoryConexion, and writes the cells in the same order as the headers from
 * escribeEncabezado.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.ProrrogasDAO;
import com.lorvarel.mq.dto.ProrrogasDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class RepoEstadisticoAprobacionesBean implements SessionBean,Runnable {
	static final long serialVersionUID =3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Database wrapper that process creates and run reads on the worker thread. run depends on
	 * process having set it first, and each new process call replaces it.
	 */
	private ConexionBD conn = null;

	/**
	 * Metodo de retorno del session context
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
	 * Metodo que se dispara con la activacion de la tarea en WAS 
	 * 
	 */
	public void process(TaskStatus estado) throws NamingException { 
		conn = new ConexionBD();
		// Running the report on its own thread lets the scheduler callback return at once.
		// Failures inside run are handled on that thread and never reach the caller of process.
		Thread t = new Thread(this);
		t.start();
	} 

	/**
	 * Procesamiento del reporte en un hilo separado al de WAS
	 */
	public void	run() {
		Connection co = null;
		Log log=null;
		ConexionDecision decision=null;
		ConexionMQ mq=null;
		try{
			log = new Log(this.getClass().getName());
			log.info("Inicia repote Estadistico Aprobaciones");
			// Registering the report comes first. A failure here is only logged, and the report is
			// still produced.
			try {
				simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombreMensual("RepoEstadisticoAprobaciones.properties",0),conn, log);
			} catch (Exception e1) {
				log.excepcion(e1);
			}
			// One connection without auto-commit serves every query below and is closed in the
			// finally block.
			co = conn.getConexionNoCommit();
			// Uses the same properties file and offset 0 as the name registered above, so the
			// registered name and the written file match.
			FileOutputStream salidaA = SalidaArchivo.getSalidaArchivoMensual("RepoEstadisticoAprobaciones.properties",0);
			escribeEncabezado(salidaA);
			GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
			// Stepping back one month selects the reporting period, and Calendar also rolls the
			// year. For example, a run in January lands c in December of the prior year, with mes
			// equal to 11.
			c.add(Calendar.MONTH, -1);
			int mes = c.get(Calendar.MONTH);
			// This labels the row with the queried month. Calendar.MONTH is zero-based, hence the
			// +1.
			SalidaArchivo.escribir(salidaA,new StringBuffer().append(c.get(Calendar.YEAR)).append("-").append(mes + 1).toString());
			// Each write below fills one column under the matching header, so the order must
			// follow escribeEncabezado. The query methods take the zero-based mes and add one
			// themselves, so December binds 12.
			SalidaArchivo.escribir(salidaA,cuposEnEstado(co,"G", mes, c.get(Calendar.YEAR)));
			SalidaArchivo.escribir(salidaA,otrosCuposEnEstado(co,"G", mes, c.get(Calendar.YEAR)));
			SalidaArchivo.escribir(salidaA,solicitudesDevueltas(co,mes, c.get(Calendar.YEAR)));
			// Counts in state O go into the column headed Solicitudes negadas.
			SalidaArchivo.escribir(salidaA,cuposEnEstado(co,"O", mes, c.get(Calendar.YEAR)));
			SalidaArchivo.escribir(salidaA,prorrogasCupo(co,mes, c.get(Calendar.YEAR)));
			ProrrogasDTO pro = new ProrrogasDTO();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Builds the month's first and last day as yyyy-MM-dd. For a c in March, day 1 gives
			// March 1, adding a month gives April 1, and one day back gives March 31; this also
			// fits 28-, 29- and 30-day months. c stays in the reported month, so the year read
			// afterwards is unchanged.
			c.set(Calendar.DAY_OF_MONTH,1);
			pro.setFechaInicial(sdf.format(c.getTime()));
			c.add(Calendar.MONTH,1);
			c.add(Calendar.DAY_OF_MONTH,-1);
			pro.setFechaFinal(sdf.format(c.getTime()));
			try {
				decision = new FactoryConexion().factoryInstaciaConexion(co,log);
				pro = ProrrogasDAO.getNumeroProrrogas(decision.getConn(),pro);
				SalidaArchivo.escribir(salidaA, pro.getNumeroProrrogas());
			} catch (MQException e) {
				SalidaArchivo.escribir(salidaA,e.getMessage());
			} catch (Exception e) {
				SalidaArchivo.escribir(salidaA,e.getMessage());
			} catch (Throwable e) {
				log.excepcion(e);
			}
			// Not limited to the month: counts every property flagged as released at the time the
			// report runs.
			SalidaArchivo.escribir(salidaA,liberaciones(co));
			BigDecimal montosAprobados = cuposEnEstadoAprobados(co,"G", mes, c.get(Calendar.YEAR));
			SalidaArchivo.escribir(salidaA,montosAprobados,"#,##0");
			BigDecimal otrosAprobados  = otrosCuposEnEstadoAprobados(co,"G", mes, c.get(Calendar.YEAR)); 
			SalidaArchivo.escribir(salidaA,otrosAprobados,"#,##0");
			// SUM yields NULL when no rows match, and JDBC returns that as null. So the total adds
			// whichever amounts exist, and writes 0 when both are missing.
			if(otrosAprobados!=null && montosAprobados!=null)
				SalidaArchivo.escribir(salidaA,montosAprobados.add(otrosAprobados),"#,##0");
			else if(montosAprobados!=null)
				SalidaArchivo.escribir(salidaA,montosAprobados,"#,##0");
			else if(otrosAprobados!=null)
				SalidaArchivo.escribir(salidaA,otrosAprobados,"#,##0");
			else
				SalidaArchivo.escribir(salidaA,0);
			salidaA.close();
			log.info("Fin repote Estadistico Aprobaciones");
		}catch (SQLException ex) {
			log.excepcion(ex);
		} catch (IOException e) {
		} finally {
			if(mq!=null) {
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			}
			// Closes the shared connection whether or not the report finished. An error while
			// closing is logged only if the logger was created.
			try {
				if(co != null && !co.isClosed())
					co.close();
			} catch (SQLException ex) {
				if(log!=null)
					log.excepcion(ex);
			}
		}
	}	
	
	/**
	 * Total cupos que se encuentran en un estado especificigo de aprobación en un mes especifico
	 * @param con
	 * @param estado
	 * @param mes
	 * @param anno
	 * @return
	 * @throws SQLException
	 */
	private int cuposEnEstado(Connection con,String estado,int mes,int anno) throws SQLException{
		int resultado =0;
		// Counts rows of the join, so a request with several detail rows counts once per row. The
		// month and year are matched against the text of sol_fecfinal; for example, mes 2 binds 3
		// for March.
		String consulta = "select count(*) from solicitud, detsolicitud where sol_estado = ? and dets_PRO_CODIGO = sol_pro_codigo AND dets_sol_codigo = sol_codigo and to_char(sol_fecfinal,'MM') = ? and to_char(sol_fecfinal,'YYYY') = ?";
		PreparedStatement ps = con.prepareStatement(consulta);
		ps.setString(1,estado);
		ps.setInt(2,mes+1);
		ps.setInt(3,anno);
		ResultSet rs = ps.executeQuery();
		// An aggregate without grouping returns exactly one row, so this branch runs whenever the
		// query succeeds.
		if(rs.next()) {
			resultado = rs.getInt(1);
		} 
		rs.close();
		ps.close();
		return resultado;		
	}
	
	/**
	 * Montos aprobado por cupos constructor en un estado y mes específico de aprobación
	 * @param con
	 * @param estado
	 * @param mes
	 * @param anno
	 * @return
	 * @throws SQLException
	 */
	private BigDecimal cuposEnEstadoAprobados(Connection con,String estado,int mes,int anno) throws SQLException{
		BigDecimal resultado =new BigDecimal(0d);
		String consulta = "select sum(dets_arpobado) from solicitud, detsolicitud where sol_estado = ? and dets_PRO_CODIGO = sol_pro_codigo AND dets_sol_codigo = sol_codigo and to_char(sol_fecfinal,'MM') = ? and to_char(sol_fecfinal,'YYYY') = ?";
		PreparedStatement ps = con.prepareStatement(consulta);
		ps.setString(1,estado);
		ps.setInt(2,mes+1);
		ps.setInt(3,anno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// SUM over no matching rows is NULL, so the zero default is replaced with null here;
			// run checks for that case.
			resultado = rs.getBigDecimal(1);
		} 
		rs.close();
		ps.close();
		return resultado;		
	}
	
	/**
	 * Total de otras solicitudes en un estado específico de aprobación en un mes especifico
	 * @param con
	 * @param estado
	 * @param mes
	 * @param anno
	 * @return
	 * @throws SQLException
	 */
	private int otrosCuposEnEstado(Connection con,String estado,int mes,int anno) throws SQLException{
		int resultado =0;
		// The one estado value must match on both the osolicitud row and its detosolicitud rows.
		// The month comes from osol_tsmodi rather than a final-date column, and the count is per
		// detail row.
		String consulta = "select count(*) from osolicitud o, detosolicitud d where osol_estado = ? and d.osol_codigo = o.osol_codigo and deto_estado = ? and to_char(osol_tsmodi,'MM') = ? and to_char(osol_tsmodi,'YYYY') = ?";
		PreparedStatement ps = con.prepareStatement(consulta);
		ps.setString(1,estado);
		ps.setString(2,estado);
		ps.setInt(3,mes+1);
		ps.setInt(4,anno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			resultado = rs.getInt(1);
		} 
		rs.close();
		ps.close();
		return resultado;		
	}
	
	/**
	 * Montos aprobado por OTRAS solicitudes en un estado y mes específico de aprobación
	 * @param con
	 * @param estado
	 * @param mes
	 * @param anno
	 * @return
	 * @throws SQLException
	 */
	private BigDecimal otrosCuposEnEstadoAprobados(Connection con,String estado,int mes,int anno) throws SQLException{
		BigDecimal resultado =new BigDecimal(0d);
		String consulta = "select sum(deto_aprobado) from osolicitud o, detosolicitud d where osol_estado = ? and d.osol_codigo = o.osol_codigo and deto_estado = ? and to_char(osol_tsmodi,'MM') = ? and to_char(osol_tsmodi,'YYYY') = ?";
		PreparedStatement ps = con.prepareStatement(consulta);
		ps.setString(1,estado);
		ps.setString(2,estado);
		ps.setInt(3,mes+1);
		ps.setInt(4,anno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// As in cuposEnEstadoAprobados, no matching rows leave null here.
			resultado = rs.getBigDecimal(1);
		} 
		rs.close();
		ps.close();
		return resultado;		
	}
	

	/**
	 * Solicitudes devueltas al constructor en un mes especifico
	 * @param con
	 * @param mes
	 * @param anno
	 * @return
	 * @throws SQLException
	 */
	private int solicitudesDevueltas(Connection con, int mes, int anno) throws SQLException {
		int resultado =0;
		// Only requests with a return date are counted, placed in the month by that date. As in
		// cuposEnEstado, each request counts once per detail row.
		String consulta = "select count(*) from solicitud, detsolicitud where sol_fecdevol is not null and to_char(sol_fecdevol,'MM') = ? " +
										"and dets_pro_codigo = sol_pro_codigo and dets_sol_codigo = sol_codigo and to_char(sol_fecdevol,'YYYY') = ?";
		PreparedStatement ps = con.prepareStatement(consulta);
		ps.setInt(1,mes+1);
		ps.setInt(2,anno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			resultado = rs.getInt(1);
		} 
		rs.close();
		ps.close();
		return resultado;		
	}
	

	/**
	 * Prorrogas en un mes especifico pididas por el constructo
	 * @param con
	 * @param mes
	 * @param anno
	 * @return
	 * @throws SQLException
	 */
	private int prorrogasCupo(Connection con,int mes,int anno) throws SQLException{
		int resultado =0;
		// Counts modifications whose old and new vigencia values differ, placed in the month by
		// mod_tscrea. There is no join here, so each modification row counts once.
		String consulta = "select count(*) from modsolicitud where mod_vigenciaant <> mod_vigencianue and to_char(mod_tscrea,'MM') = ? and to_char(mod_tscrea,'YYYY') = ?";
		PreparedStatement ps = con.prepareStatement(consulta);
		ps.setInt(1,mes+1);
		ps.setInt(2,anno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			resultado = rs.getInt(1);
		} 
		rs.close();
		ps.close();
		return resultado;		
	}

	
	/**
	 * Liberaciones en el sistema
	 * @param con
	 * @return
	 * @throws SQLException
	 */
	private int liberaciones(Connection con) throws SQLException{
		int resultado =0;
		String consulta = "select count(*) from inmueble where inm_liberado = 1";
		PreparedStatement ps = con.prepareStatement(consulta);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			resultado = rs.getInt(1);
		} 
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Escribe el encabezado de los valores del informe
	 * @param salida
	 * @throws IOException
	 */
	private void escribeEncabezado(FileOutputStream salida) throws IOException{
		// Writes the 11 column titles and ends the line. run writes its values in this same order,
		// so adding or moving a column means changing both places.
		SalidaArchivo.escribir(salida,"Mes - Anno");
		SalidaArchivo.escribir(salida,"Cupos constructor Proyectos aprobados");
		SalidaArchivo.escribir(salida,"Otras solicitudes aprobadas");
		SalidaArchivo.escribir(salida,"Solicitudes devueltas");
		SalidaArchivo.escribir(salida,"Solicitudes negadas");
		SalidaArchivo.escribir(salida,"Prorrogas cupo");
		SalidaArchivo.escribir(salida,"Prorrogas creditos constructor");
		SalidaArchivo.escribir(salida,"Liberaciones");
		SalidaArchivo.escribir(salida,"Monto aprobado Cupos constructor");
		SalidaArchivo.escribir(salida,"Monto aprobado \"Otras solicitudes\"");	
		SalidaArchivo.escribir(salida,"Total valor aprobado");
		SalidaArchivo.saltoLinea(salida);
	}
	
	
}
