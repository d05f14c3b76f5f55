package org.eclipse.nebula.widgets.datechooser;

public class DateChooserCombo extends org.eclipse.swt.widgets.Composite {
}
