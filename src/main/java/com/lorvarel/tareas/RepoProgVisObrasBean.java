/*
 * Builds a monthly semicolon-separated report of construction projects whose estimated visit falls
 * in the next calendar month, with their progress and disbursement figures. process creates the
 * ConexionBD held in cbd and starts a new thread on this bean, so run does the work
 * asynchronously. run computes the next-month date window, registers the report name through
 * simuladorFuncionesHost, runs one Oracle query and writes a header line plus one line per row.
 * run relies on cbd having been set by process first.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.SalidaArchivo;
import com.lorvarel.utilidades.Sistema;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Clase Bean del informe de programacion de visitas a obras
 */
public class RepoProgVisObrasBean implements SessionBean, Runnable {

    // ~ Propiedades ////////////////////////////////////////////////////////

    /**
     * Atributo serialVersionUID
     */
    static final long serialVersionUID = 3206093459760846163L;

    /**
     * SessionContext
     */
    private SessionContext mySessionCtx;

    /**
     * ConexionBD cbd
     */
    private ConexionBD cbd = null;


    // ~ Constructores //////////////////////////////////////////////////////

    /**
     * Constructor por defecto de la clase.
     */
    public RepoProgVisObrasBean() {
        super();
    }


    // ~ Metodos ////////////////////////////////////////////////////////////

    /**
     * getSessionContext
     * @return SessionContext
     */
    public SessionContext getSessionContext() {
        return mySessionCtx;
    }


    /**
     * setSessionContext
     * @param ctx SessionContext
     */
    public void setSessionContext(SessionContext ctx) {
        this.mySessionCtx = ctx;
    }


    /**
     * ejbCreate
     */
    public void ejbCreate() throws CreateException {
    }


    /**
     * ejbActivate
     */
    public void ejbActivate() {
    }


    /**
     * ejbPassivate
     */
    public void ejbPassivate() {
    }


    /**
     * ejbRemove
     */
    public void ejbRemove() {
    }

