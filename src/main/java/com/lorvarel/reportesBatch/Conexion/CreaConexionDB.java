/*
 * ConexionDecision built only from a JDBC Connection, so its connMQ starts null.
 */
package com.lorvarel.reportesBatch.Conexion;

import java.sql.Connection;

public class CreaConexionDB extends ConexionDecision
{
	public CreaConexionDB(Connection conn) {
		super(conn);
	}
}
