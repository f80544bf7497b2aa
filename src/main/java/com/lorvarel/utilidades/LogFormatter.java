/*
 * Formats each record as just its message plus CRLF, dropping level, time and throwable.
 */
package com.lorvarel.utilidades;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return new StringBuffer(String.valueOf(record.getMessage())).append("\r\n").toString();
	}
}
