/*
 * Builds a monthly semicolon-separated report with one line per active project. A call to process
 * starts a background thread that runs run. run registers the report, runs one large SQL query and
 * writes a header line. For each row it asks FactoryConexion for a connection decision and passes
 * either an MQ link or a JDBC connection to the matching procesaRegistro overload. The cbd field,
 * set in process just before the thread starts, is shared by run and fechaEsperada.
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
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.SalidaArchivo;
import com.lorvarel.utilidades.Sistema;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * The SessionBean lifecycle callbacks are empty. All of the work happens in run, on the thread
 * that process creates.
 */
public class InformeEspannaMensualBean implements SessionBean, Runnable {
	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	/**
	 * Stays null until process assigns it. run relies on it for report registration and the main
	 * query, and fechaEsperada opens a connection from it for every row.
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
		// Returns one row per active project that has a solicitud with sol_valminvent above zero,
		// ordered by branch and then project code. The joins to aprobado (sums of 'G' request
		// details) and primer (first visit) have no (+), so projects missing either are dropped.
		// The other (+) Oracle outer joins keep rows with nulls. ivf, infovendidos and infocredito
		// each keep only the highest inf_codigo per inmueble before summing per project. Example:
		// valorCoVendidos 300 over valorVenta 1000 rounds to 0.30 in xacumuladoventa.
		String s = "SELECT distinct rangoviv.ran_nombre,   proyecto.pro_sucursal,   proyecto.pro_codigo,   proyecto.pro_nombre,   constructor.cons_nombre,   proyecto.pro_numfideico,   proyecto.pro_nomfidu,   aprobado.totalAprobado,   round(solicitud.sol_valminvent/valorVenta,2) AS Porcentajeminimodeventas,   proyecto.pro_cantuni,   proyecto.pro_saldcons,   proyecto.pro_fecinicio,   valorVenta,  add_months(proyecto.pro_fecinicio,tiempoTerminacion)  AS fechatermino,   (proyecto.pro_x100avaobra +proyecto.pro_x100avaobrini) as acumulado, " +
				"  round(valorCoVendidos/valorVenta, 2) as xacumuladoventa, " + 
				"  vendidos, " + 
				"  cancelado, " + 
				" infocredito.valorCredito, " + 
				" proyecto.pro_calriesp " + 
				" FROM rangoviv,   proyecto,   solicitud,   constructor, " + 
				" (SELECT SUM(DETS_ARPOBADO) AS totalAprobado,   dets_pro_codigo          AS cod " + 
				" FROM detsolicitud,   solicitud " + 
				" WHERE sol_estado ='G' " + 
				" AND SOL_CODIGO   =DETS_SOL_CODIGO " + 
				" GROUP BY dets_pro_codigo " + 
				" ORDER BY dets_pro_codigo " + 
				" ) aprobado, " + 
				" (SELECT VIS_FECREAL AS vreal ,     VIS_TIEESTTERMI   AS tiempoTerminacion,     VIS_PRO_CODIGO    AS vcod " + 
				"   FROM visita " + 
				"   WHERE VIS_NUMVIS =1 " + 
				"   ) primer, " + 
				" (SELECT SUM(inf_valorco) AS valorVenta, "+
				"    sum(infventas.inf_valcuocan) as cancelado, "+
						"     inf_pro_codigo codpro " + 
				"   FROM infventas " + 
				"   WHERE INFVENTAS.INF_codigo " + 
				"     =(SELECT MAX (iv2.inf_codigo) " + 
				"     FROM INFVENTAS IV2 , " + 
				"       proyecto " + 
				"     WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO " + 
				"     AND iv2.inf_pro_codigo " + 
				"     =pro_codigo) " + 
				"     ) " + 
				"   GROUP BY inf_pro_codigo " + 
				"   ) ivf, " + 
				" (SELECT SUM(inf_valorco) AS valorCoVendidos, "+
				"  count(inf_pro_codigo) as vendidos, "+
				 " inf_pro_codigo codprocomercial " + 
				"   FROM infventas " + 
				"   WHERE INFVENTAS.INF_ESTADOVEN IN('CO','OE', 'CB', 'CA') " +  
				" AND INFVENTAS.INF_codigo " + 
				"     =(SELECT MAX (iv2.inf_codigo) " + 
				"     FROM INFVENTAS IV2 , " + 
				"       proyecto " + 
				"     WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO " + 
				"     AND iv2.inf_pro_codigo " + 
				"     =pro_codigo " + 
				"     ) " + 
               "     ) " + 
				"   GROUP BY inf_pro_codigo " + 
				"   ) infovendidos, " + 
				
				" (SELECT SUM(INF_VALCREDITO) AS valorCredito, "+
				"  count(inf_pro_codigo) as vendidosBV, "+
				 " inf_pro_codigo codprocre " + 
				" FROM infventas " + 
				" WHERE INFVENTAS.INF_ESTADOVEN IN('CB') " +  
				" AND INFVENTAS.INF_codigo " + 
				"   =(SELECT MAX (iv2.inf_codigo) " + 
				"   FROM INFVENTAS IV2 , " + 
				"     proyecto " + 
				"   WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO " + 
				"   AND iv2.inf_pro_codigo " + 
				"     =pro_codigo " + 
				"   ) " + 
				" ) " + 
				" GROUP BY inf_pro_codigo " + 
				" ) infocredito " + 
				
				" WHERE proyecto.pro_ran_codigo=rangoviv.ran_codigo(+) " + 
				" AND proyecto.pro_cons_codigo =constructor.cons_codigo(+) " + 
				" AND proyecto.pro_codigo      =aprobado.cod AND proyecto.pro_codigo      =vcod " + 
				" AND proyecto.pro_activo =1 and proyecto.pro_codigo=cod(+) " + 
				" and proyecto.pro_codigo=codpro(+) " + 
				" and proyecto.pro_codigo=codprocomercial(+) " + 
				" and proyecto.pro_codigo=codprocre(+) " + 
				" and proyecto.pro_codigo=solicitud.sol_pro_codigo " + 
				" and solicitud.sol_valminvent>0 " + 
				" ORDER BY proyecto.pro_sucursal,proyecto.pro_codigo ";

		// These are declared outside the try so that the finally block can still reach the
		// connection and the MQ link after any exception.
		FileOutputStream salida = null;
		Statement sentencia = null;
		ResultSet registros = null;
		Connection conn = null;
		Log log = null;
		ConexionMQ mq = null;
		ConexionDecision decision=null;
		try {
			try {
				log = new Log(getClass().getName());
				log.info("Inicia tarea para reporte de informe de España");
				// A registration failure is only logged. The report still proceeds to the query
				// and the file.
				try {
					simuladorFuncionesHost.insertoReporte(
							"1",
							SalidaArchivo.getSalidaNombreMensual(
									"ReporteInformeEspana.properties", -1), cbd,
							log);
				} catch (Exception e1) {
					log.excepcion(e1);
				}
				// Uses a no-commit connection so that the SQLException handler below can roll it
				// back.
				conn = cbd.getConexionNoCommit();
				sentencia = conn.createStatement();
				registros = sentencia.executeQuery(s);
				salida = SalidaArchivo.getSalidaArchivoMensual(
						"ReporteInformeEspana.properties", -1);
				// The header goes out before any data, so its 23 column names must line up with
				// the 23 fields written per row.
				agregoNombreColumna(salida);
				// The first next() chooses between the empty-report log message and the loop. The
				// do-while then handles the row that is already positioned before advancing.
				if (registros.next()) {
					do {
						// A new factory and decision are created for every row. mq is reassigned
						// each time, and the finally block finalizes whichever MQ link it holds at
						// the end.
						FactoryConexion factory=new FactoryConexion();
						decision=factory.  factoryInstaciaConexion(conn,log);
						mq=decision.getConnMQ();
						// Both overloads write the same columns. They differ only in whether
						// OperacionPrestamo.sumarDesembolsado receives a ConexionMQ or a JDBC
						// Connection.
						if(decision.getConnMQ()!=null){
							procesaRegistro(registros,salida,decision.getConnMQ(),log);
						}else{
							procesaRegistro(registros,salida,decision.getConn(),log);
						}
					} while (registros.next());					
				} else {
					log.info("No hay registros para procesar en el informe de españa");
				}
				// These closes run only on the success path. The file is closed first, then the
				// result set, the statement and the connection.
				salida.close();
				 registros.close();
				 sentencia.close();
				 conn.close();
			} catch (SQLException ex) {
				log.excepcion(ex);
				try {
					if (conn != null)
						conn.rollback();
				} catch (SQLException ex2) {
					log.excepcion(ex2);
				}

			} catch (IOException ex) {
				log.excepcion(ex);
			} catch (Exception ex) {
				log.excepcion(ex);
			}
		} finally {
			// The isClosed check stops a second close when the success path has already closed the
			// connection.
			if (conn != null) {
				try {
					if (!conn.isClosed())
						conn.close();
				} catch (SQLException ex) {
					log.excepcion(ex);
				}
			}
			// Catching Throwable keeps any MQ shutdown failure from escaping run, so the closing
			// log line is always written.
			if(mq!=null){
				try{				
					mq.finalizar();
				}catch(Throwable e){
					log.excepcion(e);
				}
			}
			log.info("Finaliza reporte informe de españa");
		}		
	}

	/**
	 * Assigns cbd before starting the thread, which run depends on. The call returns at once
	 * without waiting for the report to finish.
	 */
	public void process(TaskStatus estado) throws NamingException {
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();

	}

