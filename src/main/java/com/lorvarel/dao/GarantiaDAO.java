/*
 * Creates, updates and reads rows of the GARANTIA table, mapping each row to and from GarantiaDTO
 * through parameterized statements on the connection held by a caller-supplied ConexionBD. Updates
 * and the insert report success as a boolean taken from the affected-row count. Lookups return a
 * populated DTO or null, the listing returns a possibly empty list, and one method totals amounts
 * with SUM. The connection is never closed here; on the normal path each method closes the
 * statement and result set it opened and rethrows any SQLException unchanged.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.GarantiaDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds no state; every operation is static, so callers pass the ConexionBD on each call.
 */
public class GarantiaDAO {
  
   
  /**
   * Changes only the principal flag and the modifier user and timestamp of the guarantee matched
   * by project code and number. True means at least one row was updated; false means no row
   * matched.
   */
  public static boolean modificarGarantiaPrincipal(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException{
  	  boolean actualizado = false;
          String sentencia = "UPDATE GARANTIA SET GAR_PRINCIPAL = ?, GAR_USU_MODI=?,GAR_TSMODI =?  WHERE GAR_PRO_CODIGO =? and  GAR_NUMERO=?";
	  try {
	     Connection co = conn.getConexion();
	      PreparedStatement ps = co.prepareStatement(sentencia);

	  	  ps.setInt(1, grt.getIndicaPrincipal());
		  ps.setString(2, grt.getUsuarioModifica());
		  ps.setTimestamp(3, grt.getFechaModificacion());
		  ps.setInt(4, grt.getCodigoProyecto());
		  ps.setString(5,grt.getNumeroGarantia());
		  if (ps.executeUpdate() > 0) actualizado = true;
                  ps.close();
	      return actualizado;
	 } catch (SQLException ex) {
	     throw ex;
	  }
   }    
 /**
  * Rewrites the editable columns of one guarantee, keyed by project code and guarantee number,
  * which are bound last as parameters 9 and 10. The creation user and timestamp are left as they
  * are.
  */
 public static boolean modificarGarantia(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException{
 	  boolean modificado = false;
 	  String sentencia =  "update garantia set GAR_MATRICULA=?"  +
			  			"\t\t\t, GAR_PRINCIPAL=?, GAR_AVALUO=?, GAR_IMPORTE=?, GAR_PER_CODIGO=?" +
			  			"\t\t\t, GAR_USU_MODI=?, GAR_TSMODI =? , GAR_FECHA_AVALUO=? where GAR_PRO_CODIGO=? and GAR_NUMERO=? " ;

      try {
 	     Connection co = conn.getConexion();
 	      PreparedStatement ps = co.prepareStatement(sentencia);
	      ps.setString(1, grt.getNumeroMatricula());
	      ps.setInt(2, grt.getIndicaPrincipal());
	      ps.setBigDecimal(3, grt.getAvaluoLote());
	      ps.setBigDecimal(4, grt.getImporteGarantia());
	      ps.setString(5,grt.getCodigoPerito());
	      ps.setString(6, grt.getUsuarioModifica());
	      ps.setTimestamp(7, grt.getFechaModificacion());
	      ps.setDate(8, grt.getFechaAvaluo());
	      ps.setInt(9, grt.getCodigoProyecto());
	      // These set calls must follow the placeholders in the statement: the eight new values
	      // first, then the two key columns of the WHERE clause.
	      ps.setString(10,grt.getNumeroGarantia()); 
	      if (ps.executeUpdate() > 0) modificado = true;
	      ps.close();
	      return modificado;
	 } catch (SQLException ex) {
	     throw ex;
	  }
   }   
/**
 * Inserts one guarantee row from the DTO. The expert code and appraisal date are not written by
 * this insert; modificarGarantia is the method here that sets them.
 */
public static boolean crearGarantia(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException{
    	  boolean creado = false;
    	  
    	  String sentencia =  "insert into garantia (GAR_PRO_CODIGO, GAR_NUMERO, GAR_MATRICULA " +
          		", GAR_PRINCIPAL, GAR_AVALUO, GAR_IMPORTE " +
          		", GAR_USU_CREA, GAR_TSCREA, GAR_CODIGO) values (?,?,?,?,?,?,?,?,?)";
      try {
    	     Connection co = conn.getConexion();
    	      PreparedStatement ps = co.prepareStatement(sentencia);
    	     ps.setInt(1, grt.getCodigoProyecto());
    	     ps.setString(2, grt.getNumeroGarantia());
    	     ps.setString(3, grt.getNumeroMatricula());
    	     ps.setInt(4, grt.getIndicaPrincipal());           
    	     ps.setBigDecimal(5, grt.getAvaluoLote());
    	     ps.setBigDecimal(6, grt.getImporteGarantia());            
    	     ps.setString(7, grt.getUsuarioCrea());
    	     ps.setTimestamp(8, grt.getFechaCrea());
    	      // GAR_CODIGO is taken from the DTO, so the caller must assign it before calling;
    	      // this statement does not generate it.
    	      ps.setInt(9, grt.getCodigo());           
    	  
    	     if (ps.executeUpdate() > 0) creado = true;
    	      ps.close();
    	      return creado;
    	 } catch (SQLException ex) {
    	     throw ex;
    	  }
    }
 /**
  * Returns every guarantee of the given project code, principal or not, as GarantiaDTO objects.
  * Unlike the lookups below, it returns an empty list, never null, when the project has none.
  */
 public static Collection listarGarantiaxPrincipal(ConexionBD conn,int codigo)throws SQLException {
		String sentencia = "select * from GARANTIA  WHERE GAR_PRO_CODIGO=?";
	    
		try {		 
		  Connection co = conn.getConexion();
  		  PreparedStatement ps = co.prepareStatement(sentencia);
		  ps.setInt(1, codigo);		
		  ResultSet rs = ps.executeQuery();
		    
		  ArrayList ogarantias = new ArrayList();
		  
		  if(!rs.next()){  
			  rs.close();
			  ps.close();		
			  return ogarantias;
		  }
		  do {
		   		  GarantiaDTO grt = new GarantiaDTO();
 			  // Columns are read by name, so the column order that select * produces does not
 			  // affect the mapping.
 			  grt.setCodigoProyecto(rs.getInt("GAR_PRO_CODIGO"));
				  grt.setNumeroGarantia(rs.getString("GAR_NUMERO"));
				  grt.setNumeroMatricula(rs.getString("GAR_MATRICULA"));
				  grt.setIndicaPrincipal(rs.getInt("GAR_PRINCIPAL"));
			  grt.setAvaluoLote(rs.getBigDecimal("GAR_AVALUO"));
			  grt.setImporteGarantia(rs.getBigDecimal("GAR_IMPORTE"));
			  grt.setCodigoPerito(rs.getString("GAR_PER_CODIGO"));
			  grt.setUsuarioCrea(rs.getString("GAR_USU_CREA"));
			  grt.setFechaCrea(rs.getTimestamp("GAR_TSCREA"));
			  grt.setUsuarioModifica(rs.getString("GAR_USU_MODI"));
			  grt.setFechaModificacion(rs.getTimestamp("GAR_TSMODI"));
			  grt.setFechaAvaluo(rs.getDate("GAR_FECHA_AVALUO"));
			  grt.setCodigo(rs.getInt("GAR_CODIGO"));
			  
			  ogarantias.add(grt);
		  } while( rs.next());
		    rs.close();
		    ps.close();		
		  return ogarantias;
		} catch (SQLException ex) {
					throw ex;
		  }
	} 
 /**
  * Adds up GAR_IMPORTE over all rows with the given guarantee number and principal flag, across
  * every project. For example, two matching rows of 100 and 250 give 350.
  */
 public static BigDecimal sumarGarantiaPrincipal(ConexionBD conn,String  codigo,  int indicador) throws SQLException, DatosNoEncontradosException{
      String sentencia = "SELECT sum(garantia.gar_importe) from garantia where garantia.gar_numero=? and gar_principal=?";
      BigDecimal importe = new BigDecimal("0");
	  try {
	     Connection co = conn.getConexion();
	      PreparedStatement ps = co.prepareStatement(sentencia);
	      ps.setString(1, codigo);
	      ps.setInt(2,indicador);
	      ResultSet rs = ps.executeQuery();  
	      
	     // An aggregate query returns one row even when nothing matches. In that case SUM yields
	     // NULL and getBigDecimal returns null, so the caller receives null instead of the zero
	     // set above.
	     if (rs.next()){
	   	  importe = rs.getBigDecimal(1);
                  rs.close();
                  ps.close();
	      }else{
                  rs.close();
                  ps.close();}
		return importe;
	 } catch (SQLException ex) {
	     throw ex;
	  }
   }
           
 /**
  * Fetches the guarantee of a project whose GAR_PRINCIPAL equals indicador. If several rows match,
  * only the first one returned by the database is mapped; null means none matched.
  */
 public static GarantiaDTO buscarGarantiaPrincipal(ConexionBD conn, int codigo,  int indicador) throws SQLException, DatosNoEncontradosException{
     String sentencia = "SELECT * FROM GARANTIA WHERE GAR_PRO_CODIGO=? AND gar_principal=? ";
     GarantiaDTO grt;
     try {
         Connection co = conn.getConexion();
         PreparedStatement ps = co.prepareStatement(sentencia);
         ps.setInt(1, codigo);
         ps.setInt(2, indicador);
         ResultSet rs = ps.executeQuery();

         if (rs.next()) {
             grt = new GarantiaDTO();
             grt.setCodigoProyecto(rs.getInt("GAR_PRO_CODIGO"));
             grt.setNumeroGarantia(rs.getString("GAR_NUMERO"));
             grt.setNumeroMatricula(rs.getString("GAR_MATRICULA"));
             grt.setIndicaPrincipal(rs.getInt("GAR_PRINCIPAL"));
             grt.setAvaluoLote(rs.getBigDecimal("GAR_AVALUO"));
             grt.setImporteGarantia(rs.getBigDecimal("GAR_IMPORTE"));
             grt.setCodigoPerito(rs.getString("GAR_PER_CODIGO"));
             grt.setUsuarioCrea(rs.getString("GAR_USU_CREA"));
             grt.setFechaCrea(rs.getTimestamp("GAR_TSCREA"));
             grt.setUsuarioModifica(rs.getString("GAR_USU_MODI"));
             grt.setFechaModificacion(rs.getTimestamp("GAR_TSMODI"));
             grt.setFechaAvaluo(rs.getDate("GAR_FECHA_AVALUO"));
             grt.setCodigo(rs.getInt("GAR_CODIGO"));
             rs.close();
             ps.close();
         } else {
             rs.close();
             ps.close();
             grt = null;
         }
         return grt;
     } catch (SQLException ex) {
         throw ex;
     }
 }

 /**
  * Looks up one guarantee by number within a project and maps every column to a GarantiaDTO,
  * returning null when there is no such row. The number is bound first and the project code
  * second, matching the order of the WHERE clause.
  */
 public static GarantiaDTO buscarGarantia(ConexionBD conn, int codigo, String  numero) throws SQLException, DatosNoEncontradosException{
     String sentencia = "select * from garantia where gar_numero=? and GAR_PRO_CODIGO=?";
     GarantiaDTO grt;
	  try {
	     Connection co = conn.getConexion();
	      PreparedStatement ps = co.prepareStatement(sentencia);
	      ps.setString(1, numero);
	      ps.setInt(2,codigo);
	      ResultSet rs = ps.executeQuery();
	      
	      // Only the first row is read; if more than one row matched, the rest are ignored.
	      if (rs.next()){
	   		  grt = new GarantiaDTO();
	   		  grt.setCodigoProyecto(rs.getInt("GAR_PRO_CODIGO"));
			  grt.setNumeroGarantia(rs.getString("GAR_NUMERO"));
			  grt.setNumeroMatricula(rs.getString("GAR_MATRICULA"));
			  grt.setIndicaPrincipal(rs.getInt("GAR_PRINCIPAL"));
			  grt.setAvaluoLote(rs.getBigDecimal("GAR_AVALUO"));
			  grt.setImporteGarantia(rs.getBigDecimal("GAR_IMPORTE"));
			  grt.setCodigoPerito(rs.getString("GAR_PER_CODIGO"));
			  grt.setUsuarioCrea(rs.getString("GAR_USU_CREA"));
			  grt.setFechaCrea(rs.getTimestamp("GAR_TSCREA"));
			  grt.setUsuarioModifica(rs.getString("GAR_USU_MODI"));
			  grt.setFechaModificacion(rs.getTimestamp("GAR_TSMODI"));
			  grt.setFechaAvaluo(rs.getDate("GAR_FECHA_AVALUO"));
			  grt.setCodigo(rs.getInt("GAR_CODIGO"));
			  rs.close();
		      ps.close();
	        } else {
	        	rs.close();
	            ps.close();
	            grt = null;
	      }
		  return grt;
	 } catch (SQLException ex) {
	     throw ex;
	  }
   }
}
