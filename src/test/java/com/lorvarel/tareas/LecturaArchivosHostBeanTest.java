/*
 * Exercises the host file load end to end. It copies six UGDCON fixtures, named with yesterday's
 * yyMMdd, into host/entrada, seeds two cupos and two REPORTES rows with matching files under
 * reportes, then runs LecturaArchivosHostBean through Planificador. It checks what each DUGDCON
 * table holds after the load, how the expired and undisbursed cupos were updated from host data,
 * the accounting movement written, and that only the old report file was removed. filas renders
 * query results as pipe-joined strings for comparison.
 */
package com.lorvarel.tareas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Planificador;

class LecturaArchivosHostBeanTest {

	@Test
	void cargaLosSeisArchivosCruzaVigenciasYBorraReportesViejos() throws Exception {
		Ejecucion.baseNueva();
		// the host's files of yesterday, as the settings name them
		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DAY_OF_MONTH, -1);
		// yyMMdd gives a two-digit year, month and day, the suffix the job is expected to look
		// for.
		String fecha = new SimpleDateFormat("yyMMdd").format(ayer.getTime());
		Path carpeta = Files.createDirectories(Path.of("host/entrada"));
		for (int i = 1; i <= 6; i++)
			try (InputStream in = getClass().getResourceAsStream("/host/UGDCON" + i + ".txt")) {
				// REPLACE_EXISTING lets a rerun overwrite files left in the working directory by
				// an earlier run.
				Files.copy(in, carpeta.resolve("UGDCON" + i + "_" + fecha + ".txt"), StandardCopyOption.REPLACE_EXISTING);
			}
		// project 20's constructor cupo expired three days ago; project 21's lot cupo has nothing disbursed
		Files.createDirectories(Path.of("reportes"));
		// Both files exist before the run, so the exists checks at the end show the job removed
		// one and kept the other.
		Files.writeString(Path.of("reportes/viejo.csv"), "x");
		Files.writeString(Path.of("reportes/reciente.csv"), "x");
		// The REPORTES rows are 70 and 10 days old, on either side of the cutoff the job applies
		// when deleting files.
		Ejecucion.sql("INSERT INTO DETSOLICITUD (DETS_PRO_CODIGO, DETS_SOL_CODIGO, DETS_TIPO, DETS_ARPOBADO, DETS_VALDESEM, DETS_VIGENCIA) VALUES (20, 20, 'C', 1000000000, 300000000, SYSDATE-3)",
				"INSERT INTO DETSOLICITUD (DETS_PRO_CODIGO, DETS_SOL_CODIGO, DETS_TIPO, DETS_ARPOBADO, DETS_VALDESEM, DETS_VIGENCIA) VALUES (21, 21, 'L', 60000000, 0, SYSDATE+30)",
				"INSERT INTO REPORTES (FECHA, RUTA, INDICADOR) VALUES (SYSDATE-70, 'reportes/viejo.csv', '2')",
				"INSERT INTO REPORTES (FECHA, RUTA, INDICADOR) VALUES (SYSDATE-10, 'reportes/reciente.csv', '2')");

		// The job's result is not used. Every check below reads the database tables or the file
		// system.
		Planificador.ejecutar("LecturaArchivosHostBean");

		// the line without a project code is not loaded; the rate "0012345" (4 integer digits, 3 decimals)
		// is kept as a percentage with two decimals, as file 4's "012"+"345" is kept as 12.345
		assertEquals(List.of("20|0000000201|400000000.00|12.34|2098-06-30", "20|0000000202|200000000.00|12.34|2099-06-30",
				"21|0000000211|50000000.00|9.87|2099-03-31"),
				filas("SELECT CODMPC, CUENTA, IMPCON, TASAEFE, FEVENCIN FROM DUGDCON1 WHERE CODMPC IN (20, 21) ORDER BY CUENTA"));
		assertEquals(List.of("TORRE1-APTO101|VE|001309200000002011", "TORRE1-APTO102|DI|001309200000002012"),
				filas("SELECT INM2_NUM_INMU, INM2_INDESTVEN, INM2_ENTIOFI_CUENTA_MAE FROM DUGDCON2 ORDER BY 1"));
		assertEquals(List.of("20|V|500000000.00|2025-01-15", "21|V|90000000.50|2025-02-15"),
				filas("SELECT GAR_CODMPC, GAR_PRINCIPAL, GAR_VALOR, GAR_FECAVALUO FROM DUGDCON3 ORDER BY 1"));
		assertEquals(List.of("0000002011|95000000.00|12.345", "0000002012|87000000.00|12.345"),
				filas("SELECT INMU_CUENTA, INMU_IMPCON, INMU_TASAEFE FROM DUGDCON4 ORDER BY 1"));
		// The office filter keeps this to the single row the check is about.
		assertEquals(List.of("0920|ZN01"), filas("SELECT OFICINA, ZONA FROM DUGDCON5 WHERE OFICINA='0920'"));
		assertEquals(List.of("000000005200021|MARTA OBRERA RUIZ|15-06-2029", "000000900200020|EDIFICAR G1 SAS    |31-12-2030"),
				filas("SELECT PER_CLAIDENT, PER_PESIGLA, PER_FENACIM FROM DUGDCON6 WHERE PER_PESIGLA IS NOT NULL ORDER BY 1"));
		// vigencias: the expired constructor cupo takes the last disbursement's maturity and the
		// host's total (400.000.000 + 200.000.000), and gets an alta of the 400.000.000 not disbursed
		assertEquals(List.of("20|C|2099-06-30|2|600000000", "21|L|2099-03-31|2|50000000"),
				filas("SELECT DETS_PRO_CODIGO, DETS_TIPO, DETS_VIGENCIA, DETS_DESEMBOLSADO, DETS_VALDESEM FROM DETSOLICITUD WHERE DETS_PRO_CODIGO IN (20, 21) ORDER BY 1"));
		// Only one movement row is expected, so project 21's cupo produces none.
		assertEquals(List.of("20|20|C|AL|400000000"),
				filas("SELECT MOVC_PRO_CODIGO, MOVC_SOL_CODIGO, MOVC_DETS_TIPO, MOVC_TIPOMOV, MOVC_VALOR FROM MOVCONTABLE WHERE MOVC_PRO_CODIGO IN (20, 21)"));
		assertFalse(new File("reportes/viejo.csv").exists());
		assertTrue(new File("reportes/reciente.csv").exists());
	}

	/**
	 * Renders each row as its columns joined by '|' using getString, in the order the query
	 * returns them, so every query here sorts. TIMESTAMP columns are cut to their first ten
	 * characters, the date, so the time of day never affects the comparison.
	 */
	private static List<String> filas(String consulta) throws Exception {
		List<String> filas = new ArrayList<>();
		// Each call opens its own connection and closes it together with the result set.
		try (Connection c = Ejecucion.conexion(); ResultSet rs = c.createStatement().executeQuery(consulta)) {
			int columnas = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder fila = new StringBuilder();
				for (int i = 1; i <= columnas; i++)
					fila.append(i > 1 ? "|" : "").append(rs.getMetaData().getColumnType(i) == java.sql.Types.TIMESTAMP ? rs.getString(i).substring(0, 10) : rs.getString(i));
				filas.add(fila.toString());
			}
		}
		return filas;
	}
}
