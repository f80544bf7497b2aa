/*
 * Builds a weekly semicolon-separated report of active projects from one large Oracle query,
 * adding loan disbursement figures and an expected completion month for each project. process
 * stores a new ConexionBD in cbd and starts a thread that runs run. run registers the report,
 * writes a header row, then walks the result set and writes one line per project through one of
 * two procesaRegistro overloads, chosen by whether the connection decision offers an MQ
 * connection. fechaEsperada runs a second query per row on cbd. The column order in
 * agregoNombreColumna must stay in step with the write order in both procesaRegistro overloads.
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
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**  
* Bean para el reporte de informe semanal
* proyectos espana
*/

public class informeEspannaBean implements SessionBean, Runnable
{

	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Stays null until process assigns it. run and fechaEsperada use it unchecked, so starting run
	 * any other way fails when cbd is first used.
	 */
	private ConexionBD cbd=null;
	
	public SessionContext getSessionContext()
	{
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx)
	{
		mySessionCtx = ctx;
	}

	/**
	 * No setup happens here; the database helper is built later in process, once per scheduled
	 * execution.
	 */
	public void ejbCreate() throws CreateException
	{
	}

	/**
	 * Activacion del ejb
	 */ 
	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbRemove()
	{
	}
	
	/**
	 * Thread body. The query keeps only active projects (pro_activo=1) that have a solicitud with
	 * sol_valminvent above 0, an approved total and a first visit, since those joins have no (+).
	 * Rango and constructor are optional outer joins. The sales subqueries use only the newest
	 * infventas record per inmueble (MAX inf_codigo). ivf totals every state, infovendidos only
	 * CO, OE, CB and CA, and infocredito only CB. fechatermino adds the first visit's estimated
	 * months to pro_fecinicio. Porcentajeminimodeventas is sol_valminvent/valorVenta rounded to
	 * two places, so 300/1000 gives 0.3.
	 */
	public void run(){
		
		//Sentencia para realizar la consulta para traer resultado del informe
		  final String sentencia=" SELECT distinct rangoviv.ran_nombre," +
					 "  		  proyecto.pro_sucursal," +
					 "  		  proyecto.pro_codigo," +
					 "    	  proyecto.pro_nombre," +
					 "    	  constructor.cons_nombre," +
					 "    	  proyecto.pro_numfideico," +
					 "    	  proyecto.pro_nomfidu," +
					 "    	  aprobado.totalAprobado, " +
					 "  		  round(solicitud.sol_valminvent/valorVenta,2) AS Porcentajeminimodeventas," +
					 "  		  proyecto.pro_cantuni," +
					 "  		  proyecto.pro_saldcons," +
					 "  		  proyecto.pro_fecinicio," +
					 "  		  valorVenta," +
					 " 		  add_months(proyecto.pro_fecinicio,tiempoTerminacion)  AS fechatermino," +
					 "  		  (proyecto.pro_x100avaobra +proyecto.pro_x100avaobrini) as acumulado," +
					 "  		  round(valorCoVendidos/valorVenta, 2) as xacumuladoventa," +
					 "  		  vendidos,   " +
					 "    	  cancelado," +
					 "  		  infocredito.valorCredito," +
					 "  		  proyecto.pro_calriesp" +
					 " 	  FROM rangoviv," +
					 "     	  proyecto," +
					 "          solicitud," +
					 "     	  constructor," +
					 "     	  (SELECT SUM(DETS_ARPOBADO) AS totalAprobado," +
					 "     	      dets_pro_codigo		   AS cod" +
					 "     	      FROM detsolicitud," +
					 "     	      solicitud" +
					 "     	  WHERE sol_estado ='G'" +
					 "     	  AND SOL_CODIGO   =DETS_SOL_CODIGO" +
					 "     	  GROUP BY dets_pro_codigo" +
					 "     	  ORDER BY dets_pro_codigo" +
					 "     	  ) aprobado," +
					 "     	  (SELECT VIS_FECREAL AS vreal ," +
					 "     		  VIS_TIEESTTERMI   AS tiempoTerminacion," +
					 "     		  VIS_PRO_CODIGO    AS vcod" +
					 "     		FROM visita" +
					 "     		WHERE VIS_NUMVIS =1" +
					 "     	  ) primer," +
					 "    	   (SELECT SUM(inf_valorco) AS valorVenta," +
					 "        	      sum(infventas.inf_valcuocan) as cancelado," +
					 "         	      inf_pro_codigo codpro" +
					 "         	      FROM infventas" +
					 "         	      WHERE INFVENTAS.INF_codigo =" +
					 "         	      (SELECT MAX (iv2.inf_codigo)" +
					 "         	          FROM INFVENTAS IV2 ," +
					 "           	      proyecto" +
					 "         	      WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO" +
					 "         	      AND iv2.inf_pro_codigo    =pro_codigo)" +
					 "         	      " +
					 "         	      )" +
					 "         	  GROUP BY inf_pro_codigo" +
					 "         	  ) ivf," +
					 "         	  (SELECT SUM(inf_valorco) AS valorCoVendidos," +
					 "         	  count(inf_pro_codigo) as vendidos," +
					 "         	      inf_pro_codigo codprocomercial" +
					 "         	      FROM infventas" +
					 "         	      WHERE INFVENTAS.INF_ESTADOVEN IN('CO','OE', 'CB', 'CA')" +
					 "		      AND INFVENTAS.INF_codigo =" +
					 "         	      (SELECT MAX (iv2.inf_codigo)" +
					 "         	          FROM INFVENTAS IV2 ," +
					 "           	      proyecto" +
					 "         	          WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO" +
					 "         	          AND iv2.inf_pro_codigo    =pro_codigo )" +
					 "         	      )" +
					 "         	      GROUP BY inf_pro_codigo" +
					 "         	      " +
					 "         	      )" +
					 "         	       infovendidos, " +
					 "         		  (SELECT SUM(INF_VALCREDITO) AS valorCredito," +
						"         	  count(inf_pro_codigo) as vendidosBV," +
					 "         	          inf_pro_codigo codprocre" +
					 "         	          FROM infventas" +
					 "         	      WHERE INFVENTAS.INF_ESTADOVEN IN('CB')" +
					 "  		      AND INFVENTAS.INF_codigo =" +
					 "         	      (SELECT MAX (iv2.inf_codigo)" +
					 "         	          FROM INFVENTAS IV2 ," +
					 "         	          proyecto" +
					 "         	          WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO" +
					 "         	      AND iv2.inf_pro_codigo=pro_codigo )" +
					 "         	      )" +
					 "         	      GROUP BY inf_pro_codigo" +
					 "         	      )" +
					 "          infocredito" +
					 "          WHERE proyecto.pro_ran_codigo=rangoviv.ran_codigo(+)" +
					 "          AND proyecto.pro_cons_codigo	=constructor.cons_codigo(+)" +
					 "          AND proyecto.pro_codigo      =aprobado.cod" +
					 "          AND proyecto.pro_codigo      =vcod" +
					 "  		  AND proyecto.pro_activo	=1" +
					 "          and proyecto.pro_codigo=cod(+)" +
					 "   		  and proyecto.pro_codigo=codpro(+)" +
					 "           and proyecto.pro_codigo=codprocomercial(+)" +
					 "            and proyecto.pro_codigo=codprocre(+)" +
				 	 "           and proyecto.pro_codigo=solicitud.sol_pro_codigo" +
				 	 "           and solicitud.sol_valminvent>0" +
					 "  		  ORDER BY proyecto.pro_sucursal,proyecto.pro_codigo ";
		
		// Declared outside the try so the finally block can close the connection and the MQ link
		// whatever step failed.
		Log log=null;		 
		Statement sentencia2=null;
		ResultSet registros=null; 
		FileOutputStream salida = null; 
		Connection conn=null;
		ConexionMQ mq=null;
		ConexionDecision decision=null;
		try{
			log = new Log(this.getClass().getName());
			log.info("Inicia tarea para reporte de informe de España");
			
			//inserto reporte
			try{
			  // Registers the report under type "2" with this week's file name. A failure here is
			  // only logged, so the report is still produced.
			  simuladorFuncionesHost.insertoReporte("2", SalidaArchivo.getSalidaNombreSemanal("ReporteInformeEspana.properties", 0), cbd, log);
			}catch(Exception e1){ log.excepcion(e1);};
			
			// This connection is rolled back on SQLException and closed in finally. It also feeds
			// the connection factory for every row.
			conn=cbd.getConexionNoCommit();
			sentencia2=conn.createStatement();
			
			registros=sentencia2.executeQuery(sentencia);
			// The file is opened only after the query succeeds, so a failing query creates no
			// output file.
			salida=SalidaArchivo.getSalidaArchivoSemanal("ReporteInformeEspana.properties", 0);
			// The header goes first, with 23 names that match the 23 fields written per row.
			agregoNombreColumna(salida);
			// The if/do-while pair logs the empty case. The header has already been written, so an
			// empty result leaves a file with only the header line.
			if (registros.next()){					
					do{						
						// A new factory and decision are created for each row. mq keeps only the
						// latest MQ connection so that finally can end it.
						FactoryConexion factory = new FactoryConexion();
						decision = factory.factoryInstaciaConexion(conn, log);
						mq=decision.getConnMQ();						
						// When the decision offers an MQ connection, the disbursement lookup goes
						// through MQ. Otherwise it uses the decision's JDBC connection.
						if(decision.getConnMQ()!=null){
						procesaRegistro(registros,salida,decision.getConnMQ(),log);
						}else{
						procesaRegistro(registros,salida,decision.getConn(), log);
						}
					}while (registros.next());

					}else{
						log.info("No hay registros para procesar en el informe de españa");
					}
			// Success path: closes the file, result set, statement and connection in that order.
			// finally closes the connection again only if it is still open.
			salida.close();
			registros.close();
			sentencia2.close();
			conn.close();					
			}catch (SQLException ex){
				// On a database error the work on the connection is rolled back. A failing
				// rollback is only logged.
				log.excepcion(ex);
				if(conn!=null){
					try {
						conn.rollback();
					} catch (SQLException ex2) {					
						log.excepcion(ex2);
					}
				}
			}catch (IOException ex) {				
				// A file write error is logged with no rollback.
				log.excepcion(ex);
			}catch (Exception ex){
				// Any other exception is only logged, so run never rethrows and the thread ends
				// normally.
				log.excepcion(ex);
			} finally{							
					// Closes the connection when an exception skipped the close on the success
					// path.
					if(conn!=null){
						try{
							if( !conn.isClosed() ){
								conn.close();
							}
						}catch(SQLException ex){							
							log.excepcion(ex);
						}
					}
					
					// Catches Throwable so an MQ shutdown failure cannot stop the closing log line
					// from being written.
					if(mq != null){
						try{
							mq.finalizar();
						}catch(Throwable e1){
							log.excepcion(e1);
						}
					}
									
				log.info("Finaliza reporte informe de españa");
			}
		
	}
	