	/**
	 * The file name is day_month_year_ plus the nombreArchivoMensual property, with no zero
	 * padding. One is added to Calendar.MONTH because it counts from zero. The directory property
	 * is chosen by operating system, and missing directories are created. An existing file is
	 * deleted so that the stream starts empty. Either failure throws IOException.
	 */
	private FileOutputStream getSalidaArchivo() throws IOException { File
	  archivo = null; File ruta = null; PropiedadesEjb properties = new
	  PropiedadesEjb("ReporteInformeEspana.properties");
	  GregorianCalendar calendario = (GregorianCalendar)
	  GregorianCalendar.getInstance(); StringBuffer nombreArchivo = new
	  StringBuffer(String.valueOf(calendario.get(Calendar.DATE)));
	  nombreArchivo.append("_"); nombreArchivo.append(calendario.get(Calendar.MONTH) + 1);
	  nombreArchivo.append("_"); nombreArchivo.append(calendario.get(Calendar.YEAR));	  
	  nombreArchivo.append("_"); nombreArchivo.append(properties.getPropiedad("nombreArchivoMensual"));
	  if (Sistema.isWindows()) { ruta =
	  new File(properties.getPropiedad("rutaArchivoWin"));	  
	  archivo = new
	  File(properties.getPropiedad("rutaArchivoWin").concat(nombreArchivo.toString()));		 
	  }else { ruta = new
	  File(properties.getPropiedad("rutaArchivoUnix")); archivo = new
	  File(properties.getPropiedad("rutaArchivoUnix").concat(nombreArchivo.toString()));
	  } if (!ruta.exists() && !ruta.mkdirs()) { throw new IOException("No se pudo crear directorios: " +
	  archivo.getAbsolutePath()); }				
	  if (archivo.exists() && !archivo.delete()) { throw new IOException("No se pudo borrar el archivo: " +
	  archivo.getAbsolutePath()); }
	 	  
	  return new FileOutputStream(archivo);	 
	}