    /**
     * Genera el reporte con las visitas estimadas para el mes siguiente.
     */
    public void run() {
    	// The query keeps projects whose accumulated progress (pro_x100avaobra +
    	// pro_x100avaobrini) is at most 95. It joins the AVANESPE projection for next month's
    	// month and year, the latest soldesem of type D or S, and the latest real visit per
    	// project. It also joins estimated visits whose date lies between parameters 1 and 2.
    	// Worked figures: approved 1000, disbursed 400, accumulated 50, projected 10, extra points
    	// 5 give Saldopordesembolsar 600, pordesem 40, nousado 1000*0.50-400=100, xestimado 65 and
    	// proyeccion 650-400=250. The gestor name is aliased ges so that the plain usu_nombre
    	// label reads the gerente's name.
    	String sqlReporte =
            "SELECT DISTINCT proyecto.pro_sucursal, " +
            "  supervisor.sup_nombre, " +
            "  proyecto.usu_pro_gestor, " +
            "  gestor.usu_nombre AS ges, " +
            "  gerente.usu_nombre, " +
            "  proyecto.pro_codigo, " +
            "  constructor.cons_nombre, " +
            "  proyecto.pro_numfideico, " +
            "  proyecto.pro_nomfidu, " +
            "  proyecto.pro_nombre, " +
            "  ciudad.ciu_nombre, " +
            "  visita.vis_fecreal, " +
            "  (proyecto.pro_x100avaobra+proyecto.pro_x100avaobrini) AS acumulado, " +
            "  vis.vis_fecesti, " +
            "  vis.vis_fecconf, " +
            "  AVA_AVANCE AS proyectado, " +
            "  detsolicitud.dets_arpobado, " +
            "  (detsolicitud.dets_arpobado-detsolicitud.dets_valdesem)AS Saldopordesembolsar, " +
            "  detsolicitud.dets_valdesem, " +
            "  soldesem.sold_puntosadi, " +
            "  ((detsolicitud.dets_valdesem*100)/detsolicitud.dets_arpobado) AS pordesem, " +
            "  ((detsolicitud.dets_arpobado *((proyecto.pro_x100avaobra+proyecto.pro_x100avaobrini)/100))-detsolicitud.dets_valdesem) AS nousado, " +
            "  (proyecto.pro_x100avaobra " +
            "  +proyecto.pro_x100avaobrini+AVA_AVANCE+sold_puntosadi) AS xestimado, " +
            "  ((detsolicitud.dets_arpobado* ((proyecto.pro_x100avaobra+proyecto.pro_x100avaobrini+AVA_AVANCE+sold_puntosadi)/100))-detsolicitud.dets_valdesem) AS proyeccion "+
            "FROM proyecto, " +
            "  supervisor, " +
            "  usuario gestor, " +
            "  usuario gerente, " +
            "  constructor, " +
            "  ciudad, " +
            "  visita, " +
            "  visita vis, " +
            "  detsolicitud, " +
            "  solicitud, " +
            " AVANESPE, " +
            "  soldesem " +
            "WHERE (proyecto.pro_x100avaobra+proyecto.pro_x100avaobrini)<=95 AND AVA_PRO_CODIGO(+)=proyecto.pro_codigo " +
            "AND AVA_MES= to_char(ADD_MONTHS(sysdate,1),'MM') " +
            " AND AVA_ANO= to_char(ADD_MONTHS(sysdate,1), 'YYYY') " +
            "AND proyecto.pro_sup_codigo  =supervisor.sup_codigo(+) " +
            "AND proyecto.usu_pro_gestor  =gestor.usu_codigo(+) " +
            "AND proyecto.usu_pro_gerente =gerente.usu_codigo(+) " +
            "AND proyecto.pro_cons_codigo =constructor.cons_codigo " +
            "AND proyecto.pro_ciu_codigo  =ciudad.ciu_codigo " +
            "AND proyecto.pro_dep_codigo  =ciudad.ciu_dep_codigo " +
            "AND proyecto.pro_codigo      =visita.vis_pro_codigo(+) " +
            "AND proyecto.pro_codigo      =vis.vis_pro_codigo(+) " +
            "AND proyecto.pro_codigo      =detsolicitud.dets_pro_codigo(+) " +
            "AND detsolicitud.dets_tipo  ='C' " +
            "AND solicitud.sol_estado    ='G' " +
            "AND solicitud.sol_codigo    =detsolicitud.dets_sol_codigo " +
            "AND soldesem.sold_pro_codigo =proyecto.pro_codigo " +
            "AND soldesem.sold_tipo      IN('D','S') " +
            "AND (soldesem.sold_fecestado, proyecto.pro_codigo) " +
            "        IN " +
            "  (SELECT MAX(sold_fecestado), " +
            "    p.pro_codigo " +
            "  FROM soldesem s, " +
            "    proyecto p " +
            "  WHERE s.sold_pro_codigo=p.pro_codigo " +
            "  AND s.sold_tipo       IN('D','S') " +
            "  GROUP BY p.pro_codigo " +
            "  ) " +
            "AND (visita.vis_fecreal, visita.vis_pro_codigo) IN " +
            "  (SELECT MAX(vis_fecreal), " +
            "    vi.vis_pro_codigo " +
            "  FROM visita vi " +
            "  GROUP BY vis_pro_codigo " +
            "  ) " +
            "AND (vis.vis_fecesti, vis.vis_pro_codigo) IN " +
            "  (SELECT v.vis_fecesti, " +
            "    v.vis_pro_codigo " +
            "  FROM visita v " +
            "  WHERE v.vis_fecesti BETWEEN ? AND ? " +
            "  GROUP BY vis_fecesti, " +
            "    vis_pro_codigo " +
            "  ) " +
            "ORDER BY sup_nombre, " +
            "  vis.vis_fecconf, " +
            "  proyecto.pro_codigo";
        Log log = null;
        // Declared outside the try so the finally block can still close the connection when an
        // exception skips the normal close.
        Connection conn = null;

        try {
            log = new Log(getClass().getName());
            log.info("Inicia tarea reporte programacion visitas obras");

            // Both dates start at the current instant and are overwritten below with the window
            // bounds.
            Date inicio = new java.sql.Date((new java.util.Date()).getTime());
            Date fin = new java.sql.Date((new java.util.Date()).getTime());

            java.util.Calendar cal =
                java.util.GregorianCalendar.getInstance();
            // Adding one month first and then taking that month's actual maximum day gives its
            // last day. A month of 31 days yields day 31, and February yields 28 or 29. The add
            // clamps the day when the current day does not exist next month.
            cal.add(Calendar.MONTH , 1);
            cal.set(Calendar.DAY_OF_MONTH,
                    cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            fin.setTime(cal.getTimeInMillis());

            // A fresh calendar is needed because the previous one now sits on the last day of next
            // month. Setting day 1 on it would still work, but the time fields below apply only to
            // the start.
            cal = java.util.GregorianCalendar.getInstance();
            cal.add(Calendar.MONTH , 1);

            // The start is day 1 of next month at midnight. The end keeps the current time of day.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            inicio.setTime(cal.getTimeInMillis());
            // A failure while registering the report is only logged, so the query and file still
            // run.
            try {
                simuladorFuncionesHost.insertoReporte("1",
                                                      SalidaArchivo.getSalidaNombreMensual("ReporteVisita.properties",
                        -1), cbd, log);
            } catch (Exception e) {
                log.excepcion(e);
            }
            // The connection comes from the cbd created in process. If run is invoked without
            // process, cbd is null here and the resulting exception is not caught by either catch
            // block.
            conn = cbd.getConexionNoCommit();

            PreparedStatement sentencia =
                conn.prepareStatement(sqlReporte);

            // Parameter 1 is the lower bound of the BETWEEN on vis_fecesti and parameter 2 the
            // upper bound. Only the indices matter, not the order of these calls.
            sentencia.setDate(2, fin);
            sentencia.setDate(1, inicio);
            ResultSet registros = sentencia.executeQuery();
            // The output stream is obtained with the same property file and argument used above to
            // build the report name passed to insertoReporte.
            FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("ReporteVisita.properties",-1);
            BufferedOutputStream bos = new BufferedOutputStream(salida);
            PrintStream orpvo = new PrintStream(bos);

            // The header is written only when the first row exists. With no rows, the file is
            // still created but left without content.
            if (registros.next()) {
                agregoNombreColumna(orpvo);

                do {
                    procesaRegistro(cbd, registros, orpvo);
                    // Flushing the PrintStream pushes each line through the buffer into the file,
                    // so rows written before a failure are kept.
                    orpvo.flush();
                } while (registros.next());
            } else {
                log.info("No hay registros para procesar");
            }

            orpvo.close();
            bos.flush();
            bos.close();
            salida.close();
            registros.close();
            sentencia.close();
            conn.close();
        } catch (SQLException ex) {
            // SQL and I/O failures end the report early and are only logged. The finally block
            // still closes the connection.
            log.excepcion(ex);
        } catch (IOException ex) {
            log.excepcion(ex);
        } finally {
            if (conn!=null)
            {
            	try
	        	{
	        		// The isClosed check avoids closing again after the normal path already closed
	        		// the connection.
	        		if (!conn.isClosed())
	        			conn.close();
	        	}
	        	catch( SQLException ex )
	        	{
	        		log.excepcion(ex);
	        	}
            }
            log.info("Finaliza informe reporte programacion visitas obras");
        }
    }


    /**
     * Procesamiento principal de la tarea.
     * @param estado TaskStatus
     */
    public void process(TaskStatus estado) throws NamingException {
        // The connection holder is assigned before start, so the new thread sees it. Thread.start
        // makes prior writes visible to the started thread. The method returns without waiting for
        // the report.
        cbd = new ConexionBD();
        Thread t = new Thread(this);
        t.start();
    }


    /**
     * Retorna un stream para escribir el resultado
     * @return FileOutputStream
     * @throws IOException
     */
    private FileOutputStream getSalidaArchivo() throws IOException {
        // Builds a file named day_month_year_ followed by the nombreArchivo property, placed in
        // the Windows or Unix directory from ReporteVisita.properties. The directory is created
        // when missing and any existing file is deleted first. Either failure raises an
        // IOException.
        File archivo = null;
        File ruta = null;
        PropiedadesEjb props = new PropiedadesEjb("ReporteVisita.properties");
        GregorianCalendar fecha = (GregorianCalendar)Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Month index 2 on day 5 gives the prefix 5_3_
        // followed by the year. The directory property is concatenated directly, so it must end
        // with a separator.
        String nombreUnico =
            new StringBuffer(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH))).append("_").append(fecha.get(Calendar.MONTH) + 1).append("_").append(fecha.get(Calendar.YEAR)).append("_").append(props.getPropiedad("nombreArchivo")).toString();

