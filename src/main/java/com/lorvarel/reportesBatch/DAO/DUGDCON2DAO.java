/*
 * Maintains DUGDCON2 rows keyed by INM2_CODMPC and INM2_NUM_INMU through a JDBC Connection.
 * insertoDUGDCON2DAO deletes any row with an element's key pair before inserting it, so the last
 * list element for a pair wins. delete reports whether anything was removed. buscarCreditoImmueble
 * reports whether a pair is already present, using count(*).
 */
package com.lorvarel.reportesBatch.DAO;

import com.lorvarel.reportesBatch.DTO.interfazDUGDCON2;
import com.lorvarel.utilidades.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DUGDCON2DAO
{
    /**
     * En caso de que  se intenten insertar dos registros iguales, este metodo
     * se encarga de depurar la tabla eliminado los campos repetidos para dejar
     * solo la ultima insercion en caso contrario
     *
     * @param co
     * @param codigoProyecto
     * @return
     * @throws Exception
     */
    public static boolean delete(Connection co, int codigoProyecto, String numImn, Log log)
            throws Exception
    {
        // True when at least one row matched both values and was deleted; false when none existed.
        boolean creado = false;
        StringBuffer sentencia = new StringBuffer();

        sentencia.append("DELETE FROM DUGDCON2 ")
                 .append("where INM2_CODMPC=? and INM2_NUM_INMU=?");

        try {
            PreparedStatement ps = co.prepareStatement(sentencia.toString());
            ps.setInt(1, codigoProyecto);
            ps.setString(2, numImn);
            if (ps.executeUpdate()>0) {
                creado = true;
            }
            ps.close();
        } catch (SQLException e) {
            log.excepcion(e);
            throw e;
        } catch (Exception e) {
            log.excepcion(e);
            throw e;
        }
        return creado;
    }

    /**
     * Indica si ya existe el inmueble para el proyecto en la tabla DUGDCON2
     *
     * @param codProyecto
     * @param numInm
     * @return true si ya existe el inmueble
     * @throws SQLException
     */
    public static boolean buscarCreditoImmueble(int codProyecto, String numInm, java.sql.Connection co)
            throws SQLException
    {

         StringBuffer sentencia = new StringBuffer();

        // count(*) yields exactly one row even when nothing matches, so rs.next() normally
        // succeeds and the count decides the result: 0 gives false and 3 gives true.
        sentencia.append("SELECT count(*) FROM DUGDCON2 ")
                 .append("where INM2_CODMPC=? and INM2_NUM_INMU=?");

        try {
            PreparedStatement ps = co.prepareStatement(sentencia.toString());
            ps.setInt(1, codProyecto);
            ps.setString(2, numInm);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                int i = rs.getInt(1);
                rs.close();
                ps.close();
                if(i>0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            // No Log is passed to this method, so SQLExceptions are rethrown without logging.
            throw ex;
        }
        // Reached only if the query returns no row, and treated as not found.
        return false;
    }
    
    /**
     * Each element of the raw list must be an interfazDUGDCON2. One statement is prepared and
     * reused for every element. The method returns true if any insert affected a row, and false
     * for an empty list.
     */
    public static boolean insertoDUGDCON2DAO(ArrayList DUGDCON2, Connection co, Log log)
            throws Exception
    {
        boolean creado = false;
        StringBuffer sentencia = new StringBuffer();
        sentencia.append("INSERT INTO DUGDCON2 ")
                .append("  ( INM2_CODMPC,\tINM2_INDESTVEN,\tINM2_ENTIOFI_CUENTA_MAE, INM2_NUM_INMU )")
                .append("   VALUES")
                .append(" ( ?, ?, ?, ?  )");

        String inmueble = "";

        try {

            PreparedStatement ps = co.prepareStatement(sentencia.toString());
            Iterator it = DUGDCON2.iterator();
            while (it.hasNext()) {

                interfazDUGDCON2 inm = (interfazDUGDCON2) it.next();
                // The delete uses getNumeroInmu, the same value bound to INM2_NUM_INMU below, so
                // the delete and the insert address the same key. getNumero goes to
                // INM2_ENTIOFI_CUENTA_MAE instead.
                delete(co, inm.getCodigoProyecto(), inm.getNumeroInmu(), log);

                ps.setInt(1, inm.getCodigoProyecto());
                ps.setString(2, inm.getEstado());
                ps.setString(3, inm.getNumero());
                ps.setString(4, inm.getNumeroInmu());

                if (ps.executeUpdate()>0) {
                    creado = true;
                }
            }
            ps.close();
        } catch (SQLException e) {
            // Failures, including those from delete, are logged and rethrown, which stops the loop
            // at the failing element.
            log.excepcion(e);
            log.info(inmueble);
            throw e;
        } catch (Exception e) {
            log.excepcion(e);
            log.info(inmueble);
            throw e;
        }
        return creado;
    }
}
