/*
 * Produces a semicolon-separated report listing each property with its latest sales record, one
 * line per property, in a file whose name is derived from InformeCuadroProrratas.properties. A
 * scheduler call to process stores a new database helper in cbd and starts run on a new thread, so
 * process returns before the report is written, and run depends on cbd having been set first. run
 * registers the report, executes one query, writes a header with agregoNombreColumna, then writes
 * one line per result row with procesaRegistro, which turns the request state code into text
 * through devolverEstado. Errors are logged rather than thrown.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Bean de sesión que genera el informe cuadro prorratas.
 */
public class InformeCuadroProrratasBean implements SessionBean, Runnable  
 {
  static final long serialVersionUID = 3206093459760846163L;

  private SessionContext mySessionCtx;

  public SessionContext getSessionContext()
  {
    return mySessionCtx;
  }

  public void setSessionContext(SessionContext ctx)
  {
    mySessionCtx = ctx;
  }
  
  /**
	 * Método invocado para inicializar la instancia.
	 * @exception CreateException Ocurre si existe algún fallo en el proceso de creación.
	 */

  public void ejbCreate() throws CreateException {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }
  /**
	 * Método invocado para destruir la instancia.
	 */
  public void ejbRemove() {
  }
	
	/**
	 * Shared between process, which assigns it, and run on the worker thread, which uses it for
	 * report registration and for the connection; it stays null until process is called.
	 */
	private ConexionBD cbd = null;
	/**
	*    Este método es parte de la interfaz  Runnable. Consulta los inmuebles con su última información
	*    de ventas y escribe cada registro en el archivo de salida mediante procesaRegistro.
	*
	*/
	public void run()
	{
		

		
		// The (+) outer join keeps projects that have no matching manager user, and the correlated
		// subquery keeps only the infventas row with the highest inf_codigo for each property and
		// project, so each property appears once with its latest sales data. procesaRegistro reads
		// columns by position, so inm_area is 21 and INM_PAGPRORRA is 22; USU_NOMBRE (23) only
		// drives the ordering by manager, project and property.
		String sql = "SELECT inf_pro_codigo,   " +
					"pro_nombre,   " +
					"inf_inm_codigo,   " +
					"inf_valorco,   " +
					"INM_VALPRORRA,   " +
					"INM_X100VALCOM,   " +
					"INM_VALPAGPRO,   " +
					"INM_PENPAGPRO,   " +
					"inm_liberado,   " +
					"inm_fecpagopro,   " +
					"inf_estadoven,   " +
					"inf_entidad,   " +
					"inf_valcredito,   " +
					"inf_fecescrit,   " +
					"inf_numcre,   " +
					"inf_valaprob,   " +
					"inf_fecradsol,   " +
					"inf_estasol,   " +
					"inf_fecdesem,   " +
					"pro_certhab,   " +
					"inm_area,   " +
					"INM_PAGPRORRA,   " +
					"USU_NOMBRE " +
					"FROM proyecto,   " +
					"usuario,   " +
					"inmueble,   " +
					"infventas " +
					"WHERE proyecto.usu_pro_gerente=usuario.USU_CODIGO(+) " +
					"AND inm_codigo                =inf_inm_codigo " +
					"AND inm_pro_codigo            =pro_codigo " +
					"AND inf_pro_codigo            =pro_codigo " +
					"AND (INFVENTAS.INF_codigo     =   (SELECT MAX (iv2.inf_codigo)   " +
					"FROM INFVENTAS IV2   " +
					"WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO   " +
					"AND iv2.inf_pro_codigo    =pro_codigo)   " +
					")) " +
					"ORDER BY USU_NOMBRE,   " +
					"pro_codigo,   " +
					"inf_inm_codigo";
		
		Log log = null;
		Connection conn = null;
		try
		{
			log = new Log(this.getClass().getName());
			log.info("Inicia tarea para informe cuadro prorratas");
			Timestamp inicio = new Timestamp(new java.util.Date().getTime());
			Timestamp fin = new Timestamp(new java.util.Date().getTime());
			// inicio and fin become the first and last day of the current month and are only
			// logged; a run in a 30-day month gives day 1 and day 30, both at the current time of
			// day.
			Calendar cal = GregorianCalendar.getInstance();
			GregorianCalendar fecha = (GregorianCalendar)Calendar.getInstance();
			
			cal.set(Calendar.DAY_OF_MONTH,fecha.getActualMinimum(Calendar.DAY_OF_MONTH));
			inicio.setTime(cal.getTimeInMillis());
			
			cal.set(Calendar.DAY_OF_MONTH,fecha.getActualMaximum(Calendar.DAY_OF_MONTH));
			fin.setTime(cal.getTimeInMillis());
			
			log.info(new StringBuffer(" la fecha de la tarea ejecutada inicio=").append(inicio)
				.append("fin").append(fin).toString());
			// Registration has its own catch, so any failure there is logged and the export still
			// runs; it receives "1", the output name for index 1 and the shared helper.
			try {
				com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombre(archivoProperties, 1),cbd,log);
			}catch(Exception e) {
				log.excepcion(e);
			}
			
			// The connection comes from the helper set by process; it is rolled back if a
			// SQLException occurs and is closed in finally if it is still open.
			conn 		 = cbd.getConexionNoCommit();			
			PreparedStatement sentencia = conn.prepareStatement(sql);			
			ResultSet registros = sentencia.executeQuery();
			 
			// The file stream, buffer and PrintStream are chained. The header is written and
			// flushed before any rows, so an empty result still leaves a file holding only the
			// header line.
			java.io.FileOutputStream salida = SalidaArchivo.getSalidaArchivo(this.archivoProperties,1);			
			java.io.BufferedOutputStream bos  = new java.io.BufferedOutputStream(salida);
			java.io.PrintStream oicp = new java.io.PrintStream(bos);
			agregoNombreColumna(oicp);
			oicp.flush();
			// Reading the first row once separates an empty result, which is only logged, from a
			// non-empty one, whose rows are written and flushed one at a time in query order.
			if (registros.next())
			{
			  do
			  {
			      procesaRegistro(cbd, registros, oicp);
			      oicp.flush();
			  }
			  while (registros.next());
			  salida.close();
			}
			else
			{
				log.info("No hay registros para procesar cuadro prorratas");
			}
			// Closing the PrintStream also flushes and closes the buffered stream and the file
			// stream beneath it.
			oicp.close();
			bos.flush();
			bos.close();
			
			registros.close();
			sentencia.close();

			conn.close();
		}
		catch (SQLException ex)
		{
			log.excepcion(ex);
			try
			{
			  // A failed rollback is caught separately, so the first error stays logged and
			  // finally still runs.
			  conn.rollback();
			}
			catch (SQLException ex2)
			{
			  log.excepcion(ex2);
			}
		}
		catch (IOException ex)
		{
		  log.excepcion(ex);
		}
		finally
		{
			// Se cierra la conexión a la base de datos si está abierta.
			if (conn != null)
			{
				try
				{					
					// An open connection can only remain here on paths that left the try before
					// the close at its end.
					if (!conn.isClosed()) 
						conn.close();
				}
				catch (SQLException ex)
				{
					log.excepcion(ex);
				}
			}
			
			log.info("Finaliza informe cuadro prorratas");
		}
	}
	
 	/**
	* Crea la conexión a la base de datos y ejecuta el método run en un hilo nuevo.
	* @param estado estado de la tarea programada.
	*/
	public void process(TaskStatus estado) throws NamingException
	{
		
		cbd = new ConexionBD();
		Thread t =new Thread(this);
		t.start();
		
	}  
	
	/**
	* Escribe en la salida un registro del informe, con los campos separados por punto y coma.
	*/   
	private void procesaRegistro(ConexionBD conn, ResultSet registro, java.io.PrintStream salida) throws IOException, SQLException
	{		
		// Writes 22 fields in header order, each followed by a semicolon including the last.
		// Indexes follow the query's column list, so area comes from column 21 even though it is
		// written fourth. Amounts go through formatearDinero and decimals through
		// formatearDecimal.
		SimpleDateFormat sdf         = new SimpleDateFormat("yyyy-MM-dd");
		salida.write(new StringBuffer().append(registro.getInt(1)).toString().getBytes());//codigo del proyecto
		salida.write(";".getBytes());
		salida.write((registro.getString(2)!=null?registro.getString(2):"").getBytes());	   
		salida.write(";".getBytes());
		salida.write((registro.getString(3)!=null?registro.getString(3):"").getBytes());	//llave 	   
		salida.write(";".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDecimal(registro.getDouble(21)).getBytes());//area	   
		salida.write(";".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDinero(registro.getLong(4)).getBytes());//valor comercial de venta	   
		salida.write(";".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDinero(registro.getBigDecimal(5)).getBytes());//valor prorrata	   
		salida.write(";".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDecimal(registro.getDouble(6)).getBytes());//porcentaje maximo valor comercial	   
		salida.write("% ;".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDinero(registro.getBigDecimal(7)).getBytes());//pago prorrata	   
		salida.write(";".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDinero(registro.getLong(8)).getBytes());//monto pendiente prorrata
		salida.write(";".getBytes());
		salida.write((registro.getString(22)!=null?registro.getString(22):"").getBytes());//indicador pago prorrata
		salida.write(";".getBytes());
		// Zero prints No and any other value prints Si; a SQL NULL reads as 0 through getInt, so
		// it also prints No.
		if(registro.getInt(9)==0)
			salida.write("No".getBytes());
		else
			salida.write("Si".getBytes());//indicador liberacion inmueble
		salida.write(";".getBytes());		
		if(registro.getDate(10)!=null)
			salida.write(sdf.format(registro.getDate(10)).getBytes());//fecha compromiso pago prorrata
		salida.write(";".getBytes());
		// String.valueOf writes a null sale state as the text null, while a null entity writes
		// only the separator; these two fields and the credit value append their own semicolons.
		salida.write(new StringBuffer(String.valueOf(registro.getString(11))).append(";").toString().getBytes());//estado de venta	
		salida.write((registro.getString(12)!=null?new StringBuffer(String.valueOf(registro.getString(12))).append(";").toString():";").getBytes());//entidad
		salida.write(new StringBuffer(String.valueOf(com.lorvarel.utilidades.SalidaArchivo.formatearDinero(registro.getLong(13)))).append(";").toString().getBytes());//valor credito		
		if(registro.getDate(14)!=null)
			salida.write(sdf.format(registro.getDate(14)).getBytes());//fecha escritura de venta	
		salida.write(";".getBytes());
		salida.write((registro.getString(15)!=null?registro.getString(15):"").getBytes());//numero de credito individual
		salida.write(";".getBytes());
		salida.write(com.lorvarel.utilidades.SalidaArchivo.formatearDinero(registro.getLong(16)).getBytes());//valor aprobado
		salida.write(";".getBytes());
		// A request date that is null or equal to 0001-01-01 leaves the field empty; the
		// disbursement date in column 19 follows the same rule.
		if(registro.getDate(17) != null)
			if(! registro.getDate(17).equals(java.sql.Date.valueOf("0001-01-01")))
				salida.write(sdf.format(registro.getDate(17)).getBytes());//fecha radicacion solicitud
		salida.write(";".getBytes());
		// The null check comes first because devolverEstado calls equals on its argument.
		salida.write((registro.getString(18)!=null?devolverEstado(registro.getString(18)):"").getBytes());//estado solicitud
		salida.write(";".getBytes());
		if(registro.getDate(19) != null)
			if(! registro.getDate(19).equals(java.sql.Date.valueOf("0001-01-01")))
				salida.write(sdf.format(registro.getDate(19)).getBytes());//fecha desembolso solicitud
		salida.write(";".getBytes());
		if(registro.getInt(20)==0)
			salida.write("No".getBytes());
		else
			salida.write("Si".getBytes());//habitabilidad
		salida.write(";".getBytes());		
		
		com.lorvarel.utilidades.SalidaArchivo.saltoLinea(salida);
	}

	

	
	private void agregoNombreColumna(java.io.PrintStream salida)
		throws IOException
	{
		
			// The names match procesaRegistro's field order; each is followed by a semicolon and
			// the line ends with CRLF.
			String[] columnas ={"Codigo Proyecto","Nombre Proyecto","Llave","Area","Valor Comercial de Venta","Valor Prorrata",
								"Porcentaje maximo Valor comercial","Pago Prorrata","Monto pendiente prorrata","Indicador Pago Prorrata",
								"Indicador Liberacion del inmueble","Fecha compromiso pago prorrata","Estado de Venta","Entidad",
								"Valor credito","Fecha escritura de venta","Numero de credito individual","Valor Aprobado",
								"Fecha radicacion solicitud","Estado solicitud","Fecha desembolso solicitud","Habitabilidad"};
			
		   
			for (int i=0;i<columnas.length;i++)
			{
				salida.write(columnas[i].getBytes());
				salida.write(";".getBytes());
			}
			salida.write("\r\n".getBytes());
	}


	/**
	 * Método Estático.. Devuelve la Descripcion del estado de la Solicitud.
	 * @param dato Estado de la solicitud
	 * @return Descripcion del estado de la solicitud.
	 */
	public static String devolverEstado(String dato)
	{
	    // Matches the code exactly: "3" gives BLOQUEO ADMINISTRATIVO, and "A" gives text with a
	    // leading space. An unlisted code such as "6", or a different case such as "a", gives the
	    // empty string. dato must not be null.
	    String estado = "";
	    if(dato.equals("0"))
	        estado = "ACTIVO";
            else if(dato.equals("1"))
		     estado = "CANCELADO";
                 else if(dato.equals("2"))
                      estado = "BLOQUEO JUDICIAL";
                   else if(dato.equals("3"))
                         estado = "BLOQUEO ADMINISTRATIVO";
                      else if(dato.equals("4"))
                           estado = "MIBOR MARCO ACTIVO";
                       else if(dato.equals("5"))
                           estado = "MIBOR RETROCEDIDO";
                       else if(dato.equals("7"))
                           estado = "PROPUESTA EN TRAMITE";
                       else if(dato.equals("8"))
                           estado = "PROPUESTA APROBADA SIN FORMALIZAR";
                       else if(dato.equals("9"))
                           estado = "PROPUESTA DENEGADA";
                        else if(dato.equals("A"))
                            estado = " PROPUESTA ANULADA";
                        else if(dato.equals("P"))
                            estado = "CANC. POR RESOLUCION PROCEDIM.NOTAR.";
                       else if(dato.equals("R"))
                           estado = "CANC. POR REESTRUCTURA";
                 else
                           estado = "";
	    
        return estado;
	}

	/**
	 * Passed to SalidaArchivo for both the registered report name and the output file, with index
	 * 1.
	 */
	private static final String archivoProperties = "InformeCuadroProrratas.properties";	
	
	
	
   }
