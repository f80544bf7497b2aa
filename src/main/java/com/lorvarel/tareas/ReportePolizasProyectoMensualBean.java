package com.lorvarel.tareas;

import com.ibm.mq.MQException;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;
import javax.xml.rpc.ServiceException;

/**
 * SessionBean
 * Esta clase genera el reporte de polizas por mes, el resultado se guarda en un archivo y
 * se registra el reporte en la base de datos.
 */
 
public class ReportePolizasProyectoMensualBean implements SessionBean, Runnable {

	/**
	 * Identificador de SerialVersion de la clase
	 */
	static final long serialVersionUID = 3206093459760846163L;
	
	/**
	 * Contexto de la sesion
	 */
	private SessionContext mySessionCtx;
	
	/**
	 * Conexion a la base de datos
	 */
	private ConexionBD db = null;
	
	/**
	 * Obtiene el contexto de la sesion
	 * @return contexto de la sesion
	 */
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	/**
	 * Establece el contexto de la sesion
	 * @param ctx contexto de la sesion
	 */	
	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	/**
	 * ejbCreate
	 * @throws CreateException si ocurre un error
	 */
	public void ejbCreate() throws CreateException {
	}

	/**
	 * ejbActivate
	 */
	public void ejbActivate() {
	}
	
	/**
	 * ejbPassivate
	 */
	public void ejbPassivate() {
	}

	/**
	 * ejbRemove
	 */
	public void ejbRemove() {
	}
	
