package com.lorvarel.dao;

import com.lorvarel.dto.detalleSolicitudDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;
import com.lorvarel.utilidades.Log;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Funcionalidad de acceso a datos de la tabla DETSOLICITUD.
 * 
 */
public class detalleSolicitudDAO {


	/**
	 * Consulta una solicitud de retiro mediante el codigo del proyecto y el
	 * codigo de la solicitud, lo busca en DETSOLICITUD mediante dets_pro_codigo y
	 * dets_sol__codigo y dets_tipo, valida que n sea nula. La resultado
	 * se lo expresa mediante un objeto tipo detalleSolicitudDTO.
	 * 
	 * @param conn
	 *            es una objeto tipo ConexionBD que contienen la conexion a una
	 *            base de datos.
	 * @param solcodigo
	 *            es el codigo de la solicitud que desea buscar.
	 * @param procodigo
	 *            es el cocigo del proyecto al cual pertenece la solicitud que
	 *            desea buscar.
	 * @param tipo
	 *            es el tipo de la solicitud que desea buscar.
	 * @return un objeto detalleSolicitudDTO con todos los datos de la
	 *         solicitud encontrada.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 * @throws DatosNoEncontradosException
	 *             si la solicitud no existe.
	 */
	public static detalleSolicitudDTO buscarSolicitudxCodigo(ConexionBD conn,
			int solcodigo, int procodigo, String tipo) throws SQLException,
			DatosNoEncontradosException {
		// Same three-column key as the update. Unlike the two-argument overload, a missing row
		// raises DatosNoEncontradosException instead of returning null. If several rows matched,
		// only the first one returned is mapped.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia = "SELECT * FROM DETSOLICITUD WHERE DETS_SOL_CODIGO= ? AND DETS_PRO_CODIGO= ? AND DETS_TIPO=?";
		try {
			Connection co = conn.getConexion();
			ps = co.prepareStatement(sentencia);
			ps.setInt(1, solcodigo);
			ps.setInt(2, procodigo);
			ps.setString(3, tipo);
			rs = ps.executeQuery();
			if (rs.next()) {
				// Fills every mapped column, including DETS_VALDESEM, which the insert in
				// crearDetalleSolicitud also writes.
				detalleSolicitudDTO slc = new detalleSolicitudDTO();
				slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
				slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
				slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
				slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
				slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
				slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
				slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
				slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
				slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
			    slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
				slc.setModificacion(rs.getTimestamp("DETS_MODI"));
				slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
				slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
				rs.close();
				ps.close();
				return slc;
			} else {
				rs.close();
				ps.close();
				// rs and ps are closed before this throw because DatosNoEncontradosException is
				// not an SQLException, so the catch block below does not run for it.
				throw new DatosNoEncontradosException();
			}
		} catch (SQLException ex) {
			// Close failures are swallowed so that the original SQLException is the one rethrown.
			// The connection from ConexionBD is never closed in this class; only the statement and
			// result set are.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException excp) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException excp) {
				}
			}
			throw ex;
		}
	}
	
	
	/**
	 * Consulta una solicitud de  dado un proyecto y el
	 * tipo de solicitud, lo busca en DETSOLICITUD mediante dets_pro_codigo  y dets_tipo. La resultado
	 * se lo expresa mediante un objeto tipo detalleSolicitudDTO.
	 * 
	 * @param conn
	 *            es una objeto tipo ConexionBD que contienen la conexion a una
	 *            base de datos.
	 * 
	 * @param procodigo
	 *            es el cocigo del proyecto al cual pertenece la solicitud que
	 *            desea buscar.
	 * @param tipo
	 *            es el tipo de la solicitud que desea buscar.
	 * @return un objeto detalleSolicitudDTO con todos los datos de la
	 *         solicitud encontrada, de no existir retorna null.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 * @throws DatosNoEncontradosException
	 */
	public static detalleSolicitudDTO buscarSolicitudxCodigo(ConexionBD conn,
		int procodigo, String tipo) throws SQLException,
			DatosNoEncontradosException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// No ORDER BY, so when a project has several details of this tipo, the row mapped is
		// whichever the database returns first. No match gives null, and
		// DatosNoEncontradosException is never thrown here despite the signature.
		String sentencia = "SELECT * FROM DETSOLICITUD WHERE DETS_PRO_CODIGO= ? AND DETS_TIPO=?";
		try {
			Connection co = conn.getConexion();
			ps = co.prepareStatement(sentencia);
			ps.setInt(1, procodigo);
		
			ps.setString(2, tipo);
			rs = ps.executeQuery();
			detalleSolicitudDTO slc;
			if (rs.next()) {
				slc = new detalleSolicitudDTO();
				slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
				slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
				slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
				slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
				slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
				slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
				slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
				slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
				slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
			    slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
				slc.setModificacion(rs.getTimestamp("DETS_MODI"));
				slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
				slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
				
			} else {
				slc=null;
			}
			rs.close();
			ps.close();
			return (slc);
		} catch (SQLException ex) {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException excp) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException excp) {
				}
			}
			throw ex;
		}
	}
	
	
	
	
	
	
	
	
	
	/**
		 * Consulta una solicitud de   desembolso o anticipo
		 * cuya solicitud esta en estado 'G'.
		 *la resultado
		 * se lo expresa mediante un objeto tipo detalleSolicitudDTO.
		 * 
		 * @param conn
		 *            es una objeto tipo ConexionBD que contienen la conexion a una
		 *            base de datos.
		 * 
		 * @param procodigo
		 *            es el cocigo del proyecto al cual pertenece la solicitud que
		 *            desea buscar.
		 * @param tipo
		 *            es el tipo de la solicitud que desea buscar.
		 * @return un objeto detalleSolicitudDTO con todos los datos de la
		 *         solicitud encontrada, de no existir retorna null.
		 * @throws SQLException
		 *             si ocurre un error de conexion o un error al realizar la
		 *             consulta.
		 * @throws DatosNoEncontradosException
		 */
		public static detalleSolicitudDTO buscarSolicitudTipo(ConexionBD conn,
			int procodigo, String tipo) throws SQLException,
				DatosNoEncontradosException {
			PreparedStatement ps = null;
			ResultSet rs = null;
			// The estado 'G' is fixed in the SQL text, not bound, so only the project and tipo
			// vary between calls. No match returns null.
			String sentencia = "SELECT * FROM DETSOLICITUD WHERE DETS_PRO_CODIGO= ? AND DETS_TIPO=?  AND dets_sol_codigo IN(SELECT SOL_CODIGO FROM solicitud where sol_estado='G')";
			
				try {
				
				Connection co = conn.getConexion();
				ps = co.prepareStatement(sentencia);
				ps.setInt(1, procodigo);
			
				ps.setString(2, tipo);
				rs = ps.executeQuery();
				detalleSolicitudDTO slc;
				if (rs.next()) {
					slc = new detalleSolicitudDTO();
					slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
					slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
					slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
					slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
					slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
					slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
					slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
					slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
					slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
				    slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
					slc.setModificacion(rs.getTimestamp("DETS_MODI"));
					slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
					slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
					
				} else {
					slc=null;
				}
			
				rs.close();
				ps.close();
				return (slc);
			} catch (SQLException ex) {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException excp) {
					}
				}
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException excp) {
					}
				}
				throw ex;
			}
		}
		
		/**
		 * Consulta una solicitud de   desembolso o anticipo
		 * cuya solicitud esta en estado 'G', usando una conexion directa.
		 *la resultado
		 * se lo expresa mediante un objeto tipo detalleSolicitudDTO.
		 * 
		 * @param co
		 *            es la conexion a la base de datos.
		 * 
		 * @param procodigo
		 *            es el cocigo del proyecto al cual pertenece la solicitud que
		 *            desea buscar.
		 * @param tipo
		 *            es el tipo de la solicitud que desea buscar.
		 * @return un objeto detalleSolicitudDTO con todos los datos de la
		 *         solicitud encontrada, de no existir retorna null.
		 * @throws SQLException
		 *             si ocurre un error de conexion o un error al realizar la
		 *             consulta.
		 * @throws DatosNoEncontradosException
		 */
		public static detalleSolicitudDTO buscarSolicitudTipo(Connection co,
			int procodigo, String tipo) throws SQLException,
				DatosNoEncontradosException {
			// Runs on the Connection the caller passes in, so it shares that connection's
			// transaction. co is left open for the caller to manage.
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sentencia = "SELECT * FROM DETSOLICITUD WHERE DETS_PRO_CODIGO= ? AND DETS_TIPO=?  AND dets_sol_codigo IN(SELECT SOL_CODIGO FROM solicitud where sol_estado='G')";
			
				try {
				
				
				// There is no ConexionBD here; the statement is prepared directly on the supplied
				// connection.
				ps = co.prepareStatement(sentencia);
				ps.setInt(1, procodigo);
			
				ps.setString(2, tipo);
				rs = ps.executeQuery();
				detalleSolicitudDTO slc;
				if (rs.next()) {
					slc = new detalleSolicitudDTO();
					slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
					slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
					slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
					slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
					slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
					slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
					slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
					slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
					slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
				    slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
					slc.setModificacion(rs.getTimestamp("DETS_MODI"));
					slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
					slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
					
				} else {
					slc=null;
				}
			
				rs.close();
				ps.close();
				return (slc);
			} catch (SQLException ex) {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException excp) {
					}
				}
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException excp) {
					}
				}
				throw ex;
			}
		}
	
	
	/**
	 * Busca la solicitud de un proyecto de un tipo y el esatdo de la solicitud
	 * 
	 * @param conn
	 * @param procodigo codigo del proyecto
	 * @param tipo tipo de la solicitud
	 * @param estado de la solicitud
	 * @return un detSolicitud, o null si no existe
	 * @throws SQLException
	 * @throws DatosNoEncontradosException
	 */
	public static detalleSolicitudDTO buscarSolicitudEstado(ConexionBD conn,
			int procodigo, String tipo,String estado) throws SQLException,
		DatosNoEncontradosException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The placeholders appear as tipo, estado, project, which differs from the parameter
		// order. The bindings below follow the SQL text, not the method signature.
		String sentencia = "select * from detsolicitud where dets_tipo=? and dets_sol_codigo in(select sol_codigo from solicitud where sol_estado=?) and dets_pro_codigo=?";
			try {
			Connection co = conn.getConexion();
			ps = co.prepareStatement(sentencia);
			ps.setString(1, tipo);
			ps.setString(2, estado);
			ps.setInt(3, procodigo);
			rs = ps.executeQuery();
			detalleSolicitudDTO slc;
			if (rs.next()) {
				slc = new detalleSolicitudDTO();
				slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
				slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
				slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
				slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
				slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
				slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
				slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
				slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
				slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
			    slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
				slc.setModificacion(rs.getTimestamp("DETS_MODI"));
				slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
				slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
				
			} else {
				slc=null;
			}
		
			rs.close();
			ps.close();
			return (slc);
		} catch (SQLException ex) {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException excp) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException excp) {
				}
			}
			throw ex;
		}
	}
	
	
	
	
	/**
	 * Retorna una coleccion paginada de registros de la tabla DETSOLICITUD,
	 * ordenados por codigo de proyecto. Si no hay registros devuelve una
	 * coleccion vacia.
	 * 
	 * @return una coleccion de datos de tipo detalleSolicitudDTO.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 */
	public static Collection listarDetalleSolicitud(ConexionBD conn, int inicio, int fin)
	throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Oracle ROWNUM paging. The inner query orders first, ROWNUM is then capped at fin, and
		// the outer query keeps rnum from inicio upward. Both bounds are inclusive and 1-based, so
		// inicio=11, fin=20 gives rows 11 to 20 (ten rows). If inicio > fin the result is empty.
		// The extra RNUM column is ignored by the mapping.
		String sentencia = "select * from (select a.*, rownum rnum  from (select *  from DETSOLICITUD  order by DETS_PRO_CODIGO) a where rownum <= ? )where rnum >= ?";
		try {
			Connection co = conn.getConexion();
			ps = co.prepareStatement(sentencia);
			// fin is bound before inicio because the ROWNUM cap appears first in the SQL text.
			ps.setInt(1, fin);
			ps.setInt(2, inicio);
			rs = ps.executeQuery();
			ArrayList detalleSolicitudes = new ArrayList();
			// The if/do-while pair maps each row once. With no rows the empty list is returned,
			// never null.
			if (rs.next()) {
				do {
					detalleSolicitudDTO slc = new detalleSolicitudDTO();
					slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
					slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
					slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
					slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
					slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
					slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
					slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
					slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
					slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
					slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
					slc.setModificacion(rs.getTimestamp("DETS_MODI"));
					slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
					slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
					detalleSolicitudes.add(slc);
				} while (rs.next());
			}
			rs.close();
			ps.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqlex) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlex) {
				}
			}
			throw ex;
		}
	}
	
	/**
	 * Retorna una coleccion de solicitudes dado el codigo del proyecto; si no
	 * hay registros retorna una coleccion vacia.
	 * 
	 * @param conn es un objeto ConexionBD contiene la pool de conexion a la BD.
	 * @param codigo es el codigo del proyecto.
	 * @return una coleccion de detalleSolicitudDTO del proyecto.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 */
	public static Collection listardetalleSolicitudxPro(ConexionBD conn, int codigo)
	throws SQLException {
	PreparedStatement ps = null;
	ResultSet rs = null;
	String sentencia = "SELECT * FROM DETSOLICITUD WHERE DETS_PRO_CODIGO = ? ";
	try {
		Connection co = conn.getConexion();
		ps = co.prepareStatement(sentencia);
		ps.setInt(1, codigo);
		rs = ps.executeQuery();
		ArrayList detalleSolicitudes = new ArrayList();
		// Empty result yields an empty list; rows keep the database order since there is no ORDER
		// BY.
		if (rs.next()) {
			do {
				detalleSolicitudDTO slc = new detalleSolicitudDTO();
				slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
				slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
				slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
				slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
				slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
				slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
				slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
				slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
				slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
				slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
				slc.setModificacion(rs.getTimestamp("DETS_MODI"));
				slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
				slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
				detalleSolicitudes.add(slc);
			} while (rs.next());
		}
		rs.close();
		ps.close();
		return (detalleSolicitudes);
	} catch (SQLException ex) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException sqlex) {
			}
		}
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqlex) {
			}
		}
		throw ex;
	}
}
	
	/**
	 * Retorna una coleccion de solicitudes activas (estado distinto de R, O y F)
	 * dado el codigo del proyecto; si no hay registros retorna una coleccion vacia.
	 * 
	 * @param conn es un objeto ConexionBD contiene la pool de conexion a la BD.
	 * @param codigo es el codigo del proyecto.
	 * @return una coleccion de detalleSolicitudDTO del proyecto.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 */
	public static Collection listardetalleSolicitudxProActivas(ConexionBD conn, int codigo)
	throws SQLException {
	PreparedStatement ps = null;
	ResultSet rs = null;
	// Joins solicitud only to exclude estados R, O and F. SELECT * also returns solicitud columns,
	// but the mapping reads only DETS_ columns.
	String sentencia = "SELECT * FROM DETSOLICITUD, solicitud  WHERE DETS_PRO_CODIGO = ? and dets_sol_codigo=sol_codigo and sol_estado not in ('R','O', 'F' ) ";
	try {
		Connection co = conn.getConexion();
		ps = co.prepareStatement(sentencia);
		ps.setInt(1, codigo);
		rs = ps.executeQuery();
		ArrayList detalleSolicitudes = new ArrayList();
		if (rs.next()) {
			do {
				detalleSolicitudDTO slc = new detalleSolicitudDTO();
				slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
				slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
				slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
				slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
				slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
				slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
				slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
				slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
				slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
				slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
				slc.setModificacion(rs.getTimestamp("DETS_MODI"));
				slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
				slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
				detalleSolicitudes.add(slc);
			} while (rs.next());
		}
		rs.close();
		ps.close();
		return (detalleSolicitudes);
	} catch (SQLException ex) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException sqlex) {
			}
		}
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqlex) {
			}
		}
		throw ex;
	}
}
	
	
	
	
	/**
	 * Retorna una coleccion de solicitudes encontrados en la tabla DETSOLICITUD 
	 * para una solicitud; si no hay registros retorna una coleccion vacia.
	 * 
	 * @param conn
	 * @param codigo valor tipo int con el codigo de la solicitud.
	 * 
	 * @return una coleccion de datos de tipo detalleSolicitudDTO.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 */
	public static Collection listarDetalleSolicitudxSol(ConexionBD conn, int codigo)
	throws SQLException {
	PreparedStatement ps = null;
	ResultSet rs = null;
	String sentencia = "SELECT * FROM DETSOLICITUD WHERE DETS_SOL_CODIGO = ? ";
	try {
		Connection co = conn.getConexion();
		ps = co.prepareStatement(sentencia);
		ps.setInt(1, codigo);
		rs = ps.executeQuery();
		ArrayList detalleSolicitudes = new ArrayList();
		// Same mapping as the per-project list, keyed by solicitud instead. Details of every tipo
		// are included.
		if (rs.next()) {
			do {
				detalleSolicitudDTO slc = new detalleSolicitudDTO();
				slc.setCodigoproyecto(rs.getInt("DETS_PRO_CODIGO"));
				slc.setCodigosolicitud(rs.getInt("DETS_SOL_CODIGO"));
				slc.setTipoSolicitud(rs.getString("DETS_TIPO"));
				slc.setValorSolicitada(rs.getBigDecimal("DETS_VALOR"));
				slc.setValorAprobado(rs.getBigDecimal("DETS_ARPOBADO"));
				slc.setVigencia(rs.getDate("DETS_VIGENCIA"));
				slc.setIndicaModificado(rs.getInt("DETS_MODIFICADO"));
				slc.setIndicaDesembolso(rs.getInt("DETS_DESEMBOLSADO"));
				slc.setValorDesembolsado(rs.getBigDecimal("DETS_VALDESEM"));
				slc.setUsuarioCrea(rs.getString("DETS_USU_CREA"));
				slc.setModificacion(rs.getTimestamp("DETS_MODI"));
				slc.setUsuarioModi(rs.getString("DETS_USU_MODI"));
				slc.setCreacion(rs.getTimestamp("DETS_TSCREA"));
				detalleSolicitudes.add(slc);
			} while (rs.next());
		}
		rs.close();
		ps.close();
		return (detalleSolicitudes);
	} catch (SQLException ex) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException sqlex) {
			}
		}
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException sqlex) {
			}
		}
		throw ex;
	}
}
	
	
	
	

	
	
	
	
	/**
	 * Actualiza un registro de la tabla DETSOLICITUD con los otros datos de la
	 * solicitud, no la fecha de la creacion ni el codigo.
	 * 
	 * @param conn
	 *           es un objeto ConexionBD contiene la pool de conexion a la BD.
	 * @return true si se actualizo algun registro, false en otro caso.
	 * @throws SQLException si ocurre un error de conexion o un error al
	 *         realizar la consulta.
	 */
	public static boolean actualizarDetalleSolicitud(ConexionBD conn,
	detalleSolicitudDTO slc) throws SQLException {
	boolean actualizado = false;
	PreparedStatement ps = null;
	// The key is project, solicitud and tipo (placeholders 9 to 11). DETS_USU_CREA and DETS_TSCREA
	// are not in the SET list and keep their stored values. Returns false when no row matches the
	// key.
	String sentencia = "UPDATE DETSOLICITUD SET DETS_VALOR= ? , DETS_ARPOBADO= ? ,DETS_VIGENCIA= ? ,DETS_MODIFICADO= ? ,DETS_DESEMBOLSADO= ? ,  DETS_MODI= ? ,DETS_USU_MODI= ? ," +
			" DETS_VALDESEM=?  WHERE  DETS_PRO_CODIGO= ?  AND DETS_SOL_CODIGO= ? AND DETS_TIPO= ?  ";
	try {
		Connection co = conn.getConexion();
		ps = co.prepareStatement(sentencia);
	                	
		ps.setBigDecimal(1, slc.getValorSolicitada());
		ps.setBigDecimal(2, slc.getValorAprobado());
		ps.setDate(3, slc.getVigencia());
		ps.setInt(4, slc.getIndicaModificado());
		ps.setInt(5, slc.getIndicaDesembolso());
		            ps.setTimestamp(6, slc.getModificacion());
		            ps.setString(7, slc.getUsuarioModi());
		            ps.setBigDecimal(8, slc.getValorDesembolsado());
		            ps.setInt(9, slc.getCodigoproyecto());
		            ps.setInt(10, slc.getCodigosolicitud());
		            ps.setString(11, slc.getTipoSolicitud());
		            // Any positive row count means updated; more than one row would only be
		            // possible if the key were not unique in the table.
		            if (ps.executeUpdate() > 0) actualizado = true;
		            ps.close();
		            return (actualizado);
		        } catch (SQLException ex) {
		            if (ps != null)
		                try {
		                    ps.close();
		                } catch (SQLException sqlex) {
		                }
		            throw ex;
		        }
		    }
	
		 /**
	 * M&eacute;todo para insertar un registro en la tabla detalle solicitud.
	 * 
	 * @param conn objeto de conexi&oacute;n.
         * @param slc Objeto detalleSolicitudDTO
	 * @return valor logico 
         * true:si la inserci&oacute;n fue exitosa
         * false:en cualquier otro caso.
	 * @throws SQLException
	 */
	public static boolean crearDetalleSolicitud(ConexionBD conn,detalleSolicitudDTO slc)throws SQLException
	{
		boolean creado = false;
		PreparedStatement ps = null;
		// DETS_ARPOBADO, DETS_VIGENCIA, DETS_MODI and DETS_USU_MODI are not listed. They get
		// whatever the table gives unlisted columns, and the DTO values for them are ignored.
		String sentencia="INSERT INTO DETSOLICITUD (DETS_PRO_CODIGO, DETS_SOL_CODIGO, DETS_TIPO, DETS_VALOR, DETS_MODIFICADO, DETS_DESEMBOLSADO,  DETS_USU_CREA, DETS_TSCREA ,DETS_VALDESEM) VALUES (?,?,?,?,?,?,?,?,?)";
		try
		{
			Connection co= conn.getConexion();
			ps = co.prepareStatement(sentencia); 
			
	            ps.setInt(1, slc.getCodigoproyecto());
				ps.setInt(2,slc.getCodigosolicitud());
				ps.setString(3,slc.getTipoSolicitud());
				ps.setBigDecimal(4,slc.getValorSolicitada());
				ps.setInt(5,slc.getIndicaModificado());
				ps.setInt(6,slc.getIndicaDesembolso());
				ps.setString(7,slc.getUsuarioCrea());
				ps.setTimestamp(8,slc.getCreacion());
				ps.setBigDecimal(9,slc.getValorDesembolsado());
				
			if(ps.executeUpdate()>0) 
				creado = true;			
			ps.close();
	            return (creado);
	        } catch (SQLException ex) {
	            if (ps != null)
	                try {
	                    ps.close();
	                } catch (SQLException sqlex) {
	                }
	            throw ex;
	        }
	    }
		
		
		
	    
	    
	    /**
		 * M&eacute;todo para insertar un registro a la hora de realizar migracion en la tabla detalle solicitud, 
		 * El valor aprobado es igual al solicitado
		 * 
		 * @param conn objeto de conexión.
	         * @param slc Objeto detalleSolicitudDTO
		 * @return valor logico 
	         * true:si la inserción fue exitosa
	         * false:en cualquier otro caso.
		 * @throws SQLException
		 */
		public static boolean  crearDetalleSolicitudMigracion(ConexionBD conn,detalleSolicitudDTO slc)throws SQLException
		{
			boolean creado = false;
			PreparedStatement ps = null;
			// Unlike crearDetalleSolicitud, this insert also writes DETS_ARPOBADO and
			// DETS_VIGENCIA.
			String sentencia="INSERT INTO DETSOLICITUD (DETS_PRO_CODIGO, DETS_SOL_CODIGO, DETS_TIPO, DETS_VALOR, DETS_MODIFICADO, DETS_DESEMBOLSADO,  DETS_USU_CREA, DETS_TSCREA ,DETS_VALDESEM,DETS_ARPOBADO, DETS_VIGENCIA) " +
					"VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			try
			{
				Connection co= conn.getConexion();
				ps = co.prepareStatement(sentencia); 
				
		            ps.setInt(1, slc.getCodigoproyecto());
					ps.setInt(2,slc.getCodigosolicitud());
					ps.setString(3,slc.getTipoSolicitud());
					ps.setBigDecimal(4,slc.getValorSolicitada());
					ps.setInt(5,slc.getIndicaModificado());
					ps.setInt(6,slc.getIndicaDesembolso());
					ps.setString(7,slc.getUsuarioCrea());
					ps.setTimestamp(8,slc.getCreacion());
					ps.setBigDecimal(9,slc.getValorDesembolsado());
					// Approved is bound from the requested value, so requested 500 is stored as
					// approved 500; getValorAprobado is not read.
					ps.setBigDecimal(10,slc.getValorSolicitada());
					ps.setDate(11,slc.getVigencia());
				if(ps.executeUpdate()>0) 
					creado = true;			
				ps.close();
		            return (creado);
		        } catch (SQLException ex) {
		            if (ps != null)
		                try {
		                    ps.close();
		                } catch (SQLException sqlex) {
		                }
		            throw ex;
		        }
		    }
		
		
		
	
	/**
	 * Retorna la cantidad de registros en la tabla DETSOLICITUD.
	 * 
	 * @return cantidad de tipo entero.
	 * @throws SQLException
	 *             si ocurre un error de conexion o un error al realizar la
	 *             consulta.
	 */
	public static int contarDetalleSolicitud(ConexionBD conn) throws SQLException {
		// COUNT(*) always yields one row, so the initial 0 is only kept if rs.next() fails.
		int detalleSolicitudes = 0;
		Statement st = null;
		ResultSet rs = null;
		String sentencia = "SELECT COUNT(*) FROM DETSOLICITUD ";
		try {
			Connection co = conn.getConexion();
			// A plain Statement is enough here because the query takes no parameters.
			st = co.createStatement();
			rs = st.executeQuery(sentencia);
			if (rs.next()) {
				detalleSolicitudes = rs.getInt(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Cuenta la cantidad de registros en la tabla DETSOLICITUD asociados al proyecto enviado como parametro
	 * 
	 * @param conn
	 * @param codigo of the project
	 * @return number of solicitudes in BD.
	 * @throws SQLException
	 */
	public static int contarDetalleSolicitud(ConexionBD conn, int codigo) throws SQLException {
		int detalleSolicitudes = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		// Counts every detail of the project regardless of solicitud estado.
		String sentencia = "SELECT COUNT(*) FROM DETSOLICITUD WHERE DETS_PRO_CODIGO= ?";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codigo);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getInt(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Cuenta las solicitudes activas (estado distinto de R, O y F) de un proyecto particular
	 * 
	 * @param conn
	 * @param codigo
	 * @return entero
	 * @throws SQLException
	 */
	public static int contarDetalleSolicitudAct(ConexionBD conn, int codigo) throws SQLException {
		int detalleSolicitudes = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		// Uses the same estado filter as listardetalleSolicitudxProActivas, so the count matches
		// that list's size for the same project.
		String sentencia = "SELECT COUNT(*) FROM DETSOLICITUD, solicitud WHERE DETS_PRO_CODIGO= ? and dets_sol_codigo=sol_codigo and sol_estado not in ('R','O', 'F' )";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codigo);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getInt(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Cuenta los registros activos (estado distinto de R, O y F) de una solicitud de un proyecto particular
	 * 
	 * @param conn
	 * @param codigo
         * @param sol
	 * @return entero
	 * @throws SQLException
	 */
	public static int DetalleSolicitudAct(ConexionBD conn, int codigo, int sol) throws SQLException {
		int detalleSolicitudes = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		// sol is bound twice, once for sol_codigo and once for dets_sol_codigo. This ties both
		// tables to the same solicitud without a separate join column. The count is 0 when that
		// solicitud is in estado R, O or F or does not belong to the project.
		String sentencia = "SELECT COUNT(*) FROM DETSOLICITUD, solicitud WHERE DETS_PRO_CODIGO= ? and sol_codigo=? and dets_sol_codigo=? and sol_estado not in ('R','O','F' )";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codigo);
                        // Indexes 2 and 3 must both receive sol. Binding different values would
                        // count details against an unrelated solicitud.
                        st.setInt(2, sol);
                        st.setInt(3, sol);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getInt(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Cuenta la suma de lo solicitado de un proyecto particular, en una solicitud particular.
	 * 
	 * @param conn
	 * @param codPro
         * @param codSol
	 * @return long
	 * @throws SQLException
	 */
	
	public static long sumarDetalleSolicitado(ConexionBD conn, int codPro, int codSol) throws SQLException {
		long detalleSolicitudes = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		// SUM over no matching rows is SQL NULL, and getLong reads NULL as 0. An absent solicitud
		// and a zero total therefore both return 0.
		String sentencia = "SELECT SUM(DETS_VALOR) FROM DETSOLICITUD WHERE  DETS_PRO_CODIGO= ?  AND DETS_SOL_CODIGO=?";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codPro);
                        st.setInt(2, codSol);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getLong(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Cuenta la suma de lo aprobado de un proyecto particular, en una solicitud particular.
	 * 
	 * @param conn
	 * @param codPro
	 * @param codSol
	 * @return long
	 * @throws SQLException
	 */
	
	public static long sumarDetalleAprobado(ConexionBD conn, int codPro, int codSol) throws SQLException {
		long detalleSolicitudes = 0;
		PreparedStatement st = null;
		ResultSet rs = null;
		// Same empty-set rule as sumarDetalleSolicitado: no matching rows returns 0.
		String sentencia = "SELECT SUM(DETS_ARPOBADO) FROM DETSOLICITUD WHERE  DETS_PRO_CODIGO= ?  AND DETS_SOL_CODIGO=?";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codPro);
                        st.setInt(2, codSol);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getLong(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
/**
 * Sumar el valor aprobado de un proyecto particular para las solicitudes en un estado
 * @param conn
 * @param codPro
 * @param estado
 * @return la suma del valor aprobado
 * @throws SQLException
 */
	public static BigDecimal sumarDetalleAprobado(ConexionBD conn, int codPro, String estado) throws SQLException {
		BigDecimal detalleSolicitudes = new BigDecimal("0");
		PreparedStatement st = null;
		ResultSet rs = null;
		// SUM with no matching rows is SQL NULL, and getBigDecimal returns null for it. That null
		// replaces the initial zero, so callers get null, not 0, when nothing matches.
		String sentencia = "SELECT sum(DETS_ARPOBADO) FROM detsolicitud where dets_pro_codigo=? and dets_sol_codigo in(select sol_codigo from solicitud where sol_estado=?)";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codPro);
                        st.setString(2, estado);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getBigDecimal(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	
	
	/**
	 * Sumar el valor desembolsado de un proyecto particular
	 * 
	 * @param conn
	 * @param codPro
	 * @return la suma del valor desembolsado
	 * @throws SQLException
	 */
	public static BigDecimal sumarDetalleDesembolso(ConexionBD conn, int codPro) throws SQLException {
		BigDecimal detalleSolicitudes = new BigDecimal("0");
		PreparedStatement st = null;
		ResultSet rs = null;
		// Covers every tipo and every solicitud estado of the project. With no rows the result is
		// null, as in sumarDetalleAprobado.
		String sentencia = "SELECT sum(DETS_VALDESEM) FROM detsolicitud where dets_pro_codigo=? ";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codPro);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getBigDecimal(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Sumar el valor desembolsado de un proyecto particular para un tipo de solicitud
	 * 
	 * @param conn
	 * @param codPro
	 * @param tipo
	 * @return la suma del valor desembolsado
	 * @throws SQLException
	 */
	public static BigDecimal sumarDetalleDesembolso(ConexionBD conn, int codPro,String tipo) throws SQLException {
		BigDecimal detalleSolicitudes = new BigDecimal("0");
		PreparedStatement st = null;
		ResultSet rs = null;
		// Same as the single-project sum but restricted to one tipo. With no rows the result is
		// null.
		String sentencia = "SELECT sum(DETS_VALDESEM) FROM detsolicitud where dets_pro_codigo=? and dets_tipo=? ";
		try {
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			st.setInt(1, codPro);
			st.setString(2, tipo);
			rs = st.executeQuery();
			if (rs.next()) {
				detalleSolicitudes = rs.getBigDecimal(1);
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	
	/**
	 * Cupo disponible para desembolso de un proyecto 
	 * 
	 * @param conn
	 * @param codPro
	 * @param tipo
	 * @param estado
	 * @return el cupo disponible
	 * @throws SQLException
	 */
	public static BigDecimal cupoDisponibleDesembolso(ConexionBD conn, int codPro,String tipo,String estado) throws SQLException {
		BigDecimal detalleSolicitudes = new BigDecimal("0");
		PreparedStatement st = null;
		ResultSet rs = null;
		// The UNION joins two sums over the project's solicitudes in the given estado. The first
		// branch adds the full approved value of solicitudes that have no detail with a
		// DETS_DESEMBOLSADO flag above 1 and a positive DETS_VALDESEM. The second branch takes
		// approved minus disbursed for solicitudes that do have such a detail, and only it is
		// filtered by tipo. For example, approved 1000 with 400 disbursed adds 600 in the second
		// branch.
		String sentencia ="SELECT sum(dets_arpobado) FROM solicitud, detsolicitud "+
                                  "  where dets_pro_codigo=? and sol_pro_codigo=? "+   
                                  "  and dets_sol_codigo=sol_codigo and sol_estado=? "+
                                  "  and sol_codigo not in(SELECT dets_sol_codigo FROM detsolicitud where dets_pro_codigo=? and dets_desembolsado>1 and dets_valdesem>0)"+
                                   "union SELECT sum(dets_arpobado-dets_valdesem) FROM solicitud, detsolicitud "+
                                   " where dets_pro_codigo=? and sol_pro_codigo=? "+   
                                   " and dets_sol_codigo=sol_codigo and sol_estado=? and dets_tipo=? "+
                                   " and sol_codigo in(SELECT dets_sol_codigo FROM detsolicitud where dets_pro_codigo=? and dets_desembolsado>1 and dets_valdesem>0)";
		try {
						
			Connection co = conn.getConexion();
			st = co.prepareStatement(sentencia);
			// Nine placeholders in text order. codPro goes to 1, 2, 4, 5, 6 and 9, estado to 3 and
			// 7, and tipo only to 8. Any change to the SQL text has to move these indexes with it.
			st.setInt(1, codPro);
			st.setInt(2, codPro);
                        st.setString(3, estado);
                        st.setInt(4, codPro);
			st.setInt(5, codPro);
			st.setInt(6, codPro);
                        st.setString(7, estado);
                        st.setString(8, tipo);
			st.setInt(9, codPro);
			rs = st.executeQuery();
			// The UNION yields up to two rows, one sum a branch: they add up. A SUM over no rows
			// is SQL NULL and adds nothing. When both sums are equal, UNION drops the duplicate and
			// there is a single row.
			while (rs.next()) {
				if (rs.getBigDecimal(1) != null)
					detalleSolicitudes = detalleSolicitudes.add(rs.getBigDecimal(1));
			}
			rs.close();
			st.close();
			return (detalleSolicitudes);
		} catch (SQLException ex) {
			if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlex) {
                }
			}
			if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlex) {
                }
			}
			throw ex;
		}
	}
	
	/**
	 * Ingresa un movimiento en la tabla movContable 
	 * 
	 * @param bd   
	 * @param movimiento es un hasTable con la informacion a insertar
	 * @throws SQLException
	 */
	
	public static void insertarMovimiento(ConexionBD bd, Hashtable movimiento) throws SQLException {
	    String s = "INSERT INTO MOVCONTABLE(MOVC_PRO_CODIGO, MOVC_SOL_CODIGO, MOVC_DETS_TIPO, MOVC_VALOR, MOVC_TIPOMOV, MOVC_USU_CODIGO, MOVC_FECHA, MOVC_TSCREA ) VALUES (?,?,?,?,'AL','admin',SYSDATE,CURRENT_TIMESTAMP)";
	    
	    // Tipo of movement 'AL' and user 'admin' are fixed in the SQL. MOVC_FECHA and MOVC_TSCREA
	    // come from the database clock, not from the Hashtable.
	    PreparedStatement ps = bd.getConexion().prepareStatement("INSERT INTO MOVCONTABLE(MOVC_PRO_CODIGO, MOVC_SOL_CODIGO, MOVC_DETS_TIPO, MOVC_VALOR, MOVC_TIPOMOV, MOVC_USU_CODIGO, MOVC_FECHA, MOVC_TSCREA ) VALUES (?,?,?,?,'AL','admin',SYSDATE,CURRENT_TIMESTAMP)");
	    // The keys "proyecto", "solicitud" and "valor" must hold BigDecimal values, or the cast
	    // throws ClassCastException. A missing key casts to null and is bound as such.
	    ps.setBigDecimal(1, (BigDecimal)movimiento.get("proyecto"));
	    ps.setBigDecimal(2, (BigDecimal)movimiento.get("solicitud"));
	    ps.setString(3, (String)movimiento.get("tipoSolicitud"));
	    ps.setBigDecimal(4, (BigDecimal)movimiento.get("valor"));
	    ps.execute();
	    ps.close();
	}
	
	/**
	 * registros must already be positioned on a row. That row must carry SOL_PRO_CODIGO,
	 * SOL_CODIGO and DETS_TIPO columns. Advancing the cursor is up to the caller.
	 */
	public static void actualizarSolicitud(java.sql.Connection conn, java.sql.ResultSet registros,
    		BigDecimal valor,Date Vigencia,Log log) throws SQLException {
    	String s = "UPDATE DETSOLICITUD SET  DETS_VIGENCIA= ? , DETS_DESEMBOLSADO= ? ,  DETS_VALDESEM=?  WHERE  DETS_PRO_CODIGO= ?  AND DETS_SOL_CODIGO= ? AND DETS_TIPO= ?  ";
    	// Logged once per call, before the update runs.
    	log.info("Actualizar vigencias vencidas");
   	     PreparedStatement sentencia = conn.prepareStatement(s);
   	     try {
   	     
          sentencia.setDate(1, Vigencia);
          // DETS_DESEMBOLSADO is always set to 1 here, whatever its previous value.
          sentencia.setInt(2, 1);
          sentencia.setBigDecimal(3,valor);
          // The key comes from the solicitud columns of the current row. It matches the project,
          // solicitud and tipo key used by actualizarDetalleSolicitud.
          sentencia.setInt(4,registros.getInt("SOL_PRO_CODIGO"));
          sentencia.setInt(5, registros.getInt("SOL_CODIGO"));
		            sentencia.setString(6, registros.getString("DETS_TIPO"));
		            sentencia.executeUpdate();
   	     } finally {
   	         sentencia.close();
   	     }
    }
	

}
