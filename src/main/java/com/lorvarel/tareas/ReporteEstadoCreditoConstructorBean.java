/*
 * Builds a landscape PDF credit-status report with one block of tables for each active project.
 * process creates the database holder and starts a thread on run, so the caller returns before the
 * report exists and does not receive its errors. run walks the project query and, for each row,
 * writes a header table and then calls the section writers in a fixed order. The writers share one
 * document, one set of fonts and the connection from FactoryConexion. informacionEstadoCuenta
 * leaves loan balances in fields that informacionGarantia reads next, and informacionVentas ends
 * each project with a page break.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorvarel.dao.GarantiaDAO;
import com.lorvarel.dao.InformeVentasDAO;
import com.lorvarel.dao.PeritoDAO;
import com.lorvarel.dao.ProyectoDAO;
import com.lorvarel.dto.ConsultaGarantiaDTO;
import com.lorvarel.dto.GarantiaDTO;
import com.lorvarel.dto.InformeVentasDTO;
import com.lorvarel.dto.PeritoDTO;
import com.lorvarel.dto.ProyectoDTO;
import com.lorvarel.dto.VisitaDTO;
import com.lorvarel.dto.detalleSolicitudDTO;
import com.lorvarel.facade.ConsultaGarantiaFC;
import com.lorvarel.facade.InformeVentasFC;
import com.lorvarel.facade.VisitaFC;
import com.lorvarel.facade.detalleSolicitudFC;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PersonasDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PersonasDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.facade.GarantiaMQFC;
import com.lorvarel.mq.facade.PrestamoFC;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * Session bean that is also a Runnable: process starts a thread on this same instance, so run and
 * the section writers read and write the instance fields below. The balance fields are overwritten
 * for every project, so two runs on one instance at the same time would mix their figures.
 */