	/**
	 * Genera el reporte de polizas por proyecto
	 */
	public void run() {
		Log log = null;
		String consulta = "SELECT PRO_SUCURSAL, USU_PRO_GESTOR, USU_PRO_GERENTE,CIU_NOMBRE,PRO_CODIGO, " + 
			"CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU,PRO_NOMBRE,POL_TIPPOLIZA, POL_NUMERO, ASE_NOMBRE, POL_VALASEGU, " +
			"POL_PRIMA,POL_FECINIVIG, POL_FECFINVIG, POL_GAR_NUMERO, GAR_IMPORTE,PRO_COSTDIRPRESU, " +
			"(PRO_X100AVAOBRA+ PRO_X100AVAOBRINI) \"PRO_X100AVAOBRAACU\" " + 
			"FROM PROYECTO, CIUDAD, CONSTRUCTOR, POLIZA, ASEGURADORA, GARANTIA " + 
			"WHERE CIUDAD.CIU_DEP_CODIGO =  PRO_DEP_CODIGO AND CIU_CODIGO = PRO_CIU_CODIGO AND CONS_CODIGO = PRO_CONS_CODIGO " +
			"AND POL_PRO_CODIGO = PRO_CODIGO AND ASE_CODIGO = POL_ASE_CODIGO AND GAR_PRO_CODIGO = PRO_CODIGO AND GAR_NUMERO = POL_GAR_NUMERO " +
			"ORDER BY PRO_SUCURSAL";

		/**
		 * Conexion con el MQ
		 */
		ConexionMQ mq = null;
		
		/**
		 * Conexion con el host
		 */
		ConexionDecision decision = null;
		
		
		String propiedades = "ReportePolizasProyecto.properties";
		try {
			FileOutputStream salidapp;
			log = new Log(this.getClass().getName());
			log.info("Inicia reporte Polizas Proyecto");
			try {
				// The report is registered before the file is written, and a registration failure
				// is logged without stopping generation; the name comes from the same properties
				// file and offset as the file opened below.
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual(propiedades,-1), db, log);
			} catch(Exception e1) {
				log.excepcion(e1);
			}
			Connection co = db.getConexionNoCommit();
			//establecer las opciones de la conexion segun corresponda
			FactoryConexion factory = new FactoryConexion();
			decision = factory.factoryInstaciaConexion(co,log);
			
			Statement st = co.createStatement();
			ResultSet rs = st.executeQuery(consulta);
			salidapp = SalidaArchivo.getSalidaArchivoMensual(propiedades,-1);
			// The header is written only when the query returns at least one row, so an empty
			// result leaves an empty file.
			if (rs.next()) {
				
				//obtenemos la conexion del MQ de ser necesario
				mq = decision.getConnMQ();
					
				salidapp.write(new StringBuffer("Sucursal;Gestor;Gerente;Ciudad Proyecto;Codigo Proyecto;" +
								"Nombre Cliente;No. Fideicomiso;Nombre Fiduciaria;Nombre Proyecto;" +
								"Tipo de Poliza;No. de Poliza;Entidad Aseguradora;" +
								"Valor Asegurado;Valor Prima;Fecha Inicio Vigencia;Fecha Vencimiento;" +
								"Numero Garantia Altamira;Valor Garantia;Costos Directos Proyecto;%Avance Acumulado;" +
								"Tiempo Estimado de Terminacion;Fecha de Terminacion de la Obra;Fecha Ultimo Avance de Obra;" +
								"Fecha de Vencimiento Final;Saldo Total;").
                       append(System.getProperty("line.separator")).toString().getBytes());
				do {					
					//dependiendo si tenemos o no el mq abierto llamando el metodo
					//atendemos de una forma o de otra
					if(decision.getConnMQ() != null)
						procesaRegistro(salidapp,rs,db,mq,log);
					else
						procesaRegistro(salidapp,rs,db,decision.getConn(),log);
				} while (rs.next());
			}
			salidapp.close();
		} catch (Exception e) {
			log.excepcion(e);
		} finally {
			try {
				// MQ is finalized before the database is closed, and any Throwable here is
				// swallowed so the closing log line is always written.
				if (mq != null)
					mq.finalizar();
				db.cerrar();
			} catch (Throwable e){
			} finally {
				log.info("Fin reporte Polizas Proyecto");
			}
		}
	}
	
	/**
	 * process
	 * @param estado estado de la tarea
	 * @throws NamingException si ocurre un error
	 */
	public void process(TaskStatus estado) throws NamingException {
		// The connection must exist before the thread starts, because run uses db without checking
		// it; process returns at once and the report is built asynchronously.
		db = new ConexionBD();
		Thread t = new Thread(this);
		// Any failure inside run is only logged, so the scheduler task never sees it.
		t.start();
	}

	/**
	 * Procesa cada registro que devuelve la consulta
	 * @param salida objeto que escribe en el archivo
	 * @param registro registro actual que devolvio la consulta
	 * @param db conexion a la base de datos
	 * @param mq conexion al MQ
	 * @param log bitacora
	 * @throws MQException si ocurre un error
	 * @throws ServiceException si ocurre un error
	 * @throws Exception si ocurre un error
	 */
	private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db,
								 ConexionMQ mq, Log log)
			throws MQException, ServiceException, Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
		SalidaArchivo.escribir(salida,buscaNombre(registro.getString("USU_PRO_GESTOR"),db));
		SalidaArchivo.escribir(salida,buscaNombre(registro.getString("USU_PRO_GERENTE"),db));
		SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salida,registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getString("POL_TIPPOLIZA"));
		SalidaArchivo.escribir(salida,registro.getString("POL_NUMERO"));
		SalidaArchivo.escribir(salida,registro.getString("ASE_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getBigDecimal("POL_VALASEGU"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getBigDecimal("POL_PRIMA"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getDate("POL_FECINIVIG"));
		SalidaArchivo.escribir(salida,registro.getDate("POL_FECFINVIG"));
		SalidaArchivo.escribir(salida,registro.getString("POL_GAR_NUMERO"));
		SalidaArchivo.escribir(salida,registro.getBigDecimal("GAR_IMPORTE"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getBigDecimal("PRO_COSTDIRPRESU"),"$ #,##0");
		// The column holds a percentage (the sum of two percentage columns), and the "%" pattern
		// multiplies by 100, so it is divided first: 45.5 becomes 0.455 and prints as "45.50%".
		SalidaArchivo.escribir(salida,registro.getDouble("PRO_X100AVAOBRAACU")/100,"##0.00%");
		/*
         * Tiempo Estimado de Terminacion
         */
        Object[] datos = getDatosAvanceObra(registro.getInt("PRO_CODIGO"), db);
        // Index 0 is the month count, index 2 the estimated finish date and index 1 the last visit
        // date, matching the header order. A null still writes ";" so the row keeps its column
        // count.
        salida.write((datos[0] == null ? ";" : new StringBuffer().append((Integer)datos[0]).append(";").toString()).getBytes());
        salida.write((datos[2] == null ? ";" : new StringBuffer(sdf.format((Date)datos[2])).append(";").toString()).getBytes());
        salida.write((datos[1] == null ? ";" : new StringBuffer(sdf.format((Date)datos[1])).append(";").toString()).getBytes());
        /*
        * Realizamos la llamada al host
        * para consultar los ultimos campos del reporte
        */
        try {
        	// When the host returns null or fails, two empty fields are written so the last two
        	// columns stay aligned with the header.
        	Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq,"C",registro.getInt("PRO_CODIGO"),log);
        	if (hs != null) {
                String fecha = (String)hs.get("fechaVencimiento");
                salida.write(new StringBuffer(fecha != null ? fecha : "").append(";").toString().getBytes());
                SalidaArchivo.escribir(salida,OperacionPrestamo.sumoSaldos(registro.getInt("PRO_CODIGO"),mq,log),"$ #,###,##0");
                
            }
            else {
                salida.write(";".getBytes());
                salida.write(";".getBytes());
            }
        }
        catch(Exception e) {
        	log.excepcion(e);
            salida.write(";".getBytes());
            salida.write(";".getBytes());
        }
        // Rows always end in "\r\n", whatever the platform, while the header uses the system line
        // separator.
        salida.write("\r\n".getBytes());		
	}

	/**
	 * Procesa cada registro que devuelve la consulta
	 * @param salida objeto que escribe en el archivo
	 * @param registro registro actual que devolvio la consulta
	 * @param db conexion a la base de datos
	 * @param mq conexion con el host
	 * @param log bitacora
	 * @throws MQException si ocurre un error
	 * @throws ServiceException si ocurre un error
	 * @throws Exception si ocurre un error
	 */
	private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db,
								 Connection mq, Log log)
			throws MQException, ServiceException, Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
		SalidaArchivo.escribir(salida,buscaNombre(registro.getString("USU_PRO_GESTOR"),db));
		SalidaArchivo.escribir(salida,buscaNombre(registro.getString("USU_PRO_GERENTE"),db));
		SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salida,registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getString("POL_TIPPOLIZA"));
		SalidaArchivo.escribir(salida,registro.getString("POL_NUMERO"));
		SalidaArchivo.escribir(salida,registro.getString("ASE_NOMBRE"));
		SalidaArchivo.escribir(salida,registro.getBigDecimal("POL_VALASEGU"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getBigDecimal("POL_PRIMA"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getDate("POL_FECINIVIG"));
		SalidaArchivo.escribir(salida,registro.getDate("POL_FECFINVIG"));
		SalidaArchivo.escribir(salida,registro.getString("POL_GAR_NUMERO"));
		SalidaArchivo.escribir(salida,registro.getBigDecimal("GAR_IMPORTE"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getBigDecimal("PRO_COSTDIRPRESU"),"$ #,##0");
		SalidaArchivo.escribir(salida,registro.getDouble("PRO_X100AVAOBRAACU")/100,"##0.00%");
		/*
         * Tiempo Estimado de Terminacion
         */
        Object[] datos = getDatosAvanceObra(registro.getInt("PRO_CODIGO"), db);
        salida.write((datos[0] == null ? ";" : new StringBuffer().append((Integer)datos[0]).append(";").toString()).getBytes());
        salida.write((datos[2] == null ? ";" : new StringBuffer(sdf.format((Date)datos[2])).append(";").toString()).getBytes());
        salida.write((datos[1] == null ? ";" : new StringBuffer(sdf.format((Date)datos[1])).append(";").toString()).getBytes());
        /*
        * Realizamos la llamada al host
        * para consultar los ultimos campos del reporte
        */
        try {
        	// The JDBC connection is passed where the other overload passes the MQ connection; the
        	// output layout is identical. The balance is read before the date is written, so a loan
        	// that fails in sumoSaldos leaves only the catch's two separators.
        	Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq,"C",registro.getInt("PRO_CODIGO"),log);
        	if (hs != null) {
                String fecha = (String)hs.get("fechaVencimiento");
                java.math.BigDecimal saldo = OperacionPrestamo.sumoSaldos(registro.getInt("PRO_CODIGO"),mq,log);
                salida.write(new StringBuffer(fecha != null ? fecha : "").append(";").toString().getBytes());
                SalidaArchivo.escribir(salida,saldo,"$ #,###,##0");
                
            }
            else {
                salida.write(";".getBytes());
                salida.write(";".getBytes());
            }
        }
        catch(Exception e) {
        	log.excepcion(e);
            salida.write(";".getBytes());
            salida.write(";".getBytes());
        }
        salida.write("\r\n".getBytes());		
	}
	
	/**
	 * Obtiene la informacion necesaria para llenar los campos Tiempo Estimado de Terminacion, Fecha de Terminacion de la Obra
	 * y Fecha Ultimo de Avance de Obra
	 * @param proyecto Codigo del proyecto
	 * @param db Objeto de la base de datos
	 * @return Objeto con los resultados
	 * @throws SQLException si ocurre un error en la consulta
	 */
	private Object[] getDatosAvanceObra(int proyecto, ConexionBD db) throws SQLException {
		// All three entries stay null when the project has no visit, and the caller then writes
		// empty fields.
		Object[] resultados = new Object[3];
		Date visita = null;
		int meses = 0;
		// This selects the highest-numbered visit among the project's visits with the largest
		// accumulated direct cost; the project code is bound to all three placeholders.
		String consulta = "SELECT VIS_FECREAL, VIS_TIEESTTERMI from visita " +
						  "where vis_numvis in " +
						  "\t\t\t\t\t\t(select max(v.vis_numvis) from visita v" +
						  "\t\t\t\t\t\t where v.vis_pro_codigo=? and  v.vis_costdiracueje in " +
						  "(select max(vi.vis_costdiracueje) from visita vi" +
						  "\t\t\t\t\t\t where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ps.setInt(2, proyecto);
		ps.setInt(3, proyecto);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			visita = rs.getDate("VIS_FECREAL");
			meses = rs.getInt("VIS_TIEESTTERMI");
			GregorianCalendar gc = (GregorianCalendar)GregorianCalendar.getInstance();
			gc.setTime(visita);
			// The estimated finish date is the visit date plus the estimated months, e.g. a visit
			// on 15/03 with 4 months gives 15/07.
			gc.add(Calendar.MONTH, meses);
			// A negative or zero month count is reported as 0, but the date above still uses the
			// raw value.
			resultados[0] = meses > 0 ? new Integer(meses) : new Integer(0);
			resultados[1] = visita;
			resultados[2] = gc.getTime();
		}
		rs.close();
		ps.close();
		return resultados;
	}

	/**
	 * Obtiene el nombre del usuario o gestor, de la tabla USUARIO
	 * basado en el codigo que se la pasa como parametro
	 * @param codigo codigo del usuario o gestor
	 * @param db conexion a la base de datos
	 * @return nombre del usuario
	 * @throws SQLException si ocurre un error en la consulta
	 */
	private String buscaNombre(String codigo, ConexionBD db) throws SQLException {
		// If no user matches the code, an empty name is written.
		String resultado = "";
		String consulta = "SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setString(1, codigo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getString("USU_NOMBRE");
		}
		rs.close();
		ps.close();
		return resultado;		
	}

	/**
	 * Obtiene el objeto en donde se escribira el archivo
	 * @return objeto donde se escribe el archivo
	 * @throws IOException si ocurre un error al escribir el archivo
	 */
	private FileOutputStream getSalidaArchivo() throws IOException {
		File archivo = null, ruta = null;
		PropiedadesEjb props = new PropiedadesEjb("ReportePolizasProyecto.properties");
		GregorianCalendar fecha = (GregorianCalendar)Calendar.getInstance();
		// The name is day_month_year_ followed by the configured name, without zero padding, e.g.
		// day 5 of month 3 gives "5_3_<year>_...". Calendar months are zero-based, hence the +1.
		String nombreUnico = new StringBuffer(String.valueOf(fecha.get(java.util.Calendar.DAY_OF_MONTH))).append("_").
											append(fecha.get(java.util.Calendar.MONTH) + 1).append("_").append(fecha.get(java.util.Calendar.YEAR)).
											append("_").append(props.getPropiedad("nombreArchivoMensual")).toString();
		if (Sistema.isWindows()) {
			ruta = new File(props.getPropiedad("rutaArchivoWin"));
			// The path is concatenated directly, so the configured directory must end with a
			// separator.
			archivo = new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
		}
		else {
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			archivo = new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
		}
		// A missing directory is created, and a failure to create it aborts with an IOException.
		if(!ruta.exists() && !ruta.mkdirs())
			throw new IOException(new StringBuffer("No se pudo crear directorios: ").append(
					ruta.getAbsolutePath()).toString());
		// A file already generated under the same name that day is deleted and replaced, and an
		// IOException is thrown if it cannot be deleted.
		if(archivo.exists() && !archivo.delete())
			throw new IOException(new StringBuffer("No se pudo borrar el archivo: ").append(
					archivo.getAbsolutePath()).toString());
		return new FileOutputStream(archivo);		
	}
}
