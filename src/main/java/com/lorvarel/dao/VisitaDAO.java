/*
 * Reads and writes rows of the visita table over JDBC, one database round trip per method, with a
 * project code and a visit number together identifying each row. Each static method gets the
 * Connection from the given ConexionBD, prepares SQL with positional parameters, and then either
 * binds VisitaDTO getters into inserts and updates or copies result columns back into new
 * VisitaDTO objects. Lookups return one DTO or null, an ArrayList that may be empty, or a single
 * number such as the highest visit number or a summed advance. No state is kept between calls, no
 * method here commits or rolls back, and each SQLException is rethrown unchanged to the caller.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.VisitaDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Holds no fields, so every call depends only on its parameters and the rows already in the
 * database.
 */
public class VisitaDAO {
	
	/**
	 * Inserts or updates each VisitaDTO in the collection. A select by project and visit number
	 * chooses the branch, and usuario and fecha go into the creator columns on insert or into the
	 * modifier columns on update. The method returns true only when every element's write changed
	 * at least one row, so an empty collection gives 0 == 0 and returns true.
	 */
	public static boolean cargarVisitas (ConexionBD conn, Collection visitas, String usuario, Timestamp fecha) throws SQLException{
		boolean creado = false;
		// This column list puts vis_desviacion last, so it binds at index 15, while crearVisita's
		// insert binds it at 13. Each statement's indices must follow its own column list.
		String sentencia= "insert into visita (vis_pro_codigo,vis_numvis,vis_fecesti,vis_fecconf,vis_fecreal,vis_tieesttermi,vis_avanceobra,vis_avaestprox,vis_costdiracueje,vis_costveneje,vis_costindeje,vis_costfineje,vis_usu_crea,vis_tscrea, vis_desviacion "+
		") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";				
		String sentencia2= "update visita  set vis_fecesti=?,vis_fecconf=?, vis_fecreal=?, vis_tieesttermi=?, vis_avanceobra=? , vis_avaestprox=?, vis_costdiracueje=?, vis_costveneje=?, vis_costindeje=?, vis_costfineje=?,  vis_usu_modi=?, vis_tsmodi =?,  vis_desviacion=? where vis_pro_codigo=? and vis_numvis=? ";
		String sentencia3="select * from visita where vis_pro_codigo=? and vis_numvis=?";
		PreparedStatement ps, ps1 , ps2;
		try{
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps1=co.prepareStatement(sentencia3);
			ps2=co.prepareStatement(sentencia2);
			Iterator it =visitas.iterator();
			// contador counts elements whose insert or update changed a row, and acumulador counts
			// elements looked up. The result is their equality.
			int contador=0;
			int acumulador=0;
			while(it.hasNext()){
				
				// Any element that is not a VisitaDTO stops the loop with a ClassCastException
				// after the earlier elements have already been written.
				VisitaDTO vst=(VisitaDTO)it.next();
				ps1.setInt(1, vst.getCodigoProyecto());
				ps1.setInt(2, vst.getNumeroVisita());
				acumulador++;
				// Only whether a row comes back matters here. No column of the existing visit is
				// read.
				ResultSet rs= ps1.executeQuery();
					// Si la visita ya existe se actualiza, si no se inserta
					if(rs.next()){
								
						ps2.setDate(1, vst.getFechaEstimadaVisita());
						ps2.setDate(2, vst.getFechaConfirmadaVisita());
						ps2.setDate(3, vst.getFechaRealVisita());
						ps2.setInt(4, vst.getTiempoEstimadoTerminacion());
						ps2.setDouble(5, vst.getPorcentajeAvanceObra());
						ps2.setDouble(6, vst.getAvanceEstimadoProximaVisita());
						ps2.setBigDecimal(7, vst.getCostosDirectosAcumulados());
						ps2.setBigDecimal(8, vst.getCostosVentas());
						ps2.setBigDecimal(9, vst.getCostosIndirectosAcumulados());
						ps2.setBigDecimal(10, vst.getCostosFinancieros());
						// On update, the caller's usuario and fecha fill the modifier columns, and
						// the creator columns keep their stored values.
						ps2.setString(11, usuario);
						ps2.setTimestamp(12, fecha);
						ps2.setInt(13, vst.getDesviacionAvance());
						// The key goes last because the WHERE clause follows the thirteen SET
						// parameters.
						ps2.setInt(14, vst.getCodigoProyecto());
						ps2.setInt(15, vst.getNumeroVisita());
						
					 	if(ps2.executeUpdate()>0)
					 			contador++;
						
					}
					else{
						
						ps.setInt(1, vst.getCodigoProyecto());
						ps.setInt(2, vst.getNumeroVisita());
						ps.setDate(3, vst.getFechaEstimadaVisita());
						ps.setDate(4, vst.getFechaConfirmadaVisita());
						ps.setDate(5, vst.getFechaRealVisita());
						ps.setInt(6, vst.getTiempoEstimadoTerminacion());
						ps.setDouble(7, vst.getPorcentajeAvanceObra());
						ps.setDouble(8, vst.getAvanceEstimadoProximaVisita());
						ps.setBigDecimal(9, vst.getCostosDirectosAcumulados());
						ps.setBigDecimal(10, vst.getCostosVentas());
						ps.setBigDecimal(11, vst.getCostosIndirectosAcumulados());
						ps.setBigDecimal(12, vst.getCostosFinancieros());
						ps.setString(13, usuario);
						ps.setTimestamp(14, fecha);
						ps.setInt(15, vst.getDesviacionAvance());
						if(ps.executeUpdate()>0)
								contador++;
					}
				}
			// With three visits of which two change a row, contador is 2 and acumulador is 3, so
			// the method returns false. The two rows already written are not undone here.
			if(contador==acumulador)
				creado=true;
			ps.close();
			ps1.close();
			ps2.close();
			return creado;
				
		}catch(SQLException e){
			
			// Rethrown as is, so callers see the driver's own SQLException and error code.
			throw e;
			}

		
	}
	
	
	/**
	 * Inserts one visit only when its project and visit number are not yet stored. The creator and
	 * creation timestamp are read from the DTO itself, unlike cargarVisitas, which takes them as
	 * parameters. The method returns false when the key already exists, and in that case nothing
	 * is written.
	 */
	public static boolean crearVisita(ConexionBD conn, VisitaDTO vst) throws Exception{
		boolean creado=false;
		
		// Here vis_desviacion comes before the audit columns, so the deviation binds at 13 and the
		// user and timestamp bind at 14 and 15.
		String sentencia= "insert into visita (vis_pro_codigo,vis_numvis,vis_fecesti,vis_fecconf,vis_fecreal,vis_tieesttermi,vis_avanceobra,vis_avaestprox,vis_costdiracueje,vis_costveneje,vis_costindeje,vis_costfineje,vis_desviacion,vis_usu_crea,vis_tscrea "+
		") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";				
		
		String sentencia3="select * from visita where vis_pro_codigo=? and vis_numvis=?";
		PreparedStatement ps, ps1;
		try{
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps1=co.prepareStatement(sentencia3);
				ps1.setInt(1, vst.getCodigoProyecto());
				ps1.setInt(2, vst.getNumeroVisita());
				ResultSet rs= ps1.executeQuery();
			// Solo se inserta si la visita no existe
			if(!rs.next() ){		
						ps.setInt(1, vst.getCodigoProyecto());
						ps.setInt(2, vst.getNumeroVisita());
						ps.setDate(3, vst.getFechaEstimadaVisita());
						ps.setDate(4, vst.getFechaConfirmadaVisita());
						ps.setDate(5, vst.getFechaRealVisita());
						ps.setInt(6, vst.getTiempoEstimadoTerminacion());
						ps.setDouble(7, vst.getPorcentajeAvanceObra());
						ps.setDouble(8, vst.getAvanceEstimadoProximaVisita());
						ps.setBigDecimal(9, vst.getCostosDirectosAcumulados());
						ps.setBigDecimal(10, vst.getCostosVentas());
						ps.setBigDecimal(11, vst.getCostosIndirectosAcumulados());
						ps.setBigDecimal(12, vst.getCostosFinancieros());
						ps.setInt(13, vst.getDesviacionAvance());
						ps.setString(14, vst.getUsuarioCrea());	
						ps.setTimestamp(15, vst.getFechaCreacion());	
						
					 	if(ps.executeUpdate()>0)
					 			creado=true;
			}		
			
			ps.close();
			ps1.close();
			rs.close();
			return creado;
				
		}catch(Exception ex){
			
			// Catches any Exception, not just SQLException, which is why the method declares
			// throws Exception.
			throw ex;
			}

		
	}
	
	
	