public class ReporteEstadoCreditoConstructorBean implements
		javax.ejb.SessionBean, java.lang.Runnable {

	static final long serialVersionUID = 3206093459760846163L;

	/**
	 * Stored by setSessionContext and returned by getSessionContext; nothing else in the class
	 * reads it.
	 */
	private javax.ejb.SessionContext mySessionCtx;

	/**
	 * Created in process before the thread starts. run opens its first connection from it, and
	 * several DAO and facade calls in the section writers receive this holder rather than the JDBC
	 * connection. Until process runs it is null, and the connection step in run then fails into
	 * the generic catch.
	 */
	private ConexionBD conn = null;

	/**
	 * Resource name handed to SalidaArchivo both for the name registered at start-up and for
	 * creating the PDF document, so both refer to the same configuration.
	 */
	private final String propiedades = "ReporteEstadoCreditoConstructor.properties";

	/**
	 * Reused with different meanings. informacionEstadoCuenta first sums the lote and preoperativo
	 * balances in it, then replaces it with the available construction quota. cuposYdesembolsos
	 * later replaces it with the approved construction value, so its content depends on which of
	 * those steps ran last.
	 */
	private BigDecimal saldoTotal = new BigDecimal(0.0);

	/**
	 * This field and the next eight hold the capital, current interest and late interest balances
	 * for each credit type: Lote (type L), Preoperativo (type P) and Construccion (type C).
	 * informacionEstadoCuenta zeroes them at its start and refills them from getEstadoCuenta for
	 * each project.
	 */
	private BigDecimal saldoInteresCorrienteLote = new BigDecimal(0.0);

	private BigDecimal saldoCapitalLote = new BigDecimal(0.0);

	private BigDecimal saldoInteresMoraLote = new BigDecimal(0.0);

	private BigDecimal saldoCapitalPreo = new BigDecimal(0.0);

	private BigDecimal saldoInteresCorrientePreo = new BigDecimal(0.0);

	private BigDecimal saldoInteresMoraPreo = new BigDecimal(0.0);

	private BigDecimal saldoCapitalCons = new BigDecimal(0.0);

	private BigDecimal saldoInteresCorrienteCons = new BigDecimal(0.0);

	private BigDecimal saldoInteresMoraCons = new BigDecimal(0.0);

	/**
	 * The three totals add the same kind of balance across the three credit types;
	 * informacionEstadoCuenta recomputes them for each project.
	 */
	private BigDecimal saldoCapitalTotal = new BigDecimal(0.0);

	private BigDecimal saldoInteresCorrienteTotal = new BigDecimal(0.0);

	private BigDecimal saldoInteresMoraTotal = new BigDecimal(0.0);

	/**
	 * Sum of all capital, current interest and late interest across the three credit types. It
	 * starts null and is first set by informacionEstadoCuenta. informacionGarantia reads it for
	 * the debt-to-guarantee ratio, so that section must run after the account section for the same
	 * project.
	 */
	private BigDecimal totalSaldoPrestamos;

	/**
	 * @return javax.ejb.SessionContext
	 */
	public javax.ejb.SessionContext getSessionContext() {
		return mySessionCtx;
	}

	/**
	 * @param newSessionContext
	 */
	public void setSessionContext(javax.ejb.SessionContext newSessionContext) {
		mySessionCtx = newSessionContext;
	}

	/**
	 * Nothing is set up at creation or activation; the database holder is built in process, and
	 * the container lifecycle methods below are empty.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	/**
	 * Scheduler entry point; the TaskStatus argument is not read. It replaces the database holder
	 * on each call and starts the report on a new thread, returning right away, so report failures
	 * end up only in the log written by run.
	 */
	public void process(TaskStatus ts) throws NamingException {
		//este es un ejb, no es controlado por el ambiente web
		//por eso se crea un nuevo contexto para acceso a la base de datos

		conn = new ConexionBD(); //Se crea un nuevo contexto para leer la base de datos

		// The thread runs this bean's run method. Because conn is assigned before start, the new
		// thread sees that value: under the Java memory model, Thread.start happens-before every
		// action of the started thread.
		Thread t = new Thread(this);
		t.start();
	}

	/*Metodo que imprime el reporte*/
	public void run() {
		// Stays null until the Log constructor succeeds; every catch block and the finally block
		// write through it.
		Log log = null;
		// salida stays null until the first rs.next decides which layout to write, and the finally
		// block closes it only if it was created. The project query below keeps active projects
		// only. The (+) marks make both user joins and the supervisor join outer, so missing ones
		// come back as null. City, builder, range, type, policy and insurer are inner joins, so a
		// project lacking any of these is left out, and a project with two policies appears twice.
		// Rows are ordered by project code.
		Document salida = null;

		//Consulta que lee los datos principales de todos los proyectos
		String consulta = 
			"SELECT PRO_CODIGO, PRO_SUCURSAL, U1.USU_NOMBRE \"GERENTE\", U2.USU_NOMBRE \"GESTOR\", " +
			"SUP_NOMBRE, CIU_NOMBRE, PRO_NOMBRE, PRO_DIRECCION," +
			"CONS_CODIGO,CONS_NOMBRE, CONS_IDREPLEGAL,CONS_NOMREPLEG, PRO_NUMFIDEICO, PRO_NITFIDU, " +
			"PRO_NOMFIDU, PRO_FECINFRC, PRO_CANTUNI, RAN_NOMBRE, TIPP_NOMBRE," +
			"PRO_LICONSTRU,PRO_FECVENLIC, POL_TIPPOLIZA, ASE_NOMBRE, POL_VALASEGU, POL_FECFINVIG, PRO_RAN_CODIGO " +
			"FROM PROYECTO, USUARIO U1, USUARIO U2, SUPERVISOR, CIUDAD, CONSTRUCTOR, RANGOVIV, TIPPROYECTO, POLIZA, ASEGURADORA " +
			"WHERE PRO_ACTIVO = 1 " +
			"AND U1.USU_CODIGO(+) = USU_PRO_GERENTE " +
			"AND U2.USU_CODIGO(+) = USU_PRO_GESTOR " +
			"AND SUP_CODIGO(+) = PRO_SUP_CODIGO " +
			"AND CIU_CODIGO = PRO_CIU_CODIGO " +
			"AND CIU_DEP_CODIGO = PRO_DEP_CODIGO " +
			"AND CONS_CODIGO = PRO_CONS_CODIGO " +
			"AND RAN_CODIGO = PRO_RAN_CODIGO " +
			"AND TIPP_CODIGO = PRO_TIPP_CODIGO " +
			"AND POL_PRO_CODIGO = PRO_CODIGO " +
			"AND ASE_CODIGO = POL_ASE_CODIGO " +
			"ORDER BY PRO_CODIGO";

		// mq first holds the no-commit connection from conn and is later replaced by the
		// connection inside the FactoryConexion result. Every section writer works on that second
		// connection, and the finally block closes whichever one mq holds at the end.
		Connection mq = null;
		Statement st = null;
		ResultSet rs = null;
		// MQ session opened once per run and passed only to informacionVentas; finalizar is called
		// on it in the finally block.
		ConexionMQ mq1 = null;
		// Wrapper returned by FactoryConexion; only its connection is used.
		ConexionDecision decision = null;
		try {
			// ==========================================================================
			// INICIANDO LOG
			// ==========================================================================
			log = new Log(this.getClass().getName());

			// ==========================================================================
			// REGISTRANDO INICIO REPORTE
			// ==========================================================================
			try {
				// Registers the start of this report through simuladorFuncionesHost, using the
				// same properties resource as the PDF. A failure here is logged and the report
				// carries on, so a missing registration does not stop the PDF.
				simuladorFuncionesHost.insertoReporte("3", SalidaArchivo.getSalidaNombre(propiedades, -1), conn, log);
			} catch (Exception e) {
				log.excepcion(e);
			}

			// ==========================================================================
			// INICIANDO SESION MQ
			// ==========================================================================
			mq1 = new ConexionMQ();

			// ==========================================================================
			// INICIANDO SESION BASE DE DATOS
			// ==========================================================================
			mq = conn.getConexionNoCommit();

			// ==========================================================================
			// EJECUTANDO CONSULTA SQL PROYECTOS
			// ==========================================================================
			st = mq.createStatement();
			// A plain Statement is enough because the project query has no parameters. This result
			// set stays open while every section writer runs its own statements on the factory
			// connection, so the cursor has to stay usable across all those calls.
			rs = st.executeQuery(consulta);

			// ==========================================================================
			// DECLARANDO FUENTES UTILIZADAS EN EL REPORTE
			// ==========================================================================
			Font titulo = new Font(Font.TIMES_ROMAN, 14, Font.BOLD, Color.BLUE);
			// The five fonts are built once per run and passed down to every section writer. They
			// are a 14-point bold blue title, a 10-point bold blue heading, plain 10-point data,
			// and 8-point versions used only by the disbursement detail table in
			// cuposYdesembolsos.
			Font encabezado = new Font(Font.TIMES_ROMAN, 10, Font.BOLD, Color.BLUE);
			Font dato = new Font(Font.TIMES_ROMAN, 10);
			Font encabezadoPequeno = new Font(Font.TIMES_ROMAN, 8, Font.BOLD, Color.BLUE);
			Font pequeno = new Font(Font.TIMES_ROMAN, 8);

			// ==========================================================================
			// RECORRIENDO PROYECTOS
			// ==========================================================================
			if (rs.next()) {
				// The document is created only once the first row has been read, so the
				// empty-result branch below creates its own. PageSize.LETTER.rotate() swaps width
				// and height to give landscape letter pages.
				salida = SalidaArchivo.getSalidaPDF(propiedades, PageSize.LETTER.rotate(), -1);
				// The hh pattern with the a marker gives a 12-hour clock, so 14:05 prints as 02:05
				// followed by the locale's afternoon marker. cuposYdesembolsos uses HH and shows
				// the same moment as 14:05.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a"); //Fecha - Hora
				SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd"); //Fecha
				// The leading space and #,##0 pattern print whole pesos with grouping.
				// DecimalFormat rounds half-even by default, so 1234567.89 prints as 1,234,568
				// after the dollar sign, using the default locale's grouping symbol.
				DecimalFormat dinero = new DecimalFormat(" $ #,##0"); //Pesos
				// --------------------------------------------------------------------------------
				// instancia factory DECISION
				// --------------------------------------------------------------------------------
				FactoryConexion factory = new FactoryConexion();	
				// --------------------------------------------------------------------------------
				// instancia conexion DECISION CON SOLICITUD DE DESEMBOLSOS
				// --------------------------------------------------------------------------------
				decision = factory.factoryInstaciaConexion(mq,log);
				// From here on mq is the connection carried by the factory result, and every
				// section writer receives that connection. The project cursor keeps reading
				// through the statement it was opened on.
				mq = decision.getConn();
				// One pass for each project row: the do-while handles the row already fetched by
				// the if test before advancing, so the first project is not skipped.
				do {
					// Four columns hold two label/value pairs per row, so cells must be added in
					// groups of four; a missing cell would shift every later value into the wrong
					// column.
					PdfPTable tabla = new PdfPTable(4);
					tabla.setWidthPercentage(100);
					tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
					// The title cells span all four columns and are centred through
					// formatCellMiddle.
					PdfPCell celda = new PdfPCell(new Phrase("ESTADO DE CREDITO", titulo));
					celda.setColspan(4);
					celda = formatCellMiddle(celda);
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("INFORMACION PROYECTO Y CLIENTE", titulo));
					celda.setColspan(4);
					celda = formatCellMiddle(celda);
					tabla.addCell(celda);

					// Taken inside the loop, so each project's header shows the time its own block
					// was built rather than the start of the run.
					GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();

					//Fecha - Hora
					celda = new PdfPCell(new Phrase("Fecha - Hora:", encabezado));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase(sdf.format(c.getTime()), dato));
					tabla.addCell(celda);

					// Two empty cells complete the row that started with the date and time pair.
					tabla.addCell("");
					tabla.addCell("");

					//COdigo Proyecto
					celda = new PdfPCell(new Phrase("CodigoProyecto:", encabezado));
					tabla.addCell(celda);
					// The integer code is turned into text through a StringBuffer because Phrase
					// takes a string.
					celda = new PdfPCell(new Phrase(new StringBuffer().append(rs.getInt("PRO_CODIGO")).toString(), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Sucursal:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(new StringBuffer().append(rs.getInt("PRO_SUCURSAL")).toString(), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Gerente:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("GERENTE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Gestor:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("GESTOR"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Supervisor:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("SUP_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Ciudad Proyecto:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("CIU_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Nombre Proyecto:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Direccion:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_DIRECCION"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Nit Constructora:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("CONS_CODIGO"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Nombre Constructora:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("CONS_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Indentificacion R.Legal:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("CONS_IDREPLEGAL"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Nombre R.Legal:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("CONS_NOMREPLEG"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Numero Fideicomiso:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_NUMFIDEICO"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Vigencia Sociedad:", encabezado));
					tabla.addCell(celda);
					PersonasDTO per = new PersonasDTO();
					// The builder code is sliced by position into identification type (character
					// 0), number (characters 1 to 15) and check digit (character 16), so it must
					// be at least 17 characters long. A shorter or null code throws here, before
					// the inner try. The outer catch then ends the loop for this project and every
					// later one.
					per.setTipoIdentificacion(rs.getString("CONS_CODIGO").substring(0, 1));
					per.setIdentificacion(rs.getString("CONS_CODIGO").substring(1, 16));
					per.setDigitoVerificacion(rs.getString("CONS_CODIGO").substring(16, 17));
					// The builder's record is fetched through PersonasDAO on the factory
					// connection. Any failure puts the exception message in the Vigencia cell
					// instead of a date, and the report goes on with the next field.
					try {
						per = PersonasDAO.BuscarXIdentificacion(mq, per);
						celda = new PdfPCell(new Phrase(per.getFechaVigencia(), dato));
					} catch (MQException e) {
						log.excepcion(e);
						celda = new PdfPCell(new Phrase(e.getMessage(), dato));
					} catch (ErrorAltamiraException e) {
						log.excepcion(e);
						celda = new PdfPCell(new Phrase(e.getMessage(), dato));
					} catch (Exception e) {
						log.excepcion(e);
						celda = new PdfPCell(new Phrase(e.getMessage(), dato));
					}
					per = null;
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Nit Fiduciaria:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_NITFIDU"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Nombre Fiduciaria:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_NOMFIDU"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Fecha Rendicion Cuentas:", encabezado));
					tabla.addCell(celda);
					// A null date prints as an empty cell; the column is read twice, once for the
					// check and once for formatting. The licence and policy expiry dates below
					// follow the same pattern.
					if (rs.getDate("PRO_FECINFRC") != null)
						celda = new PdfPCell(new Phrase(fecha.format(rs.getDate("PRO_FECINFRC")), dato));
					else
						celda = new PdfPCell(new Phrase(""));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Cantidad Unidades:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_CANTUNI"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Rango de Vivienda:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("RAN_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Tipo Proyecto:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("TIPP_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("No Licencia Construccion:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("PRO_LICONSTRU"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Vencimiento Licencia:", encabezado));
					tabla.addCell(celda);
					if (rs.getDate("PRO_FECVENLIC") != null)
						celda = new PdfPCell(new Phrase(fecha.format(rs.getDate("PRO_FECVENLIC")), dato));
					else
						celda = new PdfPCell(new Phrase(""));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Tipo Poliza:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("POL_TIPPOLIZA"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Compa\u00f1ia Aseguradora:", encabezado));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(rs.getString("ASE_NOMBRE"), dato));
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Valor Poliza:", encabezado));
					tabla.addCell(celda);
					// The insured value goes through the whole-peso money format. DecimalFormat
					// cannot format null, so a missing value throws and the outer catch stops the
					// report loop.
					celda = new PdfPCell(new Phrase(dinero.format(rs.getBigDecimal("POL_VALASEGU")), dato));
					celda = formatCellRight(celda);
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase("Vencimiento Poliza:", encabezado));
					tabla.addCell(celda);
					if (rs.getDate("POL_FECFINVIG") != null)
						celda = new PdfPCell(new Phrase(fecha.format(rs.getDate("POL_FECFINVIG")), dato));
					else
						celda = new PdfPCell(new Phrase(""));
					tabla.addCell(celda);

					// --------------------------------------------------------------------------------
					// imprime informacion en formato PDF
					// --------------------------------------------------------------------------------
					salida.add(tabla);
					// An empty paragraph after each table adds vertical spacing; every section
					// writer ends the same way.
					salida.add(new Paragraph(" "));
					int codpro = rs.getInt("PRO_CODIGO");
					// The sections run in this fixed order and all append to the same document.
					// informacionGarantia must come after informacionEstadoCuenta because it reads
					// totalSaldoPrestamos set there. detalleUnidades handles its own SQL errors,
					// but the other writers let exceptions escape. An escaped exception leaves
					// this loop, so the later sections and projects are not written.
					detalleUnidades(mq, rs.getInt("PRO_CODIGO"), salida, encabezado, dato, titulo, log);
					informacionSocios(mq, rs.getInt("PRO_CODIGO"), salida, encabezado, dato, titulo);
					informacionContactos(mq, rs.getInt("PRO_CODIGO"), salida, encabezado, dato, titulo);
					informacionCondiciones(mq, rs.getInt("PRO_CODIGO"), salida, encabezado, dato, titulo);
					// PRO_RAN_CODIGO is passed through to the credit sum used in the saldo a favor
					// figure.
					informacionEstadoCuenta(mq, rs.getInt("PRO_CODIGO"), rs.getInt("PRO_RAN_CODIGO"), salida, encabezado,
							dato, titulo, log);
					informacionGarantia(mq, rs.getInt("PRO_CODIGO"), salida, encabezado, dato, titulo);
					cuposYdesembolsos(mq, rs.getInt("PRO_CODIGO"), rs.getInt("PRO_SUCURSAL"), salida, encabezado, dato, titulo,
							encabezadoPequeno, pequeno, log);
					// Uses the project code saved earlier and the MQ session. This writer ends
					// with a page break, so each project begins on a fresh page.
					informacionVentas(mq, codpro, salida, encabezado, dato, titulo, mq1, log);

				} while (rs.next());
			} else {
				// Empty result: the same file is created with one single-column table carrying a
				// notice, so the output exists even when no project qualifies.
				salida = SalidaArchivo.getSalidaPDF(propiedades, PageSize.LETTER.rotate(), -1);
				PdfPTable tabla = new PdfPTable(1);
				tabla.setWidthPercentage(100);
				tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
				PdfPCell celda = new PdfPCell(new Phrase("NO HAY DATOS PARA GENERAR EL REPORTE!", titulo));
				tabla.addCell(celda);
				salida.add(tabla);
			}
		} catch (java.io.IOException e) {
			// Only a fixed message is logged for I/O errors; the exception itself is not written.
			log.info(">>>>>Error al generar archivo de salida para el reporte!<<<<<");
		} catch (SQLException e) {
			log.excepcion(e);
		} catch (DocumentException e) {
			log.excepcion(e);
		} catch (NamingException e) {
			log.excepcion(e);
		} catch (MQException e) {
			log.excepcion(e);
		} catch (ErrorAltamiraException e) {
			log.excepcion(e);
		} catch (ErrorTransaccionException e) {
			log.excepcion(e);
		} catch (Exception e) {
			// Catches everything not listed above, including runtime exceptions such as the
			// substring and format failures in the header table.
			log.excepcion(e);
		} finally {
			//Cerrar la base de datos y otros recursos
			if (rs != null)
				try {
					// Resources are released in reverse order of use: result set, statement, MQ
					// session, connection and document. Each close has its own guard, so a failure
					// in one still lets the others run.
					rs.close();
				} catch (SQLException e) {
					log.excepcion(e);
				}
			if (st != null)
				try {
					st.close();
				} catch (SQLException e) {
					log.excepcion(e);
				}
			if (mq1 != null)
				try {
					// finalizar is wrapped in a Throwable catch, so even an Error from the MQ
					// layer does not stop the connection and the document from closing.
					mq1.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			try {
				// isClosed is checked first so a connection that is already closed is not closed
				// again.
				if (mq != null && !mq.isClosed())
					mq.close();
			} catch (SQLException ex) {
				log.excepcion(ex);
			}

			// Closing the iText document finishes writing the PDF, so the tables added before any
			// error still reach the file.
			if (salida != null)
				salida.close();
			// Logged on every exit path, success or failure, because it sits in finally.
			log.info("====Finaliza tarea informe estado creditos constructor====");

		}
	}

	/*
	 Imprime las descripcion de las unidades de un proyecto
	 codProyecto = Codigo del proyecto a procesar
	 salida = Documento donde se imprimira la informacion de la unidad
	 encabezado = Fuente para los titulos
	 dato = Fuente normal
	 titulo = Fuente para el asunto principal
	 */
	private void detalleUnidades(Connection co, int codProyecto, Document salida, Font encabezado, Font dato, Font titulo, Log log)
			throws java.io.IOException, DocumentException {
		// The try covers the whole body but catches only SQLException. A failed query is logged
		// and this section is left out, while I/O and document errors still go up to run.
		try {
			PdfPTable tabla = null;
			PdfPCell celda = null;
			PreparedStatement ps = null;
			ResultSet rs = null;

			// Unlike run's money format, this one has no leading space.
			DecimalFormat dinero = new DecimalFormat("$ #,##0");
			DecimalFormat area = new DecimalFormat("#,##0.00");

			// The query counts units per area, using for each property only its newest sales
			// report (the highest INF_CODIGO), so older reports do not count a unit twice.
			// Properties with no sales report drop out through the inner join. For example, three
			// units of 60.5 square metres valued at 100, 110 and 120 give one row: 3, 60.50 and
			// 330. Rows are sorted by unit count, then by area.
			String consulta = 
				"SELECT COUNT(*) \"UNIDADES\", INM_AREA, SUM(INF_VALORCO) \"INF_VALORCO\" " +
				"FROM INMUEBLE , INFVENTAS INF1 " +
				"WHERE INM_PRO_CODIGO = ? " +
				"AND INF1.INF_INM_CODIGO = INM_CODIGO " +
				"AND INF1.INF_PRO_CODIGO = INM_PRO_CODIGO " +
				"AND INF1.INF_CODIGO = ( " +
					"    SELECT MAX(INF2.INF_CODIGO) " +
					"    FROM INFVENTAS INF2 " +
					"    WHERE INF2.INF_INM_CODIGO = INM_CODIGO " +
					"    AND INF2.INF_PRO_CODIGO = INM_PRO_CODIGO " +
				") " +
				"GROUP BY INM_AREA " +
				"ORDER BY UNIDADES, INM_AREA";
			// The project code is bound as the only parameter of the prepared statement.
			ps = co.prepareStatement(consulta);
			ps.setInt(1, codProyecto);
			rs = ps.executeQuery();

			tabla = new PdfPTable(3);
			tabla.setWidthPercentage(100);
			tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
			celda = new PdfPCell(new Phrase("DESCRIPCION UNIDADES TIPO", titulo));
			celda.setHorizontalAlignment(Element.ALIGN_CENTER);
			celda.setColspan(3);
			tabla.addCell(celda);

			// The column headings are written only when at least one row exists; with no rows, one
			// message spanning three columns takes their place.
			if (rs.next()) {
				celda = new PdfPCell(new Phrase("Unidades", encabezado));
				celda = formatCellRight(celda);
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase("Area", encabezado));
				celda = formatCellRight(celda);
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase("Valor Comercial", encabezado));
				celda = formatCellRight(celda);
				tabla.addCell(celda);
				do {
					celda = new PdfPCell(new Phrase(new StringBuffer().append(rs.getInt("UNIDADES")).toString(), dato));
					celda = formatCellRight(celda);
					tabla.addCell(celda);

					// The area is read as a double and shown with two decimals and grouping, so
					// 1234.5 prints as 1,234.50.
					celda = new PdfPCell(new Phrase(area.format(rs.getDouble("INM_AREA")), dato));
					celda = formatCellRight(celda);
					tabla.addCell(celda);

					celda = new PdfPCell(new Phrase(dinero.format(rs.getBigDecimal("INF_VALORCO")), dato));
					celda = formatCellRight(celda);
					tabla.addCell(celda);
				} while (rs.next());
			} else {
				celda = new PdfPCell(new Phrase("Inmuebles sin reporte de ventas", encabezado));
				celda.setColspan(3);
				tabla.addCell(celda);
			}

			// The cursor and statement are closed before the table is added to the document.
			rs.close();
			ps.close();

			salida.add(tabla);
			salida.add(new Paragraph(" "));
		} catch (SQLException e) {
			log.excepcion(e);
		}
	}

	/*
	 Imprime las informacion de los socios de un proyecto
	 codProyecto = Codigo del proyecto a procesar
	 salida = Documento donde se imprimira la informacion
	 encabezado = Fuente para los titulos
	 dato = Fuente normal
	 titulo = Fuente para el asunto principal
	 */
	private void informacionSocios(Connection co, int codProyecto, Document salida, Font encabezado, Font dato, Font titulo)
			throws SQLException, java.io.IOException, DocumentException {
		PdfPTable tabla = null;
		PdfPCell celda = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Shares print with two decimals and a percent sign appended, so 12.5 becomes 12.50% and
		// 0.75 keeps its leading zero as 0.75%.
		DecimalFormat porcentaje = new DecimalFormat("##0.00");
		String consulta = "SELECT SOC_CODIGO, SOC_NOMBSOCIO, SOC_PARTICPA FROM SOCIO WHERE SOC_PRO_CODIGO = ? ORDER BY SOC_PARTICPA DESC, SOC_NOMBSOCIO";
		// Partners come in descending share order, with ties broken by name. There is no try here,
		// so a SQL error goes up to run and ends the report loop.
		ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		rs = ps.executeQuery();
		tabla = new PdfPTable(3);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Phrase("INFORMACION SOCIOS/AVALISTAS", titulo));
		celda.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda.setColspan(3);
		tabla.addCell(celda);
		// Headings appear only when there is at least one partner; otherwise a message spans all
		// three columns.
		if (rs.next()) {
			celda = new PdfPCell(new Phrase("Identificacion", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Phrase("Nombre", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Phrase("%Participacion", encabezado));
			celda = formatCellRight(celda);
			tabla.addCell(celda);
			do {
				celda = new PdfPCell(new Phrase(rs.getString("SOC_CODIGO"), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Phrase(rs.getString("SOC_NOMBSOCIO"), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Phrase(new StringBuffer(String.valueOf(porcentaje.format(rs.getBigDecimal("SOC_PARTICPA")))).append("%").toString(), dato));
				celda = formatCellRight(celda);
				tabla.addCell(celda);
			} while (rs.next());
		} else {
			celda = new PdfPCell(new Phrase("No hay informacion registrada de socios/avalistas", encabezado));
			celda.setColspan(3);
			tabla.addCell(celda);
		}
		rs.close();
		ps.close();
		salida.add(tabla);
		salida.add(new Paragraph(" "));
	}

	/*
	 Imprime las los contactos de una constructora por proyecto
	 codProyecto = Codigo del proyecto a procesar
	 salida = Documento donde se imprimira la informacion
	 encabezado = Fuente para los titulos
	 dato = Fuente normal
	 titulo = Fuente para el asunto principal
	 */
	private void informacionContactos(Connection co, int codProyecto, Document salida, Font encabezado, Font dato, Font titulo)
			throws SQLException, java.io.IOException, DocumentException {
		PdfPTable tabla = null;
		PdfPCell celda = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Each contact is joined twice to the detail table: once for rows of type 'T', read as
		// TELEFONO, and once for type 'E', read as EMAIL. Both are outer joins, so a contact
		// missing either still appears with a null. A contact with two phones and two emails
		// produces 2 × 2 = 4 rows, one per combination.
		String consulta =
			"SELECT CON_NOMBRE, D1.DETC_DETALLE \"TELEFONO\", D2.DETC_DETALLE \"EMAIL\" " +
			"FROM CONTACTO, DETCONTACTO D1, DETCONTACTO D2 " +
			"WHERE CON_PRO_CODIGO = ? " +
			"AND  D1.DECT_PRO_CODIGO(+) = CON_PRO_CODIGO " +
			"AND D1.DETC_CON_CODIGO(+) = CON_CODIGO " +
			"AND D1.DETC_TIPO(+) = 'T' " +
			"AND  D2.DECT_PRO_CODIGO(+) = CON_PRO_CODIGO " +
			"AND D2.DETC_CON_CODIGO(+) = CON_CODIGO " +
			"AND D2.DETC_TIPO(+) = 'E'";
		// The project code is bound once; both detail joins reach it through CON_PRO_CODIGO.
		ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		rs = ps.executeQuery();
		tabla = new PdfPTable(3);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Phrase("CONTACTOS CONSTRUCTORA", titulo));
		celda.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda.setColspan(3);
		tabla.addCell(celda);
		if (rs.next()) {
			celda = new PdfPCell(new Phrase("Contacto", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Phrase("Telefono", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Phrase("Email", encabezado));
			tabla.addCell(celda);
			do {
				celda = new PdfPCell(new Phrase(rs.getString("CON_NOMBRE"), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Phrase(rs.getString("TELEFONO"), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Phrase(rs.getString("EMAIL"), dato));
				tabla.addCell(celda);
			} while (rs.next());
		} else {
			celda = new PdfPCell(new Phrase("No hay informacion registrada de contactos", encabezado));
			celda.setColspan(3);
			tabla.addCell(celda);
		}
		rs.close();
		ps.close();
		salida.add(tabla);
		salida.add(new Paragraph(" "));
	}

	/*
	 Imprime las condiciones especiales de un proyeceto
	 codProyecto = Codigo del proyecto a procesar
	 salida = Documento donde se imprimira la informacion
	 encabezado = Fuente para los titulos
	 dato = Fuente normal
	 titulo = Fuente para el asunto principal
	 */
	private void informacionCondiciones(Connection co, int codProyecto, Document salida, Font encabezado, Font dato, Font titulo)
			throws SQLException, java.io.IOException, DocumentException {
		PdfPTable tabla = null;
		PdfPCell celda = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Conditions are listed by code in ascending order, one row each in a two-column table.
		String consulta = "SELECT COND_CODIGO, COND_DETALLE FROM CONDICION WHERE COND_PRO_CODIGO = ? ORDER BY COND_CODIGO";
		ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		rs = ps.executeQuery();
		tabla = new PdfPTable(2);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Phrase("CONDICIONES ESPECIALES", titulo));
		celda.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda.setColspan(2);
		tabla.addCell(celda);
		// Headings appear only when at least one condition exists; the empty case spans both
		// columns.
		if (rs.next()) {
			celda = new PdfPCell(new Phrase("Condicion", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Phrase("Detalle", encabezado));
			tabla.addCell(celda);
			do {
				celda = new PdfPCell(new Phrase(new StringBuffer().append(rs.getInt("COND_CODIGO")).toString(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Phrase(rs.getString("COND_DETALLE"), dato));
				tabla.addCell(celda);
			} while (rs.next());
		} else {
			celda = new PdfPCell(new Phrase("No hay condiciones especiales registradas", encabezado));
			celda.setColspan(2);
			tabla.addCell(celda);
		}
		rs.close();
		ps.close();
		salida.add(tabla);
		salida.add(new Paragraph(" "));
	}

	/*
	 Imprime el estado de cuenta de un proyecto
	 codProyecto = Codigo del proyecto a procesar
	 salida = Documento donde se imprimira la informacion
	 encabezado = Fuente para los titulos
	 dato = Fuente normal
	 titulo = Fuente para el asunto principal
	 */
	private void informacionEstadoCuenta(Connection co, int codProyecto,int CodigoRango, Document salida, Font encabezado, Font dato, Font titulo, Log log)
			throws SQLException, java.io.IOException, DocumentException {
		PdfPTable tabla = null;
		PdfPCell celda = null;
		// Two-decimal money format for this section, so 1500 prints as $ 1,500.00.
		DecimalFormat dinero = new DecimalFormat("$ #,##0.00");
		// Used for the days-overdue value, so 45 days prints as 45.00.
		DecimalFormat numero = new DecimalFormat("#,##0.00");
		// All per-type balances and saldoTotal are zeroed first, so nothing from the previous
		// project carries into this one, even if a later lookup fails.
		saldoInteresCorrienteCons = new BigDecimal(0.0);
		saldoInteresMoraCons = new BigDecimal(0.0);
		saldoCapitalCons = new BigDecimal(0.0);
		saldoInteresCorrienteLote = new BigDecimal(0.0);
		saldoCapitalLote = new BigDecimal(0.0);
		saldoInteresMoraLote = new BigDecimal(0.0);
		saldoInteresCorrientePreo = new BigDecimal(0.0);
		saldoInteresMoraPreo = new BigDecimal(0.0);
		saldoCapitalPreo = new BigDecimal(0.0);
		saldoTotal = new BigDecimal(0.0);
		tabla = new PdfPTable(4);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Phrase("ESTADO DE CUENTA", titulo));
		celda.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda.setColspan(4);
		tabla.addCell(celda);
     
		// getPrimerConstructor reads the first construction-credit row in CODDSM order for the
		// next liquidation date, days overdue, rating and rating date. With no row it returns
		// empty strings and zero days. The variable is reused later for the construction balances.
		PrestamoDTO cons = getPrimerConstructor(co, codProyecto, "C");
				//imprime datos extra del estado de la cuenta
				celda = new PdfPCell(new Phrase("Fecha proxima liquidacion intereses:", encabezado));
				tabla.addCell(celda);
				celda = new PdfPCell(new Phrase(cons.getFechaProxLiquidacion(), dato));
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase("credito vencido desde:", encabezado));
				tabla.addCell(celda);
				// Days overdue come from the DIAS column and go through the decimal format.
				celda = new PdfPCell(new Phrase(numero.format(cons.getDiasMora()), dato));
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase("Calificacion Altamira:", encabezado));
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase(cons.getCalCarteraTexto(), dato));
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase("Fecha Calificacion Altamira:", encabezado));
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase(cons.getFechaSituacionObjetiva(), dato));
				tabla.addCell(celda);

				celda = new PdfPCell(new Phrase(" "));
				celda.setColspan(4);
				tabla.addCell(celda);
		
		// An empty first cell leaves room for the row labels Lote, Preoperativo and Construccion
		// under the three balance headings.
		celda = new PdfPCell(new Paragraph(""));
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase("Saldo Capital", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase("Saldo Interes corriente", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase("Saldo Interes mora", encabezado));
		tabla.addCell(celda);
		// For each credit type, capital is due plus not-due capital, current interest is the sum
		// of the two interest fields, and late interest is the late-charge sum, all from
		// getEstadoCuenta. For example, due capital 40 and not-due capital 60 give a Lote capital
		// of 100.
		PrestamoDTO lote = getEstadoCuenta(co, codProyecto, "L");
		saldoInteresCorrienteLote = lote.getInteresCorrientesNoVencido().add(lote.getInteresCorrienteVenciodo());
		saldoInteresMoraLote = lote.getMoraSobreRecibos();
		saldoCapitalLote = lote.getCapitalNoVencido().add(lote.getCapitalVenciodo());
		PrestamoDTO preoperativo = getEstadoCuenta(co, codProyecto, "P");
		saldoInteresCorrientePreo = preoperativo.getInteresCorrientesNoVencido().add(preoperativo.getInteresCorrienteVenciodo());
		saldoInteresMoraPreo = preoperativo.getMoraSobreRecibos();
		saldoCapitalPreo = preoperativo.getCapitalNoVencido().add(preoperativo.getCapitalVenciodo());
		cons = getEstadoCuenta(co, codProyecto, "C");
		saldoInteresCorrienteCons = cons.getInteresCorrientesNoVencido().add(cons.getInteresCorrienteVenciodo());
		saldoInteresMoraCons = cons.getMoraSobreRecibos();
		saldoCapitalCons = cons.getCapitalVenciodo().add(cons.getCapitalNoVencido());
		saldoCapitalTotal=new BigDecimal(0.0);
		saldoInteresCorrienteTotal=new BigDecimal(0.0);
		saldoInteresMoraTotal=new BigDecimal(0.0);
		totalSaldoPrestamos=new BigDecimal(0.0);
		// The totals add the three types. With capital 100 (lote), 50 (preoperativo) and 300
		// (construccion), the capital total is 450. Adding current interest of 20 and late
		// interest of 5 across all types gives a totalSaldoPrestamos of 475, which is printed
		// below and reused by informacionGarantia.
		saldoCapitalTotal=saldoCapitalLote.add(saldoCapitalPreo).add(saldoCapitalCons);
		saldoInteresCorrienteTotal=saldoInteresCorrienteCons.add(saldoInteresCorrienteLote).add(saldoInteresCorrientePreo);
		saldoInteresMoraTotal=saldoInteresMoraCons.add(saldoInteresMoraPreo).add(saldoInteresMoraLote);
		totalSaldoPrestamos=saldoCapitalTotal.add(saldoInteresCorrienteTotal).add(saldoInteresMoraTotal);
		celda = new PdfPCell(new Phrase("Lote", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoCapitalLote), dato));
		// saldoTotal collects the lote balances here and the preoperativo balances further down,
		// but the quota lookup below replaces it. Only when that lookup throws does this sum
		// remain, and it is then what enters the saldo a favor calculation.
		saldoTotal = saldoInteresCorrienteLote.add(saldoInteresMoraLote).add(saldoCapitalLote);

		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoInteresCorrienteLote), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoInteresMoraLote), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase("Preoperativo", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoCapitalPreo)));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoInteresCorrientePreo), dato));
		saldoTotal = saldoTotal.add(saldoInteresCorrientePreo).add(saldoInteresMoraPreo).add(saldoCapitalPreo);

		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoInteresMoraPreo), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase("Construccion", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoCapitalCons), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoInteresCorrienteCons), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Phrase(dinero.format(saldoInteresMoraCons), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		
		// The total label and its value each span two columns, so the row still fills four cells.
		celda = new PdfPCell(new Paragraph("Total saldos prestamos:",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(totalSaldoPrestamos),dato));
		celda.setColspan(2);
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		
		//cupo disponible
		celda = new PdfPCell(new Paragraph("Cupo Disponible:",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		// Available quota is the approved value of the construction request minus everything
		// disbursed for type C in DUGDCON1, so approved 1,000,000 and disbursed 600,000 leave
		// 400,000. When no request is found the value is 0. If the lookup throws, the exception
		// text replaces the amount.
		detalleSolicitudDTO deso = new detalleSolicitudDTO();
		try {
			deso = detalleSolicitudFC.validarSolicitudTipo(conn, codProyecto, "C");
			saldoTotal = deso != null ? deso.getValorAprobado().subtract(sumarDesembolsado(co, codProyecto, "C",log)) : new BigDecimal("0");
			celda = new PdfPCell(new Paragraph(dinero.format(saldoTotal), dato));
			celda = formatCellRight(celda);
		} catch (Exception e) {
			celda = new PdfPCell(new Paragraph(e.getMessage(), dato));
		}
		celda.setColspan(2);
		tabla.addCell(celda);
		
		
		celda = new PdfPCell(new Paragraph("Fuente de pago adicional:",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		// getTotalFuentePago adds the three project payment values in SQL; its NVL rule decides
		// what a missing part does.
		celda = new PdfPCell(new Paragraph(dinero.format(getTotalFuentePago(co, codProyecto)),dato));
		celda = formatCellRight(celda);
		celda.setColspan(2);
		tabla.addCell(celda);
		
		BigDecimal  saldoFavor;
		
		// The balance is the cupoDisponible result plus saldoTotal, minus the credit sum from
		// InformeVentasFC for this range: 500 plus 400 minus 700 gives 200. A larger credit sum
		// gives a negative figure, matching the "o Por Cubrir" part of the label. Any failure
		// prints the exception to standard output and shows 0.
		try{
			saldoFavor=detalleSolicitudFC.cupoDisponible(conn,codProyecto, "C", "G").add(saldoTotal);
			saldoFavor=saldoFavor.subtract(new BigDecimal(InformeVentasFC.sumatoriaCreditoBBVA(conn, codProyecto,CodigoRango)));
		 }catch(Exception e){
			 System.out.print(e);
			 saldoFavor=new BigDecimal(0.0);		 
	    }
		
	    celda = new PdfPCell(new Paragraph("Saldo A Favor o Por Cubrir con Prorrata :",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(saldoFavor),dato));
		celda = formatCellRight(celda);
		celda.setColspan(2);
		tabla.addCell(celda);
		
		
		// The payment-source breakdown has a full-width title, then lists three sources from the
		// project record, each with a unit count and an amount.
		celda = new PdfPCell(new Paragraph("RELACION FUENTE DE PAGO ADICIONAL",encabezado));
		celda.setColspan(4);
		tabla.addCell(celda);
		
		// The project is loaded through the ConexionBD holder, not the factory connection, and its
		// getters are used without a null check.
		ProyectoDTO pro=ProyectoDAO.BuscarProyecto(conn, codProyecto);
		celda = new PdfPCell(new Paragraph("",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Unidades",encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr Abonar",encabezado));
		tabla.addCell(celda);
		
		celda = new PdfPCell(new Paragraph("Cupo de Ventas",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(pro.getPro_cupven()).toString(),dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_valcupven()),dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		
		celda = new PdfPCell(new Paragraph("Giro Otras Entidades",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(pro.getPro_girotrent()).toString(),dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_valgirotr()),dato));
	    celda = formatCellRight(celda);
		tabla.addCell(celda);
		
		celda = new PdfPCell(new Paragraph("Abonos Directos",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(pro.getPro_abodir()).toString(),dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_valabodir()),dato));
	    celda = formatCellRight(celda);
		tabla.addCell(celda);
		
		celda = new PdfPCell(new Paragraph("Total",encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		// The Total row adds the three sources: 5, 2 and 3 units give 10, and their amounts are
		// added the same way before formatting.
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(pro.getPro_abodir()+pro.getPro_girotrent()+pro.getPro_cupven()).toString(),dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_valabodir()+pro.getPro_valgirotr()+pro.getPro_valcupven()),dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);		

		salida.add(tabla);
		salida.add(new Paragraph(" "));
	}
	
	/**
	 * Sums the disbursed amounts for one project and credit type. SUM over no rows yields SQL
	 * NULL, which getDouble reads as 0, so an empty history returns 0. The double goes through new
	 * BigDecimal(double), which keeps the exact binary value: 0.1 becomes
	 * 0.1000000000000000055511151231257827021181583404541015625, and the formats round it for
	 * display. A SQL error is logged, and the amount read so far, or 0, is returned.
	 */
	private BigDecimal sumarDesembolsado(Connection co, int codProyecto, String tipo, Log log) {
		BigDecimal totalDesembolsado = new BigDecimal(0.0);
		String consulta = "SELECT SUM(IMPCON)" +
		"    FROM DUGDCON1 WHERE CODMPC=? AND TIPCRED =? ";
		try {
			PreparedStatement ps = co.prepareStatement(consulta);
			ps.setInt(1, codProyecto);
			ps.setString(2, tipo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				totalDesembolsado = new BigDecimal(rs.getDouble(1));
				// The close calls run whether or not the if matched; despite the indentation, only
				// the assignment belongs to the if.
				rs.close();
				ps.close();
			} catch (SQLException e) {
				log.excepcion(e);	
				}
			return totalDesembolsado;
		}
	
	
	/**
	 * Returns one aggregate row of due and not-due capital, current interest and late charges for
	 * a project and type. An aggregate query returns a row even when nothing matches, with NULL
	 * sums that getDouble reads as 0, so the else branch covers only a missing row. In SQL, a NULL
	 * in either late-charge column makes that row's sum NULL, and SUM skips it.
	 */
	private PrestamoDTO getEstadoCuenta(Connection co, int codProyecto, String tipo) throws SQLException {		
		PrestamoDTO ec = new PrestamoDTO();
		String consulta = 
		"SELECT SUM(CAPITAL_VENC),"+
		"   SUM(INTCORR_VENC),"+
		"   SUM(CAPITAL_NOVENC),"+ 
		"   SUM(INTCORR_NOVENC),"+
		"   SUM(MORAREC_VENC+ MORASAL_VENC)"+
		"   FROM DUGDCON1 WHERE CODMPC=? AND TIPCRED =? ";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ps.setString(2, tipo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {  
			ec.setCapitalVenciodo(new BigDecimal(rs.getDouble(1)));
			ec.setCapitalNoVencido(new BigDecimal(rs.getDouble(3)));
			// Columns 2 and 4 go into the two interest fields; every caller adds those two fields
			// together, so only their sum reaches the report.
			ec.setInteresCorrientesNoVencido(new BigDecimal(rs.getDouble(2)));
			ec.setInteresCorrienteVenciodo(new BigDecimal(rs.getDouble(4)));
			ec.setMoraSobreRecibos(new BigDecimal(rs.getDouble(5)));
		}
		else {
			ec.setCapitalVenciodo(new BigDecimal(0.0));
			ec.setCapitalNoVencido(new BigDecimal(0.0));
			ec.setInteresCorrientesNoVencido(new BigDecimal(0.0));
			ec.setInteresCorrienteVenciodo(new BigDecimal(0.0));
			ec.setMoraSobreRecibos(new BigDecimal(0.0));
		}
		rs.close();
		ps.close();
		return ec;
	}
	/**
	 * Returns the approved amount of the first detail row matching project, request state and
	 * detail type; no row or a NULL amount gives 0. There is no ORDER BY, so if several rows
	 * match, the database decides which one is read. cuposYdesembolsos calls it with state "G" for
	 * each credit type.
	 */
	private BigDecimal getAprobado(Connection co, int codProyecto, String tipo, String estado) throws SQLException {
		BigDecimal resultado = new BigDecimal(0.0);
		String consulta = "select dets_arpobado from solicitud, detsolicitud where sol_pro_codigo = ? and sol_estado = ? and dets_pro_codigo = sol_pro_codigo and dets_sol_codigo = sol_codigo and dets_tipo = ?";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ps.setString(2, estado);
		ps.setString(3, tipo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getBigDecimal(1);
			if (resultado == null) resultado = new BigDecimal(0.0);
		}
		rs.close();
		ps.close();
		return resultado;
	}

	/**
	 * Reads the first construction-credit row in CODDSM order and copies its next liquidation
	 * date, days overdue, rating code and rating date into a new DTO. With no row the strings are
	 * empty and the days are 0.
	 */
	private PrestamoDTO getPrimerConstructor(Connection co, int codProyecto, String tipo ) throws SQLException {
		PrestamoDTO primePrestamo = new PrestamoDTO();
		String consulta = "SELECT FEPROLIQ , DIAS , SITDEUOB, FESITOB FROM DUGDCON1 WHERE CODMPC=? AND TIPCRED =? ORDER BY CODDSM";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ps.setString(2, tipo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			primePrestamo.setFechaProxLiquidacion(rs.getString(1));
			primePrestamo.setDiasMora(rs.getInt(2));
			primePrestamo.setCalCartera2(rs.getString(3));
			primePrestamo.setFechaSituacionObjetiva(rs.getString(4));
		}
		else {
			primePrestamo.setFechaProxLiquidacion("");
			primePrestamo.setDiasMora(0);
			primePrestamo.setCalCartera2("");
			primePrestamo.setFechaSituacionObjetiva("");
		}
		rs.close();
		ps.close();
		return primePrestamo;
	}
	
	/**
	 * Uses the same join as getAprobado but returns the request's final date, or null when nothing
	 * matches.
	 */
	private Date getFechaAprobado(Connection co, int codProyecto, String tipo, String estado) throws SQLException {
		Date resultado = null;
		String consulta = "select sol_fecfinal from solicitud, detsolicitud where sol_pro_codigo = ? and sol_estado = ? and dets_pro_codigo = sol_pro_codigo and dets_sol_codigo = sol_codigo and dets_tipo = ?";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ps.setString(2, estado);
		ps.setString(3, tipo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getDate(1);
		}
		rs.close();
		ps.close();
		return resultado;
	}
	/**
	 * Adds the authorized amounts of requests in state 'A' for the project; the NULL from an empty
	 * SUM becomes 0.
	 */
	private BigDecimal getAprobadoDesembolso(Connection co, int codProyecto) throws SQLException {
		BigDecimal resultado = new BigDecimal(0.0);
		String consulta = "select sum(SOLD_AUTORIZADO) from soldesem where SOLD_ESTADO = 'A' and SOLD_PRO_CODIGO = ?";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getBigDecimal(1);
			if (resultado == null) resultado = new BigDecimal(0.0);
		}
		rs.close();
		ps.close();
		return resultado;
	}
	/**
	 * Returns the newest modification (highest MOD_CODIGO) for the project, detail type and
	 * increment flag, or null if there is none. The project and type appear in both the outer
	 * query and the subquery, which is why they are bound twice. Slot 0 holds MOD_VALANTIGUO, slot
	 * 2 holds MOD_MODIFICACION and slot 1 holds the MOD_VIGENCIANUE date; the other selected
	 * columns are not stored.
	 */
	private Object[] getAmpliacionCupo(Connection co, int codProyecto, String tipo, String inc) throws SQLException {
		Object[] resultado = new Object[3];
		String consulta = 
			"SELECT "+ 
			" MOD_VALANTIGUO, "+ 
			" MOD_MODIFICACION, "+
			" MOD_INCREMENTO, "+
			" MOD_VIGENCIAANT, "+ 
			" MOD_VIGENCIANUE "+
			"FROM MODSOLICITUD "+ 
			"WHERE MOD_PRO_CODIGO= ? "+
			"AND MOD_CODIGO=(select max(MOD_CODIGO)from MODSOLICITUD where MOD_PRO_CODIGO= ? and  MOD_DETS_TIPO=? and MOD_INCREMENTO=?) "+
			"AND MOD_DETS_TIPO=?";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ps.setInt(2, codProyecto);
		ps.setString(3, tipo);
		ps.setString(4, inc);
		ps.setString(5, tipo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()){
			resultado[0] = rs.getBigDecimal(1);
			resultado[2] = rs.getBigDecimal(2);
			resultado[1] = rs.getDate(5);
		}else{
			resultado = null;
		}
		rs.close();
		ps.close();
		return resultado;
	}
	/**
	 * For a project and a yyyy-mm-dd date string, returns the project's progress plus data from
	 * the latest visit on or before that date; the ORDER BY puts the newest visit first. The outer
	 * joins still return the project row when no visit qualifies, and the result is null only when
	 * the project does not exist. A string in another format makes to_date fail, and the
	 * SQLException goes to the caller.
	 */
	private Object[] getAvenceyFecha(Connection co, int codProyecto, String fecha) throws SQLException {
		Object[] resultado = new Object[3];
		String consulta = 
			"SELECT pro_x100avaobrini, vis_avanceobra ,vis_fecreal, VIS_TIEESTTERMI,pro_x100avaobra "+
			"FROM proyecto, visita "+
			"where pro_codigo = ? "+
			"and vis_pro_codigo(+) = pro_codigo "+
			"and vis_fecreal(+) <= to_date(?,'yyyy-mm-dd') "+
			"order by vis_fecreal desc";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, codProyecto);
		ps.setString(2, fecha);
		ResultSet rs = ps.executeQuery();
		if (rs.next()){
			// Slot 0 adds the initial and current project progress, with nulls treated as 0, so 10
			// plus 35 gives 45. Slot 1 is the visit date, null without a visit. Slot 2 is
			// VIS_TIEESTTERMI, where getInt turns NULL into 0.
			resultado[0] = rs.getBigDecimal(1);
			if (resultado[0] == null) resultado[0] = new BigDecimal(0.0);
			if(rs.getBigDecimal(5)!=null)
			resultado[0] = ((BigDecimal)resultado[0]).add(rs.getBigDecimal(5));
			resultado[1] = rs.getDate(3);
			resultado[2] = new Integer(rs.getInt("VIS_TIEESTTERMI"));
		}else{
			resultado = null;
		}
		rs.close();
		ps.close();
		return resultado;
	}
	/**
	 * NVL wraps the whole sum, so if any of the three values is NULL the sum is NULL and the
	 * result is 0: 100, NULL and 50 give 0, not 150. A missing project row also returns 0.
	 */
	private BigDecimal getTotalFuentePago(Connection co, int proyecto) throws SQLException {
		BigDecimal resultado = new BigDecimal(0.0);
		String consulta = "SELECT NVL(PRO_VALCUPVEN + PRO_VALGIROTR + PRO_VALABODIR,0) FROM PROYECTO WHERE PRO_CODIGO = ?";
		PreparedStatement ps = co.prepareStatement(consulta);
		ps.setInt(1, proyecto);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getBigDecimal(1);
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	
	/**
	 * Builds the guarantee section: budget figures from the project, the principal guarantee with
	 * its debt ratio, then a second table of further guarantees and totals. Exceptions from
	 * lookups outside the inner try, and from the third list's lookups, reach run.
	 */
	private void informacionGarantia( Connection co, int proyecto, Document salida, Font encabezado, Font dato, Font titulo ) throws MQException, ErrorAltamiraException, ErrorTransaccionException, Exception {
		PdfPTable tabla = null;
		PdfPCell celda = null;
		ProyectoDTO pro = null;

		DecimalFormat dinero = new DecimalFormat("$ #,##0");
		DecimalFormat area = new DecimalFormat("#,##0.00");
		DecimalFormat porcentaje = new DecimalFormat("##0.00");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		GarantiaDTO gar = null;
		// Project budget values come from ProyectoDAO through the ConexionBD holder.
		pro = ProyectoDAO.BuscarProyecto(conn, proyecto);
		tabla = new PdfPTable(4);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		tabla.setWidthPercentage(100);
		celda = new PdfPCell(new Phrase("GARANTIA", titulo));
		celda.setColspan(4);
		celda.setHorizontalAlignment(Element.ALIGN_CENTER);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("PRESUPUESTO APROBADO", encabezado));
		celda.setColspan(4);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Costo Lote:", encabezado));
		tabla.addCell(celda);
		// Each budget pair fills two of the four columns, so two pairs make one row.
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_costlotepresu()), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Costo Indirecto:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_costindirpresu()), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Costo Directo:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_costdirpresu()), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Costo Total con lote:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(pro.getPro_costtotproypresu()), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Area construida:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(area.format(pro.getPro_areagencons()), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		// Two empty cells complete the row begun by the area pair.
		celda = new PdfPCell(new Paragraph("", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("GARANTIA PRINCIPAL DEL PROYECTO", encabezado));
		celda.setColspan(4);
		tabla.addCell(celda);
		try {
			// When no principal guarantee is found, the rows below are skipped, the table keeps
			// only its headings and the other guarantees are left out.
			gar = GarantiaDAO.buscarGarantiaPrincipal(conn, proyecto, 1);
			if (gar == null)
				throw new DatosNoEncontradosException();
			celda = new PdfPCell(new Paragraph("No Garantia Altamira:", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph(gar.getNumeroGarantia(), dato));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("Matricula Inmobiliaria:", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph(gar.getNumeroMatricula(), dato));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("Avaluo lote:", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph(dinero.format(gar.getAvaluoLote()), dato));
			celda = formatCellRight(celda);
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("Costos directos ejecutados:", encabezado));
			tabla.addCell(celda);
			// The last visit decides both the executed direct-cost cell and whether a progress
			// percentage appears; without a visit both cells show zero.
			VisitaDTO vis = new VisitaDTO();
			vis = VisitaFC.buscarUltimoAvance(conn, proyecto);

			if (vis != null)
				celda = new PdfPCell(new Paragraph(dinero.format(vis.getCostosDirectosAcumulados()), dato));
			else
				celda = new PdfPCell(new Paragraph("$ 0", dato));
			celda = formatCellRight(celda);
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("Importe garantia:", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph(dinero.format(gar.getImporteGarantia()), dato));

			celda = formatCellRight(celda);
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("% Avance de obra:", encabezado));
			tabla.addCell(celda);
			// When a visit exists, the percentage printed is the project's own current plus
			// initial progress, so 30.5 plus 10 prints 40.50%; it is not a value taken from the
			// visit.
			if (vis != null)
				celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(pro.getPro_x100avaobra() + pro.getPro_x100avaobrini()))).append("%").toString(),
						dato));
			else
				celda = new PdfPCell(new Paragraph("0 %", dato));
			celda = formatCellRight(celda);
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("Perito:", encabezado));
			tabla.addCell(celda);
			PeritoDTO perito = null;
			// The appraiser code is parsed as an int. A non-numeric code throws
			// NumberFormatException, which the DatosNoEncontradosException catch does not handle,
			// so it goes up to run.
			if(gar.getCodigoPerito()!= null){
				perito = PeritoDAO.buscarPerito(conn, Integer.parseInt(gar.getCodigoPerito()));
				celda = new PdfPCell(new Paragraph(perito.getNombre(), dato));
			}else				
				celda = new PdfPCell(new Paragraph("", dato));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("Fecha de Avaluo:", encabezado));
			
			tabla.addCell(celda);
			// The appraisal date must be set, since SimpleDateFormat cannot format null.
			celda = new PdfPCell(new Paragraph(sdf.format(gar.getFechaAvaluo()), dato));

			tabla.addCell(celda);

			celda = new PdfPCell(new Paragraph("Relacion Deuda Garantia:", encabezado));
			tabla.addCell(celda);
			// Ratio of total loan balance to guarantee amount, as a percentage, guarded against a
			// zero amount. It rounds down at scale 3: 388 over 1000 gives 0.388, shown as 38.80%.
			// It relies on informacionEstadoCuenta having set that field for this project.
			if(gar.getImporteGarantia().doubleValue()!=0)
			celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(totalSaldoPrestamos.setScale(3, BigDecimal.ROUND_DOWN).divide(gar.getImporteGarantia(), BigDecimal.ROUND_DOWN).multiply(new BigDecimal("100")))))
					.append("%").toString(), dato));
			else		
			celda = new PdfPCell(new Paragraph("0 %", dato));
			celda = formatCellRight(celda);
			tabla.addCell(celda);
			// Two empty cells complete the last row of four.
			celda = new PdfPCell(new Paragraph("", encabezado));
			tabla.addCell(celda);
			celda = new PdfPCell(new Paragraph("", dato));
			tabla.addCell(celda);
		} catch (DatosNoEncontradosException e) {
			salida.add(tabla);
			salida.add(new Paragraph(" "));
			return;
		}
		// The principal table goes in without a spacer, so the additional-guarantees table follows
		// directly under it.
		salida.add(tabla);
		// Five columns: project, guarantee code, registration, amount and appraisal date.
		tabla = new PdfPTable(5);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Paragraph("OTRAS GARANTIAS", encabezado));
		celda.setColspan(5);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Codigo Proyecto", encabezado));
		tabla.addCell(celda);
		
		celda = new PdfPCell(new Paragraph("Codigo Garantia", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Matricula Inmobiliaria", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Importe", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Avaluo", encabezado));
		tabla.addCell(celda);
		

		// Three lists are walked in turn, all keyed by the principal guarantee number, and each
		// entry is looked up through GarantiaMQFC with the factory connection. In this first list,
		// a failed buscarGarantia falls back to buscarGarantiaPrincipal; if that fails too, the
		// exception leaves the method.
		Collection garantias = ConsultaGarantiaFC.listarOGarantia(conn, proyecto, gar.getNumeroGarantia());
		// Running total of the amounts carried by the list entries themselves (gar2.getImporte),
		// not of the looked-up importe shown in the table. Entries of 200 and 300 give 500.
		long totalAdicional = 0;
		if (garantias != null) {
			Iterator it = garantias.iterator();
			ConsultaGarantiaDTO gar2 = null;
			com.lorvarel.mq.dto.GarantiaDTO garantiaO = null;
			while (it.hasNext()) {
				gar2 = (ConsultaGarantiaDTO) it.next();
				garantiaO = new com.lorvarel.mq.dto.GarantiaDTO();
				garantiaO.setNumero(gar2.getNumeroAltamira());
				try {
					garantiaO = GarantiaMQFC.buscarGarantia(garantiaO, co);
				} catch (Exception e) {
					garantiaO = GarantiaMQFC.buscarGarantiaPrincipal(garantiaO, co);
				}
				celda = new PdfPCell(new Paragraph(new StringBuffer().append(gar2.getCodigoProyecto()).toString(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(new StringBuffer().append(garantiaO.getCodigo()).toString(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(garantiaO.getMatricula(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(dinero.format(garantiaO.getImporte()), dato));
				celda = formatCellRight(celda);
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(garantiaO.getFechaAvaluo(), dato));
				tabla.addCell(celda);
				totalAdicional = totalAdicional + gar2.getImporte();
			}
		}
		// In the associated list every lookup and its cells sit inside a try with an empty catch.
		// A failed lookup drops that guarantee and its amount from the table and the total, with
		// no log entry.
		garantias = ConsultaGarantiaFC.listarOGarantiaAsociada(conn, proyecto, gar.getNumeroGarantia());
		if (garantias != null) {
			Iterator it = garantias.iterator();
			ConsultaGarantiaDTO gar2 = null;
			com.lorvarel.mq.dto.GarantiaDTO garantiaO = null;
			while (it.hasNext()) {
				gar2 = (ConsultaGarantiaDTO) it.next();
				garantiaO = new com.lorvarel.mq.dto.GarantiaDTO();
				garantiaO.setNumero(gar2.getNumeroAltamira());
				try {
					garantiaO = GarantiaMQFC.buscarGarantiaPrincipal(garantiaO, co);
					celda = new PdfPCell(new Paragraph(new StringBuffer().append(gar2.getCodigoProyecto()).toString(), dato));
					tabla.addCell(celda);
					celda = new PdfPCell(new Paragraph(new StringBuffer().append(garantiaO.getCodigo()).toString(), dato));
					tabla.addCell(celda);
					celda = new PdfPCell(new Paragraph(garantiaO.getMatricula(), dato));
					tabla.addCell(celda);
					celda = new PdfPCell(new Paragraph(dinero.format(garantiaO.getImporte()), dato));
					celda = formatCellRight(celda);
					tabla.addCell(celda);
					celda = new PdfPCell(new Paragraph(garantiaO.getFechaAvaluo(), dato));
					tabla.addCell(celda);
					totalAdicional = totalAdicional + gar2.getImporte();
				} catch (Exception e) {
				}
			}
		}

		// The principal-guarantee list has no try, so any lookup failure here ends the section and
		// goes up to run.
		garantias = ConsultaGarantiaFC.listarOGarantiaPrincipales(conn, proyecto, gar.getNumeroGarantia());

		if (garantias != null) {
			Iterator it = garantias.iterator();
			ConsultaGarantiaDTO gar2 = null;
			com.lorvarel.mq.dto.GarantiaDTO garantiaO = null;
			while (it.hasNext()) {
				gar2 = (ConsultaGarantiaDTO) it.next();
				garantiaO = new com.lorvarel.mq.dto.GarantiaDTO();
				garantiaO.setNumero(gar2.getNumeroAltamira());
				garantiaO = GarantiaMQFC.buscarGarantiaPrincipal(garantiaO, co);

				celda = new PdfPCell(new Paragraph(new StringBuffer().append(gar2.getCodigoProyecto()).toString(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(new StringBuffer().append(garantiaO.getCodigo()).toString(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(garantiaO.getMatricula(), dato));
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(dinero.format(garantiaO.getImporte()), dato));
				celda = formatCellRight(celda);
				tabla.addCell(celda);
				celda = new PdfPCell(new Paragraph(garantiaO.getFechaAvaluo(), dato));
				tabla.addCell(celda);

				totalAdicional = totalAdicional + gar2.getImporte();
			}
		}
		// Each summary row is a label spanning two columns, a value and two empty cells, giving
		// the five cells the table needs.
		celda = new PdfPCell(new Paragraph("Valor Garantias Adicionales:", encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(dinero.format(totalAdicional), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Total Garantias Proyecto:", encabezado));
		celda.setColspan(2);
		tabla.addCell(celda);
		// The project total is the principal importe plus the additional total. new
		// BigDecimal(long) converts exactly, so 1,000 plus 500 prints as $ 1,500.
		celda = new PdfPCell(new Paragraph(dinero.format(gar.getImporteGarantia().add(new BigDecimal(totalAdicional))), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		salida.add(tabla);
		salida.add(new Paragraph(" "));
	}

	/**
	 * Writes the quota and disbursement summary for the three credit types, then a 13-column table
	 * with one row per loan linked to the project. Each loan is looked up through DesembolsoDAO
	 * and PrestamoDAO on the factory connection. Most failures become empty cells, while
	 * getAprobado, getFechaAprobado, getAmpliacionCupo and getAvenceyFecha let SQLException reach
	 * run.
	 */
	private void cuposYdesembolsos(Connection co, int proyecto, int sucursal, Document salida, Font encabezado, Font dato, Font titulo, Font encabezadoPequeno, Font pequeno, Log log)
			throws DocumentException, SQLException {
		PdfPTable tabla = null;
		PdfPCell celda = null;
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
		// This 24-hour format is used only for the timestamp; a date-only format replaces it
		// before any other date is printed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DecimalFormat df = new DecimalFormat("$ #,##0");
		// Two integer digits are forced, so 5 prints as 05.00 and 123.456 as 123.46.
		DecimalFormat porcentaje = new DecimalFormat("#00.00");
		// Number of the construction loan found below; detail rows whose loan number equals it are
		// labelled as the first construction disbursement. It stays empty if that lookup fails.
		String preConstructor="";
		//acumulado
		BigDecimal acumulado=new BigDecimal(0.0);
		//acumulado
		BigDecimal acumulado2=new BigDecimal(0.0);
		// Holds the progress sum read for the current detail row. If that read fails, the previous
		// row's value stays here and enters the points calculation.
		BigDecimal  avanceDesAcumulado=new BigDecimal(0.0);
		Object[] obj;

		// Four columns, two label/value pairs per row, as in the project header.
		tabla = new PdfPTable(4);
		tabla.setWidthPercentage(100);
		celda = new PdfPCell(new Paragraph("CUPOS Y DESEMBOLSOS", titulo));
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda.setColspan(4);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha - hora:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(sdf.format(c.getTime()), dato));
		tabla.addCell(celda);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		celda = new PdfPCell(new Paragraph("Sucursal:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(sucursal).toString(), dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha ultima visita obra:", encabezado));
		
		tabla.addCell(celda);
		VisitaDTO vis = new VisitaDTO();
		try {
			// The last visit supplies the date shown here; a failure is logged and the cell is
			// left empty.
			vis = VisitaFC.buscarUltimoAvance(conn, proyecto);
			if (vis != null)
				celda = new PdfPCell(new Paragraph(new StringBuffer().append(vis.getFechaRealVisita()).toString(), dato));
			else
				celda = new PdfPCell(new Paragraph("", dato));
		} catch (Exception e1) {
			log.excepcion(e1);
			celda = new PdfPCell(new Paragraph("", dato));
		}
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Codigo Proyecto:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(proyecto).toString(), dato));
		tabla.addCell(celda);
		
		// One DesembolsoDTO is reused for the three credit types by changing its type before each
		// lookup. For each type, the disbursement gives a loan number, which PrestamoDAO then
		// loads. A failure is logged and the loan is set to null, so its cells print empty.
		DesembolsoDTO des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('L');
		PrestamoDTO preLote = null;
		try {
			des = DesembolsoDAO.getPrestamo(co, des);
			preLote = new PrestamoDTO();
			preLote.setNumero(des.getPrestamo());
			preLote = PrestamoDAO.getPrestamo(co, preLote);
		} catch (Exception e) {
			log.excepcion(e);
			preLote = null;
		}

		celda = new PdfPCell(new Paragraph("Cupo Lote:", encabezado));
		tabla.addCell(celda);
		// Approved quota for type L in state "G", from getAprobado; a SQL error here is not
		// caught.
		celda = new PdfPCell(new Paragraph(df.format(getAprobado(co, proyecto, "L", "G")), dato));

		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vencimiento final credito lote:", encabezado));
		tabla.addCell(celda);
		if (preLote != null)
			celda = new PdfPCell(new Paragraph(preLote.getFechaVencimiento(), dato));
		else
			celda = new PdfPCell(new Paragraph(""));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga Credito Lote:", encabezado));
		tabla.addCell(celda);
		if (preLote != null) {
			try {
				// buscarProrrogas fills the extension dates, and only the first is shown for the
				// lote credit; a failure leaves the cell empty.
				preLote = PrestamoDAO.buscarProrrogas(co, preLote);
				celda = new PdfPCell(new Paragraph(preLote.getProrrogas()[0], dato));
			} catch (Exception e) {
				log.excepcion(e);
				celda = new PdfPCell(new Paragraph("", dato));
			}
		} else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		// Same lookup for type P.
		des.setTipo('P');
		PrestamoDTO prePreope = null;
		try {
			des = DesembolsoDAO.getPrestamo(co, des);
			prePreope = new PrestamoDTO();
			prePreope.setNumero(des.getPrestamo());
			prePreope = PrestamoDAO.getPrestamo(co, prePreope);
		} catch (Exception e) {
			log.excepcion(e);
			prePreope = null;
		}

		celda = new PdfPCell(new Paragraph("Fecha Prorroga Credito Preoperativo:", encabezado));
		tabla.addCell(celda);
		if (prePreope != null) {
			try {
				prePreope = PrestamoDAO.buscarProrrogas(co, prePreope);
				celda = new PdfPCell(new Paragraph(prePreope.getProrrogas()[0], dato));
			} catch (Exception e) {
				log.excepcion(e);
				celda = new PdfPCell(new Paragraph("", dato));
			}
		} else
			celda = new PdfPCell(new Paragraph("", dato));
		
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Cupo Preoperativo:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(getAprobado(co, proyecto, "P", "G")), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vencimiento final Preoperativo:", encabezado));
		tabla.addCell(celda);
		if (prePreope != null)
		celda = new PdfPCell(new Paragraph(prePreope.getFechaVencimiento(), dato));
		else
			celda = new PdfPCell(new Paragraph(""));
		tabla.addCell(celda);
		// Same lookup for type C; on success the loan number is kept in preConstructor.
		des.setTipo('C');
		PrestamoDTO preCons = null;
		try {
			des = DesembolsoDAO.getPrestamo(co, des);
			preCons = new PrestamoDTO();
			preCons.setNumero(des.getPrestamo());
			preCons = PrestamoDAO.getPrestamo(co, preCons);
			preConstructor= preCons.getNumero();
		} catch (Exception e) {
			log.excepcion(e);
			preCons = null;
		}
		celda = new PdfPCell(new Paragraph("Cupo Construccion:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(getAprobado(co, proyecto, "C", "G")), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Aprobacion Cupo Construccion:", encabezado));
		tabla.addCell(celda);
		// A null date from getFechaAprobado leaves the cell empty.
		Date fechaAprobado = getFechaAprobado(co, proyecto, "C", "G");
		celda = new PdfPCell(new Paragraph(fechaAprobado == null ? "" : sdf.format(fechaAprobado), dato));
		tabla.addCell(celda);
		// Row fetched with flag "2" for the Ampliacion pair. The value shown is MOD_MODIFICACION
		// minus MOD_VALANTIGUO, so 1,500 minus 1,000 prints $ 500. A null in either makes the
		// subtraction throw, and the cell then shows 0.
		obj = getAmpliacionCupo(co, proyecto, "C", "2");
		celda = new PdfPCell(new Paragraph("Vr Amplicacion Cupo Construccion:", encabezado));
		tabla.addCell(celda);
		if (obj != null){
			BigDecimal bde;
			try{
				bde = ((BigDecimal)obj[2]).subtract((BigDecimal)obj[0]);
			}catch(Exception e){
				bde = new BigDecimal("0");
			}
			celda = new PdfPCell(new Paragraph(df.format(bde), dato));
		}
		else
			celda = new PdfPCell(new Paragraph("", dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Ampliacion Cupo Construccion:", encabezado));
		tabla.addCell(celda);
		// The date printed is the MOD_VIGENCIANUE value stored in slot 1.
		if (obj != null)
			celda = new PdfPCell(new Paragraph(sdf.format((Date)obj[1]), dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		
		// Row fetched with flag "1" for the Desistido pair. Here the difference is reversed, old
		// value minus modified value, so 1,000 and 800 print $ 200.
		obj = getAmpliacionCupo(co, proyecto, "C", "1");
		celda = new PdfPCell(new Paragraph("Vr Desistido Cupo Construccion:", encabezado));
		tabla.addCell(celda);
		if (obj != null){
			BigDecimal bde;
			try{
				bde = ((BigDecimal)obj[0]).subtract((BigDecimal)obj[2]);
			}catch(Exception e){
				bde = new BigDecimal("0");
			}
			celda = new PdfPCell(new Paragraph(df.format(bde), dato));
		}
		else
			celda = new PdfPCell(new Paragraph("", dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Desistimiento Cupo Construccion:", encabezado));
		tabla.addCell(celda);
		if (obj != null)
			celda = new PdfPCell(new Paragraph(sdf.format((Date)obj[1]), dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vto Final Credito Constructor:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
		celda = new PdfPCell(new Paragraph(preCons.getFechaVencimiento(), dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Proximo Vencimiento credito Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
		celda = new PdfPCell(new Paragraph(preCons.getFechaProxLiquidacion(), dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("No Prorrogas Credito Constructor:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(new StringBuffer().append(preCons.getNumeroProrrogas()).toString(), dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Tiempo Terminacion de Obra:", encabezado));
		tabla.addCell(celda);
		// When the repeated visit lookup finds a visit, the cell prints the estimated completion
		// time of the visit read earlier in this method (vis). An exception prints its message
		// instead.
		try {
			VisitaDTO visA = new VisitaDTO();
			visA = VisitaFC.buscarUltimoAvance(conn, proyecto);
			if (visA != null)
				celda = new PdfPCell(new Paragraph(new StringBuffer().append(vis.getTiempoEstimadoTerminacion()).toString(), dato));
			else
				celda = new PdfPCell(new Paragraph("", dato));
		} catch (Exception ex) {
			celda = new PdfPCell(new Paragraph(new StringBuffer().append(ex.getMessage()).toString(), dato));
		}
		tabla.addCell(celda);
		// The extension dates are reloaded for the construction loan; a failure sets preCons to
		// null, so all ten extension cells print empty.
		if (preCons != null) {
			try {
				preCons = PrestamoDAO.buscarProrrogas(co, preCons);
			} catch (Exception e) {
				log.excepcion(e);
				preCons = null;
			}
		}

		// The ten cells read indexes 0 to 9 of the extension array with no bounds check, so the
		// array returned by buscarProrrogas must hold at least ten entries.
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.1 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[0], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.2 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[1], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.3 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[2], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);


		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.4 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[3], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.5 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[4], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.6 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[5], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.7 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[6], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.8 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[7], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.9 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[8], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Fecha Prorroga No.10 Const:", encabezado));
		tabla.addCell(celda);
		if (preCons != null)
			celda = new PdfPCell(new Paragraph(preCons.getProrrogas()[9], dato));
		else
			celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);

		salida.add(tabla);
		salida.add(new Paragraph(" "));

		// Thirteen columns, matching the thirteen headings that follow.
		tabla = new PdfPTable(13);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Paragraph("No", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Tipo Desembolso", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("No Credito", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha Desembolso", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Tasa EA", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr.Desembolsado", encabezadoPequeno));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("F.Avance", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("%Avance", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Puntos Adicionales", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Total Vr. Desembolso", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("%Acumulado Desembolsos", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Tiempo Terminacion", encabezadoPequeno));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("F.Cancelacion", encabezadoPequeno));
		tabla.addCell(celda);
		// getCuentaVinculados sets how many loans are linked to the project; if it fails, no
		// detail rows are written and only the headings remain.
		PrestamoDTO pre = new PrestamoDTO();
		pre.setCodigoProyecto(proyecto);
		try{
			pre = PrestamoDAO.getCuentaVinculados(co, pre);
		}catch(Exception e){
			log.excepcion(e);
			pre = null;
		}
		PrestamoDTO pre2=null;
	    if(pre!=null){
			// Indexes run from 1 to the linked count, and each is loaded by getPrestamoPuntual and
			// then getPrestamo. A failed index is logged and skipped, but the No column prints i,
			// so the numbering shows a gap, such as 1, 2, 4.
			for (int i = 1; i <= pre.getPrestamosVinculados(); i++) {
				try{
					pre.setIndicePuntual(i);
					pre2 = new PrestamoDTO();
					pre2 = PrestamoDAO.getPrestamoPuntual(co, pre);
					pre2 = PrestamoDAO.getPrestamo(co, pre2);
				}catch(Exception e){
					log.excepcion(e);
					pre2 = null;
				}

				if (pre2 != null) {
					celda = new PdfPCell(new Phrase(new StringBuffer().append(i).toString(), pequeno));
					tabla.addCell(celda);
					// Types L and P get fixed labels. Every other type is treated as construction
					// and split into first and subsequent disbursement by comparing the loan
					// number with preConstructor.
					if (pre2.getTipoCredito() == 'L')
						celda = new PdfPCell(new Phrase("Lote", pequeno));
					else if (pre2.getTipoCredito() == 'P')
						celda = new PdfPCell(new Phrase("Preoperativo", pequeno));
					else {
						
						if (preConstructor!=null && preConstructor.equals(pre2.getNumero()))
							celda = new PdfPCell(new Phrase("Primer Des. Constructor", pequeno));
						else
						celda = new PdfPCell(new Phrase("Subsi. Des. Cosntructor", pequeno));
					}
					
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(pre2.getNumero(), pequeno));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(pre2.getFechaFormalizacion(), pequeno));
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(new StringBuffer(String.valueOf(porcentaje.format(pre2.getTasaEA()))).append("%").toString(), pequeno));
					celda = formatCellRight(celda);
					tabla.addCell(celda);
					celda = new PdfPCell(new Phrase(df.format(pre2.getImporteConcedido()), pequeno));
					celda = formatCellRight(celda);
					tabla.addCell(celda);
	                // Visit data up to the loan's formalization date supplies the progress-date
	                // column here and the completion-time column later in the row.
	                obj = getAvenceyFecha(co, proyecto, pre2.getFechaFormalizacion());
					if (obj != null) {
						if (obj[1] != null)
							celda = new PdfPCell(new Phrase(sdf.format(obj[1]), pequeno));
						else
							celda = new PdfPCell(new Phrase(""));
						tabla.addCell(celda);
					} else {
						
						celda = new PdfPCell(new Phrase( "",pequeno));
						tabla.addCell(celda);						
						}
					// % Avance
					try {
						// Cumulative progress up to the formalization date comes from VisitaFC; a
						// failure prints 0 % but leaves avanceDesAcumulado unchanged.
						avanceDesAcumulado=new BigDecimal(VisitaFC.sumatoriaAvancexFecha(conn, proyecto, pre2.getFechaFormalizacion()));
						celda = new PdfPCell(new Phrase(new StringBuffer(String.valueOf(porcentaje.format(avanceDesAcumulado))).append("%").toString(), pequeno));
						celda = formatCellRight(celda);
						tabla.addCell(celda);
					} catch (Exception e) {
					celda = new PdfPCell(new Phrase("0 %", pequeno));
					celda = formatCellRight(celda);
					tabla.addCell(celda);
					}
					
					// Extra points apply only to construction loans. The running amount is divided
					// by the approved C quota with rounding mode 2 (ceiling), keeping the
					// dividend's scale, then multiplied by 100 and reduced by the progress. With
					// two-decimal amounts, 300.00 over 1000.00 gives 0.30, that is 30.00, and a
					// progress of 25 leaves 5.00 points. An approved quota of 0 throws
					// ArithmeticException, which is not caught here.
					if (pre2.getTipoCredito() == 'C') {
						acumulado2 = acumulado2.add(pre2.getImporteConcedido());
						BigDecimal punto = acumulado2.divide(getAprobado(co, proyecto, "C", "G"),2);
						punto = punto.multiply(new BigDecimal(100));
						punto=punto.subtract(avanceDesAcumulado);
						// Negative points print as 0.
						if(punto.compareTo(new BigDecimal("0"))>=0)
						celda = new PdfPCell(new Phrase(porcentaje.format(punto), pequeno));
						else							
						celda = new PdfPCell(new Phrase("0", pequeno));	
					celda = formatCellRight(celda);
						tabla.addCell(celda);
					} else {
						celda = new PdfPCell(new Phrase(new StringBuffer(String.valueOf(porcentaje.format(0))).append(" %").toString(), pequeno));
						celda = formatCellRight(celda);
						tabla.addCell(celda);						
					}
					// Running construction total; other credit types leave the cell empty.
					if (pre2.getTipoCredito() == 'C') {
						acumulado = acumulado.add(pre2.getImporteConcedido());
						celda = new PdfPCell(new Phrase(df.format(acumulado), pequeno));
						celda = formatCellRight(celda);
					} else {
						celda = new PdfPCell(new Phrase("", pequeno));
					}
					
					tabla.addCell(celda);
					//% Acumulado
					detalleSolicitudDTO deso=new detalleSolicitudDTO();
					// Percentage of the construction request already disbursed: the running total
					// times 100, divided by the approved value and ceiling-rounded at the
					// product's scale, so 450 of 1,000 gives 45.00%. A missing request sets the
					// approved value to 0, the division throws, and the cell shows the exception
					// message. saldoTotal is overwritten here as a side effect.
					if (pre2.getTipoCredito() == 'C') {
						try {
							deso=detalleSolicitudFC.validarSolicitudTipo(conn, proyecto, new StringBuffer().append(pre2.getTipoCredito()).toString());
							saldoTotal=deso!=null?deso.getValorAprobado():new BigDecimal("0");
							celda = new PdfPCell(new Phrase(new StringBuffer().append(porcentaje.format(acumulado.multiply(new BigDecimal(100)).divide(saldoTotal,2))).append("%").toString(),pequeno));
							celda = formatCellRight(celda);
						} catch (Exception e) {
							saldoTotal=new BigDecimal(0.0); 
							celda = new PdfPCell(new Paragraph(e.getMessage(),dato));
							celda = formatCellRight(celda);
						}
					} else  {
						celda = new PdfPCell(new Paragraph("0%",dato));
						celda = formatCellRight(celda);
					}
					tabla.addCell(celda);
					
					//fin en dias
					if (obj != null) {
						if (obj[2] != null)
							celda = new PdfPCell(new Phrase(new StringBuffer().append((Integer)obj[2]).toString(), pequeno));
						else
							celda = new PdfPCell(new Phrase("", pequeno));
					} else {
						celda = new PdfPCell(new Phrase("", pequeno));
					}

					tabla.addCell(celda);
					// A loan in state '1' shows its state date; any other state prints Activo.
					if (pre2.getEstado() == '1') {
						celda = new PdfPCell(new Phrase(pre2.getFechaEstado(), pequeno));
					} else
						celda = new PdfPCell(new Phrase("Activo", pequeno));
					tabla.addCell(celda);
				}
			}				
        }

		// The detail table is added even when it holds only headings.
		salida.add(tabla);
		salida.add(new Paragraph(" "));
	}
	/*
	 Imprime la informacion de ventas de un proyecto
	 codProyecto = Codigo del proyecto a procesar
	 salida = Documento donde se imprimira la informacion
	 encabezado = Fuente para los titulos
	 dato = Fuente normal
	 titulo = Fuente para el asunto principal
	 */
	private void informacionVentas(Connection co, int codProyecto, Document salida, Font encabezado, Font dato, Font titulo, ConexionMQ mq1, Log log)
			throws DocumentException, SQLException, DatosNoEncontradosException {
		// Writes the sales section: header facts, a table of released and unreleased sales by sale
		// mode, and a financing table by credit status, then ends the page. Most figures come from
		// InformeVentasDAO through the ConexionBD holder; the disbursement lookup uses the factory
		// connection.
		PdfPTable tabla = null;
		PdfPCell celda = null;
		DecimalFormat df = new DecimalFormat("$ #,##0");
		DecimalFormat porcentaje = new DecimalFormat("##0.00");
		tabla = new PdfPTable(4);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Paragraph("INFORMACIoN VENTAS", titulo));
	
		celda.setColspan(4);
		tabla.addCell(celda);
		
		// A missing project throws DatosNoEncontradosException up to run, which stops the
		// remaining projects.
		ProyectoDTO proyecto = ProyectoDAO.BuscarProyecto(conn, codProyecto);
		if(proyecto==null)
		throw new DatosNoEncontradosException();
	
		
		try {
			// Called before any sales figure is read, so anything it writes through the MQ session
			// is visible to the reads below. A failure is only logged, and the report uses the
			// stored data.
			InformeVentasFC.actualizarInmuebleHost(conn, co, proyecto.getPro_codigo(), new BigDecimal("0"), "admin", mq1);
		}catch (Exception e) {
			log.excepcion(e);
		}
	
		// The latest sales report supplies the report date; when there is none, the cell says so.
		InformeVentasDTO informeVentas = InformeVentasDAO.buscarUltimoInformeVentas(conn, codProyecto);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		celda = new PdfPCell(new Paragraph("Fecha Inicio Ventas:", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(proyecto.getPro_feciniven() == null ? "" : sdf.format(proyecto.getPro_feciniven()),
				dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Fecha informe Ventas:", encabezado));
		tabla.addCell(celda);
		if (informeVentas != null)
			celda = new PdfPCell(new Paragraph(informeVentas.getFechaInforme() == null ? "" : sdf.format(informeVentas.getFechaInforme()),
					dato));
		else
			celda = new PdfPCell(new Paragraph("No existen informes de ventas", dato));
		tabla.addCell(celda);
		
		//Ventas del primer desembolso
		 celda = new PdfPCell(new Paragraph("%Ventas primer desembolso", encabezado));
			tabla.addCell(celda);
			try {
				
				// The construction loan's formalization date is used when it is exactly ten
				// characters, the yyyy-MM-dd length; otherwise today's date comes from
				// java.sql.Date.toString, which has the same form. Slot 2 of the result is a ratio
				// shown times 100, so 0.425 prints 42.50%. Any failure, such as a missing
				// construction loan, prints the exception message.
				DesembolsoDTO des = new DesembolsoDTO();
		    	des.setCodigoProyecto(proyecto.getPro_codigo());
		    	des.setTipo('C');
		    	PrestamoDTO preC = null;
		    	des = DesembolsoDAO.getPrestamo(co, des);
				
				
				preC = new PrestamoDTO();
				preC.setNumero(des.getPrestamo());
				preC = PrestamoDAO.getPrestamo(co, preC);
			Object[]	ob = InformeVentasDAO.xventasComercial(conn, proyecto.getPro_codigo(), preC.getFechaFormalizacion().trim().length() == 10 ? preC.getFechaFormalizacion() : new java.sql.Date((new Date()).getTime()).toString());
			if (ob != null && (BigDecimal)ob[2]!= null)		                    
					celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(((BigDecimal)ob[2]).multiply(new BigDecimal("100")))))
		                            .append("%").toString(), dato));
				else
					celda = new PdfPCell(new Paragraph("0 %", dato));
				celda = formatCellRight(celda);
			} catch (Exception e) {
				celda = new PdfPCell(new Paragraph(new StringBuffer().append(e.getMessage()).toString(),dato));
			}
			tabla.addCell(celda);
			
	//	Ventas actuales		
			 celda = new PdfPCell(new Paragraph("%Ventas Actual", encabezado));
				tabla.addCell(celda);
				try {
					// Same ratio computed as of today.
					Object[] ob = InformeVentasDAO.xventasComercial(conn, proyecto.getPro_codigo(), new java.sql.Date((new Date()).getTime()).toString());
					if (ob != null && (BigDecimal)ob[2]!= null)		                    
						celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(((BigDecimal)ob[2]).multiply(new BigDecimal("100")))))
		                                .append("%").toString(), dato));
					else
						celda = new PdfPCell(new Paragraph("0 %", dato));
				} catch (Exception e) {
					celda = new PdfPCell(new Paragraph(new StringBuffer().append(e.getMessage()).toString(),dato));
				}
				celda = formatCellRight(celda);
				tabla.addCell(celda);
			// Two label cells are printed with empty values.
			celda = new PdfPCell(new Paragraph("Cant Creditos negados acumulados", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr. Creditos Negados Acumulados", encabezado));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);

		// A null collection total prints as $ 0.
		BigDecimal recaudoCuotaInicial = InformeVentasDAO.getRecaudoCuotasIniciales(conn, codProyecto);

		celda = new PdfPCell(new Paragraph("Recaudo Cuotas Iniciales", encabezado));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(recaudoCuotaInicial == null ? new BigDecimal(0.0) : recaudoCuotaInicial), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Fecha Limite Recaudo Lib. C. Comp.", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("", dato));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Cant. Lib. C. Compromisos Autorizadas", encabezado));

		tabla.addCell(celda);
		
	
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.getLiberacionesCCartaCAutorizada(conn, codProyecto)).toString(), dato));
		

		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Vr. Credito O. Entidad Lib. Comp. Aut", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(InformeVentasDAO.getValorCOtraECCartaCAutorizada(conn, codProyecto)), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Cant. Lib. C. Compromisos Recaudadas", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.getCantLibCCartaCRecaudadas(conn, codProyecto)).toString(), dato));

		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Vr. Credito O. Entidad Lib. Comp. Recaudadas", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(InformeVentasDAO.getValoLibCCartaCRecaudadas(conn, codProyecto)), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		salida.add(tabla);
		salida.add(new Paragraph(" "));

		// Seven columns. The rows pair the codes CO, CA and OE with the Contado, Canje and Otras
		// Entidades labels, once with filter "1,3" for the Liberados rows and once with "0" for
		// the Sin Liberar rows. In each pair, the first array gives the prorrata and commercial
		// values, and the second gives the number and value of paid prorratas.
		tabla = new PdfPTable(7);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Paragraph("", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr. Prorrata", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Cant. Mes Anterior", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Cant. Mes Actual", encabezado));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Vr. Comercial", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("No. Prorratas Pagadas", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr. Prorrata Pagas", encabezado));
		tabla.addCell(celda);
		BigDecimal[] duo1 = InformeVentasDAO.get_IV_ValorProrrata_ValorComercial(conn, codProyecto, "1,3", "CO");
		BigDecimal[] duo2 = InformeVentasDAO.get_IV_NumeroProrratas_ValorProrratas_Pagadas(conn, codProyecto, "1,3", "CO");
		celda = new PdfPCell(new Paragraph("Venta Contado Imuebles Liberados", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo1[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto,
				"1,3", "CO")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3",
				"CO")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(duo1[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo2[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo2[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] duo3 = InformeVentasDAO.get_IV_ValorProrrata_ValorComercial(conn, codProyecto, "1,3", "CA");
		BigDecimal[] duo4 = InformeVentasDAO.get_IV_NumeroProrratas_ValorProrratas_Pagadas(conn, codProyecto, "1,3", "CA");
		celda = new PdfPCell(new Paragraph("Venta Canje Inmuebles Liberados", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo3[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto,
				"1,3", "CA")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3",
				"CA")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo3[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo4[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo4[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] duo5 = InformeVentasDAO.get_IV_ValorProrrata_ValorComercial(conn, codProyecto, "1,3", "OE");
		BigDecimal[] duo6 = InformeVentasDAO.get_IV_NumeroProrratas_ValorProrratas_Pagadas(conn, codProyecto, "1,3", "OE");
		celda = new PdfPCell(new Paragraph("Venta Otras Entidades Inmuebles Liberados", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo5[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto,
				"1,3", "OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3",
				"OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo5[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo6[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo6[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Total Ventas Inmuebles Liberados", encabezado));
		tabla.addCell(celda);
		// The subtotal row adds the three rows' arrays element by element. The two count cells
		// call the DAO again for each mode rather than reusing the numbers printed above.
		celda = new PdfPCell(new Paragraph(df.format(duo1[0].add(duo3[0]).add(duo5[0])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(
				InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "1,3", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "1,3", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "1,3", "OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(
				InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3", "OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo1[1].add(duo3[1]).add(duo5[1])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo2[0].add(duo4[0]).add(duo6[0])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo2[1].add(duo4[1]).add(duo6[1])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		// The same three rows, with filter "0" for the unreleased properties.
		BigDecimal[] duo7 = InformeVentasDAO.get_IV_ValorProrrata_ValorComercial(conn, codProyecto, "0", "CO");
		BigDecimal[] duo8 = InformeVentasDAO.get_IV_NumeroProrratas_ValorProrratas_Pagadas(conn, codProyecto, "0", "CO");
		celda = new PdfPCell(new Paragraph("Venta Contado Inmuebles Sin Liberar", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo7[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0",
				"CO")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0",
				"CO")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(duo7[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo8[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo8[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] duo9 = InformeVentasDAO.get_IV_ValorProrrata_ValorComercial(conn, codProyecto, "0", "CA");
		BigDecimal[] duo10 = InformeVentasDAO.get_IV_NumeroProrratas_ValorProrratas_Pagadas(conn, codProyecto, "0", "CA");
		celda = new PdfPCell(new Paragraph("Venta Canje Inmuebles Sin Liberar", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo9[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0",
				"CA")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0",
				"CA")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(duo9[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo10[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo10[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] duo11 = InformeVentasDAO.get_IV_ValorProrrata_ValorComercial(conn, codProyecto, "0", "OE");
		BigDecimal[] duo12 = InformeVentasDAO.get_IV_NumeroProrratas_ValorProrratas_Pagadas(conn, codProyecto, "0", "OE");
		celda = new PdfPCell(new Paragraph("Venta Otras  Entidades Imuebles Sin Liberar", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo11[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0",
				"OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0",
				"OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(duo11[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo12[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo12[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Total Ventas Inmuebles Sin Liberar", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo7[0].add(duo9[0]).add(duo11[0])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(
				InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0", "OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(
				InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0", "OE")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(duo7[1].add(duo9[1]).add(duo11[1])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo8[0].add(duo10[0]).add(duo12[0])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo8[1].add(duo10[1]).add(duo12[1])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		salida.add(tabla);
		salida.add(new Paragraph(" "));

		// Second seven-column table. Each financed row passes a quoted status code, or null, with
		// CB, and the unsold row passes null with SV. Each array holds prorrata, commercial value,
		// credit value and a ratio printed times 100, so 0.7 shows as 70.00%.
		tabla = new PdfPTable(7);
		tabla.setWidthPercentage(100);
		tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
		celda = new PdfPCell(new Paragraph("", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr. Prorrata", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Cant. Mes Anterior", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Cant. Mes Actual", encabezado));
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph("Vr. Comercial", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("Vr. Credito", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph("%Financiacion", encabezado));
		tabla.addCell(celda);
		BigDecimal[] cuarteto1 = InformeVentasDAO.get_IV_ValorProrrataBBVA_ValorComercial(conn, codProyecto, "'0'", "CB");
		celda = new PdfPCell(new Paragraph("Ventas con BBVA Subrogaciones", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto1[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto,
				"'0'", "CB")).toString(), dato));

		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto,
				"'0'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);

		celda = new PdfPCell(new Paragraph(df.format(cuarteto1[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto1[2]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(cuarteto1[3].multiply(new BigDecimal("100")))))
				.append("%").toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] cuarteto2 = InformeVentasDAO.get_IV_ValorProrrataBBVA_ValorComercial(conn, codProyecto, "'8'", "CB");
		celda = new PdfPCell(new Paragraph("Ventas con BBVA Aprobado sin Subrogar", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto2[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto,
				"'8'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto,
				"'8'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto2[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto2[2]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(cuarteto2[3].multiply(new BigDecimal("100")))))
				.append("%").toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] cuarteto3 = InformeVentasDAO.get_IV_ValorProrrataBBVA_ValorComercial(conn, codProyecto, "'7'", "CB");
		celda = new PdfPCell(new Paragraph("Ventas con BBVA en Estudio", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto3[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto,
				"'7'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto,
				"'7'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto3[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto3[2]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(cuarteto3[3].multiply(new BigDecimal("100")))))
				.append("%").toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] cuarteto4 = InformeVentasDAO.get_IV_ValorProrrataBBVA_ValorComercial(conn, codProyecto, "'9'", "CB");
		celda = new PdfPCell(new Paragraph("Ventas con BBVA Negados", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto4[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto,
				"'9'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto,
				"'9'", "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto4[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto4[2]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(cuarteto4[3].multiply(new BigDecimal("100")))))
				.append("%").toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		BigDecimal[] cuarteto5 = InformeVentasDAO.get_IV_ValorProrrataBBVA_ValorComercial(conn, codProyecto, null, "CB");
		celda = new PdfPCell(new Paragraph("Ventas con BBVA Sin Radicar", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto5[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto,
				null, "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto,
				null, "CB")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto5[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto5[2]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(cuarteto5[3].multiply(new BigDecimal("100")))))
				.append("%").toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		// A spacer row spanning all seven columns separates the financed rows from the unsold row.
		celda = new PdfPCell(new Paragraph(" "));
		celda.setColspan(7);
		tabla.addCell(celda);
		BigDecimal[] cuarteto6 = InformeVentasDAO.get_IV_ValorProrrataBBVA_ValorComercial(conn, codProyecto, null, "SV");
		celda = new PdfPCell(new Paragraph("Inmuebles sin vender", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto6[0]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto,
				null, "SV")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto,
				null, "SV")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto6[1]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(cuarteto6[2]), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer(String.valueOf(porcentaje.format(cuarteto6[3].multiply(new BigDecimal("100")))))
				.append("%").toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(" "));
		celda.setColspan(7);
		tabla.addCell(celda);
		// Grand totals. The values add all twelve arrays from both tables. The count cells add
		// fifteen DAO calls, including filters "'1','3'" and "''" that have no row of their own,
		// so they need not equal the sum of the counts shown above.
		celda = new PdfPCell(new Paragraph("Total", encabezado));
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo1[0].add(duo3[0]).add(duo5[0]).add(cuarteto1[0]).add(cuarteto2[0]).add(cuarteto3[0])
				.add(cuarteto4[0]).add(cuarteto5[0]).add(cuarteto6[0]).add(duo7[0]).add(duo9[0]).add(duo11[0])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(
				InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "1,3", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "1,3", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "1,3", "OE")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesAnterior(conn, codProyecto, "0", "OE")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "'1','3'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "'0'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "'8'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "'7'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "'9'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "''", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, null, "CB")
						+ InformeVentasDAO.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, "''", "SV") + InformeVentasDAO
						.get_IV_CantidadMesAnteriorBBVA(conn, codProyecto, null, "SV")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(new StringBuffer().append(
				InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "1,3", "OE")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0", "CO")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0", "CA")
						+ InformeVentasDAO.get_IV_CantidadMesActual(conn, codProyecto, "0", "OE")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "'1','3'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "'0'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "'8'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "'7'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "'9'", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "''", "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, null, "CB")
						+ InformeVentasDAO.get_IV_CantidadMesActualBBVA(conn, codProyecto, "''", "SV") + InformeVentasDAO
						.get_IV_CantidadMesActualBBVA(conn, codProyecto, null, "SV")).toString(), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(df.format(duo1[1].add(duo3[1]).add(duo5[1]).add(cuarteto1[1]).add(cuarteto2[1]).add(cuarteto3[1])
				.add(cuarteto4[1]).add(cuarteto5[1]).add(cuarteto6[1]).add(duo7[1]).add(duo9[1]).add(duo11[1])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		// The credit total uses only the six financing arrays; the last cell is left empty.
		celda = new PdfPCell(new Paragraph(df.format(cuarteto1[2].add(cuarteto2[2]).add(cuarteto3[2]).add(cuarteto4[2]).add(cuarteto5[2])
				.add(cuarteto6[2])), dato));
		celda = formatCellRight(celda);
		tabla.addCell(celda);
		celda = new PdfPCell(new Paragraph(""));
		tabla.addCell(celda);
		salida.add(tabla);
		salida.add(new Paragraph(" "));

		// Starts a new page so the next project's header begins at the top.
		salida.newPage();
	}
	/**
	 * Static lookup of a project's loan of the given type: the disbursement gives the loan number,
	 * and PrestamoFC loads the loan. With no disbursement the fresh empty DTO comes back; if
	 * PrestamoFC returns null, that null is returned.
	 */
	public  static PrestamoDTO saldo(Connection mq, int codigo, char tipo) throws java.io.IOException,MQException, ErrorAltamiraException, ErrorTransaccionException, Exception{
		DesembolsoDTO des = new DesembolsoDTO();
		PrestamoDTO pres = new PrestamoDTO();
		des.setCodigoProyecto(codigo);
		des.setTipo(tipo);//char
		des = DesembolsoDAO.getPrestamo(mq, des);
			if(des != null){
				pres.setNumero(des.getPrestamo());
				pres = PrestamoFC.getPrestamo(pres,mq);
				if(pres!=null) return pres;
			}
		return pres;
	}

	// =====================================================================
	// FORMATO CELDA ALINEAR A LA DERECHA
	// =====================================================================
	public PdfPCell formatCellRight(PdfPCell cel) {
		 // Sets vertical middle and horizontal right alignment on the same cell and returns it, so
		 // callers can assign and add in one step; number cells throughout the report use it.
		 cel.setVerticalAlignment(Element.ALIGN_MIDDLE);
		 cel.setHorizontalAlignment(Element.ALIGN_RIGHT);
		
		return cel;
	}

	// =====================================================================
	// FORMATO CELDA ALINEADA A LA IZQUIERDA
	// =====================================================================
	public PdfPCell formatCellLeft(PdfPCell cel) {
		 // Same pattern, with left alignment.
		 cel.setVerticalAlignment(Element.ALIGN_MIDDLE);
		 cel.setHorizontalAlignment(Element.ALIGN_LEFT);
		return cel;
	}

	// =====================================================================
	// FORMATO CELDA ALINEADA AL MEDIO
	// =====================================================================
	public PdfPCell formatCellMiddle(PdfPCell cel) {
		 // Same pattern, with centred alignment; the header titles in run use it.
		 cel.setVerticalAlignment(Element.ALIGN_MIDDLE);
		 cel.setHorizontalAlignment(Element.ALIGN_CENTER);
		return cel;
	}
	
}
