/*
 * Builds a monthly report of the loans tied to each project and writes it to an output file whose
 * name and location come from a properties file. process opens the database helper in the conn
 * field and starts a thread on this bean. run then logs the report, writes the headers and queries
 * the projects. For each project it asks a loan source, either an MQ connection or a database
 * connection picked by a factory, for the linked loans, and writes one line for each loan that
 * passes the status and date checks. The private helpers add per-project counts and sums, so conn
 * must be set by process before run starts.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class ReporteCreditosCanceladosMensualBean implements SessionBean, Runnable{


	static final long serialVersionUID = 3206093459760846163L;


	private SessionContext _scxt;

	/**
	 * Set in process and read by the thread that runs run, and passed to every helper query.
	 */
	private ConexionBD conn =null;

	/**
	 * Used both for the name recorded by insertoReporte and for the output stream, each with the
	 * same -1 argument, so both refer to the same monthly file.
	 */
	private final String propiedades =  "ReporteCreditosCancelados.properties";


	public SessionContext getSessionContext() {
		return _scxt;
	}


	public void ejbCreate() throws CreateException{

	}

	public void ejbActivate() {

	}

	public void ejbPassivate() {

	}

	public void ejbRemove() {

	}

	public void setSessionContext(SessionContext sc) {
		_scxt = sc;
	}

	/**
	 * Each call replaces conn and returns as soon as the thread starts, so the report is written
	 * after process returns and errors in run never reach the caller.
	 */
	public void process(TaskStatus s) throws NamingException {
		conn = new ConexionBD();

		//inicia hilo para generar reporte
		Thread t = new Thread(this);
		t.start();
	}

	public void run() {


		Log logger = null;
		FileOutputStream out = null;
		// The (+) outer joins keep projects that have no manager or supervisor, with null names.
		// The plain joins drop projects that lack a matching city, constructor or principal
		// guarantee (GAR_PRINCIPAL = 1). Rows come out grouped by branch.
		String query = "SELECT PRO_SUCURSAL, U1.USU_NOMBRE \"GESTOR\", U2.USU_NOMBRE \"GERENTE\","+
		" CIU_NOMBRE, PRO_CODIGO, CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, PRO_NOMFIDU,"+
		" GAR_IMPORTE, PRO_CALRIESP FROM PROYECTO, USUARIO U1, USUARIO U2,"+
		"CIUDAD, CONSTRUCTOR , GARANTIA WHERE U1.USU_CODIGO(+) = usu_pro_gestor"+
		" AND U2.USU_CODIGO(+) = USU_PRO_GERENTE"+
		" AND CIU_CODIGO = PRO_CIU_CODIGO"+
		" AND CIU_DEP_CODIGO = PRO_DEP_CODIGO "+
		"AND CONS_CODIGO = PRO_CONS_CODIGO AND GAR_PRO_CODIGO = PRO_CODIGO AND GAR_PRINCIPAL = 1 ORDER BY PRO_SUCURSAL";
		Connection co = null;
		Statement st = null;
		ResultSet rs = null;
		ConexionMQ mq = null;
		ConexionDecision decision = null;







		try{
			logger = new Log(this.getClass().getName());

			//Registro de la generacion del reporte
			try {
			// A failure here is only logged, so the file is still produced even if the report
			// could not be registered.
			simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual(propiedades,-1), conn, logger);
			} catch (Exception e) {
			logger.excepcion(e);
			}

			//creo el archivo de salida
			out = SalidaArchivo.getSalidaArchivoMensual(propiedades,-1);
			//encabezado del archivo
			SalidaArchivo.escribirEncabezados(out, new String[] {
					"Sucursal","Gestor","Gerente","Ciudad Proyecto","Codigo Proyecto","Nombre cliente"
					,"Nombre Proyecto"
					,"No. Fideicomiso","Nombre Fiduciaria","Fecha Aprobacion Cupo Proyecto"
					,"Valor Garatia","No. Prestamo","Fecha Vencimiento Inicial","Fecha Vencimiento Final"
					,"Fecha de Cancelacion del Prestamo","Abonos a capital","Saldo total","Provision Capital"
					,"Provision Intereses","Calificacion Riesgos Espanna","Unidades en garantia","Abonos Subrogaciones"
					,"Abonos de Contado"    });

			//busco los proyectos
			co = conn.getConexionNoCommit();
			// co comes from getConexionNoCommit and is also handed to the factory below, so the
			// same connection serves the project query and the factory.
			st = co.createStatement();
			rs = st.executeQuery(query);


			FactoryConexion factory = new FactoryConexion();

			// The decision decides the loan source. A non-null getConnMQ selects the MQ path in
			// every DAO call below, and otherwise decision.getConn() is used.
			decision = factory.factoryInstaciaConexion(co, logger);
			// The first next() tells an empty result apart from a full one. With no projects the
			// file gets only the no-data message after its headers.
			if (rs.next()) {

				// mq is fetched only when there is at least one project, which is why the finally
				// block checks it for null before finishing it.
				mq = decision.getConnMQ();


				do{
					PrestamoDTO pre = new PrestamoDTO();
					//inicia recorrida de proyectos
					try {
						// The DTO starts with only the project code, and getCuentaVinculados
						// returns it with the number of linked loans filled in.
						pre.setCodigoProyecto(rs.getInt("PRO_CODIGO"));

						if(decision.getConnMQ()!=null){
							pre = PrestamoDAO.getCuentaVinculados(mq, pre);
						}else{
							pre = PrestamoDAO.getCuentaVinculados(decision.getConn(),pre);
						}
						if (pre.getPrestamosVinculados() > 0) {
							// Indexes are 1-based and inclusive. A count of 3 asks for loans 1, 2
							// and 3. The same DTO is reassigned on each step, so each loan
							// overwrites the fields of the one before.
							for (int i = 1; i <= pre.getPrestamosVinculados(); i++) {

								pre.setIndicePuntual(i);
								if(decision.getConnMQ()!=null){
									pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
									// getPrestamoPuntual picks the loan at the current index
									// before getPrestamo loads its details, and that order is kept
									// on both paths.
									pre = PrestamoDAO.getPrestamo(mq, pre);
								}else{
									pre = PrestamoDAO.getPrestamoPuntual(decision.getConn(),pre);
									pre = PrestamoDAO.getPrestamo(decision.getConn(), pre);
								}

								if (pre.getEstado() == '1') {
									Calendar cal = Calendar.getInstance();
									// Date.valueOf accepts only the yyyy-[m]m-[d]d form. Any other
									// value throws IllegalArgumentException, which lands in the
									// per-project catch and skips the project's remaining loans.
									java.sql.Date dia = java.sql.Date.valueOf(pre.getFechaEstado());
									cal.setTime(dia);

									Calendar cal2 = Calendar.getInstance();
									// The cutoff is the first day of the previous month at
									// midnight. A run on 15 March at 10:00 gives 1 February
									// 00:00, so a loan whose status date is 1 February onwards
									// is written.
									cal2.add(Calendar.MONTH, -1);
									// In January, add(MONTH, -1) rolls the year back, so the
									// cutoff becomes 1 December of the previous year.
									cal2.set(Calendar.DAY_OF_MONTH, 1);
									cal2.set(Calendar.HOUR_OF_DAY, 0);
									cal2.set(Calendar.MINUTE, 0);
									cal2.set(Calendar.SECOND, 0);
									cal2.set(Calendar.MILLISECOND, 0);

									logger.info(new StringBuffer().append(cal).append(cal2).toString());
									// Not before means on or after. A status date of exactly 1
									// February, which valueOf turns into midnight, equals the
									// cutoff and is written.
									if (!cal.before(cal2)) {





										// The 23 writes below must follow the 23 header names in
										// order. Adding or removing a column needs the same change
										// in both places.
										SalidaArchivo.escribir(out,rs.getInt("PRO_SUCURSAL"));
										SalidaArchivo.escribir(out,rs.getString("GESTOR"));
										SalidaArchivo.escribir(out,rs.getString("GERENTE"));
										SalidaArchivo.escribir(out,rs.getString("CIU_NOMBRE"));
										SalidaArchivo.escribir(out,rs.getInt("PRO_CODIGO"));
										SalidaArchivo.escribir(out,rs.getString("CONS_NOMBRE"));
										SalidaArchivo.escribir(out,rs.getString("PRO_NOMBRE"));
										SalidaArchivo.escribir(out,rs.getString("PRO_NUMFIDEICO"));
										SalidaArchivo.escribir(out, rs.getString("PRO_NOMFIDU"));
										// Returns null when the project has no accounting
										// movements, because MIN over no rows still yields one row
										// holding NULL.
										SalidaArchivo.escribir(out, selecionarPrimerMovimiento(conn, rs.getInt("PRO_CODIGO")));
										SalidaArchivo.escribir(out, rs.getBigDecimal("GAR_IMPORTE"), "$ #,##0");

										SalidaArchivo.escribir(out, pre.getNumero());
										SalidaArchivo.escribir(out, pre.getFechaVencimiento());
										SalidaArchivo.escribir(out, pre.getFechaVencimiento());
										SalidaArchivo.escribir(out, pre.getFechaEstado());
										// This column adds three amounts. For example, capital 100
										// plus interest 20 plus late charges 5 writes 125.
										SalidaArchivo.escribir(out, (pre.getAbonoCapital()
												.add(pre.getAbonoInteres())
												.add(pre.getAbonoMora())), "$ #,##0");
										SalidaArchivo.escribir(out, pre.getSaldoReal(), "$ #,##0");
										SalidaArchivo.escribir(out, pre.getProvisionCapital(), "$ #,##0");
										SalidaArchivo.escribir(out, pre.getProvisionIntereses(), "$ #,##0");
										SalidaArchivo.escribir(out,rs.getString("PRO_CALRIESP"));
										// Counts the project's properties with INM_LIBERADO equal
										// to 0.
										SalidaArchivo.escribir(out,cantidadIndicador(0,conn,rs.getInt("PRO_CODIGO")));
										// Both sums can be null when no row matches, and that null
										// is passed to escribir as is.
										SalidaArchivo.escribir(out,sumaSubrrogaciones(conn,rs.getInt("PRO_CODIGO")),"$ #,##0");
										SalidaArchivo.escribir(out,sumaAbonos(conn,rs.getInt("PRO_CODIGO")),"$ #,##0");

										SalidaArchivo.saltoLinea(out);
									}
								}
							}
						}
					}

			catch (Exception e) {
			  // An error on one project is logged, and a line break ends any half-written row so
			  // the next project starts on a new line.
			  logger.excepcion(e);
			  SalidaArchivo.saltoLinea(out);
			}

			} while (rs.next());
			} else {
			//no hay nada
			SalidaArchivo.escribir(out, "NO HAY DATOS PARA GENERAR EL INFORME!");
			}
		} catch (IOException ioe) {
		// I/O errors outside the per-project catch, such as creating the file or writing the
		// headers, stop the whole report here.
		logger.info(">>>>>Error al generar archivo de salida para el reporte!<<<<<");
		} catch (SQLException sqle) {
		logger.excepcion(sqle);
		}  finally {

		// Resources are released in the order MQ, connection, then file. Each has its own catch so
		// that one failure does not stop the others from closing.
		if(mq != null) {
		try{
		mq.finalizar();
		}catch(Throwable e) {
		logger.excepcion(e);
		}
		}
		//cierra la conexion
		try{
		if(co != null && !co.isClosed())
			co.close();
		} catch(SQLException sqle0){
		logger.excepcion(sqle0);
		}
		//cierro el archivo de salida
		if (out != null) {
		try {
		out.close();
		} catch (IOException e) {
		logger.excepcion(e);
		}
		}
		logger.info("====Finaliza tarea de creditos cancelados====");
		}
}