	/**
	 * Recalcula las fechas estimadas de las visitas siguientes a sec segun la
	 * periodicidad en meses y elimina las visitas que sobran.
	 */
	public static boolean actualizacionMaxivaFecha(ConexionBD conn, int numero, 
												   int proyecto, java.sql.Date fecha, int periodicidad, int sec) throws SQLException{
		boolean modificado=false;
		int i=0;
		String sentencia= "update visita set vis_fecesti=? where vis_pro_codigo=? and vis_numvis=? ";
		String sentencia1=" delete from visita where vis_numvis>=? and vis_pro_codigo=?";
		PreparedStatement ps= null, ps1=null;
			try{
					
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				// The first visit to reschedule is the one after sec, so sec becomes sec+1 before
				// the loop.
				sec=sec+1;
			
				// Example: with numero=3, periodicidad=2 and sec=4, visits 5, 6 and 7 get fecha
				// plus 2, 4 and 6 months. sec ends at 8, and the delete then takes visit 8 and
				// above.
				for(i=1; i<=numero; i++){
					
					// Each date is offset from the base fecha rather than from the previous visit,
					// so drift does not build up. Calendar.add clamps the day to the target
					// month's length, so the 31st plus one month can land on the 30th or on the
					// last day of February.
					Calendar fechaAux = Calendar.getInstance();
					fechaAux.setTime(fecha);
					int meses=periodicidad*i;
					fechaAux.add(Calendar.MONTH, meses);
					// Converts through epoch milliseconds because PreparedStatement.setDate needs
					// a java.sql.Date, not the java.util.Date that Calendar returns.
					ps.setDate(1, new Date(fechaAux.getTime().getTime()));
					ps.setInt(2, proyecto);
					ps.setInt(3, sec);
					
					// A visit number that is absent changes nothing and does not clear the flag,
					// so one successful update is enough for the delete to run.
					if(ps.executeUpdate()>0)
					 			modificado=true;
					sec++;
				}
				
				// When no update matched a row, no visits are deleted and the method returns
				// false.
				if(modificado){
					ps.close();
					ps1=co.prepareStatement(sentencia1);
					// After the loop sec is one past the last rescheduled visit, so this removes
					// every visit of the project numbered above the rescheduled ones.
					ps1.setInt(1, sec);
					ps1.setInt(2, proyecto);
					// The number of deleted rows is ignored, and the return value reflects only
					// the updates.
					ps1.executeUpdate();
					ps1.close();
					
				}
				
			}catch(SQLException ex){
				throw ex;			
			
			}	
				return modificado;
	}
	
