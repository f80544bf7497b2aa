/*
 * Gives job tests three steps: baseNueva rebuilds the database and empties the reports folder, sql
 * adds rows, and ejecutar runs a task through Planificador and reads the single file it leaves.
 * Calling ejecutar without clearing the folder first can find more than one file and throw.
 */
package com.lorvarel.tareas;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.Planificador;

/**
 * Runs a task as the start does (standin.Planificador), on a fresh stand-in database that holds
 * the seed data every job test shares (seed.sql), and reads what it wrote. Paths are relative to
 * the tests' working directory (target/pruebas), as the settings' folders are.
 */
final class Ejecucion {

	/**
	 * A file URL relative to the working directory; the database file it creates is
	 * datos/lorvarel.mv.db, which baseNueva looks for.
	 */
	static final String URL = "jdbc:oracle-standin:./datos/lorvarel";

	private Ejecucion() {
	}

	/**
	 * A new database from the schema, loaded with seed.sql; no reports from earlier runs.
	 */
	static void baseNueva() throws Exception {
		// The database is shut down only if its file exists, so that the datos folder can then be
		// deleted without the file still being held open.
		if (new File("datos/lorvarel.mv.db").exists())
			try (Connection c = conexion(); Statement st = c.createStatement()) {
				st.execute("SHUTDOWN");
			}
		borrar(new File("datos"));
		borrar(new File("reportes"));
		String seed;
		try (InputStream in = Ejecucion.class.getResourceAsStream("/seed.sql")) {
			seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Lines starting with -- are blanked, and the script is split on a semicolon followed by
		// optional whitespace and then a newline or the end. For example, "A;\nB;" gives "A" and
		// "B", while a semicolon in the middle of a line stays inside its statement.
		sql(seed.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)"));
	}

	static Connection conexion() throws Exception {
		Class.forName("standin.oracle.Driver");
		return DriverManager.getConnection(URL, "lorvarel", "lorvarel");
	}

	/**
	 * Runs statements in the stand-in database, e.g. rows a single test adds to the seed.
	 */
	static void sql(String... sentencias) throws Exception {
		try (Connection c = conexion(); Statement st = c.createStatement()) {
			for (String s : sentencias)
				if (!s.isBlank())
					st.execute(s.trim());
		}
	}

	/**
	 * Runs the task from the start and returns the lines of the one file it wrote under the folder.
	 */
	static List<String> ejecutar(String tarea, String carpeta) throws Exception {
		Planificador.ejecutar(tarea);
		List<Path> archivos;
		try (Stream<Path> s = Files.walk(new File(carpeta).toPath())) {
			archivos = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		// Zero files or several files stop the test, with the list of paths in the message.
		if (archivos.size() != 1)
			throw new IllegalStateException(tarea + " escribio " + archivos);
		// Read as ISO-8859-1, so every byte maps to exactly one char and decoding never fails.
		return Files.readAllLines(archivos.get(0), StandardCharsets.ISO_8859_1);
	}

	static List<String> ejecutar(String tarea) throws Exception {
		return ejecutar(tarea, "reportes");
	}

	/**
	 * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
	 * directory. A missing path is passed over; a delete that fails throws.
	 */
	private static void borrar(File f) throws IOException {
		File[] hijos = f.listFiles();
		if (hijos != null)
			for (File h : hijos)
				borrar(h);
		if (f.exists() && !f.delete())
			throw new IOException("No se pudo borrar " + f);
	}
}
