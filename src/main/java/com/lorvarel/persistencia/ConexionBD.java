/*
 * The DataSource comes from LocalizadorServicios in the constructor, so a NamingException there
 * leaves no instance to use. Each getter opens its connection lazily, and commit and rollback
 * touch only the non-autocommit connection, never the other.
 */
package com.lorvarel.persistencia;

import com.lorvarel.utilidades.LocalizadorServicios;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Conexion a la base de datos de la aplicacion. The DataSource is looked up once, through the
 * server's JNDI. Callers ask for a connection on each query and do not close it, so each
 * ConexionBD keeps one connection with autocommit and one without, hands the same one again
 * (a new one once it was closed), and commit, rollback and cerrar act on them.
 */
public class ConexionBD {

	public static final String DATASOURCE = "jdbc/lorvarel";

	private DataSource ds;
	private Connection conexion;
	private Connection conexionNoCommit;

	public ConexionBD() throws NamingException {
		ds = new LocalizadorServicios().getDataSource(DATASOURCE);
	}

	/**
	 * The connection with autocommit on.
	 */
	public Connection getConexion() throws SQLException {
		// A connection that is null, or that a caller already closed, is replaced by a new one
		// from the DataSource on this call.
		if (conexion == null || conexion.isClosed())
			conexion = ds.getConnection();
		return conexion;
	}

	/**
	 * The connection with autocommit off: its work stands after commit().
	 */
	public Connection getConexionNoCommit() throws SQLException {
		if (conexionNoCommit == null || conexionNoCommit.isClosed()) {
			conexionNoCommit = ds.getConnection();
			// Autocommit is switched off only when the connection is opened. A caller that turns
			// it back on keeps it on until the connection is replaced.
			conexionNoCommit.setAutoCommit(false);
		}
		return conexionNoCommit;
	}

	public void commit() throws SQLException {
		// Does nothing before the first getConexionNoCommit or after cerrar, so no error signals
		// that there was nothing to commit.
		if (conexionNoCommit != null && !conexionNoCommit.isClosed())
			conexionNoCommit.commit();
	}

	public void rollback() throws SQLException {
		// Like commit, a no-op when the non-autocommit connection was never opened or is already
		// closed.
		if (conexionNoCommit != null && !conexionNoCommit.isClosed())
			conexionNoCommit.rollback();
	}

	/**
	 * Closes both connections; what was not committed is lost. A second call finds nothing to
	 * close.
	 */
	public void cerrar() throws SQLException {
		if (conexion != null && !conexion.isClosed())
			conexion.close();
		if (conexionNoCommit != null && !conexionNoCommit.isClosed())
			conexionNoCommit.close();
	}
}
