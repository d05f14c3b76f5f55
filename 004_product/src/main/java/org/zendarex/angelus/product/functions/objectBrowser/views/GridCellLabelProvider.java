/*
 * Supplies the text, image, colors and font for each cell of a Nebula Grid or SWT Table. A row
 * value is either a List holding one value per column or a single value used for every column.
 * Each callback first resolves the cell value by column index. It then looks for the attribute on
 * a DSGridCellModel cell, then (for colors and fonts) on a DSGridItemModel row, and last on the
 * DSGridColumnModel kept as data on the control's column. formatText turns Clob, byte[],
 * Timestamp, Double, Integer/Long and String values into display form before the column's format,
 * prefix, suffix and null text are applied.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.List;

import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.AbstractDSGridTableLabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;

public class GridCellLabelProvider extends AbstractDSGridTableLabelProvider implements ITableColorProvider, ITableFontProvider, ITableLabelProvider {

	/**
	 * Column models are found only when this is a Grid or Table. formatText also reads its
	 * "KEY_NULL_STRING" data whenever the cell value is null.
	 */
	private Control control    = null ;
	/**
	 * When true, getColumnText turns carriage returns, line feeds and tabs into spaces.
	 */
	private boolean singleLine = false;
	
	public GridCellLabelProvider(Control control){
		this.control = control;
	}
	
	/**
	 * @param control
	 * @param timestampFormat when null then the DB2 timestamp format is used
	 */
	public GridCellLabelProvider(final Control control, final String timestampFormat){
		this.control         = control;
		// A null format makes formatText show Timestamps in the DB2 form.
		this.timestampFormat = timestampFormat ;
	}
	
	public GridCellLabelProvider(final Control control, final boolean singleLine ){
		this.control    = control;
		this.singleLine = singleLine ;
	}
	
	// -----------------------------------------------------------
	
    @Override
	public Image getColumnImage(Object value, int columnIndex) {
		Image image = null;
		
		// A null cell value gets no image; otherwise the cell's own image comes first and the
		// column's image is the fallback.
		Object obj = resolveCellValue(value, columnIndex);
		if (obj != null) {
			if (obj instanceof DSGridCellModel) 
				image = ((DSGridCellModel) obj).getImage();

			// celle prioritaire.
			if (image == null) {
				Item item = this.findColumnItem(columnIndex);
				if (item != null) {
					Object itemData = item.getData();
					if ((item != null) && (itemData != null) && (itemData instanceof DSGridColumnModel)) {
						image = ((DSGridColumnModel) itemData).getImage() ;
					}
				}
			}
		}
		
		return image;
	}

    @Override
	public String getColumnText(Object value, int columnIndex){
		DSGridColumnModel model = null ;
		
		Item item = this.findColumnItem(columnIndex);
		if (item != null) 
		{
			Object data = item.getData();
			if ((item != null) && (data != null) && (data instanceof DSGridColumnModel)) {
				model = (DSGridColumnModel) data;
			}
		}
		
		Object obj = resolveCellValue(value, columnIndex);
		String resultat = formatText(obj, model);
		if (singleLine) {
			// Each control character is replaced on its own, so "a\r\nb" becomes "a  b" with two
			// spaces.
			resultat = resultat.replaceAll("[\r\n\t]", " ");
		}
		
		return resultat;
	}
	
	private String formatText(Object obj, DSGridColumnModel model){
		String  resultat       = null ;
		Object  value          = null ;
		
		if (obj!= null) {
			if (obj instanceof DSGridCellModel) 
			{
				DSGridCellModel gridCellModel = (DSGridCellModel) obj;
				
				if (model != null) {
					Object val = gridCellModel.getValue();
					
					// Each setting is chosen on its own: a cell that sets only a prefix still
					// takes the column's format, suffix and null text.
					DecimalFormat his_format = gridCellModel.getFormat() == null ? model.getFormat() : gridCellModel.getFormat() ;
					String        his_prefix = gridCellModel.getPrefix() == null ? model.getPrefix() : gridCellModel.getPrefix() ;
					String        his_suffix = gridCellModel.getSuffix() == null ? model.getSuffix() : gridCellModel.getSuffix() ;
					String        his_nullV  = gridCellModel.getNullValue()== null ? model.getNullValue() : gridCellModel.getNullValue() ;
					
					resultat = DSGridCellModel.getText(val, timestampFormat, his_format, his_prefix, his_suffix, his_nullV);
				} else {
					// With no column model, the inner value is formatted again so the Clob,
					// Timestamp and number conversions below still apply.
					resultat = formatText(gridCellModel.getValue(), model);
				}
				return resultat ;
				
			} else {
				
				// The Clob content is read whole and trailing blanks are trimmed; byte arrays are
				// shown as hexadecimal text.
				if (obj instanceof Clob) value = StringUtils.rtrim(StringUtils.getStringFromClob((Clob)obj)) ;
				else if (obj instanceof byte[]) value = BytesUtils.bytesToHexa((byte[])obj) ;
				else if (obj instanceof Timestamp) {
					// Both a null format and the DB2 format give the DB2 form; the Oracle format
					// has its own converter, and any other pattern is passed to
					// getStringTimestamp.
					if (timestampFormat == null) value = DateTimeUtil.getDB2Timestamp((Timestamp)obj);
					else if (timestampFormat.equals(DateTimeUtil.db2TimestampFormat)) value = DateTimeUtil.getDB2Timestamp((Timestamp)obj);
					else if (timestampFormat.equals(DateTimeUtil.oraTimestampFormat)) value = DateTimeUtil.getOracleTimestamp((Timestamp)obj);
					else {
						value = DateTimeUtil.getStringTimestamp((Timestamp)obj, timestampFormat) ;
					}
				
				} else if (obj instanceof Double) {
					if (((Double)obj).isInfinite()) value = "infinite";
					else if (((Double)obj).isNaN()) value = "NaN";
					else {
						// valueOf goes through Double.toString, so 0.1 gives scale 1 and is shown
						// through scaleFormat. 1.2345678901234E-5 gives scale 18, so it is kept as
						// a BigDecimal and left to the column format or toString.
						BigDecimal dec = BigDecimal.valueOf(((Double)obj).doubleValue()) ;
						if (dec.scale() <=  10) value = DSGridCellModel.scaleFormat.format(dec) ;
						else value = dec ;
					}
				} else if (obj instanceof String) value = StringUtils.rtrim((String)obj) ;
				else if (obj instanceof Integer || obj instanceof Long) {
					
					// A temporary model is built so that integers go through getText with digit
					// grouping instead of plain toString.
					if (model == null) {
						model = new DSGridColumnModel(0) ;
						model.setFormat(new DecimalFormat("###,###,###,###,###,###,###,##0")) ;
						
					} else {
						// This sets the format on the shared column model, so later cells in the
						// same column reuse the grouping pattern.
						if (model.getFormat() == null) model.setFormat(new DecimalFormat("###,###,###,###,###,###,###,##0")) ;
					}
					
					value = obj ;
				} else {
					value = obj;
				}
			}
			
			if (model != null) {
				resultat = DSGridCellModel.getText(value, timestampFormat, model.getFormat(), model.getPrefix(), model.getSuffix(), model.getNullValue());
			} else {
				// Only reached with no column model, for types not handled above, and for Double
				// and String values.
				resultat = value.toString();
			}
				
		} else {
			// For a null value, a String stored under "KEY_NULL_STRING" on the control wins over
			// the column's null text. With neither a string nor a model, the cell is blank.
			if (control.getData("KEY_NULL_STRING") instanceof String ) 
				resultat = (String) control.getData("KEY_NULL_STRING") ;
			
			else if (model!=null) {
				resultat = DSGridCellModel.getText(obj, this.timestampFormat, model.getFormat(), model.getPrefix(), model.getSuffix(), model.getNullValue());
			}else resultat = "" ;
		}
			
		return resultat;
	}
	
	@Override
	public Color getBackground(Object value, int columnIndex) {
		Color color = null ;
		
		// The order is cell, then row, then column. A null cell value skips the cell step but
		// still uses the row and column colors.
		Object obj = resolveCellValue(value, columnIndex);
		if (obj != null) 
		{		
			if (obj instanceof DSGridCellModel) 
				color = ((DSGridCellModel) obj).getBackground() ;

			// celle prioritaire.
			if (color == null && value instanceof DSGridItemModel) 
				color = ((DSGridItemModel) value).getBackground();
			
			if (color == null) {
				Item item = this.findColumnItem(columnIndex);
				if (item != null) {
					Object itemData = item.getData();
					if ((item != null) && (itemData != null) && (itemData instanceof DSGridColumnModel)) 
						color = ((DSGridColumnModel) itemData).getBackground() ;
				}
			}
			
		} else {
			if (value instanceof DSGridItemModel) 
				color = ((DSGridItemModel) value).getBackground();
			
			if (color == null) {
				Item item = this.findColumnItem(columnIndex);
				if (item != null) {
					Object itemData = item.getData();
					if ((item != null) && (itemData != null) && (itemData instanceof DSGridColumnModel)) 
						color = ((DSGridColumnModel) itemData).getBackground() ;
				}
			}
		}
		
		return color;
	}

	@Override
	public Color getForeground(Object value, int columnIndex)
	{
		Color color = null ;
		
		Object obj = resolveCellValue(value, columnIndex);
		// Unlike getBackground, a null cell value returns no foreground at all, even if the row or
		// column defines one.
		if (obj != null)
		{
			if (obj instanceof DSGridCellModel) 
				color = ((DSGridCellModel) obj).getForeground() ;

			// celle prioritaire.
			if (color == null && value instanceof DSGridItemModel) 
				color = ((DSGridItemModel) value).getForeground();
				
			if (color == null) {
				Item item = this.findColumnItem(columnIndex);
				if (item != null) {
					Object itemData = item.getData();
					if ((item != null) && (itemData != null) && (itemData instanceof DSGridColumnModel)) 
						color = ((DSGridColumnModel) itemData).getForeground() ;
				}
			}		
		} 
		
		return color;
	}

	@Override
	public Font getFont(Object element, int columnIndex){
		Font font = null;
		
		// Same lookup order as getForeground: cell, row, column, and nothing when the cell value
		// is null.
		Object obj = resolveCellValue(element, columnIndex);
		if (obj != null)
		{
			if (obj instanceof DSGridCellModel) 
				font = ((DSGridCellModel) obj).getFont();
			
			// celle prioritaire.
			if (font == null && element instanceof DSGridItemModel) 
				font = ((DSGridItemModel) element).getFont() ;
			
			if (font == null) 
			{
				Item item = this.findColumnItem(columnIndex);
				if (item != null) 
				{
					Object itemData = item.getData();
					if ((item != null) && (itemData != null) && (itemData instanceof DSGridColumnModel)) 
					{
						font = ((DSGridColumnModel) itemData).getFont();
					}
				}
			}			
		} 
		
		return font;
	}
	
	// ------------------------------------------------------------- PRIVATE -------------------------------------------
	
	// extraire les valeur depuis le object fourni
	private Object resolveCellValue(Object obj, int columnIndex)
	{
		Object cellValue = obj ;
		
		if (obj != null) {
			// List.get throws if the row holds fewer entries than the column index; any other
			// object is used unchanged for every column.
			if (obj instanceof List ) {
				cellValue = ((List)obj).get(columnIndex) ;
			}
		}
		
		return cellValue;
	}
	
	private Item findColumnItem(int index) 
	{
		Item item = null;
		
		// A disposed or unsupported control gives null, so callers fall back to cell and row
		// attributes only.
		if (control != null && control.isDisposed() == false)
		{
			if (control instanceof Grid) item = ((Grid) control).getColumn(index) ;
			else if (control instanceof Table) item = ((Table) control).getColumn(index) ;
		} 
		
		return item;
	}

}
