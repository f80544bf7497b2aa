/*
 * Maintains table DUGDCON4, whose rows are keyed by entity-office and account. It offers a delete
 * by that key, a count-based existence check and a bulk insert that deletes each element's key
 * before inserting it. The insert loop reuses one prepared statement and overwrites all 32
 * parameters for every element. It relies on delete rethrowing, so the first failure stops the
 * batch. Errors in delete and insert are logged and rethrown, while the lookup rethrows without
 * logging.
 */
package com.lorvarel.reportesBatch.DAO;

import com.lorvarel.reportesBatch.DTO.interfazDUGDCON4;
import com.lorvarel.utilidades.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DUGDCON4DAO {
		

	/**
	 * Returns true when at least one row matched the entity-office and account pair.
	 * insertoDUGDCON4DAO ignores this result and only depends on an exception being thrown on
	 * failure.
	 */
	public static boolean delete(Connection co, String entiofi, String cuenta, Log log) throws Exception {
		boolean creado = false;
		
		String sentencia = "DELETE FROM DUGDCON4 where INMU_ENTIOFI=? and INMU_CUENTA=?";
		
      try {

		PreparedStatement ps = co.prepareStatement( sentencia );
		  
		ps.setString( 1 , entiofi);
		ps.setString( 2 , cuenta);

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
	 * Returns false when the count query yields no row or a count of zero. Nothing is logged here, and
	 * SQL errors reach the caller unchanged.
	 */
	public static boolean buscarCreditoImmueble(String entiofi, String cuenta, Connection co) throws SQLException {
		
		// A count(*) without GROUP BY yields exactly one row, so the branch without a row is a
		// defensive path. A count of 3 returns true and a count of 0 returns false.
		String sentencia = "SELECT count(*) FROM DUGDCON4 where INMU_ENTIOFI=? and INMU_CUENTA=?";
		
		try {
			PreparedStatement ps = co.prepareStatement( sentencia );
			ps.setString( 1 , entiofi ); 
			ps.setString( 2 , cuenta );
			
			ResultSet rs = ps.executeQuery();
			
			if (rs.next()) {
				int i = rs.getInt(1);
				
				rs.close();
				ps.close();
				
				// Only a count above zero is reported as found
				if (i>0)
					return true;
				else
					return false;
			} else 
				rs.close();
				ps.close();
				return false;
		} catch (SQLException ex) {
				throw ex;
		}
	}
	 
	 
	/**
	 * Returns true if any insert reported an affected row, and false for an empty list. Each
	 * element is cast to interfazDUGDCON4. Elements repeating the same entity-office and account
	 * collapse to the last one, because each delete removes the row the earlier insert wrote.
	 */
	public static boolean insertoDUGDCON4DAO(ArrayList dugdcon4, Connection co, Log log) throws Exception	{
		boolean creado = false;
		
		String sentencia = "INSERT INTO DUGDCON4  " + 
	  	" ( " + 
	  	"    INMU_ENTIOFI, " + 
	  	"    INMU_CUENTA, " + 
	  	"    INMU_DESCFZA, " + 
	  	"    INMU_TIPOAPLI, " + 
	  	"    INMU_PROVISION_K, " + 
	  	"    INMU_PROVISION_I, " + 
	  	"    INMU_TASAEFE, " + 
	  	"    INMU_CAPITAL_VENC, " + 
	  	"    INMU_INTCORR_VENC, " + 
	  	"    INMU_CAPITAL_NOVENC, " + 
	  	"    INMU_INTCORR_NOVENC, " + 
	  	"    INMU_MORAREC_VENC, " + 
	  	"    INMU_MORAINMU_VENC, " + 
	  	"    INMU_GASTOS_VENC, " + 
	  	"    INMU_IMPCON, " + 
	  	"    INMU_TOT_DEUDA_VEN, " + 
	  	"    INMU_SALREAL, " + 
	  	"    INMU_ACUIMPA, " + 
	  	"    INMU_SALTEOR, " + 
	  	"    INMU_IND_UVR, " + 
	  	"    INMU_FEPROLIQ, " + 
	  	"    INMU_FEFORMA, " + 
	  	"    INMU_FECAPROBA, " + 
	  	"    INMU_FESOLIC, " + 
	  	"    INMU_FEULIQ, " + 
	  	"    INMU_FESITOB, " + 
	  	"    INMU_FEVENCIN, " + 
	  	"    INMU_FECSIT, " + 
	  	"    INMU_SITPRES, " + 
	  	"    INMU_SITDEUOB, " + 
	  	"    INMU_DIAS, " + 
	  	"    INMU_ENOTIT " + 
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
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " + 
	  	"    ?, " +
	  	"    ?, " +
	  	"    ?, " +
	  	"    ?, " +
	  	"    ?, " + 
	  	"    ?, " + 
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
		interfazDUGDCON4 cre;

		String inmueble = "";
		try {
			ps = co.prepareStatement(sentencia);						
			Iterator it = dugdcon4.iterator();
			
			while(it.hasNext())	{

				cre=(interfazDUGDCON4)it.next();
				
				// The delete result is ignored, since a missing row is normal on a first load. An
				// exception propagates and ends the loop before this element is inserted.
				delete(co, cre.getEntiofi(), cre.getCuenta(), log);
				
				ps.setString(1, cre.getEntiofi());
				ps.setString(2, cre.getCuenta());
				ps.setString(3, cre.getDescripcion() );
				// Parameters 4 through 19 are BigDecimal amounts and rates, bound in the same
				// order as the column list. Adding a column means shifting every later index and
				// adding a placeholder.
				ps.setBigDecimal(4, cre.getTipoAplicacion() );
				ps.setBigDecimal(5, cre.getSaldoProvisionCapital() );
				ps.setBigDecimal(6, cre.getSaldoProvisionInteres() );
				ps.setBigDecimal(7, cre.getTasaEfectiva() );
				ps.setBigDecimal(8, cre.getCapitalVencido() );
				ps.setBigDecimal(9, cre.getInteresCorrienteVencido() );
				ps.setBigDecimal(10, cre.getCapitalNoVencido() ); 
				ps.setBigDecimal(11, cre.getInteresNovencido() ); 
				ps.setBigDecimal(12, cre.getMoraRecibos() );  
				ps.setBigDecimal(13, cre.getMoraSaldos() );  
				ps.setBigDecimal(14, cre.getGastosVencidos() );
				ps.setBigDecimal(15, cre.getImporteConcedido() );
				ps.setBigDecimal(16, cre.getTotalDeudaVencida() );
				ps.setBigDecimal(17, cre.getSaldoReal() ); 
				ps.setBigDecimal(18, cre.getAcumuladoImpago() );  
				ps.setBigDecimal(19, cre.getSaldoTeorico() );  
				ps.setString(20, cre.getIndicadorUVR());
				// Parameters 21 to 28 are the eight date columns, INMU_FEPROLIQ through
				// INMU_FECSIT, bound from java.sql.Date getters in column order.
				ps.setDate(21, cre.getFechaProLiq());
				ps.setDate(22, cre.getFechaFormalizacion());
				ps.setDate(23, cre.getFechAprobacion());
				ps.setDate(24, cre.getFechSolicitud());
				ps.setDate(25, cre.getFechUltimaliq());
				ps.setDate(26, cre.getFechSituaObjetiva());
				ps.setDate(27, cre.getFechVenciInteres());
				ps.setDate(28, cre.getFechSitua());
				ps.setString(29, cre.getSituaPres());
				ps.setString(30, cre.getSitDeudaObjetiva());
				// INMU_DIAS is not taken from the element, so every inserted row gets 0 here.
				ps.setInt(31, 0);   
				ps.setString(32, cre.getEnotit());
				
				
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
