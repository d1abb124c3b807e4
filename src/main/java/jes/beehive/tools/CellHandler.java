/*
 * Contract for rendering one report cell and its value as HTML.
 */
package jes.beehive.tools;

import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;

public interface CellHandler {
	String getTDContent(Cell cell, CellValue cellValue);
}
