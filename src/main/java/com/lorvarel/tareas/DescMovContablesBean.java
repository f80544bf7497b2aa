/*
 * Runs as a scheduled task that exports accounting movements to a dated flat file. process creates
 * the ConexionBD and starts a thread on this same bean. run takes a non-autocommit connection and
 * calls descargarMovimientos. That method builds a date window ending today at the configured hour
 * and starting one or more days earlier, depending on the weekday and the fechaCalculo holiday
 * checks. It queries MOVCONTABLE inside that window and writes one fixed-layout line per row to
 * the file opened by getSalidaArchivo. descargarMovimientosSucursal follows the same flow, joining
 * PROYECTO and appending a branch code.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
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

/**
 * Implements Runnable as well as SessionBean so that process can hand the bean itself to a new
 * thread.
 */
public class DescMovContablesBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Set by process on the scheduler thread and read by run on the worker thread, so process must
	 * run first.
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
	
	/**
	 * Returns as soon as the thread starts and never reads estado, so the download finishes after
	 * this call has returned.
	 */
	public void process(TaskStatus estado) throws IOException, NamingException {
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Any exception from the download is logged and swallowed here. The finally block still closes
	 * the connection if an exception skipped cbd.cerrar.
	 */
	public void run() {
		Log log = null;
		Connection conn = null;
		
		try {
			try{
				log = new Log(this.getClass().getName());
				log.info("Inicia tarea para descarga de movimiento contables");
					
				// The work only reads, so the connection's no-commit mode never leaves pending
				// changes.
				conn = cbd.getConexionNoCommit();
					
				descargarMovimientos(conn, log);
				cbd.cerrar();
			}catch (Exception ex){
				log.excepcion(ex);
			}
		}
		finally {
			try{
				if(conn != null && !conn.isClosed()){
					conn.close();
				}
			} catch (SQLException ex){
				log.excepcion(ex);
			}
			log.info("Finaliza tarea de movimentos contables");
		}
		
	}
	
	/**
	 * Same window and file as descargarMovimientos, but it joins PROYECTO on the project code and
	 * writes each row through procesaRegistroSucursal. It targets the same file name, so running
	 * both on one day leaves only the later output.
	 */
	private void descargarMovimientosSucursal(Connection conn, Log log) throws SQLException, IOException {
		ResultSet registros;
		GregorianCalendar gc;
		PropiedadesEjb props;
		PreparedStatement sentencia;
		
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		String s = "SELECT PRO_SUCURSAl, MOVC_PRO_CODIGO, MOVC_DETS_TIPO,   MOVC_FECHA,   MOVC_TIPOMOV,  MOVC_VALOR  " +
			   "FROM MOVCONTABLE, PROYECTO " +
			   "WHERE MOVC_FECHA >= to_date(?,'YYYY-MM-DD HH24:MI:SS') AND MOVC_FECHA <=  to_date(?,'YYYY-MM-DD HH24:MI:SS') AND PRO_CODIGO=MOVC_PRO_CODIGO";
		
		Date inicio;
		Date fin;
		gc = (GregorianCalendar) GregorianCalendar.getInstance();
		sentencia = conn.prepareStatement(s, ResultSet.TYPE_SCROLL_SENSITIVE);
		props = new PropiedadesEjb("DescMovContablesBean.properties");
		// Must parse as an integer or NumberFormatException ends the run. GregorianCalendar is
		// lenient by default, so a value outside 0-23 rolls into another day.
		int hora = Integer.parseInt(props.getPropiedad("hora"));
		props = null;
		
		gc.set(Calendar.HOUR_OF_DAY, hora);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		
		// The window's end is today at hora:00:00, and both bounds are inclusive in the SQL.
		fin = gc.getTime();
		
		gc.set(Calendar.HOUR_OF_DAY, hora);
		gc.set(Calendar.MINUTE, 0);
		// Starting at second 1 keeps consecutive daily windows from sharing the boundary second.
		// With hora 6 on a plain Wednesday, the window runs from Tuesday 06:00:01 to Wednesday
		// 06:00:00.
		gc.set(Calendar.SECOND, 1);
		// On Monday it steps back 3 days to Friday, 4 days if the offset-3 check is true, and 5
		// days if both the offset-3 and offset-4 checks are true. On a Tuesday with esfestivo it
		// steps back 4 days to Friday. On any other esfestivo day it steps back 2 days, and
		// otherwise 1 day.
		boolean esfestivo = fechaCalculo.isFestivo(gc.getTimeInMillis(), 1);
		
		// retrocede la fecha inicial segun el dia de la semana y los festivos
		if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
			if (fechaCalculo.isFestivo(gc.getTimeInMillis(), 4) && fechaCalculo.isFestivo(gc.getTimeInMillis(), 3))
				gc.add(Calendar.DAY_OF_MONTH ,-5);
			else if (fechaCalculo.isFestivo(gc.getTimeInMillis(), 3))
				gc.add(Calendar.DAY_OF_MONTH ,-4);
			else
				gc.add(Calendar.DAY_OF_MONTH ,-3);
		}
		else {
			if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && esfestivo){
				gc.add(Calendar.DAY_OF_MONTH ,-4);
			}
			else if (esfestivo){
				gc.add(Calendar.DAY_OF_MONTH ,-2);
			}
			else {
				gc.add(Calendar.DAY_OF_MONTH ,-1);
			}
		}
		
		inicio = gc.getTime();
		
		// Both bounds are bound as text in the same pattern as the to_date mask in the query.
		sentencia.setString(1, sdf.format(inicio) );
		sentencia.setString(2, sdf.format(fin));
		log.info("Fecha inicial para descarga de movimientos: " + inicio);
		log.info("Fecha final de descarga: " + fin);
		
		registros = sentencia.executeQuery();
		// The file is opened only after the query succeeds, so an SQL failure leaves the previous
		// file untouched.
		FileOutputStream salida = getSalidaArchivo();
		// mueve el cursor al primer registro
		if (registros.next()){
			do{
				procesaRegistroSucursal(registros, salida);
			} while (registros.next());
		}
		else
			log.info("No hay registros para procesar");
		
		salida.close();
		registros.close();
		sentencia.close();
	}
	
	private void descargarMovimientos(Connection conn, Log log) throws SQLException, IOException {
		ResultSet registros;
		GregorianCalendar gc;
		PropiedadesEjb props;
		PreparedStatement sentencia;
		
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		// Of the selected columns, procesaRegistro reads only four.
		String s = "SELECT * FROM MOVCONTABLE WHERE MOVC_FECHA >= to_date(?,'YYYY-MM-DD HH24:MI:SS') AND MOVC_FECHA <=  to_date(?,'YYYY-MM-DD HH24:MI:SS')";
		Date inicio;
		Date fin;
		gc = (GregorianCalendar) GregorianCalendar.getInstance();
		sentencia = conn.prepareStatement(s, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		props = new PropiedadesEjb("DescMovContablesBean.properties");
		int hora = Integer.parseInt(props.getPropiedad("hora"));
		props = null;
		
		gc.set(Calendar.HOUR_OF_DAY, hora);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		
		fin = gc.getTime();
		
		gc.set(Calendar.HOUR_OF_DAY, hora);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 1);
		boolean esfestivo = fechaCalculo.isFestivo(gc.getTimeInMillis(), 1);
		
		// retrocede la fecha inicial segun el dia de la semana y los festivos
		if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
			if (fechaCalculo.isFestivo(gc.getTimeInMillis(), 4) && fechaCalculo.isFestivo(gc.getTimeInMillis(), 3))
				gc.add(Calendar.DAY_OF_MONTH ,-5);
			else if (fechaCalculo.isFestivo(gc.getTimeInMillis(), 3))
				gc.add(Calendar.DAY_OF_MONTH ,-4);
			else
				gc.add(Calendar.DAY_OF_MONTH ,-3);
		}
		else {
			if (gc.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && esfestivo){
				gc.add(Calendar.DAY_OF_MONTH ,-4);
			}
			else if (esfestivo){
				gc.add(Calendar.DAY_OF_MONTH ,-2);
			}
			else {
				gc.add(Calendar.DAY_OF_MONTH ,-1);
			}
		}
		
		inicio = gc.getTime();
		
		sentencia.setString(1, sdf.format(inicio) );
		sentencia.setString(2, sdf.format(fin));
		log.info("Fecha inicial para descarga de movimientos: " + inicio);
		log.info("Fecha final de descarga: " + fin);
		
		registros = sentencia.executeQuery();
		FileOutputStream salida = getSalidaArchivo();
		// mueve el cursor al primer registro
		if (registros.next()){
			do{
				procesaRegistro(registros, salida);
			} while (registros.next());
		}
		else
			log.info("No hay registros para procesar");
		
		salida.close();
		registros.close();
		sentencia.close();
	}
	
	/**
	 * Chooses the Windows or Unix directory and name keys, then replaces _FECHA_ with today's
	 * yyMMdd. A second run on the same day therefore replaces the earlier file.
	 */
	private FileOutputStream getSalidaArchivo() throws IOException{
		File archivo = null;
		File ruta = null;
		Date fechaActual = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		PropiedadesEjb props = new PropiedadesEjb("DescMovContablesBean.properties");
		
		String conFecha;
		if (Sistema.isWindows()) {
			ruta = new File(props.getPropiedad("rutaArchivoWin")); 
			conFecha = props.getPropiedad("rutaArchivoWin").concat("/").concat(props.getPropiedad("nombreArchivoWin"));
		}
		else {
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			conFecha = props.getPropiedad("rutaArchivoUnix").concat("/").concat(props.getPropiedad("nombreArchivoUnix"));
		}
		
		conFecha = conFecha.replaceAll("_FECHA_", sdf.format(fechaActual));
		
		archivo = new File(conFecha);
		// Creates the directory when missing; the error message reports the file path.
		if (!ruta.exists() && !ruta.mkdirs())
			throw new IOException("No se pudo crear directorios: " + archivo.getAbsolutePath());
		
		// Deleting first makes the new stream start from an empty file.
		if (archivo.exists()){
			if (!archivo.delete()){
				throw new IOException("No se pudo borrar el archivo: " + archivo.getAbsolutePath());
			}
		}
		
		return new FileOutputStream(archivo);
	}
	
	/**
	 * Writes the fields back to back with no separators: the type as stored, a 10-character
	 * yyyy-MM-dd date, the movement type, and the amount with 16 integer digits and 2 decimals.
	 * For example, 1234.5 becomes 0000000000001234.50, and a negative amount gains a leading minus
	 * sign. getBytes uses the platform default charset.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida) throws IOException, SQLException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Locale.US fixes the decimal separator as a dot.
		DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
		df.applyPattern("0000000000000000.00");
		
		salida.write(registro.getString("MOVC_DETS_TIPO").getBytes());
		salida.write(sdf.format(registro.getDate("MOVC_FECHA")).getBytes());
		salida.write(registro.getString("MOVC_TIPOMOV").getBytes());
		salida.write(df.format(registro.getBigDecimal("MOVC_VALOR")).getBytes());
		// agrega \r\n correspondiente a un salto de linea
		salida.write("\r\n".getBytes());
	}
	
	private void procesaRegistroSucursal(ResultSet registro, FileOutputStream salida) throws IOException, SQLException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
		df.applyPattern("0000000000000000.00");
		
		DecimalFormat df2 = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
		df2.applyPattern("0000");
		
		salida.write(registro.getString("MOVC_DETS_TIPO").getBytes());
		salida.write(sdf.format(registro.getDate("MOVC_FECHA")).getBytes());
		salida.write(registro.getString("MOVC_TIPOMOV").getBytes());
		salida.write(df.format(registro.getBigDecimal("MOVC_VALOR")).getBytes());
		// Pads the branch to four digits, so 7 becomes 0007; values above 9999 print every digit
		// and lengthen the line.
		salida.write(df2.format(registro.getBigDecimal("PRO_SUCURSAL")).getBytes());
		// agrega \r\n correspondiente a un salto de linea
		salida.write("\r\n".getBytes());
	}

}
