/*
 * Holds the connection a caller works through, either a ConexionMQ or a JDBC Connection. Each
 * constructor sets one field and leaves the other null. The setters can replace either field, and
 * crearConexion has an empty body.
 */
package com.lorvarel.reportesBatch.Conexion;

import com.lorvarel.mq.ConexionMQ;

import java.sql.Connection;

public class ConexionDecision {
	
        protected ConexionMQ connMQ;
	protected Connection conn;
	
	public ConexionDecision(ConexionMQ connMQ)
	{
		this.connMQ = connMQ;
	}
	
	public ConexionDecision(Connection conn)
	{
		this.conn = conn;
	}
	
	public void crearConexion()
	{}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

    public ConexionMQ getConnMQ() {
        return connMQ;
    }

    public void setConnMQ(ConexionMQ connMQ) {
        this.connMQ = connMQ;
    }

}
