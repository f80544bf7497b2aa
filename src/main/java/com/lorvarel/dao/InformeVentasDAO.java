/*
 * Reads and writes the infventas rows (one row per property, project and report number) and
 * adjusts the prorrata columns of the related inmueble rows. Every method is static and takes a
 * ConexionBD. Each one borrows its Connection, prepares one statement, binds parameters by
 * position, runs it, and on the normal path closes the ResultSet and statement but never the
 * connection, which stays with the caller. Most aggregates keep only each property's latest row,
 * picked by a correlated MAX over either INF_CODIGO or INF_FECHA. Methods that take a
 * comma-separated list build their IN clause at run time with elementosLista and marcadores.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.InformeVentasDTO;
import com.lorvarel.persistencia.ConexionBD;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * Declares no fields, so any state these calls depend on lives in the ConexionBD passed in and in
 * the database itself.
 */
public class InformeVentasDAO {

	/**
	 * Returns three BigDecimals for the report with the highest INF_CODIGO in project codigo: the
	 * total INF_VALORCO, the part not in state 'SV', and their ratio. It returns null when no
	 * report qualifies.
	 */
	public static Object[] xventasComercial(ConexionBD conn, int codigo, String fecha)throws SQLException{
		long infventas=0;
				Object[] valores= new Object[3];
				// IV sums INF_VALORCO per report number over rows whose INF_FECHA or INF_FECRADSOL
				// is on or before fecha. IX does the same but drops state 'SV'. Joining on
				// cod2=cod keeps only report numbers present in both, so a report made only of
				// 'SV' rows vanishes. Example: total 1000 with 400 in 'SV' gives acumulado 600 and
				// ratio 0.6.
				String sentencia="SELECT total,   acumulado,   acumulado/total,   cod2,   cod FROM   (SELECT SUM(INF_VALORCO) AS total,     inf_codigo             AS cod   FROM INFVENTAS   WHERE(inf_fecha  <=to_date(?,'yyyy-mm-dd')   OR INF_FECRADSOL <=to_date(?,'yyyy-mm-dd'))   AND INF_PRO_CODIGO=?   GROUP BY inf_codigo   ) IV,   (SELECT SUM(INF_VALORCO) AS acumulado,     inf_codigo             AS cod2   FROM INFVENTAS   WHERE (inf_fecha      <=to_date(?,'yyyy-mm-dd')   OR INF_FECRADSOL      <=to_date(?,'yyyy-mm-dd'))   AND INF_PRO_CODIGO     =?   AND INF_ESTADOVEN NOT IN ('SV')   GROUP BY inf_codigo   ) IX WHERE cod2=cod ORDER BY cod DESC";
				try{
					Connection co =conn.getConexion();
					PreparedStatement ps =co.prepareStatement(sentencia);
					// fecha must be text matching the yyyy-mm-dd mask given to to_date.
					// Placeholders 1, 2, 4 and 5 are that date and 3 and 6 are the project code,
					// in the order the two subqueries use them.
					ps.setString(1, fecha);
					ps.setString(2, fecha);
					ps.setInt(3, codigo);
					ps.setString(4, fecha);
					ps.setString(5, fecha);
					ps.setInt(6, codigo);
					ResultSet rs =ps.executeQuery();
					// Only the first row is read, and ORDER BY cod DESC makes it the highest
					// report number. The cod2 and cod columns are not copied into the result.
					if(rs.next()){
						valores[0]=rs.getBigDecimal(1);
						valores[1]=rs.getBigDecimal(2);
						valores[2]=rs.getBigDecimal(3);
						rs.close();
						ps.close();
						return valores;
					}else{
						rs.close();
						ps.close();
						// A null here means no report number had a row dated on or before fecha
						// outside state 'SV', so callers must check for null before indexing.
						return null;
					}
				}catch(SQLException ex){
					throw ex;
				}
	}