	/**
	 * Writes one data line using an MQ link for the loan totals. The field order must match
	 * agregoNombreColumna.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq,Log log) throws IOException,
			SQLException, NamingException {
		// Rango de vivienda
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
		// Sucursal
		SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
		// Codigo Proyecto
		SalidaArchivo.escribir(salida, registro.getInt("pro_codigo"));
		// Nombre Proyecto
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		// Nombre Cliente
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		// No. Fideicomiso
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		// Nombre Fiduciaria
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		// Cupo aprobado
		SalidaArchivo.escribir(salida, registro.getLong("totalAprobado"));
		// Porcentaje de ventas
		SalidaArchivo.escribir(salida, registro
				.getDouble("Porcentajeminimodeventas"), "##0.00 %");
		// Looks up loan figures by project code. A non-null table supplies fechaVencimientoC,
		// total and salReal for columns 10 to 12.
		Hashtable hs=OperacionPrestamo.
		sumarDesembolsado(mq,registro.getInt("PRO_CODIGO"),log);
		// A null fechaVencimientoC still writes a lone separator, so the later columns keep their
		// positions.
		if(hs!=null){
		// Fecha vencimiento final
			salida.write(
					(((String)hs.get("fechaVencimientoC"))!=null?
					new StringBuffer(			
			(String)hs.get("fechaVencimientoC")).append(";").toString()
					:";").getBytes());						
		// Deuda actual
		SalidaArchivo.escribir(salida, (BigDecimal)hs.get("total"), "$ #,###,##0");
		// Saldo Real
		SalidaArchivo.escribir(salida, (BigDecimal)hs.get("salReal"), "$ #,###,##0");		
		}else{
			// With no loan data, three bare separators stand in for the due date, current debt and
			// real balance columns.
			salida.write(";".getBytes());
			// Second of the three empty separators, for current debt.
			salida.write(";".getBytes());
			// Third empty separator, for the real balance.
			salida.write(";".getBytes());	
		}		
		// Cantidad Unidades
		SalidaArchivo.escribir(salida, registro.getString("pro_cantuni"));
		// Venta Total
		SalidaArchivo.escribir(salida, registro.getLong("valorVenta"));
		// Fecha inicio
		SalidaArchivo.escribir(salida, registro.getDate("pro_fecinicio"));
		// Fecha de terminacion estimada en visita
		SalidaArchivo.escribir(salida, registro.getDate("fechatermino"));
		// Fecha estimada de terminacion
		
		SalidaArchivo.escribir(salida,fechaEsperada( cbd, registro.getInt("pro_codigo")));
		// Avance de obra acumulado
		SalidaArchivo.escribir(salida, registro.getDouble("acumulado") / 100,
				"##0.00 %");
		// Indice de ventas
		SalidaArchivo.escribir(salida, registro.getDouble("xacumuladoventa"),
				"##0.00 %");
		// Unidades vendidas
		SalidaArchivo.escribir(salida, registro.getInt("vendidos"));
		// Venta Total
		SalidaArchivo.escribir(salida, registro.getLong("cancelado"));
		// Valor credito aprobado y en estudio
		SalidaArchivo.escribir(salida, registro.getLong("valorCredito"));
		// pro_calriesp is the 23rd and last field. The CRLF after it ends the line.
		SalidaArchivo.escribir(salida, registro.getString("pro_calriesp"));
		//Calificación Riesgos
		// Nueva línea
		salida.write("\r\n".getBytes());
	}
	/**
	 * Same output as the MQ overload, but the loan totals are fetched through a JDBC Connection.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq,Log log) throws IOException,
	SQLException, NamingException {
		// Rango de vivienda
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
		// Sucursal
		SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
		// Codigo Proyecto
		SalidaArchivo.escribir(salida, registro.getInt("pro_codigo"));
		// Nombre Proyecto
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		// Nombre Cliente
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		// No. Fideicomiso
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		// Nombre Fiduciaria
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		// Cupo aprobado
		SalidaArchivo.escribir(salida, registro.getLong("totalAprobado"));
		// Porcentaje de ventas
		SalidaArchivo.escribir(salida, registro
				.getDouble("Porcentajeminimodeventas"), "##0.00 %");
		// The project code is read again under the upper-case label PRO_CODIGO. Column labels in
		// JDBC lookups are matched case-insensitively.
		Hashtable hs=OperacionPrestamo.
		sumarDesembolsado(mq,registro.getInt("PRO_CODIGO"),log);
		// When the loan table is null, the else branch writes three empty columns so the line
		// keeps 23 fields.
		if(hs!=null){
		// Fecha vencimiento final
			salida.write(
					(((String)hs.get("fechaVencimientoC"))!=null?
					new StringBuffer(			
			(String)hs.get("fechaVencimientoC")).append(";").toString()
					:";").getBytes());						
		// Deuda actual
		SalidaArchivo.escribir(salida, (BigDecimal)hs.get("total"), "$ #,###,##0");
		// Saldo Real
		SalidaArchivo.escribir(salida, (BigDecimal)hs.get("salReal"), "$ #,###,##0");		
		}else{
			// Three separators stand in for the due date, current debt and real balance columns.
			salida.write(";".getBytes());
			// Second empty separator, for current debt.
			salida.write(";".getBytes());
			// Third empty separator, for the real balance.
			salida.write(";".getBytes());	
		}		
		// Cantidad Unidades
		SalidaArchivo.escribir(salida, registro.getString("pro_cantuni"));
		// Venta Total
		SalidaArchivo.escribir(salida, registro.getLong("valorVenta"));
		// Fecha inicio
		SalidaArchivo.escribir(salida, registro.getDate("pro_fecinicio"));
		// Fecha de terminacion estimada en visita
		SalidaArchivo.escribir(salida, registro.getDate("fechatermino"));
		// Fecha estimada de terminacion
		
		SalidaArchivo.escribir(salida,fechaEsperada( cbd, registro.getInt("pro_codigo")));
		// Avance de obra acumulado
		SalidaArchivo.escribir(salida, registro.getDouble("acumulado") / 100,
				"##0.00 %");
		// Indice de ventas
		SalidaArchivo.escribir(salida, registro.getDouble("xacumuladoventa"),
				"##0.00 %");
		// Unidades vendidas
		SalidaArchivo.escribir(salida, registro.getInt("vendidos"));
		// Venta Total
		SalidaArchivo.escribir(salida, registro.getLong("cancelado"));
		// Valor credito aprobado y en estudio
		SalidaArchivo.escribir(salida, registro.getLong("valorCredito"));
		// The risk rating closes the line before the CRLF. It must stay the 23rd field.
		SalidaArchivo.escribir(salida, registro.getString("pro_calriesp"));
		//Calificación Riesgos
		// Nueva línea
		salida.write("\r\n".getBytes());
	}

	/**
	 * Takes the visit with the latest VIS_FECREAL for the project and adds VIS_TIEESTTERMI months
	 * to it. The result is returned as month/year with the month unpadded. Example: a visit in
	 * month 11 plus 3 months gives "2/" followed by the next year. If there is no visit, it
	 * returns an empty string. If several rows come back, only the first is used.
	 */
	private String fechaEsperada(ConexionBD conn,int codigo)throws SQLException{
		String fecha; String sentencia="" +
				" SELECT " +
				"   VIS_FECREAL AS visreal, " +
				"   VIS_TIEESTTERMI   AS visTerminacion, " +
				"   VIS_PRO_CODIGO    AS viscodigo, " +
				"   extract(month FROM add_months(VIS_FECREAL,VIS_TIEESTTERMI)) as mes, " +
				"   extract(year FROM add_months(VIS_FECREAL,VIS_TIEESTTERMI)) as yyy " +
				" FROM visita vis " + 
				" where vis_pro_codigo=? and vis.VIS_FECREAL in (select MAX(v.VIS_FECREAL) from visita v where  v.vis_pro_codigo=? " + 
				" ) "+	 
				" GROUP BY VIS_FECREAL, "+   
				"   VIS_TIEESTTERMI, "+
				"    VIS_PRO_CODIGO"; 
		try {
			// A separate connection and prepared statement are obtained from cbd for every row of
			// the report.
			Connection co=conn.getConexion();
			PreparedStatement ps=co.prepareStatement(sentencia);
			// The same code binds both placeholders: the outer project filter and the MAX
			// subquery.
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ResultSet rs=ps.executeQuery();			
			if(rs.next()){
			 fecha=new StringBuffer(String.valueOf(rs.getString("mes"))).append("/").
			append(rs.getString("yyy")).toString();
			 rs.close();
			 ps.close();
			}else{
				rs.close();
				ps.close();
				fecha="";				
			}
		} catch (SQLException ex) {			
			// The SQLException is rethrown unchanged, which aborts run's per-row loop through its
			// SQLException handler.
			throw ex;
		}		
		return fecha;		
	}
	/**
	 * Writes the 23 header names, each followed by a semicolon, then CRLF. The bytes use the
	 * platform default charset from getBytes.
	 */
	private void agregoNombreColumna(FileOutputStream salida)throws IOException{
		String []columnas={ "Rango de vivienda","Sucursal","Codigo Proyecto",
				"Nombre Proyecto","Nombre Cliente", "No. Fideicomiso",
				"Nombre Fiduciaria","Valor Cupo Aprobado.","Porcentaje minimo de ventas",
				"Fecha vencimiento final", " Deuda Actual",	 "Saldo Real",
				"Cantidad Unidades","Venta Total","Fecha inicio",
				"Fecha Termino","Fecha Esperada de Terminacion",
				"% Avance Obra actual acumulado ","% Avance Ventas",
				"Unidades Vendidas","Venta Total",
				"Valor credito aprobado y en estudio","Calificacion Riesgos Espanna"
		};
		
		// Every name, the last one included, ends with a semicolon, which matches the separators
		// written after data fields.
		for(int i=0;i<columnas.length;i++){
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}salida.write("\r\n".getBytes());		
	}		
}
