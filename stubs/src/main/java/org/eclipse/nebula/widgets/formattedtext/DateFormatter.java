package org.eclipse.nebula.widgets.formattedtext;

public class DateFormatter {
}
