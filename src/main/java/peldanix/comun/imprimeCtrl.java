/*
 * Styles a spreadsheet built elsewhere: postProcessXLS takes the workbook passed in and makes the
 * first row of its first sheet bold, with a thin bottom border.
 */
package peldanix.comun;

import java.io.Serializable;
import java.util.Iterator;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

@ManagedBean(name = "imprime")
@ViewScoped
public class imprimeCtrl implements Serializable {

    
     
    /**
     * document must be an HSSFWorkbook whose first sheet has at least one row; otherwise the cast
     * fails or iterator.next() throws NoSuchElementException. A new font and a new style are
     * created on every call.
     */
    public void postProcessXLS(Object document) {
     
        HSSFWorkbook wb = (HSSFWorkbook) document;
        HSSFSheet sheet = wb.getSheetAt(0);
      
        HSSFFont boldFont = wb.createFont();
        boldFont.setFontHeightInPoints((short) 12);
        boldFont.setColor((short) 0);
        boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        
        HSSFCellStyle headerStyle = wb.createCellStyle();
        headerStyle.setFont(boldFont);
        headerStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
       
        // Aplica el estilo en negritas a las celdas de la fila de encabezado
        Iterator iterator = sheet.iterator();
        // Only the first row is treated as the header; all later rows keep their own style.
        HSSFRow headerRow = (HSSFRow) iterator.next();
        Iterator cellIterator = headerRow.cellIterator();
        while (cellIterator.hasNext()) {
                 HSSFCell cell = (HSSFCell) cellIterator.next();
                 cell.setCellStyle(headerStyle);
            
        }
        
        
    }
	
    public void aExcel(Object document) {
    }  

}
