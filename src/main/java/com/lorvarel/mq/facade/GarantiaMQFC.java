/*
 * Static pass-through layer over GarantiaDAO for GarantiaDTO lookups and updates. Every method
 * hands its arguments to one DAO method, with the connection moved to the first position. It
 * returns that method's result unchanged, and checked exceptions pass straight through. Overloads
 * differ only in whether the DAO is reached through a ConexionMQ or a java.sql.Connection.
 */
package com.lorvarel.mq.facade;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dao.GarantiaDAO;
import com.lorvarel.mq.dto.GarantiaDTO;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;

public class GarantiaMQFC
{

    /**
     * Returns the raw Collection that GarantiaDAO.buscarGarantias builds for the given proyecto
     * code, so callers must cast its elements.
     */
    public static Collection buscarGarantia(int proyecto, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        return GarantiaDAO.buscarGarantias(mq, proyecto);
    }

    public static GarantiaDTO buscarGarantia(GarantiaDTO gar, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        return GarantiaDAO.getDatosGarantia(mq, gar);
    }

    /**
     * Same name as the next method. This overload goes through ConexionMQ and the next through a
     * JDBC Connection, and both call getDatosGarPrincipal.
     */
    public static GarantiaDTO buscarGarantiaPrincipal(GarantiaDTO gar,
            ConexionMQ mq) throws IOException, MQException,
            ErrorAltamiraException, ErrorTransaccionException, Exception
    {

        return GarantiaDAO.getDatosGarPrincipal(mq, gar);
    }

    public static GarantiaDTO buscarGarantiaPrincipal(GarantiaDTO gar,
            Connection mq) throws IOException, MQException,
            ErrorAltamiraException, ErrorTransaccionException, Exception
    {

        return GarantiaDAO.getDatosGarPrincipal(mq, gar);
    }

    /**
     * Returns nothing: the DTO goes to actualizaGarPrincipal, and a failure shows up only as a
     * thrown exception.
     */
    public static void actualizarGarantia(GarantiaDTO gar, ConexionMQ mq)
            throws IOException, MQException, ErrorAltamiraException,
            ErrorTransaccionException, Exception
    {

        GarantiaDAO.actualizaGarPrincipal(mq, gar);
    }

    /**
     * Same lookup as the ConexionMQ overload, read through a java.sql.Connection.
     */
    public static GarantiaDTO buscarGarantia(GarantiaDTO garantiaO, Connection co) throws Exception {
        return GarantiaDAO.getDatosGarantia(co, garantiaO);
    }
    
}
