/*
 * Writes a daily semicolon-separated file of accounting movements read from the MOVCONTABLE table.
 * process creates the shared ConexionBD and starts run on its own thread. run first builds a
 * Contingencias object and commits or rolls back depending on its result. It then takes a second
 * connection and calls descargarMovimientos, which computes a date window from a configured hour
 * and holiday rules, queries the table, and writes one line per row through procesaRegistro into
 * the stream opened by getSalidaArchivo.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.Contingencias;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.Sistema;
import com.lorvarel.utilidades.fechaCalculo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class MovimientosContablesBean implements SessionBean,Runnable{
	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;
			
    /**
     * Set in process before the worker thread starts and used by run for every connection, commit
     * and rollback.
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
	
	public void process(TaskStatus estado) throws IOException, NamingException {    	
    	cbd = new ConexionBD();
    	Thread t = new Thread(this);
    	t.start();
    }
	
	/**
	 * Ejecuta el proceso de descarga de movimientos contables
	 */
	public void run() {
		Log log=null;
		Connection conn =null;
		try {
			log = new Log (this.getClass().getName());
			log.info("Inicia tarea para generar movimiento contables");
			conn = cbd.getConexion();
			// The Contingencias work is committed only when getEstado returns true and rolled back
			// otherwise, before the movement download starts on another connection.
			Contingencias cont = new Contingencias(conn, log);
			if(cont.getEstado()){
				cbd.commit();
			}else{
				cbd.rollback();
			}
			
			conn = cbd.getConexionNoCommit();
			
			descargarMovimientos(conn, log);
			cbd.cerrar();
		} catch (Exception ex) {
			// Any exception, including one from the query or the file writing, is only logged;
			// cbd.cerrar is skipped in that case, and the finally block still closes conn.
			log.excepcion(ex);
		} finally {
			try {
				if(conn!=null){
					if(!conn.isClosed()){
						conn.close();
					}
				}
			} catch(SQLException ex) {
				log.excepcion(ex);
			}
			log.info("Finaliza tarea de movimentos contables");
		} 
	}
	
	private void descargarMovimientos(Connection conn, Log log) throws SQLException, IOException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		final String SELECT = "SELECT * FROM MOVCONTABLE WHERE MOVC_FECHA >= to_date(?,'YYYY-MM-DD HH24:MI:SS') AND MOVC_FECHA <=  to_date(?,'YYYY-MM-DD HH24:MI:SS')";
		
		Date inicio;
		Date fin;
		
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		PreparedStatement sentencia = conn.prepareStatement(SELECT,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
		
		ResultSet registros;
		
		FileOutputStream salida;
		
		PropiedadesEjb props = new PropiedadesEjb("DescMovContablesBean.properties");
		
		// The configured hour fixes both ends of the window; for hora 6 the end is today at
		// 06:00:00.
		int hora = Integer.parseInt(props.getPropiedad("hora"));
		props = null;
		gc.set(Calendar.HOUR_OF_DAY, hora);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		
		//Fecha final
		fin = gc.getTime();
		
		gc.set(Calendar.HOUR_OF_DAY, hora);
		gc.set(Calendar.MINUTE, 0);
		// The start is one second past the hour, so with the query's inclusive bounds a row
		// stamped exactly on the hour falls only into the window that ends there, not also into
		// the next run's window when runs are one day apart.
		gc.set(Calendar.SECOND, 1);
		
		//Fecha inicial
		boolean esfestivo = fechaCalculo.isFestivo(gc.getTimeInMillis(),1);
		// esfestivo uses argument 1 and the Monday checks use 4 and 3 of fechaCalculo.isFestivo,
		// all evaluated on today's date before shifting. For hora 6, a plain Wednesday covers
		// Tuesday 06:00:01 to Wednesday 06:00:00, and a plain Monday goes back three days to
		// Friday 06:00:01.
		if(gc.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
			if(fechaCalculo.isFestivo(gc.getTimeInMillis(),4)&&fechaCalculo.isFestivo(gc.getTimeInMillis(),3)){
				log.info("Fecha inicial para descarga de movimientos -5 lunes");
				gc.add(Calendar.DAY_OF_MONTH, -5);
			}else if(fechaCalculo.isFestivo(gc.getTimeInMillis(),3)){
				log.info("Fecha inicial para descarga de movimientos -4 lunes");
				gc.add(Calendar.DAY_OF_MONTH, -4);
			}else{
				log.info("Fecha inicial para descarga de movimientos -3 lunes");
				gc.add(Calendar.DAY_OF_MONTH, -3);
			}
		}else if(gc.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY&&esfestivo){
			log.info("Fecha inicial para descarga de movimientos -4");
			gc.add(Calendar.DAY_OF_MONTH, -4);
		}else if(esfestivo){
			log.info("Fecha inicial para descarga de movimientos -2");
			gc.add(Calendar.DAY_OF_MONTH, -2);
		}else{
			log.info("Fecha inicial para descarga de movimientos -1");
			gc.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		inicio = gc.getTime();
		
		// Both bounds are passed as text in the same yyyy-MM-dd HH:mm:ss form that the to_date
		// mask in SELECT expects.
		sentencia.setString(1, sdf.format(inicio));
		sentencia.setString(2, sdf.format(fin));
		
		log.info(new StringBuffer("Fecha inicial para descarga de movimientos: ").append(inicio).toString());
		log.info(new StringBuffer("Fecha final de descarga: ").append(fin).toString());
		
		registros = sentencia.executeQuery();
		
		salida = getSalidaArchivo();
		
		// The header and its CRLF are written even when no rows match, so an empty window still
		// produces a one-line file.
		salida.write("TIPO SOLICITUD;FECHA;TIPO MOV.;VALOR ;CODIGO PROYECTO".getBytes());
		
		salida.write("\r\n".getBytes());
		
		if(registros.next()){
			do{
				procesaRegistro(registros, salida);
			}while(registros.next());
		}else{
			log.info("No hay registros para procesar");
		}
		
		salida.close();
		registros.close();
		sentencia.close();

	}
	
	/**
	 * The path is the OS-specific directory property, a slash and the file name property, with
	 * every _FECHA_ replaced by today as yyMMdd. The directory is created if it is missing, and an
	 * existing file of that name is deleted so each run starts a new file; if either step fails,
	 * the method throws IOException.
	 */
	private FileOutputStream getSalidaArchivo() throws IOException{
		File archivo = null;
		File ruta = null;
		Date fechaActual = new Date();
		String conFecha = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		PropiedadesEjb props = new PropiedadesEjb("MovimientosContables.properties");
		
		if(Sistema.isWindows()){
			ruta = new File(props.getPropiedad("rutaArchivoWin"));
			conFecha = props.getPropiedad("rutaArchivoWin").concat( "/").concat(props.getPropiedad("nombreArchivoWin"));	
		}else{
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			conFecha = props.getPropiedad("rutaArchivoUnix").concat( "/").concat(props.getPropiedad("nombreArchivoUnix"));
		}
		conFecha = conFecha.replaceAll("_FECHA_", sdf.format(fechaActual));
		archivo = new File(conFecha);
		
		
       	if (!ruta.exists()) {  
     		if (!ruta.mkdirs()) {  
     			throw new IOException(new StringBuffer("No se pudo crear directorios: ").append(archivo.getAbsolutePath()).toString());
     		}
    	}
     	
       	if (archivo.exists()) {  
     		if (!archivo.delete()) {  
     			throw new IOException(new StringBuffer("No se pudo borrar el archivo: ").append(archivo.getAbsolutePath()).toString());
     		}
    	}
		
		return new FileOutputStream(archivo);
	}
	
	/**
	 * Procesa un registro obtenido del ResultSet
	 * @param registro
	 * @throws SQLException 
	 * @throws IOException 
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida) throws IOException, SQLException{
		// Each call builds new formatters, so the pattern change below never carries over to the
		// next row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		// Sixteen integer digits and two decimals with a US dot separator, so 1234.5 becomes
		// 0000000000001234.50.
		df.applyPattern("0000000000000000.00");
		
		salida.write(registro.getString("MOVC_DETS_TIPO").getBytes());
		salida.write(";".getBytes());
		
		salida.write(sdf.format(registro.getDate("MOVC_FECHA")).getBytes());
		salida.write(";".getBytes());
		
		salida.write(registro.getString("MOVC_TIPOMOV").getBytes());
		salida.write(";".getBytes());
		
		salida.write(df.format( registro.getBigDecimal("MOVC_VALOR")).getBytes());
		salida.write(";".getBytes());
		
		// The project code is zero padded to seven digits with no decimals, so 42 becomes 0000042.
		df.applyPattern("0000000");
		salida.write(df.format( registro.getBigDecimal("MOVC_PRO_CODIGO")).getBytes());
		
		salida.write("\r\n".getBytes());
		
	}
}
