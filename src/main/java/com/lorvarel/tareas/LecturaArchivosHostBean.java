/*
 * Runs a scheduled load of six host files into the database, followed by a validity update and a
 * purge of old reports. process creates the shared ConexionBD and starts run on a new thread, so
 * the scheduler call returns before any work happens. run loads files 1 to 6 in order, with each
 * path built by getSalidaArchivo from a properties file and yesterday's date, and commits through
 * the same ConexionBD after every step.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.maestraLectoraArchivos;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Contingencias;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.Sistema;
import com.lorvarel.utilidades.fechaCalculo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class LecturaArchivosHostBean implements SessionBean, Runnable {
	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	/**
	 * Created in process before the worker thread starts; run reads it for every connection and
	 * commit, so it must be set first.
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

	public void process(TaskStatus estado) throws NamingException, IOException {
		cbd = new ConexionBD();
		Thread myhilo = new Thread(this);
		myhilo.start();
	}

	/**
	 * Builds the path from the OS-specific directory property followed by the property named
	 * nombreArchivo plus num, so num 3 reads nombreArchivo3. Only the first _FECHA_ token is
	 * replaced, by the previous day as yyMMdd; a name without the token is returned unchanged.
	 */
	private String getSalidaArchivo(int num) throws IOException {
		String archivo = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		PropiedadesEjb props = new PropiedadesEjb(
				"LecturaArchivosHost.properties");

		if (Sistema.isWindows()) {
			archivo = props.getPropiedad("rutaArchivoWin");
		} else {
			archivo = props.getPropiedad("rutaArchivoUnix");
		}

		archivo = new StringBuffer(String.valueOf(archivo)).append(
				props.getPropiedad(new StringBuffer("nombreArchivo")
						.append(num).toString())).toString();

		// El archivo lleva la fecha del dia anterior
		Calendar c2 = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, so a run on the first of a month gets the
		// last day of the previous month.
		c2.add(Calendar.DAY_OF_MONTH, -1);
		Date fecha = new Date(c2.getTimeInMillis());
		if (archivo.indexOf("_FECHA_") != -1) {
			archivo = archivo.replaceFirst("_FECHA_", sdf.format(fecha));
		}
		return archivo;
	}

	/**
	 * Each file load sits in its own try, so a bad file is logged and the following files still
	 * load; the commit after it still runs.
	 */
	public void run() {
		Log log = null;
		Log log2 = null;
		Connection co = null;
		try {
			log = new Log(this.getClass().getName());
			log2 = new Log(this.getClass().getName() + ".Vigencias");
			log.info("Inicia tarea para Lectura Archivos Host");
			log.info(" INICIA LECTURA ARCHIVO CON1="
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			try {
				maestraLectoraArchivos.almacenarDatosDUGDCON1DAO(
						getSalidaArchivo(1), co, log);
			} catch (Exception e) {
				log.excepcion(e);
			}
			cbd.commit();
			log.info(" TERMINA LECTURA ARCHIVO CON1"
					+ fechaCalculo.fecha());

			log.info(" INICIA LECTURA ARCHIVO CON2="
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			try {
				maestraLectoraArchivos.almacenarDatosDUGDCON2DAO(
						getSalidaArchivo(2), co, log);
			} catch (Exception e) {
				log.excepcion(e);
			}
			cbd.commit();
			log.info(" TERMINA LECTURA ARCHIVO CON2"
					+ fechaCalculo.fecha());

			log.info(" INICIA LECTURA ARCHIVO CON3="
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			// This getSalidaArchivo call is outside the inner try, so an IOException here jumps to
			// the outer catch and skips files 3 to 6 and every later step.
			log.info(" la fecha de la tarea ejecutada almacenarDatosDUGDCON3DAO"
					+ getSalidaArchivo(3));
			try {
				maestraLectoraArchivos.almacenarDatosDUGDCON3DAO(
						getSalidaArchivo(3), co, log);
			} catch (Exception e) {
				log.excepcion(e);
			}
			cbd.commit();
			log.info(" TERMINA LECTURA ARCHIVO CON3"
					+ fechaCalculo.fecha());

			log.info(" INICIA LECTURA ARCHIVO CON4="
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			try {
				maestraLectoraArchivos.almacenarDatosDUGDCON4DAO(
						getSalidaArchivo(4), co, log);
			} catch (Exception e) {
				log.excepcion(e);
			}
			cbd.commit();
			log.info(" TERMINA LECTURA ARCHIVO CON4"
					+ fechaCalculo.fecha());

			log.info(" INICIA LECTURA ARCHIVO CON5="
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			try {
				maestraLectoraArchivos.almacenarDatosDUGDCON5DAO(
						getSalidaArchivo(5), co, log);
			} catch (Exception e) {
				log.excepcion(e);
			}
			cbd.commit();
			log.info(" TERMINA LECTURA ARCHIVO CON5"
					+ fechaCalculo.fecha());

			
			log.info(" INICIA LECTURA ARCHIVO CON6="
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			try {
				maestraLectoraArchivos.almacenarDatosDUGDCON6DAO(
						getSalidaArchivo(6), co, log);
			} catch (Exception e) {
				log.excepcion(e);
			}
			cbd.commit();
			log.info(" TERMINA LECTURA ARCHIVO CON6"
					+ fechaCalculo.fecha());
		
			

			// These lines go to a separate logger whose name ends in .Vigencias. Unlike the file
			// loads, this step and the purge have no inner try, so a failure in either skips the
			// steps after it.
			log2.info(" INICIA CAMBIO VIGENCIAS ARCHIVO "
					+ fechaCalculo.fecha());
			co = cbd.getConexion();
			Contingencias.cruzeDatos(co, log2);
			cbd.commit();
			log2.info(" TERMINA CAMBIO VIGENCIAS ARCHIVO "
					+ fechaCalculo.fecha());

			co = cbd.getConexion();
			log.info(" INICIA ELIMINACION DE REPORTES"
					+ fechaCalculo.fecha());
			simuladorFuncionesHost.eliminarAntiguos(co, log);
			log.info(" FINALIZA ELIMINACION DE REPORTES"
					+ fechaCalculo.fecha());
			cbd.commit();
		} catch (SQLException ex) {
			log.excepcion(ex);

		} catch (IOException ex) {
			log.excepcion(ex);
		} finally {
			// Only the connection held in co, the one obtained last, is closed here; the closing
			// message is logged whether or not the run failed.
			try {
				if (co != null) {
					if (!co.isClosed()) {
						co.close();
					}
				}
			} catch (SQLException ex) {
				log.excepcion(ex);
			}
			log.info("Finaliza Lectura Archivos Host");
		}
	}
}
