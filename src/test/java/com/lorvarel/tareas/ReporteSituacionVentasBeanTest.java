/*
 * Runs ReporteSituacionVentasBean on a database rebuilt before each test and checks the
 * sales-situation cells of projects 40 and 41, whose lines are found by project name.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReporteSituacionVentasBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void situacionDeVentasPorProyecto() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("ReporteSituacionVentasBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Oficina Gestora;"));
		String[] p40 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";Altos G3 Norte;");
		assertEquals("Z40", p40[2]);
		assertEquals("2027-10-01", p40[14]);
		// debt of all the project's loans: capital 390.000.000 + interest 3.400.000
		assertEquals("$ 393.400.000,00", p40[16]);
		assertEquals("$ 300.000.000", p40[19]);
		// 300 / (380 + 150) and 380 / 530, truncated
		assertEquals("56,00 %", p40[20]);
		// 380.000.000 / 530.000.000 = 0,7169..., cut to 71,00 %; likewise 300 / 530 = 0,566...
		// gives the 56,00 % above.
		assertEquals("71,00 %", p40[21]);
		assertEquals("$ 380.000.000,00", p40[22]);
		assertEquals("1", p40[24]);
		assertEquals("2", p40[25]);
		assertEquals("1", p40[26]);
		assertEquals("$ 200.000.000,00", p40[27]);
		// The expected amount ends in a space, so the cell must carry that trailing space to
		// match.
		assertEquals("$ 180.000.000 ", p40[28]);
		String[] p41 = InformeDesembolsoXProyectoBeanTest.linea(lineas, ";Reserva G3 Sur;");
		// gestor G3GES9 has no USUARIO row
		assertEquals("", p41[6]);
		assertEquals("$ 263.430.000,00", p41[16]);
		assertEquals("0,00 %", p41[21]);
	}
}
