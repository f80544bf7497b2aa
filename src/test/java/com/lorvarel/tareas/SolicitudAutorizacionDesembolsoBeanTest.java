/*
 * Runs SolicitudAutorizacionDesembolsoBean on a freshly built database and checks its disbursement
 * lines, picked by project code in cell 8 and type in cell 14. Besides writing the report, the
 * task updates SOLDESEM rows from their loans, which the first test reads back over a plain
 * connection. The second test blanks a state date first to show the report still finds both loans.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SolicitudAutorizacionDesembolsoBeanTest {

	static String[] desembolso(List<String> lineas, String proyecto, String tipo) {
		// orElseThrow() fails the test when no line has that project and type.
		return lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 14 && c[8].equals(proyecto) && c[14].equals(tipo)).findFirst().orElseThrow();
	}

	@Test
	void desembolsosDelMesAnteriorConSuPrestamo() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("SolicitudAutorizacionDesembolsoBean");
		// pending 50/1: the update copies loan 5001 (formalised last month) in, and the row keeps it
		String[] primero = desembolso(lineas, "50", "Primer Desembolso");
		assertEquals("83,33%", primero[23]); // (250M disbursed + 250M authorised) / 600M
		assertEquals("001350500000005001", primero[25]);
		assertEquals("14,20%", primero[26]);
		assertEquals("$250.000.000,00", primero[30]);
		// 51/1, disbursed last month for 30M: the update refreshes it with its loan's 40M
		String[] preoperativo = desembolso(lineas, "51", "Preoperativo");
		assertEquals("001351510000005101", preoperativo[25]);
		assertEquals("$40.000.000,00", preoperativo[30]);
		// 50/3 has no loan yet
		assertEquals("$ 120.000.000", desembolso(lineas, "50", "Subsiguiente")[18]);
		// Project 51's disbursement was stored at 30.000.000; reading 40.000.000 shows the loan's
		// value reached the table, not only the report.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement()
				.executeQuery("SELECT SOLD_VALDESEM FROM SOLDESEM WHERE SOLD_PRO_CODIGO = 51 AND SOLD_CODIGO = 1")) {
			rs.next();
			assertEquals(40000000, rs.getLong(1));
		}
	}

	@Test
	void unaFechaDeEstadoVaciaNoCortaElReporte() throws Exception {
		Ejecucion.baseNueva();
		Ejecucion.sql("UPDATE SOLDESEM SET SOLD_FECESTADO = NULL WHERE SOLD_PRO_CODIGO = 51 AND SOLD_CODIGO = 1");
		List<String> lineas = Ejecucion.ejecutar("SolicitudAutorizacionDesembolsoBean");
		assertEquals("001351510000005101", desembolso(lineas, "51", "Preoperativo")[25]);
		assertEquals("001350500000005001", desembolso(lineas, "50", "Primer Desembolso")[25]);
	}
}
