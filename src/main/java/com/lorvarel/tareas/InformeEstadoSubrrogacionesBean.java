/*
 * Builds a monthly semicolon-separated report on the loan subrogation status of housing project
 * units. A scheduler call to process creates the shared database wrapper and starts run on a new
 * thread, so the caller returns before the report is built. run registers the report and executes
 * one SQL query. It then picks either an MQ or a database channel for loan lookups, writes a
 * 24-column header and writes one line per result row through the matching procesaRegistro
 * overload, which calls usuario for manager and officer names. The cbd field is state shared by
 * process, run and every row writer, and run closes it when it finishes.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class InformeEstadoSubrrogacionesBean  implements SessionBean, Runnable{

	static final long serialVersionUID = 3206093459760846163L;
	/**
	 * Stored by the container through setSessionContext; in this class only getSessionContext
	 * reads it.
	 */
	private SessionContext mySessionCtx;
	/**
	 * Assigned in process before the worker thread starts and used by run on that thread, so run
	 * depends on process having set it first; run passes it to each row writer for user-name
	 * lookups and closes it in its finally block.
	 */
	private ConexionBD cbd = null;
	
	/**
	 * Cadena o formato de fecha para parcear datos obtenidos de la base de datos
	 */
	private final String formatoFecha="yyyy-MM-dd";
	/**
	 * Cadena que representa una fecha nula
	 */
	private final String fechaNula="0001-01-01";
	
	
	
	public javax.ejb.SessionContext getSessionContext(){
		return mySessionCtx;
	}
	public void setSessionContext(javax.ejb.SessionContext ctx){
		mySessionCtx = ctx;
	}
	/**
	 * The lifecycle callbacks are empty; connections are opened inside each run rather than held
	 * across activation or passivation.
	 */
	public void ejbCreate()throws CreateException{}
	public void ejbActivate(){}
	public void ejbPassivate(){}
	public void ejbRemove(){}
	/**
	 * Entry point de la tarea
	 */
	public void process(TaskStatus estado)throws NamingException {
		// The field is assigned before start() so the new thread, which runs this same bean
		// instance, sees it; process returns without waiting for the report.
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}
	/**
	 * Genera el informe de estado de subrogaciones
	 */
	public void run(){
		ConexionMQ mq=null;
		// Joins project, builder, city, unit and sales-report tables. The correlated subquery
		// keeps, for each unit, only the infventas row with the highest inf_codigo within that
		// project, so each unit appears once with its latest report. Ordering by pro_sucursal
		// fixes the order of the report lines, and the SQL comments inside the string are ignored
		// by the database.
		String s="select pro_codigo,pro_cons_codigo, cons_nombre, pro_numfideico, pro_nomfidu, " +
				"pro_nombre,  pro_sucursal, usu_pro_gerente as gerente, usu_pro_gestor as gestor," +
				"/*fuerza ventas, */ "+
				"ciudad.ciu_nombre, inm_codigo, inf_numcre, inf_estasol, inf_fecradsol, inf_fecescrit /*inf_fecha, avaluo*/ " +
				", inf_valaprob, inf_fecha,inm_valpagpro, inm_fecpagopro,INM_MATRICULA, PRO_FECFINESTTIT " +
				"from proyecto, constructor, ciudad, inmueble, infventas where " +
				"infventas.inf_pro_codigo=pro_codigo and (INFVENTAS.INF_codigo =  " +
				"(SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2 " +
				" WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and"+
				"\t\tiv2.inf_pro_codigo=pro_codigo))) and pro_cons_codigo=cons_codigo and " +
				"pro_ciu_codigo=ciudad.ciu_codigo  and pro_dep_codigo=ciudad.ciu_dep_codigo " +
				"and inm_pro_codigo=pro_codigo and inf_pro_codigo=pro_codigo  and  inm_codigo=inf_inm_codigo " +
				"order by pro_sucursal"; 
		

		
		Log log=null;
		Connection co=null;
		ConexionDecision decision=null;
		try{			
			log=new Log(this.getClass().getName());
			log.info("Inicia tarea para infomre estado subrogaciones realizados");
		
			/**Obtenemos la fecha del proceso*/
			Timestamp inicio=new Timestamp(new java.util.Date().getTime());
			Timestamp fin=new Timestamp(new java.util.Date().getTime());
			
			// Both calendars start at the current instant, and fecha supplies the month whose
			// bounds are taken.
			Calendar cal=GregorianCalendar.getInstance();
			GregorianCalendar fecha=(GregorianCalendar)Calendar.getInstance();

			// Setting DATE to the month's actual minimum moves to day 1 and keeps the time of day,
			// so inicio becomes the first day of this month at the current clock time.
			cal.set(Calendar.DATE,fecha.getActualMinimum(Calendar.DATE));
			inicio.setTime(cal.getTimeInMillis());
			
			// getActualMaximum gives 28 to 31 depending on the month, for example 30 for a 30-day
			// month, so fin becomes the last day of the current month at the same clock time.
			cal.set(Calendar.DATE,fecha.getActualMaximum(Calendar.DATE));
			fin.setTime(cal.getTimeInMillis());
			
			log.info(new StringBuffer(" la fecha de la tarea ejecutada inicio=").
					append(inicio).append("fin").append(fin).toString());
			
			// Registering the report is best effort: any failure is logged and the file is still
			// generated. It uses the same properties name and -1 argument as the output file
			// opened below.
			try{
				/**Insertar el reporte**/				
				simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombreMensual("RepoInformeEstadoSubrrogaciones.properties",-1),cbd,log);
			}catch(Exception e1){
				log.excepcion(e1);
			}
			
			// The main query runs on the no-commit connection, and getConexionNoCommit is called
			// again just below to give a connection to the factory.
			PreparedStatement sentencia=cbd.getConexionNoCommit().prepareStatement(s);

			ResultSet registros=sentencia.executeQuery();
			co = cbd.getConexionNoCommit();
			FactoryConexion factory = new FactoryConexion();

			// The factory decides the loan lookup channel. When getConnMQ() returns null, rows are
			// enriched through the JDBC connection instead.
			decision=factory.factoryInstaciaConexion(co,log);
			mq = decision.getConnMQ();


			// A failure in the query or the factory throws before this point, so no output file is
			// opened in that case.
			FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("RepoInformeEstadoSubrrogaciones.properties", -1);
			BufferedOutputStream bos = new BufferedOutputStream(salida);
			PrintStream oies = new PrintStream(bos);
	
			// The header is written even when the query returns no rows, so an empty month still
			// produces a file holding the 24 column names.
			agregoNombreColumna(oies);
			
			//Mientras haya registros
			if(!registros.next()){
				log.info("No hay registros para procesar");
			}else{
				do{
					
					//Archivo a generar
					if(decision.getConnMQ() != null){
						procesaRegistro(cbd, registros, oies, mq);
					}else{
						procesaRegistro(cbd, registros, oies, co);
					}
					// Flushing after each row pushes the lines written so far out of the buffer,
					// so they reach the file stream even if a later row aborts the run.
					oies.flush();
				}while(registros.next());
			}
			// Closing the PrintStream also closes the wrapped buffered and file streams, as
			// java.io filter streams do.
			oies.close();
			bos.flush();
			bos.close();
			salida.close();
			registros.close();
			sentencia.close();
			cbd.cerrar();
		}catch(SQLException ex){
			log.excepcion(ex);
		}catch(IOException ex){
			log.excepcion(ex);
		}catch ( Exception ex ) {
			log.excepcion(ex);
		}finally{
			// The finally block releases the database wrapper and the MQ connection on both
			// success and failure. MQ shutdown errors are caught as Throwable so that they cannot
			// escape the thread.
			if(cbd!=null){
				try{
					cbd.cerrar();
				}catch(SQLException ex){
					log.excepcion(ex);
				}
			}
			if(mq!=null) {
				try {
					mq.finalizar();
				}catch(Throwable e) {
					log.excepcion(e);
				}
			}
			log.info("Finaliza informe subrogaciones realizados");
			
		}
	}
	/**
	 * Método que escribe un registro del resulset en el informe
	 * @param conn ConexionBD, conexion a la base de datos
	 * @param registro ResultSet con los registros
	 * @param salida Archivo a generar
	 * @param mq Conexion MQ para consultar el prestamo
	 * @throws IOException
	 * @throws SQLException
	 */
	private void procesaRegistro(ConexionBD conn, ResultSet registro, PrintStream salida,ConexionMQ mq)throws IOException, SQLException, DatosNoEncontradosException, NamingException {	
		
		//Formato de fecha para algunas columnas que lo requieren
		SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha);
		
		// Each field is followed by ';', the last one too, so a line carries 24 separators that
		// match the header. getString is checked for SQL NULL before getInt because getInt reports
		// NULL as 0. Text is encoded with the platform default charset.
		salida.write(((registro.getString("pro_codigo") == null)? "" : new StringBuffer().append(registro.getInt("pro_codigo")).toString()).getBytes());
		salida.write(";".getBytes());
		// pro_cons_codigo is split into three fields: character 0, characters 1 to 15 and
		// character 16. A 17-character value therefore splits into 1, 15 and 1 characters. A
		// shorter non-null value throws StringIndexOutOfBoundsException, which leaves run's loop
		// and ends the report.
		salida.write(((registro.getString("pro_cons_codigo") == null)? "" : new StringBuffer().append(registro.getString("pro_cons_codigo").substring(0,1)).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_cons_codigo") == null)? "" : new StringBuffer().append(registro.getString("pro_cons_codigo").substring(1,16)).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_cons_codigo") == null)? "" : new StringBuffer().append(registro.getString("pro_cons_codigo").substring(16,17)).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("cons_nombre") == null)? "" : registro.getString("cons_nombre")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_numfideico") == null)? "" : registro.getString("pro_numfideico")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_nomfidu") == null)? "" : registro.getString("pro_nomfidu")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_nombre") == null)? "" : registro.getString("pro_nombre")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_sucursal") == null)? "" : registro.getString("pro_sucursal")).getBytes());
		salida.write(";".getBytes());

		// Manager and officer codes are turned into names through usuario, one query per field per
		// row. A null code leaves the field empty, but its separator is still written.
		if(registro.getString("gerente") != null)
			salida.write(usuario(conn, registro.getString("gerente")).getBytes());

		salida.write(";".getBytes());

		if(registro.getString("gestor") != null)
			salida.write(usuario(conn, registro.getString("gestor")).getBytes());

		salida.write(";".getBytes());
		
		//Objeto de servicios
		PrestamoDTO press = new PrestamoDTO();
		
		//Fuerza de Venta y estado
		try{
			// The literal text "null" is treated like a missing loan number and skips the lookup,
			// leaving press as the empty DTO created above.
			press.setNumero(registro.getString("inf_numcre"));
			if(press.getNumero() != null && !press.getNumero().equals("null")){
				press = PrestamoDAO.getPrestamo(mq, press);
				salida.write(press.getFuerzaVentas().getBytes());
			}
			salida.write(";".getBytes());
		}catch(Exception e){
			// Any lookup failure writes the exception message plus ';' in place of the sales-force
			// field, and String.valueOf writes "null" when there is no message. The row keeps its
			// column count and goes on with the next field.
			salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
		}
		
		salida.write(((registro.getString("ciu_nombre") == null)? "" : registro.getString("ciu_nombre")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("inm_codigo") == null)? "" : registro.getString("inm_codigo")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("inf_numcre") == null)? "" : registro.getString("inf_numcre")).getBytes());
		salida.write(";".getBytes());
		if(press != null)
			salida.write(press.getEstadoTexto().getBytes());
		salida.write(";".getBytes());
		
		//Fecha Radicacion
		if(registro.getDate("inf_fecradsol")!=null){
			Date fechaTemp=((java.util.Date)registro.getDate("inf_fecradsol"));
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		//Fecha de Escritura de venta
		if(registro.getDate("inf_fecescrit")!=null){
			Date fechaTemp=((java.util.Date)registro.getDate("inf_fecescrit"));
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		//Fecha de Avaluo
		if(press != null && press.getFechAvaluo() != null)
			salida.write(press.getFechAvaluo().getBytes());
		salida.write(";".getBytes());
		
		//Fecha de estudio de titulos
		if(press != null && press.getFechaHipo() != null)
			salida.write(press.getFechaHipo().getBytes());
		salida.write(";".getBytes());
		
		//Valor aprobado, cero si el campo viene vacio
		salida.write((registro.getLong("inf_valaprob") != 0L ? SalidaArchivo.formatearDinero(registro.getLong("inf_valaprob")) : SalidaArchivo.formatearDinero(0L)).getBytes());
		salida.write(";".getBytes());
		
		//Fecha Resolucion
		if(press != null && press.getFechaAprobacion() != null && press.getFechaAprobacion().trim().length() == 10){
			Date fechaTemp=java.sql.Date.valueOf(press.getFechaAprobacion().trim());
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		//Valor subrogado
		salida.write(SalidaArchivo.formatearDinero(press.getImporteConcedido()).getBytes());
		salida.write(";".getBytes());
		
		//Fecha Subrogacion
		if(press != null && press.getFechaFormalizacion() != null && press.getFechaFormalizacion().trim().length() == 10 && (press.getEstado() == '0' || press.getEstado() == '1')){
			Date fechaTemp=java.sql.Date.valueOf(press.getFechaFormalizacion().trim());
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		
		// Lines end in CRLF whatever the platform, the same as the header line.
		salida.write("\r\n".getBytes());
	}
	
	/**
	 * Método que escribe un registro del resulset en el informe
	 * @param conn ConexionBD, conexion a la base de datos
	 * @param registro ResultSet con los registros
	 * @param salida Archivo a generar
	 * @param mq Conexion a la base de datos para consultar el prestamo
	 * @throws IOException
	 * @throws SQLException
	 */
	private void procesaRegistro(ConexionBD conn, ResultSet registro, PrintStream salida,Connection mq)throws IOException, SQLException, DatosNoEncontradosException,NamingException {	
		
		//Formato de fecha para algunas columnas que lo requieren
		SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha);
		
		// Writes the same 24 fields in the same order as the MQ overload; only the loan lookup
		// differs. A change to the columns has to be made in both overloads and in
		// agregoNombreColumna to keep the rows aligned with the header.
		salida.write(((registro.getString("pro_codigo") == null)? "" : new StringBuffer().append(registro.getInt("pro_codigo")).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_cons_codigo") == null)? "" : new StringBuffer().append(registro.getString("pro_cons_codigo").substring(0,1)).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_cons_codigo") == null)? "" : new StringBuffer().append(registro.getString("pro_cons_codigo").substring(1,16)).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_cons_codigo") == null)? "" : new StringBuffer().append(registro.getString("pro_cons_codigo").substring(16,17)).toString()).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("cons_nombre") == null)? "" : registro.getString("cons_nombre")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_numfideico") == null)? "" : registro.getString("pro_numfideico")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_nomfidu") == null)? "" : registro.getString("pro_nomfidu")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_nombre") == null)? "" : registro.getString("pro_nombre")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("pro_sucursal") == null)? "" : registro.getString("pro_sucursal")).getBytes());
		salida.write(";".getBytes());

		if(registro.getString("gerente") != null)
			salida.write(usuario(conn, registro.getString("gerente")).getBytes());

		salida.write(";".getBytes());

		if(registro.getString("gestor") != null)
			salida.write(usuario(conn, registro.getString("gestor")).getBytes());

		salida.write(";".getBytes());
		
		//Objeto de servicios
		PrestamoDTO press = new PrestamoDTO();
		
		//Fuerza de Venta y estado
		try{
			press.setNumero(registro.getString("inf_numcre"));
			// As in the MQ overload, a null number or the text "null" skips the lookup, and the
			// sales-force field is left empty.
			if(press.getNumero() != null && !press.getNumero().equals("null")){
				press = PrestamoDAO.getPrestamo(mq, press);
				// The database lookup leaves fuerzaVentas null for a number that is not 18 characters.
				if(press.getFuerzaVentas() != null)
					salida.write(press.getFuerzaVentas().getBytes());
			}
			salida.write(";".getBytes());
		}catch(Exception e){
			// The exception message, or "null" when there is none, takes the place of the
			// sales-force field so that the column count is kept.
			salida.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
		}
		
		salida.write(((registro.getString("ciu_nombre") == null)? "" : registro.getString("ciu_nombre")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("inm_codigo") == null)? "" : registro.getString("inm_codigo")).getBytes());
		salida.write(";".getBytes());
		salida.write(((registro.getString("inf_numcre") == null)? "" : registro.getString("inf_numcre")).getBytes());
		salida.write(";".getBytes());
		if(press != null)
			salida.write(press.getEstadoTexto().getBytes());
		salida.write(";".getBytes());
		
		//Fecha Radicacion
		if(registro.getDate("inf_fecradsol")!=null){
			Date fechaTemp=((java.util.Date)registro.getDate("inf_fecradsol"));
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		//Fecha de Escritura de venta
		if(registro.getDate("inf_fecescrit")!=null){
			Date fechaTemp=((java.util.Date)registro.getDate("inf_fecescrit"));
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		//Fecha de Avaluo
		if(press != null && press.getFechAvaluo() != null)
			salida.write(press.getFechAvaluo().getBytes());
		salida.write(";".getBytes());
		
		//Fecha de estudio de titulos
		if(press != null && press.getFechaHipo() != null)
			salida.write(press.getFechaHipo().getBytes());
		salida.write(";".getBytes());
		
		//Valor aprobado, cero si el campo viene vacio
		salida.write((registro.getLong("inf_valaprob") != 0L ? SalidaArchivo.formatearDinero(registro.getLong("inf_valaprob")) : SalidaArchivo.formatearDinero(0L)).getBytes());
		salida.write(";".getBytes());
		
		//Fecha Resolucion
		if(press != null && press.getFechaAprobacion() != null && press.getFechaAprobacion().trim().length() == 10){
			Date fechaTemp=java.sql.Date.valueOf(press.getFechaAprobacion().trim());
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		//Valor subrogado
		salida.write(SalidaArchivo.formatearDinero(press.getImporteConcedido()).getBytes());
		salida.write(";".getBytes());
		
		//Fecha Subrogacion
		if(press != null && press.getFechaFormalizacion() != null && press.getFechaFormalizacion().trim().length() == 10 && (press.getEstado() == '0' || press.getEstado() == '1')){
			Date fechaTemp=java.sql.Date.valueOf(press.getFechaFormalizacion().trim());
			String fecha=sdf.format(fechaTemp);
			if(!fecha.equals(fechaNula))
				salida.write(fecha.getBytes());
		}
		salida.write(";".getBytes());
		
		
		salida.write("\r\n".getBytes());
	}
	
	/**
	 * Genera la primera línea del informe
	 * @param salida Archivo donde colocar los nombres de columna
	 * @throws IOException
	 */
	private void agregoNombreColumna(PrintStream salida)throws IOException{
		// The 24 names must stay in the order procesaRegistro writes its fields.
		String [] columnas={"Codigo Proyecto","Tipo de Identificacion","Numero de Identificacion","Codigo de Identificacion","Nombre Cliente",
		"No. Fideicomiso","Nombre Fiduciaria","Nombre Proyecto","Sucursal","Gerente",
		"Gestor","Asesor Fuerza de Ventas Externa","Ciudad Proyecto","Llave","Numero de credito individual",
		"Estado solicitud","Fecha radicacion solicitud","Fecha escritura de venta","Fecha avaluo","Fecha estudio de titulos",
		"Valor Aprobado ","Fecha resolucion","Valor Subrogado","Fecha Subrogacion"};
		
		// Each name is followed by ';', and the line ends in CRLF, exactly like the data rows.
		for(int i=0;i<columnas.length;i++){
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
		
	}
	
	/**
	 * Returns USU_NOMBRE for the given user code (an empty string when the code has no USUARIO
	 * row), using conn.getConexion() rather than the
	 * no-commit connection used for the main query. Any SQLException propagates to run() and ends
	 * the report.
	 */
	private String usuario(ConexionBD conn, String usr) throws SQLException {
		String nombre = null;
		String sentencia = "SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
		// The catch only rethrows, so the SQLException reaches procesaRegistro unchanged and from
		// there ends the run.
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setString(1, usr);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				ps.close();
				return "";
			}
			// Only the first matching row is read, so a code that appears more than once returns
			// whichever name the database yields first.
			nombre = rs.getString("USU_NOMBRE");
			rs.close();
			ps.close();
			return nombre;
		} catch (SQLException ex) {
			throw ex;
		}
	}
}
