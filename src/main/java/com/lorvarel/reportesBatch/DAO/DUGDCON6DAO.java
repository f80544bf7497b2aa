/*
 * Moves DUGDCON6-related data in two directions. descargar reads the CONS_CODIGO column of table
 * constructor and writes each value as one line of a host file named UGDCON6. insertoDUGDCON6DAO
 * replaces DUGDCON6 rows by a three-part identification key. The host file is opened only once a
 * first row exists, so an empty query creates no file here. delete logs its own failures instead
 * of throwing, so the insert loop continues even when a delete fails.
 */
package com.lorvarel.reportesBatch.DAO;

import com.lorvarel.reportesBatch.DTO.interfazDUGDCON6;
import com.lorvarel.reportesBatch.Facade.EscribirArchivoHost;
import com.lorvarel.utilidades.Log;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

 public class DUGDCON6DAO {
	 
	 /**
	  * Each value passes through an interfazDUGDCON6 object only to be read back for writing.
	  * finalizar runs once after the last row, or in the catch block if a failure occurs after the
	  * file was opened, and the exception is then rethrown.
	  */
	 public static void descargar(Connection conn, Log log) throws SQLException,IOException, Exception{
			Statement st = null;
			ResultSet rs = null;
			EscribirArchivoHost ac = null;
			
			String sql = "Select CONS_CODIGO from constructor";
			
			try {
				
				st=conn.createStatement();
				rs=st.executeQuery(sql);
				// The do-while first consumes the row already fetched by this rs.next() and then
				// the rest, so no row is skipped.
				if (rs.next()){
					ac = new EscribirArchivoHost("UGDCON6",log);
					do{

						interfazDUGDCON6 obj = new interfazDUGDCON6();
						
						obj.setNitCliente(rs.getString(1));  
						
						ac.escribirLinea(obj.getNitCliente());  
						
					}while(rs.next());
					ac.finalizar();				
				}
				// Cerrar Recursos
				rs.close();
				st.close();

			} catch(Exception e) {
				if (rs != null) rs.close();
				if (st != null) st.close();
				if (ac != null) ac.finalizar();
				throw e;
			}
				
		}
	 
	 
	/**
	 * Deletes the rows that match all three key parts. Exceptions are logged and swallowed rather
	 * than rethrown, so a failed delete returns false without interrupting the caller.
	 */
	public static boolean delete(Connection co, String tipoIdentificacion, String identificacion, 
			String digitoVerificacion, Log log) throws Exception {
		
		boolean creado = false;
		
		String sentencia = "DELETE FROM DUGDCON6 WHERE " + 
	  	"PER_CODIDENT = ? " + 
	  	"AND PER_CLAIDENT   = ? " + 
	  	"AND PER_DIGIDENT   = ? "; 
		
		try {
			
			PreparedStatement ps =co.prepareStatement( sentencia);
			  
			ps.setString( 1 , tipoIdentificacion);
			ps.setString( 2 , identificacion);
			ps.setString( 3 , digitoVerificacion);
			
			if( ps.executeUpdate() > 0 )
				creado = true;
			        
	        ps.close();			
	        
		} catch( SQLException e ) {
	            log.excepcion( e );
	            
	         } catch( Exception e ) {
	            log.excepcion( e );
	        }
		
		return creado;
		
    }
	
	/**
	 * Replaces DUGDCON6 rows per person key: a delete, then an insert, for each element.
	 * Exceptions are logged and rethrown, so processing stops at the first failing element.
	 */
	public static void insertoDUGDCON6DAO(ArrayList lst_DUGDCON6, Connection co, Log log) throws Exception	{
		
		String sentencia = "INSERT INTO DUGDCON6  " + 
	  	" (" + 
	  	"     PER_CODIDENT," + 
	  	"     PER_CLAIDENT," + 
	  	"     PER_DIGIDENT," + 
	  	"     PER_NOMBRE," + 
	  	"     PER_PRIAPE," + 
	  	"     PER_SEGAPE," + 
	  	"     PER_PESIGLA," + 
	  	"     PER_PENCODR," + 
	  	"     PER_PENCLAR," + 
	  	"     PER_PENDIGR," + 
	  	"     PER_PEAPE1R," + 
	  	"     PER_PEAPE2R," + 
	  	"     PER_PEANOMR," + 
	  	"     PER_FENACIM," + 
	  	"     PER_DIRECCION," + 
	  	"     PER_NUMTEL1," + 
	  	"     PER_NUMTEL2," + 
	  	"     PER_NUMTEL3," + 
	  	"     PER_TIPTEL1," + 
	  	"     PER_TIPTEL2," + 
	  	"     PER_TIPTEL3" + 
	  	"   )" + 
	  	"   VALUES" + 
	  	"   (" + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?" + 
	  	"   )";
		
		PreparedStatement ps;
		interfazDUGDCON6 cre;
		int i;

		try {
			ps = co.prepareStatement(sentencia);						
			Iterator it = lst_DUGDCON6.iterator();
			
			while(it.hasNext())	{

				cre=(interfazDUGDCON6)it.next();
				
				// A failing delete only logs, and the insert below still runs for this element.
				delete(co, cre.getTipoIdentificacion(), cre.getIdentificacion(), cre.getDigitoVerificacion(), log);
				
				// Indices are produced by ++i, so each value's position follows the order of the
				// calls. That gives 7 client values, 7 legal-representative values, then the
				// address and 6 phone values: 21 in all, matching the 21 placeholders. The value
				// from getFechaVigencia lands in PER_FENACIM as a string.
				i=0;
				//Cliente
				ps.setString(++i, cre.getTipoIdentificacion() );
				ps.setString(++i, cre.getIdentificacion() );
				ps.setString(++i, cre.getDigitoVerificacion());
				ps.setString(++i, cre.getNombres() );
				ps.setString(++i, cre.getPrimerApellido() );
				ps.setString(++i, cre.getSegundoApellido() );
				ps.setString(++i, cre.getRazonSocial() );
				//Representante Legal
				ps.setString(++i, cre.getTipoIdentificacionRL() );
				ps.setString(++i, cre.getIdentificacionRL() );
				ps.setString(++i, cre.getDigitoVerificacionRL());
				ps.setString(++i, cre.getNombresRL() );
				ps.setString(++i, cre.getPrimerApellidoRL() );
				ps.setString(++i, cre.getSegundoApellidoRL() );
				ps.setString(++i, cre.getFechaVigencia() );
				//Direccion y Telefonos
				ps.setString(++i, cre.getDireccion() );
				ps.setString(++i, cre.getTelefono1() );
				ps.setString(++i, cre.getTelefono2() );
				ps.setString(++i, cre.getTelefono3() );
				ps.setString(++i, cre.getTipoTel1() );
				ps.setString(++i, cre.getTipoTel2() );
				ps.setString(++i, cre.getTipoTel3() );
				
				// The affected-row count is not checked, and the method returns nothing.
				ps.executeUpdate();
			}
				        
			ps.close();
   
      	} catch( SQLException e )	{
            log.excepcion( e );
            throw e;
                        
         } catch( Exception e )	{
        	 
            log.excepcion( e );
            throw e;
        }  

	}


}
