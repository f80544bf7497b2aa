/*
 * Builds a monthly delimited report of disbursements per construction project. It reads project
 * rows from the database, looks up each project's loans over MQ when a queue link exists and over
 * JDBC otherwise, and writes one line per approved loan type plus extra lines for other linked
 * construction loans. The lookup methods fill shared instance fields (type flags, disbursed totals
 * and the loan table), which the row writers and the total-line writer then read. For each project
 * the order must be: total line for the previous project, then the lookup, then the rows.
 * process() only starts a thread; run() does the work.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.facade.VisitaFC;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.facade.PrestamoFC;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;
import javax.swing.text.InternationalFormatter;

/**
 * Scheduled session bean that also runs as a thread body; process() creates the database wrapper
 * and hands this instance to a new thread, so all report state lives in fields that run() and its
 * helpers share.
 */
public class InformeDesembolsoProyectoMensualBean implements SessionBean, Runnable
{
	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext		mySessionCtx;
	/**
	 * Database wrapper created in process(); run() takes its JDBC connection from it and the
	 * linked-loan rows pass it to VisitaFC, so it must be set before run() starts.
	 */
	private ConexionBD			cbd					= null;
	/**
	 * Set by buscarDatoProyecto when the project has a type-L loan whose state passes the filter;
	 * rows of type L are written only while this is true.
	 */
	private boolean lote = false;
	private boolean preoperativo = false;
	private boolean construccion = false;
	/**
	 * Granted amount of the current project's type-L loan, reset to zero for each project so a
	 * missing loan adds nothing to the total line.
	 */
	private BigDecimal desemLote = null;
	private BigDecimal desemPreo = null;
	/**
	 * Construction total: first the amount of the one loan found by type, then replaced by the sum
	 * over all linked construction loans.
	 */
	private BigDecimal desemCons = null;
	/**
	 * Holds the current project's accepted loan DTOs under the keys "L", "P" and "C";
	 * procesaRegistro reads the entry matching the row's type.
	 */
	private Hashtable ht;

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	/**
	 * Container lifecycle callbacks hold nothing; connections are opened and released inside
	 * run().
	 */
	public void ejbCreate() throws CreateException {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void run()
	{
		boolean procesar = false;
		// Flags are cleared so the first project change writes no total line: with all flags false
		// the sum stays zero and agregoRompimiento writes only positive totals.
		lote = false;
		preoperativo = false;
		construccion = false;
		// One row per approved detail of each project whose request is in state 'G', joined to the
		// visit with the highest number that has a real date, so projects without such a visit
		// drop out. Ordering by project code keeps each project's rows contiguous, which the break
		// detection below depends on.
		String s = "SELECT SYSDATE FECHAACTUAL, CONS_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU, PRO_CODIGO, PRO_NOMBRE, DETS_ARPOBADO, PRO_SUCURSAL, SOL_FECFINAL, " +
				"VIS_FECREAL, (PRO_X100AVAOBRINI + PRO_X100AVAOBRA) AVANCEACUMULADO, DETS_TIPO " +
				"FROM PROYECTO, CONSTRUCTOR, SOLICITUD, DETSOLICITUD, VISITA " +
				"WHERE CONS_CODIGO = PRO_CONS_CODIGO " +
				"AND SOL_PRO_CODIGO = PRO_CODIGO " +
				"AND SOL_ESTADO = 'G' " +
				"AND DETS_PRO_CODIGO = PRO_CODIGO " +
				"AND DETS_SOL_CODIGO = SOL_CODIGO " +
				"AND VIS_PRO_CODIGO = PRO_CODIGO " +
				"AND VIS_NUMVIS = ( " +
				"    SELECT MAX(V1.VIS_NUMVIS) " +
				"    FROM VISITA V1 " +
				"    WHERE V1.VIS_PRO_CODIGO = PRO_CODIGO " +
				"    AND V1.VIS_FECREAL IS NOT NULL " +
				") " +
				"ORDER BY PRO_CODIGO, PRO_SUCURSAL, DETS_TIPO";
		Log log = null;
		Connection conn = null;
		ConexionMQ mq = null;
		ConexionDecision decision = null;
		// Twenty headers; every data line written by procesaRegistro and agregoRompimiento has
		// exactly twenty cells in this order, so adding a column means changing all writers.
		String[] columnas = {
				"Fecha de proceso - hora",
				"Nombre Cliente",
				"No. Fideicomiso",
				"Nombre Fiduciaria",
				"Nombre Proyecto",
				"Codigo Proyecto",
				"Cupo ",
				"Valor total desembolsado ",
				"Cupo disponible",
				"Sucursal",
				"Fecha aprobacion cupo.",
				"No. prestamo",
				"Fecha desembolso",
				"Valor desembolso",
				"Tasa e.a.",
				"UVR / DTF",
				"Puntos",
				"% Avance acumulado ",
				"Fecha ultima visita",
				"% Autorizado a desembolsar"
		};

		try
		{
			log = new Log(this.getClass().getName());
			log.info("Inicia tarea para desembolsos x proyecto");

			try{
				// Registers the report under the same properties file and offset used for the
				// output file below; a failure here is only logged and the report still runs.
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual ("InformeDesembolsoXProyecto.properties", -1), cbd, log );
			}catch(Exception e){
				log.excepcion(e);
			}


			// The connection is only read, so nothing is committed; it also feeds the factory that
			// decides between MQ and JDBC.
			conn = cbd.getConexionNoCommit();
			Statement sentencia = conn.createStatement();

			ResultSet registros = sentencia.executeQuery(s);
			// Opened before the loop and closed only after the last total line, so every project
			// writes into the same monthly file.
			FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual ("InformeDesembolsoXProyecto.properties", -1);

			SalidaArchivo.escribirEncabezados (salida, columnas);
			// Starting at 0 makes the first row count as a project change, unless the first code
			// is itself 0.
			int codigoActual = 0;
			int codigoNuevo = 0;
			FactoryConexion factory = new FactoryConexion();
			decision = factory.factoryInstaciaConexion(conn, log);
			// Kept in a local so the finally block can release the MQ link even when the loop
			// fails.
			mq = decision.getConnMQ();

			if (registros.next())
			{
				// Label lets the inner skip loop jump to the outer loop's condition when it runs
				// out of rows.
				registrosLoop:
				do
				{
					codigoNuevo = registros.getInt("PRO_CODIGO");
					if(codigoActual != codigoNuevo)
					{
						// Written before the new project is looked up, because it sums the flags
						// and totals still holding the previous project's values.
						agregoRompimiento(salida, log);
						codigoActual = codigoNuevo;
						if(ht != null)
							ht.clear();
						ht = null;
						// MQ is used when the factory produced a queue link; otherwise the same
						// lookup runs over the JDBC connection.
						if(decision.getConnMQ()!= null)
							procesar = buscarDatoProyecto(codigoNuevo, decision.getConnMQ(), log);
						else
							procesar = buscarDatoProyecto(codigoNuevo, decision.getConn(), log);
					}
					codigoActual = registros.getInt("PRO_CODIGO");

					// When the lookup failed, the remaining rows of that project are skipped; on
					// reaching the first row of another project that project is looked up and, if
					// successful, its first row is written here, since the outer condition then
					// advances past it.
					if(!procesar){
						// salta los registros restantes del proyecto que no se pudo procesar
						do
						{
							// No rows left: continue evaluates the outer while condition, which
							// ends the loop when no row remains, and the last total line follows.
							if( !registros.next() )
								continue registrosLoop;
							codigoNuevo = registros.getInt("PRO_CODIGO");
						}while(codigoNuevo == codigoActual);
						codigoActual = codigoNuevo;
						// This path always uses the JDBC overloads, even when an MQ link exists.
						procesar = buscarDatoProyecto(codigoNuevo, decision.getConn(), log);
						if(procesar)
							procesaRegistro(registros, salida, decision.getConn(), log);
					}else{
						if(decision.getConnMQ()!= null)
							procesaRegistro(registros, salida, decision.getConnMQ(), log);
						else
							procesaRegistro(registros, salida, decision.getConn(), log);
					}
				}while(registros.next());
				// Closes the last project, whose totals would otherwise never be written because
				// no later row triggers a change.
				agregoRompimiento(salida, log);
			}
			else
			{
				// An empty result still leaves a file containing just the header line.
				log.info("No hay registros para procesar");
			}
			salida.close();
			registros.close();
			sentencia.close();
			conn.close();
		}
		catch (SQLException ex)
		{
			log.excepcion(ex);
		}
		catch (IOException ex)
		{
			log.excepcion(ex);
		}
		finally
		{
			// Throwable is caught so that a failure while ending the MQ session cannot prevent the
			// database connection from being closed.
			if(mq != null)
			{
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			}

			try
			{
				// The normal path already closed the connection; the check avoids a second close
				// and covers exits through an exception.
				if (conn != null && !conn.isClosed())
					conn.close();
			}
			catch (SQLException ex){
				log.excepcion(ex);
			}

			log.info("Finaliza desembolsos realizados");
		}
	}