        if (Sistema.isWindows()) {
            ruta = new File(props.getPropiedad("rutaArchivoWin"));
            archivo =
                    new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
        } else {
            ruta = new File(props.getPropiedad("rutaArchivoUnix"));
            archivo =
                    new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
        }

        // mkdirs creates any missing parent directories as well.
        if (!ruta.exists()) {
            if (!ruta.mkdirs()) {
                throw new IOException(new StringBuffer("No se pudo crear directorios: ").append(archivo.getAbsolutePath()).toString());
            }
        }

        if (archivo.exists()) {
            if (!archivo.delete()) {
                throw new IOException(new StringBuffer("No se pudo borrar el archivo: ").append(archivo.getAbsolutePath()).toString());
            }
        }

        return new FileOutputStream(archivo);

    }


    /**
     * Procesa un registro y lo escribe en PrintStream
     * @param conn Conexion a BD
     * @param registro ResultSet
     * @param salida PrintStream
     * @throws IOException
     * @throws SQLException
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro,
                                 PrintStream salida) throws IOException,
            SQLException {

    	// Dates are written as year-month-day, and a null date leaves its field empty between
    	// separators.
    	SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");

        // Writes 23 fields in the same order as the header names, separated by ';'. getBytes uses
        // the platform default charset.
        salida.write(valNull(registro.getString("pro_sucursal")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("sup_nombre")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("ges")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("usu_nombre")).getBytes());
        salida.write(new String(";").getBytes());
        // getInt returns 0 for a SQL NULL, so a null or non-positive project code prints as an
        // empty field.
        salida.write(valCero(registro.getInt("pro_codigo")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("cons_nombre")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("pro_numfideico")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("pro_nomfidu")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("pro_nombre")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(valNull(registro.getString("ciu_nombre")).getBytes());
        salida.write(new String(";").getBytes());
        if (registro.getDate("vis_fecreal")!=null)
        	salida.write(sdf.format(registro.getDate("vis_fecreal")).getBytes());
        salida.write(new String(";").getBytes());
        // Percentage columns get a literal % before the separator. Money columns go through
        // formatearDinero instead.
        salida.write(SalidaArchivo.formatearDecimal(registro.getDouble("acumulado")).getBytes());
        salida.write(new String("%;").getBytes());
        if (registro.getDate("vis_fecesti")!=null)
        	salida.write(sdf.format(registro.getDate("vis_fecesti")).getBytes());
        salida.write(new String(";").getBytes());
        if (registro.getDate("vis_fecconf")!=null)
        	salida.write(sdf.format(registro.getDate("vis_fecconf")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(SalidaArchivo.formatearDecimal(registro.getDouble("proyectado")).getBytes());
        salida.write(new String("%;").getBytes());
        salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal("dets_arpobado")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal("Saldopordesembolsar")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal("dets_valdesem")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(SalidaArchivo.formatearDecimal(registro.getDouble("sold_puntosadi")).getBytes());
        salida.write(new String("%;").getBytes());
        salida.write(SalidaArchivo.formatearDecimal(registro.getDouble("pordesem")).getBytes());
        salida.write(new String("%;").getBytes());
        salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal("nousado")).getBytes());
        salida.write(new String(";").getBytes());
        salida.write(SalidaArchivo.formatearDecimal(registro.getDouble("xestimado")).getBytes());
        salida.write(new String("%;").getBytes());
        salida.write(SalidaArchivo.formatearDinero(registro.getBigDecimal("proyeccion")).getBytes());
        // The last field has no trailing separator, and each line ends with CRLF.
        salida.write(new String("\r\n").getBytes());

    }


    /**
     * Retorna string vacio si es nulo sino el mismo
     * @param dato String
     * @return String
     */
    private String valNull(String dato) {
        // Maps null text to an empty field so a missing value never prints as the word null.
        if (dato != null)
            return dato;
        else
            return new String("");

    }


    /**
     * Retorna string vacio si no es positivo sino el mismo como texto
     * @param dato entero a validar
     * @return String
     */
    private String valCero(int dato) {
        // Only values above zero are printed. For example, 0 and -3 both give an empty string, and
        // 42 gives "42".
        if (dato > 0)
            return new StringBuffer().append(dato).toString();
        else
            return new String("");
    }


    /**
     * Escribe los nombres de las columnas.
     * @param salida PrintStream
     * @throws IOException
     */
    private void agregoNombreColumna(PrintStream salida) throws IOException {
        String[] columnas;

        // The 23 names line up one-to-one with the fields written by procesaRegistro. Changing
        // either list requires changing the other.
        columnas =
                new String[] { "Sucursal", "Supervisor", "Gestor", "Gerente",
                               "Codigo Proyecto", "Nombre Cliente",
                               "No. Fideicomiso", "Nombre Fiduciaria",
                               "Nombre Proyecto", "Ciudad Proyecto",
                               "Fecha ultima visita", "% Avance acumulado",
                               "Fecha proyectada visita",
                               "Fecha confirmacion visita",
                               "% Avance Proyectado",
                               "Valor Aprobado", "Saldo por desembolsar", "Valor Acumulado Desembolso",
                               "Puntos adicionales ultimo desembolso",
                               "Porcentaje desembolsado",
                               "Cupo desembolsado (mes anterior) Disponible",
                               "% Acumulado Proyeccion",
                               "Proyeccion Desembolso Mes siguiente"
                };

        // Each name, including the last, is followed by ';'.
        for (int i = 0; i < columnas.length; i++) {
            salida.write(columnas[i].getBytes());
            salida.write(new String(";").getBytes());
        }
        salida.write(new String("\r\n").getBytes());
    }

}
