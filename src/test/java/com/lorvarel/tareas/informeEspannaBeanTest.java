/*
 * Runs informeEspannaBean on a fresh database and checks the 24-cell line of project 70 and the
 * approved amount of project 71, picking each line by the project code in cell 2.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class informeEspannaBeanTest {

	@Test
	void unaLineaPorProyectoActivoConCupo() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("informeEspannaBean");
		assertTrue(lineas.get(0).startsWith("Rango de vivienda;Sucursal;Codigo Proyecto;"));
		// findFirst().get() throws NoSuchElementException if no line has code 70, which fails the
		// test.
		String[] rio = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 2 && c[2].equals("70")).findFirst().get();
		assertEquals(24, rio.length);
		// C 900.000.000 + L 400.000.000 approved; minimum sales 150.000.000 of 500.000.000
		assertEquals("$ 1.300.000.000", rio[7]);
		// 150.000.000 / 500.000.000 = 0,30, shown as 30,00 %.
		assertEquals("30,00 %", rio[8]);
		assertEquals("2028-06-30;$ 682.000.000;$ 682.000.000", String.join(";", rio[9], rio[10], rio[11]));
		// first visit: 12 months from the start 10/01/2026; latest visit 05/10/2026 + 6 months
		assertEquals("10/01/2027;4/2027", rio[15] + ";" + rio[16]);
		assertEquals("55,00 %", rio[17]);
		// sold 300.000.000 of 500.000.000
		assertEquals("60,00 %", rio[18]);
		assertEquals("1;$ 30.000.000;$ 210.000.000;A", String.join(";", rio[19], rio[20], rio[21], rio[22]));
		String[] mirador = lineas.stream().map(l -> l.split(";", -1)).filter(c -> c.length > 2 && c[2].equals("71")).findFirst().get();
		assertEquals("$ 200.000.000", mirador[7]);
	}
}
