/*
 * Builds a monthly payment-source report as a semicolon-separated text file with one row per
 * sales-report project. process stores a new database connection in cbd and starts a worker
 * thread, which runs run on this same object. run records the report in the history, selects the
 * latest sales reports, writes the header, and picks a connection either through MQ or through
 * JDBC. For each project that has a punctual loan, run calls the matching procesaRegistro
 * overload. That method fills the row from the lookup helpers: project data, user names, sales
 * sums, available quota, total debt and last visit date.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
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
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * The bean is also the Runnable for its own worker thread. cbd is the only instance state that
 * thread reads.
 */
public class InformeFuentePagoBean implements SessionBean, Runnable{

	static final long serialVersionUID = 3206093459760846163L;
	private javax.ejb.SessionContext mySessionCtx;    
	/**
	 * Set by process before the thread starts, so run always sees a connection object. It is also
	 * the ConexionBD passed to every lookup helper.
	 */
	private ConexionBD cbd=null;
    public javax.ejb.SessionContext getSessionContext() {
        return mySessionCtx;
    }
    public void setSessionContext(javax.ejb.SessionContext ctx) {
        mySessionCtx = ctx;
    }
    public void ejbCreate() throws javax.ejb.CreateException  {
    }
    public void ejbActivate() {
    }
    public void ejbPassivate() {
    }
    public void ejbRemove() {
    }
	  
	  
	
	  /**
	   * Returns as soon as the thread is started, so the report is written in the background.
	   * estado is not read. Calling it again replaces cbd while an earlier thread may still be
	   * using it.
	   */
	  public void  process(TaskStatus estado)throws javax.naming.NamingException,java.io.IOException{  	
  		  	cbd = new ConexionBD();
  			Thread myhilo = new Thread(this);	
  			myhilo.start();

  	}  
	
