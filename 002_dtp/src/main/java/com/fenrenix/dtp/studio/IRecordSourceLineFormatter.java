/*
 * Collects record source text piece by piece, each piece tagged with a TextTypeEnum.
 */
package com.fenrenix.dtp.studio;

public interface IRecordSourceLineFormatter {

    public void append(String text, TextTypeEnum formatting);
}
