/*
 * Loads rows into table DUGDCON3 from a list of interfazDUGDCON3 objects and replaces existing
 * rows key by key. The public insert method reuses one prepared INSERT for the whole list. Before
 * each insert it calls the private delete with the element's project code and account number, so
 * that key is cleared first. SQL and other exceptions are logged and rethrown, so the first
 * failure stops the batch.
 */
package com.lorvarel.reportesBatch.DAO;

import com.lorvarel.reportesBatch.DTO.interfazDUGDCON3;
import com.lorvarel.utilidades.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DUGDCON3DAO {
	
		
	/**
	 * Returns true if at least one insert reported an affected row, and false for an empty list.
	 * Each element is cast to interfazDUGDCON3. Because the delete key is project code plus
	 * account, two elements sharing that pair leave only the later element's row: the second
	 * delete removes the row the first insert wrote.
	 */
	public static boolean insertoDUGDCON3DAO(ArrayList dugdcon3, Connection co, Log log) throws Exception	{
		boolean creado = false;
		
		String sentencia = "INSERT INTO DUGDCON3  " + 
	  	" ( " + 
	  	"    GAR_CODMPC, " + 
	  	"    GAR_ENTIOFI_CUENTA_GRB, " + 
	  	"    GAR_PRINCIPAL, " + 
	  	"    GAR_CODGAR, " + 
	  	"    GAR_MATRICULA, " + 
	  	"    GAR_VALOR, " + 
	  	"    GAR_VALCONS, " + 
	  	"    GAR_FECAVALUO, " + 
	  	"    GAR_VALAUTI, " + 
	  	"    GAR_VALPUTI " + 
	  	"  ) " + 
	  	"  VALUES " + 
	  	"  ( " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ? " + 
	  	"  )";
		
		PreparedStatement ps;
		interfazDUGDCON3 cre;

		String inmueble = "";
		try {
			ps = co.prepareStatement(sentencia);						
			Iterator it = dugdcon3.iterator();
			
			while(it.hasNext())	{

				cre=(interfazDUGDCON3)it.next();
				
				// The delete result is ignored, since finding no row to remove is normal. A delete
				// exception propagates and ends the loop before this element is inserted.
				delete(co, cre.getCodigoProyecto(),  cre.getNumero(), log);
				
				ps.setInt(1, cre.getCodigoProyecto() );
				ps.setString(2, cre.getNumero() );
				ps.setString(3, cre.getGarantiaPrincipal() );
				ps.setInt(4, cre.getCodigo() );
				ps.setString(5, cre.getMatricula() );
				ps.setBigDecimal(6, cre.getImporte() );
				ps.setBigDecimal(7, cre.getImporteCons() );
				ps.setDate(8, cre.getFechaAvaluo() );
				ps.setBigDecimal(9, cre.getValauti() );
				ps.setBigDecimal(10, cre.getValapti() );

				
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
	
	/**
	 * Removes every DUGDCON3 row that matches both project code and account, and returns true when
	 * at least one row was deleted. Errors are logged and rethrown, which aborts the caller's
	 * loop.
	 */
	private static boolean delete(Connection co, int codigoProyecto, String numero, Log log) throws Exception {

		boolean creado = false;
		
		String sentencia = "DELETE FROM DUGDCON3 WHERE GAR_CODMPC= ? AND GAR_ENTIOFI_CUENTA_GRB = ?";
		
      try {

		PreparedStatement ps = co.prepareStatement( sentencia);
		  
		ps.setInt( 1 , codigoProyecto);
		ps.setString( 2 , numero);
		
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
}