	/**
	 * Writes one 24-field row in the same order as the header from agregoNombreColumna, then CRLF.
	 * This overload does every loan, branch and debt lookup through MQ. The columns it reads from
	 * registro are positional from run's query: 1 is inf_codigo, 2 is inf_pro_codigo and 3 is
	 * inf_fecha. pre arrives holding the punctual loan found in run.
	 */
	private void  procesaRegistro(ConexionBD conn, ResultSet registro, PrintStream salida,ConexionMQ mq,Log log, PrestamoDTO pre)throws com.ibm.mq.MQException, Exception
	{	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" );
	 	
		
			// Looks the project up by the report's project code. If the project is not found,
			// every entry is null.
			String[] proyecto = proyecto( conn,  registro.getInt("inf_pro_codigo"));
	
		 
		    // First field is the branch. It is empty when the project was not found.
		    salida.write((proyecto[0]!=null?proyecto[0]+";":";").getBytes());
			/* Datos sucursal */
	
			
			try{
				//Recupeo pprestamo para conocer oficna gestora.
				
				pre = PrestamoDAO.getPrestamo(mq, pre);
			SucursalDTO suc = new  SucursalDTO ();
			// Integer.parseInt throws when the branch is null, empty or not numeric. Control then
			// goes to the catch blocks below, which write four empty fields instead of the office
			// data.
			suc.setNumero(Integer.parseInt(proyecto[0]));
			
	
			
			//Busco oficina gestora para conocer zona territorial 
			suc = new  SucursalDTO ();
			// The managing office comes from the loan that PrestamoDAO.getPrestamo filled in
			// above.
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			// These four writes fill the Oficina Gestora, Zona, Banca and Territorial columns.
			salida.write(  (  (new StringBuffer().append(suc.getNumero()).toString()).concat(";")).getBytes());
			salida.write(   ((suc.getZona()).concat(";")).getBytes());
			salida.write(   ((suc.getBanca()).concat(";")).getBytes());
			salida.write(   ((suc.getTerritorial()).concat(";")).getBytes());
			}catch(com.ibm.mq.MQException e){
				// Whichever step failed, exactly four separators are written, so later fields stay
				// under the right headers.
				salida.write(	    (	  ";").getBytes());
				salida.write(	    (	  ";").getBytes());
				salida.write(	    (	  ";").getBytes());
				salida.write(	    (	  ";").getBytes());
			}catch(Exception e){
				salida.write(	    (	  ";").getBytes());
				salida.write(	    (	  ";").getBytes());
				salida.write(	    (	  ";").getBytes());
				salida.write(	    (	  ";").getBytes());
			}

			
    
	   
	    
	   // The manager and officer codes are turned into names through usuario. A code with no user
	   // row, or a missing project, leaves the field empty but still writes its separator.
	   if (proyecto[1]!=null)
	   {
	    	  salida.write(usuario(conn, proyecto[1]).getBytes());
	    }
	    	  salida.write(";".getBytes());
	    	  
	    	  if (proyecto[2]!=null)
		   {
		    	  salida.write(usuario(conn, proyecto[2]).getBytes());
		    }

	    	  salida.write(";".getBytes());

		      salida.write((proyecto[3]!=null?proyecto[3]:"").getBytes());
		      salida.write(";".getBytes());
		      // The Codigo Proyecto column is result column 2, inf_pro_codigo.
		      salida.write(( new StringBuffer().append(   registro.getInt(2) )).toString().getBytes());		       
		      salida.write(";".getBytes());
		 	  salida.write((proyecto[4]!=null? proyecto[4]:"").getBytes());		 	
			   salida.write(";".getBytes());
	
			   salida.write(new StringBuffer(String.valueOf( proyecto[5]  ) ).append(";").toString().getBytes());		   
			   salida.write((proyecto[6]!=null ? proyecto[6]:"").getBytes());		    
			   salida.write(";".getBytes());
			   salida.write((proyecto[7]!=null?proyecto[7]:"").getBytes());	   
			   salida.write(";".getBytes());

	      // Finds the project's disbursement of type 'C'. Its loan's maturity date fills the Fecha
	      // vencimiento final column.
	      DesembolsoDTO desem = new DesembolsoDTO();
	 	   	desem.setCodigoProyecto(registro.getInt("pro_codigo"));
	 	   	desem.setTipo('C');
	 	   	// pre is reused for the disbursement's loan. The punctual loan was needed only for the
	 	   	// managing office.
	 	   	pre = null;
	 	   	try{
	 	   		desem = DesembolsoDAO.getPrestamo(mq,desem);
	 	   		if(desem!=null)
	 	   		{
	 	   			pre = new PrestamoDTO();
	 	   			pre.setNumero(desem.getPrestamo()); 
	 	   			pre = PrestamoDAO.getPrestamo(mq,pre);
	 	   			SalidaArchivo.escribir(salida, pre.getFechaVencimiento());
	 	   		}	 	   		
	 	   		else
	 	   		{
	 	   			// No disbursement still writes the separator, keeping the date column present
	 	   			// but empty.
	 	   			salida.write(";".getBytes());
	 	   		}
	 	   	}catch (Exception e) {
	 	   		// A failed lookup writes the separator here; otherwise SalidaArchivo.escribir
	 	   		// writes the date field.
	 	   		salida.write(";".getBytes());
			}
		   
		   
		      // Last visit date from visita. A null date leaves the field empty.
		      Date fecha=  visita( conn,   registro.getInt(2));
		      if(fecha!=null){
		        salida.write( (sdf.format(fecha)).getBytes());
		      }
		      	salida.write(";".getBytes());
		      
		      // The advance is written with "%" appended. For example, an entry of 75 becomes
		      // "75%".
		      salida.write((proyecto[8]!=null?proyecto[8]:"").getBytes());
		      salida.write("%;".getBytes());
		      
		   

		      // Fecha informe ventas is result column 3, inf_fecha, formatted yyyy-MM-dd.
		      if(registro.getDate(3)!=null){
		    	  salida.write((sdf.format(registro.getDate(3))).getBytes());
		      }        	
		      salida.write(";".getBytes());
		      // Both sums are limited to this report number (column 1) and project (column 2), and
		      // skip units whose sale state is 'SV'.
		      salida.write(SalidaArchivo.formatearDinero(valorComercial( conn,  registro.getInt(2),registro.getInt(1),"INF_VALCUOCAN")).getBytes());
		      salida.write(";".getBytes());
		      salida.write(SalidaArchivo.formatearDinero(valorComercial( conn,  registro.getInt(2),registro.getInt(1),"inf_valorco")).getBytes());
		      salida.write(";".getBytes());
		      
		    // Computed before the try so that the catch block can still write the quota and
		    // exposure if the debt lookup fails.
		    long cupoDisponible =   cupoDisponible(conn,registro.getInt(2));
		      long totalD = 0;
		      try{
		    	   // Worked example: debt 200,000,000 and quota 100,000,000 give exposure
		    	   // 300,000,000.
		    	   totalD  =  totaldeuda(mq,registro.getInt(2),log);
		   	      salida.write(SalidaArchivo.formatearDinero(totalD).getBytes());
		  

		   	      salida.write(";".getBytes());
		   	   salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());		  

		   	      salida.write(";".getBytes());
		   	      
		   	      salida.write(SalidaArchivo.formatearDinero(totalD+cupoDisponible).getBytes());		  

		   	      salida.write(";".getBytes());
		   	      salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))).getBytes());
		   	      
		   	      salida.write(";".getBytes());
		   	      
		   	   // With a payment source of 500,000,000, the last column is 500,000,000 −
		   	   // 200,000,000 − 100,000,000 = 200,000,000.
		   	   salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))-totalD-cupoDisponible).getBytes());		  

		   	      salida.write(";".getBytes());
		   	      
		   	      
		      }catch (Exception e) {
				// On failure the exception message takes the debt column. If totaldeuda itself
				// threw, totalD is still 0, so exposure equals the quota alone.
				salida.write(e.getMessage().getBytes());
				salida.write(";".getBytes());
				 salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());		  

			   	      salida.write(";".getBytes());
			   	      
			   	      salida.write(SalidaArchivo.formatearDinero(totalD+cupoDisponible).getBytes());		  

			   	      salida.write(";".getBytes());
			   	      salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))).getBytes());
			   	      
			   	      salida.write(";".getBytes());
			   	      
			   	   salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))-(totalD+cupoDisponible)).getBytes());		  

			   	      salida.write(";".getBytes());
		      }
		      
		      // CRLF ends the row. Each field, including the last, is followed by ";", as in the
		      // header.
		      salida.write("\r\n".getBytes());
		
	}
		/**
		 * Same row layout and column positions as the MQ overload. Here every loan, branch and
		 * debt lookup goes through a JDBC Connection. run uses this overload when the connection
		 * decision gives no MQ connection.
		 */
		private void  procesaRegistro(ConexionBD conn, ResultSet registro, PrintStream salida,Connection mq,Log log, PrestamoDTO pre)throws com.ibm.mq.MQException, Exception
		{	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" );
		 	
			
				String[] proyecto = proyecto( conn,  registro.getInt("inf_pro_codigo"));
		
			 
			    salida.write((proyecto[0]!=null?proyecto[0]+";":";").getBytes());
				/* Datos sucursal */
		
				
				try{
					//Recupeo pprestamo para conocer oficna gestora.
					
					pre = PrestamoDAO.getPrestamo(mq, pre);
				SucursalDTO suc = new  SucursalDTO ();
				// As in the other overload, a null, empty or non-numeric branch throws here and
				// produces four empty office fields.
				suc.setNumero(Integer.parseInt(proyecto[0]));
				
		
				
				//Busco oficina gestora para conocer zona territorial 
				suc = new  SucursalDTO ();
				// The managing office comes from the loan read through the JDBC connection.
				suc.setNumero(pre.getOficinaGestora());
				suc = SucursalDAO.buscarAdicionales(mq, suc);
				salida.write(  (  (new StringBuffer().append(suc.getNumero()).toString()).concat(";")).getBytes());
				salida.write(   ((suc.getZona()).concat(";")).getBytes());
				salida.write(   ((suc.getBanca()).concat(";")).getBytes());
				salida.write(   ((suc.getTerritorial()).concat(";")).getBytes());
				}catch(com.ibm.mq.MQException e){
					// Four separators keep the office, zone, banking and territorial columns
					// aligned when any lookup above fails.
					salida.write(	    (	  ";").getBytes());
					salida.write(	    (	  ";").getBytes());
					salida.write(	    (	  ";").getBytes());
					salida.write(	    (	  ";").getBytes());
				}catch(Exception e){
					salida.write(	    (	  ";").getBytes());
					salida.write(	    (	  ";").getBytes());
					salida.write(	    (	  ";").getBytes());
					salida.write(	    (	  ";").getBytes());
				}

				
	    
		   
		    
		   if (proyecto[1]!=null)
		   {
		    	  salida.write(usuario(conn, proyecto[1]).getBytes());
		    }
		    	  salida.write(";".getBytes());
		    	  
		    	  if (proyecto[2]!=null)
			   {
			    	  salida.write(usuario(conn, proyecto[2]).getBytes());
			    }

		    	  salida.write(";".getBytes());

			      salida.write((proyecto[3]!=null?proyecto[3]:"").getBytes());
			      salida.write(";".getBytes());
			      salida.write(( new StringBuffer().append(   registro.getInt(2) )).toString().getBytes());		       
			      salida.write(";".getBytes());
			 	  salida.write((proyecto[4]!=null? proyecto[4]:"").getBytes());		 	
				   salida.write(";".getBytes());
		
				   salida.write(new StringBuffer(String.valueOf( proyecto[5]  ) ).append(";").toString().getBytes());		   
				   salida.write((proyecto[6]!=null ? proyecto[6]:"").getBytes());		    
				   salida.write(";".getBytes());
				   salida.write((proyecto[7]!=null?proyecto[7]:"").getBytes());	   
				   salida.write(";".getBytes());

		      DesembolsoDTO desem = new DesembolsoDTO();
		 	   	// Disbursement of type 'C' for pro_codigo, read through the JDBC connection. Its
		 	   	// loan supplies the maturity date.
		 	   	desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		 	   	desem.setTipo('C');
		 	   	pre = null;
		 	   	try{
		 	   		desem = DesembolsoDAO.getPrestamo(mq,desem);
		 	   		if(desem!=null)
		 	   		{
		 	   			pre = new PrestamoDTO();
		 	   			pre.setNumero(desem.getPrestamo()); 
		 	   			pre = PrestamoDAO.getPrestamo(mq,pre);
		 	   			SalidaArchivo.escribir(salida, pre.getFechaVencimiento());
		 	   		}	 	   		
		 	   		else
		 	   		{
		 	   			salida.write(";".getBytes());
		 	   		}
		 	   	}catch (Exception e) {
		 	   		salida.write(";".getBytes());
				}
			   
			   
			      Date fecha=  visita( conn,   registro.getInt(2));
			      if(fecha!=null){
			        salida.write( (sdf.format(fecha)).getBytes());
			      }
			      	salida.write(";".getBytes());
			      
			      salida.write((proyecto[8]!=null?proyecto[8]:"").getBytes());
			      salida.write("%;".getBytes());
			      
			   

			      if(registro.getDate(3)!=null){
			    	  salida.write((sdf.format(registro.getDate(3))).getBytes());
			      }        	
			      salida.write(";".getBytes());
			      salida.write(SalidaArchivo.formatearDinero(valorComercial( conn,  registro.getInt(2),registro.getInt(1),"INF_VALCUOCAN")).getBytes());
			      salida.write(";".getBytes());
			      salida.write(SalidaArchivo.formatearDinero(valorComercial( conn,  registro.getInt(2),registro.getInt(1),"inf_valorco")).getBytes());
			      salida.write(";".getBytes());
			      
			    long cupoDisponible =   cupoDisponible(conn,registro.getInt(2));
			      long totalD = 0;
			      try{
			    	   // Debt comes from OperacionPrestamo.sumoSaldos over the JDBC connection. If
			    	   // this throws, totalD stays 0.
			    	   totalD  =  totaldeuda(mq,registro.getInt(2),log);
			   	      salida.write(SalidaArchivo.formatearDinero(totalD).getBytes());
			  

			   	      salida.write(";".getBytes());
			   	   salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());		  

			   	      salida.write(";".getBytes());
			   	      
			   	      salida.write(SalidaArchivo.formatearDinero(totalD+cupoDisponible).getBytes());		  

			   	      salida.write(";".getBytes());
			   	      salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))).getBytes());
			   	      
			   	      salida.write(";".getBytes());
			   	      
			   	   salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))-totalD-cupoDisponible).getBytes());		  

			   	      salida.write(";".getBytes());
			   	      
			   	      
			      }catch (Exception e) {
					// Error path: the message replaces the debt figure, and exposure is computed
					// with totalD at 0.
					salida.write(e.getMessage().getBytes());
					salida.write(";".getBytes());
					 salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());		  

				   	      salida.write(";".getBytes());
				   	      
				   	      salida.write(SalidaArchivo.formatearDinero(totalD+cupoDisponible).getBytes());		  

				   	      salida.write(";".getBytes());
				   	      salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))).getBytes());
				   	      
				   	      salida.write(";".getBytes());
				   	      
				   	   salida.write(SalidaArchivo.formatearDinero(totalFuente( conn, registro.getInt(2),registro.getInt(1))-(totalD+cupoDisponible)).getBytes());		  

				   	      salida.write(";".getBytes());
			      }
			      
			      salida.write("\r\n".getBytes());
			
		}
		
	/**
	 * Escribe la fila con los nombres de las columnas.
	 * @param salida
	 * @throws IOException
	 */
	private void agregoNombreColumna(PrintStream salida) throws IOException{
		
		// Twenty-four headers, each followed by ";", matching the 24 fields written by
		// procesaRegistro.
		String[] columnas={"Sucursal", "Oficina Gestora", "Zona", "Banca ", "Territorial", "Gerente", "Gestor", "Ciudad Proyecto", "Codigo Proyecto", "Nombre Fiduciaria", "Nombre Cliente", "No. Fideicomiso",
				"Nombre Proyecto", "Fecha vencimiento final", "Fecha ultima visita", "% Avance acumulado ", "Fecha informe ventas", "Total recaudos cuotas iniciales", "Valor comercial Ventas Actuales", 
				"Total deuda", "Cupo disponible", "Total exposicion del Banco", "Total Fuente de Pago", "Fuente Exposicion al Banco"};
		
		for (int i = 0; i < columnas.length; i++) {
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());
		
	}

		  
		 
		  /**
		   * Returns the user's name, or "" when no user has that code. The name itself may be null
		   * if the column is null. SQLExceptions are rethrown to the caller.
		   */
		  private String usuario(ConexionBD conn, String usr ) throws  SQLException{  
			  String nombre = null;
			  String sentencia="SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";	
			  try{
			   Connection co = conn.getConexion();		    	
			    	PreparedStatement ps = co.prepareStatement(sentencia);							    		    	
				   ps.setString(1,usr);		    	
					ResultSet rs= ps.executeQuery();							
					if(!rs.next())
					{
						rs.close();
						ps.close();	
						return "";
					}
					nombre= rs.getString("USU_NOMBRE");
					rs.close();
					ps.close();
			
					return nombre;	
			  }catch(SQLException ex){
				  throw ex;
			  }
		  }
		   
		  
		 
		    /**
		     * Reads one project with its constructor and city. The returned array always has nine
		     * slots, indexed as in the comment on the array declaration below.
		     */
		    private String[] proyecto (ConexionBD conn, int codigo  ) throws  SQLException{  
		    	// All nine entries stay null when the project is not found. When it is found, null
		    	// columns become "", except the advance, which becomes "0" (the row writer adds the "%").
		    	String[] proyecto= new String[9]; //0=sucursal, 1=gerente,2=gestor, 3=ciudadproyecto, 4,=fiduciaria 5: cliente, 6:No.Fideicomiso, 7: Nombre proyecto, 8: porcentaje avance acumulado inmuebles
		    	// City is matched on both city code and department code. A project with no
		    	// matching constructor or city returns no row and yields the all-null array.
		    	String sentencia= "SELECT pro_sucursal, usu_pro_gerente as gerente, usu_pro_gestor as gestor, ciudad.ciu_nombre, pro_codigo,\t\t pro_nomfidu,cons_nombre, pro_numfideico,pro_nombre,(pro_x100avaobrini+pro_x100avaobra) as avanceacumulado  FROM proyecto, constructor, ciudad WHERE pro_codigo = ? and constructor.CONS_CODIGO=proyecto.PRO_CONS_CODIGO and pro_ciu_codigo=ciudad.ciu_codigo  and pro_dep_codigo=ciudad.ciu_dep_codigo";	
			
		    	  try{
		    	    Connection co = conn.getConexion();
		   	    	
		    	    	PreparedStatement ps = co.prepareStatement(sentencia);
		    	    		    		    	
				    	ps.setInt(1,codigo);		    	
		    			ResultSet rs= ps.executeQuery();		    			
		    			if(rs.next())
		    			{
		    				proyecto[0]= rs.getString("pro_sucursal")  != null ? rs.getString("pro_sucursal"):""  ;
		    				proyecto[1]= rs.getString("gerente") !=null ?  rs.getString("gerente") :"";
		    				proyecto[2]= rs.getString("gestor") !=null ? rs.getString("gestor")  :"";
		    				proyecto[3]= rs.getString("ciu_nombre") !=null ? rs.getString("ciu_nombre"):"";
		    				proyecto[4]= rs.getString("pro_nomfidu") !=null ? rs.getString("pro_nomfidu") : "";
		           proyecto[5]= rs.getString("cons_nombre") !=null ? rs.getString("cons_nombre") : "";		    		
		    				proyecto[6]= rs.getString("pro_numfideico") !=null ? rs.getString("pro_numfideico"):"";
		           proyecto[7]= rs.getString("pro_nombre") !=null ? rs.getString("pro_nombre"):"";
		           // The advance is the sum of the initial-works and works percentages. For
		           // example, 30 + 45 gives 75 before formatting with formatearDecimal.
		           proyecto[8]= rs.getString("avanceacumulado") != null ? SalidaArchivo.formatearDecimal(rs.getDouble("avanceacumulado")):"0";

		    				rs.close();
				    	ps.close();
		    		    			 
		    			}else
		    			{
		    				rs.close();
				    	ps.close();			 		    				
		    		    			 				    				
		    			}
		    			    			
		    	
		    			return proyecto;	
		    	  }catch(SQLException ex){
		    		  throw ex;
		    	  }
		    }
		    
		    
	    /**
	     * Método que calcula la suma de inf_valorco - INF_VALCUOCAN del informe de ventas
	     * @param conn
	     * @param codigo
	     * @param numero
	     * @return la sumatoria de INF_VALORCO - INF_VALCUOCAN
	     * @throws SQLException
	     */
	    private long totalFuente(ConexionBD conn, int codigo, int numero ) throws  SQLException{  
	          
	      // codigo is the project and numero is the report number. For example, units with
	      // 120,000,000 − 20,000,000 and 80,000,000 − 10,000,000 give 170,000,000.
	      String sentencia= "select sum(inf_valorco-INF_VALCUOCAN) as sumatoria from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? and inf_estadoven!='SV'";
	         try{
	               Connection co = conn.getConexion();
	                         
	                 PreparedStatement ps = co.prepareStatement(sentencia);
	                                                                       
	               ps.setInt(1,numero);
	               ps.setInt(2,codigo);
	              
	                ResultSet rs= ps.executeQuery();                      
	                if(rs.next())
	                {
	                  // SUM with no matching rows still returns one row holding NULL, and getLong
	                  // reads that NULL as 0.
	                  long valor= rs.getLong(1);
	                                    rs.close();
	                  ps.close();
	                return valor;
	                }else
	                {
	                  rs.close();
	                  ps.close();
	                return 0;
	                                  
	                }                  
	                                 
	                                       
	          }catch(SQLException ex){
	              throw ex;
	          }
	    }

		  
		   
			
			private long valorComercial(ConexionBD conn, int codigo, int numero, String dato ) throws  SQLException{  
		          
				// dato is spliced into the SQL text as the summed column, so it must be a column
				// name of infventas. The callers pass INF_VALCUOCAN and inf_valorco.
				String sentencia= new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? and inf_estadoven!='SV'").toString();
		         try{
		               Connection co = conn.getConexion();
		                         
		                 PreparedStatement ps = co.prepareStatement(sentencia);
		                                                                       
		               ps.setInt(1,numero );
		               ps.setInt(2,codigo);
		              
		                ResultSet rs= ps.executeQuery();                      
		                if(rs.next())
		                {
		                  // A NULL sum, which happens when no units match, is read as 0 by
		                  // getLong.
		                  long valor= rs.getLong(1);
		                                    rs.close();
		                  ps.close();
		                return valor;
		                }else
		                {
		                  rs.close();
		                  ps.close();
		                return 0;
		                                  
		                }                  
		             
		                                       
		          }catch(SQLException ex){
		              throw ex;
		          }
			}
					
			
			
			private long totaldeuda(ConexionMQ mq, int proyecto, Log log ) throws  SQLException, javax.jms.JMSException, Exception{  
				// A null total is treated as 0. longValue drops any fraction, so 1500.75 becomes
				// 1500.
				BigDecimal total =OperacionPrestamo.sumoSaldos(proyecto, mq,log);
				if( total == null){
					total = new BigDecimal("0");
				}
          return total.longValue();

			}
			
			
			private long totaldeuda(Connection mq, int proyecto, Log log ) throws  SQLException, javax.jms.JMSException, Exception{  
				// Same as the MQ version, but the balances are summed through a JDBC connection.
				BigDecimal total =OperacionPrestamo.sumoSaldos(proyecto, mq,log);
				if( total == null){
					total = new BigDecimal("0");
				}
          return total.longValue();

			}
			
			/**
			 * Sums approved minus disbursed amounts over all request details of the project. For
			 * example, (300,000,000 − 120,000,000) + (50,000,000 − 50,000,000) = 180,000,000. A
			 * NULL sum becomes 0.
			 */
			private long cupoDisponible(ConexionBD conn, int codigo  ) throws  SQLException{  
				long valor=0L;
				 String sentencia = "select sum(dets_arpobado-DETS_VALDESEM) as valor  from detsolicitud where dets_pro_codigo=?";
   try{
        Connection co = conn.getConexion();
                  
          PreparedStatement ps = co.prepareStatement(sentencia);
                                                                
        ps.setInt(1,codigo);
       
         ResultSet rs= ps.executeQuery();                      
         if(rs.next())
         {
           valor= rs.getBigDecimal("valor") != null ? rs.getBigDecimal("valor").longValue() : 0L;
                             rs.close();
           ps.close();
         
         }else
         {
           rs.close();
           ps.close();
           valor=0L; 
                           
         }                  
      
                                
   }catch(SQLException ex){
       throw ex;
       }
 return valor;

			
			}	
			
			private java.sql.Date visita(ConexionBD conn, int codigo  ) throws  SQLException{  

				// The innermost query finds the project's highest vis_costdiracueje. The middle
				// query takes the highest visit number among that project's visits with that
				// value. The outer query returns that visit's real date.
				String sentencia= 	 " select VIS_FECREAL from visita where vis_numvis in \t\t\t\t\t\t(select max(v.vis_numvis) from visita v\t\t\t\t\t\t where v.vis_pro_codigo=? and  v.vis_costdiracueje in (select max(vi.vis_costdiracueje) from visita vi\t\t\t\t\t\t where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";	
					  try{
			      	 Connection co = conn.getConexion();
			        	PreparedStatement ps = co.prepareStatement(sentencia);
                 // The same project code is bound to all three placeholders.
                 ps.setInt(1,codigo);
	              ps.setInt(2,codigo);
	              ps.setInt(3,codigo);
			          ResultSet rs= ps.executeQuery();                      
			          if(rs.next())
			          {
			              java.sql.Date fechareal= rs.getDate("VIS_FECREAL");
			                                rs.close();
			              ps.close();
			            return fechareal;
			          }else
			          {
			              rs.close();
			              ps.close();
			            // No visit for the project returns null, which procesaRegistro writes as
			            // an empty field.
			            return null;
			                              
			          }                  
			         }catch(SQLException ex){
			        	  throw ex;
			         }
					
			}
				
				
	/**
	 * Runs the whole report on the worker thread. SQL and IO failures are only logged, and the
	 * finally block always closes the database connection and ends MQ.
	 */
	public void run() { 
		

		ConexionMQ mq= null;
		PrestamoDTO pre;
		// Result columns by position: 1 is inf_codigo, 2 is inf_pro_codigo, 3 is inf_fecha, 4 is
		// the manager name and 5 is pro_codigo. For each property and project only the highest
		// report code is kept. The outer join keeps projects without a manager, and rows are
		// ordered by manager name, then project.
		String sentencia1= "select distinct  inf_codigo, inf_pro_codigo, inf_fecha, USU_NOMBRE, pro_codigo from infventas, proyecto, usuario where proyecto.usu_pro_gerente=usuario.USU_CODIGO(+) and inf_pro_codigo=pro_codigo and INFVENTAS.INF_codigo =\t  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2 , proyecto WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and\t\t iv2.inf_pro_codigo=pro_codigo   ))\tORDER BY USU_NOMBRE,  pro_codigo";
		 Log log= null;
		
		Connection con = null;
		ConexionDecision decision =null;
		try{
			 log = new Log(this.getClass().getName()); 
				log.info("Inicia tarea para informe fuente pago"); 
				Timestamp inicio = new Timestamp((new java.util.Date()).getTime());
				Timestamp fin = new Timestamp((new java.util.Date()).getTime());
				
				// cal and fecha both start at the current time, so inicio gets day one of this
				// month and fin its last day, both at the current time of day.
				Calendar cal=GregorianCalendar.getInstance();
			    GregorianCalendar fecha = (GregorianCalendar) GregorianCalendar
				.getInstance();
			    cal.set(Calendar.DATE, fecha.getActualMinimum(	Calendar.DATE));
			    inicio.setTime(cal.getTimeInMillis());
			    
			    
			    cal.set(Calendar.DATE, fecha.getActualMaximum(	Calendar.DATE));
			    fin.setTime(cal.getTimeInMillis());
	
		//Inserto nuevo reporte en el historial de reportes. 			   
		   try{			   	
		   	// Uses the same properties file and -1 argument as getSalidaArchivoMensual below. A
		   	// failure here is logged and the report is still written.
		   	simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombreMensual("RepoInformeFuentePago.properties", -1),  cbd, log);
		   
		   }catch(Exception e){
		   	log.excepcion(e);
		   }


		   con = cbd.getConexionNoCommit();
			PreparedStatement sentencia = con.prepareStatement(sentencia1);
			ResultSet registros = sentencia.executeQuery();

			// The file is opened only after the query has run, so a failing query leaves no file
			// from this run.
			FileOutputStream salida=SalidaArchivo.getSalidaArchivoMensual("RepoInformeFuentePago.properties", -1);		
			

			BufferedOutputStream  bos= new BufferedOutputStream (salida);
			PrintStream  oifp= new PrintStream(bos);
			
		// The header is written and flushed even when the query returns no rows.
		agregoNombreColumna(oifp);
		oifp.flush(); 
		
		// The connection decision is made only when there is at least one row. On the other path
		// mq stays null and the finally block skips it.
		if(registros.next()){
		FactoryConexion factory = new FactoryConexion();
		decision = factory.factoryInstaciaConexion(con, log);
		mq= decision.getConnMQ();
				do {
						   //Buscar el prestamo puntual y busco su oficina gestora
					try{
					   	pre = new PrestamoDTO();
						pre.setCodigoProyecto(registros.getInt("inf_pro_codigo"));
						// Asks for the project's punctual loan. Its number decides whether the
						// project appears in the report, and its data gives the managing office.
						pre.setIndicePuntual(1);
							if(decision.getConnMQ() !=null ){
								pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
						    }else{
						    	pre = PrestamoDAO.getPrestamoPuntual(decision.getConn(), pre);
						    }
							// In a do-while, continue jumps to registros.next(), so a project
							// without a loan number writes no row and skips the flush.
							if (  pre.getNumero() == null || pre.getNumero().length() <= 0 ){
								continue;
						 	}
							// The same test as above decides which overload runs, so MQ and JDBC
							// are never mixed within one row.
							if(decision.getConnMQ()!=null){
								procesaRegistro(cbd, registros, oifp, mq,log,pre);
						    }else{
						    	procesaRegistro(cbd, registros, oifp, decision.getConn(),log,pre);
						    }
					   
						
					}catch (com.ibm.mq.MQException e) {				 	  
				 	   // A failure on one project is logged and the loop moves to the next row.
				 	   // Fields already written for the failed row stay in the file.
				 	   log.excepcion(e);
				    }catch (Exception e) {					 	    
				 	  log.excepcion(e);
				    }
					
				
				
				
				// Flushing after each row sends completed rows to the file as the loop goes.
				oifp.flush();			
				
				
			}while (registros.next());
		}else{
			log.info("No hay registros para procesar"); 
		}
			
			// Closing the PrintStream also closes the buffered stream and file underneath it. The
			// statement and connection are closed after the file.
			oifp.close();
			bos.flush();
			bos.close();
			salida.close();

			registros.close();
			sentencia.close();
			con.close();
		} catch (SQLException ex) {	
		    log.excepcion(ex);
		} catch (IOException ex){
		    log.excepcion(ex);
		}finally{
			
			// Covers the paths where an exception skipped the close inside the try.
			if(con != null){
				try {
					if(!con.isClosed()){
						con.close();
					}
				} catch (SQLException ex) {
				    log.excepcion(ex);
				}
			}
			// Ends the MQ connection whatever happened. Any Throwable is logged so that the final
			// log line is still written.
			if(mq!=null){
				try{
				mq.finalizar();
				}catch(Throwable e){
					log.excepcion(e);
				}
			}
			log.info("Finaliza informe fuente de pago mensual realizados"); 
		}

	} 
	}
