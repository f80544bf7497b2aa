/*
 * Runs ReProyectostermconsBean on a fresh base and compares whole rows, found by the project code
 * in cell 8, including the trailing ';' that each row ends with.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReProyectostermconsBeanTest {

	@Test
	void proyectosConMasDel95PorCiento() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("ReProyectostermconsBean");
		// The -1 limit makes the header's cell count include the empty cell after its last ';',
		// which is the count the IMPCON-zero row must match.
		String[] encabezado = lineas.get(0).split(";", -1);
		assertEquals("% Abonos", encabezado[20]);
		// two host loans: 120.000.000 lent, 75.000.000 of capital owed, 45.000.000 paid
		assertEquals("80;80;Z80;B80;T80;Beatriz G6B Gerente;Carlos G6B Gestor;Bogota;80;Fiduciaria G6B;Constructora G6B;F-080;"
				+ "Torre G6B Norte;30/06/2028;12/05/2026;98%;$ 350.000.000;$ 120.000.000;$ 75.000.000;$ 45.000.000;62,5%;AA;",
				linea(lineas, "80"));
		// IMPCON 0: the division fails and its message fills only the "% Abonos" cell
		String[] cero = linea(lineas, "82").split(";", -1);
		assertEquals(encabezado.length, cero.length);
		assertEquals("$ 30.000.000", cero[18]);
		assertEquals("/ by zero", cero[20]);
		assertEquals("B", cero[21]);
	}

	private static String linea(List<String> lineas, String proyecto) {
		// orElseThrow fails the test when no row has that project code.
		return lineas.stream().filter(l -> l.split(";")[8].equals(proyecto)).findFirst().orElseThrow();
	}
}
