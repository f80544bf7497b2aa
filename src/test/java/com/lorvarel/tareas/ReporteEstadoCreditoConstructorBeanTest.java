/*
 * Checks the PDF that ReporteEstadoCreditoConstructorBean writes. The first test adds requests, a
 * host loan, another guarantee, a person and a sales row with Ejecucion.sql, runs the job through
 * Planificador.ejecutar, and searches each project's section of the extracted text for expected
 * phrases and figures. The second test checks that a project without a main guarantee or an
 * approved cupo does not stop the next project's section. textoDelPdf reads the only file under
 * reportes with PdfReader and PdfTextExtractor, and the REPORTES table is read last to confirm
 * that the job recorded the PDF.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import standin.Planificador;

class ReporteEstadoCreditoConstructorBeanTest {

	@Test
	void estadoDeCreditoDeCadaProyectoActivo() throws Exception {
		Ejecucion.baseNueva();
		Ejecucion.sql(
				"INSERT INTO SOLICITUD (SOL_PRO_CODIGO, SOL_CODIGO, SOL_ESTADO, SOL_FECFINAL) VALUES (20, 20, 'G', DATE '2026-03-10')",
				"INSERT INTO DETSOLICITUD (DETS_PRO_CODIGO, DETS_SOL_CODIGO, DETS_TIPO, DETS_VALOR, DETS_ARPOBADO, DETS_VALDESEM, DETS_VIGENCIA) VALUES (20, 20, 'C', 1000000000, 1000000000, 600000000, SYSDATE+200)",
				"INSERT INTO SOLICITUD (SOL_PRO_CODIGO, SOL_CODIGO, SOL_ESTADO, SOL_FECFINAL) VALUES (21, 21, 'G', DATE '2026-04-10')",
				"INSERT INTO DETSOLICITUD (DETS_PRO_CODIGO, DETS_SOL_CODIGO, DETS_TIPO, DETS_VALOR, DETS_ARPOBADO, DETS_VALDESEM, DETS_VIGENCIA) VALUES (21, 21, 'C', 60000000, 60000000, 0, SYSDATE+100)",
				// the host's data of project 20: its constructor loan and the constructor's vigencia
				"INSERT INTO DUGDCON1 (ENTIOFI, CUENTA, CODMPC, CODDSM, TIPCRED, IND_UVR, TASAEFE, SITPRES, SITDEUOB, DIAS, DESCFZA, ENOTIT, NUMPRG, "
						+ "FEPROLIQ, FEFORMA, FECAPROBA, FESOLIC, FEULIQ, FESITOB, FEVENCIN, FECSIT, CAPITAL_VENC, INTCORR_VENC, CAPITAL_NOVENC, INTCORR_NOVENC, "
						+ "MORAREC_VENC, MORASAL_VENC, GASTOS_VENC, IMPCON, TOT_DEUDA_VEN, SALREAL, ACUIMPA, SALTEOR, PROVISION_K, PROVISION_I, ABONOCAPITAL, ABONOINTERES, ABONOMORA, TIPOAPLI) "
						+ "VALUES ('00130920', '0000000201', 20, 1, 'C', 'N', 12.34, 'A', '00', 0, 'Credito constructor G1', 'E1', 0, "
						+ "SYSDATE+30, DATE '2026-04-01', DATE '2026-03-10', DATE '2026-03-01', SYSDATE-10, SYSDATE-5, DATE '2028-06-30', SYSDATE-5, "
						+ "0, 0, 298000000, 2000000, 0, 0, 0, 400000000, 0, 300000000, 0, 298000000, 0, 0, 0, 0, 0, 1)",
				// another guarantee of project 20, whose data the host holds under its number
				"INSERT INTO OGARANTIA (OGAR_PRO_CODIGO, OGAR_NUMERO, OGAR_IMPORTE) VALUES (20, '001302000000000099', 150000000)",
				"INSERT INTO DUGDCON3 (GAR_CODMPC, GAR_ENTIOFI_CUENTA_GRB, GAR_PRINCIPAL, GAR_CODGAR, GAR_VALOR) VALUES (20, '001302000000000099', 'F', 7, 145000000)",
				"INSERT INTO DUGDCON6 (PER_CODIDENT, PER_CLAIDENT, PER_DIGIDENT, PER_NOMBRE, PER_FENACIM) VALUES ('N', '000000900200020', '1', 'EDIFICAR G1 SAS', '31-12-2030')",
				// a unit of project 20 whose latest report is a granted credit, and no unit in 'SV'
				"INSERT INTO INFVENTAS (INF_PRO_CODIGO, INF_INM_CODIGO, INF_CODIGO, INF_FECHA, INF_VALORCO, INF_ESTADOVEN, INF_ESTASOL, INF_VALCREDITO) "
						+ "VALUES (20, 'G1-20-101', 1, SYSDATE, 300000000, 'CB', '8', 200000000)");
		// The text is gathered once; project 20's section runs from its header to project 21's, so
		// its checks cannot match text belonging to project 21.
		String texto = textoDelPdf();
		// If a header is missing, indexOf returns -1 and substring throws, failing the test before
		// any content check.
		String pdf20 = texto.substring(texto.indexOf("CodigoProyecto: 20"), texto.indexOf("CodigoProyecto: 21"));
		// Each section is passed as the failure message, so a failing check shows the extracted
		// text.
		assertTrue(pdf20.contains("Nombre Proyecto: Mirador G1"), pdf20);
		// the constructor's vigencia from the host's DUGDCON6
		assertTrue(pdf20.contains("Vigencia Sociedad: 31-12-2030"), pdf20);
		assertTrue(pdf20.contains("Valor Poliza:  $ 800,000,000"), pdf20);
		// capital 298.000.000 + interest 2.000.000 of the host's loan; cupo 1.000.000.000 less 400.000.000 disbursed
		assertTrue(pdf20.contains("Total saldos prestamos: $ 300,000,000.00"), pdf20);
		// The PDF groups thousands with commas and puts a point before decimals, unlike the dot
		// grouping of the CSV reports.
		assertTrue(pdf20.contains("Cupo Disponible: $ 600,000,000.00"), pdf20);
		// saldo a favor: the C cupo's disponible 1.000.000.000 + cupo disponible 600.000.000 - the 'CB' credit 200.000.000
		assertTrue(pdf20.contains("Saldo A Favor o Por Cubrir con Prorrata : $ 1,400,000,000.00"), pdf20);
		assertTrue(pdf20.contains("No Garantia Altamira: 001302000000000020"), pdf20);
		// whole-peso balances of 300.000.000 over the guarantee of 400.000.000, as a percentage
		assertTrue(pdf20.contains("Relacion Deuda Garantia: 75.00%"), pdf20);
		// the loan's row: rate 12.34 (not the character code of its first digit), 400.000.000 disbursed,
		// 40 points and 40% of the 1.000.000.000 cupo (host amounts at two decimals)
		assertTrue(pdf20.contains("12.34% $ 400,000,000 00.00% 40.00 $ 400,000,000 40.00%"), pdf20);
		// the other guarantee's code and amount as the host holds them; the total adds the listed amount
		assertTrue(pdf20.contains("20 7 $ 145,000,000"), pdf20);
		assertTrue(pdf20.contains("Valor Garantias Adicionales: $ 150,000,000"), pdf20);
		// Project 21's section runs to the end of the text; with no host loan for it, its whole
		// 60.000.000 cupo shows as available.
		String pdf21 = texto.substring(texto.indexOf("CodigoProyecto: 21"));
		assertTrue(pdf21.contains("Cupo Disponible: $ 60,000,000.00"), pdf21);
		assertTrue(pdf21.contains("Importe garantia: $ 70,000,000"), pdf21);
		assertTrue(pdf21.contains("INFORMACIoN VENTAS"), pdf21);
		// One REPORTES row is expected, with INDICADOR 3 and a RUTA ending in the PDF's name.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery("SELECT INDICADOR, RUTA FROM REPORTES")) {
			assertTrue(rs.next());
			assertEquals("3", rs.getString(1));
			assertTrue(rs.getString(2).endsWith("_ReporteEstadoCreditoConstructor.pdf"));
		}
	}

	@Test
	void unProyectoSinGarantiaPrincipalNiCupoAprobadoNoDejaFueraALosSiguientes() throws Exception {
		Ejecucion.baseNueva();
		// the seed's project 20 has no approved 'C' request either
		Ejecucion.sql("DELETE FROM GARANTIA WHERE GAR_PRO_CODIGO = 20");
		// Only the presence of project 21's header is checked: the job must continue past a
		// project that lacks both a guarantee and a cupo.
		assertTrue(textoDelPdf().contains("CodigoProyecto: 21"));
	}

	/**
	 * Runs the job, requires exactly one regular file anywhere under reportes, and joins each
	 * page's text behind a '--- pagina n' marker so that phrases on adjacent pages are not run
	 * together.
	 */
	private static String textoDelPdf() throws Exception {
		Planificador.ejecutar("ReporteEstadoCreditoConstructorBean");
		List<Path> archivos;
		// Files.walk descends into subdirectories and is closed by try-with-resources; it throws
		// if reportes does not exist.
		try (Stream<Path> s = Files.walk(Path.of("reportes"))) {
			archivos = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		assertEquals(1, archivos.size());
		PdfReader pdf = new PdfReader(archivos.get(0).toString());
		PdfTextExtractor extractor = new PdfTextExtractor(pdf);
		StringBuilder texto = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs from 1 through getNumberOfPages
		// inclusive.
		for (int p = 1; p <= pdf.getNumberOfPages(); p++)
			texto.append("\n--- pagina ").append(p).append('\n').append(extractor.getTextFromPage(p));
		return texto.toString();
	}
}