/**
 * COUNT(*) always returns one row, so the result is the count and the else branch yields 0 only if
 * no row comes back. SQLExceptions are rethrown unchanged.
 */
private int cantidadIndicador(int indicador, ConexionBD conn,int codigo) throws SQLException {
    int valor;
    String sentencia = 	"select count(*) from inmueble "+
    					"where  "+
    					" INM_LIBERADO=? "+
    					" and inm_pro_codigo=?";

    try {
    	Connection co= conn.getConexion();
        PreparedStatement ps = co.prepareStatement(sentencia);
        ps.setInt(1, indicador);
        ps.setInt(2, codigo);
        ResultSet rs=ps.executeQuery();

    	if (rs.next()){
        	valor=rs.getInt(1);
        	rs.close();
        	ps.close();
        }
        else{
        	rs.close();
        	ps.close();
        	valor=0;
        }
    }catch(SQLException ex) {
       throw ex;

    }
        return valor;

}

/**
 * Sums INM_VALPAGPRO over the project's properties that appear in its latest sales report (highest
 * INF_CODIGO), leaving out rows whose INF_ESTADOVEN is 'CB'. SUM with no matches gives NULL, so
 * the method returns null rather than the initial zero.
 */
private BigDecimal sumaAbonos(ConexionBD conn,int codigo) throws SQLException{
	BigDecimal valor;
    String sentencia = "SELECT SUM(INMUEBLE.INM_VALPAGPRO) "+
    				   "FROM INMUEBLE "+
    				   "WHERE INM_PRO_CODIGO     =? "+
    				   "AND INMUEBLE.INM_CODIGO IN "+
    				   "  (SELECT INF_INM_CODIGO "+
    				   "  FROM INFVENTAS "+
    				   "  WHERE INF_PRO_CODIGO = INM_PRO_CODIGO "+
    				   "  AND INF_CODIGO       = "+
    				   "    (SELECT MAX (IV2.INF_CODIGO) "+
    				   "    FROM INFVENTAS IV2 "+
    				   "    WHERE IV2.INF_PRO_CODIGO = INM_PRO_CODIGO "+
    				   "    ) "+
    				   "  AND INFVENTAS.INF_ESTADOVEN NOT IN('CB') "+
    				   "  )";
    valor = new BigDecimal("0");
    try {
    	Connection co= conn.getConexion();
        PreparedStatement ps = co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ResultSet rs=ps.executeQuery();

    	if (rs.next()){
        	valor=rs.getBigDecimal(1);
        	rs.close();
        	ps.close();
        }
        else{
        	rs.close();
        	ps.close();

        }
    }catch(SQLException ex) {
       throw ex;
    }
	return valor;
}
/**
 * Same sum as sumaAbonos but without the 'CB' exclusion, so every property in the latest sales
 * report counts. It returns null when nothing matches.
 */
