/*
 * Holds the display settings shared by column and cell models, as plain mutable fields with no
 * behaviour beyond storage. DSGridTableLabelProvider reads a cell model's settings first and falls
 * back to the column model's for each one that is null. One field holds either a number format or
 * a date format, and the two getters split it by type.
 */
package org.zendarex.develop.plugin.nebula.grid.model;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * How a grid column or cell is shown: alignment, colours, font, image, number or date format, text put
 * before and after the value and the text shown for null. A null setting means "not set here".
 */
abstract class AbstractDSGridModel {

	/**
	 * Stored as given, with no check that it is one of the listed constants.
	 */
	private int align;
	private Color background;
	private Color foreground;
	private Font font;
	private Image image;
	/**
	 * Holds either kind of format. A Format that is neither a DecimalFormat nor a DateFormat is
	 * returned by neither getter.
	 */
	private Format format;
	private String prefix;
	private String suffix;
	/**
	 * Text shown instead of a null value; prefix and suffix are not added to it.
	 */
	private String nullValue;

	AbstractDSGridModel(int align) {
		this.align = align;
	}

	/** SWT.LEFT, SWT.CENTER, SWT.RIGHT, or SWT.NONE when not set. */
	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Font getFont() {
		return font;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/** The number format, or null when none (or a date format) is set. */
	public DecimalFormat getFormat() {
		return format instanceof DecimalFormat ? (DecimalFormat) format : null;
	}

	/** The date format dates are shown in, or null when none (or a number format) is set. */
	public DateFormat getDateFormat() {
		return format instanceof DateFormat ? (DateFormat) format : null;
	}

	/** A number format (DecimalFormat) or a date format (DateFormat). */
	public void setFormat(Format format) {
		this.format = format;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getNullValue() {
		return nullValue;
	}

	public void setNullValue(String nullValue) {
		this.nullValue = nullValue;
	}
}
