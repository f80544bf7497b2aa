/*
 * Builds a monthly report of financed projects as a semicolon-separated file, one line per
 * approved request detail. process creates the database holder in cbd and starts a new thread that
 * runs run on this same bean, so process returns before the report is written. run records the
 * report, opens a no-commit connection, and asks FactoryConexion whether an MQ connection is
 * available. It then runs one SQL query and writes a header followed by one line per row. Each row
 * goes to the MQ or the JDBC overload of procesaRegistro, and both write the columns in the
 * header's order. The finally block ends MQ and closes cbd even when the report fails.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * clase para generar el reporte de proyectos financiados de manera mensual
 * inicia el proceso de generar el archivo de salida
 */
public class ReporteProyectoFinanciadoMensualBeanBean
    implements SessionBean, Runnable
{
   static final long serialVersionUID = 3206093459760846163L;
   /**
    * Set by the container through setSessionContext and only handed back by getSessionContext.
    */
   private SessionContext mySessionCtx;
   /**
    * Shared between process and run: process assigns it before starting the thread, and run reads
    * the connection from it and closes it at the end, so run depends on process having been called
    * first.
    */
   private ConexionBD cbd = null;

   /**
    * getSessionContext
    */
   public SessionContext getSessionContext()
   {
      return mySessionCtx;
   }
   /**
    * setSessionContext
    */
   public void setSessionContext(SessionContext ctx)
   {
      mySessionCtx = ctx;
   }
   /**
    * ejbCreate
    */
   public void ejbCreate()
       throws CreateException
   {
   }
   /**
    * ejbActivate
    */
   public void ejbActivate()
   {
   }
   /**
    * ejbPassivate
    */
   public void ejbPassivate()
   {
   }
   /**
    * ejbRemove
    */
   public void ejbRemove()
   {
   }
   /**
    * el que se ejecuta
    */
   public void run()
   {
      // One row per detail of a request in state 'G', ordered by branch and then project. The (+)
      // joins keep projects that have no gestor, no project type or no sales data, so those
      // columns can be null. The constructor code is cut into ident (char 1), nit (chars 2-16) and
      // codid (char 17). The ivf subquery sums inf_valorco per project, using only rows whose
      // inf_codigo is the highest for the same inmueble. The commercial values divide that sum by
      // area and by units, e.g. 1,000,000,000 / 500 m2 = 2,000,000.
      final String sql = "SELECT proyecto.pro_sucursal,  "
          + " gerente.usu_nombre AS ger,  "
          + " gestor.usu_nombre  AS ges,  "
          + " proyecto.pro_codigo,  "
          + " con.cons_nombre,  "
          + " proyecto.pro_numfideico,  "
          + " proyecto.pro_nomfidu,  "
          + " SUBSTR(con.cons_codigo, 1, 1)  AS ident,  "
          + " SUBSTR(con.cons_codigo, 2, 15) AS nit,  "
          + " SUBSTR(con.cons_codigo, 17, 1) AS codid,  "
          + " proyecto.pro_nombre,  "
          + " ciudad.ciu_nombre,  "
          + " proyecto.pro_direccion,  "
          + " solicitud.sol_fecfinal,  "
          + " detsolicitud.dets_tipo,  "
          + " detsolicitud.dets_arpobado,  "
          + " (detsolicitud.dets_arpobado-detsolicitud.dets_valdesem)AS Saldopordesembolsar,  "
          + " detsolicitud.dets_valdesem,  "
          + " tipproyecto.tipp_nombre,  "
          + " rangoviv.ran_nombre,  "
          + " proyecto.pro_cantuni,  "
          + " (ivf.valorVenta/proyecto.pro_areagenvend)AS valorcomercialm2, "
          + " (ivf.valorVenta/proyecto.pro_cantuni)    AS valorcomercialpromedio "
          + " FROM proyecto,  "
          + " usuario gerente,  "
          + " usuario gestor,  "
          + " constructor con,  "
          + " ciudad,  "
          + " solicitud,  "
          + " detsolicitud,  "
          + " rangoviv,  "
          + " (SELECT SUM(inf_valorco) AS valorVenta,  "
          + "   inf_pro_codigo codpro  "
          + " FROM infventas  "
          + " WHERE INFVENTAS.INF_codigo =  "
          + "   (SELECT MAX (iv2.inf_codigo)  "
          + "   FROM INFVENTAS IV2 ,  "
          + "     proyecto  "
          + "   WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO  "
          + "   AND iv2.inf_pro_codigo    =pro_codigo)  "
          + "   )  "
          + " GROUP BY inf_pro_codigo  "
          + " ) ivf,  "
          + " tipproyecto WHERE proyecto.usu_pro_gerente=gerente.usu_codigo "
          + " AND proyecto.usu_pro_gestor=gestor.usu_codigo(+) "
          + " AND proyecto.pro_cons_codigo  =con.cons_codigo  "
          + " AND proyecto.pro_ciu_codigo   =ciudad.ciu_codigo "
          + " AND proyecto.pro_dep_codigo   =ciudad.ciu_dep_codigo "
          + " AND proyecto.pro_codigo       =solicitud.sol_pro_codigo "
          + " AND proyecto.pro_codigo       =detsolicitud.dets_pro_codigo "
          + " AND solicitud.sol_estado      ='G' "
          + " and solicitud.sol_codigo=detsolicitud.dets_sol_codigo "
          + " AND proyecto.pro_ran_codigo   =rangoviv.ran_codigo "
          + " AND proyecto.pro_codigo=ivf.codpro(+)  "
          + " AND  proyecto.pro_tipp_codigo=tipproyecto.tipp_codigo(+) "
          + " ORDER BY proyecto.pro_sucursal, proyecto.pro_codigo";

      // Declared outside the try so the finally block can end MQ and log even after a failure.
      Log log = null;
      ConexionMQ mq = null;
      ConexionDecision decision = null;

      try
      {
         log = new Log(getClass().getName());
         log.info("Inicia tarea para reporte de proyectos financiados");

         try
         {
            // A failure to record the report is only logged, and the file is still produced. It
            // uses the same properties file and offset as the output file below, so the recorded
            // name matches the file written.
            simuladorFuncionesHost.insertoReporte("1", 
                SalidaArchivo.getSalidaNombreMensual(
                "ReporteProyecto.properties", -1), cbd, log);
         }
         catch (Exception e1)
         {
            log.excepcion(e1);
         }

         // The connection belongs to cbd and is released when cbd.cerrar runs in finally. This
         // method only reads through it.
         Connection co = cbd.getConexionNoCommit();

         FactoryConexion factory = new FactoryConexion();
         // The returned decision holds either an MQ connection or a plain JDBC connection, and
         // this picks which procesaRegistro overload writes each row.
         decision = factory.factoryInstaciaConexion(co, log);

         // Kept in its own variable so finally can call finalizar on it whatever happens in the
         // loop.
         mq = decision.getConnMQ();

         Statement sentencia = co.createStatement();

         ResultSet registros = sentencia.executeQuery(sql);
         FileOutputStream salidapf = SalidaArchivo.getSalidaArchivoMensual(
            "ReporteProyecto.properties", -1);

         // The header goes first so that each data line lines up with the 28 column names.
         agregoNombreColumna(salidapf);

         // The first next() separates an empty result, which gets a single message line instead of
         // data, from the do-while that writes every row, including the first one already fetched.
         if (registros.next())
         {
            do
            {
               // usa MQ si hay conexion disponible, si no la conexion de base de datos
               if (decision.getConnMQ() != null)
               {
                  procesaRegistro(registros, salidapf, mq, log);
               }
               else
               {
                  procesaRegistro(registros, salidapf, decision.getConn(), log);
               }
            }
            while (registros.next());
         }
         else
         {
            SalidaArchivo.escribir(salidapf, "No hay registros para procesar");
            log.info("No hay registros para procesar");
         }

         salidapf.close();
         registros.close();
         sentencia.close();
      }
      catch (SQLException ex)
      {
         log.excepcion(ex);
      }
      catch (IOException ex)
      {
         log.excepcion(ex);
      }
      catch (com.ibm.mq.MQException ex)
      {
         log.excepcion(ex);
      }
      catch (Exception ex)
      {
         log.excepcion(ex);
      }
      finally
      {
         // finalizar failures are caught as Throwable so that closing the database holder still
         // runs.
         if (mq != null)
         {
            try
            {
               mq.finalizar();
            } 
            catch (Throwable e)
            {
               log.excepcion(e);
            }
         }

         // Closing cbd also releases the no-commit connection obtained in run.
         if (cbd != null)
         {
            try
            {
               cbd.cerrar();
            }
            catch (SQLException ex)
            {
               log.excepcion(ex);
            }
         }

         log.info("Finaliza reporte proyectos financiados");
      }
   }
   /**
    * inicia el proceso
    */
   public void process(TaskStatus estado)
       throws NamingException
   {
      // Assigned before start(), so the new thread sees the new holder. Each call replaces the
      // field on this bean.
      cbd = new ConexionBD();
      Thread t = new Thread(this);
      t.start();
   }
   /**
    * procesa el registro
    */
   private void procesaRegistro(ResultSet registro,
                                FileOutputStream salida, ConexionMQ mq, Log log)
       throws com.ibm.mq.MQException, Exception
   {
      // The first column is the project's branch from the query, followed by the four columns
      // resolved below.
      SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
      SucursalDTO suc = new SucursalDTO();

      // Resolves the managing office through the loan: the loan is looked up by project code, then
      // its oficina gestora is used to fetch zone, banca and territorial. If any step throws, four
      // bare separators keep the later columns in place. Both catch blocks write the same thing.
      try
      {
         PrestamoDTO pre = new PrestamoDTO();
         pre.setCodigoProyecto(registro.getInt("pro_codigo"));
         pre.setIndicePuntual(1);

         pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
         pre = PrestamoDAO.getPrestamo(mq, pre);

         suc = new SucursalDTO();
         suc.setNumero(pre.getOficinaGestora());
         suc = SucursalDAO.buscarAdicionales(mq, suc);

         // Concatenating onto an empty string turns the numeric office into text before the
         // separator is added. getBytes uses the platform default charset.
         salida.write("".concat(String.valueOf(suc.getNumero())).concat(";").getBytes());
         salida.write(suc.getZona().concat(";").getBytes());
         salida.write(suc.getBanca().concat(";").getBytes());
         salida.write(suc.getTerritorial().concat(";").getBytes());
      }
      catch (com.ibm.mq.MQException e)
      {
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
      }
      catch (Exception e)
      {
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
      }

      // The remaining columns come straight from the query row, in header order from Gerente
      // onward.
      SalidaArchivo.escribir(salida, registro.getString("ger"));
      SalidaArchivo.escribir(salida, registro.getString("ges"));
      SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));
      SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
      SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
      SalidaArchivo.escribir(salida, registro.getString("ident"));
      SalidaArchivo.escribir(salida, registro.getString("nit"));
      SalidaArchivo.escribir(salida, registro.getString("codid"));
      SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("pro_direccion"));
      SalidaArchivo.escribir(salida, registro.getDate("sol_fecfinal"));

      // Only P, C and L produce a Tipo Cupo label. Any other value writes nothing for this field,
      // nor for the two amount fields below.
      if (registro.getString("dets_tipo").equals("P"))
      {
         SalidaArchivo.escribir(salida, "Preoperativo");
      }

      if (registro.getString("dets_tipo").equals("C"))
      {
         SalidaArchivo.escribir(salida, "Constructor");
      }

      if (registro.getString("dets_tipo").equals("L"))
      {
         SalidaArchivo.escribir(salida, "Lote");
      }

      SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));

      // The returned table supplies "importe" (amount disbursed) and "fechaVencimiento". A null
      // result makes the amounts fall back to 0 and the final date to an empty string.
      Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq, 
                                                         registro.getString("dets_tipo"), 
                                                         registro.getInt("pro_codigo"), 
                                                         log);

      // For P and L, Saldo por desembolsar is always written as 0 and the disbursed amount goes in
      // Valor desembolsado.
      if (registro.getString("dets_tipo").equals("P"))
      {
         SalidaArchivo.escribir(salida, 0L);

         if (hs != null)
         {
            SalidaArchivo.escribir(salida, (java.math.BigDecimal) hs.get("importe"), "#,##0.00");
         }
         else
         {
            SalidaArchivo.escribir(salida, 0L);
         }
      }
      else if (registro.getString("dets_tipo").equals("C"))
      {
         if (hs != null)
         {
            SalidaArchivo.escribir(salida, 
                                   registro.getBigDecimal("dets_arpobado").subtract((java.math.BigDecimal) hs.get(
                               "importe")), "#,##0.00");
            SalidaArchivo.escribir(salida, (java.math.BigDecimal) hs.get("importe"), "#,##0.00");
         }
         else
         {
            SalidaArchivo.escribir(salida, 0L);
            SalidaArchivo.escribir(salida, 0L);
         }
      }

      if (registro.getString("dets_tipo").equals("L"))
      {
         SalidaArchivo.escribir(salida, 0L);

         if (hs != null)
         {
            SalidaArchivo.escribir(salida, (java.math.BigDecimal) hs.get("importe"), "#,##0.00");
         }
         else
         {
            SalidaArchivo.escribir(salida, 0L);
         }
      }

      SalidaArchivo.escribir(salida, registro.getString("tipp_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
      SalidaArchivo.escribir(salida, registro.getInt("pro_cantuni"));
      // getLong returns 0 for SQL NULL, so projects with no sales data, which come through the
      // outer join, show 0 here.
      SalidaArchivo.escribir(salida, registro.getLong("valorcomercialm2"));
      SalidaArchivo.escribir(salida, registro.getLong("valorcomercialpromedio"));

      DesembolsoDTO desem = new DesembolsoDTO();
      desem.setCodigoProyecto(registro.getInt("pro_codigo"));
      desem.setTipo(registro.getString("dets_tipo").charAt(0));

      // The final maturity date comes from the disbursement lookup, not from the query row.
      if (hs != null)
      {
         SalidaArchivo.escribir(salida, (String) hs.get("fechaVencimiento"));
      }
      else
      {
         SalidaArchivo.escribir(salida, "");
      }

      // Ends the line so that the next row starts on a new line.
      SalidaArchivo.saltoLineaDelimitador(salida);
   }
   /**
    * procesa el registro
    */
   private void procesaRegistro(ResultSet registro,
                                FileOutputStream salida, Connection mq,
                                Log log)
       throws com.ibm.mq.MQException, Exception
   {
      // Writes the same columns in the same order as the MQ overload, but passes a JDBC Connection
      // (named mq) to the DAOs and to sumarDesembolsado. A change to the layout in one overload
      // has to be made in the other, or lines will differ by path.
      SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
      SucursalDTO suc = new SucursalDTO();

      try
      {
         PrestamoDTO pre = new PrestamoDTO();
         pre.setCodigoProyecto(registro.getInt("pro_codigo"));
         pre.setIndicePuntual(1);

         pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
         pre = PrestamoDAO.getPrestamo(mq, pre);

         suc = new SucursalDTO();
         suc.setNumero(pre.getOficinaGestora());
         suc = SucursalDAO.buscarAdicionales(mq, suc);

         salida.write("".concat(String.valueOf(suc.getNumero())).concat(";").getBytes());
         salida.write(suc.getZona().concat(";").getBytes());
         salida.write(suc.getBanca().concat(";").getBytes());
         salida.write(suc.getTerritorial().concat(";").getBytes());
      }
      catch (com.ibm.mq.MQException e)
      {
         // These four separators stand in for oficina gestora, zone, banca and territorial when
         // the lookup fails.
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
      }
      catch (Exception e)
      {
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
         salida.write(";".getBytes());
      }

      SalidaArchivo.escribir(salida, registro.getString("ger"));
      SalidaArchivo.escribir(salida, registro.getString("ges"));
      SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));
      SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));
      SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));
      SalidaArchivo.escribir(salida, registro.getString("ident"));
      SalidaArchivo.escribir(salida, registro.getString("nit"));
      SalidaArchivo.escribir(salida, registro.getString("codid"));
      SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("pro_direccion"));
      SalidaArchivo.escribir(salida, registro.getDate("sol_fecfinal"));

      if (registro.getString("dets_tipo").equals("P"))
      {
         SalidaArchivo.escribir(salida, "Preoperativo");
      }

      if (registro.getString("dets_tipo").equals("C"))
      {
         SalidaArchivo.escribir(salida, "Constructor");
      }

      if (registro.getString("dets_tipo").equals("L"))
      {
         SalidaArchivo.escribir(salida, "Lote");
      }

      SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));

      Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq, 
                                                         registro.getString("dets_tipo"), 
                                                         registro.getInt("pro_codigo"), 
                                                         log);

      // The same amount rules as the MQ overload: P and L write a zero balance, and C subtracts
      // the disbursed amount from the approved amount.
      if (registro.getString("dets_tipo").equals("P"))
      {
         SalidaArchivo.escribir(salida, 0L);

         if (hs != null)
         {
            SalidaArchivo.escribir(salida, (java.math.BigDecimal) hs.get("importe"), "#,##0.00");
         }
         else
         {
            SalidaArchivo.escribir(salida, 0L);
         }
      }
      else if (registro.getString("dets_tipo").equals("C"))
      {
         if (hs != null)
         {
            SalidaArchivo.escribir(salida, 
                                   registro.getBigDecimal("dets_arpobado").subtract((java.math.BigDecimal) hs.get(
                               "importe")), "#,##0.00");
            SalidaArchivo.escribir(salida, (java.math.BigDecimal) hs.get("importe"), "#,##0.00");
         }
         else
         {
            SalidaArchivo.escribir(salida, 0L);
            SalidaArchivo.escribir(salida, 0L);
         }
      }

      if (registro.getString("dets_tipo").equals("L"))
      {
         SalidaArchivo.escribir(salida, 0L);

         if (hs != null)
         {
            SalidaArchivo.escribir(salida, (java.math.BigDecimal) hs.get("importe"), "#,##0.00");
         }
         else
         {
            SalidaArchivo.escribir(salida, 0L);
         }
      }

      SalidaArchivo.escribir(salida, registro.getString("tipp_nombre"));
      SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));
      SalidaArchivo.escribir(salida, registro.getInt("pro_cantuni"));
      SalidaArchivo.escribir(salida, registro.getLong("valorcomercialm2"));
      SalidaArchivo.escribir(salida, registro.getLong("valorcomercialpromedio"));

      DesembolsoDTO desem = new DesembolsoDTO();
      desem.setCodigoProyecto(registro.getInt("pro_codigo"));
      desem.setTipo(registro.getString("dets_tipo").charAt(0));

      // With a null table the date column is written empty, so the line still has its last field.
      if (hs != null)
      {
         SalidaArchivo.escribir(salida, (String) hs.get("fechaVencimiento"));
      }
      else
      {
         SalidaArchivo.escribir(salida, "");
      }

      SalidaArchivo.saltoLineaDelimitador(salida);
   }
   /**
    * agrega los nombres de las columnas al reporte
    */
   private void agregoNombreColumna(FileOutputStream salida)
       throws IOException
   {
      // There are 28 names, and their order must match the writes in both procesaRegistro
      // overloads. The superscript two is encoded by getBytes with the platform default charset.
      String[] columnas = 
      {
          "Sucursal", "Oficina Gestora", "Zona", "Banca ", "Territorial",
          "Gerente", "Gestor", "Codigo Proyecto", "Nombre Cliente", "No. Fideicomiso",
          "Nombre Fiduciaria", "Tipo de Identificacion", "Numero de Identificacion",
          "Codigo de Identificacion", "Nombre Proyecto", "Ciudad Proyecto",
          "Direccion Proyecto", "Fecha aprobacion cupo Proyecto", "Tipo Cupo",
          "Cupo ", "Saldo por desembolsar", "Valor desembolsado", "Tipo Proyecto",
          "Rango de vivienda", "Cantidad Unidades", "Valor comercial m"+"\u00B2", "Valor comercial promedio",
          "Fecha vencimiento final"
      };

      // Each name is followed by ';', including the last one, and the header ends with CRLF.
      for (int i = 0; i < columnas.length; i++)
      {
         salida.write(columnas[i].getBytes());
         salida.write(";".getBytes());
      }

      salida.write("\r\n".getBytes());
   }
}
