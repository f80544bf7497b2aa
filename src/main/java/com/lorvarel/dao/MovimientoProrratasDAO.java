/*
 * Reads and inserts prorrata movement rows in the MOVPRORRATA table through the JDBC connection
 * held by ConexionBD. Each query maps the same nine columns into a MovimientoProrratasDTO, either
 * as a single object or as a list. Counting methods return totals that can size pages for the
 * ROWNUM-based paging query. Each method prepares, runs and closes its own statement but leaves
 * the connection open, so the caller owns it. SQLExceptions are printed to standard error and then
 * rethrown unchanged.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.MovimientoProrratasDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

public class MovimientoProrratasDAO {

    /**
     * Finds one movement by its key (MOV_INM_CODIGO) and project code (INM_PRO_CODIGO). Note that
     * llave binds the first placeholder and codigo the second, the reverse of the argument order.
     * If several rows match, only the first is mapped. When none match, the result set and
     * statement are closed before DatosNoEncontradosException is thrown.
     */
    public static MovimientoProrratasDTO buscarMovimientoProrrata(ConexionBD conn, int codigo, String llave) throws SQLException, com.lorvarel.persistencia.DatosNoEncontradosException {
        String sentencia = "SELECT * FROM MOVPRORRATA WHERE MOV_INM_CODIGO = ? and  INM_PRO_CODIGO=? ";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setString(1, llave);
            ps.setInt(2, codigo);
            ResultSet rs = ps.executeQuery();
            MovimientoProrratasDTO mopro;
            if (rs.next()) {
                mopro = new MovimientoProrratasDTO();
                mopro.setFecha(rs.getDate("MOV_FECHA"));
                mopro.setFechaCreacion(rs.getTimestamp("MOV_TSCREA"));
                mopro.setFuente(rs.getString("MOV_FUENTE"));
                mopro.setLlave(rs.getString("MOV_INM_CODIGO"));
                mopro.setMovimiento(rs.getString("MOV_TIPO"));
                mopro.setProyecto(rs.getInt("INM_PRO_CODIGO"));
                mopro.setUsuario(rs.getString("MOV_USU_CREA"));
                mopro.setValor(rs.getLong("MOV_VALOR"));
                mopro.setGarantia_mov(rs.getString("INM_GAR_NUMERO"));
            } else {
                rs.close();
                ps.close();
                throw new DatosNoEncontradosException();
            }

            rs.close();
            ps.close();
            return mopro;
        } catch (SQLException ex) {

            ex.printStackTrace(System.err);
            throw ex;
        }
    }

    /**
     * Returns one page of movements ordered by project code, with inicio and fin as inclusive
     * 1-based row positions. ROWNUM is numbered outside the ordered subquery, so the numbers
     * follow the sort order. For example, inicio=11 and fin=20 makes the inner filter keep the
     * first 20 sorted rows, and rnum >= 11 then leaves rows 11 to 20, which is ten items.
     */
    public static Collection listarMovimientoProrrata(ConexionBD conn, int inicio, int fin) throws SQLException {

        String sentencia = ("SELECT * "
                + "    FROM (SELECT /*+ FIRST_ROWS(10) */ a.*, ROWNUM rnum "
                + "            FROM (SELECT * FROM MOVPRORRATA"
                + " ORDER BY INM_PRO_CODIGO) a "
                + "           WHERE ROWNUM <= ?) "
                + "   WHERE rnum >= ?");
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            // Placeholder 1 is the inner ROWNUM ceiling and placeholder 2 is the outer rnum floor,
            // so fin is bound before inicio.
            ps.setInt(2, inicio);
            ps.setInt(1, fin);
            ResultSet rs = ps.executeQuery();
            Collection MovimientoProrrata = new ArrayList();

            // The do-while follows the first next() so the first row is mapped rather than
            // skipped. An empty result returns an empty list, not null.
            if (rs.next()) {
                do {

                    MovimientoProrratasDTO mopro = new MovimientoProrratasDTO();

                    mopro.setFecha(rs.getDate("MOV_FECHA"));
                    mopro.setFechaCreacion(rs.getTimestamp("MOV_TSCREA"));
                    mopro.setFuente(rs.getString("MOV_FUENTE"));
                    mopro.setLlave(rs.getString("MOV_INM_CODIGO"));
                    mopro.setMovimiento(rs.getString("MOV_TIPO"));
                    mopro.setProyecto(rs.getInt("INM_PRO_CODIGO"));
                    mopro.setUsuario(rs.getString("MOV_USU_CREA"));
                    mopro.setValor(rs.getLong("MOV_VALOR"));
                    mopro.setGarantia_mov(rs.getString("INM_GAR_NUMERO"));

                    MovimientoProrrata.add(mopro);
                } while (rs.next());

            }
            rs.close();
            ps.close();
            return MovimientoProrrata;
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
            throw ex;
        }
    }

    /**
     * Lists one project's movements whose MOV_FECHA falls between inicio and fin, with both ends
     * included by BETWEEN. Rows are sorted by project and then by movement key, and an empty match
     * yields an empty list.
     */
    public static Collection listarMovimientoProrrata(ConexionBD conn, Date inicio, Date fin, int codigo) throws SQLException {
        MovimientoProrratasDTO mopro = null;
        String sentencia = "SELECT * FROM MOVPRORRATA where INM_pro_codigo=? and mov_fecha between ? and ? order by INM_PRO_CODIGO, mov_inm_codigo";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ps.setDate(2, inicio);
            ps.setDate(3, fin);
            ResultSet rs = ps.executeQuery();
            Collection MovimientoProrrata = new ArrayList();

            if (rs.next()) {
                do {

                    mopro = new MovimientoProrratasDTO();

                    mopro.setFecha(rs.getDate("MOV_FECHA"));
                    mopro.setFechaCreacion(rs.getTimestamp("MOV_TSCREA"));
                    mopro.setFuente(rs.getString("MOV_FUENTE"));
                    mopro.setLlave(rs.getString("MOV_INM_CODIGO"));
                    mopro.setMovimiento(rs.getString("MOV_TIPO"));
                    mopro.setProyecto(rs.getInt("INM_PRO_CODIGO"));
                    mopro.setUsuario(rs.getString("MOV_USU_CREA"));
                    mopro.setValor(rs.getLong("MOV_VALOR"));
                    mopro.setGarantia_mov(rs.getString("INM_GAR_NUMERO"));

                    MovimientoProrrata.add(mopro);
                } while (rs.next());
            }
            rs.close();
            ps.close();
            return MovimientoProrrata;
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
            throw ex; 
        }
    }

    /**
     * Inserts one movement from the DTO's values, including the creation timestamp and user it
     * carries. Returns true only when executeUpdate reports at least one affected row; a database
     * error is rethrown rather than reported as false.
     */
    public static boolean crearMovimientoProrrata(ConexionBD conn, MovimientoProrratasDTO mopro) throws SQLException {
        boolean creado = false;
        PreparedStatement ps = null;
        String sentencia = "INSERT INTO MOVPRORRATA "
                + "(MOV_INM_CODIGO, MOV_FECHA, MOV_TIPO, MOV_FUENTE, MOV_VALOR, MOV_USU_CREA, MOV_TSCREA, INM_GAR_NUMERO, INM_PRO_CODIGO) "
                + "VALUES(?,?,?,?,?,?,?,?,?)";
        try {
            Connection co = conn.getConexion();
            ps = co.prepareStatement(sentencia);
            ps.setString(1, mopro.getLlave());
            ps.setDate(2, mopro.getFecha());
            ps.setString(3, mopro.getMovimiento());
            ps.setString(4, mopro.getFuente());
            ps.setDouble(5, mopro.getValor());
            ps.setString(6, mopro.getUsuario());
            ps.setTimestamp(7, mopro.getFechaCreacion());
            ps.setString(8, mopro.getGarantia_mov());
            ps.setInt(9, mopro.getProyecto());

            if (ps.executeUpdate() > 0) {
                creado = true;
            }
            ps.close();
        } catch (SQLException ex) {
            // ps is still null if prepareStatement itself failed, so the close is guarded.
            if (ps != null) {
                ps.close();
            }
            ex.printStackTrace(System.err);
            throw ex;
        }
        return creado;
    }

    /**
     * Counts every row in the table; the result stays 0 if no row could be read.
     */
    public static int contarMovimientoProrrata(ConexionBD conn) throws SQLException {
        int MovimientoProrrata = 0;
        String sentencia = "SELECT COUNT(*) FROM MOVPRORRATA";
        try {
            Connection co = conn.getConexion();
            Statement st = co.createStatement();
            ResultSet rs = st.executeQuery(sentencia);
            if (rs.next()) {
                MovimientoProrrata = rs.getInt(1);
            }
            rs.close();
            st.close();
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
            throw ex;
        }
        return MovimientoProrrata;
    }

    /**
     * Counts the movements that belong to one project code.
     */
    public static int contarMovimientoProrrata(ConexionBD conn, int codigo) throws SQLException {
        int MovimientoProrrata = 0;
        String sentencia = "SELECT COUNT(*) FROM MOVPRORRATA where INM_PRO_CODIGO=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                rs.close();
                ps.close();
            }
            MovimientoProrrata = rs.getInt(1);
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
            throw ex;
        }
        return MovimientoProrrata;
    }
}
