/*
 * Produces the same property report as the monthly bean, but into a weekly output file. process
 * stores a new database helper in cbd and starts run on a new thread. run registers the report
 * with "2", runs the latest-sales query, and writes a header plus one semicolon-separated line per
 * row. Row formatting matches the monthly bean, except that a null sale state or entity becomes an
 * empty field and the state text comes from InformeCuadroProrratasBean.devolverEstado. Errors are
 * logged, not thrown.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;
import com.lorvarel.utilidades.fechaCalculo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Bean de sesión que genera el informe cuadro prorratas semanal.
 */

public class InformeCuadroProrratasSemanalBean implements SessionBean, Runnable  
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
	 * Assigned by process before the worker thread starts and used by run for registration and the
	 * connection; it stays null until process is called.
	 */
	private ConexionBD cbd = null;
	/**
	*    Este método es parte de la interfaz  Runnable. Consulta los inmuebles con su última información
	*    de ventas y escribe cada registro en el archivo de salida mediante procesaRegistro.
	*
	*/
	public void run()
	{
		

		
		// Same query as the monthly bean: one row per property with its highest-numbered infventas
		// record, including projects without a matching manager, ordered by manager name, project
		// and property.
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
			
			// inicio and fin are shifted by -7 and 1 through fechaCalculo.SumoRestoDiasTimes and
			// are only written to the log.
			Timestamp inicio = fechaCalculo.fecha();
			Timestamp fin = fechaCalculo.fecha();
			
			inicio.setTime(fechaCalculo.SumoRestoDiasTimes(-7).getTime());
			fin.setTime(fechaCalculo.SumoRestoDiasTimes(1).getTime());
			
			log.info(new StringBuffer(" la fecha de la tarea ejecutada inicio=").append(inicio)
				.append("fin").append(fin).toString());
			try {
				// A registration failure is logged and does not stop the export; the name comes
				// from getSalidaNombreSemanal with index 0, the same index used for the file
				// opened below.
				com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost.insertoReporte("2",SalidaArchivo.getSalidaNombreSemanal(archivoProperties, 0),cbd,log);
			}catch(Exception e) {
				log.excepcion(e);
			}
			conn = cbd.getConexionNoCommit();			
			PreparedStatement sentencia = conn.prepareStatement(sql);			
			ResultSet registros = sentencia.executeQuery();
			 
			// The header is flushed before any rows, so an empty result still leaves a file
			// holding only the header.
			java.io.FileOutputStream salida = SalidaArchivo.getSalidaArchivoSemanal(this.archivoProperties,0);			
			java.io.BufferedOutputStream bos  = new java.io.BufferedOutputStream(salida);
			java.io.PrintStream oicps = new java.io.PrintStream(bos);
			agregoNombreColumna(oicps);
			oicps.flush();
			// The first next() separates an empty result, which is only logged, from rows that are
			// written and flushed one at a time in query order.
			if (registros.next())
			{
			  do
			  {
			      procesaRegistro(cbd, registros, oicps);
			      oicps.flush();
			  }
			  while (registros.next());
			  salida.close();
			}
			else
			{
				log.info("No hay registros para procesar cuadro prorratas");
			}
			// Closing the PrintStream also flushes and closes the buffer and the file stream under
			// it.
			oicps.close();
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
			  // A failed rollback is logged separately, so finally still closes the connection.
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
					// its own close.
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
		// Writes the same 22 fields as the monthly bean, in header order, each followed by a
		// semicolon. Unlike that bean, a null sale state or entity gives an empty field, and the
		// CRLF ending is written directly.
		SimpleDateFormat sdf         = new SimpleDateFormat("yyyy-MM-dd");
		DecimalFormat cifras        = (DecimalFormat)DecimalFormat.getInstance(java.util.Locale.US);
		cifras.applyPattern("0000000000000000.00");
		salida.write(new StringBuffer().append(registro.getInt(1)).toString().getBytes());//codigo del proyecto
		salida.write(";".getBytes());
		salida.write((registro.getString(2)!=null?registro.getString(2):"").getBytes());	   
		salida.write(";".getBytes());
		salida.write((registro.getString(3)!=null?registro.getString(3):"").getBytes());	//llave 	   
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDecimal(registro.getDouble(21)).getBytes());//area	   
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong(4)).getBytes());//valor comercial de venta	   
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal(5)).getBytes());//valor prorrata	   
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDecimal(registro.getDouble(6)).getBytes());//porcentaje maximo valor comercial	   
		// The percentage is followed by a percent sign and a space before its separator.
		salida.write("% ;".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal(7)).getBytes());//pago prorrata	   
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong(8)).getBytes());//monto pendiente prorrata
		salida.write(";".getBytes());
		salida.write((registro.getString(22)!=null?registro.getString(22):"").getBytes());//indicador pago prorrata
		salida.write(";".getBytes());
		// A SQL NULL reads as 0 through getInt and prints No; column 20 (habitability) follows the
		// same rule.
		if(registro.getInt(9)==0)
			salida.write("No".getBytes());
		else
			salida.write("Si".getBytes());//indicador liberacion inmueble
		salida.write(";".getBytes());		
		if(registro.getDate(10)!=null)
			salida.write(sdf.format(registro.getDate(10)).getBytes());//fecha compromiso pago prorrata
		else
			salida.write("".getBytes());
		salida.write(";".getBytes());
		salida.write((registro.getString(11)!=null?registro.getString(11):"").getBytes());//estado de venta	
		salida.write(";".getBytes());
		salida.write((registro.getString(12)!=null?registro.getString(12):"").getBytes());//entidad
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong(13)).getBytes());//valor credito		
		salida.write(";".getBytes());
		if(registro.getDate(14)!=null)
			salida.write(sdf.format(registro.getDate(14)).getBytes());//fecha escritura de venta	
		else
			salida.write("".getBytes());
		salida.write(";".getBytes());
		salida.write((registro.getString(15)!=null?registro.getString(15):"").getBytes());//numero de credito individual
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong(16)).getBytes());//valor aprobado
		salida.write(";".getBytes());
		// The else pairs with the inner if, so a 0001-01-01 date writes an empty string and a null
		// date skips both writes; either way the field stays empty.
		if(registro.getDate(17) != null)
			if(! registro.getDate(17).equals(java.sql.Date.valueOf("0001-01-01")))
				salida.write(sdf.format(registro.getDate(17)).getBytes());//fecha radicacion solicitud
			else
				salida.write("".getBytes());
		salida.write(";".getBytes());
		// The null check comes first because devolverEstado calls equals on the code; an unlisted
		// code gives an empty field.
		salida.write((registro.getString(18)!=null?InformeCuadroProrratasBean.devolverEstado(registro.getString(18)):"").getBytes());//estado solicitud
		salida.write(";".getBytes());
		// A disbursement date that is null or 0001-01-01 leaves the field empty.
		if(registro.getDate(19) != null)
			if(! registro.getDate(19).equals(java.sql.Date.valueOf("0001-01-01")))
				salida.write(sdf.format(registro.getDate(19)).getBytes());//fecha desembolso solicitud
		salida.write(";".getBytes());
		if(registro.getInt(20)==0)
			salida.write("No".getBytes());
		else
			salida.write("Si".getBytes());//habitabilidad
		salida.write(";".getBytes());		
		
		salida.write("\r\n".getBytes());
	}

	private void agregoNombreColumna(java.io.PrintStream salida)
		throws IOException
	{
		
			// Same names as the monthly header except for the lowercase area; each is followed by
			// a semicolon and the line ends with CRLF.
			String[] columnas ={"Codigo Proyecto","Nombre Proyecto","Llave","area","Valor Comercial de Venta","Valor Prorrata",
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
	 * Same properties file as the monthly bean, passed to the weekly SalidaArchivo calls with
	 * index 0.
	 */
	private static final String archivoProperties = "InformeCuadroProrratas.properties";	
	
	
	
   }
