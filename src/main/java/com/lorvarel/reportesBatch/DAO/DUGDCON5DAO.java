/*
 * Rebuilds DUGDCON5 office rows from a list of interfazDUGDCON5 objects. For each element, the
 * rows with the same OFICINA are deleted, then one row with office, zone, banca and territorial
 * values is inserted through a single reused prepared statement. Errors are logged and rethrown,
 * so processing stops at the first failure.
 */
package com.lorvarel.reportesBatch.DAO;

import com.lorvarel.reportesBatch.DTO.interfazDUGDCON5;
import com.lorvarel.utilidades.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DUGDCON5DAO {
		

	public static boolean delete(Connection co, String oficina, Log log) throws Exception {
		boolean creado = false;
		
		String sentencia = "DELETE FROM DUGDCON5 where OFICINA=?";
		
      try {

		PreparedStatement ps = co.prepareStatement( sentencia);
		  
		ps.setString( 1 , oficina);

		if( ps.executeUpdate() > 0 )
			creado = true;
		        
        ps.close();
        
        return creado;
   
      } catch( SQLException e ) {
            log.excepcion( e );
            throw e;
            
         } catch( Exception e ) {
            log.excepcion( e );
            throw e;
        }
		
    }
 
 
	/**
	 * Returns true if any insert affected a row, and false for an empty list. If an office repeats
	 * in the list, only the last element's row remains.
	 */
	public static boolean insertoDUGDCON5DAO(ArrayList dugdcon5, Connection co, Log log) throws Exception	{
		boolean creado = false;
		
		String sentencia = "INSERT INTO DUGDCON5  " + 
	  	" (" + 
	  	"     OFICINA," + 
	  	"     ZONA," + 
	  	"     BANCA," + 
	  	"     TERRITORIAL" + 
	  	"   )" + 
	  	"   VALUES" + 
	  	"   (" + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?," + 
	  	"     ?" + 
	  	"   )";
		
		PreparedStatement ps;
		interfazDUGDCON5 cre;

		String inmueble = "";
		try {
			ps = co.prepareStatement(sentencia);						
			Iterator it = dugdcon5.iterator();
			
			while(it.hasNext())	{

				cre=(interfazDUGDCON5)it.next();
				
				// Clears the office before inserting it. An exception here ends the loop before
				// this element's insert.
				delete(co, cre.getOficina(), log);
				
				ps.setString(1, cre.getOficina() );
				// The ZONA column takes the element's getCentro() value.
				ps.setString(2, cre.getCentro() );
				ps.setString(3, cre.getBanca() );
				ps.setString(4, cre.getTerritorial() );
				
				if( ps.executeUpdate() > 0 )
					creado=true;				
			}
				        
			ps.close();
			return creado;
   
      	} catch( SQLException e )	{
      		
            log.excepcion( e );
            log.info(inmueble);
            throw e;
                        
         } catch( Exception e )	{
        	 
            log.excepcion( e );
            log.info(inmueble);
            throw e;
        }  

	}
}
