/*
 * Reads, inserts and updates appraiser rows in the PERITO table through the connection from
 * ConexionBD, mapping seven columns into PeritoDTO. The list methods return fresh collections, the
 * lookup returns one DTO or throws DatosNoEncontradosException, and the write methods report
 * whether any row changed. SQLExceptions are rethrown without logging, and the connection is left
 * open for the caller.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.PeritoDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.persistencia.DatosNoEncontradosException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

public class PeritoDAO {

    /**
     * Lists all appraisers sorted by name and then by code, so appraisers with the same name come
     * back in a fixed order.
     */
    public static Collection listarPeritos(ConexionBD conn) throws SQLException {
        String sentencia = "SELECT * FROM PERITO order by PER_NOMBRE, PER_CODIGO";
        // The statement is created before the try, so a failure here reaches the caller directly.
        Statement st = conn.getConexion().createStatement();
        Collection comites = new ArrayList();
        try {
            ResultSet rs = st.executeQuery(sentencia);
            if (rs.next()) {
                do {
                    PeritoDTO tc = new PeritoDTO();
                    tc.setActivo(rs.getBoolean("PER_ACTIVO"));
                    tc.setCodigo(rs.getInt("PER_CODIGO"));
                    tc.setCreado(rs.getTimestamp("PER_TSCREA"));
                    tc.setCreador(rs.getString("PER_USU_CREA"));
                    tc.setModificado(rs.getTimestamp("PER_TSMODI"));
                    tc.setModificador(rs.getString("PER_USU_MODI"));
                    tc.setNombre(rs.getString("PER_NOMBRE"));
                    comites.add(tc);
                } while (rs.next());
            }
            rs.close();
            st.close();
        } catch (SQLException ex) {
            throw ex;
        }
        return comites;
    }

    /**
     * Lists appraisers whose PER_ACTIVO equals estado, which is bound as an int. With no ORDER BY
     * clause, the row order is whatever the database returns.
     */
    public static Collection listarPeritos(ConexionBD conn, int estado) throws SQLException {
        String sentencia = "SELECT * FROM PERITO WHERE per_activo=?";
        Collection comites = new ArrayList();
        try {
            PreparedStatement ps = conn.getConexion().prepareStatement(sentencia);
            ps.setInt(1, estado);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                do {
                    PeritoDTO tc = new PeritoDTO();
                    tc.setActivo(rs.getBoolean("PER_ACTIVO"));
                    tc.setCodigo(rs.getInt("PER_CODIGO"));
                    tc.setCreado(rs.getTimestamp("PER_TSCREA"));
                    tc.setCreador(rs.getString("PER_USU_CREA"));
                    tc.setModificado(rs.getTimestamp("PER_TSMODI"));
                    tc.setModificador(rs.getString("PER_USU_MODI"));
                    tc.setNombre(rs.getString("PER_NOMBRE"));
                    comites.add(tc);
                } while (rs.next());
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            throw ex;
        }
        return comites;
    }

    /**
     * Loads one appraiser by code; the statement and result set are closed before
     * DatosNoEncontradosException is thrown when no row matches.
     */
    public static PeritoDTO buscarPerito(ConexionBD conn, int codigo) throws SQLException, com.lorvarel.persistencia.DatosNoEncontradosException {
        PeritoDTO tc = null;
        String sentencia = "SELECT * FROM PERITO WHERE PER_CODIGO = ?";
        try {
            PreparedStatement ps = conn.getConexion().prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                tc = new PeritoDTO();
                tc.setActivo(rs.getBoolean("PER_ACTIVO"));
                // The argument is used instead of reading PER_CODIGO, because the WHERE clause
                // makes the two equal.
                tc.setCodigo(codigo);
                tc.setCreado(rs.getTimestamp("PER_TSCREA"));
                tc.setCreador(rs.getString("PER_USU_CREA"));
                tc.setModificado(rs.getTimestamp("PER_TSMODI"));
                tc.setModificador(rs.getString("PER_USU_MODI"));
                tc.setNombre(rs.getString("PER_NOMBRE"));
            } else {
                rs.close();
                ps.close();
                throw new DatosNoEncontradosException();
            }
            rs.close();
            ps.close();

        } catch (SQLException e) {
            throw e;
        }
        return tc;
    }

    /**
     * Rewrites the name, active flag, creator and creation timestamp from the DTO, so it should
     * carry the values loaded by buscarPerito or those columns are overwritten. PER_TSMODI comes
     * from the database clock, not the DTO. Returns true when at least one row with that code was
     * updated.
     */
    public static boolean actualizar(ConexionBD conn, PeritoDTO tc) throws SQLException {
        boolean actualizado = false;
        String sentencia = "UPDATE PERITO SET PER_NOMBRE = ?,PER_ACTIVO = ?,PER_USU_CREA = ?,PER_TSCREA = ?,PER_USU_MODI = ?,PER_TSMODI = CURRENT_TIMESTAMP WHERE PER_CODIGO = ?";
        try {
            PreparedStatement ps = conn.getConexion().prepareStatement(sentencia);
            ps.setString(1, tc.getNombre());
            ps.setBoolean(2, tc.isActivo());
            ps.setString(3, tc.getCreador());
            ps.setTimestamp(4, tc.getCreado());
            ps.setString(5, tc.getModificador());
            ps.setInt(6, tc.getCodigo());
            if (ps.executeUpdate() > 0) {
                actualizado = true;
            }
            ps.close();
        } catch (SQLException e) {
            throw e;
        }
        return actualizado;
    }

    /**
     * Supplies only the name and creator to the insert. PER_CODIGO and every other column are left
     * out, so none of them come from the DTO.
     */
    public static boolean crearPerito(ConexionBD conn, PeritoDTO tc) throws SQLException {
        String sentencia = "INSERT INTO PERITO(PER_NOMBRE,PER_USU_CREA) VALUES (?,?)";
        boolean creado = false;
        try {
            PreparedStatement ps = conn.getConexion().prepareStatement(sentencia);
            ps.setString(1, tc.getNombre());
            ps.setString(2, tc.getCreador());
            if (ps.executeUpdate() > 0) {
                creado = true;
            }
            ps.close();
        } catch (SQLException e) {
            throw e;
        }
        return creado;
    }

}
