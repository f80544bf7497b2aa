package com.lorvarel.mq.dto;

/**
 * Contingencia que se registra en el host (transaccion 005). ContingenciaDAO sends its
 * toString() after the header; no caller sets any of its data.
 */
public class ContingenciaDTO {
}
