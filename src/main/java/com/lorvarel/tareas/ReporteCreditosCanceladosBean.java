/*
 * Builds the cancelled-loan report as a file on a background thread started from the scheduler's
 * process call. process must run first, because it creates the shared ConexionBD in conn that run
 * and every helper query read. run writes headers, then reads each project row from one joined
 * query and asks PrestamoDAO how many loans are linked to it. For each linked loan it asks for the
 * loan's details, through MQ or the database as ConexionDecision chooses. Each loan in state '1'
 * whose state date falls on or after the first of the previous month becomes one row, with
 * per-project totals from the private SQL helpers.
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class ReporteCreditosCanceladosBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;

	/**
	 * Set in process before the thread starts and passed to every helper, so all report queries
	 * share this one connection source.
	 */
	private ConexionBD conn = null;

	/**
	 * Passed both to SalidaArchivo.getSalidaArchivo and to getSalidaNombre, so the stream written
	 * and the name registered come from the same properties.
	 */
	private final String propiedades = "ReporteCreditosCancelados.properties";
	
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
	 * Método process
	 * proposito : Metodo encargado de ejecutar la tarea
	 * @param ts
	 */
	public void process(TaskStatus ts) throws NamingException  {
		// Assigned before t.start(), so Thread.start's happens-before guarantee lets run see this
		// value without extra synchronization.
		this.conn = new ConexionBD();
		//Sacamos el hilo para que no se amarre la consola
		Thread t = new Thread(this);
		// process returns as soon as the thread starts; run catches its own failures, so none
		// reach the caller through TaskStatus.
		t.start();
	}
	
	/**
	 * run
	 * Metodo run
	 * proposito: metodo que corre el hilo
	 */
	public void run() {
		Log log = null;
		FileOutputStream salida = null;
		
		// The (+) outer joins keep projects with no gestor or gerente, giving null names. City,
		// builder and the principal guarantee are inner joins, so a project lacking any of them is
		// left out. A project with two GAR_PRINCIPAL = 1 rows comes back twice.
		String consulta="SELECT PRO_SUCURSAL, U1.USU_NOMBRE \"GESTOR\", U2.USU_NOMBRE \"GERENTE\", CIU_NOMBRE, " + 
						"PRO_CODIGO, CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, "+ 
						"PRO_NOMFIDU, GAR_IMPORTE, PRO_CALRIESP "+ 
						"FROM PROYECTO, USUARIO U1, "+ 
						  "USUARIO U2,"+
						  "CIUDAD, CONSTRUCTOR , GARANTIA "+
						"WHERE U1.USU_CODIGO(+) = usu_pro_gestor "+
						"AND U2.USU_CODIGO(+) = USU_PRO_GERENTE "+
						"AND CIU_CODIGO = PRO_CIU_CODIGO "+
						"AND CIU_DEP_CODIGO = PRO_DEP_CODIGO "+
						"AND CONS_CODIGO = PRO_CONS_CODIGO "+
						"AND GAR_PRO_CODIGO = PRO_CODIGO "+
						"AND GAR_PRINCIPAL = 1 "+
						"ORDER BY PRO_SUCURSAL" ;		
	
		Connection co = null;
		Statement st = null;
		ResultSet rs = null;
		ConexionMQ mq = null;
		ConexionDecision decision= null;
		try{			
			log = new Log(this.getClass().getName());

			// If opening the output fails, the IOException skips the whole report and the handler
			// at the end only logs a message.
			salida = SalidaArchivo.getSalidaArchivo(this.propiedades, -1);
				try {
					// Registering the report is best effort: a failure is logged and the file is
					// still written.
					simuladorFuncionesHost.insertoReporte("3",
							SalidaArchivo.getSalidaNombre(this.propiedades,-1),
							conn, log);
				} catch (Exception e1) {					
					log.excepcion(e1);
				}		
			
			//Imprimir encabezados
			SalidaArchivo.escribirEncabezados(salida, new String[]{"Sucursal","Gestor","Gerente","Ciudad Proyecto","Codigo Proyecto"
					,"Nombre cliente","Nombre Proyecto", "No. Fideicomiso", "Nombre Fiduciaria",
					"Fecha Aprobacion Cupo Proyecto", "Valor Garatia", "No. Prestamo", "Fecha Vencimiento Inicial", "Fecha Vencimiento Final","Fecha de Cancelacion del Prestamo",
				    "Abonos a capital", "Saldo total", "Provision Capital", "Provision Intereses", "Calificacion Riesgos Espanna", "Unidades en garantia",
				    "Abonos Subrogaciones","Abonos de Contado"});
	
			co = this.conn.getConexionNoCommit();
			st = co.createStatement();
			rs = st.executeQuery(consulta);
			FactoryConexion factory= new FactoryConexion();
			// The factory takes the open JDBC connection, and the returned decision exposes either
			// an MQ connection or a database connection for the DAO calls.
			decision = factory.factoryInstaciaConexion(co, log);
			// The first next() tells an empty result apart, which gets the no-data line. The
			// do-while then handles that already-fetched row before advancing.
			if(rs.next()){
				// Taken once and reused for every project; finally uses the same reference to end
				// the MQ session.
				mq= decision.getConnMQ();
				do{
					PrestamoDTO pre =new PrestamoDTO();
					try{						
						// Only the project code is set before asking for linked accounts; the DAO
						// fills the count from it.
						pre.setCodigoProyecto(rs.getInt("PRO_CODIGO"));
						//SP de cuentas vinculadas
						
						if(decision.getConnMQ()!=null){
							// The DAO returns the DTO to use next, so the result is reassigned
							// rather than assuming in-place changes.
							pre = PrestamoDAO.getCuentaVinculados(mq, pre);		
						}else{
							pre = PrestamoDAO.getCuentaVinculados(decision.getConn(), pre);		
						}
						// Si hay vinculos
						if(pre.getPrestamosVinculados()>0){
							// Indices run from 1 to the linked count inclusive. With 3 linked
							// loans, the DAO is called with index 1, 2 and 3 on the same DTO.
							for(int i=1;i<=pre.getPrestamosVinculados();i++){
								pre.setIndicePuntual(i);
								//SP Buscar Prestamo
								if(decision.getConnMQ()!=null){
									// The DTO returned by getPrestamoPuntual is handed to
									// getPrestamo, so whatever the first call sets is visible to
									// the second.
									pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
									pre = PrestamoDAO.getPrestamo(mq, pre);
																
								}else{
									pre = PrestamoDAO.getPrestamoPuntual(decision.getConn(), pre);
									pre = PrestamoDAO.getPrestamo(decision.getConn(), pre);
								}
								//si el prestamo esta cancelado desde el mes anterior
								if (pre.getEstado() == '1'){

									//Fecha de estado del prestamo
									Calendar cal = Calendar.getInstance();
									// Date.valueOf accepts only yyyy-[m]m-[d]d text. Any other
									// format throws IllegalArgumentException, which the catch
									// below turns into an error line for this project.
									Date dia = Date.valueOf(pre.getFechaEstado());
									cal.setTime(dia);
									
									//Primer dia del mes anterior
									Calendar cal2 = Calendar.getInstance();
									// The month is moved back before the day is set to 1. A run on
									// the 31st may first land on the previous month's last day,
									// then goes to that month's 1st.
									cal2.add(Calendar.MONTH, -1);
									cal2.set(Calendar.DATE, 1);
									cal2.set(Calendar.HOUR_OF_DAY, 0);
									cal2.set(Calendar.MINUTE, 0);
									cal2.set(Calendar.SECOND, 0);
									cal2.set(Calendar.MILLISECOND, 0);

									// cal2 is the 1st of the previous month at midnight and the
									// comparison includes it, so a state date on that 1st is
									// reported. Calendar.add rolls the year back in January.
									if (!cal.before(cal2)){
										// The 23 writes below must keep the order of the 23
										// headers. Project columns come from the current result
										// row, so each reported loan repeats them.
										SalidaArchivo.escribir(salida,rs.getInt("PRO_SUCURSAL"));//"Sucursal"
										SalidaArchivo.escribir(salida,rs.getString("GESTOR"));//"Gestor"
										SalidaArchivo.escribir(salida,rs.getString("GERENTE"));//"Gerente"
										SalidaArchivo.escribir(salida,rs.getString("CIU_NOMBRE"));//Ciudad Proyecto
										SalidaArchivo.escribir(salida,rs.getInt("PRO_CODIGO"));//Codigo Proyecto
										SalidaArchivo.escribir(salida,rs.getString("CONS_NOMBRE"));//"Nombre cliente"
										SalidaArchivo.escribir(salida,rs.getString("PRO_NOMBRE"));//Nombre Proyecto
										SalidaArchivo.escribir(salida,rs.getString("PRO_NUMFIDEICO"));//No. Fideicomiso
										SalidaArchivo.escribir(salida,rs.getString("PRO_NOMFIDU"));//Nombre Fiduciaria
										// MIN over the project's accounting movements; a project
										// with none yields a null date.
										SalidaArchivo.escribir(salida,selecionarPrimerMovimiento(conn,rs.getInt("PRO_CODIGO")));//"Fecha Aprobacion Cupo Proyecto"
										SalidaArchivo.escribir(salida,rs.getBigDecimal("GAR_IMPORTE"),"$ #,##0");//"Valor Garatia"
										SalidaArchivo.escribir(salida,pre.getNumero());//"No. Prestamo"
										SalidaArchivo.escribir(salida,pre.getFechaVencimiento());
										SalidaArchivo.escribir(salida,pre.getFechaVencimiento());
										SalidaArchivo.escribir(salida,pre.getFechaEstado());
										// Adds capital, interest and arrears payments, for example
										// 100 + 20 + 5 = 125. A null component throws
										// NullPointerException and lands in the catch below.
										SalidaArchivo.escribir(salida, pre.getAbonoCapital().add(
												pre.getAbonoInteres().add(pre.getAbonoMora())),
												"$ #,##0");
										
										SalidaArchivo.escribir(salida,pre.getSaldoReal(),"$ #,##0");//"Saldo total"
										SalidaArchivo.escribir(salida,pre.getProvisionCapital(),"$ #,##0");//"Provision Capital"
										
										SalidaArchivo.escribir(salida,pre.getProvisionIntereses(),"$ #,##0");//"Provision Intereses"
										SalidaArchivo.escribir(salida,rs.getString("PRO_CALRIESP"));//"Calificacion Riesgos Espanna"
										// Indicator 0 counts the project's units whose
										// INM_LIBERADO is 0.
										SalidaArchivo.escribir(salida, cantidadIndicador(0, conn, rs.getInt("PRO_CODIGO")));	//"Unidades en garantia"-->no liberadas
										// The subrogation and cash sums can be null when no report
										// rows match, since SUM of nothing is SQL NULL.
										SalidaArchivo.escribir(salida, sumaSubrrogaciones(conn, rs.getInt("PRO_CODIGO")),"$ #,##0");//"Abonos Subrogaciones"
										SalidaArchivo.escribir(salida,sumaAbonos(conn, rs.getInt("PRO_CODIGO")),"$ #,##0");
										

										// Ends the row only after all 23 columns are written; an
										// exception midway leaves a partial row before the error
										// text.
										SalidaArchivo.saltoLinea(salida);
									}
								}
							}					
						}

					}catch(Exception e){
						// Any failure ends the current project, keeping rows already written for
						// its earlier loans. The loop then goes on to the next project. The
						// message is appended straight after the fixed text, with no separator.
						log.excepcion(e);
						SalidaArchivo.escribir(salida,new StringBuffer("Error originado en la consulta de datos")
						.append(e.getMessage()).toString());
						SalidaArchivo.saltoLinea(salida);
					}
				}while(rs.next());
			}else{
				SalidaArchivo.escribir(salida,"NO HAY DATOS PARA GENERAR EL INFORME!");
			}		
			
		}catch(IOException e){
			log.info(">>>>>Error al generar archivo de salida para el reporte!<<<<<");			
		}catch(SQLException e){
			log.excepcion(e);
		}finally{
			// Cleanup runs in order: MQ, then the JDBC connection, then the file. Each step has
			// its own catch, so one failure doesn't skip the rest.
			if(mq!=null){
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			}
			try{
				if(co != null && !co.isClosed())
					co.close();
			}catch(SQLException ex){
				log.excepcion(ex);
			}
			if(salida!=null){
				try {
					salida.close();
				} catch (IOException e) {
					log.excepcion(e);
				}
			}
			log.info("====Finaliza tarea de creditos cancelados====");	
		}	
	}
	
	
	
	/**
	 * Returns how many of the project's units have INM_LIBERADO equal to indicador. COUNT(*)
	 * always yields one row, so the result is 0 or more.
	 */
	private int cantidadIndicador(int indicador,ConexionBD conn, int codigo )throws SQLException{

	    String sentencia="select count(*) from inmueble where   INM_LIBERADO=?  and inm_pro_codigo=?";
		int valor=0;
	    try{	    	
	        Connection co = conn.getConexion();
	        PreparedStatement ps = co.prepareStatement(sentencia);
	        ps.setInt(1, indicador);
	        ps.setInt(2, codigo);
	        ResultSet rs = ps.executeQuery();
	        if(rs.next()){
	           valor = rs.getInt(1);	           	           
	           rs.close();
	           ps.close();
	        }else{
		           rs.close();
		           ps.close();
	        }	      
	        return valor;
	    }catch(SQLException ex){
	        throw ex;
	    }    
	}

	/**
	 * Sums INM_VALPAGPRO over the project's units listed in its highest-numbered INFVENTAS report,
	 * excluding entries in state 'CB'. Returns null, not the initial zero, when nothing matches,
	 * since getBigDecimal maps SQL NULL to null.
	 */
	private BigDecimal sumaAbonos(ConexionBD conn, int codigo)
			throws SQLException {
		
		String sentencia="SELECT SUM(INMUEBLE.INM_VALPAGPRO) FROM INMUEBLE "+
						"WHERE INM_PRO_CODIGO     =? "+ 
						"AND INMUEBLE.INM_CODIGO IN "+
						  "  (SELECT INF_INM_CODIGO "+
						  "  FROM INFVENTAS "+
						  "  WHERE INF_PRO_CODIGO = INM_PRO_CODIGO "+
						  "  AND INF_CODIGO       = "+
						    "    (SELECT MAX (IV2.INF_CODIGO) "+
						    "    FROM INFVENTAS IV2 "+
						    "    WHERE IV2.INF_PRO_CODIGO = INM_PRO_CODIGO "+
						    "    ) "+
						  "  AND INFVENTAS.INF_ESTADOVEN NOT IN('CB') "+
						  "  )";
		BigDecimal valor= new BigDecimal("0");
        try{
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
               valor = rs.getBigDecimal(1);
               rs.close();
               ps.close();
            }else{
               rs.close();
               ps.close();
            }
            return valor;
        }catch(SQLException ex){
            throw ex;
        }    
	}
	/**
	 * Same sum as sumaAbonos over the latest INFVENTAS report, but with no filter on
	 * INF_ESTADOVEN, so 'CB' entries count too.
	 */
	private BigDecimal sumaAbonosTotales(ConexionBD conn, int codigo)
	throws SQLException {

		String sentencia="SELECT SUM(INMUEBLE.INM_VALPAGPRO) FROM INMUEBLE "+
						"WHERE INM_PRO_CODIGO     =? "+ 
						"AND INMUEBLE.INM_CODIGO IN "+
						  "  (SELECT INF_INM_CODIGO "+
						  "  FROM INFVENTAS "+
						  "  WHERE INF_PRO_CODIGO = INM_PRO_CODIGO "+
						  "  AND INF_CODIGO       = "+
                                "    (SELECT MAX (IV2.INF_CODIGO) "+
						        "    FROM INFVENTAS IV2 "+
                                "    WHERE IV2.INF_PRO_CODIGO = INM_PRO_CODIGO "+
                                "    ) "+ 
                                "  ) ";				                                
						  
		BigDecimal valor= new BigDecimal("0");
        try{
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
               valor = rs.getBigDecimal(1);
               rs.close();
               ps.close();
            }else{
               rs.close();
               ps.close();
            }
            return valor;
        }catch(SQLException ex){
            throw ex;
        }    
	}
	
	/**
	 * Valor Pendientes por amortizar
	 * @param conn
	 * @param codigo
	 * @return
	 * @throws SQLException
	 */
	private BigDecimal sumaValorPendiente(ConexionBD conn, int codigo)
		throws SQLException {

		
		// Reads DIS_VALORPENDIENTE from the project's DISTRIPRORRA row with the latest
		// DIS_TS_CREA. If several rows share that timestamp, only the first one fetched is
		// returned. No row leaves the value at zero.
		String sentencia="SELECT DIS_VALORPENDIENTE "+
                            "FROM DISTRIPRORRA "+
                            "WHERE DIS_COD_PROYECTO=? "+
                            "AND DIS_TS_CREA       = "+ 
                                "  (SELECT MAX(DT.DIS_TS_CREA) "+ 
                                "  FROM DISTRIPRORRA DT "+
                                "  WHERE DT.DIS_COD_PROYECTO=DISTRIPRORRA .DIS_COD_PROYECTO "+ 
                                   "  )";
     					
		BigDecimal valor= new BigDecimal("0");
        try{
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
               valor = rs.getBigDecimal(1);
               rs.close();
               ps.close();
            }else{
               rs.close();
               ps.close();
            }
            return valor;
        }catch(SQLException ex){
            throw ex;
        }    
	}

	
	/**
	 * Sums INF_VALCREDITO for the project's latest report, counting only 'CB' entries whose
	 * INF_ESTASOL is '0' or '1'. The subquery takes its own parameter, so the code is bound twice.
	 */
	private BigDecimal sumaSubrrogaciones(ConexionBD conn, int codigo)
	throws SQLException {

		String sentencia="SELECT SUM(INF_VALCREDITO) FROM INFVENTAS " +
						  "WHERE INF_PRO_CODIGO = ? "+ 
						  "AND INF_CODIGO       = "+
                            "  (SELECT MAX (IV2.INF_CODIGO) "+
                            "  FROM INFVENTAS IV2 "+
                            "  WHERE IV2.INF_PRO_CODIGO = ? "+ 
                            "  ) "+ 
						  "AND INFVENTAS.INF_ESTADOVEN IN('CB') AND "+
						 "(INFVENTAS.INF_ESTASOL   ='0' OR INFVENTAS.INF_ESTASOL     ='1')";
		BigDecimal valor= new BigDecimal("0");
        try{
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ps.setInt(2, codigo);
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
               valor = rs.getBigDecimal(1);
               rs.close();
               ps.close();
            }else{
               rs.close();
               ps.close();
            }
            return valor;
        }catch(SQLException ex){
            throw ex;
        }    
 }
	
	/**
	 * buscarMovimientoProrrata
	 * @param conn
	 * @param codigo
	 * @param fuente
	 * @param tipo
	 * @return
	 * @throws SQLException
	 */
	public static BigDecimal buscarMovimientoProrrata(ConexionBD conn,int codigo,String fuente,String tipo)
		throws SQLException,DatosNoEncontradosException{
		
			// Sums MOV_VALOR for one project, source and type; the result stays null when no
			// movement matches. Errors are printed to standard error and then rethrown.
			BigDecimal BG=null;
	         String sentencia="SELECT SUM(MOV_VALOR) FROM MOVPRORRATA WHERE INM_PRO_CODIGO=? AND MOV_FUENTE=? AND MOV_TIPO=?";
	         try {
	             Connection co = conn.getConexion();
	             PreparedStatement ps = co.prepareStatement(sentencia);
	             ps.setInt(1, codigo);
	             ps.setString(2, fuente);
	             ps.setString(3, tipo);
	             ResultSet rs = ps.executeQuery();
	             if (rs.next()) {	            
	                BG = rs.getBigDecimal(1);	  	               
	                rs.close();
	                ps.close();
	             }	            
	             rs.close();
	             ps.close();
	             return BG;
	         } catch (SQLException ex) {
	        	 ex.printStackTrace(System.err);
	        	 throw ex;
	         }
	}

	
	
	 /**
	  * Returns the project's highest INFVENTAS report number. MAX over no rows is SQL NULL, which
	  * getInt turns into 0.
	  */
	 private int numeroInforme(ConexionBD conn,int codigo ) throws SQLException{
		    String sentencia="select max(INF_CODIGO) from infventas  where infventas.inf_pro_codigo=?";
		    int valor=0;
		    try{
		        Connection co = conn.getConexion();
		        PreparedStatement ps = co.prepareStatement(sentencia);
		        ps.setInt(1, codigo);
		        ResultSet rs = ps.executeQuery();
		        if(rs.next()){
		           valor = rs.getInt(1);
		           rs.close();
		           ps.close();
		        }else{
			           rs.close();
			           ps.close();
		        }
		        return valor;
		    }catch(SQLException ex){
		        throw ex;
		    }    
		}
	 /**
		 * selecionarPrimerMovimiento
		 * @param bd
		 * @param codigo
		 * @return
		 * @throws SQLException
		 */
		public static Date selecionarPrimerMovimiento(ConexionBD bd,int codigo )
			throws SQLException{
			
			// Static, so it works with any ConexionBD without a bean instance. It returns the
			// earliest MOVCONTABLE date for the project, or null when there are no movements.
			String s = "select min(MOVC_FECHA) from MOVCONTABLE  where MOVC_PRO_CODIGO=?";
			PreparedStatement ps = bd.getConexion().prepareStatement(s);
				Date fecha = null;
		        try{
		            Connection co = bd.getConexion();
		            ps.close();
		            ps =co.prepareStatement("select min(MOVC_FECHA) from MOVCONTABLE  where MOVC_PRO_CODIGO=?");
		            ps.setInt(1, codigo);
		            ResultSet rs = ps.executeQuery();
		            if(rs.next()){
		               fecha = rs.getDate(1);
		               rs.close();
		               ps.close();
		            }else{
			           rs.close();
			           ps.close();
		            }
		            return fecha;
		        }catch(SQLException ex){
		            throw ex;
		        }    
		}
	
}