	/**
	 * Inserts one infventas row for each element of InformeVentas, all through a single prepared
	 * statement. The audit columns INF_USU_CREA and INF_TSCREA take usuario and fecha for every
	 * row instead of values from the DTO.
	 */
	public static boolean cargarInformeVentas(ConexionBD conn, Collection InformeVentas, String usuario, Timestamp fecha)throws SQLException,NamingException{
		boolean creado=false;
		String sentencia=null;
		sentencia="insert into infventas (INF_INM_CODIGO, INF_CODIGO, INF_FECHA, INF_VALORCO, INF_ESTADOVEN, INF_VALCUOPAC, INF_VALCUOCAN, INF_VALCUOXCAN, INF_VALCREDITO, INF_FECPROVEN, INF_ENTIDAD, INF_FECESCRIT, INF_USU_CREA, INF_TSCREA, INF_PRO_CODIGO,INF_GAR_NUMERO, INF_NUMCRE, INF_VALAPROB, INF_ESTASOL, INF_FECDESEM, INF_FECRADSOL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try{
			Connection co =conn.getConexion();
			// The statement is prepared once and rebound on each pass. All 21 positions are set on
			// every iteration, so no value carries over from the previous element. A column added
			// to the INSERT needs its own set call inside the loop.
			PreparedStatement ps =co.prepareStatement(sentencia);
 			Iterator it=InformeVentas.iterator();
			while(it.hasNext()){
				// The collection is raw, so an element that is not an InformeVentasDTO throws
				// ClassCastException here. Rows from earlier elements have already been sent to
				// the database by then.
				InformeVentasDTO inm=(InformeVentasDTO)it.next();
				ps.setString(1, inm.getCodigoInmueble());
				ps.setInt(2, inm.getCodigoinforme());
				ps.setDate(3, inm.getFechaInforme());
				ps.setLong(4, inm.getValorComercial());
				ps.setString(5, inm.getEstadoVentas());
				ps.setLong(6, inm.getValorCuotaInicialPactada());
				ps.setLong(7, inm.getValorCuotaInicialCancelada());
				ps.setLong(8, inm.getValorCuotaxInicialcancelar());
				ps.setLong(9, inm.getValorCredito());
				ps.setDate(10, inm.getFechaPromesaVenta());
				ps.setString(11, inm.getNombreEntidadCredito());
				ps.setDate(12, inm.getFechaEscrituraVenta());
				ps.setString(13, usuario);
				ps.setTimestamp(14, fecha);
				ps.setInt(15, inm.getCodigoProyecto());
				ps.setString(16, inm.getCodigoGarantia());
				ps.setString(17, inm.getNumeroCreditoAltamira());
				ps.setLong(18, inm.getValorAprovadoAltamira());
				ps.setString(19, inm.getEstadoSolicitudAltamira());
				ps.setDate(20, inm.getFechaDesembolso());
				ps.setDate(21, inm.getFechaRadicacion());
				// creado only ever flips to true, so the result means at least one insert affected
				// a row, not that all did. An empty collection returns false.
				if(ps.executeUpdate() >0){
					creado=true;
				}
			}
			ps.close();
			return creado;
		}catch(SQLException e){
			throw e;
		}
	}

	/**
	 * Rewrites the mutable columns of existing infventas rows, one executeUpdate per element. The
	 * audit values come from each DTO, not from usuario and fecha. INF_FECRADSOL and
	 * INF_GAR_NUMERO are not part of the SET list.
	 */
	public static boolean cargarProrratas(ConexionBD conn, Collection InformeVentas, String usuario, Timestamp fecha)throws SQLException,NamingException{
		boolean creado=false;
		String sentencia=null;
		// Rows are matched on INF_INM_CODIGO and INF_CODIGO alone. INF_PRO_CODIGO is one of the
		// values written, not part of the match.
		sentencia="update infventas set  INF_FECHA=?, INF_VALORCO=?, INF_ESTADOVEN=?, INF_VALCUOPAC=?, INF_VALCUOCAN=?, INF_VALCUOXCAN=?, INF_VALCREDITO=?, INF_FECPROVEN=?, INF_ENTIDAD=?, INF_FECESCRIT=?, INF_NUMCRE=?, INF_VALAPROB=?, INF_ESTASOL=?, INF_FECDESEM=?, INF_USU_CREA=?, INF_TSCREA=?, INF_USU_MODI=?, INF_TSMODI=?, INF_PRO_CODIGO=? where INF_INM_CODIGO=? and INF_CODIGO=?";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
 			Iterator it=InformeVentas.iterator();
			while(it.hasNext()){
				// As in cargarInformeVentas, each element must be an InformeVentasDTO, and every
				// one of the 21 positions is rebound before each update.
				InformeVentasDTO inm=(InformeVentasDTO)it.next();
				ps.setDate(1, inm.getFechaInforme());
				ps.setLong(2, inm.getValorComercial());
				ps.setString(3, inm.getEstadoVentas());
				ps.setLong(4, inm.getValorCuotaInicialPactada());
				ps.setLong(5, inm.getValorCuotaInicialCancelada());
				ps.setLong(6, inm.getValorCuotaxInicialcancelar());
				ps.setLong(7, inm.getValorCredito());
				ps.setDate(8, inm.getFechaPromesaVenta());
				ps.setString(9, inm.getNombreEntidadCredito());
				ps.setDate(10, inm.getFechaEscrituraVenta());
				ps.setString(11, inm.getNumeroCreditoAltamira());
				ps.setLong(12, inm.getValorAprovadoAltamira());
				ps.setString(13, inm.getEstadoSolicitudAltamira());
				ps.setDate(14, inm.getFechaDesembolso());
				ps.setString(15, inm.getUsuarioCrea());
				ps.setTimestamp(16, inm.getFechaCrea());
				ps.setString(17, inm.getUsuarioModi());
				ps.setTimestamp(18, inm.getFechaModi());
				// Position 19 is the last SET value (the project code). Positions 20 and 21 are
				// the two WHERE keys, in the order they appear in the statement.
				ps.setInt(19, inm.getCodigoProyecto());
				ps.setString(20, inm.getCodigoInmueble());
				ps.setInt(21, inm.getCodigoinforme());
				// true once any element matched a row. A DTO whose keys match nothing leaves the
				// flag unchanged and raises no error.
				if(ps.executeUpdate() >0){
					creado=true;
				}
			}
			ps.close();
			return creado;
		}catch(SQLException e){
			throw e;
		}
	}

	/**
	 * Updates the single row keyed by project, property and report number, including
	 * INF_FECRADSOL. It returns false when executeUpdate reports zero rows, that is, when no row
	 * has those three keys.
	 */
	public static boolean actualizarinfventas(ConexionBD conn, InformeVentasDTO inm)throws SQLException{
	boolean modificado=false;
	String sentencia="update infventas set  INF_FECHA=?, INF_VALORCO=?, INF_ESTADOVEN=?, INF_VALCUOPAC=?, INF_VALCUOCAN=?, INF_VALCUOXCAN=?, INF_VALCREDITO=?, INF_FECPROVEN=?, INF_ENTIDAD=?, INF_FECESCRIT=?, INF_NUMCRE=?, INF_VALAPROB=?, INF_ESTASOL=?, INF_FECDESEM=?, INF_USU_CREA=?, INF_TSCREA=?, INF_USU_MODI=?, INF_TSMODI=?, INF_FECRADSOL=? where  INF_PRO_CODIGO=? and INF_INM_CODIGO=? and INF_CODIGO=? ";
	try{
		Connection co =conn.getConexion();
		PreparedStatement ps =co.prepareStatement(sentencia);
		ps.setDate(1, inm.getFechaInforme());
		ps.setLong(2, inm.getValorComercial());
		ps.setString(3, inm.getEstadoVentas());
		ps.setLong(4, inm.getValorCuotaInicialPactada());
		ps.setLong(5, inm.getValorCuotaInicialCancelada());
		ps.setLong(6, inm.getValorCuotaxInicialcancelar());
		ps.setLong(7, inm.getValorCredito());
		ps.setDate(8, inm.getFechaPromesaVenta());
		ps.setString(9, inm.getNombreEntidadCredito());
		ps.setDate(10, inm.getFechaEscrituraVenta());
		ps.setString(11, inm.getNumeroCreditoAltamira());
		ps.setLong(12, inm.getValorAprovadoAltamira());
		ps.setString(13, inm.getEstadoSolicitudAltamira());
		ps.setDate(14, inm.getFechaDesembolso());
		ps.setString(15, inm.getUsuarioCrea());
		ps.setTimestamp(16, inm.getFechaCrea());
		ps.setString(17, inm.getUsuarioModi());
		ps.setTimestamp(18, inm.getFechaModi());
		// Position 19 is the last SET column. Positions 20 to 22 bind the WHERE keys: project,
		// then property, then report number.
		ps.setDate(19, inm.getFechaRadicacion());
		ps.setInt(20, inm.getCodigoProyecto());
		ps.setString(21, inm.getCodigoInmueble());
		ps.setInt(22, inm.getCodigoinforme());
		if(ps.executeUpdate() >0){
			modificado=true;
		}
		ps.close();
		return modificado;
	}catch(SQLException ex){
		throw ex;
	}
			}


	/**
	 * Inserts one row from inm with only 16 columns. The credit-number, approved-value,
	 * application-state, disbursement-date and INF_FECRADSOL columns are left out, and so are the
	 * modification audit fields. The creation audit values come from the DTO.
	 */
	public static boolean crearinfventas(ConexionBD conn, InformeVentasDTO inm)throws SQLException{
			boolean modificado=false;
			String sentencia="insert into infventas (INF_INM_CODIGO, INF_CODIGO, INF_FECHA, INF_VALORCO, INF_ESTADOVEN, INF_VALCUOPAC, INF_VALCUOCAN, INF_VALCUOXCAN, INF_VALCREDITO, INF_FECPROVEN, INF_ENTIDAD, INF_FECESCRIT, INF_USU_CREA, INF_TSCREA, inf_pro_codigo, INF_GAR_NUMERO) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			try{
				Connection co =conn.getConexion();
				PreparedStatement ps =co.prepareStatement(sentencia);
				ps.setString(1, inm.getCodigoInmueble());
				ps.setInt(2, inm.getCodigoinforme());
				ps.setDate(3, inm.getFechaInforme());
				ps.setLong(4, inm.getValorComercial());
				ps.setString(5, inm.getEstadoVentas());
				ps.setLong(6, inm.getValorCuotaInicialPactada());
				ps.setLong(7, inm.getValorCuotaInicialCancelada());
				ps.setLong(8, inm.getValorCuotaxInicialcancelar());
				ps.setLong(9, inm.getValorCredito());
				ps.setDate(10, inm.getFechaPromesaVenta());
				ps.setString(11, inm.getNombreEntidadCredito());
				ps.setDate(12, inm.getFechaEscrituraVenta());
				ps.setString(13, inm.getUsuarioCrea());
				ps.setTimestamp(14, inm.getFechaCrea());
				ps.setInt(15, inm.getCodigoProyecto());
				ps.setString(16, inm.getCodigoGarantia());
				// The flag reports whether the insert affected a row. A failure such as a rejected
				// key reaches the caller as the rethrown SQLException, not as false.
				if(ps.executeUpdate() >0){
					modificado=true;
				}
				ps.close();
				return modificado;
			}catch(SQLException ex){
				throw ex;
			}
	}

	/**
	 * Sums INF_VALORCO over the latest report of each qualifying property in project codigo. It
	 * returns 0 when nothing matches.
	 */
	public static long SumatoriaProrrataLiberados(ConexionBD conn, int codigo, int valorProrrata, int liberado)throws SQLException{
	long infventas=0;
	// A property qualifies when its inmueble row in the same project has inm_penpagpro equal to
	// valorProrrata and inm_liberado equal to liberado. Only the row carrying that property's
	// highest INF_CODIGO within the project counts, and only if its state is not 'SV'. Example: if
	// a property has reports 4 and 5, only report 5's value is added.
	String sentencia="select sum(INF_VALORCO) from infventas where infventas.inf_pro_codigo=? and infventas.inf_estadoven not in('SV') 	  and infventas.inf_inm_codigo in(select inmueble.inm_codigo from inmueble    where inm_pro_codigo=? and inm_penpagpro=? and inm_liberado=?)	  and (INFVENTAS.INF_codigo =				(SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO             and iv2.inf_pro_codigo=?)))";
	try{
		Connection co =conn.getConexion();
		PreparedStatement ps =co.prepareStatement(sentencia);
		// codigo fills positions 1, 2 and 5: the outer filter, the inmueble subquery and the
		// correlated MAX.
		ps.setInt(1, codigo);
		ps.setInt(2, codigo);
		ps.setInt(3, valorProrrata);
		ps.setInt(4, liberado);
		ps.setInt(5, codigo);
        ResultSet rs =ps.executeQuery();
		// An aggregate with no GROUP BY yields exactly one row. When nothing matches, SUM is SQL
		// NULL and getLong reads it as 0, so both branches return the same kind of value.
		if(rs.next()){
			infventas=rs.getLong(1);
			rs.close();
			ps.close();
			return infventas;
		}else{
			rs.close();
			ps.close();
			return infventas;
		}
	}catch(SQLException ex){
		throw ex;
	}
			}

	/**
	 * Adds two sums for project codigo. The first is the credit value of latest reports in state
	 * 'CB' whose INF_ESTASOL is '8', '7' or null. The second is INF_VALORCO of latest reports in
	 * state 'SV' multiplied by ran_x100financia from the rangoviv row selected by codigorango.
	 */
	public static long sumatoriaValorCreditos(ConexionBD conn, int codigo, int codigorango)throws SQLException{
	long infventas=0;
	// In the second branch, rangoviv is joined only through ran_codigo=?. Each 'SV' row is
	// therefore paired with that single rangoviv row and scaled by its stored ran_x100financia.
	String sentencia="select sum(inf_valcredito)" +
			" from infventas where infventas.inf_pro_codigo=?" +
			" and inf_estadoven='CB'" +
						" and (inf_estasol in('8','7')or inf_estasol is NULL ) and (INFVENTAS.INF_codigo = " +
								"  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO)))" +
				" union " +
				" select sum(inf_valorco*ran_x100financia ) from infventas, rangoviv where infventas.inf_pro_codigo=?" +
				"  and ran_codigo=?"+
				"  and inf_estadoven='SV' and (INFVENTAS.INF_codigo = " +
						"  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO)))";
	try{
		Connection co =conn.getConexion();
		PreparedStatement ps =co.prepareStatement(sentencia);
		// Placeholders 1 and 2 both take the project code, one per UNION branch. Placeholder 3
		// picks the rangoviv row.
		ps.setInt(1, codigo);
		ps.setInt(2, codigo);
		ps.setInt(3, codigorango);
        ResultSet rs =ps.executeQuery();
		// The UNION yields up to two rows, one sum a branch: they add up. A SUM over no rows is
		// SQL NULL, which getLong reads as 0. When both sums are equal, UNION drops the duplicate.
		while(rs.next()){
			// Example: a 'CB' credit sum of 500000 and a scaled 'SV' sum of 300000 give two rows,
			// which add up to 800000.
			infventas+=rs.getLong(1);
		}
		rs.close();
		ps.close();
		return infventas;
	}catch(SQLException ex){
		throw ex;
	}
}

	/**
	 * Sums INF_VALORCO over the row with the highest INF_CODIGO of each property in project
	 * codigo, so each property counts once. It returns 0 when the project has no rows.
	 */
	public  static long sumatoriaValorComercial(ConexionBD conn, int codigo)throws SQLException{
		long infventas=0;
		String sentencia="select sum(INF_VALORCO) from infventas where infventas.inf_pro_codigo=?" +
						" and (INFVENTAS.INF_codigo =  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and iv2.inf_pro_codigo=?)))";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
	        ResultSet rs =ps.executeQuery();
			if(rs.next()){
				infventas=rs.getLong(1);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
			}
	}

	/**
	 * Returns [sum of INF_VALCREDITO, count] over every report row of the project whose
	 * INF_ESTASOL equals estado, across all report numbers and not only the latest.
	 */
	public  static BigDecimal[] sumatoriaValorCreditosNegados(ConexionBD conn, int codigo, String estado)throws SQLException{
		BigDecimal[] infventas= new BigDecimal[2];
		// COUNT(INF_ESTASOL) skips nulls, but the equality filter already excludes them, so it
		// equals the number of matched rows.
		String sentencia="select sum(INF_VALCREDITO), count(INF_ESTASOL) from infventas where inf_pro_codigo=? and INF_ESTASOL=?";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, estado);
	        ResultSet rs =ps.executeQuery();
			// When nothing matches, element 0 is null because SUM gives SQL NULL, while element 1
			// is BigDecimal 0. Callers must handle a null sum.
			if(rs.next()){
				infventas[0]=rs.getBigDecimal(1);
				infventas[1]=rs.getBigDecimal(2);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
			}
	}

	/**
	 * Sums INF_VALORCO over each property's highest-INF_CODIGO row in project codigo whose state
	 * equals estado. It returns 0 when none match.
	 */
	public  static long sumatoriaValorComercialEstado(ConexionBD conn, int codigo, String estado)throws SQLException{
		long infventas=0;
		String sentencia="select sum(inf_valorco) from infventas where inf_pro_codigo=? and inf_estadoven=? and (INFVENTAS.INF_codigo = " +
								"  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and iv2.inf_pro_codigo=?)))";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, estado);
			ps.setInt(3, codigo);
	        ResultSet rs =ps.executeQuery();
			if(rs.next()){
				infventas=rs.getLong(1);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
			}
	}

	/**
	 * Same selection as sumatoriaValorComercialEstado, but it keeps states different from estado.
	 * Rows whose INF_ESTADOVEN is NULL fail the != test and are left out of the sum.
	 */
	public static long sumarInmueblesVendidos(ConexionBD conn, int codigo, String estado)throws SQLException{
		long infventas=0;
		String sentencia="select sum(inf_valorco) from infventas where inf_pro_codigo=? and inf_estadoven !=? and (INFVENTAS.INF_codigo =  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and iv2.inf_pro_codigo=?)))";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, estado);
			ps.setInt(3, codigo);
	        ResultSet rs =ps.executeQuery();
			if(rs.next()){
				infventas=rs.getLong(1);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
		}

	}

	/**
	 * Counts the rows that sumarInmueblesVendidos sums: latest row per property, state not equal
	 * to estado, NULL states excluded.
	 */
	public static int contarInmueblesVendidos(ConexionBD conn, int codigo, String estado)throws SQLException{
		int infventas=0;
		String sentencia="select count(*) from infventas where inf_pro_codigo=? and inf_estadoven != ? and (INFVENTAS.INF_codigo = " +
								"  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and iv2.inf_pro_codigo=?)))" +
								"";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, estado);
			ps.setInt(3, codigo);
	        ResultSet rs =ps.executeQuery();
			if(rs.next()){
				infventas=rs.getInt(1);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
			}
	}

	/**
	 * Counts every infventas row of the project, across all report numbers, so a property with
	 * three reports adds 3.
	 */
	public  static int contarinfventasProyecto(ConexionBD conn, int codigo)throws SQLException{
		int infventas=0;
		String sentencia="select count(*) from infventas where inf_pro_codigo=?";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
	        ResultSet rs =ps.executeQuery();
			if(rs.next()){
				infventas=rs.getInt(1);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
			}
	}

	/**
	 * Counts rows that carry the project's single highest INF_CODIGO and whose property has
	 * inm_penpagpro equal to valor and inm_liberado equal to indicador. The MAX here is taken over
	 * the whole project, unlike the per-property MAX in SumatoriaProrrataLiberados.
	 */
	public  static int contarinfventasProyecto(ConexionBD conn, int codigo, long valor, int indicador)throws SQLException{
		int infventas=0;
		String sentencia="SELECT COUNT(*) FROM infventas"
				+ " WHERE infventas.inf_pro_codigo=?"
				+ " AND infventas.inf_inm_codigo IN"
				+ "   (SELECT inmueble.inm_codigo"
				+ "   FROM inmueble"
				+ "   WHERE inm_pro_codigo=?"
				+ "   AND inm_penpagpro   =?"
				+ "   AND inm_liberado    =?"
				+ "   ) AND (INFVENTAS.INF_codigo ="
				+ "   (SELECT MAX (iv2.inf_codigo)"
				+ "   FROM INFVENTAS IV2"
				+ "   WHERE (IV2.inf_pro_codigo =?)"
				+ "   ))";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			// valor is bound as a long and compared with inm_penpagpro, so an amount with a
			// fractional part can only match if the caller passes that exact value.
			ps.setLong(3, valor);
			ps.setInt(4, indicador);
			ps.setInt(5, codigo);
	        ResultSet rs =ps.executeQuery();
			if(rs.next()){
				infventas=rs.getInt(1);
				rs.close();
				ps.close();
				return infventas;
			}else{
				rs.close();
				ps.close();
				return infventas;
			}
		}catch(SQLException ex){
			throw ex;
			}
	}

	/**
	 * Counts rows in the project's highest report number whose state equals estado. The IN
	 * subquery returns one value, so it acts as an equality on INF_CODIGO.
	 */
	public  static int contarinfventasProyecto(ConexionBD conn, int codigo, String estado)throws SQLException{
	int infventas=0;
	String sentencia="select count(*) from infventas where inf_pro_codigo=?" +
			" and inf_estadoven=? and inf_codigo in(select max(inf_codigo)from infventas where inf_pro_codigo=?)";
	try{
		Connection co =conn.getConexion();
		PreparedStatement ps =co.prepareStatement(sentencia);
		ps.setInt(1, codigo);
		ps.setString(2, estado);
		ps.setInt(3, codigo);
	    ResultSet rs =ps.executeQuery();
		if(rs.next()){
			infventas=rs.getInt(1);
			rs.close();
			ps.close();
			return infventas;
		}else{
			rs.close();
			ps.close();
			return infventas;
		}
	}catch(SQLException ex){
		throw ex;
		}
	}


	/**
	 * Counts rows in the project's highest report number whose INF_FECESCRIT is null and whose
	 * state differs from estado. Rows with a NULL state are not counted.
	 */
	public  static int contarFechaEscritura(ConexionBD conn, int codigo, String estado)throws SQLException{
	int infventas=0;
	String sentencia="select count(*) from infventas where inf_pro_codigo=?" +
			" and inf_estadoven<> ? and INF_FECESCRIT is null and inf_codigo in(select max(inf_codigo)from infventas where inf_pro_codigo=?)";
	try{
		Connection co =conn.getConexion();
		PreparedStatement ps =co.prepareStatement(sentencia);
		ps.setInt(1, codigo);
		ps.setString(2, estado);
		ps.setInt(3, codigo);
	    ResultSet rs =ps.executeQuery();
		if(rs.next()){
			infventas=rs.getInt(1);
			rs.close();
			ps.close();
			return infventas;
		}else{
			rs.close();
			ps.close();
			return infventas;
		}
	}catch(SQLException ex){
		throw ex;
		}
	}


    /**
     * Counts all rows of infventas across every project. It takes no filter and binds no
     * parameters.
     */
    public  static int contarinfventasProyecto(ConexionBD conn)throws SQLException{
	int infventas=0;
	String sentencia="select count(*) from infventas ";
	try{
		Connection co =conn.getConexion();
		PreparedStatement ps =co.prepareStatement(sentencia);
	    ResultSet rs =ps.executeQuery();
		if(rs.next()){
			infventas=rs.getInt(1);
			rs.close();
			ps.close();
			return infventas;
		}else{
			rs.close();
			ps.close();
			return infventas;
		}
	}catch(SQLException ex){
		throw ex;
		}
	}


	/**
	 * Maps one row whose INF_FECHA equals the latest INF_FECHA of project codigo, or returns null
	 * when the subquery finds nothing. With no ORDER BY, which of several rows sharing that date
	 * is mapped is not fixed.
	 */
	public static InformeVentasDTO buscarUltimoInformeVentas(ConexionBD conn, int codigo)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="select * from infventas where inf_fecha in(select max(inf_fecha) from infventas where inf_pro_codigo=?)";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
       		ResultSet rs =ps.executeQuery();
			if(rs.next()){
				inm= new InformeVentasDTO();
				// getLong and getInt turn SQL NULL into 0, while getString, getDate and
				// getTimestamp return null. A missing numeric column therefore reaches the DTO as
				// 0 and cannot be told apart from a stored zero.
				inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
				inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
				inm.setFechaInforme(rs.getDate("INF_FECHA"));
				inm.setValorComercial(rs.getLong("INF_VALORCO"));
				inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
				inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
				inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
				inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
				inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
				inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
				inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
				inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
				inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
				inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
				inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
				inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
				inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
				inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
				inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
				inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
				inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
				inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
				inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
				rs.close();
				ps.close();
				return inm;
			}else{
				rs.close();
				ps.close();
				return inm;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Same as the overload above, with an extra condition on INF_ESTADOVEN. Parameter 1 is estado
	 * and parameter 2 the project code, following the placeholder order.
	 */
	public static InformeVentasDTO buscarUltimoInformeVentas(ConexionBD conn, int codigo, String estado)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="select * from infventas where inf_estadoven=? and inf_fecha in(select max(inf_fecha) from infventas where inf_pro_codigo=?)";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setString(1, estado);
			ps.setInt(2, codigo);
       		ResultSet rs =ps.executeQuery();
			if(rs.next()){
					inm= new InformeVentasDTO();
					inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
					inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
					inm.setFechaInforme(rs.getDate("INF_FECHA"));
					inm.setValorComercial(rs.getLong("INF_VALORCO"));
					inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
					inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
					inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
					inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
					inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
					inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
					inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
					inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
					inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
					inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
					inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
					inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
					inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
					inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
					inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
					inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
					inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
					inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
					inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
					rs.close();
					ps.close();
					return inm;
				}else{
				rs.close();
				ps.close();
				return inm;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Returns the next report number for the project: one more than its highest INF_CODIGO.
	 * Example: a highest of 7 yields 8.
	 */
	public static int buscarNumeroInformeVentas(ConexionBD conn, int codigo)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="select max(INF_CODIGO) from infventas where INF_PRO_CODIGO=?";
		int i=0;
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ResultSet rs =ps.executeQuery();
			if(rs.next()){
				// A project with no rows gives MAX = NULL, which getInt reads as 0, so the first
				// report number handed out is 1.
				i=rs.getInt(1)+1;
				rs.close();
				ps.close();
				return i;
			}else{
				rs.close();
				ps.close();
				return 0;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Maps the first row found for the project and property pair, regardless of report number,
	 * since the query has no ORDER BY. buscarUltimoInformeVentasInmueble is the one that selects
	 * the highest report number.
	 */
	public static InformeVentasDTO buscarInformeVentasxcod(ConexionBD conn, int codigo,String llave)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="select * from infventas where INF_PRO_CODIGO=? and INF_INM_CODIGO=?";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, llave);
       		ResultSet rs =ps.executeQuery();
			if(rs.next()){
			inm= new InformeVentasDTO();
			inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
			inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
			inm.setFechaInforme(rs.getDate("INF_FECHA"));
			inm.setValorComercial(rs.getLong("INF_VALORCO"));
			inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
			inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
			inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
			inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
			inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
			inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
			inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
			inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
			inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
			inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
			inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
			inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
			inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
			inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
			inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
			inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
			inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
			inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
			inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
			rs.close();
			ps.close();
			return inm;
		}else{
				rs.close();
				ps.close();
				return inm;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Joins each property's report with its inmueble row and maps the row whose INF_FECHA is the
	 * latest for that project and property, adding the inmueble fields. It returns null when
	 * nothing matches.
	 */
	public static InformeVentasDTO buscarInformeVentasInmueble(ConexionBD conn,int codigo, String llave)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="Select * from infventas, inmueble where inf_pro_codigo=? and inm_pro_codigo=? "+
		"	and inf_pro_codigo=inm_pro_codigo and inf_inm_codigo=inm_codigo and inf_inm_codigo=? and inm_codigo=? and inf_fecha in(select max(inf_fecha) from infventas where inf_pro_codigo=? and inf_inm_codigo=?)";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			// codigo fills positions 1, 2 and 5 and llave fills 3, 4 and 6, matching the order of
			// the placeholders across the join conditions and the date subquery.
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setString(3, llave);
			ps.setString(4, llave);
			ps.setInt(5, codigo);
			ps.setString(6, llave);
       		ResultSet rs =ps.executeQuery();
			if(rs.next()){
			inm= new InformeVentasDTO();
			inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
			inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
			inm.setFechaInforme(rs.getDate("INF_FECHA"));
			inm.setValorComercial(rs.getLong("INF_VALORCO"));
			inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
			inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
			inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
			inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
			inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
			inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
			inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
			inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
			inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
			inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
			inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
			inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
			inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
			inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
			inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
			inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
			inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
			inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
			// SELECT * over both tables is read by column name. The INF_ and INM_ prefixes keep
			// the two tables' names distinct, so each getter reads the intended column.
			inm.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
			inm.setAreaGeneral(rs.getDouble("INM_AREA"));
			inm.setXprorrata(rs.getDouble("INM_X100PRORRA"));
			inm.setValorProrrata(rs.getDouble("INM_VALPRORRA"));
			inm.setXvalorComercial(rs.getDouble("INM_X100VALCOM"));
			inm.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
			inm.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
			inm.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
			inm.setValorPagadoProrrata(rs.getDouble("INM_VALPAGPRO"));
			inm.setValorPendientePagoProrrata(rs.getDouble("INM_PENPAGPRO"));
			inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
			rs.close();
			ps.close();
			return inm;
		}else{
				rs.close();
				ps.close();
				return inm;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Maps the row with the highest INF_CODIGO for the project and property pair, or returns null.
	 * buscarinfventas runs the same selection.
	 */
	public static InformeVentasDTO buscarUltimoInformeVentasInmueble(ConexionBD conn, int codigo, String llave)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="select * from infventas where INF_PRO_CODIGO=? and INF_INM_CODIGO=? and inf_codigo in (select max(inf_codigo) from infventas where INF_PRO_CODIGO=? and INF_INM_CODIGO=?)";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, llave);
			ps.setInt(3, codigo);
			ps.setString(4, llave);
       		ResultSet rs =ps.executeQuery();
			if(rs.next()){
			inm= new InformeVentasDTO();
			inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
			inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
			inm.setFechaInforme(rs.getDate("INF_FECHA"));
			inm.setValorComercial(rs.getLong("INF_VALORCO"));
			inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
			inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
			inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
			inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
			inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
			inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
			inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
			inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
			inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
			inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
			inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
			inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
			inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
			inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
			inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
			inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
			inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
			inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
			inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
			rs.close();
			ps.close();
			return inm;
			}else{
				rs.close();
				ps.close();
				return inm;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Runs the same selection as buscarUltimoInformeVentasInmueble: the highest INF_CODIGO for the
	 * project and property, mapped without the inmueble columns.
	 */
	public static InformeVentasDTO buscarinfventas(ConexionBD conn, int codigo, String llave)throws SQLException{
		InformeVentasDTO inm=null;
		String sentencia="select * from infventas where INF_PRO_CODIGO=? and INF_INM_CODIGO=? and inf_codigo in (select max(inf_codigo) from infventas where INF_PRO_CODIGO=? and INF_INM_CODIGO=?) ";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2, llave);
			ps.setInt(3, codigo);
			ps.setString(4, llave);
       		ResultSet rs =ps.executeQuery();
			if(rs.next()){
			inm= new InformeVentasDTO();
			inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
			inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
			inm.setFechaInforme(rs.getDate("INF_FECHA"));
			inm.setValorComercial(rs.getLong("INF_VALORCO"));
			inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
			inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
			inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
			inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
			inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
			inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
			inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
			inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
			inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
			inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
			inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
			inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
			inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
			inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
			inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
			inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
			inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
			inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
			inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
			rs.close();
			ps.close();
			return inm;
			}else{
				rs.close();
				ps.close();
				return inm;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Returns one page of infventas rows from all projects, numbered with ROWNUM. The query has no
	 * ORDER BY, so which rows fall on a given page is not fixed between calls.
	 */
	public static Collection listarInformeVentas(ConexionBD conn,int inicio, int fin)throws SQLException{
		String sentencia="select * from 				"+
						 "(select a.*, rownum rnum  from"+
						 "(select *  from infventas ) a where rownum <= ? )where rnum >= ?";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			// The inner query numbers rows up to fin and the outer one keeps numbers from inicio,
			// both inclusive and 1-based. Example: inicio 11 and fin 20 return up to 10 rows. An
			// inicio greater than fin returns none.
			ps.setInt(1, fin);
			ps.setInt(2, inicio);
       		ResultSet rs =ps.executeQuery();
       		// The list is created before reading, so a page with no rows comes back as an empty
       		// list, not null.
       		Collection InformeVentas=new ArrayList();
			if(rs.next()){
				do{
					InformeVentasDTO inm= new InformeVentasDTO();
					inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
					inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
					inm.setFechaInforme(rs.getDate("INF_FECHA"));
					inm.setValorComercial(rs.getLong("INF_VALORCO"));
					inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
					inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
					inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
					inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
					inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
					inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
					inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
					inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
					inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
					inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
					inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
					inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
					inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
					inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
					inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
					inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
					inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
					inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
					inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
					InformeVentas.add(inm);
				}while(rs.next());
			rs.close();
			ps.close();
			return InformeVentas;
			}else{
				rs.close();
				ps.close();
				return InformeVentas;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Returns, sorted by property code, every property of the project that has a row with the
	 * project's highest INF_CODIGO, joined with inmueble. It returns an empty list when there are
	 * none.
	 */
	public static Collection buscarInformeVentasInmueble(ConexionBD conn,int codigo)throws SQLException{ // consulta del ultimo informe de ventas
		String sentencia="Select * from infventas, inmueble where inf_pro_codigo=? and inm_pro_codigo=? " +
				"    and inf_pro_codigo=inm_pro_codigo and inf_inm_codigo=inm_codigo and inf_codigo in (" +
				"    select max(inf_codigo) from infventas  where inf_pro_codigo=?) order by INM_CODIGO ";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			// The project code fills all three placeholders: the infventas filter, the inmueble
			// filter and the MAX subquery.
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setInt(3, codigo);
			ResultSet rs =ps.executeQuery();
			Collection InformeVentas= new ArrayList();
			if(rs.next()){
				do{
					InformeVentasDTO inm= new InformeVentasDTO();
					inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
					inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
					inm.setFechaInforme(rs.getDate("INF_FECHA"));
					inm.setValorComercial(rs.getLong("INF_VALORCO"));
					inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
					inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
					inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
					inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
					inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
					inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
					inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
					inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
					inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
					inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
					inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
					inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
					inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
					inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
					inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
					inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
					inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
					inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
					inm.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
					inm.setAreaGeneral(rs.getDouble("INM_AREA"));
					inm.setXprorrata(rs.getDouble("INM_X100PRORRA"));
					inm.setValorProrrata(rs.getDouble("INM_VALPRORRA"));
					inm.setXvalorComercial(rs.getDouble("INM_X100VALCOM"));
					inm.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
					inm.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
					inm.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
					inm.setValorPagadoProrrata(rs.getDouble("INM_VALPAGPRO"));
					inm.setValorPendientePagoProrrata(rs.getDouble("INM_PENPAGPRO"));
					inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
					InformeVentas.add(inm);
				}while(rs.next());
				rs.close();
				ps.close();
				return InformeVentas;
			}else{
				rs.close();
				ps.close();
				return InformeVentas;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Lists each property's highest-INF_CODIGO row within the project, restricted to state estado
	 * and joined with its inmueble data. The inicio and fin parameters are not bound into this
	 * query.
	 */
	public static Collection buscarInformeVentasInmueble(ConexionBD conn,int codigo,int inicio, int fin, String estado)throws SQLException{
		String sentencia="		Select * from infventas, inmueble"+
	    "	where inf_pro_codigo=? and inm_pro_codigo=? and"+
	    "	inf_pro_codigo=inm_pro_codigo and inf_inm_codigo=inm_codigo"+
	    "	and inf_estadoven=?  and (INFVENTAS.INF_codigo ="+
	    "	(SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2  WHERE (IV2.INF_INM_CODIGO = 		INFVENTAS.INF_INM_CODIGO)"+
	    " and IV2.INF_PRO_CODIGO=?))";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setString(3, estado);
			ps.setInt(4, codigo);
       		ResultSet rs =ps.executeQuery();
       		Collection InformeVentas=new ArrayList();
			if(rs.next()){
				do{
						InformeVentasDTO inm= new InformeVentasDTO();
						inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
						inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
						inm.setFechaInforme(rs.getDate("INF_FECHA"));
						inm.setValorComercial(rs.getLong("INF_VALORCO"));
						inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
						inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
						inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
						inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
						inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
						inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
						inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
						inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
						inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
						inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
						inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
						inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
						inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
						inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
						inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
						inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
						inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
						inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
						inm.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
						inm.setAreaGeneral(rs.getDouble("INM_AREA"));
						inm.setXprorrata(rs.getDouble("INM_X100PRORRA"));
						inm.setValorProrrata(rs.getDouble("INM_VALPRORRA"));
						inm.setXvalorComercial(rs.getDouble("INM_X100VALCOM"));
						inm.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
						inm.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
						inm.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
						inm.setValorPagadoProrrata(rs.getDouble("INM_VALPAGPRO"));
						inm.setValorPendientePagoProrrata(rs.getDouble("INM_PENPAGPRO"));
						inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
						InformeVentas.add(inm);
				}while(rs.next());// finaliza while
				rs.close();
				ps.close();
				return InformeVentas;
		   }else{
				rs.close();
				ps.close();
				// Unlike the other list methods, this one returns null instead of an empty
				// collection when nothing matches, so callers must test for null before iterating.
				InformeVentas=null;
				return InformeVentas;
			}	// finaliza el else
		}catch(SQLException ex){//finaliza try
			throw ex;
		}
	}

	/**
	 * Returns one ROWNUM page of the rows of a single project. The inner ORDER BY runs before
	 * numbering, so the window is cut from that ordering.
	 */
	public static Collection listarInformeVentas(ConexionBD conn,int inicio, int fin, int proyecto)throws SQLException{
		String sentencia="select * from 				"+
						 "(select a.*, rownum rnum  from"+
						 "(select *  from infventas where INF_PRO_CODIGO=? order by inm_codigo) a where rownum <= ? )where rnum >= ? order by inm_codigo";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			// The bind order follows the placeholders: project first, then the upper bound fin,
			// then the lower bound inicio.
			ps.setInt(1, proyecto);
			ps.setInt(2, fin);
			ps.setInt(3, inicio);
       		ResultSet rs =ps.executeQuery();
       		Collection InformeVentas=new ArrayList();
			if(rs.next()){
				do{
					InformeVentasDTO inm= new InformeVentasDTO();
					inm.setCodigoInmueble(rs.getString("INF_INM_CODIGO"));
					inm.setCodigoinforme(rs.getInt("INF_CODIGO"));
					inm.setFechaInforme(rs.getDate("INF_FECHA"));
					inm.setValorComercial(rs.getLong("INF_VALORCO"));
					inm.setEstadoVentas(rs.getString("INF_ESTADOVEN"));
					inm.setValorCuotaInicialPactada(rs.getLong("INF_VALCUOPAC"));
					inm.setValorCuotaInicialCancelada(rs.getLong("INF_VALCUOCAN"));
					inm.setValorCuotaxInicialcancelar(rs.getLong("INF_VALCUOXCAN"));
					inm.setValorCredito(rs.getLong("INF_VALCREDITO"));
					inm.setFechaPromesaVenta(rs.getDate("INF_FECPROVEN"));
					inm.setNombreEntidadCredito(rs.getString("INF_ENTIDAD"));
					inm.setFechaEscrituraVenta(rs.getDate("INF_FECESCRIT"));
					inm.setNumeroCreditoAltamira(rs.getString("INF_NUMCRE"));
					inm.setValorAprovadoAltamira(rs.getLong("INF_VALAPROB"));
					inm.setEstadoSolicitudAltamira(rs.getString("INF_ESTASOL"));
					inm.setFechaDesembolso(rs.getDate("INF_FECDESEM"));
					inm.setUsuarioCrea(rs.getString("INF_USU_CREA"));
					inm.setFechaCrea(rs.getTimestamp("INF_TSCREA"));
					inm.setUsuarioModi(rs.getString("INF_USU_MODI"));
					inm.setFechaModi(rs.getTimestamp("INF_TSMODI"));
					inm.setCodigoProyecto(rs.getInt("INF_PRO_CODIGO"));
					inm.setCodigoGarantia(rs.getString("INF_GAR_NUMERO"));
					inm.setFechaRadicacion(rs.getDate("INF_FECRADSOL"));
					InformeVentas.add(inm);
				}while(rs.next());
				rs.close();
				ps.close();
				return InformeVentas;
			}else{
				rs.close();
				ps.close();
				return InformeVentas;
			}
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Sums INF_VALCUOCAN over the latest-dated report of each property in the project. This method
	 * has no try/catch, so an SQLException reaches the caller directly.
	 */
	public static BigDecimal getRecaudoCuotasIniciales(ConexionBD conn, int codigoProyecto)throws SQLException
	{
		BigDecimal recaudo = new BigDecimal(0);
		// The correlated subquery compares dates, not report numbers. If a property has two rows
		// on its latest date, both are summed.
		String consulta ="select sum(inf_valcuocan) from infventas inf1 where inf_pro_codigo = ?" +
				" and inf_fecha = (select max(inf2.inf_fecha)" +
				" from infventas inf2 where inf2.inf_inm_codigo = inf1.inf_inm_codigo" +
				" and inf2.inf_pro_codigo = inf1.inf_pro_codigo)";
		PreparedStatement ps = conn.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			// getBigDecimal returns null for a SUM over no rows. That null replaces the initial
			// zero, so a project without reports yields null here, not 0.
			recaudo = rs.getBigDecimal(1);
		}
		rs.close();
		ps.close();
		return recaudo;
	}

	/**
	 * Devuelve la fecha maxima de escritura de venta del proyecto, tomada del informe de ventas mas reciente
	 * de cada inmueble con estado de venta distinto de 'SV' e indicador de liberacion 3.
	 */
	public static Date getMaxFechaEscrituraVenta(ConexionBD bd, int codigoProyecto)throws SQLException{
		// Stays null when no row qualifies, or when every qualifying row has a null INF_FECESCRIT,
		// because MAX then returns SQL NULL.
		Date fecha=null;

		String consulta="select  max(inf_fecescrit) "+
						" from  infventas inf1, inmueble "+
						" where inf_pro_codigo = ? "+
						" and inf_estadoven <> 'SV'"+
						" and inf_fecha = ("+
						" select max(inf2.inf_fecha)"+
						" from infventas inf2"+
						" where inf2.inf_inm_codigo = inf1.inf_inm_codigo"+
						" and inf2.inf_pro_codigo = inf1.inf_pro_codigo"+
						" ) and inm_pro_codigo = inf_pro_codigo"+
						" and inm_codigo = inf_inm_codigo"+
						" and inm_liberado = 3";
		PreparedStatement ps = bd.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);

		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			fecha = rs.getDate(1);
		}
		rs.close();
		ps.close();
		return fecha;
	}

	/**
	 * Counts latest-dated reports in the project whose state is not 'OE' and whose property has
	 * inm_liberado 3. A property with two rows on its latest date is counted twice.
	 */
	public static long getLiberacionesCCartaCAutorizada (ConexionBD bd, int codigoProyecto)throws SQLException
	{
		long  resultados =0;

		String consulta="select  count(*) "+
	                    " from  infventas inf1, inmueble "+
	                    " where inf_pro_codigo = ? "+
	                    " and inf_estadoven <> 'OE'"+
	                    " and inf_fecha = ("+
	                    " select max(inf2.inf_fecha)"+
	                    " from infventas inf2"+
	                    " where inf2.inf_inm_codigo = inf1.inf_inm_codigo"+
	                    " and inf2.inf_pro_codigo = inf1.inf_pro_codigo"+
	                    " ) and inm_pro_codigo = inf_pro_codigo"+
	                    " and inm_codigo = inf_inm_codigo"+
	                    " and inm_liberado = 3";
		PreparedStatement ps = bd.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);

		ResultSet rs = ps.executeQuery();
     	if(rs.next())
     	{
     		resultados = rs.getLong(1);
     	}
    	rs.close();
    	ps.close();
    	return resultados;
	}

	/**
	 * Sums INF_VALCREDITO over the same rows that getLiberacionesCCartaCAutorizada counts:
	 * latest-dated reports not in 'OE' for properties with inm_liberado 3.
	 */
	public static BigDecimal getValorCOtraECCartaCAutorizada (ConexionBD bd, int codigoProyecto)throws SQLException
	{
		BigDecimal resultados = new BigDecimal(0);

		String consulta="select  sum(inf_valcredito) "+
                        " from  infventas inf1, inmueble "+
                        " where inf_pro_codigo = ? "+
                        " and inf_estadoven <> 'OE'"+
                        " and inf_fecha = ("+
                        " select max(inf2.inf_fecha)"+
                        " from infventas inf2"+
                        " where inf2.inf_inm_codigo = inf1.inf_inm_codigo"+
                        " and inf2.inf_pro_codigo = inf1.inf_pro_codigo"+
                        " ) and inm_pro_codigo = inf_pro_codigo"+
                        " and inm_codigo = inf_inm_codigo"+
                        " and inm_liberado = 3";
		PreparedStatement ps = bd.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);

		ResultSet rs = ps.executeQuery();
 		if(rs.next())
 		{
 			resultados = rs.getBigDecimal(1);
 		}
		rs.close();
		ps.close();

		// SUM over no rows comes back as null from getBigDecimal. This check turns it into 0, so
		// callers can do arithmetic with the result directly.
		if(resultados == null)
		{
			resultados = new BigDecimal(0);
		}
		return resultados;
	}

	/**
	 * Counts the same rows as getLiberacionesCCartaCAutorizada, narrowed further to properties
	 * whose inm_pagprorra is 'S' or 'A'.
	 */
	public static long getCantLibCCartaCRecaudadas(ConexionBD bd, int codigoProyecto)throws SQLException
	{
		long resultados = 0;

		String consulta="select  count(*) "+
		                " from  infventas inf1, inmueble "+
		                " where inf_pro_codigo = ? "+
		                " and inf_estadoven <> 'OE'"+
		                " and inf_fecha = ("+
		                " select max(inf2.inf_fecha)"+
		                " from infventas inf2"+
		                " where inf2.inf_inm_codigo = inf1.inf_inm_codigo"+
		                " and inf2.inf_pro_codigo = inf1.inf_pro_codigo"+
		                " ) and inm_pro_codigo = inf_pro_codigo"+
		                " and inm_codigo = inf_inm_codigo"+
		                " and inm_liberado = 3 and inm_pagprorra in ('S','A') ";
		PreparedStatement ps = bd.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);

		ResultSet rs = ps.executeQuery();
	    if(rs.next())
	    {
	    	resultados = rs.getLong(1);
	    }
		rs.close();
		ps.close();
		return resultados;
	}

	/**
	 * Sums INF_VALCREDITO over the rows counted by getCantLibCCartaCRecaudadas. As in the other
	 * sum methods, an empty match is turned into 0 before returning.
	 */
	public static BigDecimal getValoLibCCartaCRecaudadas(ConexionBD bd, int codigoProyecto)throws SQLException
	{
		BigDecimal resultados = new BigDecimal(0);

		String consulta="select  sum(inf_valcredito) "+
                        " from  infventas inf1, inmueble "+
                        " where inf_pro_codigo = ? "+
                        " and inf_estadoven <> 'OE'"+
                        " and inf_fecha = ("+
                        " select max(inf2.inf_fecha)"+
                        " from infventas inf2"+
                        " where inf2.inf_inm_codigo = inf1.inf_inm_codigo"+
                        " and inf2.inf_pro_codigo = inf1.inf_pro_codigo"+
                        " ) and inm_pro_codigo = inf_pro_codigo"+
                        " and inm_codigo = inf_inm_codigo"+
                        " and inm_liberado = 3 and inm_pagprorra in ('S','A') ";
		PreparedStatement ps = bd.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);

		ResultSet rs = ps.executeQuery();
	    if(rs.next())
	    {
	    	resultados = rs.getBigDecimal(1);
	    }
		rs.close();
		ps.close();

		if(resultados == null)
		{
			resultados = new BigDecimal(0);
		}
		return resultados;
	}

	/**
	 * Recibe como parametros el código del proyecto, los indicadores de liberacion del inmueble
	 * (se insertan en la cláusula IN de la consulta) y un estado de venta.
	 * Obtiene del informe más reciente, de cada inmueble, el valor de la prorrata y el valor comercial.
	 * Devuelve la sumatoria de la prorrata y la sumatoria del valor comercial por separado, de los inmuebles que cumplan con el criterio
	 * de búsqueda (inmueble + estado de venta).
	 */
	public static BigDecimal[] get_IV_ValorProrrata_ValorComercial(ConexionBD db, int codigoProyecto, String indicadorLiberacion, String estadoVenta)
																	throws SQLException
	{
		// Both elements start at zero so the array is fully populated even if the result set is
		// empty.
		BigDecimal[] valores = {new BigDecimal(0),new BigDecimal(0)};
		String consulta= "SELECT SUM(INM_VALPRORRA) \"INM_VALPRORRA\", SUM(INF_VALORCO) \"INF_VALORCO\""
							+" FROM INMUEBLE, INFVENTAS"
							+" WHERE INM_PRO_CODIGO = ?"
							+" AND INM_LIBERADO IN (!)"
							+" AND INF_PRO_CODIGO = INM_PRO_CODIGO"
							+" AND INF_INM_CODIGO = INM_CODIGO"
							+" AND INF_FECHA = ("
							+" SELECT"
							+" MAX(INF.INF_FECHA)"
							+" FROM"
							+" INFVENTAS INF"
							+" WHERE"
							+" INF.INF_PRO_CODIGO = INM_PRO_CODIGO"
							+" AND INF.INF_INM_CODIGO = INM_CODIGO"
							+" )"
							+" AND INF_ESTADOVEN = ?";

		// Turns the comma-separated indicators into bind values, for example "'1','3'" becomes
		// ["1","3"]. A null indicadorLiberacion throws NullPointerException inside split.
		String[] indicadores = elementosLista(indicadorLiberacion);
		if (consulta.indexOf("!")>-1)
		{
			// replaceFirst treats "!" as a regular expression that matches only itself, and the
			// replacement holds only '?' and ',', so no escaping is needed. Two indicators turn IN
			// (!) into IN (?,?).
			consulta = consulta.replaceFirst("!", marcadores(indicadores.length));
		}

		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		// Bind trace with two indicators: position 1 takes the project, positions 2 and 3 take the
		// indicators, and position 4 takes estadoVenta. That is why estadoVenta uses 2 +
		// indicadores.length.
		for (int i = 0; i < indicadores.length; i++)
		{
			ps.setString(2 + i, indicadores[i]);
		}
		ps.setString(2 + indicadores.length, estadoVenta);

		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			// Each SUM is null when no inmueble row matched. Each element is reset to zero
			// separately, so a null in one column does not affect the other.
			valores[0] = rs.getBigDecimal("INM_VALPRORRA");
			valores[1] = rs.getBigDecimal("INF_VALORCO");
			if (valores[0] == null)
			{
				valores[0] = new BigDecimal(0);
			}
			if (valores[1] == null)
			{
				valores[1] = new BigDecimal(0);
			}
		}
		rs.close();
		ps.close();
		return valores;
	}

	/**
	 * Counts properties with a listed liberation indicator whose report in state estadoVenta is
	 * the latest one satisfying the month and year test in the subquery. It builds and binds its
	 * IN list exactly as get_IV_ValorProrrata_ValorComercial does.
	 */
	public static long get_IV_CantidadMesAnterior(ConexionBD db, int codigoProyecto, String indicadorLiberacion, String estadoVenta)
													throws SQLException
	{
		long resultado = 0;
		// In the subquery, TO_CHAR turns the report date and the date one month before SYSDATE
		// into two-digit month text and four-digit year text. The two pieces are compared
		// separately, and a row is kept only when both are less than or equal.
		String consulta= "SELECT COUNT(*) \"INMUEBLES\""
							+" FROM INMUEBLE, INFVENTAS"
							+" WHERE INM_PRO_CODIGO = ?"
							+" AND INM_LIBERADO IN (!)"
							+" AND INF_PRO_CODIGO = INM_PRO_CODIGO"
							+" AND INF_INM_CODIGO = INM_CODIGO"
							+" AND INF_ESTADOVEN = ?"
							+" AND INF_FECHA = ("
							+" SELECT"
							+" MAX(INF.INF_FECHA)"
							+" FROM"
							+" INFVENTAS INF"
							+" WHERE"
							+" INF.INF_PRO_CODIGO = INM_PRO_CODIGO"
							+" AND INF.INF_INM_CODIGO = INM_CODIGO AND "
							+" TO_CHAR(INF.INF_FECHA,'MM') <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'MM') AND "
							+" TO_CHAR(INF.INF_FECHA,'YYYY') <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'YYYY') "
							+" )";

		String[] indicadores = elementosLista(indicadorLiberacion);
		if (consulta.indexOf("!")>-1)
		{
			consulta = consulta.replaceFirst("!", marcadores(indicadores.length));
		}

		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		for (int i = 0; i < indicadores.length; i++)
		{
			ps.setString(2 + i, indicadores[i]);
		}
		// estadoVenta follows the indicator placeholders, so its position moves with the number of
		// list items.
		ps.setString(2 + indicadores.length, estadoVenta);

		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			resultado = rs.getLong("INMUEBLES");
		}
		rs.close();
		ps.close();
		return resultado;
	}

	/**
	 * Counts properties with a listed liberation indicator whose overall latest-dated report is in
	 * state estadoVenta. Unlike get_IV_CantidadMesAnterior, there is no month limit on the
	 * subquery.
	 */
	public static long get_IV_CantidadMesActual(ConexionBD db, int codigoProyecto, String indicadorLiberacion, String estadoVenta)
													throws SQLException
	{
		long resultado = 0;
		String consulta= "SELECT COUNT(*) \"INMUEBLES\""
							+" FROM INMUEBLE, INFVENTAS"
							+" WHERE INM_PRO_CODIGO = ?"
							+" AND INM_LIBERADO IN (!)"
							+" AND INF_PRO_CODIGO = INM_PRO_CODIGO"
							+" AND INF_INM_CODIGO = INM_CODIGO"
							+" AND INF_ESTADOVEN = ?"
							+" AND INF_FECHA = ("
							+" SELECT"
							+" MAX(INF.INF_FECHA)"
							+" FROM"
							+" INFVENTAS INF"
							+" WHERE"
							+" INF.INF_PRO_CODIGO = INM_PRO_CODIGO"
							+" AND INF.INF_INM_CODIGO = INM_CODIGO"
							+" )";

		String[] indicadores = elementosLista(indicadorLiberacion);
		if (consulta.indexOf("!")>-1)
		{
			consulta = consulta.replaceFirst("!", marcadores(indicadores.length));
		}
		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		for (int i = 0; i < indicadores.length; i++)
		{
			ps.setString(2 + i, indicadores[i]);
		}
		ps.setString(2 + indicadores.length, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			resultado = rs.getLong("INMUEBLES");
		}
		rs.close();
		ps.close();
		return resultado;
	}

	/**
	 * Returns [count, sum of INM_VALPAGPRO] for properties with a listed liberation indicator and
	 * inm_pagprorra 'S' or 'A' whose latest-dated report has state estadoVenta.
	 */
	public static BigDecimal[] get_IV_NumeroProrratas_ValorProrratas_Pagadas(ConexionBD db, int codigoProyecto, String indicadorLiberacion, String estadoVenta)
																			throws SQLException
	{
		BigDecimal[] valores = {new BigDecimal(0),new BigDecimal(0)};

		String consulta= "SELECT COUNT(*) \"PRORRATAS\", SUM(INM_VALPAGPRO) \"TOTAL\""
			+" FROM INMUEBLE, INFVENTAS "
			+" WHERE INM_PRO_CODIGO = ?"
			+" AND INM_LIBERADO IN (!)"
			+" AND INM_PAGPRORRA IN ('S','A')"
			+" AND INF_PRO_CODIGO = INM_PRO_CODIGO"
			+" AND INF_INM_CODIGO = INM_CODIGO"
			+" AND INF_FECHA  = ("
			+" SELECT"
			+" MAX(INF.INF_FECHA)"
			+" FROM"
			+" INFVENTAS INF"
			+" WHERE INF.INF_PRO_CODIGO = INM_PRO_CODIGO"
			+" AND INF.INF_INM_CODIGO = INM_CODIGO"
			+" )"
			+" AND INF_ESTADOVEN = ?";

		String[] indicadores = elementosLista(indicadorLiberacion);
		if(consulta.indexOf("!")>-1)
		{
			consulta = consulta.replaceFirst("!", marcadores(indicadores.length));
		}

		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		for (int i = 0; i < indicadores.length; i++)
		{
			ps.setString(2 + i, indicadores[i]);
		}
		ps.setString(2 + indicadores.length, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			// COUNT(*) is never NULL and is read as a BigDecimal here. Only TOTAL can be null,
			// which happens when no property matched.
			valores[0] = rs.getBigDecimal("PRORRATAS");
			valores[1] = rs.getBigDecimal("TOTAL");
			if (valores[0]==null)
			{
				valores[0] = new BigDecimal(0);
			}
			if (valores[1]==null)
			{
				valores[1] = new BigDecimal(0);
			}
		}
		rs.close();
		ps.close();
		return valores;
	}

	/**
	 * Returns four values over each property's latest-dated report in state estadoVenta: prorrata
	 * sum, commercial-value sum, credit sum, and credit divided by commercial value. The
	 * INF_ESTASOL filter comes from estadoSolicitud: a list of accepted values when it is given,
	 * or IS NULL when it is null.
	 */
	public static BigDecimal[] get_IV_ValorProrrataBBVA_ValorComercial(ConexionBD db, int codigoProyecto, String estadoSolicitud, String estadoVenta)
															throws SQLException
	{
		BigDecimal[] valores = {new BigDecimal(0),new BigDecimal(0),new BigDecimal(0),new BigDecimal(0)};

		// When estadoSolicitud is null, the appended clause has no "!" and no placeholder. The
		// indexOf check below then skips the replacement.
		String consulta = ( new StringBuffer() )
			.append("SELECT SUM(INM_VALPRORRA) \"INM_VALPRORRA\", SUM(INF_VALORCO) \"INF_VALORCO\", SUM(INF_VALCREDITO) \"INF_VALCREDITO\", ")
			.append("(SUM(INF_VALCREDITO)/SUM(INF_VALORCO)) \"FINANCIACION\" ")
			.append("FROM INMUEBLE, INFVENTAS WHERE ")
			.append("INM_PRO_CODIGO = ? AND ")
			.append(estadoSolicitud!=null? "INF_ESTASOL IN (!) AND ":"INF_ESTASOL is null AND ")
			.append("INF_PRO_CODIGO = INM_PRO_CODIGO AND ")
			.append("INF_INM_CODIGO = INM_CODIGO AND ")
			.append("INF_FECHA = ( ")
			.append("SELECT ")
			.append("MAX(INF.INF_FECHA) ")
			.append("FROM ")
			.append("INFVENTAS INF ")
			.append("WHERE ")
			.append("INF.INF_PRO_CODIGO = INM_PRO_CODIGO AND ")
			.append("INF.INF_INM_CODIGO = INM_CODIGO ")
			.append(") AND ")
			.append("INF_ESTADOVEN = ?")
			.toString();

		// With a null estadoSolicitud the array is empty, so the loop binds nothing and
		// estadoVenta lands at position 2.
		String[] estados = estadoSolicitud!=null? elementosLista(estadoSolicitud) : new String[0];
		if (consulta.indexOf("!")>-1)
		{
			consulta = consulta.replaceFirst("!", marcadores(estados.length));
		}

		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		for (int i = 0; i < estados.length; i++)
		{
			ps.setString(2 + i, estados[i]);
		}
		ps.setString(2 + estados.length, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			valores[0] = rs.getBigDecimal("INM_VALPRORRA");
			valores[1] = rs.getBigDecimal("INF_VALORCO");
			valores[2] = rs.getBigDecimal("INF_VALCREDITO");
			// FINANCIACION is computed by the database as SUM(INF_VALCREDITO)/SUM(INF_VALORCO).
			// Example: a credit sum of 600 over a value sum of 1000 gives 0.6.
			valores[3] = rs.getBigDecimal("FINANCIACION");
			if(valores[0]==null)
				valores[0] = new BigDecimal(0);
			if(valores[1]==null)
				valores[1] = new BigDecimal(0);
			if(valores[2]==null)
				valores[2] = new BigDecimal(0);
			if(valores[3]==null)
				valores[3] = new BigDecimal(0);
		}

		rs.close();
		ps.close();
		return valores;
	}

	/**
	 * Counts properties whose latest report, under the same month and year text test as
	 * get_IV_CantidadMesAnterior, has state estadoVenta. The INF_ESTASOL clause is chosen as in
	 * the four-value variant above.
	 */
	public static long get_IV_CantidadMesAnteriorBBVA(ConexionBD db, int codigoProyecto, String estadoSolicitud, String estadoVenta)
						throws SQLException
	{
		long resultado = 0;

		String consulta = ( new StringBuffer() )
			.append("SELECT COUNT(*) \"INMUEBLES\" FROM INMUEBLE, INFVENTAS WHERE ")
			.append("INM_PRO_CODIGO = ? AND ")
			.append(estadoSolicitud!=null? "INF_ESTASOL IN (!) AND ":"INF_ESTASOL is null and ")
			.append("INF_PRO_CODIGO = INM_PRO_CODIGO AND ")
			.append("INF_INM_CODIGO = INM_CODIGO AND ")
			.append("INF_ESTADOVEN = ? AND ")
			.append("INF_FECHA = ( ")
			.append("SELECT ")
			.append("MAX(INF.INF_FECHA) ")
			.append("FROM ")
			.append("INFVENTAS INF ")
			.append("WHERE ")
			.append("INF.INF_PRO_CODIGO = INM_PRO_CODIGO AND ")
			.append("INF.INF_INM_CODIGO = INM_CODIGO AND ")
			.append(" TO_CHAR(INF.INF_FECHA,'MM') <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'MM') AND ")
			.append(" TO_CHAR(INF.INF_FECHA,'YYYY') <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'YYYY') ")
			.append(")")
			.toString();

		// A null estadoSolicitud gives no list placeholders, so estadoVenta binds at position 2.
		// Each listed state shifts it one position further.
		String[] estados = estadoSolicitud!=null? elementosLista(estadoSolicitud) : new String[0];
		if (consulta.indexOf("!")>-1)
		{
			consulta = consulta.replaceFirst("!", marcadores(estados.length));
		}

		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		for (int i = 0; i < estados.length; i++)
		{
			ps.setString(2 + i, estados[i]);
		}
		ps.setString(2 + estados.length, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			resultado = rs.getLong("INMUEBLES");
		}
		rs.close();
		ps.close();
		return resultado;
	}

	/**
	 * Counts properties whose overall latest-dated report has state estadoVenta and passes the
	 * INF_ESTASOL test: listed values when estadoSolicitud is given, IS NULL otherwise.
	 */
	public static long get_IV_CantidadMesActualBBVA(ConexionBD db, int codigoProyecto, String estadoSolicitud, String estadoVenta)
																throws SQLException
	{
		long resultado = 0;

		String consulta= (new StringBuffer())
			.append("SELECT COUNT(*) \"INMUEBLES\" FROM INMUEBLE, INFVENTAS WHERE ")
		 	.append("INM_PRO_CODIGO = ? AND ")
		 	.append(estadoSolicitud!=null? "INF_ESTASOL IN (!) AND ":"INF_ESTASOL is null and ")
		 	.append("INF_PRO_CODIGO = INM_PRO_CODIGO AND ")
		 	.append("INF_INM_CODIGO = INM_CODIGO AND ")
		 	.append("INF_ESTADOVEN = ? AND ")
		 	.append("INF_FECHA = ( ")
		 	.append("SELECT ")
		 	.append("MAX(INF.INF_FECHA) ")
		 	.append("FROM ")
		 	.append("INFVENTAS INF ")
		 	.append("WHERE ")
		 	.append("INF.INF_PRO_CODIGO = INM_PRO_CODIGO AND ")
		 	.append("INF.INF_INM_CODIGO = INM_CODIGO ")
		 	.append(")")
		 	.toString();

		String[] estados = estadoSolicitud!=null? elementosLista(estadoSolicitud) : new String[0];
		if (consulta.indexOf("!")>-1)
		{
			consulta = consulta.replaceFirst("!", marcadores(estados.length));
		}

		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		for (int i = 0; i < estados.length; i++)
		{
			ps.setString(2 + i, estados[i]);
		}
		ps.setString(2 + estados.length, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			resultado = rs.getLong("INMUEBLES");
		}
		rs.close();
		ps.close();
		return resultado;
	}


	/**
	 * Splits on commas, trims each piece and removes one enclosing pair of single quotes. Example:
	 * " 'A', B ,'C'" gives ["A","B","C"]. A lone "'" is kept because its length is 1.
	 */
	private static String[] elementosLista(String lista)
	{
		String[] elementos = lista.split(",");
		for (int i = 0; i < elementos.length; i++)
		{
			String elemento = elementos[i].trim();
			// The length check stops a one-character "'" from being cut to an empty string. "''"
			// becomes empty.
			if (elemento.length() > 1 && elemento.startsWith("'") && elemento.endsWith("'"))
			{
				elemento = elemento.substring(1, elemento.length() - 1);
			}
			elementos[i] = elemento;
		}
		return elementos;
	}

	/**
	 * Builds cantidad placeholders joined by commas, for example 3 gives "?,?,?". It returns an
	 * empty string when cantidad is 0.
	 */
	private static String marcadores(int cantidad)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cantidad; i++)
		{
			// The comma goes before each placeholder after the first, so the result has no leading
			// or trailing comma.
			if (i > 0)
			{
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Counts the project's properties other than inmueble whose inm_pagprorra is 'P' or 'N'. These
	 * are the same rows that distribuirProrrata and distribuirProrrataDism update, so the count
	 * matches the rows those calls touch if nothing changes between the calls.
	 */
	public static int getInmuebleXrestribuir(ConexionBD conn, int codigoProyecto, String inmueble)throws SQLException
	{
		int contar=0;
		String consulta ="select count(*) from inmueble where inmueble.inm_pro_codigo=? and INM_CODIGO!= ?"+
						" and inmueble.inm_pagprorra in('P','N')";
		PreparedStatement ps = conn.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		ps.setString(2, inmueble);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			contar=rs.getInt(1);
		}
		rs.close();
		ps.close();
		return contar;
	}

	/**
	 * Adds adistribuir to both inm_valprorra and inm_penpagpro of every other property in the
	 * project flagged 'P' or 'N'. Example: with adistribuir 300, a property at 1000 prorrata and
	 * 400 pending becomes 1300 and 700.
	 */
	public static boolean distribuirProrrata(ConexionBD conn, double adistribuir, int codigo, String inmueble)throws SQLException{
		boolean actualizado=false;
		String sentencia="update inmueble set inmueble.inm_valprorra=inmueble.inm_valprorra+?, "+
					" inmueble.inm_penpagpro=inmueble.inm_penpagpro+? "+
					 " where inmueble.inm_pro_codigo=? and INM_CODIGO!= ? and inmueble.inm_pagprorra in('P','N')";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			// The same amount fills both placeholders, so each matched property's prorrata and
			// pending balance grow by identical steps.
			ps.setDouble(1, adistribuir);
			ps.setDouble(2, adistribuir);
			ps.setInt(3, codigo);
			ps.setString(4, inmueble);
			// The result is true when at least one property was updated. It is false when the
			// project has no other property flagged 'P' or 'N'.
			if(ps.executeUpdate() >0){
				actualizado=true;
			}
			ps.close();
			return actualizado;
		}catch(SQLException ex){
			throw ex;
		}
	}

	/**
	 * Moves dis from the pending to the paid prorrata of every other property in the project
	 * flagged 'P' or 'N', and sets their flag to 'P'. Example: pending 700 and paid 0 with dis 200
	 * become 500 and 200.
	 */
	public static boolean distribuirProrrataDism(ConexionBD conn, double dis, int codigoPro, String inmueble)throws SQLException{
		boolean actualizado=false;
		// Resetting the flag to 'P' keeps each updated row inside the 'P'/'N' filter, so later
		// calls to these distribution methods still reach it.
		String sentencia="update inmueble set "+
						" inmueble.inm_penpagpro=inmueble.inm_penpagpro-?,"+
						" inmueble.INM_VALPAGPRO=inmueble.INM_VALPAGPRO+?,"+
						" inmueble.inm_pagprorra='P' "+
					     " where inmueble.inm_pro_codigo=? and INM_CODIGO!= ? and inmueble.inm_pagprorra in('P','N')";
		try{
			Connection co =conn.getConexion();
			PreparedStatement ps =co.prepareStatement(sentencia);
			// dis is bound twice, so the amount subtracted from pending equals the amount added to
			// paid, and their total is unchanged for each row.
			ps.setDouble(1, dis);
			ps.setDouble(2, dis);
			ps.setInt(3,codigoPro);
			ps.setString(4, inmueble);
			if(ps.executeUpdate() >0){
				actualizado=true;
			}
			ps.close();
			return actualizado;
		}catch(SQLException ex){
			throw ex;
		}
	}
}
