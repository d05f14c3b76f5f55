/*
 * Supplies the text, image, colors and font for each cell of a Nebula Grid or SWT Table. A row
 * element is either a List of cell values indexed by column or a single object used for every
 * column, and a cell value may be a DSGridCellModel that wraps the value with its own styling.
 * Styling is resolved from the cell model first, then the row's DSGridItemModel, then the
 * DSGridColumnModel stored as the column's data. Text formatting first converts JDBC-style values
 * (Clob, bytes, Timestamp, Double, Integer/Long) and then applies the format, prefix, suffix and
 * null value.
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

/**
 * This class provides information about the labels to be displayed in the grid for the
 * respective columns and rows. 
 *
 */
public class ObjectBrowserGridLabelProvider extends AbstractDSGridTableLabelProvider
	implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

    /**
     * Grid or Table whose columns carry DSGridColumnModel data; its "KEY_NULL_STRING" data also
     * overrides the text shown for null cells.
     */
    private Control target = null;
    
    /**
     * When true, every CR, LF and tab in a cell's text becomes a space, keeping the cell on one
     * line.
     */
    private boolean isRemoveNewLine = false; 
    
    public ObjectBrowserGridLabelProvider(Control target) {
        this.target = target;
    }
    
    /**
     * timestampFormat is an inherited field; left null, timestamps use the DB2 form.
     */
    public ObjectBrowserGridLabelProvider(Control target, String timestampFormat) {
        this.target = target;
        this.timestampFormat = timestampFormat;
    }
    
    public ObjectBrowserGridLabelProvider(Control target, boolean isRemoveNewLine) {
        this.target = target;
        this.isRemoveNewLine = isRemoveNewLine;
    }
    
    /**
     * The image comes from the cell model, or failing that from the column model; a null cell
     * gives no image, and the row model is not consulted.
     */
    public Image getColumnImage(Object element, int index) {
    	Image image = null;
        Object obj = getCellObject(element, index);
    	if (obj != null) {
    		if (obj instanceof DSGridCellModel) {
                DSGridCellModel cellModel = (DSGridCellModel)obj;

    			image = cellModel.getImage();
    		}

    		if (image == null) {
    			Item column = getColumn(index);
    			if (column != null) {
            		Object columnData = column.getData();
            		if (column != null && columnData != null && columnData instanceof DSGridColumnModel) {
            			DSGridColumnModel columnModel = (DSGridColumnModel)columnData;
            			image = columnModel.getImage();
            		}
    			}
        	}
    	}
        return image;
    }

    /**
     * The column model is looked up first so that formatting can fall back to the column's
     * settings.
     */
    public String getColumnText(Object element, int index) {
    	String text = null;

    	// get column model
        DSGridColumnModel columnModel = null;
		Item column = getColumn(index);
		if (column != null) {
    		Object columnData = column.getData();
    		if (column != null && columnData != null && columnData instanceof DSGridColumnModel) {
    			columnModel = (DSGridColumnModel)columnData;
    		}
		}

    	Object obj = getCellObject(element, index);
    	text = getTextFromObject(obj, columnModel);

        if (isRemoveNewLine) {
            // Each character is replaced separately, so "a\r\nb" becomes "a  b" with two spaces.
            text = text.replaceAll("[\r\n\t]", " ");
        }
        
    	return text;
    }

    /**
     * A cell model seen without a column model is unwrapped once, and its raw value goes through
     * this method again.
     */
    private String getTextFromObject(Object obj, DSGridColumnModel columnModel) {
    	String text = null;
    	
    	if (obj != null) {
    		if (obj instanceof DSGridCellModel) {
                DSGridCellModel cellModel = (DSGridCellModel)obj;

                if (columnModel != null) {
                    // Each of format, prefix, suffix and null value comes from the cell when the
                    // cell sets it, and otherwise from the column.
                    text = DSGridCellModel.getText(
                            cellModel.getValue(),
                            this.timestampFormat,
                            cellModel.getFormat() == null ? columnModel.getFormat() : cellModel.getFormat(),
                            cellModel.getPrefix() == null ? columnModel.getPrefix() : cellModel.getPrefix(),
                            cellModel.getSuffix() == null ? columnModel.getSuffix() : cellModel.getSuffix(),
                            cellModel.getNullValue() == null ? columnModel.getNullValue() : cellModel.getNullValue());
                } else {
                	text = getTextFromObject(cellModel.getValue(), columnModel);
                }
    		} else {
            	Object value = null;
            	
                // The whole Clob is read into a string and then right-trimmed.
                if (obj instanceof Clob) {
            		value = StringUtils.getStringFromClob((Clob)obj);
            		value = StringUtils.rtrim((String)value);
                } else if (obj instanceof byte[]) {
            		value = BytesUtils.bytesToHexa((byte[])obj);
                } else if (obj instanceof Timestamp) {
                    // A null format and the DB2 format both give the DB2 form, the Oracle format
                    // gives the Oracle form, and any other value is used as a pattern.
                    if (this.timestampFormat == null) {
                        value = DateTimeUtil.getDB2Timestamp((Timestamp)obj);
                    } else if (this.timestampFormat.equals(DateTimeUtil.db2TimestampFormat)) { // DB2 Timestamp
                        value = DateTimeUtil.getDB2Timestamp((Timestamp)obj);
                    } else if (this.timestampFormat.equals(DateTimeUtil.oraTimestampFormat)) {
                    	value = DateTimeUtil.getOracleTimestamp((Timestamp)obj);
                    } else {
                    	value = DateTimeUtil.getStringTimestamp((Timestamp)obj,this.timestampFormat);
                    }
                } else if (obj instanceof Double) {
                    if(((Double)obj).isInfinite()) {
                    	value = "infinite";
                    } else if(((Double)obj).isNaN()) {
                    	value = "NaN";
                    } else {
                    	// BigDecimal.valueOf uses the double's shortest decimal string: 0.1 has
                    	// scale 1 and is formatted with scaleFormat, while 1.0E-11 has scale 12
                    	// and is passed on as an unformatted BigDecimal.
                    	BigDecimal temp = BigDecimal.valueOf(((Double)obj).doubleValue());
                        if (temp.scale() <= 10) {
	                    	value = DSGridCellModel.scaleFormat.format(temp);
	                    } else {
	                    	value = temp;
	                    }
                    }
                } else if (obj instanceof String) {
                	value = StringUtils.rtrim((String)obj);
                } else if (obj instanceof Integer || obj instanceof Long){
                	// Integer and Long get a grouping pattern, so 1234567 shows as "1,234,567".
                	// When the column's model has no format, the pattern is stored on that model
                	// and stays for later cells; with no column, a throwaway model with index 0
                	// carries it.
                	if (columnModel == null) {
                		columnModel = new DSGridColumnModel(0); // temporary column model
                        columnModel.setFormat(new DecimalFormat("###,###,###,###,###,###,###,##0"));
                    } else if (columnModel.getFormat() == null) {
                        columnModel.setFormat(new DecimalFormat("###,###,###,###,###,###,###,##0"));
                    }
                	
                	value = obj; 
                }else {
                	value = obj;
                }
                
                // For Integer and Long a column model always exists at this point, so they always
                // take the formatted path.
                if (columnModel != null) {
                	text = DSGridCellModel.getText(
                            value,
                            this.timestampFormat,
                            columnModel.getFormat(),
                            columnModel.getPrefix(),
                            columnModel.getSuffix(),
                            columnModel.getNullValue());
                } else {
            		// With no column model, the converted value's own toString is shown.
            		text = value.toString();
                }
            }
        } else {
            // For a null cell, the target's KEY_NULL_STRING wins over the column's null value;
            // with neither, the cell shows an empty string.
            if (target.getData("KEY_NULL_STRING") instanceof String) {
                text = (String)target.getData("KEY_NULL_STRING");
            }else if (columnModel != null) {
                text = DSGridCellModel.getText(obj, 
                		this.timestampFormat,
                		columnModel.getFormat(),
                		columnModel.getPrefix(),
                		columnModel.getSuffix(),
                		columnModel.getNullValue());
            } else {
                text = "";
            }
        }
    	
    	return text;
    }
    
    /**
     * Order is cell model, row model, column model. For a null cell the cell step is skipped, but
     * the row and column are still tried.
     */
    public Color getBackground(Object element, int index) {
        Color color = null;
    	Object obj = getCellObject(element, index);
    	if (obj != null) {
    		if (obj instanceof DSGridCellModel) {
                DSGridCellModel cellModel = (DSGridCellModel)obj;

    			color = cellModel.getBackground();
    		}

    		if (color == null && element instanceof DSGridItemModel) {
            	DSGridItemModel itemModel = (DSGridItemModel)element;
            	
            	color = itemModel.getBackground();
            }

    		if (color == null) {
    			Item column = getColumn(index);
    			if (column != null) {
            		Object columnData = column.getData();
            		if (column != null && columnData != null && columnData instanceof DSGridColumnModel) {
            			DSGridColumnModel columnModel = (DSGridColumnModel)columnData;
            			color = columnModel.getBackground();
            		}
    			}
        	}
    	} else {
        	if (element instanceof DSGridItemModel) {
            	DSGridItemModel itemModel = (DSGridItemModel)element;
            	color = itemModel.getBackground();
            }

        	if (color == null) {
    			Item column = getColumn(index);
    			if (column != null) {
            		obj = column.getData();
            		if (column != null && obj != null && obj instanceof DSGridColumnModel) {
            			DSGridColumnModel columnModel = (DSGridColumnModel)obj;
            			color = columnModel.getBackground();
            		}
    			}
        	}
    	}
    	
        return color;
    }

    /**
     * Same order as the background, but a null cell yields no color at all.
     */
    public Color getForeground(Object element, int index) {
        Color color = null;
    	Object obj = getCellObject(element, index);
    	if (obj != null) {
    		if (obj instanceof DSGridCellModel) {
                DSGridCellModel cellModel = (DSGridCellModel)obj;
    			color = cellModel.getForeground();
    		}

    		if (color == null && element instanceof DSGridItemModel) {
            	DSGridItemModel itemModel = (DSGridItemModel)element;
            	color = itemModel.getForeground();
            }
    		
    		if (color == null) {
    			Item column = getColumn(index);
    			if (column != null) {
            		obj = column.getData();
            		if (column != null && obj != null && obj instanceof DSGridColumnModel) {
            			DSGridColumnModel columnModel = (DSGridColumnModel)obj;
            			color = columnModel.getForeground();
            		}
    			}
        	}
    	}
    	
        return color;
    }
    
    /**
     * Resolved like the foreground: cell, row, column, and nothing for a null cell.
     */
    public Font getFont(Object element, int index) {
        Font font = null;
    	Object obj = getCellObject(element, index);
    	if (obj != null) {
    		if (obj instanceof DSGridCellModel) {
                DSGridCellModel cellModel = (DSGridCellModel)obj;
    			font = cellModel.getFont();
    		}

    		if (font == null && element instanceof DSGridItemModel) {
            	DSGridItemModel itemModel = (DSGridItemModel)element;
    			font = itemModel.getFont();
            }

    		if (font == null) {
    			Item column = getColumn(index);
    			if (column != null) {
            		obj = column.getData();
            		if (column != null && obj != null && obj instanceof DSGridColumnModel) {
            			DSGridColumnModel columnModel = (DSGridColumnModel)obj;
            			font = columnModel.getFont();
            		}
    			}
        	}
    	}
    	
        return font;
    }

    /**
     * A List row gives its element at the column index, so the index must be within the list; any
     * other row object is returned as the cell for every column.
     */
    private Object getCellObject(Object element, int index) {
    	Object rtn = element;
    	if (rtn != null && element instanceof List) {
    		rtn = ((List)element).get(index);
    	}
    	return rtn;
    }

    /**
     * Returns null when the target is missing, disposed, or neither a Grid nor a Table, and then
     * every column-level fallback finds nothing.
     */
    private Item getColumn(int index) {
        if (target != null && !target.isDisposed()) {
            if (target instanceof Grid) {
            	return ((Grid)target).getColumn(index);
            } else if (target instanceof Table) {
            	return ((Table)target).getColumn(index);
            }
        }
    	return null;
    }
}
