/*
 * ConexionDecision built only from a ConexionMQ, so its conn starts null.
 */
package com.lorvarel.reportesBatch.Conexion;

import com.lorvarel.mq.ConexionMQ;

public class CreaConexionMQ extends ConexionDecision
{
	public CreaConexionMQ(ConexionMQ connMQ) {
		super(connMQ);
	}
	
}
