/*
 * Reads and writes rows of the inmueble table over JDBC, keyed by project code (inm_pro_codigo)
 * and property code (inm_codigo), and consults infventas to decide whether rows may be deleted and
 * which areas to add up. Every method is static and keeps no state. Each one takes the Connection
 * held by the ConexionBD it is given, prepares a single statement, binds its parameters, runs it,
 * closes it, and returns a flag, a count, a sum, a DTO or a list. No method here commits or rolls
 * back, and SQL errors propagate to the caller. cargarMatriculas calls the contarInmuebleProyecto
 * overloads before each update to decide whether a registration number can be assigned to a
 * property.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.InmuebleDTO;
import com.lorvarel.dto.InmuebleDetalleDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.InmueblesException;
import com.lorvarel.utilidades.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class InmuebleDAO {

    /**
     * Deletes every property of project codigo, but only when infventas holds no row for that
     * project that refers to one of its properties. The guard "1 > count" makes a single such
     * sales row block the whole delete, and the method then returns false. It also returns false
     * for a project that has no properties at all.
     */
    public static boolean eliminarInmuebles(ConexionBD conn, int codigo)
            throws SQLException {
        boolean eliminado = false;
        String sentencia = "delete "
                + " from inmueble "
                + "where inm_pro_codigo=? and 1> (select count(*) from infventas where inf_pro_codigo=? and inf_inm_codigo in (select inm_codigo from inmueble where inm_pro_codigo=? ))";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            // The same project code fills all three placeholders: the delete target, the infventas
            // project filter, and the inner subselect of the project's property codes.
            ps.setInt(1, codigo);
            ps.setInt(2, codigo);
            ps.setInt(3, codigo);
            if (ps.executeUpdate() > 0) {
                eliminado = true;
            }
            ps.close();
            return eliminado;
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Deletes the single property llave of project codigo when none of its infventas rows has a
     * state other than 'SV'. For example, rows with states SV and SV give a count of 0 and the row
     * is deleted, while SV plus any other state gives 1 and the method returns false. Under SQL
     * comparison rules a NULL INF_ESTADOVEN does not satisfy "!=", so such rows do not block the
     * delete.
     */
    public static boolean eliminarInmuebles(ConexionBD conn, int codigo, String llave)
            throws SQLException {
        boolean eliminado = false;
        String sentencia = "delete "
                + " from inmueble "
                + "where inm_pro_codigo=? and inm_codigo=? and 0=(select count(*) from infventas where inf_inm_codigo=? and INF_PRO_CODIGO=? and INF_ESTADOVEN!='SV')";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            // The binding order follows the placeholders: project, then the property code twice
            // (delete target and infventas filter), then the project again.
            ps.setInt(1, codigo);
            ps.setString(2, llave);
            ps.setString(3, llave);
            ps.setInt(4, codigo);
            if (ps.executeUpdate() > 0) {
                eliminado = true;
            }
            ps.close();
            return eliminado;
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Inserts each InmuebleDTO in inmuebles, writing only area, property code, guarantee number
     * and project. One prepared statement is reused, and its four parameters are overwritten on
     * every pass. The method returns true once any insert affects a row. An empty collection
     * returns false.
     */
    public static boolean cargarInmuebles(ConexionBD conn, Collection inmuebles,
            String usuario, Timestamp fecha, Log log)
            throws Exception {
        String inmueble = "";
        boolean creado = false;
        String sentencia = "insert into inmueble ( inm_area, inm_codigo, INM_GAR_NUMERO,"
                + "inm_pro_codigo) values (?,?,?,?)";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            Iterator it = inmuebles.iterator();
            while (it.hasNext()) {
                InmuebleDTO inm = (InmuebleDTO) it.next();
                ps.setDouble(1, inm.getAreaGeneral());
                ps.setString(2, inm.getCodigoInmueble());
                ps.setString(3, inm.getCodigoGarantia());
                ps.setInt(4, inm.getCodigoProyecto());
                // The current property code is recorded before executing, so if this item fails
                // the catch blocks can log which one it was.
                inmueble = new StringBuffer("el inmueble es ").
                        append(inm.getCodigoInmueble()).toString();

                if (ps.executeUpdate() > 0) {
                    creado = true;
                }
            }
            ps.close();
            return creado;
        } catch (SQLException e) {
            // The first handler takes SQL errors. The second takes everything else, such as a
            // ClassCastException from an element that is not an InmuebleDTO. Both log the error
            // and the last attempted code, then rethrow.
            log.excepcion(e);
            log.info(inmueble);
            throw e;

        } catch (Exception e) {
            log.excepcion(e);
            log.info(inmueble);
            throw e;
        }
    }

    /**
     * Assigns the registration number (INM_MATRICULA) and area to each listed property, matched by
     * property and project code. Before each update it counts existing uses of that number to keep
     * a number from being attached to a different property.
     */
    public static boolean cargarMatriculas(ConexionBD conn, Collection inmuebles)
            throws SQLException, InmueblesException {
        boolean modificado = false;
        String sentencia = "update inmueble set  inm_area=?,INM_MATRICULA=?"
                + " where inm_codigo=? and inm_pro_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            Iterator it = inmuebles.iterator();
            while (it.hasNext()) {
                InmuebleDTO inm = (InmuebleDTO) it.next();
                // The counts consulted here do not filter by project. The single-argument overload
                // matches with LIKE, so % or _ inside a number act as wildcards.
                if (contarInmuebleProyecto(conn, inm.getNumeroInmobiliario()) != 0) {

                    // The update runs when exactly one row holds the number and that row is this
                    // property, so reloading the same data is accepted. Example: M1 on A only
                    // gives counts of 1 and 1, and A is updated. M1 on B while loading A gives a
                    // pair count of 0, which throws. M1 on both A and B gives counts of 1 and 2,
                    // so neither branch runs and the item is left unchanged.
                    if (contarInmuebleProyecto(conn, inm.getNumeroInmobiliario(), inm.getCodigoInmueble()) == 1
                            && contarInmuebleProyecto(conn, inm.getNumeroInmobiliario()) == 1) {

                        ps.setDouble(1, inm.getAreaGeneral());
                        ps.setString(2, inm.getNumeroInmobiliario());
                        ps.setString(3, inm.getCodigoInmueble());
                        ps.setInt(4, inm.getCodigoProyecto());
                        if (ps.executeUpdate() > 0) {
                            modificado = true;
                        }

                    } else if (contarInmuebleProyecto(conn, inm.getNumeroInmobiliario(), inm.getCodigoInmueble()) == 0) {

                        // This stops the loop. Updates already executed for earlier items are not
                        // undone by this method.
                        throw new SQLException(
                                new StringBuffer("El archivo que intento subir presenta matriculas repetidas para los datos:\n"
                                        + " Matricula ").append(inm.getNumeroInmobiliario()).toString()
                                + " y proyecto " + inm.getCodigoProyecto());
                    }

                } else {
                    // No row carries this number yet, so it is written without further checks.
                    ps.setDouble(1, inm.getAreaGeneral());
                    ps.setString(2, inm.getNumeroInmobiliario());
                    ps.setString(3, inm.getCodigoInmueble());
                    ps.setInt(4, inm.getCodigoProyecto());
                    if (ps.executeUpdate() > 0) {
                        modificado = true;
                    }
                }
            }
            ps.close();
            return modificado;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Rewrites the twelve prorate columns of each listed property, found by project and property
     * code. The method returns true when at least one item's update touched a row. contador counts
     * those items, and the check against the collection size sets the same flag again. usuario and
     * fecha are not bound to the statement.
     */
    public static boolean cargarProrratas(ConexionBD conn, Collection inmuebles,
            String usuario, Timestamp fecha)
            throws SQLException, InmueblesException {
        boolean modificado = false;
        int contador = 0;
        String sentencia = "update inmueble set "
                + "inm_area=?, inm_codigo=?, "
                + "inm_fecpagopro=?, INM_GAR_NUMERO=?, "
                + "inm_liberado=?, inm_matricula=?, "
                + "inm_pagprorra=?, inm_penpagpro=?, "
                + "inm_valpagpro=?, inm_valprorra=?, "
                + "inm_x100prorra=?,  inm_x100valcom=?"
                + " where inm_pro_codigo=? and inm_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            Iterator it = inmuebles.iterator();
            while (it.hasNext()) {
                InmuebleDTO inm = (InmuebleDTO) it.next();
                // The statement is closed and prepared again for every item instead of only
                // rebinding it. The first pass closes the one prepared just above.
                ps.close();
                ps = co.prepareStatement(sentencia);

                ps.setDouble(1, inm.getAreaGeneral());
                // inm_codigo is set to the same value used in the WHERE clause, so the key stays
                // unchanged here, unlike actualizarInmueble.
                ps.setString(2, inm.getCodigoInmueble());
                ps.setDate(3, inm.getFechaProrrata());
                ps.setString(4, inm.getCodigoGarantia());
                ps.setInt(5, inm.getIndicadorLiberacion());
                ps.setString(6, inm.getNumeroInmobiliario());
                ps.setString(7, inm.getIndicadorProrrata());
                ps.setDouble(8, inm.getValorPendientePagoProrrata());
                ps.setDouble(9, inm.getValorPagadoProrrata());
                ps.setDouble(10, inm.getValorProrrata());
                ps.setDouble(11, inm.getXprorrata());
                ps.setDouble(12, inm.getXvalorComercial());
                ps.setInt(13, inm.getCodigoProyecto());
                ps.setString(14, inm.getCodigoInmueble());

                if (ps.executeUpdate() > 0) {
                    modificado = true;
                    contador = contador + 1;
                }
                ps.close();
            }
            if (ps != null) {
                ps.close();
            }

            if (contador > 0 && contador == inmuebles.size()) {
                modificado = true;
            }
            return modificado;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Overwrites all prorate columns of one property. The row is located by project and llave, the
     * property's current code, while the new code comes from the DTO. Example: llave "A-10" with a
     * DTO code of "A-11" renames the row to A-11. The method returns false when no row with llave
     * exists in the project.
     */
    public static boolean actualizarInmueble(
            ConexionBD conn,
            InmuebleDTO inm,
            String llave)
            throws SQLException {
        boolean modificado = false;
        String sentencia = "update inmueble set "
                + "inm_area=?, inm_codigo=?, "
                + "inm_fecpagopro=?, INM_GAR_NUMERO=?, "
                + "inm_liberado=?, inm_matricula=?, "
                + "inm_pagprorra=?, inm_penpagpro=?, "
                + "inm_valpagpro=?, inm_valprorra=?, "
                + "inm_x100prorra=?,  inm_x100valcom=?"
                + " where inm_pro_codigo=? and inm_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setDouble(1, inm.getAreaGeneral());
            ps.setString(2, inm.getCodigoInmueble());
            ps.setDate(3, inm.getFechaProrrata());
            ps.setString(4, inm.getCodigoGarantia());
            ps.setInt(5, inm.getIndicadorLiberacion());
            ps.setString(6, inm.getNumeroInmobiliario());
            ps.setString(7, inm.getIndicadorProrrata());
            ps.setDouble(8, inm.getValorPendientePagoProrrata());
            ps.setDouble(9, inm.getValorPagadoProrrata());
            ps.setDouble(10, inm.getValorProrrata());
            ps.setDouble(11, inm.getXprorrata());
            ps.setDouble(12, inm.getXvalorComercial());
            ps.setInt(13, inm.getCodigoProyecto());
            // Parameter 14 is the old key, and parameter 2 above is the new one. Passing the DTO's
            // own code here gives an in-place update.
            ps.setString(14, llave);
            if (ps.executeUpdate() > 0) {
                modificado = true;
            }
            ps.close();
            return modificado;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Inserts one complete property row. The thirteen placeholders follow the column list order,
     * with the project code last.
     */
    public static boolean crearInmueble(
            ConexionBD conn,
            InmuebleDTO inm)
            throws SQLException {
        boolean modificado = false;
        String sentencia = "insert into inmueble ( inm_area, "
                + "inm_codigo , inm_fecpagopro , INM_GAR_NUMERO , inm_liberado , "
                + "inm_matricula , inm_pagprorra , inm_penpagpro , "
                + "inm_valpagpro , inm_valprorra , inm_x100prorra ,"
                + "  inm_x100valcom ,"
                + "inm_pro_codigo) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setDouble(1, inm.getAreaGeneral());
            ps.setString(2, inm.getCodigoInmueble());
            ps.setDate(3, inm.getFechaProrrata());
            ps.setString(4, inm.getCodigoGarantia());
            ps.setInt(5, inm.getIndicadorLiberacion());
            ps.setString(6, inm.getNumeroInmobiliario());
            ps.setString(7, inm.getIndicadorProrrata());
            ps.setDouble(8, inm.getValorPendientePagoProrrata());
            ps.setDouble(9, inm.getValorPagadoProrrata());
            ps.setDouble(10, inm.getValorProrrata());
            ps.setDouble(11, inm.getXprorrata());
            ps.setDouble(12, inm.getXvalorComercial());
            ps.setInt(13, inm.getCodigoProyecto());
            if (ps.executeUpdate() > 0) {
                modificado = true;
            }
            ps.close();
            return modificado;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Counts properties across all projects whose registration number matches matricula through
     * SQL LIKE. Without wildcard characters in the value, this is an exact-match count. count(*)
     * always yields one row, so the result is 0 when nothing matches.
     */
    public static int contarInmuebleProyecto(ConexionBD conn, String matricula)
            throws SQLException {
        int inmueble = 0;
        String sentencia = "select count(*) from inmueble"
                + " where inm_matricula like (?)";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setString(1, matricula);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getInt(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Counts the properties of project codigo that have a non-null registration number. Both
     * count(inm_matricula) and LIKE '%' skip NULL values, so an empty project or one with no
     * numbers gives 0.
     */
    public static int contarInmuebleProyectoMatricula(ConexionBD conn, int codigo)
            throws SQLException {
        int inmueble = 0;
        String sentencia = "select count(inm_matricula) from inmueble where INM_PRO_CODIGO=? and inm_matricula like ('%')";

        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getInt(1);
            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Counts rows where both registration number and property code match exactly, in any project.
     * cargarMatriculas reads 1 as "this number already belongs to this property" and 0 as "it does
     * not".
     */
    public static int contarInmuebleProyecto(ConexionBD conn,
            String matricula, String llave)
            throws SQLException {
        int inmueble = 0;
        String sentencia = "select count(*) from inmueble"
                + " where inm_matricula=? and inm_codigo=? ";

        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setString(1, matricula);
            ps.setString(2, llave);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getInt(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Counts all properties of project codigo.
     */
    public static int contarInmuebleProyecto(ConexionBD conn, int codigo)
            throws SQLException {
        int inmueble = 0;
        String sentencia = "select count(*) from inmueble"
                + " where inm_pro_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getInt(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Adds up the area of all properties in project codigo. For a project with no rows, sum()
     * yields SQL NULL, which getDouble returns as 0.
     */
    public static double sumatoriaArea(ConexionBD conn, int codigo)
            throws SQLException {
        double inmueble = 0;
        String sentencia = "select sum(inm_area) from inmueble"
                + " where inm_pro_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getDouble(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Adds up the area of the project's properties that appear in infventas for that project with
     * state estado. The project code is bound twice, once for inmueble and once for the subselect.
     * The result is read with getLong, so it comes back as a whole number, unlike the double
     * returned by sumatoriaArea. When no property matches, the NULL sum reads as 0.
     */
    public static long sumatoriaAreaEstado(ConexionBD conn, int codigo, String estado)
            throws SQLException {
        long inmueble = 0;
        String sentencia = "select sum(inm_area) from inmueble"
                + " where inm_pro_codigo=? and inm_codigo in (Select inf_inm_codigo from infventas "
                + "where inf_pro_codigo=? and inf_estadoven=?)";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ps.setInt(2, codigo);
            ps.setString(3, estado);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getLong(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Counts the project's properties whose INM_LIBERADO equals estado, the same integer that
     * crearInmueble and the updates write from getIndicadorLiberacion.
     */
    public static int contarInmuebleProyectoEstado(ConexionBD conn, int codigo, int estado)
            throws SQLException {
        int inmueble = 0;
        String sentencia = "select count(*) from inmueble"
                + " where inm_pro_codigo=? and INM_LIBERADO=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ps.setInt(2, estado);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getInt(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Counts the properties of project codigo linked to guarantee number garantia.
     */
    public static int contarInmuebleGarantia(ConexionBD conn, String garantia, int codigo)
            throws SQLException {
        int inmueble = 0;
        String sentencia = "select count(*) from inmueble"
                + " where inm_pro_codigo=? and INM_GAR_NUMERO=?";

        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            // The arguments arrive as (garantia, codigo), but the SQL lists the project first, so
            // they are bound in reverse order of the signature.
            ps.setInt(1, codigo);
            ps.setString(2, garantia);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = rs.getInt(1);

            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Loads one property by project codigo and property code llave into an InmuebleDTO, or returns
     * null when no row matches.
     */
    public static InmuebleDTO buscarInmueble(
            ConexionBD conn,
            int codigo,
            String llave)
            throws SQLException {
        InmuebleDTO inmueble = null;
        String sentencia = "select * from inmueble where inm_codigo=?"
                + " and inm_pro_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setString(1, llave);
            ps.setInt(2, codigo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = new InmuebleDTO();
                inmueble.setCodigoInmueble(rs.getString("INM_CODIGO"));
                inmueble.setCodigoProyecto(rs.getInt("INM_PRO_CODIGO"));
                inmueble.setCodigoGarantia(rs.getString("INM_GAR_NUMERO"));
                inmueble.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
                inmueble.setAreaGeneral(rs.getDouble("INM_AREA"));
                inmueble.setXprorrata(rs.getDouble("INM_X100PRORRA"));
                // Prorate value, commercial percentage, paid and pending amounts are read with
                // getLong, although crearInmueble and the updates bind them with setDouble. The
                // DTO therefore receives whole-number values for these fields. Only area and
                // INM_X100PRORRA are read as double.
                inmueble.setValorProrrata(rs.getLong("INM_VALPRORRA"));
                inmueble.setXvalorComercial(rs.getLong("INM_X100VALCOM"));
                inmueble.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
                inmueble.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
                inmueble.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
                inmueble.setValorPagadoProrrata(rs.getLong("INM_VALPAGPRO"));
                inmueble.setValorPendientePagoProrrata(rs.getLong("INM_PENPAGPRO"));
            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Performs the same lookup as buscarInmueble but fills an InmuebleDetalleDTO. It returns null
     * when no row matches.
     */
    public static InmuebleDetalleDTO buscarInmuebleDetalle(
            ConexionBD conn,
            int codigo,
            String llave)
            throws SQLException {
        InmuebleDetalleDTO inmueble = null;
        String sentencia = "select * from inmueble where inm_codigo=? "
                + "and inm_pro_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setString(1, llave);
            ps.setInt(2, codigo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                inmueble = new InmuebleDetalleDTO();
                inmueble.setCodigoInmueble(rs.getString("INM_CODIGO"));
                // The detail text is the property code itself, copied from the value just read.
                inmueble.setDetalle(inmueble.getCodigoInmueble());
                inmueble.setCodigoProyecto(rs.getInt("INM_PRO_CODIGO"));
                inmueble.setCodigoGarantia(rs.getString("INM_GAR_NUMERO"));
                inmueble.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
                inmueble.setAreaGeneral(rs.getDouble("INM_AREA"));
                inmueble.setXprorrata(rs.getDouble("INM_X100PRORRA"));
                inmueble.setValorProrrata(rs.getLong("INM_VALPRORRA"));
                inmueble.setXvalorComercial(rs.getLong("INM_X100VALCOM"));
                inmueble.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
                inmueble.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
                inmueble.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
                inmueble.setValorPagadoProrrata(rs.getLong("INM_VALPAGPRO"));
                inmueble.setValorPendientePagoProrrata(rs.getLong("INM_PENPAGPRO"));
            } else {
                rs.close();
                ps.close();
                return inmueble;
            }
            rs.close();
            ps.close();
            return inmueble;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    // Paginacion con rownum: devuelve las filas entre inicio y fin
    public static Collection listarInmuebles(ConexionBD conn, int inicio,
            int fin, int proyecto)
            throws SQLException {
        // The ORDER BY sits in the innermost query, so rownum numbers rows after sorting. The
        // middle query keeps rows 1..fin and exposes that number as rnum, because filtering
        // "rownum >= inicio" directly would return no rows for inicio above 1. Both bounds are
        // 1-based and inclusive. Example: inicio=11, fin=20 returns the 11th to 20th properties of
        // the project by code.
        String sentencia = "select * from \t\t\t\t"
                + "(select a.*, rownum rnum  from\t\t\t\t"
                + "(select *  from inmueble where inm_pro_codigo=? order by INM_PRO_CODIGO,inm_codigo) a "
                + "where rownum <= ? )"
                + "where rnum >= ?";

        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            // The binding order follows the placeholders from inner to outer: project, upper bound
            // fin, then lower bound inicio.
            ps.setInt(1, proyecto);
            ps.setInt(2, fin);
            ps.setInt(3, inicio);
            ResultSet rs = ps.executeQuery();
            // The list is created before reading, so a page with no rows returns an empty list
            // rather than null.
            ArrayList inmuebles = new ArrayList();
            if (rs.next()) {
                do {
                    InmuebleDetalleDTO inmueble = new InmuebleDetalleDTO();
                    inmueble.setCodigoInmueble(rs.getString("INM_CODIGO"));
                    inmueble.setCodigoProyecto(rs.getInt("INM_PRO_CODIGO"));
                    inmueble.setCodigoGarantia(rs.getString("INM_GAR_NUMERO"));
                    inmueble.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
                    inmueble.setAreaGeneral(rs.getDouble("INM_AREA"));
                    inmueble.setXprorrata(rs.getDouble("INM_X100PRORRA"));
                    inmueble.setValorProrrata(rs.getLong("INM_VALPRORRA"));
                    inmueble.setXvalorComercial(rs.getLong("INM_X100VALCOM"));
                    inmueble.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
                    inmueble.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
                    inmueble.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
                    inmueble.setValorPagadoProrrata(rs.getLong("INM_VALPAGPRO"));
                    inmueble.setValorPendientePagoProrrata(rs.getLong("INM_PENPAGPRO"));
                    // The detail is filled from the code after all columns are read, the same
                    // value buscarInmuebleDetalle uses.
                    inmueble.setDetalle(inmueble.getCodigoInmueble());
                    inmuebles.add(inmueble);
                } while (rs.next());
            } else {
                rs.close();
                ps.close();
                return inmuebles;
            }
            rs.close();
            ps.close();
            return inmuebles;

        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Pages through the same query as the other listarInmuebles, further restricted to property
     * code llave. The result holds only rows with that code, and inicio/fin still apply. For
     * example, inicio=2 with a single matching row returns an empty list.
     */
    public static Collection listarInmuebles(ConexionBD conn, int inicio,
            int fin, int proyecto, String llave)
            throws SQLException {
        String sentencia = "select * from \t\t\t\t"
                + "(select a.*, rownum rnum  from\t\t\t\t"
                + "(select *  from inmueble where inm_pro_codigo=? "
                + "and inm_codigo=?  order by INM_PRO_CODIGO,inm_codigo) a "
                + "where rownum <= ? )"
                + "where rnum >= ?";

        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            // The binding order is project, property code, upper bound fin, then lower bound
            // inicio, matching the four placeholders from inner to outer.
            ps.setInt(1, proyecto);
            ps.setString(2, llave);
            ps.setInt(3, fin);
            ps.setInt(4, inicio);
            ResultSet rs = ps.executeQuery();
            // An empty list rather than null is returned when nothing matches.
            ArrayList inmuebles = new ArrayList();
            if (rs.next()) {
                do {
                    InmuebleDetalleDTO inmueble = new InmuebleDetalleDTO();
                    inmueble.setCodigoInmueble(rs.getString("INM_CODIGO"));
                    inmueble.setCodigoProyecto(rs.getInt("INM_PRO_CODIGO"));
                    inmueble.setCodigoGarantia(rs.getString("INM_GAR_NUMERO"));
                    inmueble.setNumeroInmobiliario(rs.getString("INM_MATRICULA"));
                    inmueble.setAreaGeneral(rs.getDouble("INM_AREA"));
                    inmueble.setXprorrata(rs.getDouble("INM_X100PRORRA"));
                    inmueble.setValorProrrata(rs.getLong("INM_VALPRORRA"));
                    inmueble.setXvalorComercial(rs.getLong("INM_X100VALCOM"));
                    inmueble.setIndicadorProrrata(rs.getString("INM_PAGPRORRA"));
                    inmueble.setIndicadorLiberacion(rs.getInt("INM_LIBERADO"));
                    inmueble.setFechaProrrata(rs.getDate("INM_FECPAGOPRO"));
                    inmueble.setValorPagadoProrrata(rs.getLong("INM_VALPAGPRO"));
                    inmueble.setValorPendientePagoProrrata(rs.getLong("INM_PENPAGPRO"));
                    inmueble.setDetalle(inmueble.getCodigoInmueble());
                    inmuebles.add(inmueble);
                } while (rs.next());
            } else {
                rs.close();
                ps.close();
                return inmuebles;
            }
            rs.close();
            ps.close();
            return inmuebles;

        } catch (SQLException ex) {
            throw ex;
        }
    }
}
