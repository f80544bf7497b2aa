/*
 * Static pass-through to PrestamoDAO for PrestamoDTO queries. Each method passes the DTO and a
 * connection to one DAO method, connection first, and returns the DTO that comes back as is. Three
 * of the public names come in two forms, one over ConexionMQ and one over java.sql.Connection.
 * saldos exists only for ConexionMQ and getPrestamo0 only for Connection.
 */
package com.lorvarel.mq.facade;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dto.PrestamoDTO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class PrestamoFC
{

    public static PrestamoDTO getPrestamo(PrestamoDTO press, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        return PrestamoDAO.getPrestamo(mq, press);
    }

    /**
     * The public name differs from the DAO call: saldos maps to PrestamoDAO.getTotales.
     */
    public static PrestamoDTO saldos(PrestamoDTO press, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        return PrestamoDAO.getTotales(mq, press);
    }

    /**
     * Maps to getCuentaVinculados and returns a PrestamoDTO rather than a numeric count.
     */
    public static PrestamoDTO numeroPrestamosAsociadosProyecto(PrestamoDTO press,
            ConexionMQ mq) throws IOException, MQException,
            ErrorAltamiraException, ErrorTransaccionException, Exception
    {

        return PrestamoDAO.getCuentaVinculados(mq, press);
    }

    /**
     * Maps to getPrestamoPuntual, and the JDBC overload below calls the DAO method of the same
     * name.
     */
    public static PrestamoDTO devolverDatoPorIndice(PrestamoDTO press, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        return PrestamoDAO.getPrestamoPuntual(mq, press);
    }

    public static PrestamoDTO numeroPrestamosAsociadosProyecto(PrestamoDTO pres, Connection mq) throws Exception {
        return    PrestamoDAO.getCuentaVinculados(mq, pres);
    }

    public static PrestamoDTO devolverDatoPorIndice(PrestamoDTO pres, Connection mq) throws SQLException, IOException, Exception {
        return PrestamoDAO.getPrestamoPuntual(mq, pres);
    }

    public static PrestamoDTO getPrestamo(PrestamoDTO pres, Connection mq) throws SQLException, IOException, Exception {
        return PrestamoDAO.getPrestamo(mq, pres);
    }

    public static PrestamoDTO getPrestamo0(PrestamoDTO pres, Connection mq) throws SQLException, IOException, Exception {
        return PrestamoDAO.getPrestamo0(mq, pres);
    }
    
}
