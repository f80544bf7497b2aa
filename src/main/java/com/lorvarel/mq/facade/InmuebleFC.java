/*
 * Static pass-through to InmueblesDAO for InmuebleDTO records. Each method hands its DTO and
 * connection to one DAO call and returns the result unchanged. Lookups exist for both ConexionMQ
 * and a JDBC Connection, while the update-or-create call takes only ConexionMQ.
 */
package com.lorvarel.mq.facade;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.InmueblesDAO;
import com.lorvarel.mq.dto.InmuebleDTO;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class InmuebleFC
{

    public static void actualizarInmueble(InmuebleDTO inm, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        InmueblesDAO.actualizarCrear(mq, inm);
    }

    public static InmuebleDTO BuscarInmueble(InmuebleDTO inm, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        return InmueblesDAO.buscar(mq, inm);
    }

    /**
     * JDBC variant of BuscarInmueble, which declares SQLException instead of the MQ-specific
     * exceptions.
     */
    public static InmuebleDTO BuscarInmueble(InmuebleDTO inmHost, Connection mq)
            throws SQLException, Exception
    {
        return InmueblesDAO.buscar(mq, inmHost);
    }
    
}