private BigDecimal sumaAbonosTotales(ConexionBD conn,int codigo) throws SQLException{
	BigDecimal valor;
    String sentencia = "SELECT SUM(INMUEBLE.INM_VALPAGPRO) "+
    				   "FROM INMUEBLE "+
    				   "WHERE INM_PRO_CODIGO     =? "+
    				   "AND INMUEBLE.INM_CODIGO IN "+
    				   "  (SELECT INF_INM_CODIGO "+
    				   "  FROM INFVENTAS "+
    				   "  WHERE INF_PRO_CODIGO = INM_PRO_CODIGO "+
    				   "  AND INF_CODIGO       = "+
    				   "    (SELECT MAX (IV2.INF_CODIGO) "+
    				   "    FROM INFVENTAS IV2 "+
    				   "    WHERE IV2.INF_PRO_CODIGO = INM_PRO_CODIGO "+
    				   "    ) "+
    				   "  ) ";
    valor = new BigDecimal("0");
    try {
    	Connection co= conn.getConexion();
        PreparedStatement ps = co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ResultSet rs=ps.executeQuery();

    	if (rs.next()){
        	valor=rs.getBigDecimal(1);
        	rs.close();
        	ps.close();
        }
        else{
        	rs.close();
        	ps.close();

        }
    }catch(SQLException ex) {
       throw ex;
    }
	return valor;
}