	/**
	 * Entry point for the scheduler. It builds a fresh ConexionBD, starts the report on a new
	 * thread and returns without waiting, so errors show only in the log. estado is not read.
	 */
	public void process(TaskStatus estado) throws NamingException {
		cbd=new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Metodo que procesa un registro de resultados
	 * 
	 * @param registro
	 * @param salida
	 * @param conn
	 * @param log
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection conn, Log log)
		throws java.io.IOException, java.sql.SQLException, NamingException {
		// Each call writes one report column in header order. A field added, removed or moved here
		// must also be changed in agregoNombreColumna and in the MQ overload.
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
		SalidaArchivo.escribir(salida, registro.getInt("pro_codigo"));	
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		// JDBC getLong, getDouble and getInt return 0 for SQL NULL, so projects without rows in
		// the outer-joined subqueries show zeros.
		SalidaArchivo.escribir(salida, registro.getLong("totalAprobado"));
		SalidaArchivo.escribir(salida,registro.getDouble("Porcentajeminimodeventas"),"##0.00 %");
		// Column labels are case-insensitive in JDBC, so PRO_CODIGO reads the same value as
		// pro_codigo. The map supplies fechaVencimientoC, total and salReal.
		Hashtable hs= OperacionPrestamo.sumarDesembolsado(conn, registro.getInt("PRO_CODIGO"), log); 
		if(hs!=null){
			// The maturity date is written raw with its own separator. A missing key leaves an
			// empty field.
			salida.write(((hs.get("fechaVencimientoC")!=null)?((String) hs.get("fechaVencimientoC"))+";":";").getBytes());
			SalidaArchivo.escribir(salida,((BigDecimal) hs.get("total")),"$ #,###,##0");
			SalidaArchivo.escribir(salida,((BigDecimal) hs.get("salReal")),"$ #,###,##0");
		}else{
			// With no disbursement data, three bare separators keep the later columns under their
			// headers: maturity date, debt and real balance.
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		SalidaArchivo.escribir(salida, registro.getString("pro_cantuni"));
		SalidaArchivo.escribir(salida,registro.getLong("valorVenta"));
		SalidaArchivo.escribir(salida,registro.getDate("pro_fecinicio"));
		SalidaArchivo.escribir(salida,registro.getDate("fechatermino"));
		// Runs a separate query on cbd, not on conn, once for every row.
		SalidaArchivo.escribir(salida, this.fechaEsperada(cbd,registro.getInt("pro_codigo")));
		// acumulado is pro_x100avaobra plus pro_x100avaobrini on a 0 to 100 scale, so it is
		// divided by 100 before the percent pattern; 40 + 15 = 55 is written from 0.55.
		// xacumuladoventa is already a fraction (sold value / total value), so it goes in as is.
		SalidaArchivo.escribir(salida,registro.getDouble("acumulado")/100,"##0.00 %");
		SalidaArchivo.escribir(salida,registro.getDouble("xacumuladoventa"),"##0.00 %");
		// vendidos is the count of newest sales records in states CO, OE, CB or CA.
		SalidaArchivo.escribir(salida, registro.getInt("vendidos"));
		SalidaArchivo.escribir(salida,registro.getLong("cancelado"));
		SalidaArchivo.escribir(salida,registro.getLong("valorCredito"));
		SalidaArchivo.escribir(salida, registro.getString("pro_calriesp"));
		// CRLF ends the row.
		salida.write("\r\n".getBytes());	
	}
	
	
	/**
	 * Metodo que procesa un registro de resultados
	 * 
	 * @param registro
	 * @param salida
	 * @param conn
	 * @param log
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ conn, Log log)
		throws java.io.IOException, java.sql.SQLException, NamingException {
		// Same layout as the JDBC overload. Only sumarDesembolsado receives the MQ connection, so
		// both overloads must be changed together.
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
		SalidaArchivo.escribir(salida, registro.getInt("pro_codigo"));	
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
		SalidaArchivo.escribir(salida, registro.getLong("totalAprobado"));
		SalidaArchivo.escribir(salida,registro.getDouble("Porcentajeminimodeventas"),"##0.00 %");
		// The disbursement lookup goes over MQ. The returned map is read the same way as in the
		// JDBC overload.
		Hashtable hs= OperacionPrestamo.sumarDesembolsado(conn, registro.getInt("PRO_CODIGO"), log); 
		if(hs!=null){
			salida.write(((hs.get("fechaVencimientoC")!=null)?((String) hs.get("fechaVencimientoC"))+";":";").getBytes());
			SalidaArchivo.escribir(salida,((BigDecimal) hs.get("total")),"$ #,###,##0");
			SalidaArchivo.escribir(salida,((BigDecimal) hs.get("salReal")),"$ #,###,##0");
		}else{
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		SalidaArchivo.escribir(salida, registro.getString("pro_cantuni"));
		SalidaArchivo.escribir(salida,registro.getLong("valorVenta"));
		SalidaArchivo.escribir(salida,registro.getDate("pro_fecinicio"));
		SalidaArchivo.escribir(salida,registro.getDate("fechatermino"));
		SalidaArchivo.escribir(salida, this.fechaEsperada(cbd,registro.getInt("pro_codigo")));
		// Same divide-by-100 scaling as in the JDBC overload.
		SalidaArchivo.escribir(salida,registro.getDouble("acumulado")/100,"##0.00 %");
		SalidaArchivo.escribir(salida,registro.getDouble("xacumuladoventa"),"##0.00 %");
		SalidaArchivo.escribir(salida, registro.getInt("vendidos"));
		SalidaArchivo.escribir(salida,registro.getLong("cancelado"));
		SalidaArchivo.escribir(salida,registro.getLong("valorCredito"));
		SalidaArchivo.escribir(salida, registro.getString("pro_calriesp"));
		salida.write("\r\n".getBytes());	
	}
	
	/**
	 * metodo para obtener  la fecha esperada de terminacion de una obra
	 *  
	 * @param conn
	 * @param codigo
	 * @return mes/anno esperado de terminacion, o cadena vacia si no hay visitas
	 * @throws SQLException
	 */
	private String fechaEsperada(ConexionBD conn,int codigo) throws SQLException{
		// Uses the visit or visits with the latest VIS_FECREAL for the project, adds
		// VIS_TIEESTTERMI months and returns "month/year". A visit in month 11 with 3 months
		// estimated gives "2/" followed by the next year.
		String fecha;
		final String sentencia=" SELECT   " +
								"    VIS_FECREAL AS visreal, " +
								"    VIS_TIEESTTERMI   AS visTerminacion, " +
								"    VIS_PRO_CODIGO    AS viscodigo, " +
								"    extract(month FROM add_months(VIS_FECREAL,VIS_TIEESTTERMI)) as mes, " +
								"    extract(year FROM add_months(VIS_FECREAL,VIS_TIEESTTERMI)) as yyy " +
								" FROM visita vis " +
								" where vis_pro_codigo=? and vis.VIS_FECREAL in (select MAX(v.VIS_FECREAL) from visita v where " +
								" v.vis_pro_codigo=? " +
								" ) " +
								" GROUP BY VIS_FECREAL, " +
								"    VIS_TIEESTTERMI, " +
								"    VIS_PRO_CODIGO";
		try{
			Connection co=conn.getConexion();
			PreparedStatement ps=co.prepareStatement(sentencia);
			// The same code fills both placeholders: the outer filter and the MAX subquery.
			ps.setInt(1,codigo);
			ps.setInt(2,codigo);
			ResultSet rs=ps.executeQuery();
			// Only the first row is read. The GROUP BY can return several rows when visits share
			// the latest date but differ in estimated time.
			if(rs.next()){
				fecha=rs.getString("mes")+"/"+rs.getString("yyy");
				rs.close();
				ps.close();
			}else{
				rs.close();
				ps.close();
				// A project with no visits gets an empty string, leaving the column blank.
				fecha="";
			}
			
		}catch(SQLException ex){
			// The SQLException propagates through procesaRegistro to run, which stops writing the
			// report at that row.
			throw ex;
		}
		return fecha;
	}
	
	/**
	 * metodo para agregar el nombre de las columnas
	 * 
	 * @param salida
	 * @throws IOException
	 */
	private void agregoNombreColumna(FileOutputStream salida)throws java.io.IOException{
		// Names appear in output order and are written as given, including leading and trailing
		// spaces.
		String[] columnas={"Rango de vivienda",
				"Sucursal","Codigo Proyecto","Nombre Proyecto",
				"Nombre Cliente","No. Fideicomiso","Nombre Fiduciaria",
				"Valor Cupo Aprobado.","Porcentaje minimo de ventas",
				"Fecha vencimiento final"," Deuda Actual","Saldo Real",
				"Cantidad Unidades","Venta Total","Fecha inicio","Fecha Termino",
				"Fecha Esperada de Terminacion","% Avance Obra actual acumulado ","% Avance Ventas",
				"Unidades Vendidas","Venta Total","Valor credito aprobado y en estudio",
				"Calificacion Riesgos Espanna"};
		// Each name is followed by ";", so the header line ends with a separator before CRLF.
		for(int i=0;i<columnas.length;i++){
		salida.write(columnas[i].getBytes());
		salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
	}

}
