package com.lorvarel.persistencia;

import com.lorvarel.utilidades.LocalizadorServicios;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Conexion a la base de datos de la aplicacion. The DataSource is looked up once, through the
 * server's JNDI; every connection handed out is kept, so that commit, rollback and cerrar act on
 * all of them (callers ask for a connection on each query and do not close it).
 */
public class ConexionBD {

	public static final String DATASOURCE = "jdbc/lorvarel";

	private DataSource ds;
	private List conexiones = new ArrayList();

	public ConexionBD() throws NamingException {
		ds = new LocalizadorServicios().getDataSource(DATASOURCE);
	}

	/**
	 * A new connection with autocommit on.
	 */
	public Connection getConexion() throws SQLException {
		Connection conn = ds.getConnection();
		conexiones.add(conn);
		return conn;
	}

	/**
	 * A new connection with autocommit off: its work stands after commit().
	 */
	public Connection getConexionNoCommit() throws SQLException {
		Connection conn = getConexion();
		conn.setAutoCommit(false);
		return conn;
	}

	public void commit() throws SQLException {
		for (Iterator it = conexiones.iterator(); it.hasNext();) {
			Connection conn = (Connection) it.next();
			if (!conn.isClosed() && !conn.getAutoCommit())
				conn.commit();
		}
	}

	public void rollback() throws SQLException {
		for (Iterator it = conexiones.iterator(); it.hasNext();) {
			Connection conn = (Connection) it.next();
			if (!conn.isClosed() && !conn.getAutoCommit())
				conn.rollback();
		}
	}

	/**
	 * Closes every connection handed out; what was not committed is lost. A second call finds
	 * nothing to close.
	 */
	public void cerrar() throws SQLException {
		for (Iterator it = conexiones.iterator(); it.hasNext();) {
			Connection conn = (Connection) it.next();
			if (!conn.isClosed())
				conn.close();
		}
		conexiones.clear();
	}
}
