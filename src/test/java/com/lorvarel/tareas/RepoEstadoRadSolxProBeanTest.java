/*
 * Checks the rows of RepoEstadoRadSolxProBean for project 80: requests approved or still open in
 * the current month appear, one line each, and those closed last month do not. Expected dates are
 * computed from the first day of the current month, so the test does not depend on the run date.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RepoEstadoRadSolxProBeanTest {

	@Test
	void solicitudesAbiertasYCerradasEsteMes() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("RepoEstadoRadSolxProBean");
		assertTrue(lineas.get(0).startsWith("Sucursal;Gerente;Ciudad Proyecto;Codigo Proyecto;"));
		// project 80: request 80 approved this month and request 81 still open; 82 to 84 were
		// approved, denied or returned last month and are left out
		List<String> proyecto = lineas.stream().filter(l -> l.startsWith("80;Beatriz G6B Gerente;Bogota;80;"))
				.collect(Collectors.toList());
		// Two lines are expected, request 80's first and request 81's second, in the order the job
		// writes them.
		assertEquals(2, proyecto.size());
		// mes is day 1 of this month; offsets such as minusDays(40) rebuild each date cell from
		// it.
		LocalDate mes = LocalDate.now().withDayOfMonth(1);
		// The dd/MM/yyyy pattern matches the report's date cells.
		DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		assertEquals("80;Beatriz G6B Gerente;Bogota;80;Constructora G6B;Torre G6B Norte;F-080;Fiduciaria G6B;CONSTRUCCION,LOTE;"
				+ f.format(mes.minusDays(40)) + ";$ 350.000.000;Aprobado;;;0;;" + f.format(mes.minusDays(30)) + ";10;"
				+ f.format(mes.minusDays(2)) + ";" + f.format(mes) + ";$ 300.000.000;30;Comite G6B;Diana G6B Analista;"
				+ "Vivienda G6B;Vivienda de interes social;Aprobado en comite;", proyecto.get(0));
		// an unknown comite (89) and analyst leave their cells empty
		assertEquals("80;Beatriz G6B Gerente;Bogota;80;Constructora G6B;Torre G6B Norte;F-080;Fiduciaria G6B;LOTE;"
				+ f.format(mes.minusDays(20)) + ";$ 30.000.000;Radicado;" + f.format(mes.minusDays(15)) + ";5;1;"
				+ f.format(mes.minusDays(12)) + ";;;;;$ 0;;;;Vivienda G6B;Vivienda de interes social;;", proyecto.get(1));
	}
}
