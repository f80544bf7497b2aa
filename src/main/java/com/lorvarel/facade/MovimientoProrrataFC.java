/*
 * Static pass-through layer over MovimientoProrratasDAO for listing, finding, creating and
 * counting prorrata movements. Every method takes a caller-supplied ConexionBD, makes one DAO call
 * and returns its result unchanged. Only creation does extra work: it stamps the creation time on
 * the DTO before inserting.
 */
package com.lorvarel.facade;

import com.lorvarel.dao.MovimientoProrratasDAO;
import com.lorvarel.dto.MovimientoProrratasDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;

import javax.naming.NamingException;

/**
 * El propósito de esta clase es dar un punto de acceso a las operaciones
 * con los movimientos de prorratas.  Esto es una clase FC.
 */
public class MovimientoProrrataFC {
	/**
	 * The row range inicio to fin reaches the DAO in the same order it was received.
	 */
	public static Collection listadoMovimientoProrratas(ConexionBD conn,int inicio,int fin) throws SQLException, NamingException{
		Collection MovimientoProrratas = MovimientoProrratasDAO.listarMovimientoProrrata(conn, inicio, fin);
		return MovimientoProrratas;
	}
	
	public static Collection listadoMovimientoProrratas(ConexionBD conn, int codigo, Date inicio, Date fin) throws SQLException, NamingException{
		// The DAO overload takes the dates first and the project code last, so the arguments are
		// reordered here.
		Collection MovimientoProrratas = MovimientoProrratasDAO.listarMovimientoProrrata(conn, inicio, fin, codigo);
		return MovimientoProrratas;
	}
	
	public static MovimientoProrratasDTO buscarMovimientoProrrata(ConexionBD conn,int codigo,String llave) throws SQLException, NamingException, DatosNoEncontradosException{
		MovimientoProrratasDTO MovimientoProrrata = MovimientoProrratasDAO.buscarMovimientoProrrata(conn, codigo, llave);
		return MovimientoProrrata;
	}
        
        public static boolean crearMovimientoProrrata(ConexionBD conn, MovimientoProrratasDTO mopro) throws SQLException, NamingException, DatosNoEncontradosException{
		boolean MovimientoProrrata = false;
		
		// This stamp is written into the caller's DTO before the insert, so the object keeps it
		// even if the DAO returns false or throws.
		mopro.setFechaCreacion(new Timestamp(Calendar.getInstance().getTimeInMillis()));
		MovimientoProrrata = MovimientoProrratasDAO.crearMovimientoProrrata(conn,mopro);
		return MovimientoProrrata;
	}
        
        public static int contarMovimientoProrrata(ConexionBD conn) throws SQLException, NamingException, DatosNoEncontradosException{
		int MovimientoProrrata = 0;
		MovimientoProrrata = MovimientoProrratasDAO.contarMovimientoProrrata(conn);
		return MovimientoProrrata;
	}
        
        /**
         * Same as the overload above, but the DAO also receives codigo. The initial 0 is always
         * replaced by the DAO result.
         */
        public static int contarMovimientoProrrata(ConexionBD conn, int codigo) throws SQLException, NamingException, DatosNoEncontradosException{
		int MovimientoProrrata = 0;
		MovimientoProrrata = MovimientoProrratasDAO.contarMovimientoProrrata(conn,codigo);
		return MovimientoProrrata;
	}
}
