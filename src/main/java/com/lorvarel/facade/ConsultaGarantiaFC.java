package com.lorvarel.facade;

import com.lorvarel.dao.ConsultaGarantiaDAO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.SQLException;
import java.util.Collection;

import javax.naming.NamingException;

/**
 * El propósito de esta clase es dar un punto de acceso a las operaciones
 * con las GARANTIAS.  Esto es una clase FC.
 */
public class ConsultaGarantiaFC {
	/**
	 * Passes the arguments straight to listarOtraGarantia. Any exception from the DAO, including
	 * DatosNoEncontradosException, reaches the caller unchanged.
	 */
	public static Collection listarOGarantia(ConexionBD conn, int codigo, String garantia) throws SQLException, DatosNoEncontradosException, NamingException {
		final Collection oGarantias = ConsultaGarantiaDAO.listarOtraGarantia(conn, codigo, garantia);
		
		return oGarantias;
	}
	
	/**
	 * Este método devuelve una colección (Collection) con las garantías asociadas
	 * mediante el {@link ConexionBD}, el número del proyecto {@code codigo} y la
	 * garantía {@code garantia}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado.
	 * @param codigo - El código del proyecto.
	 * @param garantia - La garantía para buscar las garantías asociadas.
	 * @return
	 * 		Devuelve una colección {@link Collection} con las garantías asociadas
	 * 		al proyecto y a la garantía.
	 * @throws SQLException
	 * @throws DatosNoEncontradosException
	 * @throws NamingException
	 */
	public static Collection listarOGarantiaAsociada(ConexionBD conn, int codigo, String garantia) throws SQLException, DatosNoEncontradosException, NamingException {
		// Takes the same arguments as listarOGarantia but routes them to the DAO query for
		// associated guarantees.
		final Collection oGarantias = ConsultaGarantiaDAO.listarOtraGarantiaAsociadas(conn, codigo, garantia);
		
		return oGarantias;
	}
        /**
         * Routed to listarOtraGarantiaPrin. Among the three listings in this class, only the DAO
         * method differs.
         */
        public static Collection listarOGarantiaPrincipales(ConexionBD conn, int codigo, String garantia) throws SQLException, DatosNoEncontradosException, NamingException {
		final Collection oGarantias = ConsultaGarantiaDAO.listarOtraGarantiaPrin(conn, codigo, garantia);
		
		return oGarantias;
	}
}
