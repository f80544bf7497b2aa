/*
 * Runs the monthly InformeEspannaMensualBean job on a fresh seed and checks project 60's row cell
 * by cell: the amounts, two ratio percentages, the C loan's maturity, debt and balance, and a date
 * given in two formats.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class InformeEspannaMensualBeanTest {

	@Test
	void indicadoresDelProyectoActivo() throws Exception {
		Ejecucion.baseNueva();
		List<String> lineas = Ejecucion.ejecutar("InformeEspannaMensualBean");
		// contains(";60;") matches any cell equal to 60, so the row used is the first line with
		// such a cell. get() fails the test with NoSuchElementException when there is none.
		String[] norte = lineas.stream().filter(l -> l.contains(";60;")).findFirst().get().split(";", -1);
		assertEquals("$ 1.100.000.000", norte[7]);
		// minimum sales 150.000.000 of 500.000.000
		assertEquals("30,00 %", norte[8]);
		// the 'C' loan: maturity, debt (capital, interest and arrears) and real balance
		assertEquals("2027-06-30", norte[9]);
		// The debt exceeds the 200.000.000 of the next cell by 3.275.000, the interest and arrears
		// counted in it.
		assertEquals("$ 203.275.000", norte[10]);
		assertEquals("$ 200.000.000", norte[11]);
		assertEquals("$ 500.000.000", norte[13]);
		// The same date is shown in two forms, dd/MM/yyyy and month/year with no leading zero on
		// the month.
		assertEquals("01/09/2027", norte[15]);
		assertEquals("9/2027", norte[16]);
		assertEquals("40,00 %", norte[17]);
		// sold 400.000.000 of 500.000.000
		assertEquals("80,00 %", norte[18]);
		assertEquals("2", norte[19]);
		assertEquals("$ 90.000.000", norte[21]);
	}
}
