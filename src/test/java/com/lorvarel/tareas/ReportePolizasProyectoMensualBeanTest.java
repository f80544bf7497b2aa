/*
 * Runs ReportePolizasProyectoMensualBean on a fresh database and checks that it writes the same
 * 26-cell policy lines as ReportePolizasProyectoBean, using that test's lineasDe and
 * PRESTAMO_MALO.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReportePolizasProyectoMensualBeanTest {

	@BeforeEach
	void base() throws Exception {
		Ejecucion.baseNueva();
	}

	@Test
	void unaLineaPorPoliza() throws Exception {
		List<String> lineas = Ejecucion.ejecutar("ReportePolizasProyectoMensualBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Gestor;Gerente;"));
		List<String[]> rio = ReportePolizasProyectoBeanTest.lineasDe(lineas, "70");
		assertEquals(2, rio.size());
		// The second policy line of project 70 carries its own type, number and insurer in cells 9
		// to 11, while its cell 24 repeats the project's 682.000.000.
		assertEquals("Cumplimiento;POL-70-2;Aseguradora Sur G6A", String.join(";", rio.get(1)[9], rio.get(1)[10], rio.get(1)[11]));
		assertEquals("$ 682.000.000", rio.get(1)[24]);
		assertEquals("$ 200.000.000", ReportePolizasProyectoBeanTest.lineasDe(lineas, "71").get(0)[24]);
	}

	@Test
	void unPrestamoMaloDejaDosCeldasVacias() throws Exception {
		Ejecucion.sql(ReportePolizasProyectoBeanTest.PRESTAMO_MALO);
		String[] mirador = ReportePolizasProyectoBeanTest.lineasDe(Ejecucion.ejecutar("ReportePolizasProyectoMensualBean"), "71").get(0);
		assertEquals(26, mirador.length);
		assertEquals(";;", String.join(";", mirador[23], mirador[24], mirador[25]));
	}
}