/**
 * Reads DIS_VALORPENDIENTE from the project's row with the latest DIS_TS_CREA. If several rows
 * share that timestamp, only the first one returned is used. With no row the result stays zero.
 */
private BigDecimal sumaValorPendiente(ConexionBD conn,int codigo) throws SQLException{
	BigDecimal valor;
    String sentencia = "SELECT DIS_VALORPENDIENTE FROM DISTRIPRORRA WHERE DIS_COD_PROYECTO=? "+
					   "AND DIS_TS_CREA       = "+
					   "  (SELECT MAX(DT.DIS_TS_CREA) "+
					   "  FROM DISTRIPRORRA DT "+
					   "  WHERE DT.DIS_COD_PROYECTO=DISTRIPRORRA .DIS_COD_PROYECTO "+
					   "  )";
    valor = new BigDecimal("0");
    try {
    	Connection co= conn.getConexion();
        PreparedStatement ps = co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ResultSet rs=ps.executeQuery();

    	if (rs.next()){
        	valor=rs.getBigDecimal(1);
        	rs.close();
        	ps.close();
        }
        else{
        	rs.close();
        	ps.close();

        }
    }catch(SQLException ex) {
       throw ex;
    }
	return valor;
}

/**
 * Sums INF_VALCREDITO over the project's latest sales report rows with state 'CB' and INF_ESTASOL
 * '0' or '1'. The code is bound twice, once for the outer filter and once for the MAX subquery.
 */