	/**
	 * Returns as soon as the thread starts, so the scheduler does not wait for the report; the
	 * task status is not used.
	 */
	public void process(TaskStatus estado) throws NamingException
	{
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Loads the current project's loans over MQ into the shared fields and tells run() whether its
	 * rows can be written. For each of the types L, P and C it finds the loan number by project
	 * and type, fetches that loan, and accepts it unless its state is '7', '8', '9' or 'A'. A "NO
	 * SE ENCONTRARON DATOS" error means the type is absent and the search goes on; any other
	 * failure returns false and the whole project is skipped. If a construction loan was accepted,
	 * the construction total is recomputed from all linked loans.
	 */
	private boolean buscarDatoProyecto(int proyecto, ConexionMQ mq, Log log)
	{
		DesembolsoDTO des = null;
		PrestamoDTO pre = null;

		// Reset before any lookup, so a project that returns early never inherits the previous
		// project's flags, amounts or loans.
		lote = false;
		preoperativo = false;
		construccion = false;
		desemLote = new BigDecimal ("0");
		desemPreo = new BigDecimal ("0");
		desemCons = new BigDecimal ("0");
		ht = new Hashtable();
		des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('L');
		try
		{
			des = DesembolsoDAO.getPrestamo(mq, des);
		}
		catch(ErrorTransaccionException ex)
		{
			des = null;
			log.excepcion(ex);
			// Only this exact message is treated as "no loan of this type"; every other
			// transaction error aborts the project.
			if(ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
				des = null;
			else
				return false;
		}
		catch(Exception ex)
		{
			log.severe ("No se pudo procesar el registro, al buscar prestamo tipo lote en host!");
			log.excepcion (ex);
			return false;
		}
		if(des != null)
		{
			pre = new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre = PrestamoDAO.getPrestamo(mq, pre);
				// Rejected states leave the flag false and the loan out of the table, so the
				// project's rows of this type are not written and its amount is not counted.
				if(pre.getEstado() != '7' &&
						pre.getEstado() != '8' &&
						pre.getEstado() != '9' &&
						pre.getEstado() != 'A'){
					lote = true;
					desemLote = pre.getImporteConcedido();
					ht.put("L",pre);
				}
			}
			catch(ErrorTransaccionException ex)
			{
				log.severe(new StringBuffer("No se encontraron datos para prestamo ").append(des.getPrestamo()).append(" en host, no es posible procesar el registro!").toString());
				log.excepcion(ex);
				return false;
			}
			catch(Exception ex)
			{
				log.severe(new StringBuffer("No se pudo procesar el registro, al buscar datos del prestamo ").append(des.getPrestamo()).append(" en host!").toString());
				log.excepcion(ex);
				return false;
			}
		}
		//preoperativo
		des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('P');
		try
		{
			des = DesembolsoDAO.getPrestamo(mq, des);
		}
		catch(ErrorTransaccionException ex)
		{
			des = null;
			log.excepcion(ex);
			if(ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
				des = null;
			else
				return false;
		}
		catch(Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);
			return false;
		}
		if(des != null)
		{
			pre = new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre = PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado() != '7' &&
						pre.getEstado() != '8' &&
						pre.getEstado() != '9' &&
						pre.getEstado() != 'A'){
					preoperativo = true;
					desemPreo = pre.getImporteConcedido();
					ht.put("P",pre);
				}
			}
			catch(ErrorTransaccionException ex)
			{
				log.severe(new StringBuffer("No se encontraron datos para prestamo ").append(des.getPrestamo()).append(" en host, no es posible procesar el registro!").toString());
				log.excepcion(ex);
				return false;
			}
			catch(Exception ex)
			{
				log.severe(new StringBuffer("No se pudo procesar el registro, al buscar datos del prestamo ").append(des.getPrestamo()).append(" en host!").toString());
				log.excepcion(ex);
				return false;
			}
		}
		//construccion
		des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('C');
		try
		{
			des = DesembolsoDAO.getPrestamo(mq, des);
		}
		catch(ErrorTransaccionException ex)
		{
			des = null;
			log.excepcion(ex);
			if(ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
				des = null;
			else
				return false;
		}
		catch(Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);
			return false;
		}
		if(des != null)
		{
			pre = new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre = PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado() != '7' &&
						pre.getEstado() != '8' &&
						pre.getEstado() != '9' &&
						pre.getEstado() != 'A'){
					construccion = true;
					// Added to zero here, so the result equals the granted amount; the linked-loan
					// block below overwrites it.
					desemCons = desemCons.add(pre.getImporteConcedido());
					ht.put("C",pre);
				}
			}
			catch(ErrorTransaccionException ex)
			{
				log.severe(new StringBuffer("No se encontraron datos para prestamo ").append(des.getPrestamo()).append(" en host, no es posible procesar el registro!").toString());
				log.excepcion(ex);
				return false;
			}
			catch(Exception ex)
			{
				log.severe(new StringBuffer("No se pudo procesar el registro, al buscar datos del prestamo ").append(des.getPrestamo()).append(" en host!").toString());
				log.excepcion(ex);
				return false;
			}
		}

		// Example: three linked loans, two of credit type 'C' granting 100 and 50 in accepted
		// states and one of another type; desemCons ends at 150. With a count of zero the loop
		// never runs and desemCons stays 0 while construccion is still true.
		if(construccion)
		{//construccion
			int i = 1;
			int totalPres = 0;
			desemCons = new BigDecimal ("0");
			pre = new PrestamoDTO();
			pre.setCodigoProyecto(proyecto);
			try {
				// Asks for how many loans are linked to the project; that count is the upper bound
				// of the index loop.
				pre = PrestamoDAO.getCuentaVinculados(mq,pre);
				totalPres = pre.getPrestamosVinculados();
			} catch (ErrorTransaccionException ex) {
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			} catch (Exception ex) {
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			}
			for(;i<=totalPres; i++)
			{
				pre = new PrestamoDTO();
				pre.setCodigoProyecto(proyecto);
				pre.setIndicePuntual(i);
				if(i == 1)
					desemCons = new BigDecimal ("0");
				try
				{
					// Two steps: the first call resolves the loan at position i of the project,
					// the second fetches its full data including state, type and granted amount.
					pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
					pre = PrestamoDAO.getPrestamo(mq, pre);
					if(pre.getTipoCredito() == 'C')
						if(pre.getEstado() != '7' &&
								pre.getEstado() != '8' &&
								pre.getEstado() != '9' &&
								pre.getEstado() != 'A')
						{
							desemCons = desemCons.add (pre.getImporteConcedido());
							log.info(new StringBuffer("desembolso contructor").append(desemCons).append("importe concedido").append(pre.getImporteConcedido()).toString());
						}
				}
				catch(MQException ex)
				{
					log.severe(new StringBuffer("error grave al tratar de buscar los datos del prestamo consructor para aproyecto").append(proyecto).append(", no se procesara el registro").toString());
					log.excepcion(ex);
					// A failure on any linked loan discards the whole project, not just that loan.
					return false;
				}
				catch(Exception ex)
				{
					log.severe(new StringBuffer("error grave al tratar de buscar los datos del prestamo consructor para aproyecto").append(proyecto).append(", no se procesara el registro").toString());
					log.excepcion(ex);
					return false;
				}
			}
			return true;
		}else{
			return true;
		}
	}
	
	/**
	 * Same steps and results as the MQ overload, with every DAO call made over the JDBC connection
	 * instead of a queue.
	 */
	private boolean buscarDatoProyecto(int proyecto, Connection mq, Log log)
	{
		DesembolsoDTO des = null;
		PrestamoDTO pre = null;

		lote = false;
		preoperativo = false;
		construccion = false;
		desemLote = new BigDecimal ("0");
		desemPreo = new BigDecimal ("0");
		desemCons = new BigDecimal ("0");
		// A fresh table per project; run() has already cleared and dropped the previous one.
		ht = new Hashtable();
		des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('L');
		try
		{
			des = DesembolsoDAO.getPrestamo(mq, des);
		}
		catch(ErrorTransaccionException ex)
		{
			des = null;
			log.excepcion(ex);
			if(ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
				des = null;
			else
				return false;
		}
		catch(Exception ex)
		{
			log.severe ("No se pudo procesar el registro, al buscar prestamo tipo lote en host!");
			log.excepcion (ex);
			return false;
		}
		if(des != null)
		{
			pre = new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre = PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado() != '7' &&
						pre.getEstado() != '8' &&
						pre.getEstado() != '9' &&
						pre.getEstado() != 'A'){
					lote = true;
					desemLote = pre.getImporteConcedido();
					ht.put("L",pre);
				}
			}
			catch(ErrorTransaccionException ex)
			{
				log.severe(new StringBuffer("No se encontraron datos para prestamo ").append(des.getPrestamo()).append(" en host, no es posible procesar el registro!").toString());
				log.excepcion(ex);
				return false;
			}
			catch(Exception ex)
			{
				log.severe(new StringBuffer("No se pudo procesar el registro, al buscar datos del prestamo ").append(des.getPrestamo()).append(" en host!").toString());
				log.excepcion(ex);
				return false;
			}
		}
		//preoperativo
		des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('P');
		try
		{
			des = DesembolsoDAO.getPrestamo(mq, des);
		}
		catch(ErrorTransaccionException ex)
		{
			des = null;
			log.excepcion(ex);
			if(ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
				des = null;
			else
				return false;
		}
		catch(Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);
			return false;
		}
		if(des != null)
		{
			pre = new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre = PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado() != '7' &&
						pre.getEstado() != '8' &&
						pre.getEstado() != '9' &&
						pre.getEstado() != 'A'){
					preoperativo = true;
					desemPreo = pre.getImporteConcedido();
					ht.put("P",pre);
				}
			}
			catch(ErrorTransaccionException ex)
			{
				log.severe(new StringBuffer("No se encontraron datos para prestamo ").append(des.getPrestamo()).append(" en host, no es posible procesar el registro!").toString());
				log.excepcion(ex);
				return false;
			}
			catch(Exception ex)
			{
				log.severe(new StringBuffer("No se pudo procesar el registro, al buscar datos del prestamo ").append(des.getPrestamo()).append(" en host!").toString());
				log.excepcion(ex);
				return false;
			}
		}
		//construccion
		des = new DesembolsoDTO();
		des.setCodigoProyecto(proyecto);
		des.setTipo('C');
		try
		{
			des = DesembolsoDAO.getPrestamo(mq, des);
		}
		catch(ErrorTransaccionException ex)
		{
			des = null;
			log.excepcion(ex);
			if(ex.getMessage().equals("NO SE ENCONTRARON DATOS"))
				des = null;
			else
				return false;
		}
		catch(Exception ex)
		{
			log.severe("No se pudo procesar el registro, al buscar prestamo tipo preoperativo en host!");
			log.excepcion(ex);
			return false;
		}
		if(des != null)
		{
			pre = new PrestamoDTO();
			pre.setNumero(des.getPrestamo());
			try
			{
				pre = PrestamoDAO.getPrestamo(mq, pre);
				if(pre.getEstado() != '7' &&
						pre.getEstado() != '8' &&
						pre.getEstado() != '9' &&
						pre.getEstado() != 'A'){
					construccion = true;
					desemCons = desemCons.add(pre.getImporteConcedido());
					ht.put("C",pre);
				}
			}
			catch(ErrorTransaccionException ex)
			{
				log.severe(new StringBuffer("No se encontraron datos para prestamo ").append(des.getPrestamo()).append(" en host, no es posible procesar el registro!").toString());
				log.excepcion(ex);
				return false;
			}
			catch(Exception ex)
			{
				log.severe(new StringBuffer("No se pudo procesar el registro, al buscar datos del prestamo ").append(des.getPrestamo()).append(" en host!").toString());
				log.excepcion(ex);
				return false;
			}
		}

		if(construccion)
		{//construccion
			int i = 1;
			int totalPres = 0;
			// Starts from zero because the amount added above would otherwise be counted twice
			// when the same loan appears among the linked ones.
			desemCons = new BigDecimal ("0");
			pre = new PrestamoDTO();
			pre.setCodigoProyecto(proyecto);
			try {
				pre = PrestamoDAO.getCuentaVinculados(mq,pre);
				totalPres = pre.getPrestamosVinculados();
			} catch (ErrorTransaccionException ex) {
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			} catch (Exception ex) {
				log.severe("error al buscar numero de prestamos vinculados, no es posible procesar el registro");
				log.excepcion(ex);
				return false;
			}
			for(;i<=totalPres; i++)
			{
				pre = new PrestamoDTO();
				pre.setCodigoProyecto(proyecto);
				pre.setIndicePuntual(i);
				if(i == 1)
					desemCons = new BigDecimal ("0");
				try
				{
					pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
					pre = PrestamoDAO.getPrestamo(mq, pre);
					if(pre.getTipoCredito() == 'C')
						if(pre.getEstado() != '7' &&
								pre.getEstado() != '8' &&
								pre.getEstado() != '9' &&
								pre.getEstado() != 'A')
						{
							desemCons = desemCons.add (pre.getImporteConcedido());
							log.info(new StringBuffer("desembolso contructor").append(desemCons).append("importe concedido").append(pre.getImporteConcedido()).toString());
						}
				}
				catch(MQException ex)
				{
					log.severe(new StringBuffer("error grave al tratar de buscar los datos del prestamo consructor para aproyecto").append(proyecto).append(", no se procesara el registro").toString());
					log.excepcion(ex);
					return false;
				}
				catch(Exception ex)
				{
					log.severe(new StringBuffer("error grave al tratar de buscar los datos del prestamo consructor para aproyecto").append(proyecto).append(", no se procesara el registro").toString());
					log.excepcion(ex);
					return false;
				}
			}
			return true;
		}else{
			return true;
		}
	}

	/**
	 * Writes one report line for the current row using the flags, totals and loans loaded by
	 * buscarDatoProyecto over MQ, then, for construction rows, lines for the project's other
	 * construction loans.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq, Log log) throws IOException, SQLException
	{
		PrestamoDTO pre = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tmf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		// Rows whose type has no accepted loan are dropped here, which also keeps the table lookup
		// below from finding nothing for L, P or C.
		if((registro.getString("DETS_TIPO").equals("L") && !lote) ||
				(registro.getString("DETS_TIPO").equals("P") && !preoperativo) ||
				(registro.getString("DETS_TIPO").equals("C") && !construccion))
			return;
		
		SalidaArchivo.escribir (salida, tmf.format(registro.getTimestamp("FECHAACTUAL")));
		SalidaArchivo.escribir (salida, registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir (salida, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir (salida, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir (salida, registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir (salida, registro.getInt("PRO_CODIGO"));
		// Cells 7 to 9 are the approved amount, the disbursed total for the row's type and their
		// difference; for example approved 1,000,000 with 400,000 disbursed on the lot loan gives
		// 600,000 available.
		SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO"), "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("L"))
			SalidaArchivo.escribir (salida, desemLote, "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("P"))
			SalidaArchivo.escribir (salida, desemPreo, "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("C"))
			SalidaArchivo.escribir (salida, desemCons, "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("L"))
			SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemLote), "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("P"))
			SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemPreo), "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("C"))
			SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemCons), "$ #,##0");
		SalidaArchivo.escribir (salida, registro.getString("PRO_SUCURSAL"));
		SalidaArchivo.escribir (salida, sdf.format(registro.getDate("SOL_FECFINAL")));
		if(registro.getString("DETS_TIPO").equals("L"))
			pre = (PrestamoDTO) ht.get("L");
		if(registro.getString("DETS_TIPO").equals("P"))
			pre = (PrestamoDTO) ht.get("P");
		if(registro.getString("DETS_TIPO").equals("C"))
			pre = (PrestamoDTO) ht.get("C");
		// The loan cells come from the DTO stored for this type, so a project with several details
		// of one type repeats the same loan data on each line.
		SalidaArchivo.escribir (salida, pre.getNumero());
		SalidaArchivo.escribir (salida, pre.getFechaFormalizacion());
		SalidaArchivo.escribir (salida, pre.getImporteConcedido(), "$ #,##0");
		// The stored rate is divided by 100 before the percent pattern, so a rate of 12.5 becomes
		// 0.125 before formatting.
		SalidaArchivo.escribir (salida, pre.getTasaEA()/100.0, "0.##%");
		SalidaArchivo.escribir (salida, (pre.getUvr() == 'S') ? "UVR" : "DTF");
		SalidaArchivo.escribir (salida, pre.getPuntos(), "0.##");
		// The accumulated advance is the sum of the two project percentages from the query, scaled
		// the same way.
		SalidaArchivo.escribir (salida, registro.getDouble("AVANCEACUMULADO")/100, "0.##%");
		SalidaArchivo.escribir (salida, sdf.format(registro.getDate("VIS_FECREAL")));
		// getLong guards the division: an approved amount of zero or below writes "0 %" instead of
		// dividing. The quotient takes the scale of the disbursed amount and rounds half down.
		if(registro.getString("DETS_TIPO").equals("L") && (registro.getLong("DETS_ARPOBADO") > 0))
			SalidaArchivo.escribir (salida, desemLote.divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
		else if(registro.getString("DETS_TIPO").equals("P") && (registro.getLong("DETS_ARPOBADO") > 0))
			SalidaArchivo.escribir (salida, desemPreo.divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
		else if(registro.getString("DETS_TIPO").equals("C") && (registro.getLong("DETS_ARPOBADO") > 0))
			SalidaArchivo.escribir (salida, desemCons.divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
		else
			SalidaArchivo.escribir (salida, "0 %");

		// Ends the main line before any linked-loan lines, which start their own rows.
		SalidaArchivo.saltoLineaDelimitador(salida);
		if(registro.getString("DETS_TIPO").equals("C")){
			PrestamoDTO pres = new PrestamoDTO();
			pres.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			try {
				// The number of loans linked to the project decides whether extra lines are
				// needed; with one or none nothing more is written.
				pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
				if(pres != null && pres.getPrestamosVinculados()>1){
					// The loan just written is passed so the recursion does not write it a second
					// time; the index starts at 0 because the callee increments it before use.
					procesaRegistro(registro, salida, mq, log, pres.getPrestamosVinculados(), pre.getNumero(), 0);
				}
			}catch(Exception e) {
				log.excepcion(e);
			}
		}
	}
	
	/**
	 * Same line layout and linked-loan step as the MQ overload, reading linked-loan counts over
	 * the JDBC connection.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log) throws IOException, SQLException
	{
		PrestamoDTO pre = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tmf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		if((registro.getString("DETS_TIPO").equals("L") && !lote) ||
				(registro.getString("DETS_TIPO").equals("P") && !preoperativo) ||
				(registro.getString("DETS_TIPO").equals("C") && !construccion))
			return;
		
		SalidaArchivo.escribir (salida, tmf.format(registro.getTimestamp("FECHAACTUAL")));
		SalidaArchivo.escribir (salida, registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir (salida, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir (salida, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir (salida, registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir (salida, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO"), "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("L"))
			SalidaArchivo.escribir (salida, desemLote, "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("P"))
			SalidaArchivo.escribir (salida, desemPreo, "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("C"))
			SalidaArchivo.escribir (salida, desemCons, "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("L"))
			SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemLote), "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("P"))
			SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemPreo), "$ #,##0");
		if(registro.getString("DETS_TIPO").equals("C"))
			SalidaArchivo.escribir (salida, registro.getBigDecimal("DETS_ARPOBADO").subtract(desemCons), "$ #,##0");
		SalidaArchivo.escribir (salida, registro.getString("PRO_SUCURSAL"));
		SalidaArchivo.escribir (salida, sdf.format(registro.getDate("SOL_FECFINAL")));
		if(registro.getString("DETS_TIPO").equals("L"))
			pre = (PrestamoDTO) ht.get("L");
		if(registro.getString("DETS_TIPO").equals("P"))
			pre = (PrestamoDTO) ht.get("P");
		if(registro.getString("DETS_TIPO").equals("C"))
			pre = (PrestamoDTO) ht.get("C");
		SalidaArchivo.escribir (salida, pre.getNumero());
		SalidaArchivo.escribir (salida, pre.getFechaFormalizacion());
		SalidaArchivo.escribir (salida, pre.getImporteConcedido(), "$ #,##0");
		SalidaArchivo.escribir (salida, pre.getTasaEA()/100.0, "0.##%");
		SalidaArchivo.escribir (salida, (pre.getUvr() == 'S') ? "UVR" : "DTF");
		SalidaArchivo.escribir (salida, pre.getPuntos(), "0.##");
		SalidaArchivo.escribir (salida, registro.getDouble("AVANCEACUMULADO")/100, "0.##%");
		SalidaArchivo.escribir (salida, sdf.format(registro.getDate("VIS_FECREAL")));
		if(registro.getString("DETS_TIPO").equals("L") && (registro.getLong("DETS_ARPOBADO") > 0))
			SalidaArchivo.escribir (salida, desemLote.divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
		else if(registro.getString("DETS_TIPO").equals("P") && (registro.getLong("DETS_ARPOBADO") > 0))
			SalidaArchivo.escribir (salida, desemPreo.divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
		else if(registro.getString("DETS_TIPO").equals("C") && (registro.getLong("DETS_ARPOBADO") > 0))
			SalidaArchivo.escribir (salida, desemCons.divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
		else
			SalidaArchivo.escribir (salida, "0 %");

		SalidaArchivo.saltoLineaDelimitador(salida);
		if(registro.getString("DETS_TIPO").equals("C")){
			PrestamoDTO pres = new PrestamoDTO();
			pres.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			try {
				pres = PrestamoFC.numeroPrestamosAsociadosProyecto(pres, mq);
				if(pres != null && pres.getPrestamosVinculados()>1){
					procesaRegistro(registro, salida, mq, log, pres.getPrestamosVinculados(), pre.getNumero(), 0);
				}
			}catch(Exception e) {
				log.excepcion(e);
			}
		}
	}
	
	/**
	 * Writes one extra line for the linked loan at position indice+1 over JDBC, then calls itself
	 * until every position up to vinculados has been visited. Example: vinculados 3 visits
	 * positions 1, 2 and 3 and writes at most two lines, because the loan equal to numero is
	 * skipped.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log, int vinculados, String numero, int indice) throws IOException, SQLException
	{
		PrestamoDTO pre = new PrestamoDTO();
		// Incremented first, so the first visited position is 1 and the last equals vinculados.
		indice++;
		try {
			pre.setIndicePuntual(indice);
			pre.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			// Resolves the loan at this position of the project, then fetches its full data for
			// the cells below.
			pre = PrestamoFC.devolverDatoPorIndice(pre,mq);
			pre = PrestamoFC.getPrestamo(pre, mq);
			
			// Only construction loans other than the one on the main line get a line.
			if(pre.getTipoCredito() == 'C' && !pre.getNumero().equals(numero))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat tmf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				// Eleven empty cells keep the loan data under the same twenty columns as the main
				// line, from "No. prestamo" onward.
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, pre.getNumero());
				SalidaArchivo.escribir (salida, pre.getFechaFormalizacion());
				SalidaArchivo.escribir (salida, pre.getImporteConcedido(), "$ #,##0");
				SalidaArchivo.escribir (salida, pre.getTasaEA()/100.0, "0.##%");
				SalidaArchivo.escribir (salida, (pre.getUvr() == 'S') ? "UVR" : "DTF");
				SalidaArchivo.escribir (salida, pre.getPuntos(), "0.##");
				// The advance is summed from the project's visits up to this loan's formalization
				// date rather than taken from the row.
				SalidaArchivo.escribir (salida, VisitaFC.sumatoriaAvancexFecha(cbd, registro.getInt("PRO_CODIGO"), pre.getFechaFormalizacion())/100.0, "0.##%");
				SalidaArchivo.escribir (salida, sdf.format(registro.getDate("VIS_FECREAL")));
				// Same zero guard as the main line; the percentage uses this loan's own granted
				// amount over the approved amount.
				if(registro.getLong("DETS_ARPOBADO") > 0)
					SalidaArchivo.escribir (salida, pre.getImporteConcedido().divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
				else
					SalidaArchivo.escribir (salida, "0 %");
				SalidaArchivo.saltoLineaDelimitador(salida);
			}
		} catch(Exception e) {
			log.excepcion(e);
		}
		// Recursion depth equals the number of linked loans, one frame per position.
		if(vinculados > indice){
			procesaRegistro(registro, salida, mq, log, vinculados, numero, indice);
		}
	}
	
	/**
	 * MQ counterpart of the JDBC overload above: same positions, filter and line layout, with loan
	 * lookups over the queue link.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq, Log log, int vinculados, String numero, int indice) throws IOException, SQLException
	{
		PrestamoDTO pre = new PrestamoDTO();
		indice++;
		try {
			pre.setIndicePuntual(indice);
			pre.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
			pre = PrestamoFC.devolverDatoPorIndice(pre,mq);
			pre = PrestamoFC.getPrestamo(pre, mq);
			
			if(pre.getTipoCredito() == 'C' && !pre.getNumero().equals(numero))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat tmf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, "");
				SalidaArchivo.escribir (salida, pre.getNumero());
				SalidaArchivo.escribir (salida, pre.getFechaFormalizacion());
				SalidaArchivo.escribir (salida, pre.getImporteConcedido(), "$ #,##0");
				SalidaArchivo.escribir (salida, pre.getTasaEA()/100.0, "0.##%");
				SalidaArchivo.escribir (salida, (pre.getUvr() == 'S') ? "UVR" : "DTF");
				SalidaArchivo.escribir (salida, pre.getPuntos(), "0.##");
				SalidaArchivo.escribir (salida, VisitaFC.sumatoriaAvancexFecha(cbd, registro.getInt("PRO_CODIGO"), pre.getFechaFormalizacion())/100.0, "0.##%");
				SalidaArchivo.escribir (salida, sdf.format(registro.getDate("VIS_FECREAL")));
				if(registro.getLong("DETS_ARPOBADO") > 0)
					SalidaArchivo.escribir (salida, pre.getImporteConcedido().divide(registro.getBigDecimal("DETS_ARPOBADO"), BigDecimal.ROUND_HALF_DOWN), "0.##%");
				else
					SalidaArchivo.escribir (salida, "0 %");
				SalidaArchivo.saltoLineaDelimitador(salida);
			}
		} catch(Exception e) {
			log.excepcion(e);
		}
		if(vinculados > indice){
			procesaRegistro(registro, salida, mq, log, vinculados, numero, indice);
		}
	}

	/**
	 * Writes the project's total line, placed after all of that project's lines because run()
	 * calls it on the next project change and once after the last row.
	 */
	private void agregoRompimiento (FileOutputStream salida, Log log) throws IOException
	{
		String formato = "$ #,##0";
		// Comma as decimal and dot as grouping separator, so 550000 formats as "$ 550.000".
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat(formato,simbolos);
		InternationalFormatter format = new InternationalFormatter(df);
		// Adds only the amounts of accepted types; for example a lot loan of 400,000 and
		// construction loans totalling 150,000 give 550,000.
		BigDecimal bd = new BigDecimal("0");
		if(lote)
			if(desemLote != null)
				bd = bd.add(desemLote);
		if(preoperativo)
			if(desemPreo != null)
				bd = bd.add(desemPreo);
		if(construccion)
			if(desemCons != null)
				bd = bd.add(desemCons);
		String[] columnas = null;
		try {
			if(bd != null)
			{
				// "TOTAL DESEMBOLSADO" lands in the seventh cell and the sum in the eighth, under
				// the "Valor total desembolsado" header.
				columnas =  new String[] {
						"",
						"",
						"",
						"",
						"",
						"",
						"TOTAL DESEMBOLSADO",
						format.valueToString(bd),
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						""
				};
				// Projects with no accepted loan, and the initial break before the first project,
				// sum to zero and write no line.
				if(bd.compareTo(new BigDecimal ("0")) > 0)
					SalidaArchivo.escribirEncabezados (salida, columnas);
			}
		} catch (ParseException e) {
			log.excepcion(e);
		}
	}

}
