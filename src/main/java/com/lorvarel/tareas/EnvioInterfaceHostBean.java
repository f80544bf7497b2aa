/*
 * Writes a host interface file on a background thread: process opens a ConexionBD, keeps it in a
 * field and starts a thread that runs run on this bean. run takes a connection from that
 * ConexionBD and passes it, with a log and an output path from getSalidaArchivo(5), to
 * maestraLectoraArchivos.generarInterfaz. It commits through the same ConexionBD and closes the
 * connection in every case. process must be called before run, because run reads the field that
 * process fills.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.maestraLectoraArchivos;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.Sistema;
import com.lorvarel.utilidades.fechaCalculo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class EnvioInterfaceHostBean implements SessionBean,Runnable {
	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Set by process before the thread starts; run reads it to get the connection and to commit.
	 */
	private ConexionBD cbd=null;
	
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
	public void ejbPassivate(){
	}
	public void ejbRemove() {
	}
	public void process(TaskStatus estado) throws NamingException,IOException{
		cbd=new ConexionBD();
		Thread myhilo=new Thread(this);
		myhilo.start();
	}
	
	/**
	 * Builds the output path from LecturaArchivosHost.properties: the OS-specific directory
	 * followed by the value of the key nombreArchivo plus num. With num 5 the key is
	 * nombreArchivo5, and the first _FECHA_ in the result becomes today's date as six yyMMdd
	 * digits.
	 */
	private String getSalidaArchivo(int num) throws IOException {
		SimpleDateFormat sdf=new SimpleDateFormat("yyMMdd");
		PropiedadesEjb props=new PropiedadesEjb("LecturaArchivosHost.properties");
		String ruta;
		if(Sistema.isWindows()){
			ruta=props.getPropiedad("rutaArchivoWin");
		}else{
			ruta=props.getPropiedad("rutaArchivoUnix");
		}
		String nombreUnico=ruta+props.getPropiedad(new StringBuffer("nombreArchivo").append(num).toString());
		if(nombreUnico.indexOf("_FECHA_")!=-1){
			nombreUnico=nombreUnico.replaceFirst("_FECHA_",sdf.format(new Date()));
		}
		return nombreUnico;
	}
	
	public void run() {
		Log log=null;
		Connection co=null;
		try{
			log=new Log(this.getClass().getName());
			log.info("Inicia tarea para infomre estado subrogaciones realizados");
			// inicio ends up seven days before now and fin one day after; here both are only
			// written to the log.
			Timestamp inicio=fechaCalculo.fecha();
			Timestamp fin=fechaCalculo.fecha();
			inicio.setTime(fechaCalculo.SumoRestoDiasTimes(-7).getTime());
			fin.setTime(fechaCalculo.SumoRestoDiasTimes(1).getTime());
			log.info(new StringBuffer(" la fecha de la tarea ejecutada inicio=").append(inicio).append("fin").append(fin).toString());
			co=cbd.getConexion();
			maestraLectoraArchivos.generarInterfaz(getSalidaArchivo(5),co,log);
			// Commits only after generarInterfaz returns normally. An SQL or IO failure skips the commit.
			cbd.commit();
		}catch(SQLException ex){
			log.excepcion(ex);
		}catch(IOException ex){
			log.excepcion(ex);
		}finally{
			// Runs even when generation fails, so the connection is not left open; it is skipped
			// if getConexion never returned one.
			try {
				if(co!=null && !co.isClosed())co.close();
			}catch(SQLException ex){
				log.excepcion(ex);
			}
			log.info("Finaliza informe fuente de pago mensual realizados");
		}
	}

}
