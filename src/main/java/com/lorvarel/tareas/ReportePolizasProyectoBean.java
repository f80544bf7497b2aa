/*
 * Builds a semicolon-separated report of insurance policies per construction project, on a
 * background thread. process creates the shared database connection and starts run, which records
 * the report, queries the policies and writes one line per row. Each line is filled by a
 * procesaRegistro overload: query columns first, then last-visit progress data from
 * getDatosAvanceObra, then loan maturity and balance from OperacionPrestamo. The overload is
 * picked by whether the connection factory returned a message-queue connection or a plain database
 * connection. Both connections are released at the end of run.
 */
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
 * Acts as the session bean and as the Runnable that process hands to a new thread, so run works on
 * the instance's db field.
 */
public class ReportePolizasProyectoBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	// Conexión para todos los métodos
	private ConexionBD db = null;

	// Getter
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	// Setter
	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	/**
	 * The lifecycle callbacks are empty, so all setup happens in process and all cleanup at the
	 * end of run.
	 */
	public void ejbCreate() throws CreateException { }

	public void ejbActivate() { }

	public void ejbPassivate() { }

	public void ejbRemove() { }

	/**
	 * Método que se ejecuta cada vez que se invoca el proceso
	 */
	public void run() {
		// The joins in the WHERE clause act as inner joins, so a policy is reported only if its
		// project, city, builder, insurer and guarantee all match. A project with several policies
		// gives one row per policy. Accumulated progress adds the two percentage columns, so 30
		// plus 15 reports as 45.
		String consulta="SELECT " +
				"PRO_SUCURSAL, " +
				"USU_PRO_GESTOR, " +
				"USU_PRO_GERENTE," +
				"CIU_NOMBRE," +
				"PRO_CODIGO, " +
				"CONS_NOMBRE, " +
				"PRO_NUMFIDEICO, " +
				"PRO_NOMFIDU," +
				"PRO_NOMBRE," +
				"POL_TIPPOLIZA, " +
				"POL_NUMERO, " +
				"ASE_NOMBRE, " +
				"POL_VALASEGU, " +
				"POL_PRIMA," +
				"POL_FECINIVIG, " +
				"POL_FECFINVIG, " +
				"POL_GAR_NUMERO, " +
				"GAR_IMPORTE," +
				"PRO_COSTDIRPRESU, " +
				"(PRO_X100AVAOBRA+ PRO_X100AVAOBRINI) \"PRO_X100AVAOBRAACU\" " +
				"FROM PROYECTO, CIUDAD, CONSTRUCTOR, POLIZA, ASEGURADORA, GARANTIA " +
				"WHERE CIUDAD.CIU_DEP_CODIGO =  PRO_DEP_CODIGO AND CIU_CODIGO = PRO_CIU_CODIGO " +
				"AND CONS_CODIGO = PRO_CONS_CODIGO AND POL_PRO_CODIGO = PRO_CODIGO " +
				"AND ASE_CODIGO = POL_ASE_CODIGO AND GAR_PRO_CODIGO = PRO_CODIGO " +
				"AND GAR_NUMERO = POL_GAR_NUMERO " +
				"ORDER BY PRO_SUCURSAL";
		// The same properties name and index 0 are passed both when the report is registered and
		// when the weekly output stream is opened.
		String propiedades = "ReportePolizasProyecto.properties";
		Log log = null;
		ConexionMQ mq=null;
		ConexionDecision decision= null;

		try {
			// Log
			log = new Log(this.getClass().getName());
			log.info("Inicia reporte Polizas Proyecto");


			// Actualiza e inserta el reporte
			try {
				// A failure to register the report is only logged, and the file is still produced.
				simuladorFuncionesHost.insertoReporte("2", SalidaArchivo.getSalidaNombreSemanal(propiedades, 0), db, log);
			}catch(Exception e){
				log.excepcion(e);
			}


			// Consulta de la DB
			Connection co = db.getConexionNoCommit();
			Statement st = co.createStatement();
			// This connection is also handed to the factory below, so it must stay open while the
			// rows are processed.
			ResultSet rs = st.executeQuery(consulta);

			// Crea el FileOutputStream, respectivo
			FileOutputStream salidapp = SalidaArchivo.getSalidaArchivoSemanal(propiedades, 0);


				// Valida si hay algún dato a procesar
				if(rs.next()){

					// The factory and its connection choice are created only when the query
					// returns at least one row. mq keeps the queue connection so the finally block
					// can shut it down.
					FactoryConexion factory=new FactoryConexion();
					decision=factory.factoryInstaciaConexion(co, log);
					mq=decision.getConnMQ();

					// Encabezados del archivo
					salidapp.write((new StringBuffer().
							append("Sucursal").append(";").
							append("Gestor").append(";").
							append("Gerente").append(";").
							append("Ciudad Proyecto").append(";").
							append("Codigo Proyecto").append(";").
							append("Nombre Cliente").append(";").
							append("No. Fideicomiso").append(";").
							append("Nombre Fiduciaria").append(";").
							append("Nombre Proyecto").append(";").
							append("Tipo de Poliza").append(";").
							append("No. de Poliza").append(";").
							append("Entidad Aseguradora").append(";").
							append("Valor Asegurado").append(";").
							append("Valor Prima").append(";").
							append("Fecha Inicio Vigencia").append(";").
							append("Fecha Vencimiento").append(";").
							append("Numero Garantia Altamira").append(";").
							append("Valor Garantia").append(";").
							append("Costos Directos Proyecto").append(";").
							append("%Avance Acumulado").append(";").
							append("Tiempo Estimado de Terminacion").append(";").
							append("Fecha de Terminacion de la Obra").append(";").
							append("Fecha Ultimo Avance de Obra").append(";").
							append("Fecha de Vencimiento Final").append(";").
							append("Saldo Total").append(";").
							append(System.getProperty("line.separator"))).toString().getBytes());
					
					// A do-while is used because the rs.next() in the if has already moved to the
					// first row. Testing again before processing would skip that row.
					do{
						//procesa los registros de acuerdo con las instancias
						if(decision.getConnMQ()!=null){
							//procesa con mainframe activo
							procesaRegistro(salidapp, rs , db, decision.getConnMQ(), log);
						}else{
							//procesa sin mainframe
							procesaRegistro(salidapp, rs , db, decision.getConn(), log);
						}
						
					}while(rs.next());
				} // Fin if(rs.next()

				// Cierre del archivo
				salidapp.close();
				
		} catch (Exception e) {
			log.excepcion(e);
		} finally {
			try { 
				// The queue connection is finalized only if the factory supplied one, and db is
				// closed after it. Any Throwable here is swallowed so the closing log line is
				// still written.
				if(mq!=null){
					mq.finalizar();
				}
				db.cerrar();
			} catch (Throwable t) { } 
			finally{
				// Log
				log.info("Fin reporte Polizas Proyecto");	
				
			}
		}
	}// Fin del método run


	/**
	 * Returns as soon as the thread starts. The run itself happens on that thread.
	 */
	public void process( TaskStatus statusOfLastExecution ) throws NamingException {

		// Every call replaces the db field with a new connection, which run and the helper methods
		// then read.
		db = new ConexionBD();

		// Crea la tarea y ejecuta el Thread
		Thread t = new Thread(this);
		t.start();
	}// Fin del métdo process


	/**
	 * Método utilizado para procesar la información de un registro en el resultSet
	 * @param registro
	 * @throws SQLException
	 */
	private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db, Connection mq, Log log) throws MQException, ServiceException, Exception {

		// hs receives the loan summary returned by sumarDesembolsado.
		Hashtable hs=null;
		SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");

		// These writes follow the column order of the header in run, up to the accumulated
		// progress column. A change here needs the same change to the header and to the other
		// overload.
		SalidaArchivo.escribir(salida, registro.getInt("PRO_SUCURSAL"));
		// Each row runs two name lookups, one for the manager column and one for the supervisor
		// column. An unknown code prints as an empty string.
		SalidaArchivo.escribir(salida, buscaNombre(registro.getString("USU_PRO_GESTOR"), db));
		SalidaArchivo.escribir(salida, buscaNombre(registro.getString("USU_PRO_GERENTE"), db));
		SalidaArchivo.escribir(salida, registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salida, registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("POL_TIPPOLIZA"));
		SalidaArchivo.escribir(salida, registro.getString("POL_NUMERO"));
		SalidaArchivo.escribir(salida, registro.getString("ASE_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getBigDecimal("POL_VALASEGU"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getBigDecimal("POL_PRIMA"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getDate("POL_FECINIVIG"));
		SalidaArchivo.escribir(salida, registro.getDate("POL_FECFINVIG"));
		SalidaArchivo.escribir(salida, registro.getString("POL_GAR_NUMERO"));
		SalidaArchivo.escribir(salida, registro.getBigDecimal("GAR_IMPORTE"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getBigDecimal("PRO_COSTDIRPRESU"), "$ #,##0");
		// Stored values are percentage points. Dividing by 100 feeds the percent pattern a
		// fraction, so 45.5 becomes 0.455 and prints as 45.50%.
		SalidaArchivo.escribir(salida, registro.getDouble("PRO_X100AVAOBRAACU") / 100, "##0.00%");
		//obtengo informacion de avance de obra
		Object []avanceObra=getDatosAvanceObra(registro.getInt("PRO_CODIGO"), db);
		// Writes the estimated months, the projected completion date and the last visit date,
		// matching the three header columns before the maturity date. A null entry, which happens
		// when the project has no visit, writes only the separator to keep the columns aligned.
		salida.write((avanceObra[0]==null)?";".getBytes():new StringBuffer().append((Integer)avanceObra[0]).append(";").toString().getBytes());
		salida.write((avanceObra[2]==null)?";".getBytes():new StringBuffer(String.valueOf(sdf.format(avanceObra[2]))).append(";").toString().getBytes());
		salida.write((avanceObra[1]==null)?";".getBytes():new StringBuffer(String.valueOf(sdf.format(avanceObra[1]))).append(";").toString().getBytes());
		//obtengo saldo de los prestamos
		//procesamiento de datos
		try{
			// The null and exception branches both write two separators, so the maturity date and
			// balance columns stay aligned with the header. The balance is read before the date is
			// written, so a loan that fails in sumoSaldos leaves only the catch's two separators.
			hs=OperacionPrestamo.sumarDesembolsado(mq,"C",registro.getInt("PRO_CODIGO"), log);
			if(hs!=null){
				// fechaVencimiento is written as the text the summary holds. If the key is absent,
				// the column is left empty.
				String fecha=(String)hs.get("fechaVencimiento");
				java.math.BigDecimal saldo=OperacionPrestamo.sumoSaldos(registro.getInt("PRO_CODIGO"), mq, log);
				salida.write(new StringBuffer(String.valueOf((fecha!=null)?fecha:"")).append(";").toString().getBytes());
				SalidaArchivo.escribir(salida, saldo, "$ #,###,##0");
			}else{
				salida.write(";".getBytes());
				salida.write(";".getBytes());
			}
		}catch(Exception e){
			log.excepcion(e);
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}

		//fin de datos
		salida.write((new StringBuffer().append("\r\n")).toString().getBytes());
	}

	/**
	 * Método utilizado para procesar la información de un registro en el resultSet
	 * @param registro
	 * @throws SQLException
	 */
	private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db, ConexionMQ mq, Log log) throws MQException, ServiceException, Exception {

		// hs receives the loan summary returned by sumarDesembolsado.
		Hashtable hs=null;
		SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");

		// Same columns and order as the overload above. Only the connection type passed to
		// OperacionPrestamo differs.
		SalidaArchivo.escribir(salida, registro.getInt("PRO_SUCURSAL"));
		SalidaArchivo.escribir(salida, buscaNombre(registro.getString("USU_PRO_GESTOR"), db));
		SalidaArchivo.escribir(salida, buscaNombre(registro.getString("USU_PRO_GERENTE"), db));
		SalidaArchivo.escribir(salida, registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salida, registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salida, registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getString("POL_TIPPOLIZA"));
		SalidaArchivo.escribir(salida, registro.getString("POL_NUMERO"));
		SalidaArchivo.escribir(salida, registro.getString("ASE_NOMBRE"));
		SalidaArchivo.escribir(salida, registro.getBigDecimal("POL_VALASEGU"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getBigDecimal("POL_PRIMA"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getDate("POL_FECINIVIG"));
		SalidaArchivo.escribir(salida, registro.getDate("POL_FECFINVIG"));
		SalidaArchivo.escribir(salida, registro.getString("POL_GAR_NUMERO"));
		SalidaArchivo.escribir(salida, registro.getBigDecimal("GAR_IMPORTE"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getBigDecimal("PRO_COSTDIRPRESU"), "$ #,##0");
		SalidaArchivo.escribir(salida, registro.getDouble("PRO_X100AVAOBRAACU") / 100, "##0.00%");
		//obtengo informacion de avance de obra
		Object []avanceObra=getDatosAvanceObra(registro.getInt("PRO_CODIGO"), db);
		// As in the other overload, the output order is months, then projected completion date,
		// then last visit date. A null entry writes only the separator.
		salida.write((avanceObra[0]==null)?";".getBytes():new StringBuffer().append((Integer)avanceObra[0]).append(";").toString().getBytes());
		salida.write((avanceObra[2]==null)?";".getBytes():new StringBuffer(String.valueOf(sdf.format(avanceObra[2]))).append(";").toString().getBytes());
		salida.write((avanceObra[1]==null)?";".getBytes():new StringBuffer(String.valueOf(sdf.format(avanceObra[1]))).append(";").toString().getBytes());
		//obtengo saldo de los prestamos
		//procesamiento de datos
		try{
			// A null summary, or any exception, writes two bare separators for the maturity date
			// and balance columns.
			hs=OperacionPrestamo.sumarDesembolsado(mq,"C",registro.getInt("PRO_CODIGO"), log);
			if(hs!=null){
				String fecha=(String)hs.get("fechaVencimiento");
				// Here the date is written before sumoSaldos is called.
				salida.write(new StringBuffer(String.valueOf((fecha!=null)?fecha:"")).append(";").toString().getBytes());
				SalidaArchivo.escribir(salida, OperacionPrestamo.sumoSaldos(registro.getInt("PRO_CODIGO"), mq, log), "$ #,###,##0");
			}else{
				salida.write(";".getBytes());
				salida.write(";".getBytes());
			}
		}catch(Exception e){
			log.excepcion(e);
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		//fin de datos
		salida.write((new StringBuffer().append("\r\n")).toString().getBytes());
	}
	
	//obtengo datos de avance de obra
	private Object[] getDatosAvanceObra(int proyecto, ConexionBD db) throws SQLException{
		// Slot 0 holds the months, slot 1 the visit date and slot 2 the projected completion date.
		// All three stay null when the project has no matching visit.
		Object []resultados=new Object[3];
		//datos de inicializacion
		Date dVisita=null;
		int meses=0;
		// Among the project's visits, the inner queries find those with the highest accumulated
		// direct cost, then take the highest visit number among them. The outer query returns that
		// visit's real date and estimated months to completion. All three placeholders receive the
		// same project code.
		String consulta="SELECT VIS_FECREAL, VIS_TIEESTTERMI from visita where vis_numvis in " +
						"\t\t\t\t\t\t(select max(v.vis_numvis) from visita v" +
						"\t\t\t\t\t\t where v.vis_pro_codigo=? and  v.vis_costdiracueje in (select max(vi.vis_costdiracueje) from visita vi" +
						"\t\t\t\t\t\t where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";
		//ejecucion
		PreparedStatement ps=db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ps.setInt(2, proyecto);
		ps.setInt(3, proyecto);
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			dVisita=rs.getDate("VIS_FECREAL");
			// getInt gives 0 when the column is NULL, so a missing estimate adds no months.
			meses=rs.getInt("VIS_TIEESTTERMI");
			//obtencion fecha de finalizacion
			GregorianCalendar gc=(GregorianCalendar)GregorianCalendar.getInstance();
			gc.setTime(dVisita);
			gc.add(Calendar.MONTH, meses);
			// A value of 0 or less is stored as 0, but the date above still added the raw value,
			// so negative months move the date back.
			resultados[0]=(meses>0)? new Integer(meses):new Integer(0);
			resultados[1]=dVisita;
			resultados[2]=gc.getTime();
		}
		//finalizo recursos
		rs.close();
		ps.close();
		
		return resultados;
	}

	/**
	 * Método para buscar el nombre de un usuario según el gestor y gerente
	 * @param codigo
	 * @return
	 * @throws SQLException
	 */
	private String buscaNombre(String codigo, ConexionBD db) throws SQLException {
		// Stays empty when no user matches the code, so the report shows a blank name.
		String resultado = "";

		String consulta = "SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";

		// One prepared statement is opened and closed per call.
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setString(1, codigo);

		ResultSet rs = ps.executeQuery();

		if( rs.next() ) {
			resultado = rs.getString("USU_NOMBRE");
		}

		rs.close();
		ps.close();

		return resultado;
	}


	/**
	 * Método que devuelve el archivo en el cual se va a escribir la información
	 * @return
	 * @throws IOException
	 */
	private FileOutputStream getSalidaArchivo() throws IOException {
		FileOutputStream fos = null;
		File archivo = null;
		File ruta = null;

		// Reads the folder and base name from the same properties file that run uses.
		PropiedadesEjb props = new PropiedadesEjb("ReportePolizasProyecto.properties");
		// Uses the current date for the file name prefix.
		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();

		// The name is day_month_year_ plus the configured base name, with no zero padding. Month
		// gets plus one because Calendar months start at zero, so the fifth of the third month
		// gives a 5_3_ prefix.
		String nombreUnico = new StringBuffer("").append(fecha.get(Calendar.DAY_OF_MONTH)).append("_").append(fecha.get(Calendar.MONTH) + 1).append("_").append(fecha.get(Calendar.YEAR)).append("_").append(props.getPropiedad("nombreArchivo")).toString();

		// Identifica el SO windows o linux
		if(Sistema.isWindows()) {
			// The folder path and file name are joined with a plain concatenation, so the
			// configured path must end with a separator.
			ruta = new File(props.getPropiedad("rutaArchivoWin") );
			archivo = new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
		} else {
			// The non-Windows branch reads the Unix path property and joins it the same way.
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			archivo = new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
		}

		// Si el directorio no existe se crea
		if(!ruta.exists()) {
			// A missing folder is created with its parents, and failure to create it aborts with
			// an IOException.
			if( !ruta.mkdirs() )
				throw new IOException( new StringBuffer("No se pudo crear directorios: ").append(ruta.getAbsolutePath()).toString() );
		}

		// Si el archivo ya existe se borra
		if( archivo.exists() ) {
			// An existing file of the same name is deleted first, so it is replaced, not appended
			// to. A failed delete throws an IOException.
			if( !archivo.delete() )
				throw new IOException( new StringBuffer("No se pudo borrar el archivo: ").append(archivo.getAbsolutePath()).toString() );
		}

		// The caller owns the returned stream and must close it.
		fos = new FileOutputStream(archivo);

		return fos;
	}

}//Fin de la clase
