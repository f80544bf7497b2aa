/*
 * Writes one cell of each kind with SalidaArchivo into a byte buffer and compares the whole
 * resulting line.
 */
package com.lorvarel.utilidades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * The cell formats every report is written with.
 */
class SalidaArchivoTest {

	@Test
	void celdasSeparadasPorPuntoYComaConFormatoColombiano() throws Exception {
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		SalidaArchivo.escribir(salida, "texto");
		SalidaArchivo.escribir(salida, (String) null);
		SalidaArchivo.escribir(salida, "0001-01-01");
		SalidaArchivo.escribir(salida, 1234567L);
		SalidaArchivo.escribir(salida, new BigDecimal("1234.5"), "#,##0.00");
		SalidaArchivo.escribir(salida, (BigDecimal) null, "#,##0.00");
		SalidaArchivo.escribir(salida, java.sql.Date.valueOf("2026-03-05"));
		SalidaArchivo.escribir(salida, 15, "%");
		SalidaArchivo.saltoLinea(salida);
		// Each cell ends in ';'. Null text and 0001-01-01 give empty cells, a long becomes "$
		// 1.234.567", a null BigDecimal "$ 0", the date 05/03/2026, and saltoLinea adds CRLF.
		assertEquals("texto;;;$ 1.234.567;1.234,50;$ 0;05/03/2026;15%;\r\n", salida.toString());
	}
}
