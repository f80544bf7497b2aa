package com.lorvarel.persistencia;

/**
 * Es cuando se pide un get y no se encuentra registro en la base de datos
 *
 */
public class DatosNoEncontradosException extends Exception
{

    private static final long serialVersionUID = -9200660424652682706L;

    /**
     * The message is fixed and carries no detail about which table or key was queried.
     */
    @Override
    public String getMessage()
    {
        return "No se encontraron datos en la tabla";
    }
}