private BigDecimal sumaSubrrogaciones(ConexionBD conn,int codigo) throws SQLException{
	BigDecimal valor;
    String sentencia= "SELECT SUM(INF_VALCREDITO) "+
    				 "FROM INFVENTAS "+
    				 "WHERE INF_PRO_CODIGO = ? "+
    				 "AND INF_CODIGO       = "+
    				 "  (SELECT MAX (IV2.INF_CODIGO) "+
    				 "  FROM INFVENTAS IV2 "+
    				 "  WHERE IV2.INF_PRO_CODIGO = ? "+
    				 "  ) "+
    				 "AND INFVENTAS.INF_ESTADOVEN IN('CB') "+
    				 "AND (INFVENTAS.INF_ESTASOL   ='0' OR INFVENTAS.INF_ESTASOL     ='1')";
    valor = new BigDecimal("0");
    try {
    	Connection co= conn.getConexion();
        PreparedStatement ps = co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ps.setInt(2, codigo);
        ResultSet rs=ps.executeQuery();

		if (rs.next()){
        	valor=rs.getBigDecimal(1);
        	rs.close();
        	ps.close();
        }
        else{
        	rs.close();
        	ps.close();

        }
    }catch(SQLException ex) {
       throw ex;
    }
	return valor;
}

/**
 * Static sum of MOV_VALOR for one project, source and type. It returns null both when no row
 * matches and when the aggregate is NULL, and it prints SQL errors to standard error before
 * rethrowing them.
 */
public static BigDecimal buscarMovimientoProrrata(
    ConexionBD conn,
    int codigo,
    String fuente,
    String tipo)
    throws SQLException, DatosNoEncontradosException {

    BigDecimal BG=null;
    String sentencia = "SELECT SUM(MOV_VALOR) FROM MOVPRORRATA WHERE INM_PRO_CODIGO=? AND MOV_FUENTE=? AND MOV_TIPO=?";

    try {

      Connection co= conn.getConexion();
      PreparedStatement ps = co.prepareStatement(sentencia);
      ps.setInt(1, codigo);
      ps.setString(2, fuente);
      ps.setString(3, tipo);

      ResultSet rs=ps.executeQuery();

      if(rs.next()){
        BG=rs.getBigDecimal(1);
        rs.close();
        ps.close();

      }
      rs.close();
      ps.close();
    } catch (SQLException ex) {
      ex.printStackTrace(System.err);
      throw (ex);
    }
    return BG;
}


/**
 * Returns the highest INF_CODIGO for the project. A project with no reports gives SQL NULL, which
 * getInt turns into 0.
 */
private int numeroInforme(ConexionBD conn, int codigo) throws SQLException {
    int valor;
    String sentencia = "select max(INF_CODIGO) from infventas "+
    " where infventas.inf_pro_codigo=?";
    try {
    	Connection co= conn.getConexion();
        PreparedStatement ps = co.prepareStatement(sentencia);
        ps.setInt(1, codigo);
        ResultSet rs=ps.executeQuery();

    	if (rs.next()){
        	valor=rs.getInt(1);
        	rs.close();
        	ps.close();
        }
        else{
        	rs.close();
        	ps.close();
        	valor=0;
        }
    }catch(SQLException ex) {
       throw ex;
    }
        return valor;
}

/**
 * Static lookup of the project's earliest MOVC_FECHA. It returns null when the project has no
 * movements.
 */
public static Date selecionarPrimerMovimiento(ConexionBD bd,int codigo)throws SQLException{
	String s = "select min(MOVC_FECHA) from MOVCONTABLE "+
	" where MOVC_PRO_CODIGO=?";
    PreparedStatement ps = bd.getConexion().prepareStatement(s);
    Date fecha = null;
    try {
      Connection co = bd.getConexion();
      ps.close();
      ps = co.prepareStatement(
        "select min(MOVC_FECHA) from MOVCONTABLE "+
        " where MOVC_PRO_CODIGO=?");
      ps.setInt(1, codigo);

      ResultSet rs = ps.executeQuery();

      if (rs.next()) {
        fecha= rs.getDate(1);
        rs.close();
        ps.close();
      } else {
        rs.close();
        ps.close();
      }
    } catch (SQLException ex) {
      throw ex;
    }
		return fecha;
}

}