	/**
	 * Overwrites every editable column of the visit with the DTO's project and visit number. It
	 * returns true when a row changed and false when no visit has that key.
	 */
	public static boolean modificarVisita(ConexionBD conn, VisitaDTO vst ) throws SQLException{
		boolean modificado=false;
		String sentencia= "update visita  set vis_fecesti=?, vis_fecconf=?, vis_fecreal=?, vis_tieesttermi=?, vis_avanceobra=?, vis_avaestprox=?, vis_costdiracueje=?, vis_costveneje=?, vis_costindeje=?, vis_costfineje=?, vis_desviacion=?, vis_usu_modi=?, vis_tsmodi =? where vis_pro_codigo=? and vis_numvis=? ";
		PreparedStatement ps;
		try{
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setDate(1, vst.getFechaEstimadaVisita());
			ps.setDate(2, vst.getFechaConfirmadaVisita());
			ps.setDate(3, vst.getFechaRealVisita());
			ps.setInt(4, vst.getTiempoEstimadoTerminacion());
			ps.setDouble(5, vst.getPorcentajeAvanceObra());
			ps.setDouble(6, vst.getAvanceEstimadoProximaVisita());	
			ps.setBigDecimal(7, vst.getCostosDirectosAcumulados());	
			ps.setBigDecimal(8, vst.getCostosVentas());	
			ps.setBigDecimal(9, vst.getCostosIndirectosAcumulados());
			ps.setBigDecimal(10, vst.getCostosFinancieros());	
			ps.setInt(11, vst.getDesviacionAvance());
			// The modifier user and modifier timestamp are taken from getUsuarioCrea and
			// getFechaCreacion, so the caller must put the modifying user and time in those DTO
			// fields.
			ps.setString(12, vst.getUsuarioCrea());
			ps.setTimestamp(13, vst.getFechaCreacion());
			//Where
			ps.setInt(14, vst.getCodigoProyecto());
			ps.setInt(15, vst.getNumeroVisita());
			
			
			if(ps.executeUpdate()>0)
					modificado=true;
			ps.close();
		}catch(SQLException ex){
			
			throw ex;
		}	
		
		
		return modificado;
	}
	
