/*
 * Builds a weekly semicolon-separated report file that lists, for each property in a project, its
 * latest sales record joined with project, builder and city data and with loan data looked up by
 * credit number. process creates a ConexionBD and hands the work to a new thread running run, so
 * the scheduler call returns at once. run queries the joined tables, writes a header line and then
 * one line per row, and releases the database and MQ resources in its finally block. Each row goes
 * to one of two procesaRegistro overloads, chosen by whether the connection factory produced an MQ
 * connection. Both overloads write the same 24 columns in the order set by agregoNombreColumna,
 * and both call usuario to turn the gerente and gestor codes into names.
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
import com.lorvarel.utilidades.fechaCalculo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.ejb.SessionBean;
import javax.naming.NamingException;

public class InformeEstadoSubrrogacionesSemanalesBean
    implements SessionBean, Runnable {

    static final long serialVersionUID = 3206093459760846163L;
    private javax.ejb.SessionContext mySessionCtx;
    /**
     * Assigned in process before the worker thread starts. It is then read by run and passed to
     * both procesaRegistro overloads and to usuario. Thread.start makes the assignment visible to
     * the new thread.
     */
    private ConexionBD cbd = null;
    /**
     * fechaNula is compared with dates after they are formatted with this pattern. A date that
     * formats to it is written as an empty field.
     */
    private final String formatoFecha = "yyyy-MM-dd";
    private final String fechaNula = "0001-01-01";

    public javax.ejb.SessionContext getSessionContext() {
        return mySessionCtx;
    }

    public void setSessionContext(javax.ejb.SessionContext ctx) {
        mySessionCtx = ctx;
    }

    /**
     * The container lifecycle callbacks do nothing. Connections are opened per report in process
     * and run and closed in run's finally block.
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
     * Lanza la generacion del informe en un hilo aparte.
     */
    public void process(TaskStatus status) throws NamingException {

        // run takes no arguments and reads cbd directly. For that reason the holder must be stored
        // in the field before the thread is started.
        cbd = new ConexionBD();
        Thread t = new Thread(this);

        // process does not wait for the report. Any failure inside run is logged there and never
        // reaches the caller.
        t.start();
    }


    /**
     * Every exception is caught and logged, so the thread ends without propagating an error. The
     * finally block still closes cbd and finalizes mq, and writes the closing log line.
     */
    public void run() {

        // The correlated subquery keeps, for each property, only the infventas row with the
        // highest inf_codigo within its project. A property with three sales records therefore
        // yields one line. Rows are ordered by pro_sucursal, which groups the file by branch.
        final String sentencia =
            "select " +
            "pro_codigo," +
            "pro_cons_codigo, " +
            "cons_nombre, " +
            "pro_numfideico, " +
            "pro_nomfidu, " +
            "pro_nombre,  " +
            "pro_sucursal, " +
            "usu_pro_gerente as gerente, " +
            "usu_pro_gestor as gestor," +
            "/*fuerza ventas, */ " +
            "ciudad.ciu_nombre, " +
            "inm_codigo, " +
            "inf_numcre, " +
            "inf_estasol, " +
            "inf_fecradsol, " +
            "inf_fecescrit /*inf_fecha, avaluo*/ , " +
            "inf_valaprob, " +
            "inf_fecha," +
            "inm_valpagpro, " +
            "inm_fecpagopro," +
            "INM_MATRICULA, " +
            "PRO_FECFINESTTIT " +
            "from proyecto, constructor, ciudad, inmueble, infventas " +
            "where infventas.inf_pro_codigo=pro_codigo and " +
            "(INFVENTAS.INF_codigo =  " +
            "(SELECT MAX (iv2.inf_codigo) " +
            "FROM INFVENTAS IV2  " +
            "WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and" +
            "\t\tiv2.inf_pro_codigo=pro_codigo))) " +
            "and pro_cons_codigo=cons_codigo and pro_ciu_codigo=ciudad.ciu_codigo  " +
            "and pro_dep_codigo=ciudad.ciu_dep_codigo and inm_pro_codigo=pro_codigo " +
            "and inf_pro_codigo=pro_codigo  and  " +
            "inm_codigo=inf_inm_codigo " + "order by pro_sucursal";

        Log log = null;
        ConexionMQ mq = null;
        Connection co = null;
        ConexionDecision decision = null;

	    try {
            log = new Log(this.getClass().getName());
            log.info("Inicia tarea para infomre estado subrogaciones realizados");

            // Both timestamps start from fechaCalculo.fecha(). They then take the time of the
            // dates seven days back and one day ahead, and they appear in the log line below.
            Timestamp inicio = fechaCalculo.fecha();
            Timestamp fin = fechaCalculo.fecha();

            inicio.setTime(fechaCalculo.SumoRestoDiasTimes(-7).getTime());
            fin.setTime(fechaCalculo.SumoRestoDiasTimes(1).getTime());

            log.info(" la fecha de la tarea ejecutada inicio="+inicio+"fin"+fin);

             // Registering the report through insertoReporte has its own try block. A failure
             // there is logged and the file is still produced.
             try{
                simuladorFuncionesHost.
                           insertoReporte("2",
                                          SalidaArchivo.getSalidaNombreSemanal("RepoInformeEstadoSubrrogaciones.properties", 0),
                                          cbd,
                                          log
                );


             }catch(Exception e){
                 log.excepcion(e);
             }
            PreparedStatement sentencia1 = cbd.getConexionNoCommit().prepareStatement(sentencia);
            ResultSet registros = sentencia1.executeQuery();

            FileOutputStream salida =
                SalidaArchivo.getSalidaArchivoSemanal("RepoInformeEstadoSubrrogaciones.properties",
                                               0);
            co = cbd.getConexionNoCommit();
            FactoryConexion factory =
                new FactoryConexion();

            // The factory inspects the no-commit connection. The decision it returns tells run
            // whether loan data comes over MQ or through JDBC.
            decision = factory.factoryInstaciaConexion(co,log);

            mq = decision.getConnMQ();
            BufferedOutputStream bos = new BufferedOutputStream(salida);
            PrintStream oiess = new PrintStream(bos);

            // The ConexionMQ built here is the one handed to the MQ overload. It is also the one
            // finalized in the finally block.
            mq = new ConexionMQ(log, false);
            // The header is written only when the query returns at least one row. With an empty
            // result nothing is written to the file.
            if (registros.next()) {
                this.agregoNombreColumna(oiess);
                // el primer registro ya esta posicionado, se procesa antes de avanzar
                do {
                    // getConnMQ is tested for each row. When it is non-null, the MQ overload gets
                    // the mq built above; otherwise the JDBC overload gets the no-commit
                    // connection co.
                    if(decision.getConnMQ()!=null){
                    this.procesaRegistro(cbd, registros, oiess, mq);
                    }else{
                    this.procesaRegistro(cbd,registros,oiess,co);
                  }
                    // Flushing after each row pushes the line through both buffers to the file.
                    // Lines already flushed stay written if a later row throws and the streams are
                    // never closed.
                    oiess.flush();
                } while (registros.next());
            } else {
                log.info("No hay registros para procesar");
            }
	        // Closing the PrintStream also closes the BufferedOutputStream and FileOutputStream it
	        // wraps.
	        oiess.close();
            bos.flush();
            bos.close();
            salida.close();

            registros.close();
            sentencia1.close();
            cbd.cerrar();

        } catch (SQLException ex) {
            log.excepcion(ex);
	    }catch (Exception ex) {
		    log.excepcion(ex);
	    }
        finally {

            // cerrar is repeated here so the connection is released even when an exception skipped
            // the close inside the try block.
            if (cbd != null) {
              try {
                cbd.cerrar();
              } catch (SQLException ex1) {
                log.excepcion(ex1);
              }
            }

            if (mq != null) {
              try {
                // Throwable is caught so that a failure while finalizing MQ cannot escape the
                // thread. It is only logged.
                mq.finalizar();
              } catch (Throwable ex) {
                  log.excepcion(ex);
              }
            }

        log.info("Finaliza informe subrogaciones realizados");
        }

    }

    /**
     * Writes one line for the current row, reading loan fields through PrestamoDAO.getPrestamo
     * over MQ. Only exceptions from the loan lookup are absorbed. Any other SQL, IO or runtime
     * exception leaves this method and stops the loop in run.
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro,
                                 PrintStream salida,
                                 ConexionMQ mq) throws IOException,
        SQLException, DatosNoEncontradosException, NamingException {

        // Text columns follow one pattern: SQL NULL becomes an empty field, and any other value is
        // written as returned. Every field is followed by ';' even when empty, so column positions
        // never shift. getBytes encodes text in the platform default charset.
        String fecha = null;
        java.util.Date fechaTemp = null;
        SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha);

        /** Codigo del proyecto **/
        salida.write( (registro.getString("pro_codigo") != null ?
                       new StringBuffer().append(registro.getInt("pro_codigo")).
                       toString() : "").getBytes());
        salida.write(";".getBytes());

        /** Proyecto */
        salida.write( (registro.getString("pro_cons_codigo") != null			  ? new StringBuffer().append(registro.getString("pro_cons_codigo").substring(0,1)).toString() : "").getBytes());
        salida.write(";".getBytes());
        // pro_cons_codigo is split by position into three columns: character 0 in the previous
        // one, characters 1 to 15 here, and character 16 in the next. For X123456789012345Y that
        // gives X, 123456789012345 and Y. A value shorter than 17 characters makes substring throw
        // StringIndexOutOfBoundsException, which leaves the method.
        salida.write( (registro.getString("pro_cons_codigo") != null            ? new StringBuffer().append(registro.getString("pro_cons_codigo").substring(1,16)).toString() : "").getBytes()) ;
        salida.write(";".getBytes());
        salida.write( (registro.getString("pro_cons_codigo") != null            ? new StringBuffer().append(registro.getString("pro_cons_codigo").substring(16,17)).toString() : "").getBytes()) ;
        salida.write(";".getBytes());
        salida.write( (registro.getString("cons_nombre") != null ?
                       registro.getString("cons_nombre") : "").getBytes());
        salida.write(";".getBytes());
        salida.write( (registro.getString("pro_numfideico") != null ?
                       registro.getString("pro_numfideico") : "").getBytes());
        salida.write(";".getBytes());
        salida.write( (registro.getString("pro_nomfidu") != null ?
                       registro.getString("pro_nomfidu") : "").getBytes());
        salida.write(";".getBytes());
        salida.write( (registro.getString("pro_nombre") != null ?
                       registro.getString("pro_nombre") : "").getBytes());
        salida.write(";".getBytes());
        salida.write( (registro.getString("pro_sucursal") != null ?
                       registro.getString("pro_sucursal") : "").getBytes());
        salida.write(";".getBytes());

        // Gerente del proyecto
        if (registro.getString("gerente") != null) {
            // The gerente and gestor columns hold names from usuario. A NULL code leaves the field
            // empty, and a code with no USUARIO row also gives an empty string.
            salida.write(this.usuario(conn, registro.getString("gerente")).getBytes());
        }
        salida.write(";".getBytes());

        // Gestor del proyecto
        if (registro.getString("gestor") != null) {
            salida.write(this.usuario(conn, registro.getString("gestor")).getBytes());
        }
        salida.write(";".getBytes());

        //Informacion del prestamo tomado de HOST
        PrestamoDTO press = new PrestamoDTO();
        // If the lookup or the write of getFuerzaVentas throws, the exception message plus ';'
        // fills the field instead. press keeps the last object assigned to it: either the DTO
        // built above or the one getPrestamo returned.
        try {
            press.setNumero(registro.getString("inf_numcre"));
            press = PrestamoDAO.getPrestamo(mq, press);
            salida.write(press.getFuerzaVentas().getBytes());
            salida.write(";".getBytes());
        }
        catch (Exception e) {
            salida.write(new StringBuffer().append(e.getMessage()).append(";").toString().getBytes());
        }

        salida.write( (registro.getString("ciu_nombre") != null ?
                       registro.getString("ciu_nombre") : "").getBytes());
        salida.write(";".getBytes());
        salida.write( (registro.getString("inm_codigo") != null ?
                       registro.getString("inm_codigo") : "").getBytes());
        salida.write(";".getBytes());
        salida.write( (registro.getString("inf_numcre") != null ?
                      registro.getString("inf_numcre") : "").getBytes());
        salida.write(";".getBytes());

        // getEstadoTexto fills the Estado solicitud column. getEstado, used further down, is the
        // raw state character.
        if(press!= null){
          salida.write(press.getEstadoTexto().getBytes());
        }
        salida.write(";".getBytes());
        // Dates from the query are formatted as yyyy-MM-dd. A value that formats to fechaNula
        // counts as no date and leaves the field empty.
        if(registro.getDate("inf_fecradsol") != null){
          fechaTemp = registro.getDate("inf_fecradsol");
          fecha = sdf.format(fechaTemp);
          if (!fecha.equals(fechaNula)){
              salida.write(fecha.getBytes());
          }
        }
        salida.write(";".getBytes());
        if(registro.getDate("inf_fecescrit") != null){
          fechaTemp = registro.getDate("inf_fecescrit");
          fecha = sdf.format(fechaTemp);
          if (!fecha.equals(fechaNula)){
              salida.write(fecha.getBytes());
          }
        }
        salida.write(";".getBytes());
        if(press!=null){
           // The avaluo and hipo dates are copied as the loan record holds them, without parsing
           // or reformatting.
           salida.write(press.getFechAvaluo().getBytes());
        }
        salida.write(";".getBytes());
        if(press!=null){
           salida.write(press.getFechaHipo().getBytes());
        }
        salida.write(";".getBytes());
        // getLong returns 0 both for SQL NULL and for a real zero. Both cases end up as
        // formatearDinero(0L).
        salida.write( (registro.getLong("inf_valaprob") != 0L ?
                       SalidaArchivo.formatearDinero(registro.getLong(
            "inf_valaprob")) : SalidaArchivo.formatearDinero(0L)).getBytes());
        salida.write(";".getBytes());
        //Fecha aprobación HOST
        if (press != null && press.getFechaAprobacion() != null && press.getFechaAprobacion().trim().length() == 10) {
            fechaTemp = java.sql.Date.valueOf(press.getFechaAprobacion().trim());
            fecha = sdf.format(fechaTemp);
            if (!fecha.equals(fechaNula)) {
                salida.write(fecha.getBytes());
            }
        }
        salida.write(";".getBytes());
        //Importe concedido
        salida.write(SalidaArchivo.formatearDinero(press.getImporteConcedido()).getBytes());

        // Besides the state test, the formalization date must trim to exactly 10 characters before
        // valueOf parses it, as the approval date does. A loan in state '2' with a valid date
        // still gets an empty field.
        salida.write(";".getBytes());
        //fecha formalización, solo se muestra para los estados 0 y 1.
        if (press != null && press.getFechaFormalizacion() != null && press.getFechaFormalizacion().trim().length() == 10 && (press.getEstado() == '0' || press.getEstado() == '1')) {
            fechaTemp = java.sql.Date.valueOf(press.getFechaFormalizacion().trim());
            fecha = sdf.format(fechaTemp);
            if (!fecha.equals(fechaNula)) {
                salida.write(fecha.getBytes());
            }
        }
        salida.write(";".getBytes());
        // CRLF ends every data line, as it does the header, regardless of platform.
        salida.write("\r\n".getBytes());
    }



    /**
     * Writes the same 24-field line as the MQ overload, but reads the loan through
     * PrestamoDAO.getPrestamo with a JDBC Connection. Here the fuerza ventas, avaluo and hipo
     * values are null-checked, so a missing value gives an empty field. A change to column order
     * must be made in both overloads and in agregoNombreColumna.
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro,
                              PrintStream salida,
                              Connection mq) throws IOException,
    SQLException, DatosNoEncontradosException, NamingException {

    String fecha = null;
    java.util.Date fechaTemp = null;
    SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha);

 	/** Codigo del proyecto **/
 	salida.write( (registro.getString("pro_codigo") != null ?
 				   new StringBuffer().append(registro.getInt("pro_codigo")).
 				   toString() : "").getBytes());
 	salida.write(";".getBytes());

 	/** Proyecto */
 	salida.write( (registro.getString("pro_cons_codigo") != null			  ? new StringBuffer().append(registro.getString("pro_cons_codigo").substring(0,1)).toString() : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("pro_cons_codigo") != null            ? new StringBuffer().append(registro.getString("pro_cons_codigo").substring(1,16)).toString() : "").getBytes()) ;
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("pro_cons_codigo") != null            ? new StringBuffer().append(registro.getString("pro_cons_codigo").substring(16,17)).toString() : "").getBytes()) ;
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("cons_nombre") != null ?
 				   registro.getString("cons_nombre") : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("pro_numfideico") != null ?
 				   registro.getString("pro_numfideico") : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("pro_nomfidu") != null ?
 				   registro.getString("pro_nomfidu") : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("pro_nombre") != null ?
 				   registro.getString("pro_nombre") : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("pro_sucursal") != null ?
 				   registro.getString("pro_sucursal") : "").getBytes());
 	salida.write(";".getBytes());

 	// Gerente del proyecto
 	if (registro.getString("gerente") != null) {
 		salida.write(this.usuario(conn, registro.getString("gerente")).getBytes());
 	}
 	salida.write(";".getBytes());

 	// Gestor del proyecto
 	if (registro.getString("gestor") != null) {
 		salida.write(this.usuario(conn, registro.getString("gestor")).getBytes());
 	}
 	salida.write(";".getBytes());

 	//Informacion del prestamo tomado de HOST
 	PrestamoDTO press = new PrestamoDTO();
 	try {
 		press.setNumero(registro.getString("inf_numcre"));
 		// Here the lookup goes through the JDBC connection instead of MQ. The error handling below
 		// keeps the column count the same as on the MQ path. Without a credit number (as in the
 		// monthly report) no lookup is made.
 		if (press.getNumero() != null && !press.getNumero().equals("null"))
 		    press = PrestamoDAO.getPrestamo(mq, press);
         // The database lookup leaves fuerzaVentas null for a number that is not 18 characters.
         if (press.getFuerzaVentas() != null)
             salida.write(press.getFuerzaVentas().getBytes());
         // The separator is written even when fuerzaVentas is null, keeping later fields in place.
         salida.write(";".getBytes());
 	}
 	catch (Exception e) {
 		salida.write(new StringBuffer().append(e.getMessage()).append(";").toString().getBytes());
 	}

 	salida.write( (registro.getString("ciu_nombre") != null ?
 				   registro.getString("ciu_nombre") : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("inm_codigo") != null ?
 				   registro.getString("inm_codigo") : "").getBytes());
 	salida.write(";".getBytes());
 	salida.write( (registro.getString("inf_numcre") != null ?
 				  registro.getString("inf_numcre") : "").getBytes());
 	salida.write(";".getBytes());

 	// When no lookup was made, press is still the DTO holding only the credit number. The loan
 	// columns below then take whatever its getters return.
 	if(press!= null){
 	  salida.write(press.getEstadoTexto().getBytes());
 	}
 	salida.write(";".getBytes());
 	if(registro.getDate("inf_fecradsol") != null){
 	  fechaTemp = registro.getDate("inf_fecradsol");
 	  fecha = sdf.format(fechaTemp);
 	  // The literal matches fechaNula, so both overloads drop the same placeholder date.
 	  if (!fecha.equals("0001-01-01")) {
 		  salida.write(fecha.getBytes());
 	  }
 	}
 	salida.write(";".getBytes());
 	if(registro.getDate("inf_fecescrit") != null){
 	  fechaTemp = registro.getDate("inf_fecescrit");
 	  fecha = sdf.format(fechaTemp);
 	  if (!fecha.equals("0001-01-01")) {
 		  salida.write(fecha.getBytes());
 	  }
 	}
 	salida.write(";".getBytes());
 	if(press!=null && press.getFechAvaluo() != null){
 	   salida.write(press.getFechAvaluo().getBytes());
 	}
 	salida.write(";".getBytes());
 	if(press!=null && press.getFechaHipo() != null){
 	   salida.write(press.getFechaHipo().getBytes());
 	}
 	salida.write(";".getBytes());
 	salida.write( (registro.getLong("inf_valaprob") != 0L ?
 				   SalidaArchivo.formatearDinero(registro.getLong(
 		"inf_valaprob")) : SalidaArchivo.formatearDinero(0L)).getBytes());
 	salida.write(";".getBytes());
 	//Fecha aprobación HOST
 	if(press != null && press.getFechaAprobacion() != null && press.getFechaAprobacion().trim().length() == 10){
 	  fechaTemp = java.sql.Date.valueOf(press.getFechaAprobacion().trim());
 	  fecha = sdf.format(fechaTemp);
 	  if(!fecha.equals(fechaNula)){
 		  salida.write(fecha.getBytes());
 	  }
 	}
 	salida.write(";".getBytes());
 	//Importe concedido
 	salida.write(SalidaArchivo.formatearDinero(press.getImporteConcedido()).getBytes());

 	salida.write(";".getBytes());
 	//fecha formalización, solo se muestra para los estados 0 y 1.
 	if(press != null && press.getFechaFormalizacion() != null && press.getFechaFormalizacion().trim().length()==10 &&
 	   (press.getEstado() == '0' || press.getEstado() == '1')){
 	  fechaTemp = java.sql.Date.valueOf(press.getFechaFormalizacion().trim());
 	  fecha = sdf.format(fechaTemp);
 	  if(!fecha.equals(fechaNula)){
 		  salida.write(fecha.getBytes());
 	  }
 	}
 	salida.write(";".getBytes());
 	salida.write("\r\n".getBytes());
    }

    /**
     * Writes the 24 header names, each followed by ';', then CRLF, so the header has the same
     * trailing separator as the data lines. Position i labels the i-th field written by
     * procesaRegistro. For example, Llave labels inm_codigo, Fecha estudio de titulos labels
     * getFechaHipo, and Valor Subrogado labels the importe concedido field.
     */
    private void agregoNombreColumna(PrintStream salida) throws IOException {

        final String[] columnas =
            new String[] {
            "Codigo Proyecto",
                    "Tipo de Identificacion",
                    "Numero de Identificacion",
                    "Codigo de Identificacion",
                    "Nombre Cliente",
                    "No. Fideicomiso",
                    "Nombre Fiduciaria",
                    "Nombre Proyecto",
                    "Sucursal",
                    "Gerente",
                    "Gestor",
                    "Asesor Fuerza de Ventas Externa",
                    "Ciudad Proyecto",
                    "Llave",
                    "Numero de credito individual",
                    "Estado solicitud",
                    "Fecha radicacion solicitud",
                    "Fecha escritura de venta",
                    "Fecha avaluo",
                    "Fecha estudio de titulos",
                    "Valor Aprobado ",
                    "Fecha resolucion",
                    "Valor Subrogado",
                    "Fecha Subrogacion"};

        for (int i = 0; i < columnas.length; i++) {
            salida.write(columnas[i].getBytes());
            salida.write(";".getBytes());
        }
        salida.write("\r\n".getBytes());
    }

    /**
     * Returns USU_NOMBRE for the given user code (an empty string when the code has no USUARIO
     * row), using conn.getConexion() and not the no-commit
     * connection. A SQLException is rethrown, so it ends the report in run.
     */
    private String usuario(ConexionBD conn, String usr) throws SQLException {
        String nombre = null;
        String sentencia = "SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setString(1, usr);

            ResultSet rs = ps.executeQuery();
            // With no matching row, the result set and statement are closed before the early
            // return.
            if (!rs.next()) {
                rs.close();
                ps.close();
                return "";
            }
            // Only the first matching row is read. If USU_CODIGO appears more than once, the other
            // rows are ignored.
            nombre = rs.getString("USU_NOMBRE");
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            // Rethrowing keeps the SQLException type. It passes through procesaRegistro's throws
            // clause and is logged by run's SQLException handler.
            throw ex;
        }
        return nombre;
    }

}
