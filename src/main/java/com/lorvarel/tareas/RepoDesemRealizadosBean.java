/*
 * Runs a monthly disbursement job in two stages on a background thread that process starts. First
 * it marks approved SOLDESEM requests as disbursed once the disbursement lookup confirms them, and
 * commits. Then it writes a report file with a header and one line per disbursed request dated
 * from the first day of the previous month. The cbd field is the only state shared between process
 * and run, so process must run first. The two total fields are only reached through their getters
 * and setters here.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class RepoDesemRealizadosBean implements SessionBean, Runnable {

	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;

	
	/**
	 * Set by process and then read by the thread in run; run has no connection source until
	 * process has assigned it.
	 */
	ConexionBD cbd = null;
	
	private long valorTotalDesembolsado;
	
	private long valorTotalAprobado;
	
	public long getValorTotalAprobado() {
		return valorTotalAprobado;
	}

	public void setValorTotalAprobado(long valorTotalAprobado) {
		this.valorTotalAprobado = valorTotalAprobado;
	}

	public long getValorTotalDesembolsado() {
		return valorTotalDesembolsado;
	}

	public void setValorTotalDesembolsado(long valorTotalDesembolsado) {
		this.valorTotalDesembolsado = valorTotalDesembolsado;
	}

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}
	
	public void setSessionContext(SessionContext ctx) {
	  mySessionCtx = ctx;
	}
	
	public void ejbCreate() throws CreateException  {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * Returns as soon as the thread is started, so the caller does not wait for the update or the
	 * report; the TaskStatus argument is not read.
	 */
	public void process(TaskStatus estado) throws NamingException {
		
		cbd = new ConexionBD();
		// El reporte se genera en un hilo aparte
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * An exception in the update or in report generation skips the remaining steps and is logged;
	 * the finally block still closes the file and whichever connection conn last held.
	 */
	public void run(){
		Log log = null;
		Connection conn = null;
		FileOutputStream salida = null;
		try{

			log = new Log(this.getClass().getName());
			log.info("Inicia tarea para desembolso realizados");
			
			conn = cbd.getConexion();
			actualizarSolicitudesDesembolso(conn, log);
			// The commit must come before the report query, because that query selects rows with
			// SOLD_INDDESEM = 1 that this pass has just set.
			cbd.commit();
			
			// A failure from insertoReporte is caught here on its own, so the report file is still
			// generated.
			try{
				simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombreMensual("ReporteDesembolso.properties", -1), cbd,log);
			}
			catch(Exception e1)
			{
				log.excepcion(e1);
			}

			conn = cbd.getConexionNoCommit();
        	salida = SalidaArchivo.getSalidaArchivoMensual("ReporteDesembolso.properties", -1);		
        	// The header is written first so the rows that generaInforme appends line up under its
        	// ten columns.
        	this.escribeEncabezado(salida);
        	this.generaInforme(conn, salida, log);
		}
		catch(Exception ex){
			log.info("Excepcion no se puede generar reporte");
			log.excepcion(ex);
		}
		finally{
			if (salida != null){
				try {
					salida.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The close is attempted only while the connection is open; a SQLException here is
			// logged and does not stop the final log line.
			try{
				if (conn != null && !conn.isClosed())
				  conn.close();
			}
			catch (SQLException ex){
				log.excepcion(ex);
			}
			
			log.info("Finaliza desembolsos realizados");
		}
		
		
	}
	
	/**
	 * Reads approved requests still flagged as not disbursed and looks up each one's disbursement,
	 * over MQ when the factory returned an MQ connection and otherwise over decision.getConn().
	 * When the indicator is 'S', it fetches the loan and writes the disbursed value, loan number
	 * and formalization date back into the same row.
	 */
	private void actualizarSolicitudesDesembolso(Connection conn, Log log) throws MQException, ErrorAltamiraException, ErrorTransaccionException, Exception {
        String s = "SELECT SOLD_PRO_CODIGO,SOLD_CODIGO,SOLD_FEDESEM,SOLD_VALDESEM,SOLD_INDDESEM,SOLD_NUMPRE "+
                "FROM SOLDESEM "+
                "WHERE SOLD_ESTADO = 'A' AND SOLD_INDDESEM = 0";

        Statement st = null;
        ResultSet rs = null;
        ConexionMQ mq = null;
        DesembolsoDTO des = null;
        PrestamoDTO pre = null;
        ConexionDecision decision = null;
        
        // A scrollable, updatable result set lets updateRow write the current row back in place,
        // so no separate UPDATE statement is needed.
        st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
        rs = st.executeQuery(s);       
        log.info("se inicia actualizacion de desembolsos");
        // The connection factory and date format are created only when at least one pending row
        // exists.
        if(rs.next()){        	
        	//Inicializar la conexion mq
        	FactoryConexion factory = new FactoryConexion();
    		decision = factory.factoryInstaciaConexion(conn,log);
        	if(decision.getConnMQ()!=null){    
        		mq = decision.getConnMQ();
        	}
        	
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        	
        	do {
        			//Consultar el desembolso en altamira
        			des = new DesembolsoDTO();
        			des.setBorrar('B');
        			des.setCodigoProyecto(rs.getInt("SOLD_PRO_CODIGO"));
        			des.setCodigoDesembolso(rs.getInt("SOLD_CODIGO"));

        			// On a lookup error the row is logged and skipped; continue in a do-while
        			// jumps to the rs.next() test, so the loop still moves to the next row.
        			try {
        				if(decision.getConnMQ()!=null){
        					des = DesembolsoDAO.buscar(mq, des);
        				}
        				else{
        					des = DesembolsoDAO.buscar(decision.getConn(), des);
        				}
        			}
        			catch(ErrorTransaccionException ex){
        				log.severe(ex.getMessage());
        				des = null;
        				continue;
        			} catch (ErrorAltamiraException ex) {
        				log.severe(ex.getMessage());
        				des = null;
        				continue;
					}

        			// A null result or any indicator other than 'S' leaves the row at 0, so it is
        			// selected again on the next run.
        			if(des != null && des.getIndDesembolso() == 'S'){
        				//Consultar el prestamo en altamira
        				pre = new PrestamoDTO();
        				pre.setNumero(des.getPrestamo());

        				try {
        					if(decision.getConnMQ()!=null){
        						pre = PrestamoDAO.getPrestamo(decision.getConnMQ(), pre);
        					}
        					else{
        						pre = PrestamoDAO.getPrestamo(decision.getConn(), pre);
        					}
        				}
        				catch (ErrorTransaccionException ex) {
        					log.severe(ex.getMessage());
        					des = null;
        					continue;
        				}
        				catch(ErrorAltamiraException ex){
        					log.severe(ex.getMessage());
        					des = null;
        					continue;
        				}

        				try {
        					// The formalization date must have the form yyyy-MM-dd; a parse
        					// failure or a failed updateRow is logged and the row is left
        					// unchanged.
        					Date utilDate = sdf.parse(pre.getFechaFormalizacion());

        					//Actualizar el registro de SOLDESEM
        					rs.updateBoolean("SOLD_INDDESEM", true);
        					rs.updateBigDecimal("SOLD_VALDESEM", des.getValorDesembolsado());
        					// The stored disbursement date is the loan's formalization date, not
        					// the date this job runs.
        					rs.updateDate("SOLD_FEDESEM", new java.sql.Date(utilDate.getTime()));
        					rs.updateString("SOLD_NUMPRE", des.getPrestamo());
        					rs.updateRow();

        					log.info("se actualizo desembolso");
        					
        					pre = null;
        				}
        				catch (Exception e) {
        					log.severe(e.getMessage());
        					des = null;
        					continue;
        				}
        			}	// Cierre if diferente nulo des
        			
        			des = null;
        	}while (rs.next());
        	
            rs.close();
            st.close();
            mq = null;
            sdf = null;
        }
        log.info("finaliza actualizacion de desembolsos");
        
    }
	
	/**
	 * These ten columns must match, in order, the ten values that generaInforme writes for each
	 * row.
	 */
	private void escribeEncabezado(FileOutputStream salida) throws IOException
	{
		SalidaArchivo.escribir(salida,"Ciudad Proyecto");
		SalidaArchivo.escribir(salida,"Nombre Cliente");
		SalidaArchivo.escribir(salida,"No. Fideicomiso");
		SalidaArchivo.escribir(salida,"Nombre Fiduciaria");
		SalidaArchivo.escribir(salida,"Codigo Proyecto");
		SalidaArchivo.escribir(salida,"Nombre Proyecto");
		SalidaArchivo.escribir(salida,"No. prestamo");//SOLD_NUMPRE
		SalidaArchivo.escribir(salida,"Fecha desembolso");
		SalidaArchivo.escribir(salida,"Valor desembolso");
		SalidaArchivo.escribir(salida,"Tipo desembolso");//SOLD_TIPO
		SalidaArchivo.saltoLinea(salida);
		
	}
	
	/**
	 * Joins disbursed requests with their project, city and constructor, sorted by project code,
	 * and writes one line per row after the header.
	 */
	private  void generaInforme(Connection conn, FileOutputStream salida, Log log) throws SQLException,IOException 
    {
        String sentenciaLeer = "SELECT CIU_NOMBRE, CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU, "+
            "SOLD_PRO_CODIGO, PRO_NOMBRE, SOLD_NUMPRE, SOLD_FEDESEM, SOLD_VALDESEM, SOLD_TIPO "+
            "FROM SOLDESEM, PROYECTO, CIUDAD, CONSTRUCTOR "+ 
            "WHERE SOLD_INDDESEM = 1 "+ 
            "AND SOLD_FEDESEM >=?"+
            "AND PRO_CODIGO = SOLD_PRO_CODIGO "+ 
            "AND CIU_CODIGO = PRO_CIU_CODIGO "+ 
            "AND CIU_DEP_CODIGO = PRO_DEP_CODIGO "+ 
            "AND CONS_CODIGO = PRO_CONS_CODIGO "+
            "ORDER BY SOLD_PRO_CODIGO ASC";
                    
        PreparedStatement ps = conn.prepareStatement(sentenciaLeer);
        Calendar cal = Calendar.getInstance();
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        //obtener la fecha inicial para generar reporte
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DATE, 1);
        
        java.sql.Date fecha = new java.sql.Date(cal.getTimeInMillis()); 
        
        log.info(""+fecha);
        ps.setDate(1, fecha);

        ResultSet rs = ps.executeQuery();
        String temp;
        // With no matching rows, the file holds only the header followed by a single "no hay
        // registros" line.
        if( rs.next() )
        {
        	try {
	            // The pattern groups thousands and drops decimals by rounding half-even, so
	            // 1234567.5 prints as 1,234,568; the grouping character follows the default
	            // locale.
	            DecimalFormat df = new DecimalFormat("#,##0");
	            log.info(rs.getString("SOLD_PRO_CODIGO"));
	        	    	            
	            do {
	            	
	            	log.info("desde el while"+rs.getString("SOLD_PRO_CODIGO"));
	            	 	
	            	SalidaArchivo.escribir(salida, rs.getString("CIU_NOMBRE"));
	            	log.info("desde el while tras ingresar la primera linea"+rs.getString("SOLD_PRO_CODIGO"));
	            	
	            	SalidaArchivo.escribir(salida, rs.getString("CONS_NOMBRE"));
	            	temp = rs.getString("PRO_NUMFIDEICO");
	            	// When the trust number is null, both the number and fiduciary-name columns
	            	// are written empty, so the row keeps ten fields.
	            	SalidaArchivo.escribir(salida, (temp == null ? "" : temp));
	            	if(temp != null)
	            	{
	            		SalidaArchivo.escribir(salida, rs.getString("PRO_NOMFIDU"));
	            	}
	            	else
	            	{
	            		SalidaArchivo.escribir(salida, "");
	            	}
	            	SalidaArchivo.escribir(salida, rs.getString("SOLD_PRO_CODIGO"));
	            	SalidaArchivo.escribir(salida, rs.getString("PRO_NOMBRE"));
	            	SalidaArchivo.escribir(salida, rs.getString("SOLD_NUMPRE"));
	            	SalidaArchivo.escribir(salida, sdf.format(rs.getDate("SOLD_FEDESEM")));
	            	SalidaArchivo.escribir(salida, df.format(rs.getBigDecimal("SOLD_VALDESEM")));
	            	
	            	// D, S and L map to their labels, and any other value becomes Preoperativo; a
	            	// null SOLD_TIPO throws and ends the loop through the catch below.
	            	if(rs.getString("SOLD_TIPO").equals("D")){
	            		temp = "Primer desembolso constructor";
	            	}
	            	else if(rs.getString("SOLD_TIPO").equals("S")){
	            		temp = "Subsiguiente desembolso constructor";
	            	}
	            	else if(rs.getString("SOLD_TIPO").equals("L")){
	            		temp = "Lote";
	            	}
	            	else{
	            		temp = "Preoperativo";
	            	}
	            	SalidaArchivo.escribir(salida, temp);
	            	SalidaArchivo.saltoLinea(salida);
	            	
	            	
	            } while( rs.next() );
        	}//try
        	catch(Exception e)
            {
        		// Rows already written stay in the file; the exception message is appended as a
        		// final line.
        		SalidaArchivo.escribir(salida, e.getMessage()+"no hay registros que procesar ");
        		SalidaArchivo.saltoLinea(salida);
		        log.excepcion(e);
            }
        }
        else{
        	SalidaArchivo.escribir(salida, "no hay registros que procesar ");
        	SalidaArchivo.saltoLinea(salida);
        }
            
        // These closes run only when no exception escaped the method.
        rs.close();
        ps.close();
    }

}
