/*
 * Checks that RepoDesemRealizadosBean both lists disbursements and updates SOLDESEM. A request
 * matched to a host loan gets SOLD_INDDESEM 1 with the loan's value and number, while an unmatched
 * pending request stays at 0 and is not listed. Request 79 is inserted after Ejecucion.baseNueva
 * and before the job runs, and SOLDESEM is read back afterwards.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class RepoDesemRealizadosBeanTest {

	@Test
	void marcaLosDesembolsosDelHostYLosLista() throws Exception {
		Ejecucion.baseNueva();
		// a pending request with no disbursement on the host stays pending and is not listed
		Ejecucion.sql("INSERT INTO SOLDESEM (SOLD_PRO_CODIGO, SOLD_CODIGO, SOLD_TIPO, SOLD_ESTADO, SOLD_SOLICITADO, SOLD_INDDESEM)"
				+ " VALUES (71, 79, 'S', 'A', 5000000, 0)");
		List<String> lineas = Ejecucion.ejecutar("RepoDesemRealizadosBean");
		assertEquals("Ciudad Proyecto;Nombre Cliente;No. Fideicomiso;Nombre Fiduciaria;Codigo Proyecto;Nombre Proyecto;"
				+ "No. prestamo;Fecha desembolso;Valor desembolso;Tipo desembolso;", lineas.get(0));
		// Ten days before now, 10 × 86.400.000 ms, formatted as dd/MM/yyyy, is the date expected
		// on request 70's line.
		String hace10Dias = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L));
		// The amounts use the default locale's grouping, so the expected text follows the
		// machine's locale.
		DecimalFormat df = new DecimalFormat("#,##0");
		// request 70/70 flagged from the host's loan CODDSM 70 (IMPCON, FEFORMA, ENTIOFI||CUENTA); 70/71 was flagged before
		assertTrue(lineas.contains("Bogota;Constructora Rio G6A;F-070;Fiduciaria G6A;70;Altos del Rio G6A;001307700000000070;"
				+ hace10Dias + ";" + df.format(300000000) + ";Primer desembolso constructor;"));
		assertTrue(lineas.stream().anyMatch(l -> l.startsWith("Bogota;") && l.contains(";001307700000000071;")
				&& l.endsWith(";" + df.format(400000000) + ";Lote;")));
		// Request 79 has no host disbursement, so no line names its project 71.
		assertTrue(lineas.stream().noneMatch(l -> l.contains(";71;Mirador G6A;")));
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT SOLD_CODIGO, SOLD_INDDESEM, SOLD_VALDESEM, SOLD_NUMPRE FROM SOLDESEM WHERE SOLD_CODIGO IN (70, 79) ORDER BY 1")) {
			assertTrue(rs.next());
			assertEquals("1;300000000;001307700000000070", rs.getInt(2) + ";" + rs.getLong(3) + ";" + rs.getString(4));
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(2));
		}
	}
}
