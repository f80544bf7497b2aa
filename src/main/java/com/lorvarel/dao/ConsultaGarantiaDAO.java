/*
 * Reads and updates guarantee rows for a project through a caller-supplied ConexionBD, using
 * parameterized SQL and returning ConsultaGarantiaDTO lists or an update flag. Every method takes
 * the open connection from conn.getConexion(), closes only the statement and result set it opened,
 * and leaves the connection to the caller. The three list methods return null, not an empty
 * collection, when the query yields no rows. They rethrow any SQLException after closing what they
 * opened.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.ConsultaGarantiaDTO;
import com.lorvarel.dto.GarantiaDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class ConsultaGarantiaDAO {
    /**
     * Sets GAR_PRINCIPAL and the modifier user and timestamp on the guarantee keyed by project
     * code and guarantee number. It returns true when at least one row changed and false when
     * nothing matched; a missing row does not throw.
     */
    public static boolean modificarGarantiaPrincipal(ConexionBD conn, GarantiaDTO grt) throws SQLException, DatosNoEncontradosException{
		  boolean actualizado = false;
		  PreparedStatement ps = null;
		  Connection  co = null;
		  String sentencia = "UPDATE GARANTIA SET GAR_PRINCIPAL = ?, GAR_USU_MODI=?,GAR_TSMODI =?  WHERE GAR_PRO_CODIGO =? and  GAR_NUMERO=?";
		  try {
		     co = conn.getConexion();
		      ps = co.prepareStatement(sentencia);
		  	  ps.setInt(1, grt.getIndicaPrincipal());
			  ps.setString(2, grt.getUsuarioModifica());
			  ps.setTimestamp(3, grt.getFechaModificacion());
			  ps.setInt(4, grt.getCodigoProyecto());
			  ps.setString(5,grt.getNumeroGarantia());
			  if (ps.executeUpdate() > 0) actualizado = true;
		      ps.close();
		      return actualizado;
		 } catch (SQLException ex) {
			  // Closing here keeps the statement from staying open after a failure; an error while
			  // closing is ignored so that the original exception is the one rethrown.
			  if (ps != null)
			    try { ps.close(); } catch (SQLException e) {}
		     throw ex;
		  }
	}    
    
    /**
     * Finds rows where the same guarantee number is marked principal on other projects. For
     * example, with garantia G1 and codigo 5, a row for project 7 with number G1 and GAR_PRINCIPAL
     * '1' is returned unless project 7 appears in detsolicitud with dets_desembolsado 2.
     */
    public static Collection listarOtraGarantiaPrin(ConexionBD conn,int codigo, String  garantia)throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sentencia =  "select GAR_PRO_CODIGO V   ," +
							"     GAR_NUMERO S ," +
							"      GAR_IMPORTE  D, GAR_FECHA_AVALUO S from garantia " +
							"\t\t\t\t\t\t\twhere (gar_numero=? and gar_principal='1' and gar_pro_codigo!=? and gar_pro_codigo not in (" +
							" select dets_pro_codigo from detsolicitud where dets_desembolsado=2))"; 


		
		try {		 
		  Connection co = conn.getConexion();
		  ps = co.prepareStatement(sentencia);
		  ps.setString(1, garantia);		
		  ps.setInt(2, codigo);		
		  rs = ps.executeQuery();
		  ArrayList otraGarantias = new ArrayList();
		  // The first next() call both tests for an empty result and positions on the first row,
		  // which is why the loop below is do-while rather than while.
		  if(!rs.next())  {
			  rs.close();
			  ps.close();
			  return null;
		  }
		  do {
			  ConsultaGarantiaDTO ogt = new ConsultaGarantiaDTO();
			  ogt.setCodigoProyecto(rs.getInt(1));
			  ogt.setNumeroAltamira(rs.getString(2));
			  ogt.setImporte(rs.getLong(3));
			  // Columns are read by position, so the order of the SELECT list must match these
			  // indexes.
			  ogt.setFechaAvaluo(rs.getDate(4));
			  otraGarantias.add(ogt);
		  } while( rs.next());
		    rs.close();
		    ps.close();
		  return otraGarantias;
		} catch (SQLException ex) {
			if (ps != null)
			    try { ps.close(); } catch (SQLException e) {}
			if (rs != null)
			    try { rs.close(); } catch (SQLException e) {}
					throw ex;
		  }
	}
    
    /**
     * Lists the ogarantia entries of one project, mapping project code, number and amount. No
     * appraisal date is read, so that field keeps whatever a new ConsultaGarantiaDTO holds.
     */
    public static Collection listarOtraGarantia(ConexionBD conn,int codigo, String garantia)throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sentencia = " SELECT OGAR_PRO_CODIGO V   ," +
						    "     OGAR_NUMERO S ," +
						    "       OGAR_IMPORTE  D FROM ogarantia where ogar_pro_codigo=?";

		
		
		try {		 
		  Connection co = conn.getConexion();
		  ps = co.prepareStatement(sentencia);
		  ps.setInt(1, codigo);		
		  rs = ps.executeQuery();
		  ArrayList otraGarantias = new ArrayList();
		  if(!rs.next())  {
			  rs.close();
			  ps.close();
			  return null;
		  }
		  do {
			  ConsultaGarantiaDTO ogt = new ConsultaGarantiaDTO();
			  ogt.setCodigoProyecto(rs.getInt(1));
			  ogt.setNumeroAltamira(rs.getString(2));
			  ogt.setImporte(rs.getLong(3));
			  otraGarantias.add(ogt);
		  } while( rs.next());
		    rs.close();
		    ps.close();
		  return otraGarantias;
		} catch (SQLException ex) {
			if (ps != null)
			    try { ps.close(); } catch (SQLException e) {}
					    if (rs != null)
					    try { rs.close(); } catch (SQLException e) {}
					    throw ex;
		  }
	}
    /**
     * Lists the guarantees of one project whose GAR_PRINCIPAL is '0'.
     */
    public static Collection listarOtraGarantiaAsociadas(ConexionBD conn,int codigo, String garantia)throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sentencia ="        select GAR_PRO_CODIGO V   ," +
							"     GAR_NUMERO S ," +
							"      GAR_IMPORTE  D, GAR_FECHA_AVALUO S from garantia" +
							"\t\t\t\t\t\t\t\t\t\twhere (gar_principal ='0' and gar_pro_codigo=?)";

		try {		 
		  Connection co = conn.getConexion();
		  ps = co.prepareStatement(sentencia);
		  ps.setInt(1, codigo);		
		  rs = ps.executeQuery();
		  ArrayList otraGarantias = new ArrayList();
		  if(!rs.next())  {
			  rs.close();
			  ps.close();
			  return null;
		  }
		  do {
			  ConsultaGarantiaDTO ogt = new ConsultaGarantiaDTO();
			  ogt.setCodigoProyecto(rs.getInt(1));
			  ogt.setNumeroAltamira(rs.getString(2));
			  // Each entry gets an amount of zero; the third column is not read.
			  ogt.setImporte(((long)0));
			  ogt.setFechaAvaluo(rs.getDate(4));
			  otraGarantias.add(ogt);
		  } while( rs.next());
		  rs.close();
		  ps.close();
		  return otraGarantias;
		} catch (SQLException ex) {
			if (ps != null)
			    try { ps.close(); } catch (SQLException e) {}
			if (rs != null)
			    try { rs.close(); } catch (SQLException e) {}								
					throw ex;
		  }
	}
}
