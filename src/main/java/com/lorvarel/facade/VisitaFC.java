/*
 * Static pass-through layer over VisitaDAO for visits and progress records. Each method hands the
 * caller's ConexionBD straight to one DAO call and returns its result unchanged, and DAO
 * exceptions propagate as thrown. A few methods add a step first: they parse a date string into
 * java.sql.Date, or stamp the current time onto the DTO or batch before the DAO call.
 */
package com.lorvarel.facade;

import com.lorvarel.dao.VisitaDAO;
import com.lorvarel.dto.VisitaDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;

import javax.naming.NamingException;

public class VisitaFC{

	public static VisitaDTO buscarUltimaVisita(ConexionBD conn,int codigo) throws SQLException,DatosNoEncontradosException,NamingException {
		
		VisitaDTO vst = VisitaDAO.buscarUltimaVisita(conn,codigo);
		return vst;
	}
	
	public static VisitaDTO buscarUltimoAvance(ConexionBD conn,int codigo) throws SQLException,DatosNoEncontradosException,NamingException {
		
		VisitaDTO vst = VisitaDAO.buscarUltimoAvance(conn,codigo);
		return vst;
	}
	
	/**
	 * Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws IllegalArgumentException for
	 * anything else, such as "2024/01/05", before any database work is done.
	 */
	public static VisitaDTO buscarUltimoAvance(ConexionBD conn,int codigo,String fecha) throws SQLException,DatosNoEncontradosException,NamingException {
		Date fec = Date.valueOf(fecha);
		VisitaDTO vst = VisitaDAO.buscarUltimoAvance(conn,codigo,fec);
		return vst;
	}

	/**
	 * Uses the same date parsing as the overload above, then returns the DAO's sum as a double.
	 */
	public static double sumatoriaAvancexFecha(ConexionBD conn,int codigo,String fecha) throws SQLException,DatosNoEncontradosException,NamingException {
		Date fec = Date.valueOf(fecha);
		double vst = VisitaDAO.sumatoriaAvancexfecha(conn,codigo,fec);
		return vst;
	}

	/**
	 * The DAO takes the same values in a different order (vismax, proyecto, fechaInicio,
	 * periodicidad, inicio), so the mapping must be kept when either signature changes.
	 */
	public static boolean actualizacionMaxivaFecha(ConexionBD conn, Date fechaInicio,int proyecto,int vismax,int periodicidad,int inicio) throws Exception{

		    boolean actualizado = VisitaDAO.actualizacionMaxivaFecha(conn,vismax,proyecto,fechaInicio,periodicidad,inicio);
			return actualizado;
		}

	public static VisitaDTO buscarVisita(ConexionBD conn,	int codigo,int numero) throws SQLException,DatosNoEncontradosException,NamingException {
		
		VisitaDTO vst = VisitaDAO.buscarVisita(conn,codigo,numero);
		return vst;
	}
	
	public static int secuenciaVisita(ConexionBD conn,int codigo)throws SQLException,DatosNoEncontradosException,NamingException{
		
		int secuencia= VisitaDAO.secuenciaVisita(conn,codigo);
		return secuencia;
	}
	
	public static int secuenciaVisitaPeriodicidad(ConexionBD conn,int codigo) throws SQLException,DatosNoEncontradosException,NamingException{
		
		int secuencia = VisitaDAO.secuenciaVisitaPeriodicidad(conn,codigo);
		return secuencia;
	}
	
	public static int secuenciaAvance(ConexionBD conn,int codigo)throws SQLException,DatosNoEncontradosException,NamingException{
		
		int secuencia= VisitaDAO.secuenciaAvance(conn,codigo);
		return secuencia;
	}
	
	public static double avanceVisita(ConexionBD conn,int codigo)throws SQLException,DatosNoEncontradosException,NamingException{
				
		double avance = VisitaDAO.avanceAcumulado(conn,codigo);
		return avance;
	}
		
	public static boolean cargarVisitas(ConexionBD conn,Collection visitas,String usuario) throws SQLException, NamingException{
		
		// One Timestamp is taken here and passed once, so the whole batch shares a single load
		// time; the collection is raw and its element types are not checked here.
		boolean creado = VisitaDAO.cargarVisitas(conn,visitas,usuario,new Timestamp(Calendar.getInstance().getTimeInMillis()) );
		return creado;
	}

	public static Collection listarVisitas(ConexionBD conn,int codigo) throws SQLException, NamingException,DatosNoEncontradosException{
		
		Collection visitas  = VisitaDAO.listarVisita(conn,codigo);
		return visitas;
	}

	public static Collection listarVisitasTodas(ConexionBD conn,int codigo) throws SQLException, NamingException,DatosNoEncontradosException{
		
		Collection visitas  = VisitaDAO.listarVisitaTodas(conn,codigo);
		return visitas;
	}

	public static boolean crearVisita(ConexionBD conn,VisitaDTO vst) throws Exception{
		
		// Mutates the caller's DTO, so the creation stamp is still on it after the insert, even if
		// the DAO call fails.
		vst.setFechaCreacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		boolean creado = VisitaDAO.crearVisita(conn,vst);
		return creado;
	}
	
	public static boolean modificarVisita(ConexionBD conn,VisitaDTO vst) throws SQLException, NamingException{
		
		// Sets the modification time on the caller's DTO, overwriting any value it already had.
		vst.setFechaModificacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		boolean modificado = VisitaDAO.modificarVisita(conn,vst);
		return modificado;
	}

}