	/**
	 * Returns the visit with this project and visit number, or null when none exists.
	 * DatosNoEncontradosException is declared but not thrown in this body.
	 */
	public static VisitaDTO buscarVisita(ConexionBD conn, int codigo , int numero) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia= "select * from visita where vis_pro_codigo=? and vis_numvis=?";
		PreparedStatement ps;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ps.setInt(2, numero);
				ResultSet rs= ps.executeQuery();
				if (rs.next()){
					vst= new VisitaDTO();
					vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
					vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
					vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
					vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
					vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
					// Under JDBC, getInt and getDouble return 0 for SQL NULL, so empty numeric
					// columns become 0 in the DTO. getDate, getBigDecimal, getString and
					// getTimestamp return null instead.
					vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
					vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
					vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
					vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
					vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
					vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
					vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
					vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
					vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
					vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
					vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
					vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
					vst=null;
				}
			}catch(SQLException ex){
				
				throw ex;
				
				}
			return vst;
		
		}
	
	
	/**
	 * Uses the same keyed query as buscarVisita but collects every matching row into a list. It
	 * returns an empty list, never null, when nothing matches.
	 */
	public static Collection listarVisita(ConexionBD conn, int codigo , int numero) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia= "select * from visita where vis_pro_codigo=? and vis_numvis=?";
		PreparedStatement ps;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ps.setInt(2, numero);
				ResultSet rs= ps.executeQuery();
				ArrayList visitas= new ArrayList();
				// The if followed by do-while visits each row once, in the same way as a plain
				// while(rs.next()) loop.
				if (rs.next()){
					do{
					vst= new VisitaDTO();
					vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
					vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
					vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
					vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
					vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
					vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
					vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
					vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
					vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
					vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
					vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
					vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
					vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
					vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
					vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
					vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
					vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
					visitas.add(vst);
					}while(rs.next());
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
				}
				return visitas;
			}catch(SQLException ex){
				
				throw ex;
				
				}
			
		
		}
	
	
	
	/**
	 * Lists the project's visits in visit-number order, keeping only rows that have a real visit
	 * date. The list can be empty even when the project has scheduled visits.
	 */
	public static Collection listarVisita(ConexionBD conn, int codigo ) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia= "select * from visita where vis_pro_codigo=? order by vis_numvis ";
		PreparedStatement ps;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ResultSet rs= ps.executeQuery();
				ArrayList visitas= new ArrayList();
				if (rs.next()){
					do{
					vst= new VisitaDTO();
					vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
					vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
					vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
					vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
					vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
					// Solo se listan las visitas ya realizadas
					if(vst.getFechaRealVisita()!=null){
						vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
						vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
						vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
						vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
						vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
						vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
						vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
						vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
						vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
						vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
						vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
						vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
						visitas.add(vst);
					}
					}while(rs.next());
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
				}
				return visitas;
			}catch(SQLException ex){
				
				throw ex;
				
				}
			
		
		}	
	
	
	
	
	/**
	 * Same query as the single-argument listarVisita, but with no filter, so every visit of the
	 * project is returned in visit-number order with all its columns.
	 */
	public static Collection listarVisitaTodas(ConexionBD conn, int codigo ) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia= "select * from visita where vis_pro_codigo=? order by vis_numvis ";
		PreparedStatement ps;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ResultSet rs= ps.executeQuery();
				ArrayList visitas= new ArrayList();
				if (rs.next()){
					do{
					vst= new VisitaDTO();
					vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
					vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
					vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
					vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
					vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
					vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
					vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
					vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
					vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
					vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
					vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
					vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
					vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
					vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
					vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
					vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
					vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
						visitas.add(vst);
				
					}while(rs.next());
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
				}
				return visitas;
			}catch(SQLException ex){
				
				throw ex;
				
				}
			
		
		}



	
	/**
	 * The subquery finds the project's highest visit number. The outer filter repeats the project
	 * code because the same number can exist under other projects, so codigo is bound twice. When
	 * the project has no visits, MAX is NULL, IN matches nothing, and the method returns null.
	 */
	public static VisitaDTO buscarUltimaVisita(ConexionBD conn, int codigo) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia= "select * from visita where vis_numvis in  (select max(v.vis_numvis) from visita v  where v.vis_pro_codigo=?) and vis_pro_codigo=? ";
		PreparedStatement ps;
		try{
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ResultSet rs= ps.executeQuery();
			if (rs.next()){
				vst= new VisitaDTO();
				vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
				vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
				vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
				vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
				vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
				vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
				vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
				vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
				vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
				vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
				vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
				vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
				vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
				vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
				vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
				vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
				vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
				rs.close();	
				ps.close();
			}
			else {
				rs.close();	
				ps.close();
				vst=null;
			}
		}catch(SQLException ex){
			
			throw ex;
			
			}
		return vst;
	
	}
	
	
	/**
	 * Finds the project's largest vis_costdiracueje, takes the highest visit number among the
	 * visits with that cost, and returns that row. Example: costs 100, 250, 250 and 200 on visits
	 * 1 to 4 give visit 3. All three placeholders are bound to codigo.
	 */
	public static VisitaDTO buscarUltimoAvance(ConexionBD conn, int codigo) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia=" select * from visita where vis_numvis in "+
						"\t\t\t\t\t\t(select max(v.vis_numvis) from visita v"+
						"\t\t\t\t\t\t where v.vis_pro_codigo=? and  v.vis_costdiracueje in (select max(vi.vis_costdiracueje) from visita vi"+
						"\t\t\t\t\t\t where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";				
		
		PreparedStatement ps;
		try{
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setInt(3, codigo);
			ResultSet rs= ps.executeQuery();
			if (rs.next()){
				vst= new VisitaDTO();
				vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
				vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
				vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
				vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
				vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
				vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
				vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
				vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
				vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
				vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
				vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
				vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
				vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
				vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
				vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
				vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
				vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
				rs.close();	
				ps.close();
			}
			else {
				rs.close();	
				ps.close();
				vst=null;
			}
		}catch(SQLException ex){
			
			throw ex;
			
			}
		return vst;
	
	}
	
	
	
	
	
	/**
	 * Adds the sum of vis_avanceobra over the project's visits whose real date is strictly before
	 * fecha to the project's pro_x100avaobrini. Visits with no real date fail the comparison and
	 * are left out. Example: advances 10 and 15 before the date plus an initial 5 give 30. With no
	 * proyecto row, the cross join yields no row and the method returns 0.0.
	 */
	public static double sumatoriaAvancexfecha(ConexionBD conn, int codigo, java.sql.Date fecha) throws SQLException, DatosNoEncontradosException{
		double acumulado;
		// With no matching visits the SUM is NULL and so is the total; the project's initial
		// value is then read on its own.
		String sentencia=" select (acumulado+pro_x100avaobrini) as total "+
						" from (select sum(vis_avanceobra) as acumulado from visita where visita.vis_pro_codigo=? and VIS_FECREAL<?) visita, proyecto where proyecto.pro_codigo=? ";				
		
		PreparedStatement ps;
		try{ 
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setDate(2, fecha);
			ps.setInt(3, codigo);
			ResultSet rs= ps.executeQuery();
			if (rs.next()){
				
				// getDouble gives 0.0 for NULL, so wasNull is what tells a NULL total apart from a
				// real zero.
				acumulado=rs.getDouble(1);
				if (rs.wasNull())
					acumulado=ProyectoDAO.BuscarProyecto(conn, codigo).getPro_x100avaobrini();
				rs.close();	
				ps.close();
			}
			else {
				rs.close();	
				ps.close();
				acumulado=0.0;
			}
		}catch(SQLException ex){
			
			throw ex;
			
			}
		return acumulado;
	
	}
	
	
	/**
	 * Finds the project's latest real date strictly before fecha, takes the highest visit number
	 * on that date, and returns that visit. It returns null when no visit has a real date before
	 * fecha. The binds are codigo, codigo, fecha and codigo, matching the placeholders in order.
	 */
	public static VisitaDTO buscarUltimoAvance(ConexionBD conn, int codigo, java.sql.Date fecha) throws SQLException, DatosNoEncontradosException{
		VisitaDTO vst;
		String sentencia=" select * from visita where vis_numvis in "+
						"\t\t\t\t\t\t\t\t(select max(v.vis_numvis) from visita v"+
						"\t\t\t\t\t\t\t\t where v.vis_pro_codigo=? and  v.VIS_FECREAL in (select max(vi.VIS_FECREAL) from visita vi"+
						"\t \t\t\t\t\t where vi.vis_pro_codigo=? and VIS_FECREAL<?)) and vis_pro_codigo=? order by vis_fecreal desc";				
		
		PreparedStatement ps;
		try{
			Connection co= conn.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setDate(3, fecha);
			ps.setInt(4, codigo);
			ResultSet rs= ps.executeQuery();
			if (rs.next()){
				vst= new VisitaDTO();
				vst.setCodigoProyecto(rs.getInt("VIS_PRO_CODIGO"));
				vst.setNumeroVisita(rs.getInt("VIS_NUMVIS"));
				vst.setFechaEstimadaVisita(rs.getDate("VIS_FECESTI"));
				vst.setFechaConfirmadaVisita(rs.getDate("VIS_FECCONF"));
				vst.setFechaRealVisita(rs.getDate("VIS_FECREAL"));
				vst.setTiempoEstimadoTerminacion(rs.getInt("VIS_TIEESTTERMI"));
				vst.setPorcentajeAvanceObra(rs.getDouble("VIS_AVANCEOBRA"));
				vst.setAvanceEstimadoProximaVisita(rs.getDouble("VIS_AVAESTPROX"));
				vst.setCostosDirectosAcumulados(rs.getBigDecimal("VIS_COSTDIRACUEJE"));
				vst.setCostosVentas(rs.getBigDecimal("VIS_COSTVENEJE"));
				vst.setCostosIndirectosAcumulados(rs.getBigDecimal("VIS_COSTINDEJE"));
				vst.setCostosFinancieros(rs.getBigDecimal("VIS_COSTFINEJE"));
				vst.setDesviacionAvance(rs.getInt("VIS_DESVIACION"));
				vst.setUsuarioCrea(rs.getString("VIS_USU_CREA"));
				vst.setFechaCreacion(rs.getTimestamp("VIS_TSCREA"));
				vst.setUsuarioModifica(rs.getString("VIS_USU_MODI"));
				vst.setFechaModificacion(rs.getTimestamp("VIS_TSMODI"));
				rs.close();	
				ps.close();
			}
			else {
				rs.close();	
				ps.close();
				vst=null;
			}
		}catch(SQLException ex){
			
			throw ex;
			
			}
		return vst;
	
	}
	
	
	/**
	 * Sums every advance of the project, whatever its date, and does not add the project's initial
	 * value as sumatoriaAvancexfecha does. An aggregate with no GROUP BY returns one row, so when
	 * the project has no visits the NULL sum comes back as 0.0 through getDouble.
	 */
	public static double avanceAcumulado (ConexionBD conn, int codigo) throws SQLException, DatosNoEncontradosException{
		
		
		String sentencia="select sum(vis_avanceobra) from visita where vis_pro_codigo=?";
		PreparedStatement ps;
		double xavance= 0.0;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ResultSet rs= ps.executeQuery();
				if(rs.next()){
					xavance=rs.getDouble(1);
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
					xavance=0.0;
				}
			}	catch(SQLException ex){
						
						throw ex;
						
						}
			return xavance;
	}
	


	/**
	 * Returns the project's highest visit number. When the project has no visits, the NULL MAX is
	 * read as 0 by getInt.
	 */
	public static int secuenciaVisita (ConexionBD conn, int codigo ) throws SQLException, DatosNoEncontradosException{
		
		
		String sentencia="select max(vis_numvis) from visita where vis_pro_codigo=?";
		PreparedStatement ps;
		int secuenciaVisita= 0;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ResultSet rs= ps.executeQuery();
				if(rs.next()){
					secuenciaVisita=rs.getInt(1);
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
					secuenciaVisita=0;
				}
			}	catch(SQLException ex){
						
						throw ex;
						
						}
			return secuenciaVisita;
	}



	/**
	 * Returns the highest visit number among the visits that hold the project's largest
	 * vis_costdiracueje. This is the same selection as the two-argument buscarUltimoAvance, but
	 * only the number comes back, and it is 0 when the project has no visits.
	 */
	public static int secuenciaVisitaPeriodicidad (ConexionBD conn, int codigo ) throws SQLException, DatosNoEncontradosException{
		
		
		String sentencia="select max(vis_numvis) from visita where vis_costdiracueje in (select max(vis_costdiracueje) from visita where vis_pro_codigo=? ) "+ 
							" and vis_pro_codigo=? ";
		PreparedStatement ps;
		int secuenciaVisita= 0;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ps.setInt(2, codigo);
				ResultSet rs= ps.executeQuery();
				if(rs.next()){
					secuenciaVisita=rs.getInt(1);
					rs.close();	
					ps.close();
				}
				else {
					rs.close();	
					ps.close();
					secuenciaVisita=0;
				}
			}	catch(SQLException ex){
						
						throw ex;
						
						}
			return secuenciaVisita;
	}



	/**
	 * Sorts by cost descending and then by visit number ascending, and takes the first row. On a
	 * cost tie this gives the lowest visit number, unlike secuenciaVisitaPeriodicidad. With costs
	 * 100, 250 and 250 on visits 1 to 3, this returns 2 while secuenciaVisitaPeriodicidad returns
	 * 3.
	 */
	public static int secuenciaAvance (ConexionBD conn, int codigo) throws SQLException, DatosNoEncontradosException{
		
		
		String sentencia="select * from visita where vis_pro_codigo=? order by vis_costdiracueje desc, vis_numvis";
		PreparedStatement ps;
		int secuenciaVisita= 0;
			try{
				Connection co= conn.getConexion();
				ps=co.prepareStatement(sentencia);
				ps.setInt(1, codigo);
				ResultSet rs= ps.executeQuery();
				if(rs.next()){
					// Only the first row is read. When the project has no visits, the else branch
					// leaves the result at 0.
					secuenciaVisita=rs.getInt("VIS_NUMVIS");
					rs.close();	
					ps.close();
					
				}
				else {
					rs.close();	
					ps.close();
					
					secuenciaVisita =0;
				}
			}	catch(SQLException ex){
						
						throw ex;
						
						}
			return secuenciaVisita;
	}	
	
}
